/*
 * Binds each PDF record in a group as a row that shows its title and creation time.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子PDF病历 PDF病历分组 具体PDF病历 适配器
 */
public class RecordPdfAdapter extends LayoutListAdapter<RecordPDFBean> {

    public RecordPdfAdapter(Context context, List<RecordPDFBean> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, RecordPDFBean bean) {
        holder.setText(R.id.tv_emr_pdf_name, bean.getRecordTitle());
        // The creation time is shown exactly as returned by the bean, without any date formatting.
        holder.setText(R.id.tv_create_time, bean.getCreatTime());
    }

    @Override
    public void setItems(List<RecordPDFBean> items) {
        super.setItems(items);
    }
}
