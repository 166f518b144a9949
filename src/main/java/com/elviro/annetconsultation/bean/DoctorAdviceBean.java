/*
 * Holds one doctor's order entry as eleven string fields, each with a getter and a setter. No
 * value is checked or converted. The two argument-taking constructors fill the same ten fields in
 * the same order and differ only in whether sno is set too. The no-argument constructor leaves
 * every field null.
 */
package com.elviro.annetconsultation.bean;

public class DoctorAdviceBean {
    private String fehrid;
    private String forderid;
    private String forder_class;
    private String fusage;
    private String fdrug_group;
    private String fdrug_name;
    private String forder_start_date;
    private String forder_end_date;
    private String fonce_dose;
    private String fdrug_avge;
    /**
     * Set only by the eleven-argument constructor or setSno; it is null otherwise.
     */
    private String sno;

    /**
     * Fills every field except sno, which stays null.
     */
    public DoctorAdviceBean(String fehrid, String forderid, String forder_class, String fusage, String fdrug_group, String fdrug_name, String forder_start_date, String forder_end_date, String fonce_dose, String fdrug_avge) {
        this.fehrid = fehrid;
        this.forderid = forderid;
        this.forder_class = forder_class;
        this.fusage = fusage;
        this.fdrug_group = fdrug_group;
        this.fdrug_name = fdrug_name;
        this.forder_start_date = forder_start_date;
        this.forder_end_date = forder_end_date;
        this.fonce_dose = fonce_dose;
        this.fdrug_avge = fdrug_avge;
    }

    /**
     * Leaves all eleven fields null, so each must be set through a setter before use.
     */
    public DoctorAdviceBean() {
    }

    /**
     * Same argument order as the ten-argument constructor, with sno added as the last argument.
     */
    public DoctorAdviceBean(String fehrid, String forderid, String forder_class, String fusage, String fdrug_group, String fdrug_name, String forder_start_date, String forder_end_date, String fonce_dose, String fdrug_avge, String sno) {
        this.fehrid = fehrid;
        this.forderid = forderid;
        this.forder_class = forder_class;
        this.fusage = fusage;
        this.fdrug_group = fdrug_group;
        this.fdrug_name = fdrug_name;
        this.forder_start_date = forder_start_date;
        this.forder_end_date = forder_end_date;
        this.fonce_dose = fonce_dose;
        this.fdrug_avge = fdrug_avge;
        this.sno = sno;
    }

    public String getFehrid() {
        return fehrid;
    }


    public void setFehrid(String fehrid) {
        this.fehrid = fehrid;
    }


    public String getForderid() {
        return forderid;
    }


    public void setForderid(String forderid) {
        this.forderid = forderid;
    }


    public String getForder_class() {
        return forder_class;
    }


    public void setForder_class(String forder_class) {
        this.forder_class = forder_class;
    }


    public String getFusage() {
        return fusage;
    }


    public void setFusage(String fusage) {
        this.fusage = fusage;
    }


    public String getFdrug_group() {
        return fdrug_group;
    }


    public void setFdrug_group(String fdrug_group) {
        this.fdrug_group = fdrug_group;
    }


    public String getFdrug_name() {
        return fdrug_name;
    }


    public void setFdrug_name(String fdrug_name) {
        this.fdrug_name = fdrug_name;
    }

    public String getForder_start_date() {
        return forder_start_date;
    }


    public void setForder_start_date(String forder_start_date) {
        this.forder_start_date = forder_start_date;
    }


    public String getForder_end_date() {
        return forder_end_date;
    }


    public void setForder_end_date(String forder_end_date) {
        this.forder_end_date = forder_end_date;
    }

    public String getFonce_dose() {
        return fonce_dose;
    }

    public void setFonce_dose(String fonce_dose) {
        this.fonce_dose = fonce_dose;
    }

    public String getFdrug_avge() {
        return fdrug_avge;
    }


    public void setFdrug_avge(String fdrug_avge) {
        this.fdrug_avge = fdrug_avge;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }
}
