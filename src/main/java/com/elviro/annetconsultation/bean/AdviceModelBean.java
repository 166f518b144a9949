/*
 * A serializable medical order assembled field by field: drug, department, single dose, frequency,
 * usage, skin test, start time and total dose, plus order type, flag, remarks, drug type and order
 * id. All thirteen fields start as empty strings and each has a setter. Getters exist only for the
 * first eight, so order type, flag, remarks, drug type and order id cannot be read back through
 * this class's methods.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceModelBean implements Serializable {
    private String drugDept = "";
    private String drugName = "";
    private String onceDosage = "";
    private String orderFrequence = "";
    private String skinTest = "";
    private String startTime = "";
    /**
     * Doses and times are plain strings; nothing here checks units, formats or that a dose is a
     * number.
     */
    private String totalDose = "";
    private String usage = "";
    private String orderFlag = "";
    private String orderType = "";
    private String remarks = "";

    public String getDrugDept() {
        return drugDept;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getOnceDosage() {
        return onceDosage;
    }

    public String getOrderFrequence() {
        return orderFrequence;
    }

    public String getSkinTest() {
        return skinTest;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTotalDose() {
        return totalDose;
    }

    public String getUsage() {
        return usage;
    }

    public void setDrugDept(String drugDept) {
        this.drugDept = drugDept;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setOnceDosage(String onceDosage) {
        this.onceDosage = onceDosage;
    }

    public void setOrderFrequence(String orderFrequence) {
        this.orderFrequence = orderFrequence;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSkinTest(String skinTest) {
        this.skinTest = skinTest;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTotalDose(String totalDose) {
        this.totalDose = totalDose;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }
    /**
     * Declared among the methods, but an ordinary field with the same empty default as the others.
     */
    private String drugType = "";

    public void setDrugType(String drugType) {
        this.drugType = drugType;
    }
    /**
     * The order id is settable but has no getter here, like drugType above.
     */
    private String orderId = "";

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderFlag(String orderFlag) {
        this.orderFlag = orderFlag;
    }
}
