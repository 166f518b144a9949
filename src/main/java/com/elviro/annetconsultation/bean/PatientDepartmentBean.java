/*
 * Describes one department: its code, name, patient count, bed totals and two flags held as
 * strings that default to "0". Three constructors fill different subsets of fields and leave the
 * rest at their defaults; the remainder is plain get/set pairs and a toString of every field.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

// 科室列表的bean
public class PatientDepartmentBean implements Serializable {

    private String depCode = "";
    private int patientNum = 0;
    private int totalBedNum = 0;//总床位数
    private int usedBedNum = 0;//占用人数
    private String departmentName = "";
    /**
     * The flags are strings, not booleans, and the class never interprets them, so any text a
     * caller stores is kept.
     */
    private String isCurrentDepartment = "0";
    private String isOpeartion = "0";//是手术科室

    /**
     * Keeps every field at its initializer value.
     */
    public PatientDepartmentBean() {

    }

    /**
     * Leaves totalBedNum and usedBedNum at 0, so bed figures come only from their setters.
     */
    public PatientDepartmentBean(String depCode, int patientNum, String departmentName,
                                 String isCurrentDepartment, String isOpeartion) {
        this.depCode = depCode;
        this.patientNum = patientNum;
        this.departmentName = departmentName;
        this.isCurrentDepartment = isCurrentDepartment;
        this.isOpeartion = isOpeartion;
    }

    /**
     * Sets only the name and the current flag; depCode stays "", patientNum and both bed counts
     * stay 0, and isOpeartion stays "0".
     */
    public PatientDepartmentBean(String departmentName, String isCurrentDepartment) {
        this.departmentName = departmentName;
        this.isCurrentDepartment = isCurrentDepartment;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getIsCurrentDepartment() {
        return isCurrentDepartment;
    }

    public void setIsCurrentDepartment(String isCurrentDepartment) {
        this.isCurrentDepartment = isCurrentDepartment;
    }

    public String getDepCode() {
        return depCode;
    }

    public void setDepCode(String depCode) {
        this.depCode = depCode;
    }

    public int getPatientNum() {
        return patientNum;
    }

    public void setPatientNum(int patientNum) {
        this.patientNum = patientNum;
    }

    public String getIsOpeartion() {
        return isOpeartion;
    }

    public void setIsOpeartion(String isOpeartion) {
        this.isOpeartion = isOpeartion;
    }

    public int getTotalBedNum() {
        return totalBedNum;
    }

    public void setTotalBedNum(int totalBedNum) {
        this.totalBedNum = totalBedNum;
    }

    public int getUsedBedNum() {
        return usedBedNum;
    }

    public void setUsedBedNum(int usedBedNum) {
        this.usedBedNum = usedBedNum;
    }

    @Override
    public String toString() {
        return "PatientDepartmentBean{" +
                "depCode='" + depCode + '\'' +
                ", patientNum=" + patientNum +
                ", totalBedNum=" + totalBedNum +
                ", usedBedNum=" + usedBedNum +
                ", departmentName='" + departmentName + '\'' +
                ", isCurrentDepartment='" + isCurrentDepartment + '\'' +
                ", isOpeartion='" + isOpeartion + '\'' +
                '}';
    }
}
