/*
 * Read-only holder for a paper's ID, title, URL, thumbnail URL and date. No setter or constructor
 * is shown, so each field stays null and each getter returns null unless the fields are filled by
 * some means other than these methods.
 */
package com.elviro.annetconsultation.bean;

public class ITnewTimeBean {

    private String paperId;
    private String paperTitle;
    private String paperUrl;
    private String paperThumbrUrl;
    private String paperDate;

    public String getPaperId() {
        return paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public String getPaperUrl() {
        return paperUrl;
    }

    public String getPaperThumbrUrl() {
        return paperThumbrUrl;
    }

    public String getPaperDate() {
        return paperDate;
    }

    @Override
    public String toString() {
        // Fields that were never filled print as 'null'.
        return "ITnewTimeBean{" +
            "paperId='" + paperId + '\'' +
            ", paperTitle='" + paperTitle + '\'' +
            ", paperUrl='" + paperUrl + '\'' +
            ", paperThumbrUrl='" + paperThumbrUrl + '\'' +
            ", paperDate='" + paperDate + '\'' +
            '}';
    }
}
