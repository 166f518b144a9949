/*
 * Carries one prescribed order for a consultation as strings, in a shape meant for Gson. All ten
 * fields carry @Expose, so they are written and read even by a Gson that excludes unannotated
 * fields. The one constructor fills six values; type starts as "1", and usageCode, consultationId
 * and adviceOwner stay "" until their setters run. Because there is no no-argument constructor,
 * Gson builds instances without running the field initializers, so keys missing from the JSON
 * leave those fields null rather than at these defaults.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AdviceBean implements Serializable {
    /**
     * Not set by the constructor; stays "1" unless setType changes it.
     */
    @Expose
    private String type = "1";                 //医嘱分类
    @Expose
    private String name = "";                  //中药/西药名称
    @Expose
    private String perDosage = "";             //剂量
    @Expose
    private String frequencyCode = "";         //频次编码
    @Expose
    private String frequencyDescription = "";  //频次描述
    @Expose
    private String usageCode = "";             //用法编码
    @Expose
    private String usageDescription = "";      //用法描述
    @Expose
    private String days = "";                  //天数
    @Expose
    private String consultationId = "";        //会诊id
    @Expose
    private String adviceOwner = "";
    /**
     * Parameter order differs from the field order: usage description comes second and frequency
     * description comes before frequency code. Callers must therefore pass name, usage text,
     * dosage, frequency text, frequency code, days.
     */
    public AdviceBean(String name, String usageDescription, String perDosage, String frequencyDescription,String frequencyCode, String days) {
        this.name = name;
        this.usageDescription = usageDescription;
        this.perDosage = perDosage;
        this.frequencyDescription = frequencyDescription;
        this.frequencyCode = frequencyCode;
        this.days = days;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPerDosage() {
        return perDosage;
    }

    public void setPerDosage(String perDosage) {
        this.perDosage = perDosage;
    }

    public String getFrequencyCode() {
        return frequencyCode;
    }

    public void setFrequencyCode(String frequencyCode) {
        this.frequencyCode = frequencyCode;
    }

    public String getFrequencyDescription() {
        return frequencyDescription;
    }

    public void setFrequencyDescription(String frequencyDescription) {
        this.frequencyDescription = frequencyDescription;
    }

    public String getUsageCode() {
        return usageCode;
    }

    public void setUsageCode(String usageCode) {
        this.usageCode = usageCode;
    }

    public String getUsageDescription() {
        return usageDescription;
    }

    public void setUsageDescription(String usageDescription) {
        this.usageDescription = usageDescription;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getAdviceOwner() {
        return adviceOwner;
    }

    public void setAdviceOwner(String adviceOwner) {
        this.adviceOwner = adviceOwner;
    }

    @Override
    public String toString() {
        return "AdviceModelBean{" +
            "type='" + type + '\'' +
            ", name='" + name + '\'' +
            ", perDosage='" + perDosage + '\'' +
            ", frequencyCode='" + frequencyCode + '\'' +
            ", frequencyDescription='" + frequencyDescription + '\'' +
            ", usageCode='" + usageCode + '\'' +
            ", usageDescription='" + usageDescription + '\'' +
            ", days='" + days + '\'' +
            ", consultationId='" + consultationId + '\'' +
            ", adviceOwner='" + adviceOwner + '\'' +
            '}';
    }
}
