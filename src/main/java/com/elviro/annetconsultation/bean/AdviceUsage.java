/*
 * Serializable usage description; the no-argument constructor leaves it empty, the other sets it,
 * and no setter changes it afterwards.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceUsage implements Serializable {
    private String usageDescription = "";

    public AdviceUsage() {
    }

    public AdviceUsage(String usageDescription) {
        this.usageDescription = usageDescription;
    }

    public String getUsageDescription() {
        return usageDescription;
    }
}
