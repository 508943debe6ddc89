/* Stand-in for AgentWeb's DefaultWebClient (AgentWeb is not served here): only its option enum. */
package com.just.agentweb;

public class DefaultWebClient {
    /** How a link that another app handles is opened: directly, after asking, or never. */
    public enum OpenOtherPageWays {
        DIRECT, ASK, DISALLOW
    }
}
