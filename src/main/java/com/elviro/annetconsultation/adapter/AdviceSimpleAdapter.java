/*
 * Binds AdviceBean items into rows of a caller-supplied layout through the shared
 * LayoutListAdapter. It writes the same five advice fields as AdviceListAdapter, but has no swipe
 * menu or click handling.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AdviceSimpleAdapter  extends LayoutListAdapter<AdviceBean> {

    public AdviceSimpleAdapter(Context context, List<AdviceBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, AdviceBean data) {
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_advice_name), data.getName());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_advice_per_dosage), data.getPerDosage());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_advice_usage), data.getUsageDescription());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_advice_frequency), data.getFrequencyDescription());
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_advice_days), data.getDays());

    }
}
