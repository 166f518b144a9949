/*
 * Serializable order type entry carrying only its name, empty by default.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceTypeBean implements Serializable {
    private String orderName = "";

    public String getOrderName() {
        return orderName;
    }
}
