/*
 * Holds one entry of a record list as seven upper-case string fields. Every field starts as an
 * empty string, so a getter returns "" rather than null until its setter runs. toString lists all
 * seven fields.
 */
package com.elviro.annetconsultation.bean;

public class EmrListBean {
    /**
     * The setters store null if they are passed null, which replaces this empty default.
     */
    private String EMRID = "";
    private String CREATETIME = "";
    private String CREATOR = "";
    private String EMRNAME = "";
    private String MODIFYTIME = "";
    private String GROUPNAME = "";
    private String GROUPID = "";

    public String getEMRID() {
        return EMRID;
    }

    public void setEMRID(String EMRID) {
        this.EMRID = EMRID;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getCREATOR() {
        return CREATOR;
    }

    public void setCREATOR(String CREATOR) {
        this.CREATOR = CREATOR;
    }

    public String getEMRNAME() {
        return EMRNAME;
    }

    public void setEMRNAME(String EMRNAME) {
        this.EMRNAME = EMRNAME;
    }

    public String getMODIFYTIME() {
        return MODIFYTIME;
    }

    public void setMODIFYTIME(String MODIFYTIME) {
        this.MODIFYTIME = MODIFYTIME;
    }

    public String getGROUPID() {
        return GROUPID;
    }

    public void setGROUPID(String GROUPID) {
        this.GROUPID = GROUPID;
    }

    public String getGROUPNAME() {
        return GROUPNAME;
    }

    public void setGROUPNAME(String GROUPNAME) {
        this.GROUPNAME = GROUPNAME;
    }

    @Override
    public String toString() {
        return "EmrListBean{" +
                "EMRID='" + EMRID + '\'' +
                ", CREATETIME='" + CREATETIME + '\'' +
                ", CREATOR='" + CREATOR + '\'' +
                ", EMRNAME='" + EMRNAME + '\'' +
                ", MODIFYTIME='" + MODIFYTIME + '\'' +
                ", GROUPNAME='" + GROUPNAME + '\'' +
                ", GROUPID='" + GROUPID + '\'' +
                '}';
    }
}
