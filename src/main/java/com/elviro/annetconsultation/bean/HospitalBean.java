/*
 * Pairs a hospital code with a list of PushPatientBean entries. The code defaults to "", while the
 * list starts null until setBeanList is called.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class HospitalBean {
    private String hospitalCode = "";
    private List<PushPatientBean> beanList;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public List<PushPatientBean> getBeanList() {
        // Returns the stored list itself, so changes made through the result are seen by this
        // bean.
        return beanList;
    }

    public void setBeanList(List<PushPatientBean> beanList) {
        this.beanList = beanList;
    }

    @Override
    public String toString() {
        return "HospitalBean{" +
            "hospitalCode='" + hospitalCode + '\'' +
            ", beanList=" + beanList +
            '}';
    }
}
