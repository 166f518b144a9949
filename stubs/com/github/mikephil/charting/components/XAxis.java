// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), which is not
// served: its labels are drawn along the bottom, leaving the given number of labels out between
// two drawn ones.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    public enum XAxisPosition {
        BOTTOM
    }

    private int spaceBetweenLabels = 4;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setSpaceBetweenLabels(int spaceCharacters) {
        spaceBetweenLabels = spaceCharacters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public void setPosition(XAxisPosition position) {
    }
}
