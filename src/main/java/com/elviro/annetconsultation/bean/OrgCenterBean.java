/*
 * Describes one organization: its code, names, logo location, three control values kept as
 * strings, and the consultation centres it contains. Every field starts as an empty string or an
 * empty list, so getters return non-null values unless a setter stores null. The class is not
 * Serializable, unlike the other beans here.
 */
package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

public class OrgCenterBean {

    private String orgCode = "";
    private String orgName = "";
    private String consultationName = "";

    private String logoUrl = "";
    private String preControl = "";
    private String afterControl = "";
    private String referralPreControl = "";

    /**
     * Starts as an empty ArrayList, so callers can iterate or add to it without a null check.
     */
    private List<ConsultationCenterBean> centerList = new ArrayList<>();

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public List<ConsultationCenterBean> getCenterList() {
        return centerList;
    }

    /**
     * Stores the given list reference itself. Later changes made through that list, or through the
     * list returned by getCenterList, change this bean's contents.
     */
    public void setCenterList(List<ConsultationCenterBean> centerList) {
        this.centerList = centerList;
    }

    public String getConsultationName() {
        return consultationName;
    }

    public void setConsultationName(String consultationName) {
        this.consultationName = consultationName;
    }

    public String getPreControl() {
        return preControl;
    }

    public void setPreControl(String preControl) {
        this.preControl = preControl;
    }

    public String getAfterControl() {
        return afterControl;
    }

    public void setAfterControl(String afterControl) {
        this.afterControl = afterControl;
    }

    public String getReferralPreControl() {
        return referralPreControl;
    }

    public void setReferralPreControl(String referralPreControl) {
        this.referralPreControl = referralPreControl;
    }

    /**
     * Prints centerList through the list's own toString, which calls toString on each
     * ConsultationCenterBean in turn.
     */
    @Override
    public String toString() {
        return "OrgCenterBean{" +
                "orgCode='" + orgCode + '\'' +
                ", orgName='" + orgName + '\'' +
                ", consultationName='" + consultationName + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", preControl='" + preControl + '\'' +
                ", afterControl='" + afterControl + '\'' +
                ", referralPreControl='" + referralPreControl + '\'' +
                ", centerList=" + centerList +
                '}';
    }
}
