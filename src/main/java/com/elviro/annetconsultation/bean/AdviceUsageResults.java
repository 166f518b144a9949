package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a list of AdviceUsageBean, which may be null.
 */
public class AdviceUsageResults implements Serializable {
    private List<AdviceUsageBean> orderUsage;

    public List<AdviceUsageBean> getOrderUsage() {
        return orderUsage;
    }
}
