/*
 * Binds daily ward-round entries, giving each a title with an optional type prefix and content,
 * both sized from the bean's font size. When built with ConsultationMedicalMainActivity, the
 * adapter registers for font size changes. On a change it writes the new size into every bean of
 * the constructor's list and redraws.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 日常查房 适配器
 */
public class EmrDailyVisitAdapter extends LayoutListAdapter<EmrDailyVisitBean> implements ConsultationMedicalMainActivity.FontSizeListener {

    /**
     * The list the font size handler walks. setItems passes new lists only to the superclass and
     * does not replace this reference.
     */
    private List<EmrDailyVisitBean> items;

    public EmrDailyVisitAdapter(Context context, List<EmrDailyVisitBean> items, int itemLayout) {
        super(context, items, itemLayout);
        this.items = items;
        // Registers with the activity only when the context is that activity; with any other
        // context, font sizes change only through the beans themselves.
        if (context instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) context;
            activity.addFontSizeListener(this);
        }
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EmrDailyVisitBean bean) {
        // Only the two known visit types get a title with a type prefix. Any other type shows the
        // title without a prefix.
        if (CommonUtil.getStringRes(R.string.daily_visit).equals(bean.getType())) {
            // For example, with a type equal to the daily_visit string and the title "X", the
            // title shows that string, two spaces, then "X".
            holder.setText(R.id.tv_emr_daily_visit_title, CommonUtil.getStringRes(R.string.daily_visit) + "  " + bean.getTitle());
        } else if (CommonUtil.getStringRes(R.string.top_doctor_visit).equals(bean.getType())) {
            holder.setText(R.id.tv_emr_daily_visit_title, CommonUtil.getStringRes(R.string.top_doctor_visit) + "  " + bean.getTitle());
        } else {
            holder.setText(R.id.tv_emr_daily_visit_title, bean.getTitle());
        }
        holder.setText(R.id.tv_emr_daily_visit_content, bean.getContent());
        TextView tvTitle = (TextView) holder.findView(R.id.tv_emr_daily_visit_title);
        // TextView.setTextSize(float) reads the value in scaled pixels, so the bean's font size is
        // in sp.
        tvTitle.setTextSize(bean.getFontSize());
        TextView tvContent = (TextView) holder.findView(R.id.tv_emr_daily_visit_content);
        tvContent.setTextSize(bean.getFontSize());


    }

    @Override
    public void setItems(List<EmrDailyVisitBean> items) {
        super.setItems(items);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Stores the size in each bean, because bindViewHolder reads it from there; the redraw
        // below then applies it to the visible rows.
        for (EmrDailyVisitBean bean : items) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
