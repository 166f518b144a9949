/*
 * Carries one titled piece of record text with a type label and a font size, as a serializable
 * bean.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class EmrDailyVisitBean implements Serializable {
    private String content = "";
    /**
     * An int with no initializer, so it is 0 until setFontSize is called, while the string fields
     * start empty instead.
     */
    private int fontSize;
    private String title = "";
    private String type = "";

    public String getContent() {
        return content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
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

    public void setType(String type) {
        this.type = type;
    }
}
