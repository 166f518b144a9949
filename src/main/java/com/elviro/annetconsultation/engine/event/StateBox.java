/*
 * Keeps one object passed to its constructor in a private field, with no accessor.
 */
package com.elviro.annetconsultation.engine.event;

public class StateBox {
    private Object value;

    public StateBox(Object value) {
        this.value = value;
    }
}
