/*
 * Holds one group chat entry: an id, a name and a list of URL strings, each readable and
 * replaceable through its own getter and setter.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

public class GroupChatItemBean implements Serializable {
    private String group_id = "";
    private String group_name = "";
    /**
     * Unlike the two strings, this list has no initializer, so getHttpFaceUrlList returns null
     * until setHttpFaceUrlList runs; the setter stores the caller's list itself, so later changes
     * to that list show through here.
     */
    private List<String> httpFaceUrlList;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public List<String> getHttpFaceUrlList() {
        return httpFaceUrlList;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setHttpFaceUrlList(List<String> httpFaceUrlList) {
        this.httpFaceUrlList = httpFaceUrlList;
    }
}
