/*
 * Holds one x/y point as Double values, built from a two-element list or from two floats, and
 * hands the coordinates back as Float.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.List;

/**
 * 代表一个点,放到容器中 进行改变
 */
public class NodePoint {
    private Double nodeX;
    private Double nodeY;

    /**
     * Only a list of exactly two values sets the point, as [x, y]. A null list or any other size
     * leaves both coordinates null, and the getters then throw NullPointerException.
     */
    public NodePoint(List<Double> list) {
        if (list == null || list.size() != 2) {
            return;
        }
        this.nodeX = list.get(0);
        this.nodeY = list.get(1);
    }

    public NodePoint(float nodeX,float nodeY){
        this.nodeX = Double.valueOf(nodeX);
        this.nodeY = Double.valueOf(nodeY);
    }

    /**
     * Narrows the stored Double to Float, so precision beyond float is lost; for example, 0.1
     * comes back as 0.1f.
     */
    public Float getNodeX() {
        return nodeX.floatValue();
    }

    public void setNodeX(Double nodeX) {
        this.nodeX = nodeX;
    }

    public Float getNodeY() {
        return nodeY.floatValue();
    }

    public void setNodeY(Double nodeY) {
        this.nodeY = nodeY;
    }

    @Override
    public String toString() {
        return "NodePoint{" +
                "nodeX=" + nodeX +
                ", nodeY=" + nodeY +
                '}';
    }

}
