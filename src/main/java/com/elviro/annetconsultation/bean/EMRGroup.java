/*
 * Describes one group of EmrListBean entries with an id, a name, a count kept as text and a
 * selected flag, all serializable.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class EMRGroup implements Serializable {
    /**
     * The count is text, so callers must parse it; nothing here derives it from the size of
     * emrlistBeans.
     */
    private String count = "";
    /**
     * Has no initializer, so getEmrlistBeans returns null until setEmrlistBeans runs; the setter
     * keeps the caller's list itself, so later edits to that list show through.
     */
    private List<EmrListBean> emrlistBeans;
    private String groupId = "";
    private String groupName = "";
    private boolean selected;

    public String getCount() {
        return count;
    }

    public List<EmrListBean> getEmrlistBeans() {
        return emrlistBeans;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEmrlistBeans(List<EmrListBean> emrlistBeans) {
        this.emrlistBeans = emrlistBeans;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
