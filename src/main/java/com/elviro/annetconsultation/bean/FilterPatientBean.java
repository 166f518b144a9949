/*
 * Keeps a patient-list filter as six booleans, all false at construction: four nurse levels, a
 * today-only switch and a bedside switch. reSetAll clears the choices and isSelected reports
 * whether any is on. Both of them, and toString, cover only the first five flags, so the bedside
 * switch is set and read on its own through its getter and setter.
 */
package com.elviro.annetconsultation.bean;

/* 患者过滤实体类*/
public class FilterPatientBean {

    private boolean nurseLevelOne = false;
    private boolean nurseLevelTwo = false;
    private boolean nurseLevelThree = false;
    private boolean nurseLevelSpecial = false;
    private boolean onlyTodayNew = false;
    private boolean isBedsidPatient =false;

    //是否是床旁
    public boolean isBedsidPatient() {
        return isBedsidPatient;
    }

    public void setBedsidPatient(boolean bedsidPatient) {
        isBedsidPatient = bedsidPatient;
    }

    public boolean isNurseLevelOne() {
        return nurseLevelOne;
    }

    public FilterPatientBean() {
        this.nurseLevelOne = false;
        this.nurseLevelTwo = false;
        this.nurseLevelThree = false;
        this.nurseLevelSpecial = false;
        this.onlyTodayNew = false;
        this.isBedsidPatient =false;
    }

    public void setNurseLevelOne(boolean nurseLevelOne) {
        this.nurseLevelOne = nurseLevelOne;
    }

    public boolean isNurseLevelTwo() {
        return nurseLevelTwo;
    }

    public void setNurseLevelTwo(boolean nurseLevelTwo) {
        this.nurseLevelTwo = nurseLevelTwo;
    }

    public boolean isNurseLevelThree() {
        return nurseLevelThree;
    }

    public void setNurseLevelThree(boolean nurseLevelThree) {
        this.nurseLevelThree = nurseLevelThree;
    }

    public boolean isNurseLevelSpecial() {
        return nurseLevelSpecial;
    }

    public void setNurseLevelSpecial(boolean nurseLevelSpecial) {
        this.nurseLevelSpecial = nurseLevelSpecial;
    }

    public boolean isOnlyTodayNew() {
        return onlyTodayNew;
    }

    public void setOnlyTodayNew(boolean onlyTodayNew) {
        this.onlyTodayNew = onlyTodayNew;
    }

    //全部重置
    public void reSetAll() {
        // Clears the four nurse levels and the today-only switch, but isBedsidPatient keeps its
        // value. A caller that wants every flag cleared must also call setBedsidPatient(false).
        nurseLevelOne = false;
        nurseLevelTwo = false;
        nurseLevelThree = false;
        nurseLevelSpecial = false;
        onlyTodayNew = false;
    }

    //已经选中
    public boolean isSelected() {
        // True when at least one of the five flags cleared by reSetAll is on. For example, only
        // nurseLevelTwo set gives true, while only the bedside flag set gives false.
        return nurseLevelOne || nurseLevelTwo || nurseLevelThree || nurseLevelSpecial || onlyTodayNew;
    }

    @Override public String toString() {
        return "FilterPatientBean{" +
                "nurseLevelOne=" + nurseLevelOne +
                ", nurseLevelTwo=" + nurseLevelTwo +
                ", nurseLevelThree=" + nurseLevelThree +
                ", nurseLevelSpecial=" + nurseLevelSpecial +
                ", onlyTodayNew=" + onlyTodayNew +
                '}';
    }
}
