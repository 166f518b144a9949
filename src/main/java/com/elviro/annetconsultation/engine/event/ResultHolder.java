/*
 * Keeps one object passed to its constructor in a private field, with no accessor.
 */
package com.elviro.annetconsultation.engine.event;

public class ResultHolder {
    private Object value;
    public ResultHolder(Object _value) {
        this.value = _value;
    }

}
