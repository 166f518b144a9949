/*
 * Shows time range options in tv_select_time. The entry matching the cancel_strs resource is drawn
 * in dark gray and every other entry in blue.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 时间范围
 */

public class TimeSelectAdapter extends LayoutListAdapter<String> {

    public TimeSelectAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, String time) {
        // Empty entries are skipped, so the row's text view keeps whatever it held before.
        if (!CommonUtil.isEmpty(time)) {
            TextView tv = (TextView) holder.findView(R.id.tv_select_time);
            UiHelper.setTextViewValue(tv, time);
            // The match is exact and case-sensitive against the current locale's cancel_strs
            // string.
            UiHelper.setTextColorRes(tv, time.equals(CommonUtil.getStringRes(R.string.cancel_strs)) ? R.color.common_font_dark_gray : R.color.common_font_blue);
        }
    }
}
