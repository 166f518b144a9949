/*
 * Lists departments for selection. Each row's label is built from the department name and, for
 * some departments, their patient count. The current department is marked with an icon and a
 * highlight colour.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PatientDepartmentAdapter extends LayoutListAdapter<PatientDepartmentBean> {

  public PatientDepartmentAdapter(Context context, List<PatientDepartmentBean> items, int layoutItem) {
    super(context, items, layoutItem);
  }

  @Override
  public void bindViewHolder(CommonViewHolder holder, PatientDepartmentBean item) {
    // Every space is removed from the name. Then each two-character backslash-n sequence is turned
    // into a real line break.
    String text = item.getDepartmentName().replace(" ", "");
    if (!CommonUtil.isEmpty(text)) {
      text = text.replace("\\n", "\n");
    }
    // Departments whose code does not start with meetingDept and whose isOpeartion is "0" get four
    // spaces and the patient count appended. For example, ICU with 12 patients shows "ICU    12".
    if (!item.getDepCode().startsWith("meetingDept")
        && "0".equals(item.getIsOpeartion())) {
      text += "    " + item.getPatientNum();
    } else if ("1".equals(item.getIsOpeartion())) {
      text = "" + text;
    }
    holder.setText(R.id.tv_department_selected_name, text);
    String isCurrentDepartment = item.getIsCurrentDepartment();
    // "1" shows the selected icon and the #FF00AAEE colour. "0" hides the icon but keeps its
    // space, and uses white. Other values change neither the icon nor the colour.
    if ("1".equals(isCurrentDepartment)) {
      holder.findView(R.id.iv_department_list_selected).setVisibility(View.VISIBLE);
      holder.setTextColor(R.id.tv_department_selected_name, "#FF00AAEE");
    } else if("0".equals(isCurrentDepartment)) {
      holder.findView(R.id.iv_department_list_selected).setVisibility(View.INVISIBLE);
      holder.setTextColor(R.id.tv_department_selected_name, "#FFFFFFFF");
    }
  }

  @Override
  public void setItems(List<PatientDepartmentBean> items) {
    super.setItems(items);
  }
}
