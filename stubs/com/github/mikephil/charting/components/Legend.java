// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), which is not
// served: drawn as a line sample and each data set's label below the chart on the left.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        LINE
    }

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public void setForm(LegendForm form) {
    }

    public void setPosition(LegendPosition position) {
    }
}
