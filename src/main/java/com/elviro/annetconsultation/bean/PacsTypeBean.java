/*
 * Groups the detailed PACS records of one examination category under its label, together with a
 * selection flag; the list starts empty and the setter stores the given reference directly.
 */
package com.elviro.annetconsultation.bean;

import java.util.ArrayList;
import java.util.List;

public class PacsTypeBean {

    private String pacsType = "";//PACS检查部位
    private List<PACSDetailedBean> pacsTypeData = new ArrayList<>();//该检查部位的数据

    private boolean isSelect = false;//是否被选中

    public String getPacsType() {
        return pacsType;
    }

    public void setPacsType(String pacsType) {
        this.pacsType = pacsType;
    }

    /**
     * Returns the live list, so adding to it changes this bean.
     */
    public List<PACSDetailedBean> getPacsTypeData() {
        return pacsTypeData;
    }

    public void setPacsTypeData(List<PACSDetailedBean> pacsTypeData) {
        this.pacsTypeData = pacsTypeData;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        return "PacsTypeBean{" +
                "pacsType='" + pacsType + '\'' +
                ", pacsTypeData=" + pacsTypeData +
                ", isSelect=" + isSelect +
                '}';
    }
}
