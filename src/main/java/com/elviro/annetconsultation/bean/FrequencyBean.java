/*
 * Holds a code and a name as two strings with getters only; both start as empty strings rather
 * than null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class FrequencyBean implements Serializable {
    private String freqCode = "";
    private String freqName = "";

    public String getFreqCode() {
        return freqCode;
    }

    public String getFreqName() {
        return freqName;
    }
}
