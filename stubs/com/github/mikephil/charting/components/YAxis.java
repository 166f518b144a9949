// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), which is not
// served: the value range the chart spans (from the data unless set), its end labels and its
// limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends ComponentBase {
    public enum AxisDependency {
        LEFT
    }

    private final List<LimitLine> limitLines = new ArrayList<>();
    private Float axisMaxValue;
    private Float axisMinValue;

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** The set maximum, or null to follow the data. */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    /** The set minimum, or null to follow the data. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
