/*
 * Describes one card-style button: an icon given as an int resource id, a headline and an optional
 * subhead. All three are fixed at construction, since there are no setters.
 */
package com.elviro.annetconsultation.bean;

public class CardButtonBean {
    private int icSrc;
    private String headline;
    private String subhead;

    /**
     * Leaves subhead null, so getSubhead returns null for cards built this way.
     */
    public CardButtonBean(int icSrc, String headline) {
        this.icSrc = icSrc;
        this.headline = headline;
    }

    public CardButtonBean(int icSrc, String headline, String subhead) {
        this.icSrc = icSrc;
        this.headline = headline;
        this.subhead = subhead;
    }

    public int getIcSrc() {
        return icSrc;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubhead() {
        return subhead;
    }
}
