/*
 * A serializable push payload with a count, index and type held as strings, plus an attached
 * HospitalBean. The strings default to empty while hospitalBean starts null, and every field has
 * both a getter and a setter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AnnetPushBean implements Serializable {
    /**
     * count and index are strings, so numeric use needs parsing and an unset value reads as "".
     */
    private String count = "";
    private HospitalBean hospitalBean;
    private String index = "";
    private String type = "";

    public String getCount() {
        return count;
    }

    public HospitalBean getHospitalBean() {
        return hospitalBean;
    }

    public String getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setHospitalBean(HospitalBean hospitalBean) {
        this.hospitalBean = hospitalBean;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setType(String type) {
        this.type = type;
    }
}
