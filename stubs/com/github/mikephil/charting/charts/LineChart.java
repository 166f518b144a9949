// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), which is not
// served: a platform view that draws the data's lines over the left axis range, with limit lines,
// x labels, values, legend and description, grows the lines in from the left when animated, and
// on a tap selects the nearest entry and shows the marker beside it. It does not scroll or zoom,
// so the drag, scale and pinch settings have nothing to set.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * The right axis can be configured but is never drawn here, while the library draws a right
     * axis by default.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private MarkerView markerView;
    private OnChartValueSelectedListener listener;
    private String description = "";
    private String noDataText = "";
    private boolean touchEnabled = true;
    private float phase = 1f;
    private Entry selected;
    private int selectedSet;
    private float minY, maxY, left, top, right, bottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        selected = null;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored here: no grid background and no grid lines are drawn, while the library draws grid
     * lines by default.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** The whole chart is always in view, so there is nothing to move. */
    public void centerViewToAnimated(float xIndex, float yValue, YAxis.AxisDependency axis, long duration) {
    }

    private boolean hasEntries() {
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (!((LineDataSet) set).getYVals().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private float xPx(int index) {
        int count = data.getXVals() == null ? 0 : data.getXVals().size();
        return count <= 1 ? (left + right) / 2 : left + index * (right - left) / (count - 1);
    }

    private float yPx(float value) {
        return bottom - (value - minY) / (maxY - minY) * (bottom - top);
    }

    private void text(Canvas canvas, String text, float x, float y, int color, float sizeDp, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(sizeDp * density);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            text(canvas, noDataText, getWidth() / 2f, getHeight() / 2f, Color.BLACK, 12, Paint.Align.CENTER);
            return;
        }
        // The range spans the data's exact lowest and highest values with no margin, and only
        // those two ends get labels; the library pads the range by a tenth at the top and bottom
        // and labels several steps between.
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : ((LineDataSet) set).getYVals()) {
                minY = Math.min(minY, e.getVal());
                maxY = Math.max(maxY, e.getVal());
            }
        }
        if (axisLeft.getAxisMinValue() != null) {
            minY = axisLeft.getAxisMinValue();
        }
        if (axisLeft.getAxisMaxValue() != null) {
            maxY = axisLeft.getAxisMaxValue();
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        float pad = 16 * density;
        left = axisLeft.isEnabled() ? 40 * density : pad;
        right = getWidth() - pad;
        top = pad;
        bottom = getHeight() - (xAxis.getTextSize() + legend.getTextSize()) * density * 2 - pad;

        if (axisLeft.isEnabled()) {
            text(canvas, Utils.formatNumber(maxY, 1, false), left - 4 * density, top, axisLeft.getTextColor(), axisLeft.getTextSize(), Paint.Align.RIGHT);
            text(canvas, Utils.formatNumber(minY, 1, false), left - 4 * density, bottom, axisLeft.getTextColor(), axisLeft.getTextSize(), Paint.Align.RIGHT);
            for (LimitLine line : axisLeft.getLimitLines()) {
                float y = yPx(line.getLimit());
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.rgb(237, 91, 91));
                paint.setStrokeWidth(line.getLineWidth() * density);
                paint.setPathEffect(line.getDashPathEffect());
                canvas.drawLine(left, y, right, y, paint);
                paint.setPathEffect(null);
                float textY = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                        ? y - 4 * density : y + (line.getTextSize() + 4) * density;
                text(canvas, line.getLabel(), right, textY, line.getTextColor(), line.getTextSize(), Paint.Align.RIGHT);
            }
        }

        if (data.getXVals() != null) {
            int step = xAxis.getSpaceBetweenLabels() + 1;
            for (int i = 0; i < data.getXVals().size(); i += step) {
                text(canvas, data.getXVals().get(i), xPx(i), bottom + (xAxis.getTextSize() + 6) * density,
                        xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
            }
        }

        float legendX = left;
        float legendY = getHeight() - pad / 2;
        for (ILineDataSet iSet : data.getDataSets()) {
            LineDataSet set = (LineDataSet) iSet;
            int shown = (int) Math.ceil(set.getYVals().size() * phase);
            Path line = new Path();
            for (int i = 0; i < shown; i++) {
                Entry e = set.getYVals().get(i);
                if (i == 0) {
                    line.moveTo(xPx(e.getXIndex()), yPx(e.getVal()));
                } else {
                    line.lineTo(xPx(e.getXIndex()), yPx(e.getVal()));
                }
            }
            if (set.isDrawFilledEnabled() && shown > 0) {
                Path fill = new Path(line);
                fill.lineTo(xPx(set.getYVals().get(shown - 1).getXIndex()), bottom);
                fill.lineTo(xPx(set.getYVals().get(0).getXIndex()), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            for (int i = 0; i < shown; i++) {
                Entry e = set.getYVals().get(i);
                float x = xPx(e.getXIndex());
                float y = yPx(e.getVal());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
                text(canvas, Utils.formatNumber(e.getVal(), 1, false), x, y - (set.getCircleRadius() + 3) * density,
                        data.getValueTextColor(), data.getValueTextSize(), Paint.Align.CENTER);
            }
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor());
            // Each legend entry is drawn as a short line whatever form was set; the library's
            // default form is a square.
            canvas.drawLine(legendX, legendY - 4 * density, legendX + 12 * density, legendY - 4 * density, paint);
            text(canvas, set.getLabel(), legendX + 16 * density, legendY, legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
            legendX += (20 + legend.getTextSize() * set.getLabel().length()) * density;
        }
        text(canvas, description, right, getHeight() - pad / 2, Color.BLACK, 9, Paint.Align.RIGHT);

        if (selected != null) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(selectedSet);
            float x = xPx(selected.getXIndex());
            float y = yPx(selected.getVal());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(x, top, x, bottom, paint);
            canvas.drawLine(left, y, right, y, paint);
            if (markerView != null) {
                markerView.refreshContent(selected, new Highlight());
                markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                canvas.save();
                canvas.translate(x + markerView.getXOffset(x), y + markerView.getYOffset(y));
                markerView.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry nearest = null;
            int nearestSet = 0;
            float best = 24 * density;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                for (Entry e : ((LineDataSet) data.getDataSetByIndex(s)).getYVals()) {
                    // Only horizontal distance decides the pick, and tapping the selected entry
                    // again keeps it selected; the library picks between data sets by vertical
                    // distance and clears the selection on a repeated tap.
                    float d = Math.abs(xPx(e.getXIndex()) - event.getX());
                    if (d < best) {
                        best = d;
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
            selected = nearest;
            selectedSet = nearestSet;
            if (listener != null) {
                if (nearest != null) {
                    // The Highlight passed on is built empty, where the library fills it with the
                    // entry's x index and data set index.
                    listener.onValueSelected(nearest, nearestSet, new Highlight());
                } else {
                    listener.onNothingSelected();
                }
            }
            invalidate();
        }
        return true;
    }
}
