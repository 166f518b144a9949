/*
 * Immutable pair of a series number and a flag string that forms one analysis row; deduplication
 * compares both fields.
 */
package com.elviro.annetconsultation.view.ai;

public class AiFlagItem {

    private int serialNumber;
    private String flag;

    public AiFlagItem(int serialNumber, String flag) {
        this.serialNumber = serialNumber;
        this.flag = flag;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public String getFlag() {
        return flag;
    }
}
