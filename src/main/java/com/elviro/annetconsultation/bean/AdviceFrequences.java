package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a list of FrequencyBean, which may be null.
 */
public class AdviceFrequences implements Serializable {
    private List<FrequencyBean> orderFrequence;

    public List<FrequencyBean> getOrderFrequence() {
        return orderFrequence;
    }
}
