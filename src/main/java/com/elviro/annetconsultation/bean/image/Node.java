/*
 * Represents one nodule on one slice, built from a raw Nodes entry, a slice index and that slice's
 * BoundAndRois. The constructor turns each edge's coordinate lists into NodePoint objects.
 * ImageNodeUtil later appends the point lists of other nodules on the same slice into bounds and
 * rois.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.ArrayList;
import java.util.List;

public class Node {
    private String type = "";
    private String densityType = "";
    private int sliceIndex;
    private String note = "";
    private Double score;
    /**
     * Each holds a list of point lists. The constructor adds exactly one inner list to bounds and
     * one to rois, either possibly empty, and ImageNodeUtil appends to both together. Unless the
     * setters are used, both outer lists therefore keep the same size, one inner list per
     * contributing nodule.
     */
    private List<List<NodePoint>> bounds = new ArrayList<>();
    private List<List<NodePoint>> rois = new ArrayList<>();

    /**
     * The nodule's attr must be non-null because the density type is read through it; the score is
     * boxed from the nodule's primitive double.
     */
    public Node(Nodes node, Integer index, BoundAndRois boundAndRois) {
        this.type = node.getType();
        this.densityType = node.getAttr().getDensity_type();
        this.note = node.getNote();
        this.score = node.getScore();
        this.sliceIndex = index;
        this.bounds.add(edge2Point(boundAndRois.getBound()));
        this.rois.add(edge2Point(boundAndRois.getRois()));
    }

    /**
     * Each inner [x, y] list becomes one NodePoint in the same order; an empty edge list gives an
     * empty point list.
     */
    private List<NodePoint> edge2Point(List<List<Double>> list) {
        List<NodePoint> points = new ArrayList<>();
        for (List<Double> boundList : list) {
            points.add(new NodePoint(boundList));
        }
        return points;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDensityType() {
        return densityType;
    }

    public void setDensityType(String densityType) {
        this.densityType = densityType;
    }

    public int getSliceIndex() {
        return sliceIndex;
    }

    public void setSliceIndex(int sliceIndex) {
        this.sliceIndex = sliceIndex;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public List<List<NodePoint>> getBounds() {
        return bounds;
    }

    public void setBounds(List<List<NodePoint>> bounds) {
        this.bounds = bounds;
    }

    public List<List<NodePoint>> getRois() {
        return rois;
    }

    public void setRois(List<List<NodePoint>> rois) {
        this.rois = rois;
    }

    @Override
    public String toString() {
        return "Node{" +
                "type='" + type + '\'' +
                ", densityType='" + densityType + '\'' +
                ", sliceIndex=" + sliceIndex +
                ", note='" + note + '\'' +
                ", score=" + score +
                ", bounds=" + bounds +
                ", rois=" + rois +
                '}';
    }
}
