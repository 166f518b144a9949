/*
 * Extends the zoomable PhotoView so that, while canDoodle is set, a red freehand stroke can be
 * drawn over the image. dispatchTouchEvent drives the stroke: DOWN records a start point, MOVE
 * starts drawing once the finger leaves a 20 px radius and then extends a smoothed Path, and UP
 * posts the collected points on EventBus as a DataHolder. Points are kept in image coordinates;
 * applyImageMatrix, run from onDraw, applies the image's translation and scale to the canvas and
 * stores the translation in offsetX/offsetY, which the touch handlers use to map screen positions
 * back. restorePoints rebuilds a path from a saved point list using the same smoothing.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elviro.annetconsultation.bean.DrawPoint;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.github.chrisbanes.photoview.PhotoView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 过程：1.dispatchTouchEvent赋值多指触屏标志位（multiTouch）,清空绘制不需要的路径，并触发eventBus。2.判断是否可以涂鸦
 * 3.当处于涂鸦模式时，按照实际逻辑去执行（非矩阵缩放）
 * Encapsulate drawable method and allow draw on Photo
 */

public class PhotoDrawView extends PhotoView {

    private Path path = new Path();
    // 使用List<DrawPoint> 保存开始点到结束点间的所有绘制点，便于重绘
    private List<DrawPoint> drawPoints = new ArrayList<>();
    /**
     * Last accepted point, in image coordinates; it is the control point of the next quadTo
     * segment.
     */
    private float x;
    private float y;
    private boolean canDoodle = false;
    /**
     * True while more than one pointer is down; it stops a stroke from starting and stops UP from
     * posting.
     */
    private boolean multiTouch = false;
    private Paint paint;
    /**
     * Set only after the movement threshold is passed; while it is true, dispatchTouchEvent
     * consumes events so PhotoView does not pan or zoom.
     */
    private boolean drawing = false;
    private boolean touchStarted = false;
    /**
     * Image translation captured by the last onDraw; zero until the view has drawn once.
     */
    private float offsetX;
    private float offsetY;

    public PhotoDrawView(Context context) {
        super(context);
        initPaint();
    }

    public PhotoDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
        this.invalidate();
    }

    public boolean isCanDoodle() {
        return canDoodle;
    }

    public void setCanDoodle(boolean canDoodle) {
        this.canDoodle = canDoodle;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A second finger ends the stroke: more than five collected points are posted as a stroke,
        // and fewer are discarded as an accidental touch.
        multiTouch = event.getPointerCount() > 1;
        if (multiTouch) {
            drawing = false;
            touchStarted = false;
            if(drawPoints.size() > 5) {
                EventBus.getDefault().post(new DataHolder(drawPoints));
            } else {
                clearPoints();
            }
        }
        if (canDoodle) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDraw(event);
                    break;
                case MotionEvent.ACTION_UP:
                    finishDoodle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueDraw(event);
                    break;
                default:
                    break;
            }
        }
        // While drawing, the superclass never sees the event, so the image stays still under the
        // pen; otherwise PhotoView handles it for zooming and panning.
        return drawing || super.dispatchTouchEvent(event);
    }

    /**
     * 完成绘制，触发EventBus事件
     */
    private void finishDoodle() {
        // Only a real stroke is posted. A tap that never passed the threshold leaves its single
        // point in drawPoints, and drawSinglePoint draws that point as a dot.
        if (canDoodle && drawing && !multiTouch) {
            EventBus.getDefault().post(new DataHolder(drawPoints));
        }
    }

    /**
     * 开始绘制
     */
    private void startDraw(MotionEvent event) {
        x = event.getX();
        y = event.getY();
        // 被放大了x个单位，则按该比例
        x = x/ getScale();
        y = y/ getScale();
        x = x - offsetX /getScale();
        y = y - offsetY /getScale();
        path.moveTo(x, y);
        touchStarted = true;
        // 过程添加，将点也纳入草稿状态
        drawPoints.add(new DrawPoint(x, y));
    }

    private void continueDraw(MotionEvent event) {
        float mGenX = event.getX();
        float mGenY = event.getY();
        // 判断是否为按键"点击事件"
        if (!multiTouch && !drawing && touchStarted) {
            // The start point is mapped back to screen pixels (x * scale + offset), so the 20 px
            // threshold does not depend on zoom: with a start of 100, scale 2 and offset 100 the
            // screen start is 300, and a move to 321 begins drawing.
            if (Math.abs(mGenX - (x * getScale() + offsetX)) > 20
                    || Math.abs(mGenY - (y * getScale() + offsetY)) > 20) {
                drawing = true;
            }
        }
        if (drawing) {
            mGenX /= getScale();
            mGenY /= getScale();
            mGenX -= offsetX / getScale();
            mGenY -= offsetY / getScale();
            float dx = Math.abs(mGenX - x);
            float dy = Math.abs(mGenY - y);
            // 绘制点收集
            drawPoints.add(new DrawPoint(mGenX, mGenY));
            // A move of less than 3 image units on both axes is still recorded in drawPoints but
            // does not extend the path; x and y stay put, so small moves add up until one reaches
            // 3. Each segment curves through the previous point to the midpoint, which rounds the
            // corners.
            if (dx >= 3 || dy >= 3) {
                // 中点
                float cX = (mGenX + x) / 2;
                float cY = (mGenY + y) / 2;
                path.quadTo(x, y, cX, cY);
                x = mGenX;
                y = mGenY;
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the image transform from leaking into later drawing on this
        // canvas.
        canvas.save();
        // Because the stroke is stored in image coordinates, this transform keeps it aligned with
        // the image as it is zoomed or panned.
        applyImageMatrix(canvas);
        canvas.drawPath(path, paint);
        drawSinglePoint(canvas);
        canvas.restore();
    }

    // 绘制单一一个点画
    private void drawSinglePoint(Canvas canvas) {
        // A path holding only a moveTo draws nothing, so a one-point list is drawn as a dot
        // instead.
        if (drawPoints != null && drawPoints.size() == 1) {
            DrawPoint drawPoint = drawPoints.get(0);
            canvas.drawPoint(drawPoint.getX(), drawPoint.getY(), paint);
        }
    }

    /**
     * Apply image view matrix offset to canvas
     * @param canvas canvas
     */
    private void applyImageMatrix(Canvas canvas) {
        if(canvas == null) {
            return;
        }
        Matrix matrix = getImageMatrix();
        if(matrix == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Side effect: the offsets are cached here for the touch handlers to use.
        offsetX = values[Matrix.MTRANS_X];
        offsetY = values[Matrix.MTRANS_Y];
        canvas.translate(offsetX,offsetY);
        canvas.scale(getScale(),getScale());
    }

    /**
     * Clears only the point list; the path stays on screen. clearAll resets both.
     */
    public void clearPoints() {
        if(drawPoints != null) {
            drawPoints.clear();
        }
    }

    public void clearAll() {
        clearPoints();
        if(path!= null) {
            path.reset();
            invalidate();
        }
    }

    /**
     * 复原點集合
     * 复原的时候，并不需要设置offsetX 和 offsetY 的值
     *
     * @param mDrawPointsList 点集合
     */
    public void restorePoints(List<DrawPoint> mDrawPointsList) {
        // Points are added to the current path without resetting it. No offset is applied because
        // saved points are already in image coordinates.
        if (mDrawPointsList == null || path == null) {
            return;
        }
        DrawPoint drawPoint = mDrawPointsList.get(0);
        if (drawPoint == null) {
            return;
        }
        if(drawPoints == null) {
            return;
        }
        // A single point replaces drawPoints so that drawSinglePoint shows it; longer lists leave
        // drawPoints unchanged and only extend the path.
        if (1 == mDrawPointsList.size()) {
            drawPoints.clear();
            drawPoints.addAll(mDrawPointsList);
            invalidate();
        } else {
            path.moveTo(drawPoint.getX(), drawPoint.getY());
            // start为上一个被采用的点，i为end
            DrawPoint start = drawPoint;
            for (int i = 1; i < mDrawPointsList.size(); i++) {
                DrawPoint end = mDrawPointsList.get(i);
                // 两点之间的距离
                float disX = Math.abs(end.getX() - start.getX());
                float disY = Math.abs(end.getY() - start.getY());
                // Uses the same 3-unit filter as continueDraw, so a restored stroke matches the
                // live one. For the points (0,0), (1,1), (4,0), the point (1,1) is skipped and
                // (4,0) adds quadTo(0,0, 2,0).
                if (disX >= 3 || disY >= 3) {
                    float cX = (start.getX() + end.getX()) / 2;
                    float cY = (end.getY() + start.getY()) / 2;
                    path.quadTo(start.getX(), start.getY(), cX, cY);
                    start = end;
                }
            }
            invalidate();
        }
    }

}
