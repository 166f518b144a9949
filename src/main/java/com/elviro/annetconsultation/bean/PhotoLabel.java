/*
 * Holds one photo label as five strings, each with a getter and a setter and each starting empty
 * rather than null.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** Sent inside an attachment through VolleyClient.postMap, which writes @Expose fields only. */
public class PhotoLabel implements Serializable {
    @Expose
    private String createTime = "";
    @Expose
    private String id = "";
    @Expose
    private String isPublic = "";
    @Expose
    private String name = "";
    @Expose
    private String userId = "";

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
