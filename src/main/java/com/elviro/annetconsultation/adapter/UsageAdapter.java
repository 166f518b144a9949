/*
 * Shows the usage description of each AdviceUsage in tv_advice_usage, one per row; storing items
 * is left to LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceUsage;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 用法适配器
 */

public class UsageAdapter extends LayoutListAdapter<AdviceUsage> {

    public UsageAdapter(Context context, List<AdviceUsage> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, AdviceUsage adviceUsage) {
        // The bean must be non-null because getUsageDescription is called on it without a check.
        TextView tv_advice_usage = (TextView) holder.findView(R.id.tv_advice_usage);
        UiHelper.setTextViewValue(tv_advice_usage, adviceUsage.getUsageDescription());
    }
}
