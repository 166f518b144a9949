/*
 * Flat record of twenty-eight string fields, each with a getter and a setter and no other logic.
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter runs. Nothing here trims, checks or converts the values.
 */
package com.elviro.annetconsultation.bean;

public class UStudy {
	/**
	 * The first three fields use lower-case names while the rest are upper case with underscores;
	 * a mapper that matches field names by reflection must see these exact spellings, case
	 * included.
	 */
	private String recordid;
	private String subitemid;
	private String itemname;
	/**
	 * From here on each setter parameter starts with a lower-case f, so the setters assign to the
	 * field without this and the two names never collide.
	 */
	private String FEXAMID;
	private String FIN_DATE;
	private String FSUB_DOCTOR_NAME;
	private String FSUB_DOCTOR_ID;
	private String FSUB_DEPT_NAME;
	private String FSUB_DEPT_ID;
	private String FEXEC_DOCTOR_NAME;
	private String FEXEC_DOCTOR_ID;
	private String FEXAM_DEPT_CODE;
	private String FEXAM_DEPT;
	private String FVERIFY_TIME;
	private String FVERIFY_DOCTOR_NAME;
	private String FVERIFY_DOCTOR_ID;
	private String FEXAMDESC;
	private String FEXAM_TIME;
	private String FEXAM_RESULT_CODE;
	private String FIMAGE_DESC;
	private String FEXAM_REPORT_DATE;
	private String FEXAM_REPORTO;
	private String FEXAM_REPORT_TIME;
	private String FEXAM_PART;
	private String FEXAM_MODALITY;
	private String FEXAM_METHOD;
	private String FEXAM_KIND;
	private String FEXAM_EMERGENT;

	/**
	 * Returns null when the setter has never been called, since the field has no initializer; the
	 * same holds for every getter in this class.
	 */
	public String getRecordid() {
		return recordid;
	}

	/**
	 * The three lower-case fields share their names with the setter parameters, so these setters
	 * need this to reach the field.
	 */
	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getSubitemid() {
		return subitemid;
	}

	public void setSubitemid(String subitemid) {
		this.subitemid = subitemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	/**
	 * Under the JavaBeans naming rule a name whose first two letters are capitals is kept as is,
	 * so this getter and setter pair exposes the property FEXAMID, matching the field exactly.
	 */
	public String getFEXAMID() {
		return FEXAMID;
	}

	/**
	 * Assigns without null or format checks; passing null puts the field back into its initial
	 * state.
	 */
	public void setFEXAMID(String fEXAMID) {
		FEXAMID = fEXAMID;
	}

	public String getFIN_DATE() {
		return FIN_DATE;
	}

	public void setFIN_DATE(String fIN_DATE) {
		FIN_DATE = fIN_DATE;
	}

	public String getFSUB_DOCTOR_NAME() {
		return FSUB_DOCTOR_NAME;
	}

	public void setFSUB_DOCTOR_NAME(String fSUB_DOCTOR_NAME) {
		FSUB_DOCTOR_NAME = fSUB_DOCTOR_NAME;
	}

	public String getFSUB_DOCTOR_ID() {
		return FSUB_DOCTOR_ID;
	}

	public void setFSUB_DOCTOR_ID(String fSUB_DOCTOR_ID) {
		FSUB_DOCTOR_ID = fSUB_DOCTOR_ID;
	}

	public String getFSUB_DEPT_NAME() {
		return FSUB_DEPT_NAME;
	}

	public void setFSUB_DEPT_NAME(String fSUB_DEPT_NAME) {
		FSUB_DEPT_NAME = fSUB_DEPT_NAME;
	}

	public String getFSUB_DEPT_ID() {
		return FSUB_DEPT_ID;
	}

	public void setFSUB_DEPT_ID(String fSUB_DEPT_ID) {
		FSUB_DEPT_ID = fSUB_DEPT_ID;
	}

	public String getFEXEC_DOCTOR_NAME() {
		return FEXEC_DOCTOR_NAME;
	}

	public void setFEXEC_DOCTOR_NAME(String fEXEC_DOCTOR_NAME) {
		FEXEC_DOCTOR_NAME = fEXEC_DOCTOR_NAME;
	}

	public String getFEXEC_DOCTOR_ID() {
		return FEXEC_DOCTOR_ID;
	}

	public void setFEXEC_DOCTOR_ID(String fEXEC_DOCTOR_ID) {
		FEXEC_DOCTOR_ID = fEXEC_DOCTOR_ID;
	}

	public String getFEXAM_DEPT_CODE() {
		return FEXAM_DEPT_CODE;
	}

	public void setFEXAM_DEPT_CODE(String fEXAM_DEPT_CODE) {
		FEXAM_DEPT_CODE = fEXAM_DEPT_CODE;
	}

	public String getFEXAM_DEPT() {
		return FEXAM_DEPT;
	}

	public void setFEXAM_DEPT(String fEXAM_DEPT) {
		FEXAM_DEPT = fEXAM_DEPT;
	}

	public String getFVERIFY_TIME() {
		return FVERIFY_TIME;
	}

	public void setFVERIFY_TIME(String fVERIFY_TIME) {
		FVERIFY_TIME = fVERIFY_TIME;
	}

	public String getFVERIFY_DOCTOR_NAME() {
		return FVERIFY_DOCTOR_NAME;
	}

	public void setFVERIFY_DOCTOR_NAME(String fVERIFY_DOCTOR_NAME) {
		FVERIFY_DOCTOR_NAME = fVERIFY_DOCTOR_NAME;
	}

	public String getFVERIFY_DOCTOR_ID() {
		return FVERIFY_DOCTOR_ID;
	}

	public void setFVERIFY_DOCTOR_ID(String fVERIFY_DOCTOR_ID) {
		FVERIFY_DOCTOR_ID = fVERIFY_DOCTOR_ID;
	}

	public String getFEXAMDESC() {
		return FEXAMDESC;
	}

	public void setFEXAMDESC(String fEXAMDESC) {
		FEXAMDESC = fEXAMDESC;
	}

	public String getFEXAM_TIME() {
		return FEXAM_TIME;
	}

	public void setFEXAM_TIME(String fEXAM_TIME) {
		FEXAM_TIME = fEXAM_TIME;
	}

	public String getFEXAM_RESULT_CODE() {
		return FEXAM_RESULT_CODE;
	}

	public void setFEXAM_RESULT_CODE(String fEXAM_RESULT_CODE) {
		FEXAM_RESULT_CODE = fEXAM_RESULT_CODE;
	}

	public String getFIMAGE_DESC() {
		return FIMAGE_DESC;
	}

	public void setFIMAGE_DESC(String fIMAGE_DESC) {
		FIMAGE_DESC = fIMAGE_DESC;
	}

	public String getFEXAM_REPORT_DATE() {
		return FEXAM_REPORT_DATE;
	}

	public void setFEXAM_REPORT_DATE(String fEXAM_REPORT_DATE) {
		FEXAM_REPORT_DATE = fEXAM_REPORT_DATE;
	}

	public String getFEXAM_REPORTO() {
		return FEXAM_REPORTO;
	}

	/**
	 * The accessor names follow the field spelling FEXAM_REPORTO exactly, so callers must use that
	 * spelling too.
	 */
	public void setFEXAM_REPORTO(String fEXAM_REPORTO) {
		FEXAM_REPORTO = fEXAM_REPORTO;
	}

	public String getFEXAM_REPORT_TIME() {
		return FEXAM_REPORT_TIME;
	}

	public void setFEXAM_REPORT_TIME(String fEXAM_REPORT_TIME) {
		FEXAM_REPORT_TIME = fEXAM_REPORT_TIME;
	}

	public String getFEXAM_PART() {
		return FEXAM_PART;
	}

	public void setFEXAM_PART(String fEXAM_PART) {
		FEXAM_PART = fEXAM_PART;
	}

	public String getFEXAM_MODALITY() {
		return FEXAM_MODALITY;
	}

	public void setFEXAM_MODALITY(String fEXAM_MODALITY) {
		FEXAM_MODALITY = fEXAM_MODALITY;
	}

	public String getFEXAM_METHOD() {
		return FEXAM_METHOD;
	}

	public void setFEXAM_METHOD(String fEXAM_METHOD) {
		FEXAM_METHOD = fEXAM_METHOD;
	}

	public String getFEXAM_KIND() {
		return FEXAM_KIND;
	}

	public void setFEXAM_KIND(String fEXAM_KIND) {
		FEXAM_KIND = fEXAM_KIND;
	}

	/**
	 * Kept as a String like every other field here, so callers compare its text rather than test a
	 * boolean or a number.
	 */
	public String getFEXAM_EMERGENT() {
		return FEXAM_EMERGENT;
	}

	public void setFEXAM_EMERGENT(String fEXAM_EMERGENT) {
		FEXAM_EMERGENT = fEXAM_EMERGENT;
	}

}
