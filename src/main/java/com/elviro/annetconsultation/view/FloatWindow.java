/*
 * Puts a view straight into the WindowManager as a small draggable overlay that starts at the
 * right edge, a quarter of the way down the screen. Dragging keeps the view centered under the
 * finger, using offsets from its measured size and the status bar height. When the finger is
 * released, a short press near the start point opens the activity through the application with
 * clickAction. A long press only shows a toast, and any other release animates the view to the
 * nearer side edge. show and hide add and remove the view and keep the attached flag that
 * isShowing reports.
 */
package com.elviro.annetconsultation.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.engine.event.MessageHolder;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;

public class FloatWindow {
    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private DisplayMetrics displayMetrics;
    private View view;
    private View floatView;

    /**
     * Half the view's size, plus the status bar height for y. Raw touch coordinates include the
     * bar, while window y does not. With a 100 px view and a 72 px bar, offsetY is 122, so a touch
     * at rawY 600 places the window top at 478.
     */
    private float offsetY;
    private float offsetX;
    private long lastTouchTime;
    private long pressTime;
    // Raw position where the current touch started
    private float downRawX;
    private float downRawY;

    /**
     * Pixel tolerance around the down point inside which a release still counts as a tap.
     */
    private final float margin = 15;
    /**
     * isShowing reads only this flag, which show and hide set after a successful add or remove.
     */
    private boolean attached;
    private String clickAction = "";

    public FloatWindow(Context context) {
        this(context, null, null);
    }


    /**
     * setView runs first so the view is measured before layout params are built. initWindowManager
     * then replaces any manager with the application context's one and reloads the display
     * metrics. The one-argument constructor leaves no view, and show does nothing until setView
     * supplies one.
     */
    public FloatWindow(Context context, View custView, View view) {
        this.context = context;
        setView(view);
        initWindowManager();
        initLayoutParams();
    }

    /**
     * A null argument is ignored and keeps the current view.
     */
    public void setView(View otherView) {
        if (otherView != null) {
            this.view = otherView;
            updateView(view);
        }
    }


    private void updateView(View updateView) {
        if (updateView != null) {
            // While shown, the old view is removed, the new one is added and centered on screen.
            // On a 1080x1920 screen with a 200x100 view and a 72 px bar, it goes to x=540-100=440
            // and y=960-122=838.
            if (isShowing()) {
                getWindowManager().removeView(floatView);
                initView(updateView);
                getWindowManager().addView(floatView, getLayoutParams());

                updatePosition(getDisplayMetrics().widthPixels / 2, getDisplayMetrics().heightPixels / 2, true);
            } else {
                initView(updateView);
            }
        }
    }


    private void initView(View view) {
        this.floatView = view;
        // Measuring with UNSPECIFIED gives the view's natural size before it is attached, which
        // the offsets below need.
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        offsetY = getStatusBarHeight(getContext()) + floatView.getMeasuredHeight() / 2;
        offsetX = floatView.getMeasuredWidth() / 2;
        floatView.setOnTouchListener(new TouchListener());
    }

    public Context getContext() {
        return context;
    }

    public WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        // The MATCH_PARENT size is only temporary; initLayoutParams sets both dimensions to
        // WRAP_CONTENT right after. On first construction initLayoutParams runs twice, which
        // repeats the same assignments.
        if (layoutParams == null) {
            // Window type depends on API level: TYPE_TOAST for 19 through 24,
            // TYPE_APPLICATION_OVERLAY from 26, TYPE_PHONE otherwise.
            int windowType = WindowManager.LayoutParams.TYPE_PHONE;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N){
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    windowType, 0, PixelFormat.TRANSLUCENT);
            initLayoutParams();
        }
        return layoutParams;
    }

    public DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    public View getFloatView() {
        return floatView;
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    private void initLayoutParams() {
        // NOT_FOCUSABLE leaves key input with the app underneath, NOT_TOUCH_MODAL lets touches
        // outside the view pass through, and WATCH_OUTSIDE_TOUCH sends those outside touches here
        // as ACTION_OUTSIDE.
        getLayoutParams().flags = getLayoutParams().flags
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getLayoutParams().dimAmount = 0.2f;
        getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getLayoutParams().width = WindowManager.LayoutParams.WRAP_CONTENT;
        getLayoutParams().gravity = Gravity.TOP | Gravity.LEFT;
        getLayoutParams().format = PixelFormat.RGBA_8888;
        getLayoutParams().alpha = 1f;
        // The offsets set by initView are kept. The start spot is the right edge, a quarter
        // down; on 1080x1920 with a 72 px bar that is x=1080, y=480-72=408.
        float startOffsetX = 0;
        float startOffsetY = getStatusBarHeight(getContext());
        getLayoutParams().x = (int) (displayMetrics.widthPixels - startOffsetX);
        getLayoutParams().y = (int) (((displayMetrics.heightPixels * 1 / 4) - startOffsetY));
    }

    /**
     * Returns the height of the system status bar, or 0 if it is not defined.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and then the height
        // stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * With adjustOffset, x and y are taken as the view's desired center and converted to a window
     * position. Without it, they are used as the window position directly. It is only called while
     * the view is attached, as updateViewLayout requires.
     */
    private void updatePosition(float x, float y, boolean adjustOffset) {
        if (getFloatView() == null) {
            return;
        }
        if (adjustOffset) {
            getLayoutParams().x = (int) (x - offsetX);
            getLayoutParams().y = (int) (y - offsetY);
        } else {
            getLayoutParams().x = (int) x;
            getLayoutParams().y = (int) y;
        }
        getWindowManager().updateViewLayout(floatView, getLayoutParams());
    }

    /**
     * Does nothing without a view or when already attached. If addView throws, the exception is
     * logged and attached stays false, so isShowing still matches the real state.
     */
    public void show() {
        try {
            if (getFloatView() == null) {
                return;
            }
            if (!isShowing()) {
                getWindowManager().addView(getFloatView(), getLayoutParams());
                attached = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void hide() {
        try {
            if (getFloatView() == null) {
                return;
            }
            if (isShowing()) {
                getWindowManager().removeView(getFloatView());
                attached = false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean isShowing() {
        return attached;
    }

    /**
     * Routes touch events of the floating view to drag and click handling.
     */
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false for down, move and up, so the view's own onTouchEvent still runs after
            // each of these handlers.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;

                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;

                // These events arrive because of FLAG_WATCH_OUTSIDE_TOUCH and are consumed without
                // any action.
                case MotionEvent.ACTION_OUTSIDE:
                    return true;
            }
            return false;
        }


    }

    /**
     * Creates an animation moving the view from the given point to the nearer side edge.
     */
    private ValueAnimator createEdgeAnimator(final float x, final float y) {
        ValueAnimator animator;
        // The view's center slides to x=0 or to the screen width at the same height. On a 1080 px
        // wide screen, a release at x=300 goes left and one at x=700 goes right; exactly 540 goes
        // left.
        if (x <= getDisplayMetrics().widthPixels / 2) {
            animator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point((int) x, (int) y), new Point(0, (int) y));
        } else {
            animator = ValueAnimator.ofObject(new PointEvaluator(),
                    new Point((int) x, (int) y), new Point(getDisplayMetrics().widthPixels, (int) y));
        }

        // Each frame goes through updatePosition with offsets, so the animated point is the view's
        // center, matching the drag handling.
        animator.addUpdateListener(animation -> {
            Point point = (Point) animation.getAnimatedValue();
            updatePosition(point.x, point.y, true);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lastTouchTime = System.currentTimeMillis();
            }
        });
        animator.setDuration(160L);
        return animator;
    }

    /**
     * Linear interpolation between two Points, cast to whole pixels. At fraction 0.5 from
     * (300,800) to (0,800) it gives (150,800).
     */
    public class PointEvaluator implements TypeEvaluator {
        // Linear interpolation between the start and end points
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;
            float x = startPoint.x + (endPoint.x - startPoint.x) * fraction;
            float y = startPoint.y + (endPoint.y - startPoint.y) * fraction;
            return new Point((int) x, (int) y);
        }
    }

    /**
     * The value is handed as-is to startAvActivity on click; until it is set, it is an empty
     * string.
     */
    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }


    public void onClick() {
        Logger.logInfo(MessageHolder.class, "showPlayer" + System.currentTimeMillis());
        CCPApplication.getInstance().startAvActivity(clickAction);
    }

    /**
     * Stores the start position and press time for the tap test in onTouchUp, and resets the
     * window to full opacity.
     */
    private void onTouchDown(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();

        getLayoutParams().alpha = 1.0f;
        pressTime = System.currentTimeMillis();
        lastTouchTime = System.currentTimeMillis();
        getWindowManager().updateViewLayout(getFloatView(), getLayoutParams());

    }

    /**
     * The view's center follows the raw finger position on every move.
     */
    private void onTouchMove(MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();
        updatePosition(event.getRawX(), event.getRawY(), true);
    }

    private void onTouchUp(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        // A tap is a release inside a 30 px square centered on the down point. From a down at
        // (500,500), a release at (510,495) is a tap, while one at (530,500) snaps to an edge.
        if (x >= downRawX - margin && x <= downRawX + margin && y >= downRawY - margin
                && y <= downRawY + margin) {
            // A press longer than 1200 ms only shows a toast; exactly 1200 ms or less counts as a
            // click.
            if (System.currentTimeMillis() - pressTime > 1200) {
                ToastUtil.show("\u957f\u6309\u4e8b\u4ef6\uff01\uff01\uff01");
            } else {
                onClick();
            }

        } else {
            // Moved: snap to the nearer edge
            ValueAnimator animator = createEdgeAnimator(x, y);
            animator.start();
        }
    }

}
