/*
 * Holds a single object given to the constructor, returned unchanged by getData.
 */
package com.elviro.annetconsultation.engine.event;

public class ParamBox {
    private Object value;

    public Object getData() {
        return value;
    }

    public ParamBox(Object _value) {
        this.value = _value;
    }
}
