/*
 * Shows each department string in tv_select_dept, one per row; storing items is left to
 * LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 科室适配器
 */

public class SelectDeptAdapter extends LayoutListAdapter<String> {

    /**
     * Overwritten on every bind, so it holds only the last bound row's view.
     */
    private TextView deptText;

    public SelectDeptAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, String s) {
        deptText = (TextView) holder.findView(R.id.tv_select_dept);
        UiHelper.setTextViewValue(deptText, s);
    }

    @Override
    public void setItems(List<String> items) {
        // Only delegates to the base class.
        super.setItems(items);
    }
}
