/*
 * Event carrying a single type string, set by the constructor.
 */
package com.vallenia.event;

public class OrderRecordEvent {
    String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
