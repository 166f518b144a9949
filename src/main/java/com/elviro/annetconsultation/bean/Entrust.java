/*
 * Holds one serializable order entry as nine string fields with plain accessors. The two
 * argument-taking constructors put the same seven leading fields first, then differ: the
 * eight-argument form leaves titleData null. toString dumps every field twice along with identity
 * details.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class Entrust implements Serializable {

    private String name;
    private String number;
    private String usage;
    private String frequency;
    private String startData;
    private String endData;
    private String entrustType;
    private String entrustID;
    private String titleData;

    public Entrust() {

    }


    /**
     * The eighth argument is the entry id, and titleData stays null.
     */
    public Entrust(String name, String number, String usage, String frequency, String startData, String endData, String entrustType, String entrustID) {
        this.name = name;
        this.number = number;
        this.usage = usage;
        this.frequency = frequency;
        this.startData = startData;
        this.endData = endData;
        this.entrustType = entrustType;
        this.entrustID = entrustID;
    }

    /**
     * Here titleData is the eighth argument and the id moves to ninth place. Appending a title to
     * an eight-argument call without reordering would therefore put the id into titleData and the
     * title into entrustID.
     */
    public Entrust(String name, String number, String usage, String frequency, String startData, String endData, String entrustType, String titleData, String entrustID) {
        this.name = name;
        this.number = number;
        this.usage = usage;
        this.frequency = frequency;
        this.startData = startData;
        this.endData = endData;
        this.entrustType = entrustType;
        this.titleData = titleData;
        this.entrustID = entrustID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getStartData() {
        return startData;
    }

    public void setStartData(String startData) {
        this.startData = startData;
    }

    public String getEndData() {
        return endData;
    }

    public void setEndData(String endData) {
        this.endData = endData;
    }

    public String getEntrustType() {
        return entrustType;
    }

    public void setEntrustType(String entrustType) {
        this.entrustType = entrustType;
    }

    public String getTitleData() {
        return titleData;
    }

    public void setTitleData(String titleData) {
        this.titleData = titleData;
    }

    public String getEntrustID() {
        return entrustID;
    }

    public void setEntrustID(String entrustID) {
        this.entrustID = entrustID;
    }

    /**
     * Prints each field once directly and once through its getter, then the class, hashCode and
     * Object's own toString (class name, "@" and the hex hash). super.toString() calls Object's
     * version, so this override does not recurse.
     */
    @Override
    public String toString() {
        return "entrust [name=" + name + ", number=" + number
                + ", usage=" + usage + ", frequency=" + frequency
                + ", startData=" + startData + ", endData=" + endData
                + ", entrustType=" + entrustType + ", titleData=" + titleData + ", entrustID=" + entrustID + ", getName()=" + getName()
                + ", getNumber()=" + getNumber() + ", getUsage()=" + getUsage()
                + ", getFrequency()=" + getFrequency() + ", getStartData()="
                + getStartData() + ", getEndData()=" + getEndData()
                + ", getEntrustType()=" + getEntrustType() + ", getTitleData()=" + getTitleData() + ", getEntrustID()=" + getEntrustID() + ", getClass()="
                + getClass() + ", hashCode()=" + hashCode() + ", toString()="
                + super.toString() + "]";
    }
}
