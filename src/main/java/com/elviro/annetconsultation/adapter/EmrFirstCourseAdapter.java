/*
 * Binds first-course record entries as a title and a content text, both sized from the bean's font
 * size. When built with ConsultationMedicalMainActivity, the adapter registers for font size
 * changes, writes the new size into every bean of the constructor's list and redraws.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 首程病程 适配器
 */
public class EmrFirstCourseAdapter extends LayoutListAdapter<EmrFirstCourseBean> implements ConsultationMedicalMainActivity.FontSizeListener {

    /**
     * The list the font size handler updates; setItems does not replace this reference.
     */
    private List<EmrFirstCourseBean> items;

    public EmrFirstCourseAdapter(Context context, List<EmrFirstCourseBean> items, int itemLayout) {
        super(context, items, itemLayout);
        this.items = items;
        // Registration happens only when the context is ConsultationMedicalMainActivity.
        if (context instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) context;
            activity.addFontSizeListener(this);
        }
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EmrFirstCourseBean bean) {
        holder.setText(R.id.tv_emr_first_course_title, bean.getTitle());
        holder.setText(R.id.tv_emr_first_course_content, bean.getContent());

        TextView textView = (TextView) holder.findView(R.id.tv_emr_first_course_title);
        // Both views take the bean's size in scaled pixels, so title and content always match.
        textView.setTextSize(bean.getFontSize());
        TextView textview = (TextView) holder.findView(R.id.tv_emr_first_course_content);
        textview.setTextSize(bean.getFontSize());
    }

    @Override
    public void setItems(List<EmrFirstCourseBean> items) {
        super.setItems(items);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // Each bean keeps its own size, because bindViewHolder reads it on every redraw.
        for (EmrFirstCourseBean bean : items) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
