/*
 * Binds each PDF record group name string directly into its row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子PDF病历 PDF病历分组 适配器
 */
public class EmrPdfGroupAdapter extends LayoutListAdapter<String> {

    public EmrPdfGroupAdapter(Context context, List<String> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, String bean) {
        holder.setText(R.id.tv_emr_pdf_group_name, bean);
    }
}
