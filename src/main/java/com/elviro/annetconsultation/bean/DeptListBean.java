/*
 * Groups a list of department names under a section name, with a selection flag that starts false.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class DeptListBean implements Serializable {
    /**
     * No initializer, so this is null until setDeptList runs; the setter keeps the caller's list
     * instead of copying it.
     */
    private List<String> deptList;
    private String sectionName = "";
    private boolean select;

    public List<String> getDeptList() {
        return deptList;
    }

    public String getSectionName() {
        return sectionName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDeptList(List<String> deptList) {
        this.deptList = deptList;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
