/*
 * Holds one raw nodule record: attributes, confidence, note, score, type, a from value, and its
 * per-slice bound and rois edges. ImageNodeUtil reads bounds and rois to build per-slice Node
 * objects, and Node copies type, note, score and the attr's density type from here.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

public class Nodes {

    private Attr attr;
    private int confidence;
    private String note;
    private double score;
    private String type;
    private int from = 0;//默认是0
    /**
     * Both lists stay null until set, and ImageNodeUtil iterates them without a null check.
     */
    private List<Bounds> bounds;
    private List<Rois> rois;

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getConfidence() {
        return confidence;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public void setAttr(Attr attr) {
        this.attr = attr;
    }

    public Attr getAttr() {
        return attr;
    }

    public void setBounds(List<Bounds> bounds) {
        this.bounds = bounds;
    }

    public List<Bounds> getBounds() {
        return bounds;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setRois(List<Rois> rois) {
        this.rois = rois;
    }

    public List<Rois> getRois() {
        return rois;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getScore() {
        return score;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
