/*
 * Fills one row of a lab result list from a LisDataBean: the Chinese item name, the result, the
 * reference range with its unit, and the trimmed English name. It then marks the row by its
 * exception flag. A flag of "1" shows an up arrow and paints the row in one highlight colour, and
 * "2" shows a down arrow in another. Any other value hides the marker and puts the row back in the
 * default #DE000000 colour.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 功能：检查详情adapter
 *
 */

public class ExamineDetailAdapter extends LayoutListAdapter<LisDataBean> {

    public ExamineDetailAdapter(Context context, List<LisDataBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, LisDataBean item) {
        holder.setText(R.id.tv_examine_detail_name, item.getItemChName());
        holder.setText(R.id.tv_examine_detail_result, item.getResultValue());
        // Reference and unit share one view, joined by a single space; if either getter returns
        // null, string concatenation writes the word null into the text.
        holder.setText(R.id.tv_examine_detail_reference_and_unit,
                item.getResultReference() + " " + item.getResultUnit());
        // Trimming runs only when the name is not empty, so a null name reaches setText unchanged.
        String englishName = item.getItemEnName();
        if (!CommonUtil.isEmpty(englishName)) {
            englishName = englishName.trim();
        }
        holder.setText(R.id.tv_examine_detail_english_name, englishName);
        String exceptionText = item.getIsException();
        TextView exceptionTv = (TextView) holder.findView(R.id.tv_examine_detail_exception);
        // Every branch sets the marker visibility and all the row colours explicitly, because a
        // recycled row keeps whatever the previous item set.
        if (CommonUtil.isEmpty(exceptionText)) {
            exceptionTv.setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_examine_detail_result, "#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_name, "#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_english_name, "#DE000000");
        } else if ("1".equals(exceptionText)) {
            exceptionTv.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_examine_detail_exception, "\u2191");
            holder.setTextColor(R.id.tv_examine_detail_exception, "#FFFF5060");
            holder.setTextColor(R.id.tv_examine_detail_result, "#FFFF5060");
            holder.setTextColor(R.id.tv_examine_detail_name, "#FFFF5060");
            holder.setTextColor(R.id.tv_examine_detail_english_name, "#FFFF5060");
        } else if ("2".equals(exceptionText)) {
            exceptionTv.setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_examine_detail_exception, "\u2193");
            holder.setTextColor(R.id.tv_examine_detail_exception, "#FF36BC99");
            holder.setTextColor(R.id.tv_examine_detail_result, "#FF36BC99");
            holder.setTextColor(R.id.tv_examine_detail_name, "#FF36BC99");
            holder.setTextColor(R.id.tv_examine_detail_english_name, "#FF36BC99");
        } else {
            exceptionTv.setVisibility(View.INVISIBLE);
            holder.setTextColor(R.id.tv_examine_detail_result, "#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_name, "#DE000000");
            holder.setTextColor(R.id.tv_examine_detail_english_name, "#DE000000");
        }
    }

    @Override
    public void setItems(List<LisDataBean> listDatas) {
        super.setItems(listDatas);
    }
}
