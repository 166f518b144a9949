/*
 * Pairs, for one slice, a list of boundary edge points with a list of region-of-interest edge
 * points, where each point is a list of doubles.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.ArrayList;
import java.util.List;

public class BoundAndRois {
    /**
     * Both lists start as empty ArrayLists, so a slice that has only one kind of edge still
     * returns a non-null, empty list for the other.
     */
    List<List<Double>> bound = new ArrayList<>();
    List<List<Double>> rois = new ArrayList<>();

    /**
     * The type string chooses which field receives the given reference, "bound" or "rois"; any
     * other value leaves both lists empty and drops the argument.
     */
    public BoundAndRois(List<List<Double>> list, String type) {
        if ("bound".equals(type)) {
            this.bound = list;
        } else if ("rois".equals(type)) {
            this.rois = list;
        }
    }

    public List<List<Double>> getBound() {
        return bound;
    }

    public void setBound(List<List<Double>> bound) {
        this.bound = bound;
    }

    public List<List<Double>> getRois() {
        return rois;
    }

    public void setRois(List<List<Double>> rois) {
        this.rois = rois;
    }

    @Override
    public String toString() {
        return "BoundAndRois{" +
                "bound=" + bound +
                ", rois=" + rois +
                '}';
    }
}
