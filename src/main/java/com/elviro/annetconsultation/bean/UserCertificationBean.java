/*
 * Holds a user's certification record: ID card number, image URLs for the ID card and license,
 * upload and approval times, state, result and remark, all strings with getters and setters.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class UserCertificationBean implements Serializable {
    /**
     * Times are kept as text; no parsing or ordering between upload and approval is enforced here.
     */
    private String approvalTime = "";
    private String idCardNo = "";
    private String idCardUrl = "";
    private String licenseUrl = "";
    private String remark = "";
    /**
     * Result and state are separate free strings; this class neither maps one to the other nor
     * limits their values.
     */
    private String result = "";
    private String state = "";
    private String uploadTime = "";
    private String userId = "";

    public String getApprovalTime() {
        return approvalTime;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIdCardUrl() {
        return idCardUrl;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getResult() {
        return result;
    }

    public String getState() {
        return state;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setIdCardUrl(String idCardUrl) {
        this.idCardUrl = idCardUrl;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Setters store the argument as given, so null overwrites the empty default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
