/*
 * Carries the details of an available app update. Every raw string has a setter, and some getters
 * convert what they read: versionCode to int through CommonUtil.toInt, updateMode to this class's
 * own UpDateMode, and isImportant to a Boolean. The isUpdate flag is separate, starts false, and
 * changes only through setUpdate. toString shows the raw strings, not the converted values.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

public class VersionUpdateBean {
    private String appName = "";
    private String systemType = "";
    private String versionCode = "";
    private String versionName = "";
    private String updateMode = "";
    private String isImportant = "";
    private String address = "";
    private String updateNotes = "";
    private String isNew = "";

    private Boolean isUpdate = false;

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }


    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    /**
     * The code is stored as a String and converted on every call, so after setVersionCode("12")
     * this returns CommonUtil.toInt("12").
     */
    public int getVersionCode() {
        return CommonUtil.toInt(versionCode);
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Only the exact lowercase "file" maps to FILE; anything else, including the default "", maps
     * to WEB.
     */
    public UpDateMode getUpdateMode() {
        return "file".equals(updateMode) ? UpDateMode.FILE : UpDateMode.WEB;
    }

    public void setUpdateMode(String updateMode) {
        this.updateMode = updateMode;
    }

    /**
     * Returns the raw stored string, while getIsImportant below turns the same isImportant field
     * into a Boolean.
     */
    public String getIsimportant() {
        return isImportant;
    }

    public void setIsimportant(String isimportant) {
        this.isImportant = isimportant;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUpdateNotes() {
        return updateNotes;
    }

    public void setUpdateNotes(String updateNotes) {
        this.updateNotes = updateNotes;
    }

    /**
     * True only for exactly "1", so setIsimportant("1") makes this true and setIsimportant("true")
     * makes it false.
     */
    public Boolean getIsImportant() {
        return "1".equals(isImportant) ? true : false;
    }

    public Boolean getUpdate() {
        return isUpdate;
    }

    public void setUpdate(Boolean update) {
        isUpdate = update;
    }

    /**
     * versionName "2.1" gives "annetConsultation2.1.apk".
     */
    public String getApkName() {
        return "annetConsultation" + versionName + ".apk";
    }


    @Override
    public String toString() {
        return "VersionUpdateBean{" +
                "appName='" + appName + '\'' +
                ", systemType='" + systemType + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", updateMode='" + updateMode + '\'' +
                ", isImportant='" + isImportant + '\'' +
                ", address='" + address + '\'' +
                ", updateNotes='" + updateNotes + '\'' +
                ", isNew='" + isNew + '\'' +
                ", isUpdate=" + isUpdate +
                '}';
    }

    /**
     * A separate enum from VersionBean.UpDateMode with the same constants; the two types are
     * distinct, so a value of one cannot be passed where the other is expected.
     */
    public enum UpDateMode {
        WEB, FILE
    }

}
