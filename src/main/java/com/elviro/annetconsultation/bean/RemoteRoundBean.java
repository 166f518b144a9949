/*
 * Data holder for one remote round record: content text, creation date, id, name, owning user id
 * and a list of RemoteRoundAttachment items, all read through getters.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class RemoteRoundBean implements Serializable {
    private String content = "";
    private String createDate = "";
    private String id = "";
    private String name = "";
    /**
     * Only this field has no default, so getRemoteRoundAttachments can return null while every
     * string getter starts out as an empty string.
     */
    private List<RemoteRoundAttachment> remoteRoundAttachments;
    private String userId = "";

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<RemoteRoundAttachment> getRemoteRoundAttachments() {
        return remoteRoundAttachments;
    }

    public String getUserId() {
        return userId;
    }
}
