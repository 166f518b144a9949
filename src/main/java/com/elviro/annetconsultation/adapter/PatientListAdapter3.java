/*
 * Lists patients in a RecyclerView using data held entirely by the caller's list.
 * onCreateViewHolder inflates item_new_patient_list through newPatientViewHolder, and
 * onBindViewHolder hands each position to bindPatient. bindPatient fills the row from a
 * PatientBean, choosing labels, dates, icons and visibility by patientState (0 discharged, 1 in
 * hospital, 2 outpatient, 3 emergency, as the code's comments mark them) and by the concern flag.
 * A row tap reports the position stored as the view's tag to OnItemSelectListener, and a tap on
 * the concern icon goes to ConcernHandler. Both listeners are read at click time, so they can be
 * set after rows are bound.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.ConcernHandler;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 患者列表,使用recyclerView.Adapter
 */

public class PatientListAdapter3 extends RecyclerView.Adapter {
    // 完全由外界传递数据
    private List<PatientBean> patients;
    /**
     * While null, taps on the concern icon are ignored.
     */
    private ConcernHandler searchListener;
    /**
     * While null, row taps are ignored.
     */
    private OnItemSelectListener itemClickListener;

    /**
     * The list is kept by reference, so changes the caller makes to it show up only after the
     * caller notifies the adapter.
     */
    public PatientListAdapter3(List<PatientBean> patients) {
        this.patients = patients;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    @NonNull
    public PatientViewHolder newPatientViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_patient_list, parent, false);
        return new PatientViewHolder(view);
    }

    public void bindPatient(@NonNull PatientViewHolder holder, int position) {
        // The position is stored as a tag for the row click listener in PatientViewHolder, which
        // casts it back to int.
        holder.itemView.setTag(position);
        PatientBean patient = patients.get(position);
        // A null entry leaves the holder's views exactly as its previous binding left them.
        if (null != patient){
            String patientName = patient.getPatientName();
            String bedNo = patient.getBedNo();
            String sex = patient.getGender();
            String age = patient.getAge();
            String deptName = patient.getDeptName();
            String hospitalSeriesNo = patient.getPatientNo();
            // days stays empty when there is no start date; otherwise it is the string
            // CommonUtil.daysSinceDate returns.
            String days = "";

            String startDate = patient.getPatientStartTime();
            if(!CommonUtil.isEmpty(startDate)){
                days = CommonUtil.daysSinceDate(startDate);
            }
            String nursingLevel = patient.getNursingGrade();
            String patientState = patient.getPatientState();
            // A patient marked "1" with an end time that is non-empty and lacks the fixed value
            // checked below is treated as discharged. The bean itself is set to "0", so later
            // reads, including getPatientState below, see the new state.
            if("1".equals(patientState)) {
                if (!CommonUtil.isEmpty(patient.getPatientEndTime()) && !patient.getPatientEndTime().contains("1900-01-01")){
                    patientState = "0";
                    patient.setPatientState(patientState);
                }
            }
            String isConcern = patient.getConcerned();
            holder.nameText.setText(patientName);
            // With no bed number the text is empty; otherwise the number is followed by the
            // patient_bed_name resource.
            holder.bedText.setText(CommonUtil.isEmpty(bedNo)?"": bedNo + CommonUtil.getStringRes(R.string.patient_bed_name));
            // Any gender other than "1", including null, gets the female icon.
            int sexResource = "1".equals(sex)?R.drawable.annet_list_male:R.drawable.annet_list_female;
            holder.sexImage.setImageResource(sexResource);
            holder.ageText.setText(age);
            // Turns each literal backslash-n pair into a real line break, e.g. "A\\nB" shows on
            // two lines. deptName must be non-null.
            String deptResultString = deptName.replace("\\n", "\n");
            holder.departmentText.setText(deptResultString);
            // Falls back to getPatientSno when getPatientNo is empty.
            String committedHospitalSeriesNo = (!CommonUtil.isEmpty(hospitalSeriesNo)) ? hospitalSeriesNo : patient.getPatientSno();
            holder.hospitalIdText.setText(committedHospitalSeriesNo);
            // 住院名字
            if ("1".equals(patientState)){ // 1住院
                holder.inHospitalNameText.setVisibility(View.VISIBLE);
            } else {
                holder.inHospitalNameText.setVisibility(View.GONE);
            }

            // Discharged rows show "入/出院日期:start/end" only when both dates exist; otherwise the
            // text is cleared.
            if ("0".equals(patientState)) { // 0出院 入/出院日期：XXXX
                if (!CommonUtil.isEmpty(startDate) && !CommonUtil.isEmpty(patient.getPatientEndTime())){
                    String committedStartDate = ""+ "入/出院日期:" + startDate + "/" + patient.getPatientEndTime();
                    holder.hospitalTimeText.setText(committedStartDate.trim());
                } else {
                    holder.hospitalTimeText.setText("");
                }
            } else if ("1".equals(patientState)) { // 1住院 住院日期：XXXX
                if (!CommonUtil.isEmpty(startDate)){
                    holder.hospitalTimeText.setText(startDate);
                } else {
                    holder.hospitalTimeText.setText("");
                }
            } else if ("2".equals(patientState)) { // 2门诊 门诊就诊日期：XXXX
                if (!CommonUtil.isEmpty(startDate)){
                    String committedStartDate = "门诊日期:"+startDate;
                    holder.hospitalTimeText.setText(committedStartDate);
                } else {
                    holder.hospitalTimeText.setText("");
                }
            } else if ("3".equals(patientState)) { // 3急诊
                holder.hospitalTimeText.setText("");
            }
            // The day count is written only for in-hospital rows. Other rows keep stale text here,
            // but the visibility blocks below hide this view for them.
            if("1".equals(patient.getPatientState())){ // 住院天数
                if (!CommonUtil.isEmpty(days)){
                    // The count is formatted into the times_day_str resource.
                    holder.onHospitalDaysText.setText(String.format(CommonUtil.getStringRes(R.string.times_day_str), days));
                } else {
                    holder.onHospitalDaysText.setText("");
                }
            }
            // The id label follows the state; an unknown state leaves the label from the previous
            // binding.
            if ("0".equals(patientState)) {  // 0出院
                holder.hospitalIdNameText.setText("流水号：");
            } else if ("1".equals(patientState)) {  // 1住院
                holder.hospitalIdNameText.setText(CommonUtil.getStringRes(R.string.patient_sno_name));
            } else if ("2".equals(patientState)) { // 2门诊
                holder.hospitalIdNameText.setText(CommonUtil.getStringRes(R.string.outpatient_service_name));
            } else if ("3".equals(patientState)) { // 3急诊
                holder.hospitalIdNameText.setText("流水号：");
            }
            // The concern flag "1" picks the follow icon for the state, and any other flag picks
            // the normal one. An unknown state leaves the previous image.
            if ("1".equals(isConcern)) { // 被关注
                if ("1".equals(patientState)) { // 住院
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_inhospitable_follow);
                } else if ("2".equals(patientState)) { // 门诊
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_clinic_follow);
                } else if ("3".equals(patientState)) { // 急诊
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_emergency_follow);
                } else if ("0".equals(patientState)) { // 出院
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_outhospitable_follow);
                }
            } else { // 未被关注 // 0为不被关注,1为被关注
                if ("1".equals(patientState)) {
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_inhospitable_normal);
                } else if ("2".equals(patientState)) { // 门诊
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_clinic_normal);
                } else if ("3".equals(patientState)) { // 急诊
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_emergency_normal);
                } else if ("0".equals(patientState)) { // 出院
                    holder.attentionImage.setImageResource(R.drawable.annet_list_tag_outhospitable_normal);
                }
            }

            // 关注点击事件
            holder.attentionImage.setOnClickListener(v -> {
                if(searchListener != null){
                    searchListener.onConcernClick(holder.attentionImage, patient, holder.attentionImage.getContext());
                }
            });

            // 会议部门特殊处理
            if (patient.getDeptNo().startsWith("meetingDept")) {
                holder.bedText.setVisibility(View.GONE);
                holder.ageText.setVisibility(View.GONE);
                holder.sexImage.setVisibility(View.GONE);
                holder.hospitalIdNameText.setVisibility(View.GONE);
                holder.hospitalIdText.setVisibility(View.GONE);
                holder.inHospitalNameText.setVisibility(View.GONE);
                holder.hospitalTimeText.setVisibility(View.GONE);
                holder.onHospitalDaysText.setVisibility(View.GONE);
                holder.newOnHospitalText.setVisibility(View.GONE);
                holder.nursingLevelText.setVisibility(View.GONE);
                holder.attentionImage.setVisibility(View.GONE);
            } else {
                // Every visibility is set explicitly in both branches, because recycled holders
                // may carry visibility from a row of a different kind.
                if("1".equals(patient.getPatientState())){
                    holder.bedText.setVisibility(View.VISIBLE);
                    holder.ageText.setVisibility(View.VISIBLE);
                    holder.sexImage.setVisibility(View.VISIBLE);
                    holder.hospitalIdNameText.setVisibility(View.VISIBLE);
                    holder.hospitalIdText.setVisibility(View.VISIBLE);
                    holder.inHospitalNameText.setVisibility(View.VISIBLE);
                    holder.hospitalTimeText.setVisibility(View.VISIBLE);
                    holder.onHospitalDaysText.setVisibility(View.VISIBLE);
                    String isNewOnHospital = CommonUtil.getStringRes(R.string.patient_new_in_hospital);
                    // The new-admission badge shows only when daysSinceDate returned exactly "1".
                    if ("1".equals(days)) {
                        holder.newOnHospitalText.setVisibility(View.VISIBLE);
                        holder.newOnHospitalText.setText(isNewOnHospital);
                    } else {
                        holder.newOnHospitalText.setVisibility(View.GONE);
                    }
                    // An empty nursing level hides the view. Values "0"–"3" map to their string
                    // resources, and any other value shows the view with its previous text.
                    if(CommonUtil.isEmpty(nursingLevel)){
                        holder.nursingLevelText.setVisibility(View.GONE);
                    }else{
                        holder.nursingLevelText.setVisibility(View.VISIBLE);
                        if("0".equals(nursingLevel)){
                            holder.nursingLevelText.setText(CommonUtil.getStringRes(R.string.nursing_level_0));
                        } else if("1".equals(nursingLevel)){
                            holder.nursingLevelText.setText(CommonUtil.getStringRes(R.string.nursing_level_1));
                        } else if("2".equals(nursingLevel)){
                            holder.nursingLevelText.setText(CommonUtil.getStringRes(R.string.nursing_level_2));
                        } else if("3".equals(nursingLevel)){
                            holder.nursingLevelText.setText(CommonUtil.getStringRes(R.string.nursing_level_3));
                        }
                    }
                }else{
                    // Rows not in hospital hide bed, in-hospital label, day count, new badge and
                    // nursing level, but keep age, sex, id and date visible.
                    holder.bedText.setVisibility(View.GONE);
                    holder.ageText.setVisibility(View.VISIBLE);
                    holder.sexImage.setVisibility(View.VISIBLE);
                    holder.hospitalIdNameText.setVisibility(View.VISIBLE);
                    holder.hospitalIdText.setVisibility(View.VISIBLE);
                    holder.inHospitalNameText.setVisibility(View.GONE);
                    holder.hospitalTimeText.setVisibility(View.VISIBLE);
                    holder.onHospitalDaysText.setVisibility(View.GONE);
                    holder.newOnHospitalText.setVisibility(View.GONE);
                    holder.nursingLevelText.setVisibility(View.GONE);
                }
                // Restored here because a recycled holder may have been hidden by the meeting
                // branch.
                holder.attentionImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return patients == null ? 0 : patients.size();
    }

    public void setSearchListener(ConcernHandler handler) {
        this.searchListener = handler;
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newPatientViewHolder(parent, viewType);
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates PatientViewHolder.
        bindPatient((PatientViewHolder) holder, position);
    }

    /**
     * Non-static, so its click listener reads the adapter's current itemClickListener at the
     * moment of the tap.
     */
    public class PatientViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView bedText;
        ImageView sexImage;
        TextView ageText;
        TextView departmentText;
        ImageView attentionImage;
        TextView hospitalIdNameText;
        TextView hospitalIdText;
        TextView hospitalTimeText;
        TextView inHospitalNameText;
        TextView onHospitalDaysText;
        TextView newOnHospitalText;
        TextView nursingLevelText;

        public PatientViewHolder(View itemView) {
            super(itemView);
            // Reports the position tagged at the last bind, not getAdapterPosition.
            itemView.setOnClickListener(v -> {
                if(itemClickListener != null)
                {
                    itemClickListener.onItemSelected((int) v.getTag());
                }
            });

            // Views are looked up once per holder and reused on every rebind.
            nameText = (TextView) itemView.findViewById(R.id.tv_patient_list_name);
            bedText = (TextView) itemView.findViewById(R.id.tv_patient_list_bed_id);
            sexImage = (ImageView) itemView.findViewById(R.id.iv_patient_list_sex);
            ageText = (TextView) itemView.findViewById(R.id.tv_patient_list_age);
            departmentText = (TextView) itemView.findViewById(R.id.tv_patient_list_department);
            attentionImage = (ImageView) itemView.findViewById(R.id.iv_patient_list_attention);
            hospitalIdNameText = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_id_name);
            hospitalIdText = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_id_value);
            hospitalTimeText = (TextView) itemView.findViewById(R.id.tv_patient_list_hospital_time);
            inHospitalNameText = (TextView) itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            onHospitalDaysText = (TextView) itemView.findViewById(R.id.tv_on_hospital_days);
            newOnHospitalText = (TextView) itemView.findViewById(R.id.tv_is_new_on_hospital);
            nursingLevelText = (TextView) itemView.findViewById(R.id.tv_nursing_level);
        }
    }
}
