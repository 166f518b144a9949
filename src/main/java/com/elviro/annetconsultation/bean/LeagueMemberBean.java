/*
 * Holds one member's profile as eight read-only strings covering the person, their organization
 * and department, and their role; each starts as an empty string, so a getter returns an empty
 * string rather than null when nothing has filled it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class LeagueMemberBean implements Serializable {
    private String departName = "";
    private String gender = "";
    private String jobTitle = "";
    private String logoUrl = "";
    private String name = "";
    private String orgName = "";
    private String role = "";
    private String userId = "";

    public String getDepartName() {
        return departName;
    }

    public String getGender() {
        return gender;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }
}
