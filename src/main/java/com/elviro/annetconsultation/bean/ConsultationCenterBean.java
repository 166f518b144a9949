/*
 * Read-only description of a consultation center: organisation, name, expert label id and three
 * control settings, all starting as empty strings.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ConsultationCenterBean implements Serializable {
    private String afterControl = "";
    private String expertLabelId = "";
    private String name = "";
    private String orgCode = "";
    private String orgName = "";
    /**
     * preControl, afterControl and referralPreControl are raw text; this class does not interpret
     * them.
     */
    private String preControl = "";
    private String referralPreControl = "";

    public String getAfterControl() {
        return afterControl;
    }

    public String getExpertLabelId() {
        return expertLabelId;
    }

    public String getName() {
        return name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getPreControl() {
        return preControl;
    }

    public String getReferralPreControl() {
        return referralPreControl;
    }
}
