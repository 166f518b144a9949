/*
 * Lists medical records for CustomRecordListActivity in a swipe-menu RecyclerView, with one
 * item_custom_record row per MedicalRecordBean. Each inflated row is wrapped in a
 * CustomRecordViewHolder, and every bind passes it the activity, the record and the current click
 * listener. The holder maps coded fields to labels and icons: gender to a male or female icon,
 * treatment type to examine, hospitalized or clinic, and record state to draft or consulted. Row
 * clicks reach the listener as adapter positions.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomRecordListAdapter extends SwipeMenuAdapter {

    private CustomRecordListActivity activity;
    private List<MedicalRecordBean> records = new ArrayList<>();
    private LayoutInflater inflater;
    OnItemSelectListener itemClickListener;

    public CustomRecordListAdapter(CustomRecordListActivity activity, List<MedicalRecordBean> records) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.records = records;
    }

    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return records == null ? 0 : records.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_custom_record, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return createHolder(realContentView, viewType);
    }

    public CustomRecordViewHolder createHolder(View parent, int viewType) {
        return new CustomRecordViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createHolder.
        bindHolder((CustomRecordViewHolder) holder, position);
    }

    public void bindHolder(CustomRecordViewHolder holder, int position) {
        holder.setActivity(activity);
        holder.bindData(records.get(position));
        // The listener is set on every bind because holders are recycled.
        holder.setItemClickListener(itemClickListener);
    }

    static class CustomRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CustomRecordListActivity activity;
        private View itemView;
        private TextView nameView;
        private ImageView genderView;
        private TextView typeView;
        private TextView ageView;
        private TextView deptView;
        private TextView diagnosisView;
        private TextView timeView;
        private TextView createTypeView;

        CustomRecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.tv_custom_record_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_custom_record_type);
            genderView = (ImageView) itemView.findViewById(R.id.iv_custom_record_gender);
            ageView = (TextView) itemView.findViewById(R.id.tv_custom_record_age);
            deptView = (TextView) itemView.findViewById(R.id.tv_custom_record_dept);
            diagnosisView = (TextView) itemView.findViewById(R.id.tv_custom_record_diagnosis);
            timeView = (TextView) itemView.findViewById(R.id.tv_custom_record_time);
            createTypeView = (TextView) itemView.findViewById(R.id.tv_custom_record_create_type);
        }

        OnItemSelectListener itemClickListener;

        public void setItemClickListener(OnItemSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void bindData(MedicalRecordBean bean) {
            // A null record is only logged, so the recycled row keeps its previous content.
            if (bean == null) {
                Logger.logInfo(CustomRecordListAdapter.class, "setData ---- bean == null");
            } else {
                String patientName = bean.getPatientName();
                String createTime = bean.getCreateTime();
                // getDetail() is dereferenced for both the department and the diagnosis, so every
                // non-null record bound here must carry a detail object.
                String treatDepart = bean.getDetail().getTreatDepart();
                String patientAge = bean.getPatientAge();
                bean.getPatientGender();
                bean.getOverView();

                String treatType = bean.getTreatType();
                String state = bean.getState();
                String diagnosis = bean.getDetail().getDiagnosis();

                // An empty patient name is shown as the unknown_str resource text.
                UiHelper.setTextViewValue(nameView, CommonUtil.isEmpty(patientName)?
                        CommonUtil.getStringRes(R.string.unknown_str):patientName);

                // Gender code "1" shows the male icon and "2" the female icon; any other value
                // hides the icon.
                if ("1".equals(bean.getPatientGender())) {
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.annet_list_male);
                } else if ("2".equals(bean.getPatientGender())) {
                    genderView.setVisibility(View.VISIBLE);
                    genderView.setImageResource(R.drawable.annet_list_female);
                } else {
                    genderView.setVisibility(View.GONE);
                }

                UiHelper.setTextViewValue(ageView, patientAge);
                UiHelper.setTextViewValue(deptView, treatDepart);
                UiHelper.setTextViewValue(timeView, createTime);

                // The "诊断：" prefix is written even when the diagnosis is empty. In that case the
                // view is hidden, so the text never shows.
                diagnosisView.setVisibility(CommonUtil.isEmpty(diagnosis) ? View.GONE : View.VISIBLE);
                UiHelper.setTextViewValue(diagnosisView, "诊断：" + diagnosis);

                typeView.setVisibility(View.VISIBLE);
                // typeView is made visible first, so a recycled row that was hidden for an unknown
                // type appears again. Codes "1", "2" and "3" pick examine, hospitalized and
                // clinic; any other code hides it again.
                if ("1".equals(treatType)) {
                    UiHelper.setTextViewValue(typeView, CommonUtil.getStringRes(R.string.examine));
                } else if ("2".equals(treatType)) {
                    UiHelper.setTextViewValue(typeView, CommonUtil.getStringRes(R.string.hospitalized));
                } else if ("3".equals(treatType)) {
                    UiHelper.setTextViewValue(typeView, CommonUtil.getStringRes(R.string.clinic));
                } else {
                    typeView.setVisibility(View.GONE);
                }

                createTypeView.setVisibility(View.VISIBLE);
                // The state follows the same pattern: "0" shows draft_str, "2" shows
                // consultationed_str, and any other state hides the label.
                if ("0".equals(state)) {
                    UiHelper.setTextViewValue(createTypeView, CommonUtil.getStringRes(R.string.draft_str));
                } else if ("2".equals(state)) {
                    UiHelper.setTextViewValue(createTypeView, CommonUtil.getStringRes(R.string.consultationed_str));
                } else {
                    createTypeView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The position may be RecyclerView.NO_POSITION (-1) if the row was removed before
            // layout updated.
            if (itemClickListener != null)
                itemClickListener.onItemSelected(getAdapterPosition());
        }

        public void setActivity(CustomRecordListActivity activity) {
            this.activity = activity;
        }
    }
}
