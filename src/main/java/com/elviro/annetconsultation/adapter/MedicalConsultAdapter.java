/*
 * Fills each consult row with the title, date and URL text and an image loaded from the item's
 * image URL.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class MedicalConsultAdapter extends LayoutListAdapter<ConsultBean> {
    
    public MedicalConsultAdapter(Context context, List<ConsultBean> items, int layoutId) {
        super(context, items, layoutId);
    }
    
    @Override public void bindViewHolder(CommonViewHolder holder, ConsultBean item) {
        // findView caches these lookups in the holder, so rebinding a recycled row does not search
        // the view tree again.
        TextView tvTitle = holder.findView(R.id.tv_medical_consult_title);
        TextView tvDate = holder.findView(R.id.tv_medical_consult_date);
        TextView tvUrl = holder.findView(R.id.tv_medical_consult_url);
        ImageView ivView = holder.findView(R.id.iv_medical_consult_image);
        UiHelper.setTextViewValue(tvTitle, item.getTitle());
        UiHelper.setTextViewValue(tvDate, item.getDate());
        UiHelper.setTextViewValue(tvUrl, item.getUrl());
        UiHelper.loadImage(item.getImgUrl(), ivView);
    }
}
