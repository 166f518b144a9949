package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class PhotoLabel implements Serializable {
    private String createTime = "";
    private String id = "";
    private String isPublic = "";
    private String name = "";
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
