package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a list of AdviceClassBean, which has no initializer and may be null.
 */
public class AdviceClasses implements Serializable {
    private List<AdviceClassBean> orderClass;

    public List<AdviceClassBean> getOrderClass() {
        return orderClass;
    }
}
