/*
 * Stores one x,y pair of floats as a mutable, serializable value.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DrawPoint implements Serializable {
    private float x;
    private float y;

    /**
     * There is no no-argument constructor, so both coordinates must be given when an instance is
     * created.
     */
    public DrawPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
