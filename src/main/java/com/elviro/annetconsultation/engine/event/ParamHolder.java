/*
 * With only the default constructor and no setter, getValue returns null for every instance.
 */
package com.elviro.annetconsultation.engine.event;

public class ParamHolder {
    private Object value;

    public Object getValue() {
        return value;
    }

}
