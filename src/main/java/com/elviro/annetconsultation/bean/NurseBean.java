/*
 * Holds one entry as nine strings that start empty, covering identifiers of a group, an inpatient
 * and a record, plus a title, icon, URL and an out value; every field has a setter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class NurseBean implements Serializable {
    private String groupId = "";
    private String icon = "";
    /**
     * Written with a capital ID, so its accessors are getInpatientID and setInpatientID rather
     * than the usual camel case.
     */
    private String inpatientID = "";
    private String out = "";
    private String recordID = "";
    private String title = "";
    private String url = "";
    /**
     * Set through setGroupName and kept apart from groupId above; changing one leaves the other as
     * it was.
     */
    private String groupName = "";
    private String webTitle = "";

    public String getGroupId() {
        return groupId;
    }

    public String getIcon() {
        return icon;
    }

    public String getInpatientID() {
        return inpatientID;
    }

    public String getOut() {
        return out;
    }

    public String getRecordID() {
        return recordID;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setInpatientID(String inpatientID) {
        this.inpatientID = inpatientID;
    }

    public void setOut(String out) {
        this.out = out;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }
}
