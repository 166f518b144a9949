/*
 * Holds a hospital name and an organization code as two read-only strings that start empty.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class NetHospltalBean implements Serializable {
    private String hospitalName = "";
    private String orgCode = "";

    public String getHospitalName() {
        return hospitalName;
    }

    public String getOrgCode() {
        return orgCode;
    }
}
