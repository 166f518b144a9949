/*
 * Pairs a hospital name with a current-hospital flag held as a string; both fields are set only by
 * the single constructor or the setters and have no defaults, so they hold whatever the caller
 * passed, null included.
 */
package com.elviro.annetconsultation.bean;

public class PatientHospitalBean {
    private String hospital;  //院区
    private String isCurrentHospital;  //是否当前院区

    public PatientHospitalBean(String hospital, String isCurrentHospital) {
        this.hospital = hospital;
        this.isCurrentHospital = isCurrentHospital;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getIsCurrentHospital() {
        return isCurrentHospital;
    }

    public void setIsCurrentHospital(String isCurrentHospital) {
        this.isCurrentHospital = isCurrentHospital;
    }


    @Override
    public String toString() {
        return "PatientHospitalBean [hospital=" + hospital + ", isCurrentHospital=" + isCurrentHospital + "]";
    }


}
