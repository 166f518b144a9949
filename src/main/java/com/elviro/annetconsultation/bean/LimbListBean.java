/*
 * Pairs a limb name with a list of strings and a selection flag that starts false.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class LimbListBean {
    private String limb="";
    private boolean isSelect=false;
    private List<String> limbsList;

    /**
     * The only constructor. The given list is stored as passed, and the selection flag is not a
     * parameter, so it is set afterwards with setSelect.
     */
    public LimbListBean(String limb, List<String> limbsList) {
        this.limb = limb;
        this.limbsList = limbsList;
    }

    public List<String> getLimbsList() {
        return limbsList;
    }

    public void setLimbsList(List<String> limbsList) {
        this.limbsList = limbsList;
    }

    public String getLimb() {
        return limb;
    }

    public void setLimb(String limb) {
        this.limb = limb;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
