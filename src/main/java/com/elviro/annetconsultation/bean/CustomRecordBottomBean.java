/*
 * Pairs a group code and name with a single attachment and an image URL, all set once through the
 * constructor.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class CustomRecordBottomBean implements Serializable {
    private String groupName = "";
    private Attachment attachment;
    private String groupCode = "";
    private String imageUrl = "";

    /**
     * Arguments come in the order code, name, image URL, attachment; the attachment reference is
     * stored as given and may be null.
     */
    public CustomRecordBottomBean(String groupCode, String groupName, String imageUrl, Attachment attachment) {
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.imageUrl = imageUrl;
        this.attachment = attachment;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
