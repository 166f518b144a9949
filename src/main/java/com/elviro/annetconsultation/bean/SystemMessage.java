/*
 * Holds a notice: title, context text, extension, hospital, time and a historical time, all
 * strings that default to empty.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class SystemMessage implements Serializable {
    private String context = "";
    private String extension = "";
    private String historicalTime = "";
    private String hospital = "";
    private String time = "";
    private String title = "";

    public String getContext() {
        return context;
    }

    public String getExtension() {
        return extension;
    }

    public String getHistoricalTime() {
        return historicalTime;
    }

    public String getHospital() {
        return hospital;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Of the six fields only historicalTime has a setter, so it is the one value that can change
     * after the object is filled.
     */
    public void setHistoricalTime(String historicalTime) {
        this.historicalTime = historicalTime;
    }
}
