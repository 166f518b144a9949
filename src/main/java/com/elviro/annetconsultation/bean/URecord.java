/*
 * Record holder with name, age, sex, organization and department, diagnosis, start and end times,
 * record type, ids and two nested objects, Uattachment and UStudy.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class URecord implements Serializable {
    /**
     * Every scalar field, age included, is kept as text, so no parsing or range check happens in
     * this class.
     */
    private String age = "";
    private String name = "";
    private String orgname = "";
    private String sex = "";
    /**
     * The two nested objects have no default, so getUattachment and getuStudy return null until
     * their setters run.
     */
    private Uattachment uattachment;
    private UStudy uStudy;
    /**
     * Department, diagnosis, record type, id and user id fields have setters but no getters in
     * this class.
     */
    private String departmentid = "";
    private String departmentname = "";
    private String diagnosis = "";
    /**
     * Start and end times are plain strings; nothing here checks their format or that the start
     * comes first.
     */
    private String endtime = "";
    private String id = "";
    private String orgid = "";
    private String recordtype = "";
    private String selfdepiction = "";
    private String starttime = "";
    private String userid = "";

    public String getAge() {
        return age;
    }

    public String getName() {
        return name;
    }

    public String getOrgname() {
        return orgname;
    }

    public String getSex() {
        return sex;
    }

    public Uattachment getUattachment() {
        return uattachment;
    }

    public UStudy getuStudy() {
        return uStudy;
    }

    /**
     * Each setter stores its argument as given, so passing null replaces the empty-string default
     * and the getter then returns null.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setDepartmentid(String departmentid) {
        this.departmentid = departmentid;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public void setRecordtype(String recordtype) {
        this.recordtype = recordtype;
    }

    public void setSelfdepiction(String selfdepiction) {
        this.selfdepiction = selfdepiction;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setUattachment(Uattachment uattachment) {
        this.uattachment = uattachment;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setuStudy(UStudy uStudy) {
        this.uStudy = uStudy;
    }
}
