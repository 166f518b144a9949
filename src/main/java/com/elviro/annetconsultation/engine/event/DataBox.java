/*
 * Holds a single object given to the constructor and returns it unchanged from getValue.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 传递对象类
 */
public class DataBox {
    private Object value;

    public DataBox(Object _value) {
        this.value = _value;
    }

    public Object getValue() {
        return value;
    }
}
