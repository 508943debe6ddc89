package com.elvivio.zjt.model;

/**
 * An event on EventBus: its type names what happened, the message carries its value.
 */
public class EventBusMessage {
    private final String type;
    private final String message;

    public EventBusMessage(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
