/*
 * A serializable comment tied to an academic post through academicId, holding its text, the
 * commenter's name and user id, and a parent name and parent user id. All six fields default to
 * the empty string and each has both a getter and a setter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AcademicCommentBean implements Serializable {
    private String academicId = "";
    private String content = "";
    private String name = "";
    private String parentName = "";
    /**
     * An unset parent reads as "" in both parent fields, not null.
     */
    private String parentUserId = "";
    private String userId = "";

    public String getAcademicId() {
        return academicId;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentUserId() {
        return parentUserId;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAcademicId(String academicId) {
        this.academicId = academicId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentUserId(String parentUserId) {
        this.parentUserId = parentUserId;
    }
}
