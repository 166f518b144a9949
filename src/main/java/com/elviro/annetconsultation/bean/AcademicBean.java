/*
 * A serializable data holder for an academic post: its content, creator, department, patient
 * details, like state and comments. Every string field starts as an empty string, so getters
 * return "" rather than null for values that were never set. Only isLike and likes have setters,
 * so the like state is the only part this class lets callers change.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class AcademicBean implements Serializable {
    /**
     * This list has no initializer, so it stays null unless filled and callers must check before
     * iterating.
     */
    private List<AcademicCommentBean> academicComments;
    private String age = "";
    private String bedNo = "";
    private String content = "";
    private String createTime = "";
    private String creatorLogoUrl = "";
    private String creatorName = "";
    private String deptName = "";
    private String gender = "";
    private String id = "";
    /**
     * isLike and likes are strings, so any counting or toggling on them needs parsing first.
     */
    private String isLike = "";
    private String likes = "";
    private String patientInfo = "";
    private String patientName = "";
    private String patientNo = "";
    private String patientOrgCode = "";
    private String patientSno = "";
    private String patientStartTime = "";
    private String token = "";
    private String type = "";

    public List<AcademicCommentBean> getAcademicComments() {
        return academicComments;
    }

    public String getAge() {
        return age;
    }

    public String getBedNo() {
        return bedNo;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreatorLogoUrl() {
        return creatorLogoUrl;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getLikes() {
        return likes;
    }

    public String getPatientInfo() {
        return patientInfo;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public String getPatientOrgCode() {
        return patientOrgCode;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public String getPatientStartTime() {
        return patientStartTime;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }
}
