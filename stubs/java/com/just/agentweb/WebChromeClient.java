/* Stand-in for AgentWeb's WebChromeClient (AgentWeb is not served here): the platform's client. */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
