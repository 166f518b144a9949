/*
 * Holds a code and a name as two read-only strings that start empty instead of null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ICDBean implements Serializable {
    private String icdCode = "";
    private String name = "";

    public String getIcdCode() {
        return icdCode;
    }

    public String getName() {
        return name;
    }
}
