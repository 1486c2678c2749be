/*
 * Holds one action's token and attribute map as given, and stamps it with the wall-clock time in
 * milliseconds at construction; the event report sends that time.
 */
package com.fennedor.tracking;

import java.util.HashMap;

/**
 * One tracked action: the event token and its custom attributes (may be null).
 */
public class FennedorEvent {

    private final String eventToken;
    private final HashMap<String, String> attributes;
    private final long timestamp;

    public FennedorEvent(String eventToken, HashMap<String, String> attributes) {
        this.eventToken = eventToken;
        // The map is kept, not copied, so later changes to it show up in the report.
        this.attributes = attributes;
        // The time is fixed when the event is made, not when it is sent.
        this.timestamp = System.currentTimeMillis();
    }

    public String getEventToken() {
        return eventToken;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
