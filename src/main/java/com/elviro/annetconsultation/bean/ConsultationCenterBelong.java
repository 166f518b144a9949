/*
 * Records which consultation a remote-consultation application belongs to: the consultation id,
 * the applying doctor's organization code and the code of the organization that owns the
 * consultation. All three default to empty strings. They carry @Expose, so Gson includes them
 * whenever it is configured to honor that annotation.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 远程会诊申请输入界面顶部Title需要进一步确定与会诊会诊单的归属的Bean
 */

public class ConsultationCenterBelong implements Serializable {

    /**
     * 远程会诊的会诊单Id
     */
    @Expose
    private String consultationId = "";

    /**
     * 当前申请会诊医生的机构代码
     */
    @Expose
    private String applyOrgCode = "";

    /**
     * 远程会诊所属的医院机构代码
     */
    @Expose
    private String sendOrgCode = "";

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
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

    @Override
    public String toString() {
        // Quotes each value, so an empty code shows as '' instead of disappearing.
        return "ConsultationCenterBelong{" +
                "consultationId='" + consultationId + '\'' +
                ", applyOrgCode='" + applyOrgCode + '\'' +
                ", sendOrgCode='" + sendOrgCode + '\'' +
                '}';
    }
}
