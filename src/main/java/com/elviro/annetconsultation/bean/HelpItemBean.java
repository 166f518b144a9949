/*
 * Pairs a title with a URL; the no-argument constructor leaves both as empty strings, while the
 * two-argument one stores whatever it is given, null included.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class HelpItemBean implements Serializable {
    private String title = "";
    private String url = "";

    public HelpItemBean() {
    }

    public HelpItemBean(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
