/*
 * Read-only entry with a date, image URL, title and link URL; every field starts as an empty
 * string and no setters exist.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class ConsultBean implements Serializable {
    private String date = "";
    private String imgUrl = "";
    private String title = "";
    private String url = "";

    public String getDate() {
        return date;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
