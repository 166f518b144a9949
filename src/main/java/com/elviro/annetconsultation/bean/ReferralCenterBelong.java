/*
 * Carries a referral link ID and two organisation codes as one serializable record. Every field is
 * marked @Expose, so a Gson instance that serializes only exposed fields still writes all three.
 * Each field defaults to an empty string rather than null.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReferralCenterBelong implements Serializable {

    @Expose
    private String referralId = "";//关联的ID信息
    @Expose
    private String applyOrgCode = "";//申请机构代码
    @Expose
    private String sendOrgCode = "";//送诊机构代码

    public String getReferralId() {
        return referralId;
    }

    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    public String getApplyOrgCode() {
        return applyOrgCode;
    }

    public void setApplyOrgCode(String applyOrgCode) {
        this.applyOrgCode = applyOrgCode;
    }

    public String getSendOrgCode() {
        return sendOrgCode;
    }

    public void setSendOrgCode(String sendOrgCode) {
        this.sendOrgCode = sendOrgCode;
    }

    /**
     * The printed label is ConsultationCenterBelong rather than this class's name, so log searches
     * need to use that text.
     */
    @Override
    public String toString() {
        return "ConsultationCenterBelong{" +
                "referralId='" + referralId + '\'' +
                ", applyOrgCode='" + applyOrgCode + '\'' +
                ", sendOrgCode='" + sendOrgCode + '\'' +
                '}';
    }
}
