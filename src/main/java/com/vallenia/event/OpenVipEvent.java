/*
 * Event carrying a single type string, set by the constructor.
 */
package com.vallenia.event;

public class OpenVipEvent {
    String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
