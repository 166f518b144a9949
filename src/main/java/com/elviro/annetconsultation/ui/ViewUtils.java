/*
 * Sizes views from their content or from the screen width by changing their existing LayoutParams,
 * so each view must already have params. The list and grid helpers measure adapter item views and
 * set a fixed height, which lets every row show inside a scrolling parent. The ratio helpers
 * divide the screen width in pixels.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.util.DensityUtil;

/**
 * 按内容撑开嵌在滚动布局中的 ListView / GridView，以及按屏幕宽度比例设置视图尺寸。
 */
public class ViewUtils {

    /**
     * ListView 高度设为全部条目高度与分隔线之和
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new view is built for every item with no recycling, so the cost grows with the
            // item count.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item is measured at
            // its natural size with no width limit.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n items have n-1 dividers: 3 items of 100px with 2px dividers give 304, and an empty
        // adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static void fitListHeight(ListView listView) {
        setListViewHeight(listView);
    }

    public static void refreshListView(ListView listView) {
        setListViewHeight(listView);
    }

    /**
     * GridView 高度设为 count 个条目所占行数的高度
     */
    public static void setGridViewHeight(GridView gridView, int count) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // A column count of zero or less is treated as 1.
        int columns = Math.max(gridView.getNumColumns(), 1);
        // Ceiling division: count 7 in 3 columns gives 3 rows.
        int rows = (count + columns - 1) / columns;
        // Only the first item is measured; every row is assumed to share its height.
        View item = adapter.getView(0, null, gridView);
        item.measure(0, 0);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 3 rows of 120px with 10px spacing give 3*120 + 2*10 = 380.
        params.height = rows * item.getMeasuredHeight() + Math.max(rows - 1, 0) * gridView.getVerticalSpacing();
        gridView.setLayoutParams(params);
    }

    public static void fitGridHeight(GridView gridView, int count) {
        setGridViewHeight(gridView, count);
    }

    /**
     * 视图高度设为屏幕宽度的 1/parts
     */
    public static void setViewHeightByRatio(Context context, View view, int parts) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Integer division: a width of 1080 with parts 4 gives 270; parts 0 throws
        // ArithmeticException.
        params.height = DensityUtil.getScreenWidth(context) / parts;
        view.setLayoutParams(params);
    }

    /**
     * 视图宽度设为屏幕宽度的 1/parts
     */
    public static void adjustWidthByRatio(Context context, View view, int parts) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = DensityUtil.getScreenWidth(context) / parts;
        view.setLayoutParams(params);
    }
}
