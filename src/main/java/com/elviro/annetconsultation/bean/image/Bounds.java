/*
 * Holds one boundary edge for a single slice: the slice index and the edge as a list of coordinate
 * lists, which ImageNodeUtil groups by slice.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

/**
 * 解析 特征
 */
public class Bounds {

    /**
     * The slice number that ImageNodeUtil uses as the map key when grouping edges.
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
