/*
 * Read-only account profile with id number, name, office, office name, licence and role, all
 * starting empty and with no setters here.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DataAccountBaseInfoBean implements Serializable {
    private String idNum = "";
    private String name = "";
    /**
     * office and officeName are separate values, and nothing here keeps them consistent.
     */
    private String office = "";
    private String officeName = "";
    private String physLicence = "";
    private String role = "";

    public String getIdNum() {
        return idNum;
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

    public String getPhysLicence() {
        return physLicence;
    }

    public String getRole() {
        return role;
    }
}
