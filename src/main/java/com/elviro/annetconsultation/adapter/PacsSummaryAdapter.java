/*
 * Binds one imaging summary row showing the modality, exam part and report time, plus the exam
 * description, which is trimmed and sized per item.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PacsSummaryAdapter extends LayoutListAdapter<PacsSummaryBean> {
    private List<PacsSummaryBean> items6;

    @Override
    public void setItems(List<PacsSummaryBean> items) {
        super.setItems(items);
    }

    public PacsSummaryAdapter(Context context, List<PacsSummaryBean> items, int layoutId) {
        super(context, items, layoutId);
        this.items6 = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PacsSummaryBean item) {

        holder.setText(R.id.tv_summary_image_type, item.getExamModality());//检查项目
        holder.setText(R.id.tv_summary_image_name, item.getExamPart());
        holder.setText(R.id.tv_summary_image_examine_time, item.getExamReportTime());
        String ExamConclusion = item.getExamDesc();
        // The description is written only when non-empty; its size comes from the bean's fontSize,
        // which TextView.setTextSize(float) reads as sp units.
        if (!CommonUtil.isEmpty(ExamConclusion)) {
            holder.setText(R.id.tv_summary_image_examine_conclusion, ExamConclusion.trim());
            TextView searchText = (TextView)holder.findView(R.id.tv_summary_image_examine_conclusion);
            searchText.setTextSize(item.getFontSize());
        }


    }
}
