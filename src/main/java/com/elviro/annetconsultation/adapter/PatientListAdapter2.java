/*
 * Binds patient records to list rows for the inherited LayoutListAdapter, which hands
 * bindViewHolder a CommonViewHolder and a PatientBean for each item. bindViewHolder reads the
 * bean, derives days since admission, corrects the patient state, then sets text, icons and
 * visibility by state: "0", "1", "2" and "3" each get their own date line, id label and attention
 * icon. The corrected state is also written back into the bean, so later reads of that bean see
 * it. Rows whose department number starts with "meetingDept" hide everything but the name and
 * department. Taps on the attention icon go to the optional follow helper together with the icon
 * view, the bean and the context.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.PatientBaseActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PatientListAdapter2 extends LayoutListAdapter<PatientBean> {
    /**
     * Stays null with the three-argument constructor, in which case icon taps do nothing.
     */
    private PatientBaseActivity.PatientFollowHelper attentionListener = null;
    private Context context4 = null;

    public PatientListAdapter2(Context context, List<PatientBean> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    public PatientListAdapter2(Context context, List<PatientBean> dataList, int layoutId, PatientBaseActivity.PatientFollowHelper attentionListener) {
        super(context, dataList, layoutId);
        // Only this constructor assigns context here; the follow callback passes it on.
        this.context = context;
        this.attentionListener = attentionListener;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PatientBean data) {
        String patientName = data.getPatientName();
        String bed_no = data.getBedNo();
        String sex = data.getGender();
        String age = data.getAge();
        String dept = data.getDeptName();
        String hos_no = data.getPatientNo();
        String attend = data.getPatientStartTime();
        String days = "";
        // days is computed only from a non-empty start time; otherwise it stays "", which later
        // blanks the day count and hides the new-admission tag.
        if (!CommonUtil.isEmpty(attend)) {
            days = CommonUtil.daysSinceDate(attend);
        }
        String nursing_level = data.getNursingGrade();
        String in_hospital = data.getPatientState();
        // An inpatient with a real discharge time counts as discharged
        if ("1".equals(in_hospital) && !CommonUtil.isEmpty(data.getPatientEndTime())
                && !data.getPatientEndTime().contains("1900-01-01")) {
            // Both the local copy and the bean change so the checks below that read
            // data.getPatientState() agree with in_hospital.
            in_hospital = "0";
            data.setPatientState("0");
        }
        String concerned = data.getConcerned();


        holder.setText(R.id.tv_patient_list_name, patientName);
        // 床位
        if (!CommonUtil.isEmpty(bed_no)) {
            // Bed number plus the patient_bed_name suffix, or blank so a recycled row does not
            // keep another patient's bed.
            holder.setText(R.id.tv_patient_list_bed_id, bed_no + CommonUtil.getStringRes(R.string.patient_bed_name));
        } else {
            holder.setText(R.id.tv_patient_list_bed_id, "");
        }
        // Gender "1" gets the male icon; any other value, null included, gets the female one.
        holder.setImageRes(R.id.iv_patient_list_sex, "1".equals(sex) ? R.drawable.annet_list_male : R.drawable.annet_list_female);


        holder.setText(R.id.tv_patient_list_age, age);
        // Turns literal backslash-n sequences in the department name into real line breaks; dept
        // must be non-null.
        holder.setText(R.id.tv_patient_list_department, dept.replace("\\n", "\n"));
        // Falls back to getPatientSno when the patient number is empty.
        if (CommonUtil.isEmpty(hos_no)) {
            hos_no = data.getPatientSno();
        }
        holder.setText(R.id.tv_patient_list_hospital_id_value, hos_no);
        if ("1".equals(in_hospital)) {
            holder.findView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
        }

        // Date line per state: "0" shows start and end dates joined by a slash and needs both, "1"
        // the start date alone, "2" a labelled outpatient date, "3" the bare start date. Any other
        // state leaves the view's text unchanged.
        if ("0".equals(in_hospital)) {
            if (!CommonUtil.isEmpty(attend) && !CommonUtil.isEmpty(data.getPatientEndTime())) {
                holder.setText(R.id.tv_patient_list_hospital_time,
                        ("入/出院日期:" + attend + "/" + data.getPatientEndTime()).trim());
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        } else if ("1".equals(in_hospital)) {
            if (!CommonUtil.isEmpty(attend)) {
                holder.setText(R.id.tv_patient_list_hospital_time, attend);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        } else if ("2".equals(in_hospital)) {
            if (!CommonUtil.isEmpty(attend)) {
                holder.setText(R.id.tv_patient_list_hospital_time, "门诊日期:" + attend);
            } else {
                holder.setText(R.id.tv_patient_list_hospital_time, "");
            }
        } else if ("3".equals(in_hospital)) {
            holder.setText(R.id.tv_patient_list_hospital_time, CommonUtil.isEmpty(attend) ? "" : attend);
        }


        // The day count is written only for state "1", with days formatted into times_day_str;
        // other states hide this view further down, so its old text never shows.
        if ("1".equals(data.getPatientState())) {
            if (!CommonUtil.isEmpty(days)) {
                holder.setText(R.id.tv_on_hospital_days, String.format(CommonUtil.getStringRes(R.string.times_day_str), days));
            } else {
                holder.setText(R.id.tv_on_hospital_days, "");
            }
        }

        // Id label per state: "0" and "3" share the fixed serial-number label, "1" and "2" take
        // their own strings.
        if ("0".equals(in_hospital)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, "流水号：");
        } else if ("1".equals(in_hospital)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, CommonUtil.getStringRes(R.string.patient_sno_name));
        } else if ("2".equals(in_hospital)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, CommonUtil.getStringRes(R.string.outpatient_service_name));
        } else if ("3".equals(in_hospital)) {
            holder.setText(R.id.tv_patient_list_hospital_id_name, "流水号：");
        }


        // State picks the inpatient, clinic, emergency or discharged artwork, and concerned "1"
        // picks the follow variant over the normal one; any other state leaves the icon as it was.
        if ("1".equals(concerned)) {
            if ("1".equals(in_hospital)) {//住院
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_inhospitable_follow);
            } else if ("2".equals(in_hospital)) {//门诊
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_clinic_follow);
            } else if ("3".equals(in_hospital)) {//急诊
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_emergency_follow);
            } else if ("0".equals(in_hospital)) {
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_outhospitable_follow);
            }
        } else {
            if ("1".equals(in_hospital)) {//住院
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_inhospitable_normal);
            } else if ("2".equals(in_hospital)) {//门诊
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_clinic_normal);
            } else if ("3".equals(in_hospital)) {//急诊
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_emergency_normal);
            } else if ("0".equals(in_hospital)) {
                holder.setImageRes(R.id.iv_patient_list_attention, R.drawable.annet_list_tag_outhospitable_normal);
            }
        }

        // The icon view is captured for the lambda so the helper receives the tapped view; the
        // listener is set on each bind so it holds this row's bean.
        ImageView imageView = (ImageView) holder.findView(R.id.iv_patient_list_attention);
        holder.findView(R.id.iv_patient_list_attention).setOnClickListener(v -> {
            if (attentionListener != null) {
                attentionListener.onFollowClick(imageView, data, context);
            }
        });


        // 根据情况显示还是隐藏
        if (data.getDeptNo().startsWith("meetingDept")) {
            holder.findView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);

            holder.findView(R.id.tv_patient_list_age).setVisibility(View.GONE);

            holder.findView(R.id.iv_patient_list_sex).setVisibility(View.GONE);
            holder.findView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.GONE);
            holder.findView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.GONE);
            holder.findView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
            holder.findView(R.id.tv_patient_list_hospital_time).setVisibility(View.GONE);
            holder.findView(R.id.tv_on_hospital_days).setVisibility(View.GONE);
            holder.findView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
            holder.findView(R.id.tv_nursing_level).setVisibility(View.GONE);
            holder.findView(R.id.iv_patient_list_attention).setVisibility(View.GONE);
        } else {
            // In-hospital rows show bed and day count; the new-admission tag shows only when days
            // is exactly "1".
            if ("1".equals(data.getPatientState())) {
                holder.findView(R.id.tv_patient_list_bed_id).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_age).setVisibility(View.VISIBLE);
                holder.findView(R.id.iv_patient_list_sex).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_hospital_time).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_on_hospital_days).setVisibility(View.VISIBLE); // 住院天数（门急诊不显示）

                String is_new_att = CommonUtil.getStringRes(R.string.patient_new_in_hospital);//新入院
                if ("1".equals(days)) {
                    holder.findView(R.id.tv_is_new_on_hospital).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_is_new_on_hospital, is_new_att);
                } else {
                    holder.findView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
                }


                // Nursing levels "0" to "3" map to their strings; any other non-empty value shows
                // the view with its previous text.
                if (CommonUtil.isEmpty(nursing_level)) {
                    holder.findView(R.id.tv_nursing_level).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.tv_nursing_level).setVisibility(View.VISIBLE);
                    if ("0".equals(nursing_level)) {
                        holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_0));
                    } else if ("1".equals(nursing_level)) {
                        holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_1));
                    } else if ("2".equals(nursing_level)) {
                        holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_2));
                    } else if ("3".equals(nursing_level)) {
                        holder.setText(R.id.tv_nursing_level, CommonUtil.getStringRes(R.string.nursing_level_3));
                    }
                }
            } else {
                // Rows in other states hide bed, in-hospital marker, day count, new-admission tag
                // and nursing level, but keep age, sex, ids and the date line.
                holder.findView(R.id.tv_patient_list_bed_id).setVisibility(View.GONE);
                holder.findView(R.id.tv_patient_list_age).setVisibility(View.VISIBLE);
                holder.findView(R.id.iv_patient_list_sex).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_hospital_id_name).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_hospital_id_value).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_patient_list_in_hospital_name).setVisibility(View.GONE);
                holder.findView(R.id.tv_patient_list_hospital_time).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_on_hospital_days).setVisibility(View.GONE); // 住院天数（门急诊不显示）
                holder.findView(R.id.tv_is_new_on_hospital).setVisibility(View.GONE);
                holder.findView(R.id.tv_nursing_level).setVisibility(View.GONE);
            }
            // The attention icon shows on every row that is not a meeting row, whatever its state.
            holder.findView(R.id.iv_patient_list_attention).setVisibility(View.VISIBLE);
        }
    }

}
