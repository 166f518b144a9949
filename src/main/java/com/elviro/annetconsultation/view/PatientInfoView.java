/*
 * Fills a patient-information panel from either a PatientBean or a Consultation. Each constructor
 * calls initView, which inflates the layout into this RelativeLayout and keeps the child views
 * that the setters later write to. Both setPatientInfo overloads follow the same rules: a gender
 * code becomes a text, the treat type decides between an outpatient label and a bed number, an
 * empty patient number hides its row, and hospital and department are shown together on one line.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 会诊中患者信息
 */
public class PatientInfoView extends RelativeLayout {

    private TextView patientName;
    private TextView patientAge;
    private TextView patientSex;
    private LinearLayout bedNoLayout;
    private LinearLayout hospitalNumberLayout;
    private TextView bedNumber;
    private TextView hospitalNumberLabel;
    private TextView patientHospitalNumber;
    private TextView hospitalName;
    public PatientInfoView(final Context context) {
        super(context);
        initView(context);
    }

    public PatientInfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public PatientInfoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * inflate with this view as root attaches the layout's children and returns the root, which is
     * this RelativeLayout, so the cast holds and every lookup searches this view's own tree; that
     * is why the last lookup can call findViewById directly.
     */
    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout
                .view_patient_information, this);
        patientName = (TextView) rootView.findViewById(R.id.tv_patient_name);
        patientAge = (TextView) rootView.findViewById(R.id.tv_patient_age);
        patientSex = (TextView) rootView.findViewById(R.id.tv_patient_sex);
        bedNoLayout = (LinearLayout) rootView.findViewById(R.id
                .ll_bed_no);
        hospitalNumberLayout = (LinearLayout) rootView.findViewById(R.id
                .ll_hospital_number);
        bedNumber = (TextView) rootView.findViewById(R.id.tv_patient_bed_number);
        hospitalNumberLabel = (TextView) rootView.findViewById(R.id.tv_hospital_number);
        patientHospitalNumber = (TextView) rootView.findViewById(R.id
                .tv_patient_hospital_number);
        hospitalName=findViewById(R.id.tv_patient_hospital_name_text);
    }

    public void setPatientInfo(PatientBean patientInfo) {
        patientName.setText(patientInfo.getPatientName());
        patientAge.setText(patientInfo.getAge());

        String gender = patientInfo.getGender();
        // A gender of "1" shows 男, any other non-empty value shows 女, and a null or empty value
        // shows nothing.
        patientSex.setText(CommonUtil.isEmpty(gender) ? "" : "1".equals(gender) ? "男" : "女");

        // Treat type "1" switches the number label to the outpatient string and hides the whole
        // bed row; any other value keeps the label from the layout and fills in the bed number.
        if ("1".equals(patientInfo.getTreatType())) {
            hospitalNumberLabel.setText(CommonUtil.getStringRes(R.string.outpatient_service_name));
            bedNoLayout.setVisibility(GONE);
        } else {
            bedNumber.setText(patientInfo.getBedNo());
        }
        String patientNo = patientInfo.getPatientNo();
        // An empty patient number hides the whole number row, label included, not just the value.
        if (CommonUtil.isEmpty(patientNo)) {
            hospitalNumberLayout.setVisibility(GONE);
        } else {
            patientHospitalNumber.setText(patientNo);
        }
        // Three spaces separate the two parts, e.g. hospital "A" and department "B" give "A   B";
        // string concatenation turns a null part into the text "null".
        String  hospitalNameStr = patientInfo.getHospital()+"   "+patientInfo.getDeptName();
        hospitalName.setText(hospitalNameStr);
    }

    /**
     * Mirrors the PatientBean overload field for field, using the Consultation's patient-prefixed
     * getters; getPatientSnoType plays the role of the treat type.
     */
    public void setPatientInfo(Consultation consultation) {
        patientName.setText(consultation.getPatientName());

        patientAge.setText(consultation.getPatientAge());

        String gender = consultation.getPatientGender();
        patientSex.setText(CommonUtil.isEmpty(gender) ? "" : "1".equals(gender) ? "男" : "女");

        if ("1".equals(consultation.getPatientSnoType())) {
            hospitalNumberLabel.setText(CommonUtil.getStringRes(R.string.outpatient_service_name));
            bedNoLayout.setVisibility(GONE);
        } else {
            bedNumber.setText(consultation.getPatientBedNo());
        }
        String patientNo = consultation.getPatientNo();
        if (CommonUtil.isEmpty(patientNo)) {
            hospitalNumberLayout.setVisibility(GONE);
        } else {
            patientHospitalNumber.setText(patientNo);
        }
        String  hospitalNameStr = consultation.getPatientHospital()+"   "+consultation.getPatientDepartment();
        hospitalName.setText(hospitalNameStr);
    }

    /**
     * Replaces only the name text and leaves the other fields as they are.
     */
    public void setPatientName(String name){
        patientName.setText(name);
    }
}
