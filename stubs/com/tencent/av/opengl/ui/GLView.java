// Stand-in for the Tencent AV SDK's GL view (no registry serves it): a box in a GLViewGroup with
// bounds and a visibility (0 shown, 1 hidden). There is no renderer, so nothing is drawn or touched.
package com.tencent.av.opengl.ui;

import android.view.MotionEvent;

public class GLView {
    private int left, top, right, bottom;
    private int visibility = 0;

    public interface OnTouchListener {
        boolean onTouch(GLView view, MotionEvent event);
    }

    public void layout(int l, int t, int r, int b) {
        boolean changed = l != left || t != top || r != right || b != bottom;
        left = l;
        top = t;
        right = r;
        bottom = b;
        onLayout(changed, l, t, r, b);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setOnTouchListener(OnTouchListener listener) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setPaddings(int left, int top, int right, int bottom) {
    }

    public void setRotation(int degrees) {
    }

    public void invalidate() {
    }
}
