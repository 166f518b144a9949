/*
 * Binds other course-record entries as a title and content, both sized from the bean's font size.
 * When built with ConsultationMedicalMainActivity, the adapter registers for font size changes,
 * writes the new size into every bean of the constructor's list and redraws.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 其他病程 适配器
 */
public class EmrOtherAdapter extends LayoutListAdapter<EmrOtherBean> implements ConsultationMedicalMainActivity.FontSizeListener {

    /**
     * The list the font size handler updates; setItems does not replace this reference.
     */
    private List<EmrOtherBean> items;

    public EmrOtherAdapter(Context context, List<EmrOtherBean> items, int itemLayout) {
        super(context, items, itemLayout);
        this.items = items;
        // Registration happens only when the context is ConsultationMedicalMainActivity.
        if (context instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) context;
            activity.addFontSizeListener(this);
        }
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EmrOtherBean bean) {
        holder.setText(R.id.tv_emr_other_title, bean.getTitle());
        holder.setText(R.id.tv_emr_other_content, bean.getContent());

        TextView textView = (TextView) holder.findView(R.id.tv_emr_other_title);
        // The title and content take the same bean size, applied in scaled pixels.
        textView.setTextSize(bean.getFontSize());
        TextView textview = (TextView) holder.findView(R.id.tv_emr_other_content);
        textview.setTextSize(bean.getFontSize());
    }

    @Override
    public void setItems(List<EmrOtherBean> items) {
        super.setItems(items);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // The new size is stored per bean, so later binds and recycled rows use it.
        for (EmrOtherBean bean : items) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
