/*
 * Holds one record entry: ids and names of the record and its group, its creator and its creation
 * and modification times, all as strings that start empty. Every field has a setter; creatTime,
 * groupName, recordId and recordTitle also have getters.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class RecordPDFBean implements Serializable {
    private String creatTime = "";
    private String groupName = "";
    private String recordId = "";
    private String recordTitle = "";
    private String creator = "";
    private String groupId = "";
    /**
     * Times are stored as text, so comparing two of them compares strings unless the caller parses
     * them first.
     */
    private String modifyTime = "";

    public String getCreatTime() {
        return creatTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }
}
