/*
 * Profile of an expert in a consultation center, with a selection flag. Identity fields are
 * read-only, while department name, position and the flag can be changed.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ConsultationCenterExpertBean implements Serializable {
    private String departmentName = "";
    private String faceUrl = "";
    private String gender = "";
    private String name = "";
    private String orgCode = "";
    private String orgName = "";
    private String position = "";
    private String role = "";
    private String userId = "";
    /**
     * Selection flag, false until setSelect(true) is called.
     */
    private boolean select;

    public String getDepartmentName() {
        return departmentName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getGender() {
        return gender;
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

    public String getPosition() {
        return position;
    }

    public String getRole() {
        return role;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * departmentName feeds DetailUserBean's deptName when a profile is built from this expert.
     */
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * position is what DetailUserBean copies into its profession field, so changing it alters that
     * profile's title text.
     */
    public void setPosition(String position) {
        this.position = position;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
