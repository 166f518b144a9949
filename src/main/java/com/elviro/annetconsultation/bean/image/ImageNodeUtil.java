/*
 * Converts the per-nodule data of an ImageParseBean into a per-slice list of Node objects. For
 * each nodule it groups bound and rois edges by slice index, pairs them in one BoundAndRois per
 * slice, and builds one Node per slice. It then merges Nodes from different nodules that fall on
 * the same slice. The result is a new ImageParseBean carrying only the ids, the task and this node
 * list.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageNodeUtil {
    public ImageNodeUtil() {

    }

    /**
     * Null input gives null; otherwise the input's nodes list, and each nodule's bounds and rois
     * lists, are iterated directly and so must be set.
     */
    public static ImageParseBean parseImageParseBean(ImageParseBean imageParseBean) {
        if (imageParseBean == null) {
            return null;
        }

        // The returned bean gets only patientID, seriesUID, studyUID, task and nodeList; spacing,
        // quality, other_info and nodes stay at their defaults.
        ImageParseBean slicesBean = new ImageParseBean();
        // 基础信息
        slicesBean.setPatientID(imageParseBean.getPatientID());
        slicesBean.setSeriesUID(imageParseBean.getSeriesUID());
        slicesBean.setStudyUID(imageParseBean.getStudyUID());
        slicesBean.setTask(imageParseBean.getTask());

        List<Node> nodes = new ArrayList<>();
        for (Nodes n : imageParseBean.getNodes()) {
            // 切片map
            LinkedHashMap<Integer, BoundAndRois> map = new LinkedHashMap<>();
            LinkedHashMap<Integer, List<List<Double>>> boundPointsList = new LinkedHashMap<>();
            LinkedHashMap<Integer, List<List<Double>>> roisPointsList = new LinkedHashMap<>();
            // bound规整
            for (Bounds bound : n.getBounds()) {
                // 规整bound
                int slice_index_bound = bound.getSlice_index();
                List<List<Double>> points = bound.getEdge();
                List<List<Double>> pointList = boundPointsList.get(slice_index_bound);
                if (pointList != null && pointList.size() < 1) {
                    pointList.addAll(points);
                } else {
                    boundPointsList.put(slice_index_bound, points);
                }

            }
            // rois规整
            for (Rois rois : n.getRois()) {
                // 规整rois
                int slice_index_rois = rois.getSlice_index();
                List<List<Double>> points = rois.getEdge();
                List<List<Double>> pointList = roisPointsList.get(slice_index_rois);
                if (pointList != null && pointList.size() < 1) {
                    pointList.addAll(points);
                } else {
                    roisPointsList.put(slice_index_rois, points);
                }

            }

            // 做结合
            for (Map.Entry<Integer, List<List<Double>>> entry : boundPointsList.entrySet()) {
                BoundAndRois boundAndRois = map.get(entry.getKey());
                if (boundAndRois == null) {
                    map.put(entry.getKey(), new BoundAndRois(entry.getValue(), "bound"));
                } else {
                    boundAndRois.setBound(entry.getValue());
                }
            }
            for (Map.Entry<Integer, List<List<Double>>> entry : roisPointsList.entrySet()) {
                BoundAndRois boundAndRois = map.get(entry.getKey());
                if (boundAndRois == null) {
                    map.put(entry.getKey(), new BoundAndRois(entry.getValue(), "rois"));
                } else {
                    boundAndRois.setRois(entry.getValue());
                }
            }

            // 拿出map
            for (Map.Entry<Integer, BoundAndRois> entry : map.entrySet()) {
                Integer slice_index = entry.getKey();
                BoundAndRois boundAndRois = entry.getValue();

                // One Node per slice of this nodule, copying the nodule's type, density type, note
                // and score.
                Node node = new Node(n, slice_index, boundAndRois);
                nodes.add(node);
            }
        }
        // 分层
        LinkedHashMap<Integer, Node> nodeMap = new LinkedHashMap<>();
        for (Node node : nodes) {
            int index = node.getSliceIndex();
            // 查看是否相同
            Node nd = nodeMap.get(index);
            // The first Node seen for a slice keeps its type, note and score; later Nodes for that
            // slice add only their edge lists.
            if (nd != null) {
                nd.getBounds().addAll(node.getBounds());
                nd.getRois().addAll(node.getRois());
            } else {
                nodeMap.put(index, node);
            }
        }
        // The same list instance is reused: it is cleared, then refilled with one Node per
        // distinct slice in first-seen order.
        nodes.clear();
        for (Map.Entry<Integer, Node> entry : nodeMap.entrySet()) {
            nodes.add(entry.getValue());
        }
        // 放入nodes

        slicesBean.setNodeList(nodes);
        return slicesBean;
    }

}
