/*
 * Holds one parsed image series: patient, series and study ids, slice spacing and thickness, pixel
 * spacing, format version, quality, extra info, the raw per-nodule list and a task string. The
 * nodeList field is not part of that raw data. ImageNodeUtil.parseImageParseBean fills it with
 * per-slice Node objects on a new instance, copying over only the ids and the task.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

/**
 * 对应预解析的json文件
 */
public class ImageParseBean {

    private Other_info other_info;
    private String patientID;
    private String seriesUID;
    private String studyUID;
    private double slice_spacing;
    private int json_format_version;
    private double slice_thickness;
    private int quality;

    /**
     * Raw per-nodule input that ImageNodeUtil iterates; it stays null until setNodes is called.
     */
    private List<Nodes> nodes;

    /**
     * Stored as given; its length is not checked here.
     */
    private List<Double> pixel_spacing;
    private String task;
    /**
     * The derived per-slice view, null until setNodeList is called; on the bean returned by
     * ImageNodeUtil it is set while nodes is left null.
     */
    private List<Node> nodeList;

    public void setTask(String task) {
        this.task = task;
    }

    public String getTask() {
        return task;
    }

    public void setOther_info(Other_info other_info) {
        this.other_info = other_info;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setSeriesUID(String seriesUID) {
        this.seriesUID = seriesUID;
    }

    public void setStudyUID(String studyUID) {
        this.studyUID = studyUID;
    }

    public void setSlice_spacing(double slice_spacing) {
        this.slice_spacing = slice_spacing;
    }

    public void setJson_format_version(int json_format_version) {
        this.json_format_version = json_format_version;
    }

    public void setPixel_spacing(List<Double> pixel_spacing) {
        this.pixel_spacing = pixel_spacing;
    }

    public void setSlice_thickness(double slice_thickness) {
        this.slice_thickness = slice_thickness;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setNodes(List<Nodes> nodes) {
        this.nodes = nodes;
    }

    public Other_info getOther_info() {
        return other_info;
    }

    public String getPatientID() {
        return patientID;
    }

    public String getSeriesUID() {
        return seriesUID;
    }

    public String getStudyUID() {
        return studyUID;
    }

    public double getSlice_spacing() {
        return slice_spacing;
    }

    public int getJson_format_version() {
        return json_format_version;
    }

    public List<Double> getPixel_spacing() {
        return pixel_spacing;
    }

    public double getSlice_thickness() {
        return slice_thickness;
    }

    public int getQuality() {
        return quality;
    }

    public List<Nodes> getNodes() {
        return nodes;
    }


    public List<Node> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<Node> nodeList) {
        this.nodeList = nodeList;
    }
}
