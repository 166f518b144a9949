/*
 * Carries one patient's record as strings, mostly plain get/set pairs with empty-string defaults,
 * and is Serializable for Java serialization. The one derived value is the number of days in
 * hospital: when an admission start time is present it is computed from that time through
 * CommonUtil, and otherwise the value stored by setOnHospitalDays is returned. toString prints
 * every field, including the stored days value rather than the computed one.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

/**
 * 患者Bean
 */
public class PatientBean implements Serializable {

    /**
     * Fixed at 1, so a class change alone does not make old streams unreadable. Field initializers
     * do not run during deserialization, so a field missing from an old stream comes back null,
     * not "".
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every string starts as "", so getters return "" rather than null unless a setter is given
     * null.
     */
    private String birthday = "";
    private String patientName = "";
    private String age = "";
    private String patientNo = "";//住院号
    private String patientStartTime = "";
    private String patientEndTime = "";
    private String deptName = "";
    private String idNo = "";
    private String treatType = "";//就诊类型
    private String bqId = "";
    private String bedNo = "";
    private String deptNo = "";
    private String gender = "";//性别
    private String patientSno = "";
    private String patientState = "";
    private String operationPatient = "";
    /**
     * Both default to the text "0"; the class never parses them, so any other string a caller sets
     * is kept as is.
     */
    private String concerned = "0";
    private String marked = "0";
    private String doctorCode = "";
    private String nursingGrade = "";
    private String onHospitalDays = "";
    /**
     * An int defaulting to 0; only setPosition changes it.
     */
    private int position = 0;
    private String hospital = "";//院区名字

    private String firstCourse = "";

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public String getPatientStartTime() {
        return patientStartTime;
    }

    public void setPatientStartTime(String patientStartTime) {
        this.patientStartTime = patientStartTime;
    }

    public String getPatientEndTime() {
        return patientEndTime;
    }

    public void setPatientEndTime(String patientEndTime) {
        this.patientEndTime = patientEndTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getMarked() {
        return marked;
    }

    public void setMarked(String marked) {
        this.marked = marked;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getTreatType() {
        return treatType;
    }

    public void setTreatType(String treatType) {
        this.treatType = treatType;
    }

    public String getBedNo() {
        return bedNo;
    }

    public void setBedNo(String bedNo) {
        this.bedNo = bedNo;
    }

    public String getDeptNo() {
        return deptNo;
    }

    public void setDeptNo(String deptNo) {
        this.deptNo = deptNo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public String getPatientState() {
        return patientState;
    }

    public void setPatientState(String patientState) {
        this.patientState = patientState;
    }

    public String getOperationPatient() {
        return operationPatient;
    }

    public void setOperationPatient(String operationPatient) {
        this.operationPatient = operationPatient;
    }

    public String getConcerned() {
        return concerned;
    }

    public void setConcerned(String concerned) {
        this.concerned = concerned;
    }

    public String getNursingGrade() {
        return nursingGrade;
    }

    public void setNursingGrade(String nursingGrade) {
        this.nursingGrade = nursingGrade;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getOnHospitalDays() {
        // The start time wins whenever CommonUtil.isEmpty reports it non-empty. In that case a
        // value given to setOnHospitalDays is ignored, and the result is recomputed through
        // daysSinceDate on every call.
        if (!CommonUtil.isEmpty(patientStartTime)) {//有入院时间则按入院时间计算
            return CommonUtil.daysSinceDate(patientStartTime);
        } else {//入院时间为空，取设置的在院天数
            // Used only when no start time is set; it is "" if never assigned.
            return onHospitalDays;
        }
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setOnHospitalDays(String onHospitalDays) {
        this.onHospitalDays = onHospitalDays;
    }

    public String getBqId() {
        return bqId;
    }

    public void setBqId(String bqId) {
        this.bqId = bqId;
    }

    public String getFirstCourse() {
        return firstCourse;
    }

    public void setFirstCourse(String firstCourse) {
        this.firstCourse = firstCourse;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    @Override
    public String toString() {
        // Reports the stored onHospitalDays field, which can differ from what getOnHospitalDays
        // returns when a start time is present.
        return "PatientBean{" +
                "birthday='" + birthday + '\'' +
                ", patientName='" + patientName + '\'' +
                ", age='" + age + '\'' +
                ", patientNo='" + patientNo + '\'' +
                ", patientStartTime='" + patientStartTime + '\'' +
                ", patientEndTime='" + patientEndTime + '\'' +
                ", deptName='" + deptName + '\'' +
                ", idNo='" + idNo + '\'' +
                ", treatType='" + treatType + '\'' +
                ", bqId='" + bqId + '\'' +
                ", bedNo='" + bedNo + '\'' +
                ", deptNo='" + deptNo + '\'' +
                ", gender='" + gender + '\'' +
                ", patientSno='" + patientSno + '\'' +
                ", patientState='" + patientState + '\'' +
                ", operationPatient='" + operationPatient + '\'' +
                ", concerned='" + concerned + '\'' +
                ", marked='" + marked + '\'' +
                ", doctorCode='" + doctorCode + '\'' +
                ", nursingGrade='" + nursingGrade + '\'' +
                ", onHospitalDays='" + onHospitalDays + '\'' +
                ", position=" + position +
                ", hospital='" + hospital + '\'' +
                ", firstCourse='" + firstCourse + '\'' +
                '}';
    }
}
