/*
 * Holds one row of a surgery order list as plain text fields. These cover the patient's identity
 * and bed, the department, operation ids, room and table, state, date and time, the surgeon and
 * two assistants, plus an isOrder marker. Every value is a String with no parsing or validation,
 * so callers fill it through the setters and read it back unchanged. Each field starts non-null
 * ("" or "0"), so the getters return no null until a setter is handed null. It implements
 * Serializable with a fixed version id and prints all its fields through toString.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 文件描述：手术医嘱列表
 */
public class PatientOperationOrderBean implements Serializable{
    /**
     * Fixed at 1L so that serialized instances stay readable after compatible edits; changing it
     * makes streams written with the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to "" rather than null, as do the other text fields here, so a call such as
     * getPatientName().length() works on a fresh instance.
     */
    private String patientName="";//患者姓名
    private String operationId="";//手术id
    private String operationName="";//手术名称
    private String operationRoomId="";//手术间id
    private String operationState="";//手术状态
    private String operationTableId="";//手术台id
    /**
     * Kept apart from operationDate; nothing here combines or checks the two, so a caller showing
     * both must join them itself.
     */
    private String operationTime="";//手术时间
    private String patientAge="";//患者年龄
    private String patientBedNo="";//患者床号
    private String patientDeptCode="";//患者科室code
    private String patientDeptName="";//患者科室名字
    /**
     * Stored as text, so a comparison against the listed codes must use the string form, e.g.
     * "1".equals(getPatientGender()), not an int.
     */
    private String patientGender="";//患者性别 0 未知，1:男、2:女
    private String patientSno="";//患者住院号
    private String surgeonName="";//外科医生名字
    private String operationDate="";//手术日期
    /**
     * The only field that does not start empty: a new bean reads "0" until setIsOrder changes it,
     * so code that tests for "0" cannot tell a bean never set apart from one explicitly set to
     * "0".
     */
    private String isOrder = "0";//是否开过医嘱
    private String departmentName = "";//手术科室
    private String assistant1="";//助手1
    private String assistant2="";//助手2

    /**
     * Static accessor that returns the constant 1L; it needs no instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationRoomId() {
        return operationRoomId;
    }

    public void setOperationRoomId(String operationRoomId) {
        this.operationRoomId = operationRoomId;
    }

    public String getOperationState() {
        return operationState;
    }

    public void setOperationState(String operationState) {
        this.operationState = operationState;
    }

    public String getOperationTableId() {
        return operationTableId;
    }

    public void setOperationTableId(String operationTableId) {
        this.operationTableId = operationTableId;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientBedNo() {
        return patientBedNo;
    }

    public void setPatientBedNo(String patientBedNo) {
        this.patientBedNo = patientBedNo;
    }

    public String getPatientDeptCode() {
        return patientDeptCode;
    }

    public void setPatientDeptCode(String patientDeptCode) {
        this.patientDeptCode = patientDeptCode;
    }

    public String getPatientDeptName() {
        return patientDeptName;
    }

    public void setPatientDeptName(String patientDeptName) {
        this.patientDeptName = patientDeptName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getSurgeonName() {
        return surgeonName;
    }

    public void setSurgeonName(String surgeonName) {
        this.surgeonName = surgeonName;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getIsOrder() {
        return isOrder;
    }

    /**
     * Takes the value as given; passing null replaces the "0" default, and a later getIsOrder()
     * then returns null.
     */
    public void setIsOrder(String isOrder) {
        this.isOrder = isOrder;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getAssistant1() {
        return assistant1;
    }

    public void setAssistant1(String assistant1) {
        this.assistant1 = assistant1;
    }

    public String getAssistant2() {
        return assistant2;
    }

    public void setAssistant2(String assistant2) {
        this.assistant2 = assistant2;
    }

    /**
     * Builds a single line of all nineteen instance fields in declaration order, each value
     * wrapped in single quotes; serialVersionUID is left out, and a null field prints as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "PatientOperationOrderBean{" +
                "patientName='" + patientName + '\'' +
                ", operationId='" + operationId + '\'' +
                ", operationName='" + operationName + '\'' +
                ", operationRoomId='" + operationRoomId + '\'' +
                ", operationState='" + operationState + '\'' +
                ", operationTableId='" + operationTableId + '\'' +
                ", operationTime='" + operationTime + '\'' +
                ", patientAge='" + patientAge + '\'' +
                ", patientBedNo='" + patientBedNo + '\'' +
                ", patientDeptCode='" + patientDeptCode + '\'' +
                ", patientDeptName='" + patientDeptName + '\'' +
                ", patientGender='" + patientGender + '\'' +
                ", patientSno='" + patientSno + '\'' +
                ", surgeonName='" + surgeonName + '\'' +
                ", operationDate='" + operationDate + '\'' +
                ", isOrder='" + isOrder + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", assistant1='" + assistant1 + '\'' +
                ", assistant2='" + assistant2 + '\'' +
                '}';
    }
}
