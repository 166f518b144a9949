package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceUsageResults implements Serializable {
    private String orderUsage = "";

    public String getOrderUsage() {
        return orderUsage;
    }
}
