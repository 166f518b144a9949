// Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting.data), which is not
// served: an entry whose value is its high.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    public CandleEntry(int xIndex, float high) {
        super(high, xIndex);
    }

    public float getHigh() {
        return getVal();
    }
}
