// Stand-in for the Tencent AV SDK's GL surface (no registry serves it): a plain Android view that
// lays its content pane out to its own size. There is no renderer, so it draws nothing.
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLRootView extends View {
    private GLViewGroup contentPane;

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentPane(GLViewGroup pane) {
        contentPane = pane;
        if (pane != null) {
            pane.layout(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentPane != null) {
            contentPane.layout(0, 0, r - l, b - t);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
