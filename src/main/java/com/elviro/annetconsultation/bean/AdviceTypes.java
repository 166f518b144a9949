package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a list of AdviceTypeBean, which may be null.
 */
public class AdviceTypes implements Serializable {
    private List<AdviceTypeBean> orderType;

    public List<AdviceTypeBean> getOrderType() {
        return orderType;
    }
}
