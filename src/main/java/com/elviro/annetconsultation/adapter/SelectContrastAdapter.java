/*
 * Binds one consultation member row in the list for choosing a comparison target, showing the
 * department, the display name and the hospital.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 功能：选择比对对象的列表适配器
 *
 */

public class SelectContrastAdapter extends LayoutListAdapter<ConsultationMember> {


    public SelectContrastAdapter(Context context, List<ConsultationMember> memberList, int resId) {
        super(context, memberList, resId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, ConsultationMember item) {
        // A department name of "♥" is handled like an empty one and hides the department view;
        // every branch sets visibility because rows are recycled.
        if (!CommonUtil.isEmpty(item.getDepartmentName())) {
            if ("♥".equals(item.getDepartmentName())) {
                holder.findView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.tv_select_contrast_department).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_select_contrast_department, item.getDepartmentName());
            }
        } else {
            holder.findView(R.id.tv_select_contrast_department).setVisibility(View.GONE);
        }
        // The name falls back to the user id, and then to an empty string.
        if (!CommonUtil.isEmpty(item.getName())) {
            holder.setText(R.id.tv_select_contrast_name, item.getName());
        } else if (!CommonUtil.isEmpty(item.getUserId())) {
            holder.setText(R.id.tv_select_contrast_name, item.getUserId());
        } else {
            holder.setText(R.id.tv_select_contrast_name, "");
        }
        // Empty text is set explicitly so a recycled row never shows the previous member's
        // hospital.
        if (!CommonUtil.isEmpty(item.getOrgName())) {
            holder.setText(R.id.tv_select_hospital, item.getOrgName());
        }else {
            holder.setText(R.id.tv_select_hospital, "");
        }

    }
}
