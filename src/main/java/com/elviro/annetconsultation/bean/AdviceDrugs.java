package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a list of AdviceDrugBean, which may be null.
 */
public class AdviceDrugs implements Serializable {
    private List<AdviceDrugBean> orderDrug;

    public List<AdviceDrugBean> getOrderDrug() {
        return orderDrug;
    }
}
