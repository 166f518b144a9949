/*
 * Keeps one object passed to its constructor in a private field, with no accessor.
 */
package com.elviro.annetconsultation.engine.event;

public class EventHolder {
    private Object value;
    public EventHolder(Object _value) {
        this.value = _value;
    }

}
