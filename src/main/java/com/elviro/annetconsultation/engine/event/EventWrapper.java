/*
 * Carries one arbitrary object, set in the constructor and never reassigned, readable through
 * getValue.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 传递对象类
 */
public class EventWrapper {
    private Object value;
    public EventWrapper(Object _value) {
        this.value = _value;
    }

    public Object getValue() {
        return value;
    }
}
