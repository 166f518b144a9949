/*
 * Carries one arbitrary object set at construction; its accessor is named getData rather than
 * getValue.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 传递对象类
 */
public class EventWrapperQ {
    private Object value;
    public EventWrapperQ(Object _value) {
        this.value = _value;
    }

    public Object getData() {
        return value;
    }

}
