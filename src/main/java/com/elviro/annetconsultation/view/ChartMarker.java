/*
 * Shows a chart entry's value and report time in a marker, colored by where the value falls
 * against the given limits. Candle entries show their high rounded to whole numbers; every other
 * entry is read as a LineChartEntry and shows its stored text value and report time. Unless
 * neutral coloring is requested, values above the upper limit get one color and an up arrow,
 * values below the lower limit get another color and a down arrow. The horizontal offset moves the
 * marker to the left of the touched point when it would run past the edge limit.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LineChartEntry;
import com.elviro.annetconsultationszxyyl.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

/**
 * Chart marker showing an entry's value and report time, colored by the given limits.
 */

public class ChartMarker extends com.github.mikephil.charting.components.MarkerView {

    private TextView contentText;
    private TextView timeText;
    private float upperLimit, lowerLimit;
    private int edgeLimit;
    private boolean useNeutralColor = false;

    /**
     * The layout must contain tvContent and tv_chart_time. The edge is a pixel position that
     * getXOffset compares against the marker's right side.
     */
    public ChartMarker(Context context, int layoutResource, float upper, float lower, int edge, boolean useNeutralColor) {
        super(context, layoutResource);
        contentText = (TextView) findViewById(R.id.tvContent);
        timeText = (TextView) findViewById(R.id.tv_chart_time);
        upperLimit = upper;
        lowerLimit = lower;
        edgeLimit = edge;
        this.useNeutralColor = useNeutralColor;
    }

    @Override
    public void refreshContent(Entry e, com.github.mikephil.charting.highlight.Highlight highlight) {
        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            contentText.setText("" + com.github.mikephil.charting.utils.Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            // Any entry that is not a CandleEntry is cast to LineChartEntry, so line data sets
            // must supply that type.
            String trueValue = ((LineChartEntry) e).getTrueValue();
            contentText.setText("" + trueValue);
        }

        // The time is only set for line entries, so for candle entries the time view keeps
        // whatever text it had before.
        if (e instanceof LineChartEntry) {
            String showTime = ((LineChartEntry) e).getmLisDataBean().getReportTime();
            timeText.setText("" + showTime);
        }

        if (useNeutralColor) {
            contentText.setTextColor(getResources().getColor(R.color.common_font_dark_gray));
        } else {
            // The test uses the plotted float from getVal, not the displayed string, and a value
            // equal to a limit counts as in range. With upper 5.0, a value of 5.0 stays gray and
            // 5.1 gets the up arrow.
            if (e.getVal() > upperLimit) {
                contentText.setTextColor(getResources().getColor(R.color.examin_excption));
                // The arrow is appended to the text already set above, so it always follows the
                // value.
                contentText.setText(contentText.getText() + " \u2191");
            } else if (e.getVal() < lowerLimit) {
                contentText.setTextColor(getResources().getColor(R.color.examin_chart_line_bg));
                contentText.setText(contentText.getText() + " \u2193");
            } else {
                contentText.setTextColor(getResources().getColor(R.color.common_font_dark_gray));
            }
        }
    }

    // Horizontal offset: flip to the left side when the marker would pass the edge
    @Override
    public int getXOffset(float xpos) {
        // With a marker 200 px wide and an edge of 1000, a point at x=850 gives 1050 > 1000, so
        // the marker sits 224 px to the left. At x=700 it gives 900, so the marker sits 24 px to
        // the right.
        if ((getWidth() + xpos) > edgeLimit) {
            return -getWidth() - 24;
        } else {
            return 24;
        }
    }

    // Vertical offset: center the marker on the entry
    @Override
    public int getYOffset(float ypos) {
        return -(getHeight() / 2);
    }
}
