/*
 * Holds one contact in an organization: person details, department and organization identity, a
 * sort key and a selection flag. All twelve strings start empty and the flag starts false; most
 * fields have setters, but gender, goodAt and office can only be read.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class OrgFriendBean implements Serializable {
    private String deptCode = "";
    private String deptName = "";
    private String gender = "";
    private String goodAt = "";
    private String headIconUrl = "";
    private String name = "";
    private String office = "";
    private String orgCode = "";
    private String orgName = "";
    private String position = "";
    /**
     * Not derived from name here; it holds whatever setSortName was last given.
     */
    private String sortName = "";
    private String userId = "";
    /**
     * Selection state for this contact, false by default and changed only through setSelect; it
     * lives on the contact itself, so one instance placed in two lists shares the same flag.
     */
    private boolean select;

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getGender() {
        return gender;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public String getName() {
        return name;
    }

    public String getOffice() {
        return office;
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

    public String getSortName() {
        return sortName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
