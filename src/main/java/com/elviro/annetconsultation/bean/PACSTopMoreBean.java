/*
 * Holds one exam type with its time text and exam count, sortable by type.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * PACS type顶部更多按钮显示数据
 */
public class PACSTopMoreBean implements Serializable, Comparable<PACSTopMoreBean> {

    private String pacsType;//检查类型
    private String times;//检查时间
    private int pacsCount;//检查数

    public String getPacsType() {
        return pacsType;
    }

    public void setPacsType(String pacsType) {
        this.pacsType = pacsType;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getPacsCount() {
        return pacsCount;
    }

    public void setPacsCount(int pacsCount) {
        this.pacsCount = pacsCount;
    }

    /**
     * Orders by pacsType in case-sensitive String order; both beans need a non-null type, or this
     * throws NullPointerException.
     */
    @Override
    public int compareTo(PACSTopMoreBean another) {
        return this.getPacsType().compareTo(another.getPacsType());
    }
}
