/*
 * Holds the lung_center list of integers for a parsed image series, stored and returned as is.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

public class Other_info {

    private List<Integer> lung_center;

    public void setLung_center(List<Integer> lung_center) {
        this.lung_center = lung_center;
    }

    public List<Integer> getLung_center() {
        return lung_center;
    }
}
