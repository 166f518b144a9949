/*
 * Binds one lab-report row: a label built from the exam type and the round number, the report
 * time, and the abnormal-high and abnormal-low texts, all copied straight from the LisTimeBean.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class LisTimeAdapter extends LayoutListAdapter<LisTimeBean> {

    public LisTimeAdapter(Context context, List<LisTimeBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, LisTimeBean item) {
        TextView nameView = (TextView) holder.findView(R.id.tv_examine_name);
        TextView timeView = (TextView) holder.findView(R.id.tv_item_examine_time);
        TextView upView = (TextView) holder.findView(R.id.tv_lis_examine_exception_up);
        TextView downView = (TextView) holder.findView(R.id.tv_lis_examine_exception_down);

        // The label is the type, a space, then the count wrapped in 第…次, so an examineTimes of 3
        // appends "第3次" after the type.
        StringBuilder sb = new StringBuilder();
        sb.append(item.getExamineType()).append(" ");
        sb.append("第" + item.getExamineTimes() + "次");

        UiHelper.setTextViewValue(nameView, sb.toString());
        UiHelper.setTextViewValue(timeView, item.getReportTime());
        UiHelper.setTextViewValue(upView, item.getExceptionUp());
        UiHelper.setTextViewValue(downView, item.getExceptionDown());
    }
}
