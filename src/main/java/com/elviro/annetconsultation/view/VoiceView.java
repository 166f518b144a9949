/*
 * Draws a moving voice-style waveform. Evenly spaced points drift right by 1.7 px on each 10 ms
 * tick. Each point's height is scaled by an envelope that is zero at both edges and highest at
 * mid-width. New points enter at the left as old ones drop off the right. After each tick the
 * points are turned into anchors and Bezier control points, and onDraw strokes the smooth curve.
 * The first measure seeds the points and sizes, and ticking runs only while the window has focus.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.bean.VoicePoint;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceView extends View {
    private int viewHeight;
    private int viewWidth;

    // 画笔
    private Paint paint;

    // 路径
    private Path path;


    // Y方向中心坐标
    private float centerY;

    // 当前波形线幅度高度
    private float amplitude = 80.0f;

    // 添加新点的平移距离阈值
    private float threshold = 200.0f;

    // 点之间的间距
    private float pointSpacing;

    // 波形线X方向起始坐标
    private float startX;

    // 存储点的列表
    private LinkedList<VoicePoint> points;

    // 生成点的数量
    private int pointCounter = 0;

    // 下一个点是否为波峰（除去0点的偶数位）
    private boolean nextPeakUp = true;

    // 左半段振幅曲线系数
    private double riseFactor;

    // 右半段振幅曲线系数
    private double fallFactor;

    // 刷新定时器
    private Timer timer;

    // 刷新任务
    private RefreshTask task;

    // 平移距离计数器
    private float scrollOffset;

    // ★存储前锚点
    private List<Point> anchorPoints = new ArrayList<>();

    // ★存储前中点
    private List<Point> midPoints = new ArrayList<>();

    // ★存储后中点
    private List<Point> midPointsSecond = new ArrayList<>();

    // ★存储控制点
    private List<Point> controlPoints = new ArrayList<>();

    // ★是否保留第一组
    private boolean keepFirst = true;

    // ★是否测量
    private boolean measured = false;

    /**
     * 构造方法1
     */
    public VoiceView(Context context) {
        super(context);
        initState();
    }

    /**
     * 构造方法2
     */
    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * 构造方法3
     */
    public VoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    /**
     * 重置贝塞尔曲线轨迹路径
     */
    private void rebuildPath() {
        // The lists are cleared and then rebuilt in dependency order, each stage reading the one
        // before it. Without the clears, each tick would append to the previous tick's entries.
        anchorPoints.clear();
        midPoints.clear();
        midPointsSecond.clear();
        controlPoints.clear();
        buildAnchors(points);
        buildMidPoints(anchorPoints);
        buildMidPointsSecond(midPoints);
        buildControlPoints(anchorPoints, midPoints, midPointsSecond);
    }

    /**
     * 创建贝塞尔锚点
     *
     * @param points 保存VoicePoint的链表
     */
    private void buildAnchors(LinkedList<VoicePoint> points) {

        List<VoicePoint> showPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            // When keepFirst is false, index 0 (the point most recently added at the left edge) is
            // left out. addPoint keeps 12 points in that mode.
            if (keepFirst) {
                showPoints.add(points.get(i));
                continue;
            }
            if (i == 0) {
                continue;
            }
            showPoints.add(points.get(i));
        }

        for (int i = 0; i < showPoints.size(); i++) {
            // The two outer points sit on the center line and zero-type points are dropped, so the
            // anchors are the ends plus the peaks and troughs. The peak or trough next to each end
            // is also pinned to the center. For the seed types 0,1,0,-1,0,1,0,-1,0,1,0 this gives
            // 7 anchors, and only the middle 3 keep their real heights.
            if (i == 0 || i == showPoints.size() - 1) {
                anchorPoints.add(new Point((int) showPoints.get(i).getX(), (int) centerY));
                continue;
            }
            if (showPoints.get(i).getPointType() == 0) {
                continue;
            }
            if (1 == i || showPoints.size() - 2 == i) {
                anchorPoints.add(new Point((int) showPoints.get(i).getX(), (int) centerY));
                continue;
            }
            anchorPoints.add(new Point((int) showPoints.get(i).getX(), (int) showPoints.get(i).getY()));

        }
    }

    /**
     * 创建相邻锚点之间的中点
     *
     * @param anchors 锚点
     */
    private void buildMidPoints(List<Point> anchors) {
        // Returns one point fewer than it is given: the midpoint of each neighbouring pair, using
        // integer division.
        for (int i = 0; i < anchors.size(); i++) {
            if (i == anchors.size() - 1) {
                break;
            }
            Point point = new Point((anchors.get(i + 1).x + anchors.get(i).x) / 2, (anchors.get(i + 1).y + anchors.get(i).y) / 2);
            midPoints.add(point);
        }
    }

    /**
     * 创建相邻中点之间的中点
     *
     * @param anchors 中点
     */
    private void buildMidPointsSecond(List<Point> anchors) {
        for (int i = 0; i < anchors.size(); i++) {
            if (i == anchors.size() - 1) {
                break;
            }
            Point point = new Point((anchors.get(i + 1).x + anchors.get(i).x) / 2, (anchors.get(i + 1).y + anchors.get(i).y) / 2);
            midPointsSecond.add(point);
        }
    }

    /**
     * 创建贝塞尔控制点
     *
     * @param anchors      锚点
     * @param midPoints    前中点
     * @param midPointsSec 后中点
     */
    private void buildControlPoints(List<Point> anchors, List<Point> midPoints,
        List<Point> midPointsSec) {
        // For each interior anchor, the segment joining the midpoints on either side of it is
        // shifted so that its midpoint lands on the anchor. The shifted ends become that anchor's
        // left and right control points, stored in pairs, so the curve passes smoothly through the
        // anchor. Example: anchors (0,0), (100,50) and (200,0) give midpoints (50,25) and
        // (150,25), whose midpoint is (100,25). The shift is therefore (0,25), and the controls
        // are (50,50) and (150,50).
        Point leftPoint, rightPoint;
        for (int i = 0; i < anchors.size(); i++) {
            if (i == 0 || i == anchors.size() - 1) {
                continue;
            }
            leftPoint = new Point();
            rightPoint = new Point();
            leftPoint.x = midPoints.get(i - 1).x + (anchors.get(i).x - midPointsSec.get(i - 1).x);
            leftPoint.y = midPoints.get(i - 1).y + (anchors.get(i).y - midPointsSec.get(i - 1).y);
            rightPoint.x = midPoints.get(i).x + (anchors.get(i).x - midPointsSec.get(i - 1).x);
            rightPoint.y = midPoints.get(i).y + (anchors.get(i).y - midPointsSec.get(i - 1).y);
            controlPoints.add(leftPoint);
            controlPoints.add(rightPoint);
        }
    }

    /**
     * 获取这一轮当前生成的该是什么顶点, 循规则上下交织进行
     *
     * @return 顶点类型
     */
    private int getCurrentPointType() {
        int type = 0;
        // Remainder 1 gives type 1, remainder 3 gives -1, and 0 or 2 give 0. From counter 13 on,
        // the types therefore run 1, 0, -1, 0 and repeat.
        switch (pointCounter % 4) {
            case 0:
                break;
            case 1:
                // 波峰：1
                type = 1;
                nextPeakUp = true;
                break;
            case 2:
                break;
            case 3:
                // 波谷：-1
                type = -1;
                nextPeakUp = false;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 初始化属性
     */
    private void initState() {
        // 链表，存储波峰波谷点
        points = new LinkedList<>();

        // 刷新定时器
        timer = new Timer();

        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        // 初始化路径
        path = new Path();
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移出窗口时停止刷新，窗口再获得焦点时重新开启
        stopTimer();
    }

    /**
     * 暂停刷新定时器
     */
    private void stopTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        timer.cancel();
        // 已取消的Timer不能再调度，重新创建
        timer = new Timer();
    }

    /**
     * 开启刷新定时器
     */
    private void startTimer() {
        // The earlier task is cancelled first, so repeated focus gains never leave two tasks
        // moving the wave at double speed.
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new RefreshTask(updateHandler);
        timer.schedule(task, 0, 10);
    }

    /**
     * 设置测量尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only on the first measure; later size changes do not recompute the sizes or reseed
        // the points.
        if (!measured) {
            Logger.logInfo("onMeasure");
            measured = true;
            // Example for an 800 px wide view: threshold is 200, pointSpacing 100 and startX -200.
            // The envelope factor is 270 divided twice by 160000, so the envelope peaks at 270 px
            // at x = 400.
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
            // 计算Y方向中心坐标
            centerY = viewHeight / 2;

            // 计算表现阈值
            threshold = viewWidth / 4;
            // 计算点距
            pointSpacing = threshold / 2.0f;

            // 计算X方向起始坐标
            startX = -threshold;

            // 计算左半段振幅曲线系数
            riseFactor = 270.0f / (viewWidth * viewWidth / 4) / (viewWidth * viewWidth / 4);

            // 计算右半段振幅曲线系数
            fallFactor = 270.0f / (viewWidth * viewWidth / 4) / (viewWidth * viewWidth / 4);

            // 循环添加11个零点、波峰和波谷点
            for (int i = 0; i < 11; i++) {
                // Seeds 11 points on the center line, one spacing apart from startX to the full
                // width (-200 to 800 in the example). Their types alternate 0,1,0,-1 and the
                // sequence ends in 0.
                VoicePoint point = new VoicePoint();
                point.setY(centerY);
                if (i % 2 == 1) {
                    if (nextPeakUp) {
                        point.setPointType(1);
                        addPoint(point);
                        nextPeakUp = false;
                    } else {
                        point.setPointType(-1);
                        addPoint(point);
                        nextPeakUp = true;
                    }
                } else if (i % 2 == 0) {
                    point.setPointType(0);
                    addPoint(point);
                }
            }

            rebuildPath();
        }
    }

    /**
     * 添加1个点到链表
     *
     * @param point 新点
     */
    private void addPoint(VoicePoint point) {
        // Counters 1 to 11 are the seed points and 12 is the first point added by the handler.
        // From 13 on, the type passed in is replaced by the 4-step cycle.
        pointCounter++;
        //除去最初一轮固定升降，其后顶点将按规则升降
        if (pointCounter > 12) {
            Logger.logInfo("位置"+getCurrentPointType());
            point.setPointType(getCurrentPointType());
        }
        // 若链表中的点数目不足11个，直接在最后添加。（横坐标＝上一个点的横坐标＋点间距）
        if (points.size() < 11) {
            if (points.size() == 0) {
                // 第一个点
                point.setX(startX);
            } else {
                // 其他点
                point.setX(points.getLast().getX() + pointSpacing);
            }
            // 加入列表
            points.add(point);
        } else {
            // 否则，删除最后一个点，并将新点加入开头
            if (points.size() == 11 && keepFirst) {
                points.removeLast();
            } else if (!keepFirst && points.size() == 12) {
                points.removeLast();
            }
            // 横坐标为起始坐标
            point.setX(startX);
            points.addFirst(point);
        }
    }


    @Override protected void onDraw(Canvas canvas) {
        Logger.logInfo("onDraw");
        drawWave(canvas);
    }

    /**
     * 路径贝塞尔曲线处理
     *
     * @param canvas 画布
     */
    private void drawWave(Canvas canvas) {
        paint.setColor(Color.BLACK);
        // 重置路径
        path.reset();
        // 连接各个顶点
        for (int i = 0; i < anchorPoints.size(); i++) {
            if (i == 0) {
                path.moveTo(anchorPoints.get(i).x, anchorPoints.get(i).y);
                path.quadTo(controlPoints.get(i).x, controlPoints.get(i).y, anchorPoints.get(i + 1).x, anchorPoints.get(i + 1).y);
            } else if (i < anchorPoints.size() - 2) {
                path.cubicTo(controlPoints.get(i * 2 - 1).x, controlPoints.get(i * 2 - 1).y, controlPoints.get(i * 2).x, controlPoints.get(i * 2).y, anchorPoints.get(i + 1).x, anchorPoints.get(i + 1).y);
            } else if (i == anchorPoints.size() - 2) {
                path.moveTo(anchorPoints.get(i).x, anchorPoints.get(i).y);
                path.quadTo(controlPoints.get(controlPoints.size() - 1).x, controlPoints.get(controlPoints.size() - 1).y, anchorPoints.get(i + 1).x, anchorPoints.get(i + 1).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 线程刷新类
     */
    class RefreshTask extends TimerTask {
        Handler handler;

        public RefreshTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer's background thread and only posts an empty message, so point
            // updates and drawing stay on the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * 主线程Handler
     */
    Handler updateHandler = new Handler() {
        // The handler is bound to the looper of the thread that built the view, normally the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            // 滑动x坐标，
            scrollOffset += 1.7f;
            // 更新链表中的各个点
            for (int i = 0; i < points.size(); i++) {
                points.get(i).setX(points.get(i).getX() + 1.7f);
                float currentX = points.get(i).getX();
                // The envelope is a quartic that rises from 0 at x = 0 to its peak at mid-width
                // and falls back to 0 at viewWidth. With an 800 px width, x = 200 gives about
                // 16.9. For a point outside (0, viewWidth] the field is not recomputed, so it
                // keeps the value left by the previous point.
                if (currentX > 0 && currentX <= viewWidth / 2) {
                    amplitude = Float.parseFloat(currentX * (currentX * currentX * currentX) * riseFactor + "");
                } else if (currentX > viewWidth / 2 && currentX <= viewWidth) {
                    amplitude = Float.parseFloat(fallFactor * (currentX - viewWidth) * (currentX - viewWidth) * (currentX - viewWidth) * (currentX - viewWidth) + "");
                }
                // Type -1 moves the point up by the amplitude, since screen y grows downward. Type
                // 1 moves it down, and type 0 keeps it on the center line.
                switch (points.get(i).getPointType()) {
                    case -1:
                        points.get(i).setY(centerY - amplitude);
                        break;
                    case 0:
                        points.get(i).setY(centerY);
                        break;
                    case 1:
                        points.get(i).setY(centerY + amplitude);
                        break;
                    default:
                        break;
                }
            }

            // 判断链表中添加的点是否到达阈值threshold
            if (scrollOffset >= threshold - 0.85f && scrollOffset < threshold + 0.85f) {
                VoicePoint point = new VoicePoint();
                point.setY(centerY);
                addPoint(point);
                scrollOffset = 0;
                // 点距控制
            } else if (scrollOffset >= pointSpacing - 0.85f && scrollOffset < pointSpacing + 0.85f) {
                addPoint(new VoicePoint());
            }

            // 重绘路径
            rebuildPath();
            Logger.logInfo("updateHandler");
            // Schedules onDraw, which strokes the curve from the anchors and controls just
            // rebuilt.
            invalidate();
        }
    };

}
