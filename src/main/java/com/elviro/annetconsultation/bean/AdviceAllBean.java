/*
 * Holds one medical order row as strings, with every field starting as "" so getters return
 * non-null until a setter or constructor stores null. Orders are built empty, copied from another
 * instance, or filled from thirteen values; groupState and scheduleTime are set only through
 * setters or the copy. The one derived value is getTitleDate, which falls back to the start date
 * and normalizes the result through CommonUtil.
 */
package com.elviro.annetconsultation.bean;

import android.annotation.SuppressLint;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

@SuppressLint("SimpleDateFormat")
public class AdviceAllBean implements Serializable {
	/**
	 * Fixed id, so Java serialization does not derive one from the class layout; instances
	 * serialized with this id can only be read back while it stays the same.
	 */
	private static final long serialVersionUID = 2087031523187057794L;
	private String titleDate = "";
	private String adviceName = "";
	private String dosage = "";
	private String usage = "";
	private String frequency = "";
	private String startDate = "";
	private String endDate = "";
	private String state = ""; // 停止标记
	private String drugGroup = ""; // 药品成组标记
	private String adviceId = "";
	private String ehrId = "";
	private String sno = "";
	private String adviceType = "";
	private String groupState = "";
	private String scheduleTime = "";

	/**
	 * Leaves every field at "" except state, which becomes "0".
	 */
	public AdviceAllBean() {
		this.state = "0";

	}

	/**
	 * Copies each field through its getter, so titleDate receives the normalized value from
	 * getTitleDate rather than the raw field. For example, a source with an empty titleDate gives
	 * a copy whose titleDate is its normalized startDate. A null source throws
	 * NullPointerException.
	 */
	public AdviceAllBean(AdviceAllBean adviceAllBean){
		this.titleDate = adviceAllBean.getTitleDate();
		this.adviceName = adviceAllBean.getAdviceName();
		this.dosage = adviceAllBean.getDosage();
		this.usage = adviceAllBean.getUsage();
		this.frequency = adviceAllBean.getFrequency();
		this.startDate = adviceAllBean.getStartDate();
		this.endDate = adviceAllBean.getEndDate();
		this.state = adviceAllBean.getState();
		this.drugGroup = adviceAllBean.getDrugGroup();
		this.adviceId = adviceAllBean.getAdviceId();
		this.ehrId = adviceAllBean.getEhrId();
		this.sno = adviceAllBean.getSno();
		this.adviceType = adviceAllBean.getAdviceType();
		this.groupState = adviceAllBean.getGroupState();
		this.scheduleTime = adviceAllBean.getScheduleTime();
	}

	/**
	 * Stores the thirteen arguments as given, null included. groupState and scheduleTime keep
	 * their "" defaults, and state is not forced to "0" as in the no-argument constructor.
	 */
	public AdviceAllBean(String titleDate, String adviceName, String dosage,
                         String usage, String frequency, String startDate, String endDate,
                         String state, String drugGroup, String adviceId, String ehrId, String sno, String adviceType) {
		this.titleDate = titleDate;
		this.adviceName = adviceName;
		this.dosage = dosage;
		this.usage = usage;
		this.frequency = frequency;
		this.startDate = startDate;
		this.endDate = endDate;
		this.state = state;
		this.drugGroup = drugGroup;
		this.adviceId = adviceId;
		this.ehrId = ehrId;
		this.sno = sno;
		this.adviceType = adviceType;
	}

	/**
	 * Uses titleDate when CommonUtil.isEmpty reports it non-empty, otherwise startDate, and passes
	 * the chosen one through CommonUtil.normalizeDate; the field itself is left unchanged. For
	 * example, titleDate "" with a start date set returns the normalized start date.
	 */
	public String getTitleDate() {
		if (CommonUtil.isEmpty(titleDate)) {
			return CommonUtil.normalizeDate(startDate);
		} else {
			return CommonUtil.normalizeDate(titleDate);
		}
	}

	public void setTitleDate(String titleDate) {
		this.titleDate = titleDate;
	}

	public String getAdviceName() {
		return adviceName;
	}

	public void setAdviceName(String adviceName) {
		this.adviceName = adviceName;
	}

	public String getDosage() {
		return dosage;
	}

	public void setDosage(String dosage) {
		this.dosage = dosage;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDrugGroup() {
		return drugGroup;
	}

	public void setDrugGroup(String drugGroup) {
		this.drugGroup = drugGroup;
	}

	public String getAdviceId() {
		return adviceId;
	}

	public void setAdviceId(String adviceId) {
		this.adviceId = adviceId;
	}

	public String getEhrId() {
		return ehrId;
	}

	public void setEhrId(String ehrId) {
		this.ehrId = ehrId;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getAdviceType() {
		return adviceType;
	}

	public void setAdviceType(String adviceType) {
		this.adviceType = adviceType;
	}

	public String getGroupState() {
		return groupState;
	}

	public void setGroupState(String groupState) {
		this.groupState = groupState;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	/**
	 * Prints the raw titleDate field, so the text can differ from what getTitleDate returns.
	 */
	@Override
	public String toString() {
		return "AdviceAllBean{" +
			"titleDate='" + titleDate + '\'' +
			", adviceName='" + adviceName + '\'' +
			", dosage='" + dosage + '\'' +
			", usage='" + usage + '\'' +
			", frequency='" + frequency + '\'' +
			", startDate='" + startDate + '\'' +
			", endDate='" + endDate + '\'' +
			", state='" + state + '\'' +
			", drugGroup='" + drugGroup + '\'' +
			", adviceId='" + adviceId + '\'' +
			", ehrId='" + ehrId + '\'' +
			", sno='" + sno + '\'' +
			", adviceType='" + adviceType + '\'' +
			", groupState='" + groupState + '\'' +
			", scheduleTime='" + scheduleTime + '\'' +
			'}';
	}
}
