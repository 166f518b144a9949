/*
 * Holds one attachment as three strings for its attribute, type and URL, each with a getter and a
 * setter and each starting empty.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class RemoteRoundAttachment implements Serializable {
    @Expose
    private String attachmentAttribute = "";
    @Expose
    private String attachmentType = "";
    @Expose
    private String attachmentUrl = "";

    public String getAttachmentAttribute() {
        return attachmentAttribute;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentAttribute(String attachmentAttribute) {
        this.attachmentAttribute = attachmentAttribute;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
