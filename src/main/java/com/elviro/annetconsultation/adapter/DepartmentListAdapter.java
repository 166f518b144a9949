/*
 * Fills department rows with a name, a patient and bed summary, and a text color that marks the
 * current department. It also shows a tip for one specific department name.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class DepartmentListAdapter extends LayoutListAdapter<PatientDepartmentBean> {
    public DepartmentListAdapter(Context context, List<PatientDepartmentBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PatientDepartmentBean data) {

            String departmentName = data.getDepartmentName();
            if (!CommonUtil.isEmpty(departmentName)) {
                departmentName = CommonUtil.unescapeNewlines(departmentName);
            }
            holder.setText(R.id.tv_department_name, departmentName);
            final String isCurrentDepartment = data.getIsCurrentDepartment();

            String text = "";
            final int patientNum = data.getPatientNum();
            final int used_bed_num = data.getUsedBedNum();
            final int total_bed_num = data.getTotalBedNum();
            // For example, 12 patients with 30 of 40 beds used gives "12人 30床/共40床". When the
            // total bed count is 0, only "12人" is shown.
            text += patientNum + "人";
            if (total_bed_num != 0) {
                text += " " + used_bed_num + "床/共" + total_bed_num + "床";
            }
            holder.setText(R.id.tv_department_info, text);

            //字体颜色的处理
            if ("1".equals(isCurrentDepartment)) {
                // Only the codes "1" (blue) and "0" (black) recolor the row. Any other value keeps
                // the color the recycled row already had.
                holder.setTextColorRes(R.id.tv_department_name, R.color.common_font_blue);
                holder.setTextColorRes(R.id.tv_department_info, R.color.common_font_blue);

            } else if ("0".equals(isCurrentDepartment)) {
                holder.setTextColorRes(R.id.tv_department_name, R.color.common_font_black);
                holder.setTextColorRes(R.id.tv_department_info, R.color.common_font_black);
            }
            //加个标识，用于标识收藏的科室
            if("系统收藏的".equals(departmentName)){
                // The tip is shown only when the name, compared after unescaping, is exactly
                // 系统收藏的. Every other row hides it, so a recycled row drops a tip it showed before.
                holder.findView(R.id.tv_item_tip).setVisibility(View.VISIBLE);
            }else{
                holder.findView(R.id.tv_item_tip).setVisibility(View.GONE);
            }

    }

    @Override
    public void setItems(List<PatientDepartmentBean> items) {
        super.setItems(items);
    }
}
