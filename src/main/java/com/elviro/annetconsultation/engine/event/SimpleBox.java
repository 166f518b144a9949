/*
 * Public subclass of ObjectHolder that passes its argument straight to the parent constructor.
 */
package com.elviro.annetconsultation.engine.event;

public class SimpleBox extends ObjectHolder {


    public SimpleBox(Object _value) {
        super(_value);
    }

}
