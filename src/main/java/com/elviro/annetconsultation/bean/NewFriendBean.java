/*
 * Holds one new-friend entry as four strings plus an int state, each with a getter and a setter;
 * the strings start empty and state starts at 0.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class NewFriendBean implements Serializable {
    private String content = "";
    private String faceUrl = "";
    private String identify = "";
    private String name = "";
    /**
     * No values for state are defined here; it stays 0 until setState is called.
     */
    private int state;

    public String getContent() {
        return content;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getIdentify() {
        return identify;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setName(String name) {
        this.name = name;
    }
}
