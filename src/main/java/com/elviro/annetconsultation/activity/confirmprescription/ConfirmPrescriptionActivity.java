/*
 * Shows the patient the prescription is for and leads on to the prescription-picking screens. On
 * creation the views are looked up, then fillPatientInfo reads the patient stored in preferences
 * under "patientBean" and copies its fields into a compact header and a fuller card, hiding any
 * view whose value is empty. The patient number fills both the bed view and the outpatient-number
 * view. Two rows open the prescription-group screen and the prescription-type search screen, and
 * the back icon closes this screen.
 */
package com.elviro.annetconsultation.activity.confirmprescription;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.prescriptiongroup.PrescriptionGroupActivity;
import com.elviro.annetconsultation.activity.searchprescriptiontype.SearchPrescriptionTypeActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class ConfirmPrescriptionActivity extends MVPBaseActivity<ConfirmPrescriptionView, Object>
        implements ConfirmPrescriptionView {

    private ImageView ivBack;
    private LinearLayout llSelectGroupPrescription;
    private LinearLayout llOtherPrescription;

    /**
     * Header views (name, bed, age) and card views (tvContent*, tvOutpatientNumber) show the same
     * patient data; header views get an explicit visibility in both branches, while card views are
     * only ever hidden and otherwise keep their layout visibility.
     */
    private TextView tvName;
    private TextView tvBed;
    private TextView tvAge;
    private TextView tvContentName;
    private ImageView ivContentGender;
    private TextView tvContentAge;
    private TextView tvContentDep;
    private TextView tvOutpatientNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_prescription);

        // Must run after setContentView, since every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    protected void initViews() {
        ivBack = (ImageView) this.findViewById(R.id.iv_back);
        ivBack.setOnClickListener((view) ->{ finish(); });

        tvName = (TextView) this.findViewById(R.id.tv_name);
        tvBed = (TextView) this.findViewById(R.id.tv_bed);
        tvAge = (TextView) this.findViewById(R.id.tv_age);
        tvContentName = (TextView) this.findViewById(R.id.tv_content_name);
        ivContentGender = (ImageView) this.findViewById(R.id.iv_content_gender);
        tvContentAge = (TextView) this.findViewById(R.id.tv_content_age);
        tvContentDep = (TextView) this.findViewById(R.id.tv_content_dep);
        tvOutpatientNumber = (TextView) this.findViewById(R.id.tv_outpatient_number);

        // Called after every patient view is found and before any listener is set; moving it
        // earlier would dereference null view fields.
        fillPatientInfo();

        // 其他处方
        llOtherPrescription = (LinearLayout) this.findViewById(R.id.ll_other_prescription);
        // Both rows only start the next screen and pass no extras; nothing is returned here.
        llOtherPrescription.setOnClickListener((view) -> openSearchPrescriptionType());

        llSelectGroupPrescription = (LinearLayout) this.findViewById(R.id.ll_select_group_prescription);
        llSelectGroupPrescription.setOnClickListener((view) -> openPrescriptionGroup());
    }

    /**
     * 打开处方组
     */
    private void openPrescriptionGroup() {
        startActivity(new Intent(this, PrescriptionGroupActivity.class));
    }

    /**
     * 打开搜索处方类型界面
     */
    private void openSearchPrescriptionType() {
        startActivity(new Intent(this, SearchPrescriptionTypeActivity.class));
    }

    @SuppressLint("SetTextI18n")
    private void fillPatientInfo() {
        // A null result leaves every patient view as the layout defines it, with no text filled
        // in.
        PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean != null) {
            String patientName = patientBean.getPatientName();
            String patientNo = patientBean.getPatientNo();
            String age = patientBean.getAge();
            String deptName = patientBean.getDeptName();
            String gender = patientBean.getGender();

            // TextUtils.isEmpty treats null and "" alike, so a missing field and an empty one both
            // hide the view.
            if (TextUtils.isEmpty(patientName)) {
                tvName.setVisibility(View.GONE);
            } else {
                tvName.setVisibility(View.VISIBLE);
                tvName.setText(patientName);
            }
            if (TextUtils.isEmpty(patientNo)) {
                tvBed.setVisibility(View.GONE);
            } else {
                tvBed.setVisibility(View.VISIBLE);
                tvBed.setText(patientNo);
            }
            if (TextUtils.isEmpty(age)) {
                tvAge.setVisibility(View.GONE);
            } else {
                tvAge.setVisibility(View.VISIBLE);
                // Age is stored as text, so "35" is shown as "35岁".
                tvAge.setText(age + "岁");
            }
            // Same patientName as the header, checked in inverted order.
            if (!TextUtils.isEmpty(patientName)) {
                tvContentName.setText(patientName);
            } else {
                tvContentName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(gender)) {
                // Only "1" and "2" pick a drawable; any other non-empty gender leaves the view
                // visible with its layout image.
                if (gender.equals("1")) {
                    // 男
                    ivContentGender.setImageResource(R.drawable.annet_card_male);
                } else if (gender.equals("2")) {
                    // 女
                    ivContentGender.setImageResource(R.drawable.annet_card_female);
                }
            } else {
                ivContentGender.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(age)) {
                tvContentAge.setText(age + "岁");
            } else {
                tvContentAge.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(deptName)) {
                tvContentDep.setText(deptName);
            } else {
                tvContentDep.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(patientNo)) {
                tvOutpatientNumber.setText(patientNo);
            } else {
                tvOutpatientNumber.setVisibility(View.GONE);
            }
        }
    }


}
