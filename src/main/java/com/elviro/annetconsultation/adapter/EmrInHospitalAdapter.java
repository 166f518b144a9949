/*
 * Binds admission record entries as a title and content, hiding the title when it is empty, with
 * both texts sized from the bean's font size. When built with ConsultationMedicalMainActivity, the
 * adapter registers for font size changes, writes the new size into every bean of the
 * constructor's list and redraws.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 入院 适配器
 */
public class EmrInHospitalAdapter extends LayoutListAdapter<EmrInHospitalBean> implements ConsultationMedicalMainActivity.FontSizeListener {

    /**
     * The list the font size handler updates; setItems does not replace this reference.
     */
    private List<EmrInHospitalBean> items;

    public EmrInHospitalAdapter(Context context, List<EmrInHospitalBean> items, int itemLayout) {
        super(context, items, itemLayout);
        this.items = items;
        // Registration happens only when the context is ConsultationMedicalMainActivity.
        if (context instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) context;
            activity.addFontSizeListener(this);
        }
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EmrInHospitalBean bean) {
        holder.setText(R.id.tv_emr_in_hospital_title, bean.getTitle());
        holder.setText(R.id.tv_emr_in_hospital_content, bean.getContent());

        final TextView contentText = (TextView) holder.findView(R.id.tv_emr_in_hospital_content);
        TextView titleText = (TextView) holder.findView(R.id.tv_emr_in_hospital_title);
        // Visibility is set in both branches, so a recycled row hidden for an empty title shows
        // again for an entry that has one.
        if (CommonUtil.isEmpty(bean.getTitle())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
        contentText.setTextSize(bean.getFontSize());
        titleText.setTextSize(bean.getFontSize());
    }

    @Override
    public void setItems(List<EmrInHospitalBean> items) {
        super.setItems(items);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        // The new size is stored per bean and applied to the views when notifyDataSetChanged
        // rebinds them.
        for (EmrInHospitalBean bean : items) {
            bean.setFontSize(fontSize);
        }
        super.notifyDataSetChanged();
    }
}
