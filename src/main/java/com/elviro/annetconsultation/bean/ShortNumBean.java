/*
 * Holds a single id string, empty by default.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ShortNumBean implements Serializable {
    private String id = "";

    public String getId() {
        return id;
    }
}
