/*
 * Holds an expert's profile as strings, including department and hospital codes and names, phone
 * and head image fields, plus a selection flag, as a serializable bean.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ExpertBean implements Serializable {
    /**
     * Every string field starts as "", so each getter returns "" rather than null for a value that
     * was never filled.
     */
    private String departCode = "";
    private String department = "";
    private String expertId = "";
    private String gender = "";
    private String goodAt = "";
    private String headImageUrl = "";
    private String hospitalCode = "";
    private String hospitalName = "";
    private String name = "";
    private String phone = "";
    private String professional = "";
    private String userId = "";
    /**
     * A primitive boolean, so it is false on a new instance and can never be null.
     */
    private boolean select;

    public String getDepartCode() {
        return departCode;
    }

    public String getDepartment() {
        return department;
    }

    public String getExpertId() {
        return expertId;
    }

    public String getGender() {
        return gender;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfessional() {
        return professional;
    }

    public String getUserId() {
        return userId;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
