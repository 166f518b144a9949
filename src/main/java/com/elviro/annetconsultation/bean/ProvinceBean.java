/*
 * Holds a province name and a selection flag with getters and setters; the name starts empty and
 * the flag false, so a new bean is unselected.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ProvinceBean implements Serializable {
    private String provinceName = "";
    private boolean select;

    public String getProvinceName() {
        return provinceName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
