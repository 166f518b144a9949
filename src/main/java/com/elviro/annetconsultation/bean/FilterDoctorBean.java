/*
 * Holds four on/off choices for filtering a doctor list, all starting false. Callers set them
 * through the setters and read them back with the is-getters, and toString prints all four for
 * logging.
 */
package com.elviro.annetconsultation.bean;

/* 过滤实体类*/
public class FilterDoctorBean {

    /**
     * Nothing in this class ties noLimit to the three director flags, so any mix of the four can
     * be stored, including all of them true at once.
     */
    private boolean noLimit = false;
    private boolean doctorDirector = false;
    private boolean doctorSecondDirector = false;
    private boolean doctorIndicationsDirector = false;

    /**
     * Repeats the field defaults, so a new instance always starts with every flag false.
     */
    public FilterDoctorBean() {
        this.noLimit = false;
        this.doctorDirector = false;
        this.doctorSecondDirector = false;
        this.doctorIndicationsDirector = false;
    }

    public boolean isNoLimit() {
        return noLimit;
    }

    public void setNoLimit(boolean noLimit) {
        this.noLimit = noLimit;
    }

    public boolean isDoctorDirector() {
        return doctorDirector;
    }

    public void setDoctorDirector(boolean doctorDirector) {
        this.doctorDirector = doctorDirector;
    }

    public boolean isDoctorSecondDirector() {
        return doctorSecondDirector;
    }

    public void setDoctorSecondDirector(boolean doctorSecondDirector) {
        this.doctorSecondDirector = doctorSecondDirector;
    }

    public boolean isDoctorIndicationsDirector() {
        return doctorIndicationsDirector;
    }

    public void setDoctorIndicationsDirector(boolean doctorIndicationsDirector) {
        this.doctorIndicationsDirector = doctorIndicationsDirector;
    }

    @Override public String toString() {
        return "FilterDoctorBean{" +
                "noLimit=" + noLimit +
                ", doctorDirector=" + doctorDirector +
                ", doctorSecondDirector=" + doctorSecondDirector +
                ", doctorIndicationsDirector=" + doctorIndicationsDirector +
                '}';
    }
}
