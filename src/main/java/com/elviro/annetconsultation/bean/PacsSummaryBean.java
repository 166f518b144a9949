/*
 * Serializable value holder for one examination summary: twenty-six string fields plus an int font
 * size. It is filled through the positional constructor or the setters and read back through the
 * getters, none of which convert, validate or reject null. toString renders the fields as one line
 * of text.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives one from the
 * class structure; adding, removing or retyping a field changes it and makes earlier serialized
 * instances fail to deserialize. equals and hashCode come from Object, so two beans with identical
 * values are distinct as map keys or set members.
 */
public class PacsSummaryBean implements Serializable {

    /**
     * Every text field starts as null; nothing here derives one field from another, so a value
     * never set stays null and prints as null in toString.
     */
    private String examineId;
    private String inDate;
    private String subDoctorName;
    private String subDoctorId;
    private String subDepartmentName;
    private String subDepartmentId;
    private String execDoctorName;
    private String execDoctorId;
    private String examDepartmentCode;
    private String examDepartment;
    //审核时间
    private String verifyTime;
    private String verifyDoctorName;
    private String verifyDoctorId;
    private String examDesc;
    private String examTime;
    private String examResultCode;
    private String imageDesc;
    //报告日期
    private String examReportDate;
    private String examReportor;
    //报告时间
    private String examReportTime;
    private String examPart;
    /**
     * PacsSummaryTypeBean keeps a modality string next to this bean; nothing keeps the two equal.
     */
    private String examModality;
    private String examMethod;
    private String examKind;
    private String examEmergent;
    private String status;

    /**
     * The only field with a non-null default: 16 survives both constructors, since the full
     * constructor takes no font size, and changes only through setFontSize.
     */
    private int fontSize = 16;

    /**
     * Leaves every string null and fontSize at 16, for building the bean field by field through
     * the setters.
     */
    public PacsSummaryBean(){};

    public PacsSummaryBean(String examineId, String inDate,
                           String subDoctorName, String subDoctorId, String subDepartmentName,
                           String subDepartmentId, String execDoctorName, String execDoctorId,
                           String examDepartmentCode, String examDepartment, String verifyTime,
                           String verifyDoctorName, String verifyDoctorId, String examDesc,
                           String examTime, String examResultCode, String imageDesc,
                           String examReportDate, String examReportor, String examReportTime,
                           String examPart, String examModality, String examMethod, String examKind,
                           String examEmergent, String status) {
        // The parameters are positional and all Strings, so the compiler cannot catch two swapped
        // arguments; their order follows the field declarations from examineId through status.
        // Values are stored as passed, nulls included.
        this.examineId = examineId;
        this.inDate = inDate;
        this.subDoctorName = subDoctorName;
        this.subDoctorId = subDoctorId;
        this.subDepartmentName = subDepartmentName;
        this.subDepartmentId = subDepartmentId;
        this.execDoctorName = execDoctorName;
        this.execDoctorId = execDoctorId;
        this.examDepartmentCode = examDepartmentCode;
        this.examDepartment = examDepartment;
        this.verifyTime = verifyTime;
        this.verifyDoctorName = verifyDoctorName;
        this.verifyDoctorId = verifyDoctorId;
        this.examDesc = examDesc;
        this.examTime = examTime;
        this.examResultCode = examResultCode;
        this.imageDesc = imageDesc;
        this.examReportDate = examReportDate;
        this.examReportor = examReportor;
        this.examReportTime = examReportTime;
        this.examPart = examPart;
        this.examModality = examModality;
        this.examMethod = examMethod;
        this.examKind = examKind;
        this.examEmergent = examEmergent;
        this.status = status;
    }

    /**
     * The getters and setters are plain field access with no checks: a setter accepts null or
     * empty strings, and a getter returns whatever was last stored.
     */
    public String getExamineId() {
        return examineId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    public String getSubDoctorName() {
        return subDoctorName;
    }

    public void setSubDoctorName(String subDoctorName) {
        this.subDoctorName = subDoctorName;
    }

    public String getSubDoctorId() {
        return subDoctorId;
    }

    public void setSubDoctorId(String subDoctorId) {
        this.subDoctorId = subDoctorId;
    }

    public String getSubDepartmentName() {
        return subDepartmentName;
    }

    public void setSubDepartmentName(String subDepartmentName) {
        this.subDepartmentName = subDepartmentName;
    }

    public String getSubDepartmentId() {
        return subDepartmentId;
    }

    public void setSubDepartmentId(String subDepartmentId) {
        this.subDepartmentId = subDepartmentId;
    }

    public String getExecDoctorName() {
        return execDoctorName;
    }

    public void setExecDoctorName(String execDoctorName) {
        this.execDoctorName = execDoctorName;
    }

    public String getExecDoctorId() {
        return execDoctorId;
    }

    public void setExecDoctorId(String execDoctorId) {
        this.execDoctorId = execDoctorId;
    }

    public String getExamDepartmentCode() {
        return examDepartmentCode;
    }

    public void setExamDepartmentCode(String examDepartmentCode) {
        this.examDepartmentCode = examDepartmentCode;
    }

    public String getExamDepartment() {
        return examDepartment;
    }

    public void setExamDepartment(String examDepartment) {
        this.examDepartment = examDepartment;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public String getVerifyDoctorName() {
        return verifyDoctorName;
    }

    public void setVerifyDoctorName(String verifyDoctorName) {
        this.verifyDoctorName = verifyDoctorName;
    }

    public String getVerifyDoctorId() {
        return verifyDoctorId;
    }

    public void setVerifyDoctorId(String verifyDoctorId) {
        this.verifyDoctorId = verifyDoctorId;
    }

    public String getExamDesc() {
        return examDesc;
    }

    public void setExamDesc(String examDesc) {
        this.examDesc = examDesc;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public String getExamResultCode() {
        return examResultCode;
    }

    public void setExamResultCode(String examResultCode) {
        this.examResultCode = examResultCode;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public String getExamReportDate() {
        return examReportDate;
    }

    public void setExamReportDate(String examReportDate) {
        this.examReportDate = examReportDate;
    }

    public String getExamReportor() {
        return examReportor;
    }

    public void setExamReportor(String examReportor) {
        this.examReportor = examReportor;
    }

    public String getExamReportTime() {
        return examReportTime;
    }

    public void setExamReportTime(String examReportTime) {
        this.examReportTime = examReportTime;
    }

    public String getExamPart() {
        return examPart;
    }

    public void setExamPart(String examPart) {
        this.examPart = examPart;
    }

    public String getExamModality() {
        return examModality;
    }

    public void setExamModality(String examModality) {
        this.examModality = examModality;
    }

    public String getExamMethod() {
        return examMethod;
    }

    public void setExamMethod(String examMethod) {
        this.examMethod = examMethod;
    }

    public String getExamKind() {
        return examKind;
    }

    public void setExamKind(String examKind) {
        this.examKind = examKind;
    }

    public String getExamEmergent() {
        return examEmergent;
    }

    public void setExamEmergent(String examEmergent) {
        this.examEmergent = examEmergent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns 16 unless setFontSize has stored another value.
     */
    public int getFontSize() {
        return fontSize;
    }

    /**
     * No range check: zero or negative sizes are stored as given and returned by getFontSize.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public String toString() {
        // String concatenation turns each field into text through String.valueOf, so null fields
        // print as null instead of throwing.
        return "PacsSummaryBean{" +
                "examineId='" + examineId + '\'' +
                ", examReportTime='" + examReportTime + '\'' +
                ", inDate='" + inDate + '\'' +
                ", subDoctorName='" + subDoctorName + '\'' +
                ", subDoctorId='" + subDoctorId + '\'' +
                ", subDepartmentName='" + subDepartmentName + '\'' +
                ", subDepartmentId='" + subDepartmentId + '\'' +
                ", execDoctorName='" + execDoctorName + '\'' +
                ", execDoctorId='" + execDoctorId + '\'' +
                ", examDepartmentCode='" + examDepartmentCode + '\'' +
                ", examDepartment='" + examDepartment + '\'' +
                ", verifyTime='" + verifyTime + '\'' +
                ", verifyDoctorName='" + verifyDoctorName + '\'' +
                ", verifyDoctorId='" + verifyDoctorId + '\'' +
                ", examDesc='" + examDesc + '\'' +
                ", examTime='" + examTime + '\'' +
                ", examResultCode='" + examResultCode + '\'' +
                ", imageDesc='" + imageDesc + '\'' +
                ", examReportDate='" + examReportDate + '\'' +
                ", examReportor='" + examReportor + '\'' +
                ", examReportTime='" + examReportTime + '\'' +
                ", examPart='" + examPart + '\'' +
                ", examModality='" + examModality + '\'' +
                ", examMethod='" + examMethod + '\'' +
                ", examKind='" + examKind + '\'' +
                ", examEmergent='" + examEmergent + '\'' +
                ", status='" + status + '\'' +
                ", fontSize=" + fontSize +
                '}';
    }
}
