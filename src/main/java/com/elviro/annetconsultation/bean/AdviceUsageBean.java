package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * Serializable usage entry holding one name, empty by default and read-only.
 */
public class AdviceUsageBean implements Serializable {
    private String usageName = "";

    public String getUsageName() {
        return usageName;
    }
}
