/*
 * Holds an organization's code, name and logo URL as three read-only strings that start empty, so
 * a getter returns an empty string rather than null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class OrgContactBean implements Serializable {
    private String logoUrl = "";
    private String orgCode = "";
    private String orgName = "";

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getOrgName() {
        return orgName;
    }
}
