/*
 * Groups one patient's pushed data: admission number, name, bed number, and two lists of
 * CriticalValueBean and MedicalInsuranceBean entries. The constructor and setters store the given
 * list references, and the getters hand back those same references. Changes a caller makes to a
 * list after passing it in are therefore seen through this bean.
 */
package com.elviro.annetconsultation.bean;

import java.util.List;

public class PushPatientBean {
    private String patientSno = "";//住院号
    private String name = "";
    private String bedNum = "";
    /**
     * Both lists start as null, not empty; code that iterates getCriticalValues() or
     * getMedicalInsurances() on a bean built with the no-argument constructor must check for null
     * first.
     */
    private List<CriticalValueBean> criticalValues = null;
    private List<MedicalInsuranceBean> medicalInsurances = null;

    public PushPatientBean(){

    }

    public PushPatientBean(String patientSno, String name, String bedNum,
                           List<CriticalValueBean> criticalValues, List<MedicalInsuranceBean> medicalInsurances) {
        this.patientSno = patientSno;
        this.name = name;
        this.bedNum = bedNum;
        this.criticalValues = criticalValues;
        this.medicalInsurances = medicalInsurances;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBedNum() {
        return bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public List<CriticalValueBean> getCriticalValues() {
        return criticalValues;
    }

    public void setCriticalValues(List<CriticalValueBean> criticalValues) {
        this.criticalValues = criticalValues;
    }

    public List<MedicalInsuranceBean> getMedicalInsurances() {
        return medicalInsurances;
    }

    public void setMedicalInsurances(List<MedicalInsuranceBean> medicalInsurances) {
        this.medicalInsurances = medicalInsurances;
    }

    /**
     * Lists are printed with their own toString, and an unset list shows as null.
     */
    @Override
    public String toString() {
        return "PushPatientBean{" +
                "patientSno='" + patientSno + '\'' +
                ", name='" + name + '\'' +
                ", bedNum='" + bedNum + '\'' +
                ", criticalValues=" + criticalValues +
                ", medicalInsurances=" + medicalInsurances +
                '}';
    }
}
