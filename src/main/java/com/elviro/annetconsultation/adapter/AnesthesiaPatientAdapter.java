/*
 * Binds one anesthesia and operation patient per row, copying identity, operation, doctor, time
 * and room fields into text views. Gender and age are normalised first: gender code "1" selects
 * one string resource and any other code the other, and the age unit is appended only when it is
 * missing.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AnesthesiaPatientAdapter extends LayoutListAdapter<AnesthesiaPatientBean> {

    public AnesthesiaPatientAdapter(Context context, List<AnesthesiaPatientBean> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, AnesthesiaPatientBean item) {
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_op_as_patient_name), item.getPatientName());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_as_name), item.getAsMethod());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_op_state), item.getOpState());

        // Gender "1" shows patient_sex; any other value, null or unknown codes included, shows
        // patient_sex_women.
        String patientGender = "1".equals(item.getPatientGender()) ? CommonUtil.getStringRes(R.string.patient_sex) : CommonUtil.getStringRes(R.string.patient_sex_women);
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_op_as_patient_gender), patientGender);

        String patientAge;
        // Prevents a doubled unit: an age already containing the patient_age_name text is used
        // unchanged, otherwise the unit is appended to the bare value, such as "45". getPatientAge
        // must not be null here, or contains throws NullPointerException.
        if (item.getPatientAge().contains(CommonUtil.getStringRes(R.string.patient_age_name))) {
            patientAge = item.getPatientAge();
        } else {
            patientAge = item.getPatientAge() + CommonUtil.getStringRes(R.string.patient_age_name);
        }
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_op_as_patient_age), patientAge);

        UiHelper.setBedNameText((TextView) viewHolder.findView(R.id.tv_op_as_patient_bed_num), item.getBedNo());
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_op_as_patient_no), item.getPatientNo());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_operation_name), item.getOpName());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_operation_doctor), item.getOpDoctorName());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_operation_anesthesia_doctor), item.getAsDoctorName());

        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_operation_time), item.getOpStartTime());

        // The room number gets an "OR " prefix by string concatenation, so a null room number
        // shows as "OR null".
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_operation_room_num), "OR " + item.getOpRoomNo());


    }

    @Override
    public void setItems(List<AnesthesiaPatientBean> notifications) {
        super.setItems(notifications);
    }
}
