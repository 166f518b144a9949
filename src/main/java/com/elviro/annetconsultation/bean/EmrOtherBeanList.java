/*
 * Pairs a type name with a list of EmrOtherBean entries. The list reference is stored as given.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class EmrOtherBeanList {
    private String typeName;
    private List<EmrOtherBean> emrOtherBeans;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<EmrOtherBean> getEmrOtherBeans() {
        return emrOtherBeans;
    }

    public void setEmrOtherBeans(List<EmrOtherBean> emrOtherBeans) {
        this.emrOtherBeans = emrOtherBeans;
    }


    public EmrOtherBeanList(String typeName, List<EmrOtherBean> emrOtherBeans) {
        this.typeName = typeName;
        this.emrOtherBeans = emrOtherBeans;
    }

    /**
     * Leaves both the type name and the list null.
     */
    public EmrOtherBeanList() {
    }
}
