/*
 * Profile of a user: face image URL, identifier, name, department, organization and professional
 * fields, all strings that default to empty and are written through setters.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class TIMUserProfileBean implements Serializable {
    private String faceUrl = "";
    private String identifier = "";
    private String name = "";
    /**
     * departmentNo and orgCode, set below, have no getter in this class, so they can be written
     * but not read back through it.
     */
    private String departmentName = "";
    private String departmentNo = "";
    private String orgCode = "";
    private String orgName = "";

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter stores its argument as given; passing null makes the matching getter return null
     * instead of the empty default.
     */
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
    /**
     * Declared after the methods but initialized like the others, so getProfessional returns an
     * empty string until setProfessional is called.
     */
    private String professional = "";

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getProfessional() {
        return professional;
    }
}
