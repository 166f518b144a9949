/*
 * Binds each patient of a list into a detailed card row: name, bed, sex icon, age, department,
 * admission number and time, days in hospital, a new-admission tag, nursing level, and a follow
 * icon chosen from patient state and follow flag. A tap on the row goes to the
 * OnItemActionListener with the adapter position. A tap on the follow icon either follows at once
 * or, when the patient is already followed, asks in a dialog first. followPatient sends the change
 * through CdsOperationManager in a WebServiceTask and, on a "0" result, updates the icon and the
 * patient's concerned flag, which the next tap reads.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.CdsOperationManager;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class CardPatientItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and every bind read it directly, so a caller
     * that changes the list must notify the adapter.
     */
    private List<PatientBean> patients;
    /**
     * The activity passed to the constructor; it is used only as the context for the unfollow
     * dialog.
     */
    private Context context;
    private OnItemActionListener listener;

    public CardPatientItemAdapter(PatientListActivity context, List<PatientBean> patients, OnItemActionListener listener) {
        this.context = context;
        this.patients = patients;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_wrapper, parent, false);
        return new PatientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PatientViewHolder viewHolder = (PatientViewHolder) holder;
        // Set on every bind, so a recycled holder always reports to this adapter's listener.
        viewHolder.setListener(listener);

        final PatientBean patient = patients.get(position);
        String patientName = patient.getPatientName();
        String patientBedId = patient.getBedNo();

        String patientSex = patient.getGender();
        String patientAge = patient.getAge();

        String patientDepartment = patient.getDeptName();
        String patientDeptNo = patient.getDeptNo();

        String patientInHospitalId = patient.getPatientNo();
        String patientInHospitalTime = patient.getPatientStartTime();

        // 计算住院天数
        String patientOnHospitalDays = "";
        // Days are computed only for a non-empty admission time; otherwise the string stays empty,
        // which hides the day count below and keeps the new-admission tag off.
        if (!CommonUtil.isEmpty(patientInHospitalTime)) {
            patientOnHospitalDays = CommonUtil.daysSinceDate(patientInHospitalTime);
        }
        String patientNurseLevel = patient.getNursingGrade();

        UiHelper.setTextViewValue(viewHolder.nameView, patientName);
        UiHelper.setBedNameText(viewHolder.bedView, patientBedId);
        // Gender "1" selects the male icon; any other value, including an empty one, selects the
        // female icon.
        int sexId = "1".equals(patientSex) ? R.drawable.annet_list_male : R.drawable.annet_list_female;
        viewHolder.sexView.setImageResource(sexId);
        UiHelper.setTextViewValue(viewHolder.ageView, patientAge);
        UiHelper.setTextViewValue(viewHolder.deptView, CommonUtil.unescapeNewlines(patientDepartment));
        UiHelper.setTextViewValue(viewHolder.inHospitalIdView, "住院号：" + patientInHospitalId);
        if (!CommonUtil.isEmpty(patientInHospitalTime)) {
            UiHelper.setTextViewValue(viewHolder.inHospitalTimeView, patientInHospitalTime + "入院");
        } else {
            UiHelper.setTextViewValue(viewHolder.inHospitalTimeView, "");
        }
        if (!CommonUtil.isEmpty(patientOnHospitalDays)) {
            // The day count fills the times_day_str format resource, so its wording lives in
            // resources, not here.
            UiHelper.setTextViewValue(viewHolder.onHospitalDaysView, String.format(CommonUtil.getStringRes(R.string.times_day_str), patientOnHospitalDays));
        } else {
            UiHelper.setTextViewValue(viewHolder.onHospitalDaysView, "");
        }
        String xinShouLable = CommonUtil.getStringRes(R.string.patient_new_in_hospital);
        // Only a day count of exactly "1" shows the tag; otherwise it is hidden, so a recycled row
        // cannot keep it.
        if ("1".equals(patientOnHospitalDays)) {
            viewHolder.newOnHospitalView.setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(viewHolder.newOnHospitalView, xinShouLable);
        } else {
            viewHolder.newOnHospitalView.setVisibility(View.GONE);
        }

        // An empty grade hides the label; the codes "0" to "3" each map to their own string
        // resource.
        if (CommonUtil.isEmpty(patientNurseLevel)) {
            viewHolder.nursingLevelView.setVisibility(View.GONE);
        } else {
            viewHolder.nursingLevelView.setVisibility(View.VISIBLE);
            if ("0".equals(patientNurseLevel)) {
                UiHelper.setTextViewValue(viewHolder.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_0));
            } else if ("1".equals(patientNurseLevel)) {
                UiHelper.setTextViewValue(viewHolder.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_1));
            } else if ("2".equals(patientNurseLevel)) {
                UiHelper.setTextViewValue(viewHolder.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_2));
            } else if ("3".equals(patientNurseLevel)) {
                UiHelper.setTextViewValue(viewHolder.nursingLevelView, CommonUtil.getStringRes(R.string.nursing_level_3));
            }
        }

        String patientState = patient.getPatientState();
        String followState = patient.getConcerned();
        // Two codes pick the icon: patientState "0" to "3" picks one of four drawable pairs, and
        // concerned "1" picks the follow variant over the normal one. For example, state "2" with
        // concerned "1" shows annet_list_tag_clinic_follow.
        switch (patientState) {
            case "0":
                viewHolder.attentionView.setImageResource("1".equals(followState) ?
                        R.drawable.annet_list_tag_outhospitable_follow : R.drawable.annet_list_tag_outhospitable_normal);
                break;
            case "1":
                viewHolder.attentionView.setImageResource("1".equals(followState) ?
                        R.drawable.annet_list_tag_inhospitable_follow : R.drawable.annet_list_tag_inhospitable_normal);
                break;
            case "2":
                viewHolder.attentionView.setImageResource("1".equals(followState) ?
                        R.drawable.annet_list_tag_clinic_follow : R.drawable.annet_list_tag_clinic_normal);
                break;
            case "3":
                viewHolder.attentionView.setImageResource("1".equals(followState) ?
                        R.drawable.annet_list_tag_emergency_follow : R.drawable.annet_list_tag_emergency_normal);
                break;
        }
        // The tag records which patient this view now shows; handleResult compares it with the
        // patient it updated before it touches the image.
        viewHolder.attentionView.setTag(patient);
        // The listener captures this bind's patient and reads its concerned flag at tap time, so
        // after a successful follow the next tap takes the unfollow path without a rebind.
        viewHolder.attentionView.setOnClickListener(v -> {
            String concerned = patient.getConcerned();
            // With no flag there is no state to toggle, so the tap is ignored.
            if (CommonUtil.isEmpty(concerned)) {
                return;
            }
            // Following needs no confirmation; any non-empty value other than "0" counts as
            // followed and leads to the confirm dialog.
            if ("0".equals(concerned)) {
                Logger.logInfo("点击关注病人");
                followPatient(viewHolder.attentionView, patient, true);
            } else {
                Logger.logInfo("点击取消关注病人");
                showUnfollowDialog(viewHolder.attentionView, patient, context);
            }
        });
    }

    /**
     * Builds a two-button message dialog; only the confirm button calls followPatient with false,
     * while cancel just closes it and leaves the state and icon as they were.
     */
    private void showUnfollowDialog(ImageView imageView, final PatientBean patient, Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {    //消息确定
                // The dialog is dismissed first; the request's outcome is reported later by a
                // toast.
                dialog.dismiss();
                followPatient(imageView, patient, false);
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //消息取消
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.confirm_cancel_follow));
        CustomDialog dialog = builder.createMessageDialog();
        dialog.show();
    }

    /**
     * Sends the follow change for one patient. isBlack true means follow and false means unfollow,
     * as the toast and the concerned value written in handleResult show. The request is the same
     * updateBindedPatient call with the patient bean in both cases; isBlack only decides how the
     * result is shown and stored.
     */
    private void followPatient(ImageView imageView, PatientBean patient, boolean isBlack) {
        WebServiceTask task = new WebServiceTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Delegates to a typed helper so the raw Object[] is handled in one place.
                return doInBackgroundWithArgs(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                handleResult((String) result);
            }

            protected String doInBackgroundWithArgs(Object... params) {
                String result = "";
                // Without a patient argument no request is made, and the empty result falls
                // through to the failure toast.
                if (params != null && params.length >= 1) {
                    CdsOperationManager manager = CdsOperationManager.getInstance();
                    PatientBean patientBean = (PatientBean) params[0];
                    result = manager.updateBindedPatient(patientBean);
                }
                return result;
            }

            protected void handleResult(String result) {
                // Only the exact string "0" counts as success; any other reply, including an empty
                // one, shows option_fail and changes nothing.
                if ("0".equals(result)) {
                    ToastUtil.show(isBlack ? CommonUtil.getStringRes(R.string.concerned_patient_success)
                            : CommonUtil.getStringRes(R.string.cancel_patient_success));
                    // A view rebound to another patient meanwhile keeps its icon; no case matches.
                    String patientState = imageView.getTag() == patient ? patient.getPatientState() : "";
                    switch (patientState) {
                        case "0":
                            imageView.setImageResource(isBlack ? R.drawable.annet_list_tag_outhospitable_follow
                                    : R.drawable.annet_list_tag_outhospitable_normal);
                            break;
                        case "1":
                            imageView.setImageResource(isBlack ? R.drawable.annet_list_tag_inhospitable_follow
                                    : R.drawable.annet_list_tag_inhospitable_normal);
                            break;
                        case "2":
                            imageView.setImageResource(isBlack ? R.drawable.annet_list_tag_clinic_follow
                                    : R.drawable.annet_list_tag_clinic_normal);
                            break;
                        case "3":
                            imageView.setImageResource(isBlack ? R.drawable.annet_list_tag_emergency_follow
                                    : R.drawable.annet_list_tag_emergency_normal);
                            break;
                    }
                    // The flag is written even when the view has been rebound to someone else, so
                    // this patient's next bind draws the new state.
                    patient.setConcerned(isBlack ? "1" : "0");
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.option_fail));
                }
            }
        };
        // The patient is the single argument, and doInBackgroundWithArgs reads it back as
        // params[0].
        task.executeProxy(patient);
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    /**
     * Caches the row's child views once per inflated row and turns a tap on the whole row into a
     * position report.
     */
    private class PatientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView bedView;

        ImageView sexView;
        TextView ageView;

        TextView deptView;
        ImageView attentionView;

        TextView inHospitalIdView;
        TextView inHospitalTimeView;
        // 天
        TextView onHospitalDaysView;
        // 新病人标签
        TextView newOnHospitalView;
        // 护理等级
        TextView nursingLevelView;

        private OnItemActionListener listener;

        PatientViewHolder(View view) {
            super(view);
            // The row itself is the click target; the follow icon gets its own listener at bind
            // time.
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.tv_patient_name);
            bedView = view.findViewById(R.id.tv_patient_bed_id);

            sexView = view.findViewById(R.id.iv_patient_sex);
            ageView = view.findViewById(R.id.tv_patient_age);

            deptView = view.findViewById(R.id.tv_patient_department);
            attentionView = view.findViewById(R.id.iv_patient_list_attention);

            inHospitalIdView = view.findViewById(R.id.tv_patient_in_hospital_id);
            inHospitalTimeView = view.findViewById(R.id.tv_patient_in_hospital_time);
            onHospitalDaysView = view.findViewById(R.id.tv_on_hospital_days);
            newOnHospitalView = view.findViewById(R.id.tv_is_new_on_hospital);

            nursingLevelView = view.findViewById(R.id.tv_nursing_level);
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the row is being
            // removed or is not yet laid out, and that value is passed on unchanged.
            if (listener != null) {
                listener.onItemAction(getAdapterPosition());
            }
        }
    }
}
