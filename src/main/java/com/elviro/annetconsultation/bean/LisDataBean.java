/*
 * Serializable holder for one lab test result row: patient and exam identifiers, item names and
 * code, result value, unit, reference range, report time and an exception flag. Every field starts
 * as an empty string, so getters return non-null text unless null is passed in through a setter or
 * the long constructor. The two item-name getters return trimmed text, while toString prints the
 * raw stored fields. LineChartEntry copies trueValue when it builds a chart point, and LisTimeBean
 * counts the isException codes "1" and "2".
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;

public class LisDataBean implements Serializable {
    /**
     * The fields below are plain strings with no format checks, so dates, numbers and range bounds
     * are all stored as text.
     */
    private String mpiId = "";
    private String examineId = "";
    private String ehrId = "";
    private String dataType = "";
    private String examineName = "";
    private String reportTime = "";
    private String patientName = "";
    private String itemChName = "";
    private String itemCode = "";
    private String itemEnName = "";
    private String resultCode = "";
    private String resultReference = "";
    private String resultUnit = "";
    private String resultValue = "";
    /**
     * The long constructor does not set this; only setTrueValue changes it, and LineChartEntry
     * copies it once when a chart point is built.
     */
    private String trueValue = "";
    private String hospitalSerialId = "";
    private String hospitalId = "";
    /**
     * Kept as text. LisTimeBean counts "1" as an up exception and "2" as a down exception, and it
     * counts any other value, including the empty default, as neither.
     */
    private String isException = "";
    private String sno = "";
    /**
     * Like minValue, both constructors leave this empty, and only its setter fills it.
     */
    private String maxValue = "";
    private String minValue = "";

    /**
     * Leaves every field at its empty-string default, for callers that fill the bean through
     * setters.
     */
    public LisDataBean() {

    }

    /**
     * Takes eighteen positional strings in declaration order, skipping trueValue. Because all the
     * arguments share one type, the compiler cannot catch two swapped arguments. trueValue,
     * maxValue and minValue stay empty.
     */
    public LisDataBean(String mpiId, String examineId, String ehrId, String dataType, String examineName, String reportTime, String patientName, String itemChName, String itemCode, String itemEnName, String resultCode, String resultReference, String resultUnit, String resultValue, String hospitalSerialId, String hospitalId, String isException, String sno) {
        this.mpiId = mpiId;
        this.examineId = examineId;
        this.ehrId = ehrId;
        this.dataType = dataType;
        this.examineName = examineName;
        this.reportTime = reportTime;
        this.patientName = patientName;
        this.itemChName = itemChName;
        this.itemCode = itemCode;
        this.itemEnName = itemEnName;
        this.resultCode = resultCode;
        this.resultReference = resultReference;
        this.resultUnit = resultUnit;
        this.resultValue = resultValue;
        this.hospitalSerialId = hospitalSerialId;
        this.hospitalId = hospitalId;
        this.isException = isException;
        this.sno = sno;
    }

    public String getMpiId() {
        return mpiId;
    }

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getExamineId() {
        return examineId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public String getEhrId() {
        return ehrId;
    }

    public void setEhrId(String ehrId) {
        this.ehrId = ehrId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getExamineName() {
        return examineName;
    }

    public void setExamineName(String examineName) {
        this.examineName = examineName;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * Returns "" when CommonUtil.isEmpty reports the stored name empty; otherwise it returns the
     * name with surrounding whitespace trimmed, so "  WBC " becomes "WBC". The field itself keeps
     * the untrimmed text.
     */
    public String getItemChName() {
        return CommonUtil.isEmpty(itemChName) ? "" : itemChName.trim();
    }

    public void setItemChName(String itemChName) {
        this.itemChName = itemChName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    /**
     * Uses the same rule as getItemChName: a value that CommonUtil.isEmpty reports empty gives "",
     * and anything else is returned trimmed.
     */
    public String getItemEnName() {
        return CommonUtil.isEmpty(itemEnName) ? "" : itemEnName.trim();
    }

    public void setItemEnName(String itemEnName) {
        this.itemEnName = itemEnName;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultReference() {
        return resultReference;
    }

    public void setResultReference(String resultReference) {
        this.resultReference = resultReference;
    }

    public String getResultUnit() {
        return resultUnit;
    }

    public void setResultUnit(String resultUnit) {
        this.resultUnit = resultUnit;
    }

    /**
     * Returns the raw result text as stored; unlike trueValue, the long constructor sets it.
     */
    public String getResultValue() {
        return resultValue;
    }

    public void setResultValue(String resultValue) {
        this.resultValue = resultValue;
    }

    public String getHospitalSerialId() {
        return hospitalSerialId;
    }

    public void setHospitalSerialId(String hospitalSerialId) {
        this.hospitalSerialId = hospitalSerialId;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getIsException() {
        return isException;
    }

    public void setIsException(String isException) {
        this.isException = isException;
    }

    public String getSno() {
        return sno;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public String getTrueValue() {
        return trueValue;
    }

    /**
     * Set this before any LineChartEntry is built from this bean, because the entry copies the
     * value only when it is constructed.
     */
    public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    /**
     * Prints the raw field values, so item names appear here untrimmed even though their getters
     * trim them.
     */
    @Override
    public String toString() {
        return "LisDataBean{" +
                "mpiId='" + mpiId + '\'' +
                ", examineId='" + examineId + '\'' +
                ", ehrId='" + ehrId + '\'' +
                ", dataType='" + dataType + '\'' +
                ", examineName='" + examineName + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", patientName='" + patientName + '\'' +
                ", itemChName='" + itemChName + '\'' +
                ", itemCode='" + itemCode + '\'' +
                ", itemEnName='" + itemEnName + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultReference='" + resultReference + '\'' +
                ", resultUnit='" + resultUnit + '\'' +
                ", resultValue='" + resultValue + '\'' +
                ", trueValue='" + trueValue + '\'' +
                ", hospitalSerialId='" + hospitalSerialId + '\'' +
                ", hospitalId='" + hospitalId + '\'' +
                ", isException='" + isException + '\'' +
                ", sno='" + sno + '\'' +
                ", maxValue='" + maxValue + '\'' +
                ", minValue='" + minValue + '\'' +
                '}';
    }
}
