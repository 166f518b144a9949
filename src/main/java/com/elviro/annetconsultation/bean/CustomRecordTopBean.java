/*
 * Pairs a group code and name with the attachments under that group; all three are fixed at
 * construction, since no setters exist.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class CustomRecordTopBean implements Serializable {
    private List<Attachment> attachments;
    private String groupCode = "";
    private String groupName = "";

    /**
     * Keeps the list reference it is given, so later changes to that list show through
     * getAttachments.
     */
    public CustomRecordTopBean(String groupCode, String groupName, List<Attachment> attachments) {
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }
}
