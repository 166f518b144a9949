/*
 * Renders surgery application rows from PatientOperationOrderBean. It fills patient, order and
 * surgeon text fields. It maps the order state to a status label and a background, merges up to
 * two assistant names into one field, and labels the room and table numbers. Each bind sets each
 * field again, so recycled rows take the new bean's values.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/*
 * 手术申请单adapter
 */
public class OperationOrderAdapter extends LayoutListAdapter<PatientOperationOrderBean> {
    public OperationOrderAdapter(Context context, List<PatientOperationOrderBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PatientOperationOrderBean bean) {
        // 病人名字
        viewHolder.setText(R.id.tv_operation_patient_name, bean.getPatientName());

        // 手术单号
        viewHolder.setText(R.id.tv_operation_sno, bean.getOperationId());

        // 申请单是否有效
        int nOrderBg;
        // The state is compared with localized strings, so it matches only text in the current
        // locale. An unknown state gets the green background and shows the state text as it is.
        String operationState = bean.getOperationState();
        if (CommonUtil.getStringRes(R.string.no_order_str).equals(operationState)) {
            // The text shown comes from a different resource than the one compared against.
            viewHolder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.no_order));
            nOrderBg = R.drawable.shape_gray_rounded_rectangle;
        } else if (CommonUtil.getStringRes(R.string.have_order_str).equals(operationState)) {
            viewHolder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.is_order));
            nOrderBg = R.drawable.shape_blue_rounded_rectangle;
        } else if (CommonUtil.getStringRes(R.string.have_complete).equals(operationState)) {
            viewHolder.setText(R.id.tv_operation_is_order, CCPApplication.getInstance().getResources().getString(R.string.is_finish));
            nOrderBg = R.drawable.shape_green_rounded_rectangle;
        } else {
            viewHolder.setText(R.id.tv_operation_is_order, operationState);
            nOrderBg = R.drawable.shape_green_rounded_rectangle;
        }
        // Each branch only picks a drawable; it is applied once here.
        viewHolder.setBackgroundRes(R.id.tv_operation_is_order, nOrderBg);

        // 性别
        viewHolder.setText(R.id.tv_operation_sex, bean.getPatientGender());

        // 年龄
        viewHolder.setText(R.id.tv_operation_age, bean.getPatientAge() + CommonUtil.getStringRes(R.string.patient_age_name));

        // 床号
        viewHolder.setText(R.id.tv_operation_bed_num, bean.getPatientBedNo() + CommonUtil.getStringRes(R.string.patient_bed_name));

        // 住院号
        viewHolder.setText(R.id.tv_operation_patient_sno, bean.getPatientSno());

        // 手术项目
        viewHolder.setText(R.id.tv_operation_item, bean.getOperationName());

        // 手术医生
        viewHolder.setText(R.id.tv_operation_doctor, bean.getSurgeonName());

        // 助理1 助理2
        String assistant1 = bean.getAssistant1();
        String assistant2 = bean.getAssistant2();
        // Merges the assistants: both empty gives "", both set gives e.g. "Li , Wang", only the
        // first gives "Li", and only the second is left as it is.
        if (CommonUtil.isEmpty(assistant1) && CommonUtil.isEmpty(assistant2)) {
            assistant2 = "";
        } else if (!CommonUtil.isEmpty(assistant1) && !CommonUtil.isEmpty(assistant2)) {
            assistant2 = assistant1 + " , " + assistant2;
        } else if (!CommonUtil.isEmpty(assistant1) && CommonUtil.isEmpty(assistant2)) {
            assistant2 = assistant1;
        }
        viewHolder.setTextOrHide(R.id.tv_operation_assist_doctor, assistant2, false);
        // INVISIBLE rather than GONE keeps the assistant icon's space in the layout.
        if (CommonUtil.isEmpty(assistant2)) {
            viewHolder.findView(R.id.iv_operation_assist_doctor).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.findView(R.id.iv_operation_assist_doctor).setVisibility(View.VISIBLE);
        }

        // 手术时间
        viewHolder.setText(R.id.tv_operation_time, bean.getOperationTime());

        // 手术间
        String operationRoomId = bean.getOperationRoomId();
        if (CommonUtil.isEmpty(operationRoomId)) {
            // With no room id the field gets a single space.
            viewHolder.setTextOrHide(R.id.tv_operation_room_num, " ", false);
        } else {
            // A room id of "3" is shown as "OR： 3", and the room label is made visible.
            viewHolder.setTextOrHide(R.id.tv_operation_room_num, "OR： " + operationRoomId, false);
            viewHolder.findView(R.id.tv_operation_room).setVisibility(View.VISIBLE);
        }

        // 手术台
        String operationTableId = bean.getOperationTableId();
        if (CommonUtil.isEmpty(operationTableId)) {
            viewHolder.setTextOrHide(R.id.tv_operation_table_num, " ", false);
        } else {
            // A table id of "2" is shown as "台数： 2", and the table label is made visible.
            viewHolder.setTextOrHide(R.id.tv_operation_table_num, "台数： " + operationTableId, false);
            viewHolder.findView(R.id.tv_operation_table).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setItems(List<PatientOperationOrderBean> items) {
        super.setItems(items);
    }
}
