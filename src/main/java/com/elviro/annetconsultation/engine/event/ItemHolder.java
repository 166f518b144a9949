/*
 * Keeps one object passed to its constructor in a private field, with no accessor.
 */
package com.elviro.annetconsultation.engine.event;

public class ItemHolder {
    private Object value;
    public ItemHolder(Object _value) {
        this.value = _value;
    }
}
