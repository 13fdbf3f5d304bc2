package com.mireno.android.event;

/**
 * A message inside the app (e.g. "logout"), posted on EventBus.
 */
public class TXNativeEvent {
    public String eventType;

    public TXNativeEvent(String eventType) {
        this.eventType = eventType;
    }
}
