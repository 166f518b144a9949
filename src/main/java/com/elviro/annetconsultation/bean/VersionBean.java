/*
 * Holds version information and turns its raw strings into typed answers: an int version code
 * through CommonUtil.toInt, an importance flag, an update mode, and an apk file name built from
 * the version name. Only address, update notes and the isUpdate flag have setters; the rest have
 * no setter in this class.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

public class VersionBean implements Serializable {

    public enum UpDateMode {
        WEB, FILE
    }

    private String errorMsg = "";
    private String vCode = "";
    private String vName = "";
    private String isImportant = "";
    private String updateMode = "";
    private String address = "";
    private String updateNotes = "";
    private Boolean isUpdate = false;

    /**
     * For vName "2.1" this gives "annetConsultation2.1.apk".
     */
    public String getApkName() {
        return "annetConsultation" + vName + ".apk";
    }

    public Boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(Boolean update) {
        isUpdate = update;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getvCode() {
        return CommonUtil.toInt(vCode);
    }

    public String getvName() {
        return vName;
    }

    /**
     * True only when isImportant is exactly "1"; "0", "" or any other text gives false.
     */
    public Boolean getIsImportant() {
        return "1".equals(isImportant) ? true : false;
    }

    /**
     * An exact, case-sensitive match on "file" picks FILE; "FILE", "web" or the default "" all
     * fall through to WEB.
     */
    public UpDateMode getUpdateMode() {
        return "file".equals(updateMode) ? UpDateMode.FILE : UpDateMode.WEB;
    }

    public String getUpdateNotes() {
        return updateNotes;
    }

    public void setUpdateNotes(String updateNotes) {
        this.updateNotes = updateNotes;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
