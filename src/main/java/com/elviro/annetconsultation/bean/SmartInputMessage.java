/*
 * Mutable pair of a message text and its time, both kept as strings.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class SmartInputMessage implements Serializable {
    private String message = "";
    private String time = "";

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    /**
     * The setters store what they get, so a null argument replaces the empty default.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
