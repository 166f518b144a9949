/*
 * Pairs a fixed name with an int serial; only the serial can be changed after construction,
 * through setSerial.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PacsOrderBean implements Serializable {
    private String name = "";
    private int serial;

    public PacsOrderBean(String name, int serial) {
        this.name = name;
        this.serial = serial;
    }

    public String getName() {
        return name;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
