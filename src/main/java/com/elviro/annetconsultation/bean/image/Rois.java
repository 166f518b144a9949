/*
 * Holds one region-of-interest contour for a single slice: the slice index and the edge as
 * coordinate lists, which ImageNodeUtil groups by slice in the same way as Bounds.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

/**
 * 感兴趣区轮廓
 */
public class Rois {

    /**
     * Used as the map key in ImageNodeUtil, so two Rois of one nodule with the same index share a
     * single slice entry.
     */
    private int slice_index;
    private List<List<Double>> edge;

    public void setEdge(List<List<Double>> edge) {
        this.edge = edge;
    }

    public void setSlice_index(int slice_index) {
        this.slice_index = slice_index;
    }

    public int getSlice_index() {
        return slice_index;
    }

    public List<List<Double>> getEdge() {
        return edge;
    }

}
