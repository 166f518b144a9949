/*
 * Wraps a list of PushBaseBean objects in a Serializable holder; the list starts as null and is
 * stored by reference. Java serialization of this object works only if that list and its elements
 * are serializable too.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class PushSamePatientBean implements Serializable {

    private List<PushBaseBean> pushBaseBeanList;

    public  PushSamePatientBean(){

    }

    public PushSamePatientBean( List<PushBaseBean> pushBaseBeanList) {

        this.pushBaseBeanList = pushBaseBeanList;
    }
    public List<PushBaseBean> getPushBaseBeanList() {
        return pushBaseBeanList;
    }

    public void setPushBaseBeanList(List<PushBaseBean> pushBaseBeanList) {
        this.pushBaseBeanList = pushBaseBeanList;
    }

    @Override
    public String toString() {
        return "PushSamePatientBean{" +
                "pushBaseBeanList=" + pushBaseBeanList +
                '}';
    }
}
