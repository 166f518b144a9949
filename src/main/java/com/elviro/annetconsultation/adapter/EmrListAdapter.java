/*
 * Binds medical-record list rows that show a record name and its creation time.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 首页 适配器
 */
public class EmrListAdapter extends LayoutListAdapter<EmrListBean> {

    protected int defaultFontSize = 16;

    public EmrListAdapter(Context context, List<EmrListBean> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EmrListBean bean) {
        holder.setText(R.id.tv_emr_title, bean.getEMRNAME());
        holder.setText(R.id.tv_emr_time, CommonUtil.normalizeDate(bean.getCREATETIME()));
        // This call runs last, so the time view ends up showing the raw CREATETIME value instead
        // of the normalized date set just before.
        holder.setText(R.id.tv_emr_time, bean.getCREATETIME());
    }

    @Override
    public void setItems(List<EmrListBean> items) {
        super.setItems(items);
    }
}
