/*
 * Holds a title, content and font size, with title and content supplied through the only
 * constructor.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class EmrOtherBean implements Serializable {
    private String content = "";
    private int fontSize;
    private String title = "";

    /**
     * Overwrites the "" defaults with the arguments, so null arguments leave null fields; fontSize
     * stays 0 until it is set.
     */
    public EmrOtherBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getTitle() {
        return title;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
