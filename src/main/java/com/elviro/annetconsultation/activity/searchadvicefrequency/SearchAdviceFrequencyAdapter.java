/*
 * Fills each order-frequency row of the LayoutListAdapter with that frequency's name; the activity
 * passes in the list and the row layout id.
 */
package com.elviro.annetconsultation.activity.searchadvicefrequency;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.FrequencyBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 医嘱频次：显示频次名称
 */
public class SearchAdviceFrequencyAdapter extends LayoutListAdapter<FrequencyBean> {

    public SearchAdviceFrequencyAdapter(Context context, List<FrequencyBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, FrequencyBean frequency) {
        // Binds only the name view; each row shows the name of the FrequencyBean at that position.
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_frequency_name), frequency.getFreqName());
    }
}
