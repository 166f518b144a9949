/*
 * A serializable record of one anesthesia case: patient name, number, age and gender, bed and
 * department, the operation's name, room, table, state and doctor, the anesthesia doctor and
 * method, and a series of times for starting and ending and for entering and leaving rooms. Each
 * of the twenty-six fields is a string that starts empty, so unset values read as "" rather than
 * null. Every field has a setter, but deptCode, monitorRecordPath and opTableNo have no getter.
 * Times are plain strings, so comparing or ordering them needs parsing.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AnesthesiaPatientBean implements Serializable {
    /**
     * Fields sharing a prefix such as as, op, in or out form loose groups; each is independent,
     * with no check that an end time follows its start time.
     */
    private String asDoctorName = "";
    private String asEndTime = "";
    private String asMethod = "";
    private String asStartTime = "";
    private String bedNo = "";
    private String deptName = "";
    private String inDate = "";
    /**
     * inPacuTime and outPacuTime are stored separately; nothing here ties them together or checks
     * their order.
     */
    private String inPacuTime = "";
    private String inRoomTime = "";
    private String opDoctorName = "";
    private String opEndTime = "";
    private String opName = "";
    private String opRoomNo = "";
    private String opStartTime = "";
    /**
     * opState is free text; this class enforces no set of allowed values.
     */
    private String opState = "";
    /**
     * The bean does not override equals or hashCode, so two beans with the same operationId are
     * still different objects.
     */
    private String operationId = "";
    private String outOpDeptTime = "";
    private String outPacuTime = "";
    private String outRoomTime = "";
    /**
     * Age is a string, so "" is the unset value and numeric use needs parsing.
     */
    private String patientAge = "";
    private String patientGender = "";
    private String patientName = "";
    private String patientNo = "";
    /**
     * deptCode, monitorRecordPath and opTableNo can be set but have no getter in this class, so
     * their values leave the bean only through reflection or serialization.
     */
    private String deptCode = "";
    private String monitorRecordPath = "";
    private String opTableNo = "";

    public String getAsDoctorName() {
        return asDoctorName;
    }

    public String getAsEndTime() {
        return asEndTime;
    }

    public String getAsMethod() {
        return asMethod;
    }

    public String getAsStartTime() {
        return asStartTime;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getInDate() {
        return inDate;
    }

    public String getInPacuTime() {
        return inPacuTime;
    }

    public String getInRoomTime() {
        return inRoomTime;
    }

    public String getOpDoctorName() {
        return opDoctorName;
    }

    public String getOpEndTime() {
        return opEndTime;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpRoomNo() {
        return opRoomNo;
    }

    public String getOpStartTime() {
        return opStartTime;
    }

    public String getOpState() {
        return opState;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getOutOpDeptTime() {
        return outOpDeptTime;
    }

    public String getOutPacuTime() {
        return outPacuTime;
    }

    public String getOutRoomTime() {
        return outRoomTime;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    /**
     * Each setter stores its argument as given, and a null argument replaces the empty default
     * with null.
     */
    public void setAsDoctorName(String asDoctorName) {
        this.asDoctorName = asDoctorName;
    }

    public void setAsEndTime(String asEndTime) {
        this.asEndTime = asEndTime;
    }

    public void setAsMethod(String asMethod) {
        this.asMethod = asMethod;
    }

    public void setAsStartTime(String asStartTime) {
        this.asStartTime = asStartTime;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * The admission date is stored as given; no format is checked.
     */
    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public void setInPacuTime(String inPacuTime) {
        this.inPacuTime = inPacuTime;
    }

    public void setInRoomTime(String inRoomTime) {
        this.inRoomTime = inRoomTime;
    }

    public void setMonitorRecordPath(String monitorRecordPath) {
        this.monitorRecordPath = monitorRecordPath;
    }

    public void setOpDoctorName(String opDoctorName) {
        this.opDoctorName = opDoctorName;
    }

    public void setOpEndTime(String opEndTime) {
        this.opEndTime = opEndTime;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpRoomNo(String opRoomNo) {
        this.opRoomNo = opRoomNo;
    }

    public void setOpStartTime(String opStartTime) {
        this.opStartTime = opStartTime;
    }

    public void setOpState(String opState) {
        this.opState = opState;
    }

    public void setOpTableNo(String opTableNo) {
        this.opTableNo = opTableNo;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setOutOpDeptTime(String outOpDeptTime) {
        this.outOpDeptTime = outOpDeptTime;
    }

    public void setOutPacuTime(String outPacuTime) {
        this.outPacuTime = outPacuTime;
    }

    public void setOutRoomTime(String outRoomTime) {
        this.outRoomTime = outRoomTime;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }
}
