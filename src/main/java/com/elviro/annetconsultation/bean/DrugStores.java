/*
 * Wraps a serializable list of DrugStoreBean; the field is null until populated, and the getter
 * returns that same list rather than a copy.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class DrugStores implements Serializable {
    private List<DrugStoreBean> drugStore;

    public List<DrugStoreBean> getDrugStore() {
        return drugStore;
    }
}
