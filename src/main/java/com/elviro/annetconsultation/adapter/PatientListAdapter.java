/*
 * Shows patients in a RecyclerView either as detailed list rows or as compact cards, chosen by one
 * adapter-wide ViewType rather than by item data. onBindViewHolder stores the adapter position in
 * each itemView's tag. The click listeners created in both holders read that tag back and report
 * the position to the OnItemSelectListener. bindListHolder derives the state, captions, icons and
 * the visibility of each field from the bean, and may rewrite the bean's state before display;
 * bindCardHolder fills only name, bed, sex, age and number. A tap on a list row's attention icon
 * goes to the ConcernHandler with that row's bean.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.ConcernHandler;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PatientListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter reads the caller's list directly rather than a copy; a null list gives no rows.
     */
    private List<PatientBean> patients;

    /**
     * 特别关注点击处理，传递对应PatientBean
     */
    private ConcernHandler itemClickListener;
    /**
     * Receives the position stored in the clicked row's tag, for both list and card rows.
     */
    private OnItemSelectListener cardClickListener;
    /**
     * Applies to all rows at once; list mode is the default.
     */
    private ViewType viewType = ViewType.TYPE_LIST;

    public PatientListAdapter(List<PatientBean> dataSet) {
        this.patients = dataSet;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // The layout comes from the adapter field, not from the view type argument, which always
        // matches it through getItemViewType.
        switch (viewType) {
            case TYPE_LIST:
                View listView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_new_patient_list, viewGroup, false);
                viewHolder = new PatientListHolder(listView);
                break;
            default:
                View cardView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_patient_wrapper_grid, viewGroup, false);
                viewHolder = new PatientCardHolder(cardView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The click listeners pass on this tag, so it must be refreshed on every bind as rows
        // move.
        viewHolder.itemView.setTag(i);
        PatientBean bean = patients.get(i);
        // A null entry skips binding entirely.
        if (bean != null) {
            switch (viewType) {
                case TYPE_LIST:
                    // The instanceof checks stop a holder from the other mode from being cast
                    // wrongly after setViewType.
                    if (viewHolder instanceof PatientListHolder) {
                        bindListHolder((PatientListHolder) viewHolder, bean);
                    }
                    break;
                default:
                    if (viewHolder instanceof PatientCardHolder) {
                        bindCardHolder((PatientCardHolder) viewHolder, bean);
                    }
                    break;
            }
        }
    }

    /**
     * Does not notify the adapter, so the caller has to refresh the RecyclerView before existing
     * rows switch layout.
     */
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    //卡片显示
    private void bindCardHolder(PatientCardHolder holder, PatientBean bean) {
        // Values are trimmed here, unlike in bindListHolder.
        String name = bean.getPatientName().trim();
        String bedNo = bean.getBedNo().trim();
        String gender = bean.getGender().trim();
        String age = bean.getAge().trim();
        String patientSno = bean.getPatientNo().trim();

        final int wrapperBackgroundId;
        // Gender "1" picks the male background and icon; any other value, including empty, picks
        // the female ones.
        if ("1".equals(gender)) {
            wrapperBackgroundId = R.drawable.shape_card_male_blue_solid_white_stroke;
        } else {
            wrapperBackgroundId = R.drawable.shape_card_female_blue_solid_white_stroke;
        }
        holder.cardLayout.setBackgroundResource(wrapperBackgroundId);

        //name
        UiHelper.setTextViewValue(holder.nameView, name);

        //bedNo
        UiHelper.setBedNameText(holder.bedView, bedNo);

        //sex
        holder.sexIcon.setImageResource("1".equals(gender) ?
                R.drawable.annet_list_male : R.drawable.annet_list_female);

        //age
        UiHelper.setTextViewValue(holder.ageView, age);

        //patientSno
        UiHelper.setTextViewValue(holder.snoView, patientSno);
    }

    //列表显示
    private void bindListHolder(PatientListHolder holder, PatientBean bean) {

        String name = bean.getPatientName();
        String bedNo = bean.getBedNo();
        String gender = bean.getGender();
        String age = bean.getAge();
        String department = bean.getDeptName();
        String patientSno = bean.getPatientNo();

        String patientStartTime = bean.getPatientStartTime();//入院日期
        String days = "";
        // Days are computed only when an admission time exists; otherwise days stays empty and the
        // day count and new label end up blank or hidden.
        if (!CommonUtil.isEmpty(patientStartTime)) {
            days = CommonUtil.daysSinceDate(patientStartTime);
        }

        String grade = bean.getNursingGrade();
        String patientState = bean.getPatientState();//病人状态

        // An inpatient ("1") whose end time is set and does not contain the checked date string is
        // treated as state "0". The change is written back into the bean, so the later
        // getPatientState() calls see "0" as well.
        if ("1".equals(patientState)) {
            if (!CommonUtil.isEmpty(bean.getPatientEndTime()) && !bean.getPatientEndTime().contains("1900-01-01")) {
                patientState = "0";
                bean.setPatientState(patientState);
            }
        }
        String concerned = bean.getConcerned();//特别关注状态 0未关注，1关注


        //进行每一项的显示
        holder.nameView.setText(name);

        // The bed suffix is added only when a bed number exists.
        holder.bedView.setText(CommonUtil.isEmpty(bedNo) ? "" :
                bedNo + CommonUtil.getStringRes(R.string.patient_bed_name));

        int sexIconId = "1".equals(gender) ? R.drawable.annet_list_male
                : R.drawable.annet_list_female;
        holder.sexIcon.setImageResource(sexIconId);

        holder.ageView.setText(age);

        // Turns literal backslash-n sequences in the department name into real line breaks.
        String dep = department.replace("\\n", "\n");

        holder.departmentView.setText(dep);

        // Falls back to the bean's other serial number when the patient number is empty.
        holder.idValueView.setText(CommonUtil.isEmpty(patientSno) ? bean.getPatientSno() : patientSno);
        if ("1".equals(patientState)) {//住院病人
            holder.inHospitalView.setVisibility(View.VISIBLE);
        } else {
            holder.inHospitalView.setVisibility(View.GONE);
        }

        // Admit-time text depends on state: "0" shows the admission and discharge range, "1" shows
        // the admission date only, "2" shows the outpatient date, "3" shows the start time as it is.
        if ("0".equals(patientState)) {
            if (!CommonUtil.isEmpty(patientStartTime) && !CommonUtil.isEmpty(bean.getPatientEndTime())) {
                holder.admitTimeView.setText(("入/出院日期:" + patientStartTime + "/" + bean.getPatientEndTime()).trim());
            } else {
                holder.admitTimeView.setText("");
            }
        } else if ("1".equals(patientState)) {
            if (!CommonUtil.isEmpty(patientStartTime)) {
                holder.admitTimeView.setText(patientStartTime);
            } else {
                holder.admitTimeView.setText("");
            }
        } else if ("2".equals(patientState)) {
            if (!CommonUtil.isEmpty(patientStartTime)) {
                holder.admitTimeView.setText("门诊日期:" + patientStartTime);
            } else {
                holder.admitTimeView.setText("");
            }
        } else if ("3".equals(patientState)) {
            holder.admitTimeView.setText(CommonUtil.isEmpty(patientStartTime) ? "" : patientStartTime);
        }

        // Reads the bean again, which already holds any state rewrite made above; for other states
        // the days text is left alone here and the view is hidden further down.
        if ("1".equals(bean.getPatientState())) {
            if (!CommonUtil.isEmpty(days)) {
                holder.daysView.setText(String.format(CommonUtil.getStringRes(R.string.times_day_str), days));
            } else {
                holder.daysView.setText("");
            }
        }

        // The ID caption follows the state: "0" and "3" share the serial-number caption, while "1"
        // and "2" take string resources.
        if ("0".equals(patientState)) {
            holder.idNameView.setText("流水号：");
        } else if ("1".equals(patientState)) {
            holder.idNameView.setText(CommonUtil.getStringRes(R.string.patient_sno_name));
        } else if ("2".equals(patientState)) {
            holder.idNameView.setText(CommonUtil.getStringRes(R.string.outpatient_service_name));
        } else if ("3".equals(patientState)) {
            holder.idNameView.setText("流水号：");
        }

        //关注图标
        if ("1".equals(concerned)) {//已经关注
            if ("1".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_inhospitable_follow);
            } else if ("2".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_clinic_follow);
            } else if ("3".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_emergency_follow);
            } else if ("0".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_outhospitable_follow);
            }
        } else {
            if ("1".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_inhospitable_normal);
            } else if ("2".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_clinic_normal);
            } else if ("3".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_emergency_normal);
            } else if ("0".equals(patientState)) {
                holder.attentionIcon.setImageResource(R.drawable.annet_list_tag_outhospitable_normal);
            }
        }

        // Set on every bind so the listener captures the current bean, not the one the recycled
        // holder showed before.
        holder.attentionIcon.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onConcernClick(holder.attentionIcon, bean, holder.attentionIcon.getContext());
            }
        });
        // Meeting rows, whose department number starts with meetingDept, keep only name and
        // department visible.
        if (bean.getDeptNo().startsWith("meetingDept")) {
            // 会议隐藏所有字段
            holder.bedView.setVisibility(View.GONE);
            holder.ageView.setVisibility(View.GONE);
            holder.sexIcon.setVisibility(View.GONE);
            holder.idNameView.setVisibility(View.GONE);
            holder.idValueView.setVisibility(View.GONE);
            holder.inHospitalView.setVisibility(View.GONE);
            holder.admitTimeView.setVisibility(View.GONE);
            holder.daysView.setVisibility(View.GONE);
            holder.newLabelView.setVisibility(View.GONE);
            holder.nursingLevelView.setVisibility(View.GONE);
            holder.attentionIcon.setVisibility(View.GONE);
        } else {
            // Inpatient rows show bed, days, the new label and the nursing level when they apply;
            // other states hide these and keep age, sex, ID and admit time.
            if ("1".equals(bean.getPatientState())) {//住院病人
                holder.bedView.setVisibility(View.VISIBLE);
                holder.ageView.setVisibility(View.VISIBLE);
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.idNameView.setVisibility(View.VISIBLE);
                holder.idValueView.setVisibility(View.VISIBLE);
                holder.inHospitalView.setVisibility(View.VISIBLE);
                holder.admitTimeView.setVisibility(View.VISIBLE);
                holder.daysView.setVisibility(View.VISIBLE);
                //住院天数为1时显示新入院
                String daysValue = days;
                String newStr = CommonUtil.getStringRes(R.string.patient_new_in_hospital);
                // Only a day count of exactly "1" shows the new-admission label; any other count
                // hides it.
                if ("1".equals(daysValue)) {
                    holder.newLabelView.setVisibility(View.VISIBLE);
                    holder.newLabelView.setText(newStr);
                } else {
                    holder.newLabelView.setVisibility(View.GONE);
                }

                //护理级别
                if (CommonUtil.isEmpty(grade)) {
                    holder.nursingLevelView.setVisibility(View.GONE);
                } else {
                    holder.nursingLevelView.setVisibility(View.VISIBLE);
                    if ("0".equals(grade)) {
                        holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_0));
                    } else if ("1".equals(grade)) {
                        holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_1));
                    } else if ("2".equals(grade)) {
                        holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_2));
                    } else if ("3".equals(grade)) {
                        holder.nursingLevelView.setText(CommonUtil.getStringRes(R.string.nursing_level_3));
                    }
                }
            } else {
                holder.bedView.setVisibility(View.GONE);
                holder.ageView.setVisibility(View.VISIBLE);
                holder.sexIcon.setVisibility(View.VISIBLE);
                holder.idNameView.setVisibility(View.VISIBLE);
                holder.idValueView.setVisibility(View.VISIBLE);
                holder.inHospitalView.setVisibility(View.GONE);
                holder.admitTimeView.setVisibility(View.VISIBLE);
                holder.daysView.setVisibility(View.GONE);
                holder.newLabelView.setVisibility(View.GONE);
                holder.nursingLevelView.setVisibility(View.GONE);
            }
        }
        // Runs for every non-meeting row, so the attention icon stays hidden for meeting rows.
        if (!bean.getDeptNo().startsWith("meetingDept")) {
            holder.attentionIcon.setVisibility(View.VISIBLE);
        }
    }

    /*************以上为Adapter对患者信息的
     * 展示设置[结束]********************************************/

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return patients == null ? 0 : patients.size();
    }

    /**
     * List rows report type 1 and cards type 2, so RecyclerView never recycles a holder from one
     * mode for the other.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        switch (viewType) {
            case TYPE_LIST:
                itemViewType = 1;
                break;
            case TYPE_CARD:
                itemViewType = 2;
                break;
        }
        return itemViewType;
    }

    /**
     * Stay attention on, out of attention事件传递
     */
    public void setConcernHandler(ConcernHandler concernHandler) {
        // The stored handler is called from each list row's attention icon; card rows never use
        // it.
        this.itemClickListener = concernHandler;
    }

    public void setCardClickListener(OnItemSelectListener itemSelectListener) {
        // Used by both holder types; with no listener set, row clicks do nothing.
        this.cardClickListener = itemSelectListener;
    }

    /***表格患者卡片 item[开始]********************************************/
    public class PatientCardHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView bedView;
        ImageView sexIcon;
        TextView ageView;
        TextView snoView;
        LinearLayout cardLayout;

        /**
         * The listener is created once per holder but reads the position from the tag set in
         * onBindViewHolder, so it always reports the row's current position.
         */
        public PatientCardHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (cardClickListener != null) {
                    cardClickListener.onItemSelected((Integer) v.getTag());
                }
            });

            nameView = itemView.findViewById(R.id.tv_card_patient_name);
            bedView = itemView.findViewById(R.id.tv_card_bed_num);
            sexIcon = itemView.findViewById(R.id.iv_card_patient_sex);
            ageView = itemView.findViewById(R.id.tv_card_patient_age);
            snoView = itemView.findViewById(R.id.tv_card_patient_sno);
            cardLayout = itemView.findViewById(R.id.ll_card_main);
        }
    }

    /***表格患者卡片 item[结束]********************************************/

    /***列表患者卡片 item[开始]********************************************/
    public class PatientListHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView bedView;
        ImageView sexIcon;
        TextView ageView;
        TextView departmentView;
        ImageView attentionIcon;
        TextView idNameView;
        TextView idValueView;
        TextView admitTimeView;
        TextView inHospitalView;
        TextView daysView;
        TextView newLabelView;
        TextView nursingLevelView;

        public PatientListHolder(@NonNull View itemView) {
            // Same position-tag click handling as the card holder; the attention icon gets its own
            // listener during binding.
            super(itemView);
            itemView.setOnClickListener(v -> {
                if (cardClickListener != null) {
                    cardClickListener.onItemSelected((Integer) v.getTag());
                }
            });

            nameView = itemView.findViewById(R.id.tv_patient_list_name);
            bedView = itemView.findViewById(R.id.tv_patient_list_bed_id);
            sexIcon = itemView.findViewById(R.id.iv_patient_list_sex);
            ageView = itemView.findViewById(R.id.tv_patient_list_age);
            departmentView = itemView.findViewById(R.id.tv_patient_list_department);
            attentionIcon = itemView.findViewById(R.id.iv_patient_list_attention);
            idNameView = itemView.findViewById(R.id.tv_patient_list_hospital_id_name);
            idValueView = itemView.findViewById(R.id.tv_patient_list_hospital_id_value);
            admitTimeView = itemView.findViewById(R.id.tv_patient_list_hospital_time);
            inHospitalView = itemView.findViewById(R.id.tv_patient_list_in_hospital_name);
            daysView = itemView.findViewById(R.id.tv_on_hospital_days);
            newLabelView = itemView.findViewById(R.id.tv_is_new_on_hospital);
            nursingLevelView = itemView.findViewById(R.id.tv_nursing_level);

        }
    }

    /**
     * Selects which holder type and layout the adapter builds for every row.
     */
    public enum ViewType {
        TYPE_LIST,
        TYPE_CARD
    }
}
