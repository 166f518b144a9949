/*
 * Holds a group name and a type as two strings, each with a getter and a setter and each starting
 * empty.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PrescriptionGroup implements Serializable {
    private String name = "";
    private String type = "";

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
