/*
 * Fills department rows for a picker. Each row shows the name with spaces removed and backslash-n
 * sequences turned into line breaks, a bed summary and an optional patient count. The current
 * department gets a check icon and blue text.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class SelectableDepartmentAdapter extends LayoutListAdapter<PatientDepartmentBean> {
    /**
     * This is a public boxed flag that is also set through setHidePatientNum. When it is true,
     * bind leaves tv_department_num unwritten rather than clearing it.
     */
    public Boolean hidePatientNum = false;
    public SelectableDepartmentAdapter(Context context, List<PatientDepartmentBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PatientDepartmentBean bean) {
        String departmentName = bean.getDepartmentName();
        if (!CommonUtil.isEmpty(departmentName)) {
            // Every space is removed first, then each two-character backslash-n sequence is
            // replaced with a real line break.
            departmentName = departmentName.replace(" ", "").replace("\\n", "\n");
        }
        final String depCode = bean.getDepCode();
        // Appending "" means a null name is displayed as the text "null".
        holder.setText(R.id.tv_department_selected_name, departmentName + "");
        final String isCurrentDepartment = bean.getIsCurrentDepartment();

        String bedNum = "";
        final int total_bed_num = bean.getTotalBedNum();
        final int used_bed_num = bean.getUsedBedNum();
        final int patientNum = bean.getPatientNum();
        // The bed text is written only when the total bed count is nonzero; for example, 30 used
        // of 40 gives "30床/共40床". Otherwise the field is cleared so that a recycled row shows
        // nothing.
        if (total_bed_num != 0) {
            bedNum = used_bed_num + "床/共" + total_bed_num + "床";
            holder.setText(R.id.tv_department_bed_num, bedNum);
        }else {
            holder.setText(R.id.tv_department_bed_num, "");
        }
        if(!hidePatientNum){
            holder.setText(R.id.tv_department_num, patientNum + "人");
        }

        if ("1".equals(isCurrentDepartment)) {
            // For the current department ("1"), the check icon is visible and the name and bed
            // texts are #FF00AAEE. For "0", the texts are white and the icon is INVISIBLE, so it
            // still keeps its space. Any other value leaves the row's previous look.
            holder.findView(R.id.iv_department_list_selected).setVisibility(View.VISIBLE);
            holder.setTextColor(R.id.tv_department_selected_name, "#FF00AAEE");
            holder.setTextColor(R.id.tv_department_bed_num, "#FF00AAEE");
        } else if ("0".equals(isCurrentDepartment)) {
            holder.setTextColor(R.id.tv_department_selected_name, "#FFFFFFFF");
            holder.setTextColor(R.id.tv_department_bed_num, "#FFFFFFFF");
            holder.findView(R.id.iv_department_list_selected).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void setItems(List<PatientDepartmentBean> items) {
        super.setItems(items);
    }

    public void setHidePatientNum(boolean hidePatientNum) {
        this.hidePatientNum = hidePatientNum;
    }
}
