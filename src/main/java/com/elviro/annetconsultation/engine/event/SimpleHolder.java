/*
 * Public subclass of ObjectHolder that passes its argument straight to the parent constructor.
 */
package com.elviro.annetconsultation.engine.event;

public class SimpleHolder extends ObjectHolder {

    public SimpleHolder(Object param) {
        super(param);
    }

}
