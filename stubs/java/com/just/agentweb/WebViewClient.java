/* Stand-in for AgentWeb's WebViewClient (AgentWeb is not served here): the platform's client. */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
