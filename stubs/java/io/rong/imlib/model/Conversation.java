/* Stand-in for RongCloud IMLib's conversation model (not served here): only the conversation types. */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE }
}
