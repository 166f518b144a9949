/*
 * Holds a single object given to the constructor and returns it unchanged from getValue.
 */
package com.elviro.annetconsultation.engine.event;

public class ValueBox {
    private Object value;

    public ValueBox(Object _value) {
        this.value = _value;
    }

    public Object getValue() {
        return value;
    }
}
