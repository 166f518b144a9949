/*
 * Carries one arbitrary object, set in the constructor and never reassigned, readable through
 * getValue.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 数据传递类
 */

public class DataHolder {
    private Object value;
    public DataHolder(Object _value) {
        this.value = _value;
    }

    public Object getValue() {
        return value;
    }
}
