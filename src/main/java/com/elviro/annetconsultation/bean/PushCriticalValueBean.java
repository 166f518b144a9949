/*
 * Describes one pushed critical-value notice as five Strings: read flag, patient name, bed number,
 * push time and examination name. A new instance starts with isRead "0" and the rest "", and the
 * five-argument constructor replaces all of them at once. No field is parsed, so pushTime stays in
 * whatever text form the sender used.
 */
package com.elviro.annetconsultation.bean;

/**
 * 类名:PushCriticalValueBean
 **/

public class PushCriticalValueBean {
    private String isRead = "0";//是否已读：0未读，1：已读
    private String patientName = "";//患者姓名
    private String bedNum = "";//床号
    private String pushTime = "";//推送时间
    private String examineName = "";//检查项目名称

    public PushCriticalValueBean(){

    }

    /**
     * Arguments are assigned straight to the fields, so a null argument overrides the default;
     * passing null for isRead makes getIsRead() return null, not "0".
     */
    public PushCriticalValueBean(String isRead, String patientName, String bedNum, String pushTime, String examineName) {
        this.isRead = isRead;
        this.patientName = patientName;
        this.bedNum = bedNum;
        this.pushTime = pushTime;
        this.examineName = examineName;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getBedNum() {
        return bedNum;
    }

    public void setBedNum(String bedNum) {
        this.bedNum = bedNum;
    }

    public String getPushTime() {
        return pushTime;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public String getExamineName() {
        return examineName;
    }

    public void setExamineName(String examineName) {
        this.examineName = examineName;
    }

    /**
     * Prints isRead without interpretation, e.g. isRead='0'.
     */
    @Override
    public String toString() {
        return "PushCriticalValueBean{" +
                "isRead='" + isRead + '\'' +
                ", patientName='" + patientName + '\'' +
                ", bedNum='" + bedNum + '\'' +
                ", pushTime='" + pushTime + '\'' +
                ", examineName='" + examineName + '\'' +
                '}';
    }
}
