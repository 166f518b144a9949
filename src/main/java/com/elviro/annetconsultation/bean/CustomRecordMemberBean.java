/*
 * Describes one participant of a custom record. Every field is marked @Expose, so a Gson instance
 * that keeps only exposed fields still reads and writes all ten. Three static parseBean overloads
 * build a member from a contact, a user profile or an expert, copying the fields each source
 * offers and leaving the rest as empty strings. These factories never fill discussionOpinion or
 * sessionId; of the two, only sessionId has a setter.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CustomRecordMemberBean implements Serializable {
    @Expose
    private String departmentName = "";
    @Expose
    private String departmentNo = "";
    @Expose
    private String discussionOpinion = "";
    @Expose
    private String gender = "";
    @Expose
    private String name = "";
    @Expose
    private String orgCode = "";
    @Expose
    private String orgName = "";
    @Expose
    private String role = "";
    @Expose
    private String sessionId = "";
    @Expose
    private String userId = "";

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public String getDiscussionOpinion() {
        return discussionOpinion;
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

    public String getRole() {
        return role;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public void setRole(String role) {
        this.role = role;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    /**
     * Maps a contact: deptCode goes to departmentNo and office becomes role. Fields are written
     * directly, bypassing the setters, and whatever the source returns, including null, replaces
     * the empty-string defaults.
     */
    public static CustomRecordMemberBean parseBean(OrgFriendBean orgFriendBean) {
        // Each call builds a fresh instance, so results never share state.
        CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
        memberBean.userId = orgFriendBean.getUserId();
        memberBean.departmentName = orgFriendBean.getDeptName();
        memberBean.departmentNo = orgFriendBean.getDeptCode();
        memberBean.name = orgFriendBean.getName();
        memberBean.orgName = orgFriendBean.getOrgName();
        memberBean.orgCode = orgFriendBean.getOrgCode();
        memberBean.gender = orgFriendBean.getGender();
        memberBean.role = orgFriendBean.getOffice();
        return memberBean;
    }

    /**
     * Maps a user profile. This source supplies no department code, so departmentNo stays "", and
     * role comes from getRole.
     */
    public static CustomRecordMemberBean parseBean(UserBaseInfoBean baseInfoBean) {
        CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
        memberBean.userId = baseInfoBean.getUserId();
        memberBean.departmentName = baseInfoBean.getDepartmentName();
        memberBean.name = baseInfoBean.getName();
        memberBean.orgName = baseInfoBean.getOrgName();
        memberBean.orgCode = baseInfoBean.getOrgCode();
        memberBean.gender = baseInfoBean.getGender();
        memberBean.role = baseInfoBean.getRole();
        return memberBean;
    }

    /**
     * Maps an expert: the hospital name and code fill orgName and orgCode, departCode fills
     * departmentNo, and the professional title becomes role.
     */
    public static CustomRecordMemberBean parseBean(ExpertBean expertBean) {
        CustomRecordMemberBean memberBean = new CustomRecordMemberBean();
        memberBean.userId = expertBean.getUserId();
        memberBean.departmentName = expertBean.getDepartment();
        memberBean.departmentNo = expertBean.getDepartCode();
        memberBean.name = expertBean.getName();
        memberBean.orgName = expertBean.getHospitalName();
        memberBean.orgCode = expertBean.getHospitalCode();
        memberBean.gender = expertBean.getGender();
        memberBean.role = expertBean.getProfessional();
        return memberBean;
    }
}
