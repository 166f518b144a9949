/*
 * Holds isLike and likes as two read-only strings that start empty rather than null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class LikesBean implements Serializable {
    private String isLike = "";
    private String likes = "";

    public String getIsLike() {
        return isLike;
    }

    public String getLikes() {
        return likes;
    }
}
