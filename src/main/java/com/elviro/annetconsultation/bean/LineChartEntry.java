/*
 * Chart point that keeps, beside its x and y, the lab result bean it was plotted from.
 */
package com.elviro.annetconsultation.bean;

import com.github.mikephil.charting.data.Entry;

public class LineChartEntry extends Entry {

    //这个类只是将lisdatabean和图标一一对应起来的工具类

    //额外加一个真实值
    private String trueValue = "";

    public LisDataBean getmLisDataBean() {
        return mLisDataBean;
    }

    private LisDataBean mLisDataBean;

    public LineChartEntry(float x, int y, LisDataBean lisDataBean) {
        super(x, y);
        mLisDataBean = lisDataBean;
        // The value is read once here, so a null bean throws at this line and later changes to the
        // bean are not reflected.
        trueValue = mLisDataBean.getTrueValue();
    }

    public String getTrueValue() {
        return trueValue;
    }
}
