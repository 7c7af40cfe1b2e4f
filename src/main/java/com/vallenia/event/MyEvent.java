/*
 * Event carrying a type and a name, both set only by the constructor.
 */
package com.vallenia.event;

public class MyEvent {
    String type;
    String name;

    public MyEvent(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
