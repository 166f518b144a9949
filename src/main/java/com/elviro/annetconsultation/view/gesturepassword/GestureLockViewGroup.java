/*
 * Lays out nine GestureLockView cells in a 3x3 grid, tracks a finger drag across them, and
 * compares the ordered list of touched cell ids with a stored answer. onMeasure fixes the square
 * size, creates the cells once and records each cell's Rect in cellRectMap. onLayout places the
 * cells from that map, and the touch code uses the same map to find hits and cell centers. Touch
 * events fill selectedIds, which onDraw joins into a path. On lift the result goes to up to two
 * listeners, is shown briefly in a result colour, and is cleared after a delay posted to a
 * Handler.
 */
package com.elviro.annetconsultation.view.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elviro.annetconsultation.ui.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手势密码 GestureLockViewGroup
 */

public class GestureLockViewGroup extends ViewGroup {


    /**
     * The no-argument Handler binds to the constructing thread's looper, so the delayed resets run
     * on the thread that created the view.
     */
    private Handler handler = new Handler();
    /**
     * resultShown is true between finger lift and the delayed reset. isCorrect stays null whenever
     * no result has been computed, and onDraw checks it before picking the mismatch colour.
     */
    private boolean resultShown = false;
    private Boolean isCorrect = null;

    /**
     * 保存所有的GestureLockView
     */
    private ArrayList<GestureLockView> cells = new ArrayList<>();

    private Paint paint;
    private Path path;

    /**
     * GestureLockViewGroup的尺寸
     */
    private int gestureSize;
    /**
     * 每个GestureLockView的尺寸
     */
    private int childSize;

    /**
     * 记录每个GestrueLockView对应的Rect区域
     */
    private HashMap<Rect, GestureLockView> cellRectMap = new HashMap<>();

    /**
     * 保存用户选择的答案
     */
    private List<Integer> selectedIds = new ArrayList<>();

    /**
     * 正确密码
     */
    private List<Integer> answer = new ArrayList<>();

    /**
     * 触摸点坐标
     */
    private Point touchPoint = new Point();

    /**
     * 监听接口
     */
    private GestureSelectionListener listener;

    /**
     * A second, independent listener; unlike listener it receives selection counts and the
     * attempt-limit signal rather than the id list.
     */
    private OnGestureLockListener lockListener;
    /**
     * 剩余可尝试次数
     */
    private int tryTimes = 5;


    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        path = new Path();
        //设置画笔的笔触样式
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DialogUtil.dpToPx(getContext(), 3));
        // A ViewGroup skips onDraw by default; the gesture lines are drawn there.
        setWillNotDraw(false);
    }

    /**
     * Runs on every measure pass but returns at once once the nine cells are children, so cells
     * and their rectangles are built from the first measured size only. Ids 0 to 8 serve both as
     * indexes into cells and as the values stored in selectedIds and answer.
     */
    private void createCells() {
        if( getChildCount()!=0 ){
            return;
        }

        int columnWidth = gestureSize / 3;
        // Example: gestureSize 900 gives columnWidth 300, offset 50 and childSize 200. Each cell
        // then has 50px on either side, centered in its column, and the cell at row 2, column 1
        // (id 7) gets Rect(350, 650, 550, 850).
        int offset = gestureSize / 18;
        if (cells == null) {
            cells = new ArrayList<>();
        } else if (cells.size() == 0) {
            //创建GestureLockView
            for (int i = 0; i < 9; i++) {
                GestureLockView view = new GestureLockView(getContext());
                view.setId(i);
                // Passes the fixed size so the child's own onMeasure uses childSize instead of
                // whatever measureChildren hands it.
                view.setMeasuredParams(childSize);
                cells.add(view);
                addView(view);
            }
        }

        //计算每个GestureLockView对应的Rect区域，尺寸为childSize
        //每个View的大小应该为gestureSize / 3 * 2 / 3
        Rect r;
        Integer id;
        GestureLockView v;
        for (int j = 0; j < 3; j++) {        //行
            for (int k = 0; k < 3; k++) {    //列
                // Row-major id, column + row * 3, which matches the id set when the cell was
                // created, so cells.get(id) returns that view.
                id = k + j * 3;
                v = cells.get(id);
                r = new Rect(   k * columnWidth + offset,
                                j * columnWidth + offset,
                                k * columnWidth + childSize + offset,
                                j * columnWidth + childSize + offset);
                cellRectMap.put(r, v);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = gestureSize = getMeasuredHeight();
        int width = getMeasuredWidth();

        // The smaller side is used so the 3x3 grid stays square inside a non-square view.
        gestureSize = width > height ? height : width;

        float v = gestureSize / 3f;
        // Two thirds of a column; the remaining third is split evenly by offset on both sides of
        // the cell.
        childSize = (int) (v * 0.6666667f);

        //生成9个cell

        createCells();

        // Runs after createCells so cells added in this pass are measured in the same pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //设置每个cell的位置
        Rect rect;
        // The Rects are in this group's own coordinates, so l, t, r and b are not needed; each
        // cell is laid out at its precomputed square.
        for (Rect key : cellRectMap.keySet()) {
            rect = key;
            GestureLockView cell = cellRectMap.get(rect);
            if (cell == null) continue;
            cell.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Before lift, and after a reset, the normal line colour is used; only a shown mismatch
        // switches to the error colour.
        if (selectedIds.size() > 0) {
            if(resultShown && isCorrect != null){
                if (!isCorrect) {   //答案错误时显示红色
                    paint.setColor(0xfffa4f35);
                } else{
                    paint.setColor(0xff0099ee);
                }
            }else{
                paint.setColor(0xff0099ee);
            }

            path.reset();

            GestureLockView v;
            int index;
            for (int i = 0; i < selectedIds.size(); i ++) {
                index = selectedIds.get(i);
                v = cells.get(index);
                Point cellCenter = getCellCenter(v);
                // A cell missing from cellRectMap aborts the whole path for this frame instead of
                // drawing a partial one.
                if (cellCenter == null) {
                    return;
                }
                if (i == 0) {
                    path.moveTo(cellCenter.x, cellCenter.y);
                } else {    //后面的连线
                    path.lineTo(cellCenter.x, cellCenter.y);
                }
            }

            //未抬手时连线到触摸点
            if (selectedIds.size() > 0 && !resultShown) {
                // While the finger is down the path is extended to the current touch point, giving
                // a trailing line; after lift only the cell-to-cell segments remain.
                path.lineTo(touchPoint.x, touchPoint.y);
            }

            canvas.drawPath(path, paint);
        }
    }

    /**
     * 根据GestureLockView计算它对应所在Rect的中心点的Point
     */
    private Point getCellCenter(GestureLockView v) {
        // Searches the map entries one by one for the value equal to v. rect is cleared after each
        // miss, so a failed search leaves it null and the method returns null.
        Rect rect = null;

        for (Rect key : cellRectMap.keySet()) {
            rect = key;
            if (cellRectMap.get(key).equals(v)) {
                break;
            }
            rect = null;
        }
        Point cellCenter = null;
        if (rect == null) {
        } else {
            // Center of the cell's rectangle; for example Rect(350, 650, 550, 850) gives (450,
            // 750).
            int centerX = (rect.left + rect.right) / 2;
            int centerY = (rect.top + rect.bottom) / 2;
            cellCenter = new Point(centerX, centerY);
        }
        return cellCenter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The position is stored for every action so onDraw can draw the trailing segment to the
        // finger.
        touchPoint.set(x, y);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears any previous selection at once, including one still showing
                // its result. The pending delayed reset then finds resultShown false and does
                // nothing.
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                GestureLockView v = getCellAt(x, y);
                // The contains check lets each cell join only once, and cells are appended in the
                // order the finger enters them.
                if (v != null && !selectedIds.contains(v.getId())) {
                    v.setmCurrentStatus(GestureLockView.GestureStatus.STATUS_SELECT);
                    selectedIds.add(v.getId());
                    if (listener != null) {
                        // The listener gets the live selectedIds list, which reset later clears in
                        // place.
                        listener.onSelectionChanged(selectedIds);
                    }
                    if (lockListener != null) {
                        lockListener.onMatchedNumChanged(selectedIds.size());
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Also runs when no cell was touched: with an empty answer that counts as a match,
                // and with a non-empty answer as a mismatch.
                isCorrect = isAnswerMatched();
                if (listener != null) {
                    listener.onFinished(isCorrect, selectedIds);
                }
                if (lockListener != null) {
                    lockListener.onGestureEvent(isCorrect);
                    // tryTimes only decreases when lockListener is set. Starting from 5, the fifth
                    // mismatch brings it to 0 and calls onUnmatchedExceedBoundary, and each later
                    // mismatch calls it again because the count keeps falling.
                    if (!isCorrect && --tryTimes <= 0) {
                        lockListener.onUnmatchedExceedBoundary();
                    }
                }
                // Set after the listeners run, so the redraw shows the result colour and drops the
                // trailing segment.
                resultShown = true;
                invalidate();
                    if (isCorrect) {
                        // The runnable checks resultShown so it does nothing if a new ACTION_DOWN
                        // has already reset the view. A mismatch stays on screen for 500 ms
                        // instead of 200 ms.
                        handler.postDelayed(() -> {
                            if(resultShown) {
                                reset();
                                invalidate();
                            }
                        }, 200);
                    } else { // 答案错误时提示显示更久
                        handler.postDelayed(() -> {
                            if(resultShown) {
                                reset();
                                invalidate();
                            }
                        }, 500);
                    }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Restores each selected cell to the outline state before the ids are cleared, since cells are
     * found by those ids. The caller must invalidate to redraw the lines.
     */
    private void reset() {
        //遍历所有选中的gestureView的id，将选中的view重置
        for (int i = 0; i < selectedIds.size(); i ++) {
            int index = selectedIds.get(i);
            GestureLockView v = cells.get(index);
            v.setmCurrentStatus(GestureLockView.GestureStatus.STATUS_ON_SELECT);
        }
        selectedIds.clear();
        resultShown = false;
        isCorrect = null;
    }

    /**
     * 判断该坐标是否在这个GestureLockView这个圆点内
     */
    public GestureLockView getCellAt(int x, int y) {
        Rect rect = null;

        for (Rect key : cellRectMap.keySet()) {
            rect = key;
            // The comparisons are strict, so a point on a rectangle's edge or in the gaps between
            // cells hits nothing. With gestureSize 900, x = 320 lies between the first two columns
            // and returns null.
            if (x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                break;
            }
            rect = null;
        }

        if (rect == null) {
            return null;
        } else {
            return cellRectMap.get(rect);
        }
    }

    /**
     * 判断答案是否匹配成功
     */
    public boolean isAnswerMatched() {

        // An empty answer means no password is set, so any pattern matches, even an empty one.
        if (answer == null || answer.size() == 0) {
            return true; //默认无密码
        }
        if (selectedIds == null || selectedIds.size() != answer.size()) {
            return false;
        }

        // Compares in order, and i only reaches answer.size() when no element differs. For
        // example, answer [0,4,8] against [0,4,6] stops at i = 2 and returns false.
        int i = 0;
        for (; i < answer.size() ; i++) {
            if (!answer.get(i).equals( selectedIds.get(i))) {
                break;
            }
        }
        if (i == answer.size()) {
            return true;
        }
        return false;
    }

    /**
     * 设置正确的密码
     * @param answer 密码
     */
    public void setmAnswer(List<Integer> answer) {
        //复制一份密码
        this.answer.clear();
        // The ids are copied into the field, so later changes to the caller's list do not touch
        // the answer. Null leaves the answer empty, which makes every pattern match.
        if (answer != null) {
            this.answer.addAll(answer);
        }
    }

    /**
     * 设置监听器
     * @param listener 监听器
     */
    public void setPasswordListener(GestureSelectionListener listener) {
        this.listener = listener;
    }

    public void setAnswer(int[] answer) {
        List<Integer> list = new ArrayList<>();
        // Boxes each id into a new list and stores it through setmAnswer, so the same copying
        // rules apply.
        for (int id : answer) {
            list.add(id);
        }
        setmAnswer(list);
    }

    public void setUnMatchExceedBoundary(int times) {
        // Replaces the remaining attempts. A match does not restore them, so the count carries
        // across gestures until this is called again.
        this.tryTimes = times;
    }

    public void setOnGestureLockViewListener(OnGestureLockListener listener) {
        this.lockListener = listener;
    }

    /**
     * Receives the match result on each lift, the selection count after each new cell, and a
     * signal once attempts run out.
     */
    public interface OnGestureLockListener {
        void onGestureEvent(boolean matched);

        void onMatchedNumChanged(int selectedNum);

        void onUnmatchedExceedBoundary();
    }

    public interface GestureSelectionListener {
        void onSelectionChanged(List<Integer> selectedPasswordIds);
        void onFinished(boolean isAnswerMatched, List<Integer> selectedPasswordIds);
    }
}
