/*
 * Package-private holder of one object; the public SimpleBox and SimpleHolder subclasses expose
 * its getValue outside the package.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 传递对象类
 */

class ObjectHolder {
    private Object value;

    ObjectHolder(Object _value) {
        this.value = _value;
    }

    public Object getValue() {
        return value;
    }
}
