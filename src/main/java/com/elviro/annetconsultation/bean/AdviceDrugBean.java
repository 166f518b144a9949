/*
 * A serializable drug catalogue entry with code, name, type, grade, dosing, packaging, price and
 * specifications. Each field is a string that defaults to empty and has only a getter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class AdviceDrugBean implements Serializable {
    private String baseDose = "";
    private String doseUnit = "";
    private String drugCode = "";
    private String drugName = "";
    private String drugType = "";
    private String itemGrade = "";
    private String packQty = "";
    private String packUnit = "";
    /**
     * The price is a string, so it must be parsed before arithmetic, and an unset price reads as
     * "".
     */
    private String price = "";
    private String specs = "";

    public String getBaseDose() {
        return baseDose;
    }

    public String getDoseUnit() {
        return doseUnit;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getDrugType() {
        return drugType;
    }

    public String getItemGrade() {
        return itemGrade;
    }

    public String getPackQty() {
        return packQty;
    }

    public String getPackUnit() {
        return packUnit;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecs() {
        return specs;
    }
}
