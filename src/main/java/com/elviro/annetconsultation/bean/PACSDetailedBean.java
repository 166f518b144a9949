/*
 * Holds one examination record: the exam order's details, the patient's basic details and the
 * organization name and patient uid tied to its images, plus a 0/1 selection mark. Instances come
 * from the no-argument constructor plus setters, from the all-fields constructor, or as copies
 * made by the copy constructor. Every String starts as an empty string, so getters return non-null
 * values unless null is passed in. Natural ordering compares only FEXAM_TIME as text, so a sort
 * arranges records by that string and ignores every other field.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PACSDetailedBean implements Serializable,Comparable<PACSDetailedBean> {

    /**
     * A fixed version id keeps serialized records readable while field changes stay compatible;
     * getSerialversionuid exposes the same value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field at its declared default: an empty string for each String and 0 for
     * selected.
     */
    public PACSDetailedBean(){}

    /**
     * Assigns each of the 32 arguments to the field of the same name, and nulls are stored as
     * given. ORGNAME and selected are not parameters, so they keep their defaults of an empty
     * string and 0. The argument order differs from the field declaration order, so callers must
     * follow this signature exactly.
     */
    public PACSDetailedBean(String FEXAMID, String FIN_DATE, String FSUB_DOCTOR_NAME, String FSUB_DOCTOR_ID, String FSUB_DEPT_NAME, String FSUB_DEPT_ID, String FEXEC_DOCTOR_NAME, String FEXEC_DOCTOR_ID, String FEXAM_DEPT_CODE, String FEXAM_DEPT, String FVERIFY_TIME, String FVERIFY_DOCTOR_NAME, String FVERIFY_DOCTOR_ID, String FEXAMDESC, String FEXAM_TIME, String FEXAM_RESULT_CODE, String FEXAM_REPORT_DATE, String FEXAM_REPORTOR, String FEXAM_REPORT_TIME, String FEXAM_PART, String FEXAM_MODALITY, String FEXAM_METHOD, String FEXAM_KIND, String FEXAM_EMERGENT, String FSTATUS, String FIMAGE_DESC, String NAME, String IDNO, String PHONENO, String GENDER, String AGE, String PATIENT_UID) {
        this.FEXAMID = FEXAMID;
        this.FIN_DATE = FIN_DATE;
        this.FSUB_DOCTOR_NAME = FSUB_DOCTOR_NAME;
        this.FSUB_DOCTOR_ID = FSUB_DOCTOR_ID;
        this.FSUB_DEPT_NAME = FSUB_DEPT_NAME;
        this.FSUB_DEPT_ID = FSUB_DEPT_ID;
        this.FEXEC_DOCTOR_NAME = FEXEC_DOCTOR_NAME;
        this.FEXEC_DOCTOR_ID = FEXEC_DOCTOR_ID;
        this.FEXAM_DEPT_CODE = FEXAM_DEPT_CODE;
        this.FEXAM_DEPT = FEXAM_DEPT;
        this.FVERIFY_TIME = FVERIFY_TIME;
        this.FVERIFY_DOCTOR_NAME = FVERIFY_DOCTOR_NAME;
        this.FVERIFY_DOCTOR_ID = FVERIFY_DOCTOR_ID;
        this.FEXAMDESC = FEXAMDESC;
        this.FEXAM_TIME = FEXAM_TIME;
        this.FEXAM_RESULT_CODE = FEXAM_RESULT_CODE;
        this.FEXAM_REPORT_DATE = FEXAM_REPORT_DATE;
        this.FEXAM_REPORTOR = FEXAM_REPORTOR;
        this.FEXAM_REPORT_TIME = FEXAM_REPORT_TIME;
        this.FEXAM_PART = FEXAM_PART;
        this.FEXAM_MODALITY = FEXAM_MODALITY;
        this.FEXAM_METHOD = FEXAM_METHOD;
        this.FEXAM_KIND = FEXAM_KIND;
        this.FEXAM_EMERGENT = FEXAM_EMERGENT;
        this.FSTATUS = FSTATUS;
        this.FIMAGE_DESC = FIMAGE_DESC;
        this.NAME = NAME;
        this.IDNO = IDNO;
        this.PHONENO = PHONENO;
        this.GENDER = GENDER;
        this.AGE = AGE;
        this.PATIENT_UID = PATIENT_UID;
    }

    //检查档案基本信息
    private String NAME = "";   //患者姓名
    /**
     * These field initializers run before any constructor body, even though they appear after the
     * first constructors in the text. Constructor assignments therefore always win over the
     * empty-string defaults.
     */
    private String IDNO = "";   //身份证号
    private String PHONENO = "";    //电话
    private String GENDER = "";     //性别
    private String AGE = "";        //年龄

    /**
     * Copies the same 32 fields as the all-arguments constructor from info. ORGNAME and selected
     * are not copied, so the copy starts with an empty ORGNAME and selected 0. Strings are
     * immutable, so later setter calls on either bean do not affect the other. A null info throws
     * NullPointerException on the first field access.
     */
    public PACSDetailedBean(PACSDetailedBean info) {
        this.FEXAMID = info.FEXAMID;
        this.FIN_DATE = info.FIN_DATE;
        this.FSUB_DOCTOR_NAME = info.FSUB_DOCTOR_NAME;
        this.FSUB_DOCTOR_ID = info.FSUB_DOCTOR_ID;
        this.FSUB_DEPT_NAME = info.FSUB_DEPT_NAME;
        this.FSUB_DEPT_ID = info.FSUB_DEPT_ID;
        this.FEXEC_DOCTOR_NAME = info.FEXEC_DOCTOR_NAME;
        this.FEXEC_DOCTOR_ID = info.FEXEC_DOCTOR_ID;
        this.FEXAM_DEPT_CODE = info.FEXAM_DEPT_CODE;
        this.FEXAM_DEPT = info.FEXAM_DEPT;
        this.FVERIFY_TIME = info.FVERIFY_TIME;
        this.FVERIFY_DOCTOR_NAME = info.FVERIFY_DOCTOR_NAME;
        this.FVERIFY_DOCTOR_ID = info.FVERIFY_DOCTOR_ID;
        this.FEXAMDESC = info.FEXAMDESC;
        this.FEXAM_TIME = info.FEXAM_TIME;
        this.FEXAM_RESULT_CODE = info.FEXAM_RESULT_CODE;
        this.FEXAM_REPORT_DATE = info.FEXAM_REPORT_DATE;
        this.FEXAM_REPORTOR = info.FEXAM_REPORTOR;
        this.FEXAM_REPORT_TIME = info.FEXAM_REPORT_TIME;
        this.FEXAM_PART = info.FEXAM_PART;
        this.FEXAM_MODALITY = info.FEXAM_MODALITY;
        this.FEXAM_METHOD = info.FEXAM_METHOD;
        this.FEXAM_KIND = info.FEXAM_KIND;
        this.FEXAM_EMERGENT = info.FEXAM_EMERGENT;
        this.FSTATUS = info.FSTATUS;
        this.FIMAGE_DESC = info.FIMAGE_DESC;
        this.NAME = info.NAME;
        this.IDNO = info.IDNO;
        this.PHONENO = info.PHONENO;
        this.GENDER = info.GENDER;
        this.AGE = info.AGE;
        this.PATIENT_UID = info.PATIENT_UID;
    }


    public String getNAME() {
        return NAME;
    }


    /**
     * Like every setter here, stores the value unchecked; passing null replaces the empty-string
     * default with null.
     */
    public void setNAME(String name) {
        this.NAME = name;
    }


    public String getIDNO() {
        return IDNO;
    }


    public void setIDNO(String IDNO) {
        this.IDNO = IDNO;
    }


    public String getPHONENO() {
        return PHONENO;
    }


    public void setPHONENO(String PHONENO) {
        this.PHONENO = PHONENO;
    }


    public String getGENDER() {
        return GENDER;
    }


    public void setGENDER(String GENDER) {
        this.GENDER = GENDER;
    }


    public String getAGE() {
        return AGE;
    }


    public void setAGE(String AGE) {
        this.AGE = AGE;
    }

    //检查单基本信息
    private String FEXAMID = "";     //检查单号
    /**
     * As with the patient fields, each exam field defaults to an empty string. A record built by
     * the no-argument constructor therefore sorts and prints without nulls.
     */
    private String FIN_DATE = "";    //住院单号
    private String FSUB_DOCTOR_NAME = "";    //医嘱申请医生姓名
    private String FSUB_DOCTOR_ID = "";       //医嘱申请医生代码
    private String FSUB_DEPT_NAME = "";      //医嘱申请科室名称
    private String FSUB_DEPT_ID = "";        //医嘱申请科室代码
    private String FEXEC_DOCTOR_NAME = "";      //医嘱执行人
    private String FEXEC_DOCTOR_ID = "";     //执行人代码
    private String FEXAM_DEPT_CODE = "";     //执行科室代码
    private String FEXAM_DEPT = "";      //执行科室名称
    /**
     * This documented layout is fixed-width and zero-padded, so two such values compare in time
     * order as plain strings.
     */
    private String FVERIFY_TIME = "";    //报告审核时间       单位:yyyy-MM-dd HH:mm:ss格式
    private String FVERIFY_DOCTOR_NAME = "";     //报告审核人
    private String FVERIFY_DOCTOR_ID = "";    //报告审核人代码
    private String FEXAMDESC = "";       //检查描述                  来源CUS_EXAM_ITEM
    /**
     * This is the only field that compareTo uses. Its value is whatever text was stored, whichever
     * state it describes.
     */
    private String FEXAM_TIME = "";      //检查时间，包括预约时间、过号时间和检查开始时间，不同状态具有不同含义
    private String FEXAM_RESULT_CODE = "";       //检查结果代码，保留字段，不展示
    private String FEXAM_REPORT_DATE = "";       //报告日期
    private String FEXAM_REPORTOR = "";      //报告医生
    private String FEXAM_REPORT_TIME = "";       //报告时间
    private String FEXAM_PART = "";      //检查部位
    private String FEXAM_MODALITY = "";      //检查设备
    private String FEXAM_METHOD = "";        //检查方式
    private String FEXAM_KIND = "";      //检查方式为空，取检查类别
    private String FEXAM_EMERGENT = "";      //是否急诊                 来源CUS_EXAM_ITEM
    private String FSTATUS = "";     //检查执行状态
    private String FIMAGE_DESC = "";     //图像所见 对应报文REPORT   图像描述
    //检查图像url
    private String ORGNAME = "";    //图片所在机构名称
    /**
     * Not set by the copy constructor's source alone; both constructors and setPATIENT_UID write
     * it directly, and toString prints it last before selected.
     */
    private String PATIENT_UID = "";     //图片对应的/DICOM/{*}/ PATIENT_UID/ STUDY_UID/ SERIES_UID/IMAGE_UID/{*}

    /**
     * Prints every field, including ORGNAME and selected, which the copy constructor does not
     * carry over.
     */
    @Override
    public String toString() {
        return "PACSDetailedBean{" +
                "FEXAMID='" + FEXAMID + '\'' +
                ", FIN_DATE='" + FIN_DATE + '\'' +
                ", FSUB_DOCTOR_NAME='" + FSUB_DOCTOR_NAME + '\'' +
                ", FSUB_DOCTOR_ID='" + FSUB_DOCTOR_ID + '\'' +
                ", FSUB_DEPT_NAME='" + FSUB_DEPT_NAME + '\'' +
                ", FSUB_DEPT_ID='" + FSUB_DEPT_ID + '\'' +
                ", FEXEC_DOCTOR_NAME='" + FEXEC_DOCTOR_NAME + '\'' +
                ", FEXEC_DOCTOR_ID='" + FEXEC_DOCTOR_ID + '\'' +
                ", FEXAM_DEPT_CODE='" + FEXAM_DEPT_CODE + '\'' +
                ", FEXAM_DEPT='" + FEXAM_DEPT + '\'' +
                ", FVERIFY_TIME='" + FVERIFY_TIME + '\'' +
                ", FVERIFY_DOCTOR_NAME='" + FVERIFY_DOCTOR_NAME + '\'' +
                ", FVERIFY_DOCTOR_ID='" + FVERIFY_DOCTOR_ID + '\'' +
                ", FEXAMDESC='" + FEXAMDESC + '\'' +
                ", FEXAM_TIME='" + FEXAM_TIME + '\'' +
                ", FEXAM_RESULT_CODE='" + FEXAM_RESULT_CODE + '\'' +
                ", FEXAM_REPORT_DATE='" + FEXAM_REPORT_DATE + '\'' +
                ", FEXAM_REPORTOR='" + FEXAM_REPORTOR + '\'' +
                ", FEXAM_REPORT_TIME='" + FEXAM_REPORT_TIME + '\'' +
                ", FEXAM_PART='" + FEXAM_PART + '\'' +
                ", FEXAM_MODALITY='" + FEXAM_MODALITY + '\'' +
                ", FEXAM_METHOD='" + FEXAM_METHOD + '\'' +
                ", FEXAM_KIND='" + FEXAM_KIND + '\'' +
                ", FEXAM_EMERGENT='" + FEXAM_EMERGENT + '\'' +
                ", FSTATUS='" + FSTATUS + '\'' +
                ", FIMAGE_DESC='" + FIMAGE_DESC + '\'' +
                ", NAME='" + NAME + '\'' +
                ", IDNO='" + IDNO + '\'' +
                ", PHONENO='" + PHONENO + '\'' +
                ", GENDER='" + GENDER + '\'' +
                ", AGE='" + AGE + '\'' +
                ", ORGNAME='" + ORGNAME + '\'' +
                ", PATIENT_UID='" + PATIENT_UID + '\'' +
                ", selected=" + selected +
                '}';
    }

    // 0-未选中，1-选中
    private int selected = 0;

    public int getSelected() {
        return selected;
    }


    /**
     * Accepts any int; nothing here limits it to the 0 and 1 described on the field, so callers
     * must keep to those two values.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }


    public String getFEXAMID() {
        return FEXAMID;
    }


    public void setFEXAMID(String fEXAMID) {
        this.FEXAMID = fEXAMID;
    }


    public String getFIN_DATE() {
        return FIN_DATE;
    }


    public void setFIN_DATE(String fIN_DATE) {
        this.FIN_DATE = fIN_DATE;
    }


    public String getFSUB_DOCTOR_NAME() {
        return FSUB_DOCTOR_NAME;
    }


    public void setFSUB_DOCTOR_NAME(String fSUB_DOCTOR_NAME) {
        this.FSUB_DOCTOR_NAME = fSUB_DOCTOR_NAME;
    }


    public String getFSUB_DOCTOR_ID() {
        return FSUB_DOCTOR_ID;
    }


    public void setFSUB_DOCTOR_ID(String fSUB_DOCTOR_ID) {
        this.FSUB_DOCTOR_ID = fSUB_DOCTOR_ID;
    }


    public String getFSUB_DEPT_NAME() {
        return FSUB_DEPT_NAME;
    }


    public void setFSUB_DEPT_NAME(String fSUB_DEPT_NAME) {
        this.FSUB_DEPT_NAME = fSUB_DEPT_NAME;
    }


    public String getFSUB_DEPT_ID() {
        return FSUB_DEPT_ID;
    }


    public void setFSUB_DEPT_ID(String fSUB_DEPT_ID) {
        this.FSUB_DEPT_ID = fSUB_DEPT_ID;
    }


    public String getFEXEC_DOCTOR_NAME() {
        return FEXEC_DOCTOR_NAME;
    }


    public void setFEXEC_DOCTOR_NAME(String fEXEC_DOCTOR_NAME) {
        this.FEXEC_DOCTOR_NAME = fEXEC_DOCTOR_NAME;
    }


    public String getFEXEC_DOCTOR_ID() {
        return FEXEC_DOCTOR_ID;
    }


    public void setFEXEC_DOCTOR_ID(String fEXEC_DOCTOR_ID) {
        this.FEXEC_DOCTOR_ID = fEXEC_DOCTOR_ID;
    }


    public String getFEXAM_DEPT_CODE() {
        return FEXAM_DEPT_CODE;
    }


    public void setFEXAM_DEPT_CODE(String fEXAM_DEPT_CODE) {
        this.FEXAM_DEPT_CODE = fEXAM_DEPT_CODE;
    }


    public String getFEXAM_DEPT() {
        return FEXAM_DEPT;
    }


    public void setFEXAM_DEPT(String fEXAM_DEPT) {
        this.FEXAM_DEPT = fEXAM_DEPT;
    }


    public String getFVERIFY_TIME() {
        return FVERIFY_TIME;
    }


    public void setFVERIFY_TIME(String fVERIFY_TIME) {
        this.FVERIFY_TIME = fVERIFY_TIME;
    }


    public String getFVERIFY_DOCTOR_NAME() {
        return FVERIFY_DOCTOR_NAME;
    }


    public void setFVERIFY_DOCTOR_NAME(String fVERIFY_DOCTOR_NAME) {
        this.FVERIFY_DOCTOR_NAME = fVERIFY_DOCTOR_NAME;
    }


    public String getFVERIFY_DOCTOR_ID() {
        return FVERIFY_DOCTOR_ID;
    }


    public void setFVERIFY_DOCTOR_ID(String fVERIFY_DOCTOR_ID) {
        this.FVERIFY_DOCTOR_ID = fVERIFY_DOCTOR_ID;
    }


    public String getFEXAMDESC() {
        return FEXAMDESC;
    }


    public void setFEXAMDESC(String fEXAMDESC) {
        this.FEXAMDESC = fEXAMDESC;
    }


    public String getFEXAM_TIME() {
        return FEXAM_TIME;
    }


    /**
     * Changing this alters where the record falls in a sort by natural order. A list sorted
     * earlier stays in its old order until it is sorted again.
     */
    public void setFEXAM_TIME(String fEXAM_TIME) {
        this.FEXAM_TIME = fEXAM_TIME;
    }


    public String getFEXAM_RESULT_CODE() {
        return FEXAM_RESULT_CODE;
    }


    public void setFEXAM_RESULT_CODE(String fEXAM_RESULT_CODE) {
        this.FEXAM_RESULT_CODE = fEXAM_RESULT_CODE;
    }


    public String getFEXAM_REPORT_DATE() {
        return FEXAM_REPORT_DATE;
    }


    public void setFEXAM_REPORT_DATE(String fEXAM_REPORT_DATE) {
        this.FEXAM_REPORT_DATE = fEXAM_REPORT_DATE;
    }


    public String getFEXAM_REPORTOR() {
        return FEXAM_REPORTOR;
    }


    public void setFEXAM_REPORTOR(String fEXAM_REPORTOR) {
        this.FEXAM_REPORTOR = fEXAM_REPORTOR;
    }


    public String getFEXAM_REPORT_TIME() {
        return FEXAM_REPORT_TIME;
    }


    public void setFEXAM_REPORT_TIME(String fEXAM_REPORT_TIME) {
        this.FEXAM_REPORT_TIME = fEXAM_REPORT_TIME;
    }


    public String getFEXAM_PART() {
        return FEXAM_PART;
    }


    public void setFEXAM_PART(String fEXAM_PART) {
        this.FEXAM_PART = fEXAM_PART;
    }


    public String getFEXAM_MODALITY() {
        return FEXAM_MODALITY;
    }


    public void setFEXAM_MODALITY(String fEXAM_MODALITY) {
        this.FEXAM_MODALITY = fEXAM_MODALITY;
    }


    public String getFEXAM_METHOD() {
        return FEXAM_METHOD;
    }


    public void setFEXAM_METHOD(String fEXAM_METHOD) {
        this.FEXAM_METHOD = fEXAM_METHOD;
    }


    public String getFEXAM_KIND() {
        return FEXAM_KIND;
    }


    public void setFEXAM_KIND(String fEXAM_KIND) {
        this.FEXAM_KIND = fEXAM_KIND;
    }


    public String getFEXAM_EMERGENT() {
        return FEXAM_EMERGENT;
    }


    public void setFEXAM_EMERGENT(String fEXAM_EMERGENT) {
        this.FEXAM_EMERGENT = fEXAM_EMERGENT;
    }


    public String getFSTATUS() {
        return FSTATUS;
    }


    public void setFSTATUS(String fSTATUS) {
        this.FSTATUS = fSTATUS;
    }


    /**
     * Static accessor for the serialization id; it always returns 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    public String getFIMAGE_DESC() {
        return FIMAGE_DESC;
    }


    public void setFIMAGE_DESC(String fIMAGE_DESC) {
        this.FIMAGE_DESC = fIMAGE_DESC;
    }


    public String getORGNAME() {
        return ORGNAME;
    }


    public void setORGNAME(String oRGNAME) {
        this.ORGNAME = oRGNAME;
    }


    public String getPATIENT_UID() {
        return PATIENT_UID;
    }


    public void setPATIENT_UID(String pATIENT_UID) {
        this.PATIENT_UID = pATIENT_UID;
    }


    /**
     * Orders records by String.compareTo on FEXAM_TIME, comparing character by character rather
     * than by parsed time. Values in one zero-padded layout therefore sort chronologically. A
     * value starting with 9 sorts after one starting with 10, because the character 9 follows 1.
     * Equal times return 0, and List.sort is stable, so such records keep their existing relative
     * order. A null FEXAM_TIME on either side throws NullPointerException.
     */
    @Override
    public int compareTo(PACSDetailedBean another) {
        return this.getFEXAM_TIME().compareTo(another.getFEXAM_TIME());
    }

}
