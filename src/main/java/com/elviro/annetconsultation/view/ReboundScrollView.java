/*
 * Lets the content be dragged up to 80dp past its top or bottom edge by passing that distance as
 * the vertical over-scroll limit; ScrollView then springs the content back on release.
 * setReboundEnabled(false) sets the limit to 0 and switches over-scroll effects off.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可回弹的ScrollView：滑到顶部或底部时允许越界拖动并回弹，可关闭
 */
public class ReboundScrollView extends ScrollView {

    private static final int MAX_OVER_SCROLL_DP = 80;
    private boolean reboundEnabled = true;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReboundEnabled(boolean enabled) {
        this.reboundEnabled = enabled;
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The caller's maxOverScrollY is replaced. The dp value is converted on every call; for
        // example, density 2 gives 160px.
        int overScroll = reboundEnabled ? (int) (MAX_OVER_SCROLL_DP * getResources().getDisplayMetrics().density) : 0;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                overScroll, isTouchEvent);
    }
}
