/*
 * Holds a doctor's profile as nine strings, each with a plain getter and setter, on an object that
 * Java serialization can write and read.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding, removing or
 * renaming a field makes copies serialized earlier unreadable.
 */
public class DoctorBean implements Serializable {
    /**
     * Each field starts as an empty string, so a getter returns "" rather than null until its
     * setter runs; a setter given null stores it and replaces that default.
     */
    private String gender = "";
    private String goodAt = "";
    private String idNumber = "";
    private String licenceNo = "";
    private String name = "";
    private String office = "";
    private String officeName = "";
    private String orgName = "";
    private String role = "";

    public String getGender() {
        return gender;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getLicenceNo() {
        return licenceNo;
    }

    public String getName() {
        return name;
    }

    public String getOffice() {
        return office;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRole() {
        return role;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setLicenceNo(String licenceNo) {
        this.licenceNo = licenceNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
