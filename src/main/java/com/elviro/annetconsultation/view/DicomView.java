/*
 * Shows a decoded DICOM bitmap scaled into displayRect on a black background, with a transparent
 * overlay bitmap for red freehand strokes and blue AI markers drawn on top: circles from ShapeDesc
 * and closed polygons from Node bounds and rois. applyZoom and translateDisplay both derive
 * displayRect from fullRect, so zoom ratios and offsets are absolute, not cumulative. The overlay
 * is sized from canvasRect, so setCanvasSize must come before the first initOverlay, startDoodle
 * or drawDoodle. Markers are converted from image to view coordinates by
 * DcmtkJni.GetDoodlePosition. lastImageNo advances whenever a marker is drawn, which lets
 * checkImageChanged wipe annotations after setCurrentImageNo moves to another image.
 */
package com.elviro.annetconsultation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.bean.image.NodePoint;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: DICOM显示控件
 */

@SuppressLint("DrawAllocation")
public class DicomView extends View {

    //上一个涂鸦点坐标
    private float lastX = -1.0f, lastY = -1.0f;
    /**
     * overlayReady is true between initOverlay and releaseOverlay, and onDraw paints the overlay
     * when drawing or showOverlay is set; showAiMarks is set by setShapes and setAiNodes and is
     * never cleared in this class.
     */
    private boolean overlayReady = false, drawing = false, showOverlay = false, showAiMarks = false;
    private Path currentPath;
    private Paint doodlePaint;
    private Canvas overlayCanvas;// 画布
    private Bitmap overlayBitmap;// 用于显示需要符合或者重绘的图像
    /**
     * Clamped view coordinates of each hand-drawn point, in stroke order; null until initOverlay
     * and again after releaseOverlay, and drawDoodle does not add to it.
     */
    public List<PointF> doodlePoints;

    /**
     * lastImageNo takes currentImageNo each time an AI marker is drawn, and checkImageChanged
     * compares the two.
     */
    private int lastImageNo, currentImageNo;
    public int imageWidth = 0, imageHeight = 0;
    /**
     * srcRect is the part of image that onDraw scales into displayRect, the on-screen rectangle.
     */
    public Rect srcRect = new Rect();
    /**
     * imageBounds is passed with displayRect to GetDoodlePosition; zoomRect is reset to
     * imageBounds on every applyZoom and only changes when the zoom exceeds the upper limit.
     */
    public RectF imageBounds = new RectF(), zoomRect = new RectF(), displayRect = new RectF();
    public RectF tempRect = new RectF();
    /**
     * savedRect keeps displayRect from before a zoom so a failed scale can restore it and a
     * clamped zoom can keep its center; canvasRect is the view area from setCanvasSize.
     */
    private RectF savedRect = new RectF(), canvasRect = new RectF();
    /**
     * fullRect is the unzoomed, untranslated display rectangle that applyZoom and translateDisplay
     * start from.
     */
    public RectF fullRect = new RectF();
    public Bitmap image = null;
    ArrayList<PACSSmallPicBean.ShapeDesc> shapeDescs = new ArrayList<>();
    /**
     * Each inner list is one polygon in image coordinates, replaced as a whole by setAiNodes.
     */
    private List<List<NodePoint>> boundsLists = new ArrayList<>(), roisLists = new ArrayList<>();

    public DicomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastImageNo = 0;
        initPaint();
    }

    //设置涂鸦控件是否显示
    public void setShowOverlay(boolean show) {
        showOverlay = show;
    }

    //以指定的点为中心缩放点坐标，缩放比例<=0时返回true
    public boolean scalePoint(float ratio, PointF center, PointF point) {
        boolean err = false;
        if (ratio != 1.0f) {
            if (ratio <= 0.0f)
                err = true;
            else {
                // The point is moved in place, e.g. ratio 2 with center (100,100) turns (50,60)
                // into (0,20); ratio 1 skips this and returns false.
                point.x = center.x + (point.x - center.x) * ratio;
                point.y = center.y + (point.y - center.y) * ratio;
            }
        }
        return err;
    }

    //以指定的点为中心缩放显示区域
    //返回：-1-无效缩放，0-正常缩放，1-低于下限，2-超出上限
    public int applyZoom(float ratio, PointF ptCenter) {
        // -1 covers both a non-positive ratio and a degenerate rectangle, and in those cases no
        // redraw is requested.
        int ret = -1;
        savedRect.set(displayRect);
        // zoomRect is reset here so that only the upper-limit branch below can change it.
        zoomRect.set(imageBounds);
        PointF pt = new PointF();
        // Corners come from fullRect, not displayRect, so ratio is relative to the unzoomed
        // layout: calling with 2 twice gives 2x, not 4x.
        pt.x = fullRect.left;
        pt.y = fullRect.top;
        do {
            if (scalePoint(ratio, ptCenter, pt)) {
                break;
            }
            // If the first scale fails, displayRect has not been touched yet, so no restore is
            // needed there.
            displayRect.left = pt.x;
            displayRect.top = pt.y;
            pt.x = fullRect.right;
            pt.y = fullRect.bottom;
            if (scalePoint(ratio, ptCenter, pt)) {
                displayRect.set(savedRect);
                break;
            }
            displayRect.right = pt.x;
            displayRect.bottom = pt.y;
            float imageW = imageBounds.width();
            float imageH = imageBounds.height();
            float displayW = displayRect.width();
            float displayH = displayRect.height();
            // Degenerate sizes, e.g. before imageBounds or fullRect are set, reset the view to
            // fullRect.
            if (imageW <= 0.0f || imageH <= 0.0f || displayW <= 0.0f || displayH <= 0.0f) {
                displayRect.set(fullRect);
                break;
            }
            ret = 0;
            float minRatio = DcmtkJni.fMinRatio;
            // zoom compares diagonals, e.g. a 300x400 display (diagonal 500) over a 600x800 image
            // (diagonal 1000) gives 0.5.
            double zoom = Math.sqrt(displayW * displayW + displayH * displayH) / (Math.sqrt(imageW * imageW + imageH * imageH));
            // The zoom is kept as is when it is at most 20 times the image, and either both sides
            // are at least 20 px or zoom exceeds DcmtkJni.fMinRatio.
            if (zoom <= 20.0 && (displayW >= 20.0f && displayH >= 20.0f || zoom > minRatio)) {
                invalidate();
                break;
            }
            // From here the rectangle is rebuilt around the center of savedRect, so the previous
            // view center is kept while the size is clamped.
            ret = 1;
            // Too small: the shorter side becomes 2 * padding = 20 px, and the aspect ratio
            // displayW/displayH is kept.
            float padding = 10.0f, aspect = displayW / displayH;
            // Above the upper limit the shorter display side becomes 20 times the matching image
            // side, e.g. displayW < displayH with imageW 50 gives padding 500 and a width of 1000.
            if (zoom > 20.0) {
                padding = 20.0f * (displayW < displayH ? imageW : imageH) / 2.0f;
                ret = 2;
            }
            float mx = savedRect.left + savedRect.width() / 2.0f;
            float my = savedRect.top + savedRect.height() / 2.0f;
            // Lower-bound example: a 10x15 display gives aspect 0.667, so the rectangle becomes 20
            // wide and 30 high around (mx, my).
            if (displayW < displayH) {
                displayRect.left = mx - padding;
                displayRect.top = my - padding / aspect;
                displayRect.right = mx + padding;
                displayRect.bottom = my + padding / aspect;
            } else {
                displayRect.left = mx - padding * aspect;
                displayRect.top = my - padding;
                displayRect.right = mx + padding * aspect;
                displayRect.bottom = my + padding;
            }
            // tempRect is preset because intersectRects writes it only on success, so it still
            // holds displayRect if nothing overlaps the canvas.
            tempRect.set(displayRect);
            if (ret == 2) {
                displayW = displayRect.width();
                displayH = displayRect.height();
                // w_ratio and h_ratio are screen pixels per image unit on each axis.
                float w_ratio = displayW / imageW;
                float h_ratio = displayH / imageH;
                intersectRects(displayRect, canvasRect, tempRect);
                float rw = tempRect.width();
                float rh = tempRect.height();
                // zoomRect's top-left moves by the part of displayRect clipped off by the canvas,
                // converted to image units; its size is the visible part divided by one ratio,
                // chosen by whether that part is narrower than it is tall.
                zoomRect.left += (tempRect.left - displayRect.left) / w_ratio;
                zoomRect.top += (tempRect.top - displayRect.top) / h_ratio;
                if (rw < rh) {
                    zoomRect.right = zoomRect.left + rw / w_ratio;
                    zoomRect.bottom = zoomRect.top + rh / w_ratio;
                } else {
                    zoomRect.right = zoomRect.left + rw / h_ratio;
                    zoomRect.bottom = zoomRect.top + rh / h_ratio;
                }
            }
            invalidate();
        } while (false);
        return ret;
    }

    //返回两个矩形的交集矩形
    public boolean intersectRects(RectF r1, RectF r2, RectF r3) {
        // Edges that only touch count as no overlap, and r3 is written only when true is returned,
        // e.g. (0,0,10,10) and (5,5,20,20) give (5,5,10,10).
        do {
            if (r1.isEmpty() || r2.isEmpty())
                break;
            if (r1.right <= r2.left)
                break;
            if (r1.left >= r2.right)
                break;
            if (r1.bottom <= r2.top)
                break;
            if (r1.top >= r2.bottom)
                break;
            r3.left = Math.max(r1.left, r2.left);
            r3.right = Math.min(r1.right, r2.right);
            r3.top = Math.max(r1.top, r2.top);
            r3.bottom = Math.min(r1.bottom, r2.bottom);
            return true;
        } while (false);
        return false;
    }

    //设置画布区域大小
    public void setCanvasSize(int width, int height) {
        // Must be set before the overlay is first created, since initOverlay sizes its bitmap from
        // canvasRect; clampX, clampY and drawBounds also read it.
        canvasRect.set(0, 0, width, height);
    }

    /**
     * Offsets are absolute from fullRect and the size is fullRect's, so any zoom from applyZoom is
     * dropped; no redraw is requested here, so the caller must invalidate.
     */
    public void translateDisplay(float dx, float dy) {
        displayRect.left = fullRect.left + dx;
        displayRect.right = fullRect.right + dx;
        displayRect.top = fullRect.top + dy;
        displayRect.bottom = fullRect.bottom + dy;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing, not even the black background, is drawn until an image and positive dimensions
        // are set, e.g. after releaseImage.
        if (imageWidth > 0 && imageHeight > 0 && image != null) {
            //清理画布
            clearCanvas(canvas);
            //设置画布背颜色
            canvas.drawColor(Color.BLACK);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // srcRect picks the bitmap region and displayRect where it lands, so zoom and pan only
            // need to change displayRect.
            canvas.drawBitmap(image, srcRect, displayRect, null);
            //画布已初始化，并且可以在画面上书写，则显示要绘制的内容
            if (overlayReady && overlayBitmap != null && (drawing || showOverlay)) {
                // The overlay is copied onto the canvas area as is, so strokes stay at screen
                // positions while the image zooms or pans under it.
                Rect sr = new Rect((int) canvasRect.left,
                        (int) canvasRect.top,
                        (int) canvasRect.right,
                        (int) canvasRect.bottom);
                //绘制涂鸦内容
                canvas.drawBitmap(overlayBitmap, sr, canvasRect, null);
            }
            // AI markers are drawn last, above the doodle overlay.
            if (showAiMarks) {
                //绘制标记点
                drawBounds(canvas);
                drawShapes(canvas);
            }
        }
    }

    /**
     * 绘制标记点
     *
     * @param canvas 画布
     */
    private void drawShapes(Canvas canvas) {
        if (shapeDescs == null || shapeDescs.size() < 1) {
            return;
        }

        for (PACSSmallPicBean.ShapeDesc shape : shapeDescs) {
            int atomImgLeft = shape.getxPos();//原始图片上的x位置坐标
            int atomImgTop = shape.getyPos();//原始图片上的y位置坐标
            int radii = shape.getRadii();//异常点半径，单位为像素点
            float[] fDecodeRect = {displayRect.left, displayRect.top, displayRect.right, displayRect.bottom};
            float[] fImageRect = {imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom};
            //ps:图像坐标系统x轴从左向右，y轴从上到下(图像左上角是原点)
            // displayRect:显示在控件上的映射图像里，图像显示区域的坐标。
            float[] coordinates = new float[]{atomImgLeft, atomImgTop, atomImgLeft + 2 * radii, atomImgTop};
            //将图像坐标转换为控件坐标
            Boolean converted = new DcmtkJni().GetDoodlePosition((int) canvasRect.width(),
                    (int) canvasRect.height(),
                    fDecodeRect,
                    fImageRect,
                    false,
                    coordinates);//图像坐标数组
            float decodeR = coordinates[2] - coordinates[0];

            // Markers whose conversion reports false are skipped, and lastImageNo then stays
            // unchanged.
            if (converted) {
                //实例化画笔并初始化属性及其样式
                Paint paint = new Paint();
                //抗锯齿
                paint.setAntiAlias(true);
                paint.setDither(true);
                //画笔颜色
                paint.setColor(getResources().getColor(R.color.blue));
                //画笔的样式
                paint.setStyle(Paint.Style.STROKE);
                //该属性设置绘制时各图形的结合方式，如平滑情况等
                paint.setStrokeJoin(Paint.Join.ROUND);
                //设置笔刷的图形样式(如圆形样式)
                paint.setStrokeCap(Paint.Cap.ROUND);
                //设置线宽度
                paint.setStrokeWidth(2);
                canvas.drawCircle(coordinates[0], coordinates[1], decodeR, paint);
                // Recording the drawn image number keeps checkImageChanged from clearing markers
                // that belong to the current image.
                lastImageNo = currentImageNo;
            }
        }
    }

    //初始化画笔
    private void initPaint() {
        doodlePaint = new Paint(Paint.DITHER_FLAG);
        doodlePaint.setStyle(Paint.Style.STROKE);
        doodlePaint.setStrokeWidth(6);
        doodlePaint.setColor(Color.RED);
        doodlePaint.setAntiAlias(true);
    }

    //初始化用于书写的画布，其大小等于画布区域大小
    public void initOverlay() {
        // Repeated calls are ignored while overlayReady, so the bitmap keeps the canvas size of
        // the first call until releaseOverlay; Bitmap.createBitmap throws if canvasRect is still
        // empty.
        if (!overlayReady) {
            overlayCanvas = new Canvas();
            overlayCanvas.drawColor(Color.TRANSPARENT);
            overlayCanvas.save(Canvas.ALL_SAVE_FLAG);
            overlayBitmap = Bitmap.createBitmap((int) canvasRect.width(),
                    (int) canvasRect.height(),
                    Bitmap.Config.ARGB_4444);
            overlayCanvas.setBitmap(overlayBitmap);
            overlayReady = true;
            doodlePoints = new ArrayList<>();
        }
    }

    //释放涂鸦画布资源
    public void releaseOverlay() {
        // Afterwards doodlePoints is null until the next initOverlay, which startDoodle and
        // drawDoodle trigger lazily.
        if (overlayReady) {
            clearCanvas(overlayCanvas);
            overlayBitmap.recycle(); //释放内存
            overlayBitmap = null;
            overlayCanvas = null;
            currentPath = null;
            overlayReady = false;
            drawing = false;
            lastX = -1.0f;
            lastY = -1.0f;
            doodlePoints.clear();
            doodlePoints = null;
        }
    }

    /**
     * Opens a new stroke; setting drawing makes onDraw show the overlay even when showOverlay is
     * false, and the clamped first point is drawn as a dot and recorded.
     */
    public void startDoodle(float x, float y) {
        if (!overlayReady)
            initOverlay();
        drawing = true;
        currentPath = new Path();
        //处理该点的有效性
        lastX = clampX(x);
        lastY = clampY(y);
        currentPath.moveTo(lastX, lastY);
        overlayCanvas.drawPath(currentPath, doodlePaint);
        overlayCanvas.drawPoint(lastX, lastY, doodlePaint);
        invalidate();
        //将该点添加到集合中
        PointF point1 = new PointF(lastX, lastY);
        doodlePoints.add(point1);
    }

    //画的过程中的点
    public void continueDoodle(float x, float y) {
        drawing = true;
        if (currentPath == null) {//可能第一个点的ACTION_DOWN没有传递
            startDoodle(x, y);
        } else {
            //处理该点的有效性
            float x2 = clampX(x);
            float y2 = clampY(y);
            // Clamped duplicates, e.g. a finger held still or pinned at an edge, neither extend
            // the path nor add a point.
            if (lastX != x2 || lastY != y2) {
                // The previous point is the control and the curve ends at the midpoint, e.g. last
                // (0,0) and new (10,4) end the curve at (5,2), so the drawn line trails the finger
                // by half a segment.
                currentPath.quadTo(lastX, lastY, (lastX + x2) / 2,   //贝塞尔曲线
                        (lastY + y2) / 2);
                overlayCanvas.drawPath(currentPath, doodlePaint);
                invalidate();
                lastX = x2;
                lastY = y2;
                //将该点添加到集合中
                PointF point = new PointF(x2, y2);
                doodlePoints.add(point);
            }
        }
    }

    /**
     * The path ends at the midpoint toward the release point, while the clamped release point
     * itself is recorded; without a current path only the state is reset.
     */
    public void endDoodle(float x, float y) {
        if (currentPath != null) {//确保来了ACTION_DOWN..MOVE..
            //处理该点的有效性
            float x2 = clampX(x);
            float y2 = clampY(y);
            currentPath.quadTo(lastX, lastY, (lastX + x2) / 2, (lastY + y2) / 2);
            overlayCanvas.drawPath(currentPath, doodlePaint);
            invalidate();
            //将该点添加到集合中
            PointF point = new PointF(x2, y2);
            doodlePoints.add(point);
        }
        lastX = -1.0f;
        lastY = -1.0f;
        currentPath = null;
        // drawing stays true so the finished stroke remains visible.
        drawing = true;
    }

    /**
     * Replays a stroke from a flat x0,y0,x1,y1 array in canvas coordinates, and an empty or
     * odd-length array is only logged; drawing is cleared so visibility follows show, and no
     * points go into doodlePoints.
     */
    public void drawDoodle(float[] fCoordinates, boolean show) {
        if (fCoordinates.length > 0 && (fCoordinates.length % 2 == 0)) {
            if (!overlayReady)
                initOverlay();
            drawing = false;
            Path path = new Path();
            float cx = fCoordinates[0];
            float cy = fCoordinates[1];
            path.moveTo(cx, cy);
            overlayCanvas.drawPath(path, doodlePaint);
            overlayCanvas.drawPoint(cx, cy, doodlePaint);
            int i;
            // Two values give just a dot, four a straight segment, and longer arrays midpoint
            // curves, e.g. {0,0,10,0,20,10} gives curves ending at (5,0) and (15,5), then lineTo
            // reaches (20,10).
            if (fCoordinates.length == 2) {
                cx = fCoordinates[0];
                cy = fCoordinates[1];
            } else if (fCoordinates.length == 4) {
                cx = fCoordinates[2];
                cy = fCoordinates[3];
            } else {
                for (i = 2; i < fCoordinates.length; i += 2) {
                    path.quadTo(cx, cy, (fCoordinates[i] + cx) / 2, (fCoordinates[i + 1] + cy) / 2);
                    overlayCanvas.drawPath(path, doodlePaint);
                    cx = fCoordinates[i];
                    cy = fCoordinates[i + 1];
                }
            }
            // The final lineTo reaches the last coordinate itself, unlike endDoodle, whose path
            // stops at a midpoint.
            path.lineTo(cx, cy);
            overlayCanvas.drawPath(path, doodlePaint);
            showOverlay = show;
            // Without show the strokes are drawn into the overlay but stay hidden until
            // showOverlay or drawing is set.
            if (show)
                invalidate();
        } else {
            Log.e("DICOM", "DrawDoodle fCoordinates.length:" + fCoordinates.length);
        }
    }

    //判断X是否在图像显示区域内
    private float clampX(float x) {
        // Only values outside displayRect are moved, and only those are then limited to the
        // canvas, e.g. with displayRect.left -50, x -80 becomes 0 but x -20 stays -20.
        if (x < displayRect.left) {
            x = displayRect.left;
            if (x < 0.0f)
                x = 0.0f;
        }
        if (x > displayRect.right) {
            x = displayRect.right;
            if (x > canvasRect.width())
                x = canvasRect.width();
        }
        return x;
    }

    //判断Y是否在图像显示区域内
    private float clampY(float y) {
        // Same rule as clampX on the vertical axis, bounded by displayRect and canvas height.
        if (y < displayRect.top) {
            y = displayRect.top;
            if (y < 0.0f)
                y = 0.0f;
        }
        if (y > displayRect.bottom) {
            y = displayRect.bottom;
            if (y > canvasRect.height())
                y = canvasRect.height();
        }
        return y;
    }

    /**
     * 设置AI异常点标注数据
     *
     * @param shapes 标注点信息
     */
    public void setShapes(ArrayList<PACSSmallPicBean.ShapeDesc> shapes) {
        // Replaces the circle markers, and null or empty input just clears them; this also enables
        // polygon markers, and a redraw is always requested.
        showAiMarks = true;
        shapeDescs.clear();
        if (shapes != null && shapes.size() > 0) {
            shapeDescs.addAll(shapes);
        }
        invalidate();
    }

    /**
     * 新版标注点数据交给dicom进行标注
     *
     * @param nodes bounds和rois标注点数据
     */
    public void setAiNodes(Node nodes) {
        // nodes must not be null. Both polygon lists are replaced, but a redraw is requested only
        // when some data arrived, so empty input leaves old marks on screen until the next redraw.
        showAiMarks = true;
        boundsLists.clear();
        roisLists.clear();
        List<List<NodePoint>> boundsPoint = nodes.getBounds();
        if (boundsPoint != null && boundsPoint.size() > 0) {
            boundsLists.addAll(boundsPoint);
        }

        List<List<NodePoint>> roisPoint = nodes.getRois();
        if (roisPoint != null && roisPoint.size() > 0) {
            roisLists.addAll(roisPoint);
        }

        if (boundsLists.size() > 0 || roisLists.size() > 0) {
            Logger.logInfo("添加数据完成，准备绘制新版AI涂鸦 lastImageNo = " + lastImageNo + "\tcurrentImageNo = " + currentImageNo);
            invalidate();
        }
    }

    /**
     * bounds、roi分别绘制
     *
     * @param canvas
     */
    private void drawBounds(Canvas canvas) {
        // Polygons are skipped whenever the displayed image reaches past any canvas edge, e.g.
        // while zoomed in or panned; drawShapes has no such check.
        if (displayRect.left < canvasRect.left
                || displayRect.top < canvasRect.top
                || displayRect.right > canvasRect.right
                || displayRect.bottom > canvasRect.bottom) {
            return;
        }
        // Both rectangles are packed once and shared by every polygon in both lists.
        float[] fDecodeRect = {displayRect.left, displayRect.top, displayRect.right, displayRect.bottom};
        float[] fImageRect = {imageBounds.left, imageBounds.top, imageBounds.right, imageBounds.bottom};
        for (List<NodePoint> pointList : boundsLists) {
            drawNodeList(canvas, fDecodeRect, fImageRect, pointList, "boundsPoint");
        }
        for (List<NodePoint> pointList : roisLists) {
            drawNodeList(canvas, fDecodeRect, fImageRect, pointList, "roisPoint");
        }
    }

    /**
     * 绘制异常点
     *
     * @param canvas     画布
     * @param fDecodeRect
     * @param fImageRect
     * @param pointList  异常点集合
     * @param TAG        绘制类型（boundsPoint-bounds ; roisPoint-roi）
     */
    private void drawNodeList(Canvas canvas, float[] fDecodeRect, float[] fImageRect, List<NodePoint> pointList, String TAG) {
        if (pointList == null || pointList.size() < 1) {
            return;
        }

        //ps:图像坐标系统x轴从左向右，y轴从上到下(图像左上角是原点)
        // displayRect:显示在控件上的映射图像里，图像显示区域的坐标。
        List<Float> coordinatesList = new ArrayList<>();
        // Points are flattened to x,y pairs for GetDoodlePosition, and the converted values are
        // read back from the same array.
        for (NodePoint point : pointList) {
            coordinatesList.add(point.getNodeX());
            coordinatesList.add(point.getNodeY());
        }
        float[] coordinates = new float[coordinatesList.size()];
        for (int i = 0; i < coordinatesList.size(); i++) {
            coordinates[i] = coordinatesList.get(i);
        }

        new DcmtkJni().GetDoodlePosition((int) canvasRect.width(),
                (int) canvasRect.height(),
                fDecodeRect,
                fImageRect,
                false,
                coordinates);//图像坐标数组

        //实例化画笔并初始化属性及其样式
        Paint paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        paint.setDither(true);
        //画笔颜色
        paint.setColor(getResources().getColor(R.color.blue));
        //画笔的样式
        paint.setStyle(Paint.Style.STROKE);
        //该属性设置绘制时各图形的结合方式，如平滑情况等
        paint.setStrokeJoin(Paint.Join.ROUND);
        //设置笔刷的图形样式(如圆形样式)
        paint.setStrokeCap(Paint.Cap.ROUND);
        //设置线宽度
        paint.setStrokeWidth(2);

        List<NodePoint> points = new ArrayList<>();
        for (int i = 0; i < coordinates.length; i += 2) {
            // Each converted pair becomes a vertex, and the final lineTo back to the first vertex
            // closes the polygon.
            points.add(new NodePoint(coordinates[i], coordinates[i + 1]));
        }
        Path path = new Path();
        NodePoint point0 = points.get(0);
        path.moveTo(point0.getNodeX(), point0.getNodeY()); // 此点为多边形的起点
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).getNodeX(), points.get(i).getNodeY());
        }
        path.lineTo(point0.getNodeX(), point0.getNodeY());
        canvas.drawPath(path, paint);
        Logger.logInfo("绘制新版AI涂鸦 lastImageNo = " + lastImageNo + "\tcurrentImageNo = " + currentImageNo);
        // As in drawShapes, this marks the current image as having drawn AI marks.
        lastImageNo = currentImageNo;
    }

    private void clearCanvas(Canvas canvas) {
        if (canvas != null) {
            Paint p = new Paint();
            // CLEAR zeroes every pixel, alpha included, which drawing a transparent colour in the
            // default mode would not do.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    }

    public void checkImageChanged() {
        // lastImageNo advances only when a marker is drawn, so after a switch this clears on every
        // call until markers are drawn for the new image; manual doodles are wiped too.
        if (lastImageNo != currentImageNo) {
            clearAnnotations();
        }
    }

    /**
     * 清除屏幕上所有标注
     */
    public void clearAnnotations() {
        // Clears overlay pixels and all marker and point data but keeps the overlay bitmap and
        // showAiMarks, so new data can be drawn without reinitializing.
        if (overlayCanvas != null)
            clearCanvas(overlayCanvas);
        if (doodlePoints != null) {
            Logger.logInfo("清空手动涂鸦记录点");
            doodlePoints.clear();
        }
        if (shapeDescs != null && shapeDescs.size() > 0) {
            Logger.logInfo("清空腾讯AI异常点 lastImageNo = " + lastImageNo + "\tcurrentImageNo = " + currentImageNo);
            shapeDescs.clear();
        }
        if (boundsLists != null && boundsLists.size() > 0) {
            Logger.logInfo("清空新版AI异常点 boundsPoint");
            boundsLists.clear();
        }
        if (roisLists != null && roisLists.size() > 0) {
            Logger.logInfo("清空新版AI异常点 roisPoint");
            roisLists.clear();
        }
        invalidate();
    }

    //清除掉资源
    public void releaseImage() {
        // After this, image is null and onDraw paints nothing until a new bitmap is assigned;
        // System.gc only requests a collection.
        if (image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
            System.gc();
        }
    }

    /**
     * 用于判断图像是否切换
     *
     * @param imageNo 当前图像ID
     */
    public void setCurrentImageNo(int imageNo) {
        // Only records the number; annotations are cleared only when checkImageChanged is called.
        currentImageNo = imageNo;
    }
}
