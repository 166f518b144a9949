/*
 * Holds one patient's demographic and identifier fields, all strings that default to "", and is
 * Serializable. Three constructors differ only in how much they fill: nothing, every field but
 * sno, or every field including sno. The rest is plain get/set pairs and a toString listing every
 * field.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PatientInfoBean implements Serializable {

    /**
     * Changing this value makes earlier serialized instances unreadable. Field initializers do not
     * run during deserialization, so a field missing from an old stream comes back null rather
     * than "".
     */
    private static final long serialVersionUID = -5701182609183791366L;

    /**
     * Each field starts as "", so a bean built with the no-argument constructor returns no nulls
     * from its getters.
     */
    private String name = "";
    private String sex = "";
    private String birthday = "";
    private String nation = "";
    private String country = "";
    private String marriage = "";
    private String id_no = "";
    private String yl_no = "";
    private String mz_no = "";
    private String zy_no = "";
    private String tj_no = "";
    private String self_num = "";
    private String mate_num = "";
    private String work_num = "";
    private String home_num = "";
    private String work_unit = "";
    private String home_addr = "";
    /**
     * Counts are kept as text, and nothing here checks that they are numeric.
     */
    private String exam_count = "";
    private String lab_count = "";
    private String intimes = "";
    private String sno = "";//患者在系统中唯一的标识


    /**
     * Leaves every field, sno included, at "".
     */
    public PatientInfoBean() {

    }

    /**
     * All twenty parameters are Strings in a fixed order, so swapping two arguments compiles
     * without error and stores values in the wrong fields; sno is not a parameter and stays "".
     */
    public PatientInfoBean(String name, String sex, String birthday, String nation, String country,
                           String marriage, String id_no, String yl_no, String mz_no, String zy_no,
                           String tj_no, String self_num, String mate_num, String work_num, String home_num,
                           String work_unit, String home_addr, String exam_count, String lab_count,
                           String intimes) {
        // A null argument is stored as null and replaces the "" default.
        this.name = name;
        this.sex = sex;
        this.birthday = birthday;
        this.nation = nation;
        this.country = country;
        this.marriage = marriage;
        this.id_no = id_no;
        this.yl_no = yl_no;
        this.mz_no = mz_no;
        this.zy_no = zy_no;
        this.tj_no = tj_no;
        this.self_num = self_num;
        this.mate_num = mate_num;
        this.work_num = work_num;
        this.home_num = home_num;
        this.work_unit = work_unit;
        this.home_addr = home_addr;
        this.exam_count = exam_count;
        this.lab_count = lab_count;
        this.intimes = intimes;
    }

    /**
     * Takes the same order as the constructor above, with sno appended as the twenty-first
     * argument. The assignments are repeated rather than delegated, so a new field must be set in
     * both constructors.
     */
    public PatientInfoBean(String name, String sex, String birthday, String nation, String country,
                           String marriage, String id_no, String yl_no, String mz_no, String zy_no,
                           String tj_no, String self_num, String mate_num, String work_num, String home_num,
                           String work_unit, String home_addr, String exam_count, String lab_count,
                           String intimes, String sno) {
        this.name = name;
        this.sex = sex;
        this.birthday = birthday;
        this.nation = nation;
        this.country = country;
        this.marriage = marriage;
        this.id_no = id_no;
        this.yl_no = yl_no;
        this.mz_no = mz_no;
        this.zy_no = zy_no;
        this.tj_no = tj_no;
        this.self_num = self_num;
        this.mate_num = mate_num;
        this.work_num = work_num;
        this.home_num = home_num;
        this.work_unit = work_unit;
        this.home_addr = home_addr;
        this.exam_count = exam_count;
        this.lab_count = lab_count;
        this.intimes = intimes;
        this.sno = sno;
    }


    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getYl_no() {
        return yl_no;
    }

    public void setYl_no(String yl_no) {
        this.yl_no = yl_no;
    }

    public String getMz_no() {
        return mz_no;
    }

    public void setMz_no(String mz_no) {
        this.mz_no = mz_no;
    }

    public String getZy_no() {
        return zy_no;
    }

    public void setZy_no(String zy_no) {
        this.zy_no = zy_no;
    }

    public String getTj_no() {
        return tj_no;
    }

    public void setTj_no(String tj_no) {
        this.tj_no = tj_no;
    }

    public String getSelf_num() {
        return self_num;
    }

    public void setSelf_num(String self_num) {
        this.self_num = self_num;
    }

    public String getMate_num() {
        return mate_num;
    }

    public void setMate_num(String mate_num) {
        this.mate_num = mate_num;
    }

    public String getWork_num() {
        return work_num;
    }

    public void setWork_num(String work_num) {
        this.work_num = work_num;
    }

    public String getHome_num() {
        return home_num;
    }

    public void setHome_num(String home_num) {
        this.home_num = home_num;
    }

    public String getWork_unit() {
        return work_unit;
    }

    public void setWork_unit(String work_unit) {
        this.work_unit = work_unit;
    }

    public String getHome_addr() {
        return home_addr;
    }

    public void setHome_addr(String home_addr) {
        this.home_addr = home_addr;
    }

    public String getExam_count() {
        return exam_count;
    }

    public void setExam_count(String exam_count) {
        this.exam_count = exam_count;
    }

    public String getLab_count() {
        return lab_count;
    }

    public void setLab_count(String lab_count) {
        this.lab_count = lab_count;
    }

    public String getIntimes() {
        return intimes;
    }

    public void setIntimes(String intimes) {
        this.intimes = intimes;
    }

    @Override
    public String toString() {
        // Includes sno, so a bean from the twenty-argument constructor prints sno as empty.
        return "PatientInfoBean [name=" + name + ", sex=" + sex + ", birthday=" + birthday + ", nation=" + nation
                + ", country=" + country + ", marriage=" + marriage + ", id_no=" + id_no + ", yl_no=" + yl_no
                + ", mz_no=" + mz_no + ", zy_no=" + zy_no + ", tj_no=" + tj_no + ", self_num=" + self_num
                + ", mate_num=" + mate_num + ", work_num=" + work_num + ", home_num=" + home_num + ", work_unit="
                + work_unit + ", home_addr=" + home_addr + ", exam_count=" + exam_count + ", lab_count=" + lab_count
                + ", intimes=" + intimes + ","
                + " sno=" + sno + "]";
    }

}
