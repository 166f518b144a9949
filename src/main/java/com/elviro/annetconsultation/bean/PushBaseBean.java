/*
 * Holds one pushed message: patient and bed details, timing, a hospital code, read state, a pair
 * of type strings, a title and two lists of critical-value and medical-insurance entries. Every
 * string starts empty and has a setter; the two lists have neither an initializer nor a setter, so
 * nothing in this class fills them.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class PushBaseBean implements Serializable {
    private String bedNum = "";
    /**
     * A count kept as text; turning it into a number is left to the caller, who must also handle
     * the empty default.
     */
    private String count = "";
    /**
     * Starts null, so getCriticalValues returns null unless something outside these methods fills
     * it; check before iterating.
     */
    private List<CriticalValueBean> criticalValues;
    /**
     * Holds the text given to setDescJson; this class does not parse it.
     */
    private String descJson = "";
    private String examineTime = "";
    private String hospitalCode = "";
    private String index = "";
    private String isRead = "";
    /**
     * Same null rule as criticalValues; its element type adds nothing to CriticalValueBean, so the
     * same fields apply.
     */
    private List<MedicalInsuranceBean> medicalInsurances;
    private String name = "";
    private String patientSno = "";
    private String pushMsgTime = "";
    /**
     * pushType and type are two separate strings, each with its own setter; setting one leaves the
     * other unchanged.
     */
    private String pushType = "";
    private String title = "";
    private String type = "";

    public String getBedNum() {
        return bedNum;
    }

    public String getCount() {
        return count;
    }

    public List<CriticalValueBean> getCriticalValues() {
        return criticalValues;
    }

    public String getDescJson() {
        return descJson;
    }

    public String getExamineTime() {
        return examineTime;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getIndex() {
        return index;
    }

    public String getIsRead() {
        return isRead;
    }

    public List<MedicalInsuranceBean> getMedicalInsurances() {
        return medicalInsurances;
    }

    public String getName() {
        return name;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public String getPushMsgTime() {
        return pushMsgTime;
    }

    public String getPushType() {
        return pushType;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDescJson(String descJson) {
        this.descJson = descJson;
    }

    public void setExamineTime(String examineTime) {
        this.examineTime = examineTime;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public void setPushMsgTime(String pushMsgTime) {
        this.pushMsgTime = pushMsgTime;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
