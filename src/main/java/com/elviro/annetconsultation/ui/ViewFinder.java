/*
 * Finds child views by id and caches them in a SparseArray stored as the parent view's tag, so
 * each later lookup for the same id skips findViewById. The parent's tag must be unused or hold
 * such a SparseArray, otherwise the cast fails.
 */
package com.elviro.annetconsultation.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * 组件查找类
 */
public class ViewFinder {
    public static <T extends View> T findView(View view, int id) {
        SparseArray<View> childViews = (SparseArray<View>) view.getTag ();
        if (childViews == null) {//首次使用时创建子view缓存
            childViews = new SparseArray<> ();
            view.setTag (childViews);
        }

        View childView = childViews.get (id);
        // An id that is not found is cached as null, which fails this check, so it is searched
        // again on the next call.
        if (childView == null) {//获取子view
            childView = view.findViewById (id);
            childViews.put (id, childView);
        }

        return (T) childView;
    }
}
