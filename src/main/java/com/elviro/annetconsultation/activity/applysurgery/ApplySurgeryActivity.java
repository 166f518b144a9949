/*
 * Surgery application form for the patient saved in preferences. onCreate loads the patient and
 * binds the views, and each tappable row opens a reused dialog fragment. Chosen values come back,
 * keyed by request code, through onSelected, onCommit and onItemClick and are written into the
 * matching text views: codes 101–111 are single-choice fields, 201–203 are the three multi-row
 * sections, and 1001/1002 are the search screen. The search screen returns a value for the row
 * index held in pendingIndex. On commit, submitApply turns each filled surgery-name row into an
 * order that carries the other fields as remarks, and sends the list as JSON through CdrApi.
 */
package com.elviro.annetconsultation.activity.applysurgery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.simplesearch.SimpleSearchActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.fragment.dialogfragment.SimpleEditListDialogFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own ApplySurgeryView, so both dialog kinds report back through the callback
 * methods further down rather than through a separate listener object.
 */
public class ApplySurgeryActivity extends MVPBaseActivity<ApplySurgeryView, Object>
        implements ApplySurgeryView {

    /**
     * Header-line views, filled by fillPatientInfo; each one is hidden when its patient value is
     * empty.
     */
    private TextView nameText;
    private TextView ageText;
    private TextView bedText;
    private TextView patientNoText;
    private ImageView backIcon4;

    /**
     * Patient read from the "patientBean" preferences entry. It may be null; then fillPatientInfo
     * writes nothing and submitApply refuses to send.
     */
    PatientBean patientBean;
    /**
     * Patient card views, filled from the same patient values as the header with the same suffix
     * rules.
     */
    private TextView contentNameText;
    private TextView contentBedText;
    private ImageView contentGenderIcon;
    private TextView contentAgeText;
    private TextView contentDeptText;
    private TextView outpatientNumberText;
    private TextView balanceText;
    /**
     * Single-choice fields like this one are set from onSelected, and their text is read back when
     * the remarks string is built on submit.
     */
    private TextView surgeryCategoryText;
    private LinearLayout surgeryCategoryLayout;
    private TextView preoperativeDiagnosisText;
    private LinearLayout preoperativeDiagnosisLayout;
    private Button commitButton;
    /**
     * Each multi-value section has three fixed rows. The Text holds the value that is submitted,
     * and the Layout is shown only while that value is non-empty.
     */
    private LinearLayout diagnosisItem1Layout;
    private TextView diagnosisItem1Text;
    private LinearLayout diagnosisItem2Layout;
    private TextView diagnosisItem2Text;
    private LinearLayout diagnosisItem3Layout;
    private TextView diagnosisItem3Text;
    private TextView surgeryNameText;
    private LinearLayout surgeryNameLayout;
    /**
     * Surgery-name rows; each non-empty one becomes a separate order in submitApply.
     */
    private TextView surgeryNameItem1Text;
    private LinearLayout surgeryNameItem1Layout;
    private TextView surgeryNameItem2Text;
    private LinearLayout surgeryNameItem2Layout;
    private TextView surgeryNameItem3Text;
    private LinearLayout surgeryNameItem3Layout;
    private TextView anesthesiaMethodText;
    private LinearLayout anesthesiaMethodLayout;
    /**
     * Anesthesia rows; their values enter the remarks under the 麻醉方式 label.
     */
    private TextView anesthesiaItem1Text;
    private LinearLayout anesthesiaItem1Layout;
    private TextView anesthesiaItem2Text;
    private LinearLayout anesthesiaItem2Layout;
    private TextView anesthesiaItem3Text;
    private LinearLayout anesthesiaItem3Layout;
    /**
     * Read as the start time of every order; no click listener is attached to its row in this
     * class.
     */
    private TextView dateOfSurgeryText;
    private LinearLayout dateOfSurgeryLayout;
    private TextView operatingRoomText;
    private LinearLayout operatingRoomLayout;
    private TextView operatorText;
    private LinearLayout operatorLayout;
    /**
     * Unlike the other single-choice fields, the department goes into each order's department
     * value and not into the remarks.
     */
    private TextView surgeryDepartmentText;
    private LinearLayout surgeryDepartmentLayout;
    private TextView assistantText;
    private LinearLayout assistantLayout;
    private TextView operatingTableNumberText;
    private LinearLayout operatingTableNumberLayout;
    private TextView surgeryToContactText;
    private LinearLayout surgeryToContactLayout;
    private TextView hbsAgText;
    private LinearLayout hbsAgLayout;
    private TextView antiHcvText;
    private LinearLayout antiHcvLayout;
    private TextView antiHiv1Text;
    private LinearLayout antiHiv1Layout;
    private TextView syphilisText;
    private LinearLayout syphilisLayout;
    private TextView plannedInternalSurgeryText;
    private LinearLayout plannedInternalSurgeryLayout;
    private TextView applyDoctorText;
    private LinearLayout applyDoctorLayout;
    private TextView auditorText;
    private LinearLayout auditorLayout;
    private TextView auditTimeText;
    private LinearLayout auditTimeLayout;
    private TextView auditOpinionText;
    private LinearLayout auditOpinionLayout;
    // row of the edit-list dialog that the next chosen value is written to
    private int pendingIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_surgery);
        // Must run before bindViews, because bindViews calls fillPatientInfo, which reads this
        // field.
        patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        bindViews();
    }

    private void bindViews() {
        backIcon4 = (ImageView) findViewById(R.id.iv_back);
        backIcon4.setOnClickListener(v -> finish());
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText = (TextView) findViewById(R.id.tv_age);
        bedText = (TextView) findViewById(R.id.tv_bed);
        patientNoText = (TextView) findViewById(R.id.tv_no);

        contentNameText = (TextView) findViewById(R.id.tv_content_name);
        contentBedText = (TextView) findViewById(R.id.tv_content_bed);
        contentGenderIcon = (ImageView) findViewById(R.id.iv_content_gender);
        contentAgeText = (TextView) findViewById(R.id.tv_content_age);
        contentDeptText = (TextView) findViewById(R.id.tv_content_dep);

        outpatientNumberText = (TextView) findViewById(R.id.tv_outpatient_number);
        balanceText = (TextView) findViewById(R.id.tv_balance);

        // Placed after all header and card lookups above, because fillPatientInfo writes to every
        // one of them and would hit unassigned fields if called earlier.
        fillPatientInfo();

        surgeryCategoryText = (TextView) findViewById(R.id.tv_surgery_category);
        surgeryCategoryLayout = (LinearLayout) findViewById(R.id.ll_surgery_category);
        surgeryCategoryLayout.setOnClickListener(v -> showSurgeryCategoryDialog());

        preoperativeDiagnosisText = (TextView) findViewById(R.id.tv_preoperative_diagnosis);
        preoperativeDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_preoperative_diagnosis);
        preoperativeDiagnosisLayout.setOnClickListener(v -> showPreoperativeDiagnosisDialog());

        // Item rows start hidden; setDiagnosisItems shows only the rows that receive a non-empty
        // value.
        diagnosisItem1Layout = (LinearLayout) findViewById(R.id.ll_preoperative_diagnosis_item_1);
        diagnosisItem1Layout.setVisibility(View.GONE);
        diagnosisItem1Text = (TextView) findViewById(R.id.tv_preoperative_diagnosis_item_1);
        diagnosisItem2Layout = (LinearLayout) findViewById(R.id.ll_preoperative_diagnosis_item_2);
        diagnosisItem2Layout.setVisibility(View.GONE);
        diagnosisItem2Text = (TextView) findViewById(R.id.tv_preoperative_diagnosis_item_2);
        diagnosisItem3Layout = (LinearLayout) findViewById(R.id.ll_preoperative_diagnosis_item_3);
        diagnosisItem3Layout.setVisibility(View.GONE);
        diagnosisItem3Text = (TextView) findViewById(R.id.tv_preoperative_diagnosis_item_3);

        surgeryNameText = (TextView) findViewById(R.id.tv_surgery_name);
        surgeryNameLayout = (LinearLayout) findViewById(R.id.ll_surgery_name);
        surgeryNameLayout.setOnClickListener(v -> showSurgeryNameDialog());
        surgeryNameItem1Text = (TextView) findViewById(R.id.tv_surgery_name_item_1);
        surgeryNameItem1Layout = (LinearLayout) findViewById(R.id.ll_surgery_name_item_1);
        surgeryNameItem1Layout.setVisibility(View.GONE);
        surgeryNameItem2Text = (TextView) findViewById(R.id.tv_surgery_name_item_2);
        surgeryNameItem2Layout = (LinearLayout) findViewById(R.id.ll_surgery_name_item_2);
        surgeryNameItem2Layout.setVisibility(View.GONE);
        surgeryNameItem3Text = (TextView) findViewById(R.id.tv_surgery_name_item_3);
        surgeryNameItem3Layout = (LinearLayout) findViewById(R.id.ll_surgery_name_item_3);
        surgeryNameItem3Layout.setVisibility(View.GONE);

        anesthesiaMethodText = (TextView) findViewById(R.id.tv_anesthesia_method);
        anesthesiaMethodLayout = (LinearLayout) findViewById(R.id.ll_anesthesia_method);
        anesthesiaMethodLayout.setOnClickListener(v -> showAnesthesiaMethodDialog());
        anesthesiaItem1Text = (TextView) findViewById(R.id.tv_anesthesia_method_item_1);
        anesthesiaItem1Layout = (LinearLayout) findViewById(R.id.ll_anesthesia_method_item_1);
        anesthesiaItem1Layout.setVisibility(View.GONE);
        anesthesiaItem2Text = (TextView) findViewById(R.id.tv_anesthesia_method_item_2);
        anesthesiaItem2Layout = (LinearLayout) findViewById(R.id.ll_anesthesia_method_item_2);
        anesthesiaItem2Layout.setVisibility(View.GONE);
        anesthesiaItem3Text = (TextView) findViewById(R.id.tv_anesthesia_method_item_3);
        anesthesiaItem3Layout = (LinearLayout) findViewById(R.id.ll_anesthesia_method_item_3);
        anesthesiaItem3Layout.setVisibility(View.GONE);

        // The date row gets no listener, so its text stays whatever the layout supplies unless set
        // elsewhere.
        dateOfSurgeryText = (TextView) findViewById(R.id.tv_date_of_surgery);
        dateOfSurgeryLayout = (LinearLayout) findViewById(R.id.ll_date_of_surgery);

        operatingRoomText = (TextView) findViewById(R.id.tv_operating_room);
        operatingRoomLayout = (LinearLayout) findViewById(R.id.ll_operating_room);
        operatingRoomLayout.setOnClickListener(v -> showOperatingRoomDialog());

        operatorText = (TextView) findViewById(R.id.tv_operator);
        operatorLayout = (LinearLayout) findViewById(R.id.ll_operator);
        operatorLayout.setOnClickListener(v -> showOperatorDialog());
        surgeryDepartmentText = (TextView) findViewById(R.id.tv_surgery_department);
        surgeryDepartmentLayout = (LinearLayout) findViewById(R.id.ll_surgery_department);
        surgeryDepartmentLayout.setOnClickListener(v -> showSurgeryDepartmentDialog());
        assistantText = (TextView) findViewById(R.id.tv_assistant);
        assistantLayout = (LinearLayout) findViewById(R.id.ll_assistant);
        assistantLayout.setOnClickListener(v -> showAssistantDialog());
        operatingTableNumberText = (TextView) findViewById(R.id.tv_operating_table_number);
        operatingTableNumberLayout = (LinearLayout) findViewById(R.id.ll_operating_table_number);
        operatingTableNumberLayout.setOnClickListener(v -> showOperatingTableDialog());
        surgeryToContactText = (TextView) findViewById(R.id.tv_surgery_to_contact);
        surgeryToContactLayout = (LinearLayout) findViewById(R.id.ll_surgery_to_contact);

        hbsAgText = (TextView) findViewById(R.id.tv_HBsAg);
        hbsAgLayout = (LinearLayout) findViewById(R.id.ll_HBsAg);
        hbsAgLayout.setOnClickListener(v -> showHbsAgDialog());
        antiHcvText = (TextView) findViewById(R.id.tv_Anti_HCV);
        antiHcvLayout = (LinearLayout) findViewById(R.id.ll_Anti_HCV);
        antiHcvLayout.setOnClickListener(v -> showAntiHcvDialog());
        antiHiv1Text = (TextView) findViewById(R.id.tv_anti_hiv1);
        antiHiv1Layout = (LinearLayout) findViewById(R.id.ll_anti_hiv1);
        antiHiv1Layout.setOnClickListener(v -> showAntiHiv1Dialog());
        syphilisText = (TextView) findViewById(R.id.tv_syphilis);
        syphilisLayout = (LinearLayout) findViewById(R.id.ll_syphilis);
        syphilisLayout.setOnClickListener(v -> showSyphilisDialog());
        plannedInternalSurgeryText = (TextView) findViewById(R.id.tv_planned_internal_surgery);
        plannedInternalSurgeryLayout = (LinearLayout) findViewById(R.id.ll_planned_internal_surgery);
        plannedInternalSurgeryLayout.setOnClickListener(v -> showPlannedInternalSurgeryDialog());
        applyDoctorText = (TextView) findViewById(R.id.tv_apply_doctor);
        applyDoctorLayout = (LinearLayout) findViewById(R.id.ll_apply_doctor);
        auditorText = (TextView) findViewById(R.id.tv_auditor);
        auditorLayout = (LinearLayout) findViewById(R.id.ll_auditor);
        auditTimeText = (TextView) findViewById(R.id.tv_audit_time);
        auditTimeLayout = (LinearLayout) findViewById(R.id.ll_audit_time);
        auditOpinionText = (TextView) findViewById(R.id.tv_audit_opinion);
        auditOpinionLayout = (LinearLayout) findViewById(R.id.ll_audit_opinion);

        commitButton = (Button) findViewById(R.id.btn_commit);
        // Submission reads the current text of the form views at the moment of the tap; nothing is
        // cached earlier.
        commitButton.setOnClickListener(v -> submitApply());
    }

    /**
     * Offers five result states. The choice returns to onSelected with code 109 and fills
     * hbsAgText. The other serology dialogs below use the same list and differ only in title and
     * code.
     */
    private void showHbsAgDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("阳性");
        data.add("阴性");
        data.add("待查");
        data.add("待复查");
        data.add("待回复");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("HBsAg", data, 1, 109);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Same five states; code 110 routes the choice to antiHcvText.
     */
    private void showAntiHcvDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("阳性");
        data.add("阴性");
        data.add("待查");
        data.add("待复查");
        data.add("待回复");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("Anti-HCV", data, 1, 110);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Same five states; code 111 routes the choice to antiHiv1Text.
     */
    private void showAntiHiv1Dialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("阳性");
        data.add("阴性");
        data.add("待查");
        data.add("待复查");
        data.add("待回复");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("Anti-HIV1/2", data, 1, 111);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Same five states; code 108 routes the choice to syphilisText.
     */
    private void showSyphilisDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("阳性");
        data.add("阴性");
        data.add("待查");
        data.add("待复查");
        data.add("待回复");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("梅毒", data, 1, 108);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Builds the ten entries "0" to "9" as table numbers; code 107 routes the choice to
     * operatingTableNumberText.
     */
    private void showOperatingTableDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        for (int i = 0; i < 10; i++) {
            data.add("" + i);
        }

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("台次", data, 3, 107);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }


    /**
     * Code 106 routes the choice to assistantText.
     */
    private void showAssistantDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("助手1");
        data.add("助手2");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("助手", data, 1, 106);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Code 105 routes the choice to surgeryDepartmentText, which later becomes the department of
     * each order.
     */
    private void showSurgeryDepartmentDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("术者科室1");
        data.add("术者科室2");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("术者科室", data, 1, 105);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Code 104 routes the choice to operatorText.
     */
    private void showOperatorDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("手术者1");
        data.add("手术者2");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("手术者", data, 1, 104);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Opens the edit-list dialog with code 203 and a three-slot initial array that is all null. A
     * row tap returns through onItemClick, which for 203 opens a choice list instead of the search
     * screen.
     */
    private void showAnesthesiaMethodDialog() {
        ArrayList<String> data = new ArrayList<>(3);
        data.add("麻醉方式1");
        data.add("麻醉方式2");

        String[] initData = new String[3];

        SimpleEditListDialogFragment editDialog = createEditDialog();
        editDialog.configure(data, initData, "麻醉方式", false, 203);

        editDialog.show(getSupportFragmentManager(), "SimpleEditListDialogFragment");
    }

    /**
     * Edit-list dialog with code 202 and the first two of three slots prefilled. A row tap opens
     * the search screen with code 1001, and the commit lands in setSurgeryNameItems.
     */
    private void showSurgeryNameDialog() {
        ArrayList<String> data = new ArrayList<>(3);
        data.add("手术名称1");
        data.add("手术名称2");
        data.add("手术名称3");

        String[] initData = new String[3];
        initData[0] = "手术名称1";
        initData[1] = "手术名称2";

        SimpleEditListDialogFragment editDialog = createEditDialog();
        editDialog.configure(data, initData, "手术名称", false, 202);

        editDialog.show(getSupportFragmentManager(), "SimpleEditListDialogFragment");
    }

    /**
     * Edit-list dialog with code 201 and all three slots prefilled. A row tap opens the search
     * screen with code 1002, and the commit lands in setDiagnosisItems.
     */
    private void showPreoperativeDiagnosisDialog() {
        ArrayList<String> data = new ArrayList<>(3);
        data.add("术前诊断1");
        data.add("术前诊断2");
        data.add("术前诊断3");

        String[] initData = new String[3];
        initData[0] = "术前诊断1";
        initData[1] = "术前诊断2";
        initData[2] = "术前诊断3";

        SimpleEditListDialogFragment editDialog = createEditDialog();
        editDialog.configure(data, initData, "术前诊断", false, 201);

        editDialog.show(getSupportFragmentManager(), "SimpleEditListDialogFragment");
    }

    /**
     * Twenty-two entries, 手术室0 through 手术室21; code 102 routes the choice to operatingRoomText.
     */
    private void showOperatingRoomDialog() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            data.add("手术室" + i);
        }

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("手术室", data, 3, 102);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Thirty-two entries, 手术类别0 through 手术类别31; code 101 routes the choice to surgeryCategoryText.
     */
    private void showSurgeryCategoryDialog() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            data.add("手术类别" + i);
        }

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("手术类别", data, 3, 101);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Two-way choice; code 103 routes it to plannedInternalSurgeryText.
     */
    private void showPlannedInternalSurgeryDialog() {
        ArrayList<String> data = new ArrayList<>(2);
        data.add("是");
        data.add("否");

        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        dialogFragment.setData("计划内手术", data, 1, 103);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    /**
     * Writes nothing when patientBean is null, so the views keep their layout contents. Each value
     * either fills its view or hides it when the value is empty.
     */
    @SuppressLint("SetTextI18n")
    private void fillPatientInfo() {
        if (patientBean != null) {
            String name = patientBean.getPatientName();
            String bedNo = patientBean.getBedNo();
            String patientNo = patientBean.getPatientNo();
            String age = patientBean.getAge();
            String deptName = patientBean.getDeptName();
            String gender = patientBean.getGender();

            if (TextUtils.isEmpty(name)) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(name);
            }

            if (TextUtils.isEmpty(age)) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
                // Adds the 岁 suffix unless the age already contains it: "45" shows as "45岁", and
                // "45岁" is left unchanged.
                if (age.contains("岁")) {
                    ageText.setText(age);
                } else {
                    ageText.setText(age + "岁");
                }
            }
            if (TextUtils.isEmpty(bedNo)) {
                bedText.setVisibility(View.GONE);
            } else {
                // Bed number gets the 床 suffix, so "12" shows as "12床".
                bedText.setText(bedNo + "床");
            }
            if (TextUtils.isEmpty(patientNo)) {
                patientNoText.setVisibility(View.GONE);
            } else {
                patientNoText.setVisibility(View.VISIBLE);
                patientNoText.setText(patientNo);
            }

            if (!TextUtils.isEmpty(name)) {
                contentNameText.setText(name);
            } else {
                contentNameText.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(bedNo)) {
                contentBedText.setVisibility(View.GONE);
            } else {
                contentBedText.setText(bedNo + "床");
            }

            // Only gender "1" or "2" picks an icon. Any other non-empty value leaves the icon
            // visible with the layout's default image.
            if (!TextUtils.isEmpty(gender)) {
                if (gender.equals("1")) {
                    contentGenderIcon.setImageResource(R.drawable.annet_card_male);
                } else if (gender.equals("2")) {
                    contentGenderIcon.setImageResource(R.drawable.annet_card_female);
                }
            } else {
                contentGenderIcon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(age)) {
                if (age.contains("岁")) {
                    contentAgeText.setText(age);
                } else {
                    contentAgeText.setText(age + "岁");
                }
            } else {
                contentAgeText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(deptName)) {
                contentDeptText.setText(deptName);
            } else {
                contentDeptText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(patientNo)) {
                outpatientNumberText.setText(patientNo);
            } else {
                outpatientNumberText.setVisibility(View.GONE);
            }
            // Balance is always shown as "0" and is not taken from the patient.
            balanceText.setText("0");
        }
    }

    /**
     * The application goes to the hospital as the order screens send theirs: a temporary order of
     * class 手术 for each surgery name, with the form's other values, under their dialog titles,
     * in its remarks.
     */
    private void submitApply() {
        // names and fields are parallel arrays of sixteen entries each: label i belongs to field
        // i, so an entry added to or removed from one must be matched in the other.
        String[] names = {"手术类别", "术前诊断", "术前诊断", "术前诊断", "麻醉方式", "麻醉方式", "麻醉方式", "手术室", "手术者",
                "助手", "台次", "HBsAg", "Anti-HCV", "Anti-HIV1/2", "梅毒", "计划内手术"};
        TextView[] fields = {surgeryCategoryText, diagnosisItem1Text, diagnosisItem2Text, diagnosisItem3Text,
                anesthesiaItem1Text, anesthesiaItem2Text, anesthesiaItem3Text, operatingRoomText, operatorText,
                assistantText, operatingTableNumberText, hbsAgText, antiHcvText, antiHiv1Text, syphilisText,
                plannedInternalSurgeryText};
        StringBuilder remarks = new StringBuilder();
        // Empty fields are skipped. For example, a category of 手术类别3 plus an HBsAg of 阴性, with
        // everything else empty, gives "手术类别：手术类别3；HBsAg：阴性；", with full-width colon and
        // semicolon.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].length() > 0) {
                remarks.append(names[i]).append("：").append(fields[i].getText()).append("；");
            }
        }
        List<AdviceModelBean> advices = new ArrayList<>();
        // One order per filled surgery-name row. Hidden rows have empty text because the set
        // methods clear it, so they add nothing. With no names at all the list stays empty, and
        // Gson serialises it as "[]".
        for (TextView surgeryName : new TextView[]{surgeryNameItem1Text, surgeryNameItem2Text, surgeryNameItem3Text}) {
            if (surgeryName.length() > 0) {
                AdviceModelBean advice = new AdviceModelBean();
                advice.setDrugName(surgeryName.getText().toString());
                advice.setDrugType("手术");
                // Department, start time and the remarks string are the same for every order built
                // in this loop.
                advice.setDrugDept(surgeryDepartmentText.getText().toString());
                advice.setStartTime(dateOfSurgeryText.getText().toString());
                advice.setRemarks(remarks.toString());
                advice.setOrderFlag("2");
                // Each order gets its own random id, so three surgery names give three distinct
                // orders.
                advice.setOrderId(CommonUtil.randomUuid());
                advices.add(advice);
            }
        }
        // The patient check comes after the list is built but before any network call; without a
        // patient nothing is sent.
        if (patientBean == null) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.submit_fail));
            return;
        }
        // The orders travel as one JSON array together with the patient number and the session
        // user name.
        new CdrApi().saveOrders(new Gson().toJson(advices), patientBean.getPatientNo(), SessionCache.getUserName(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // On success the activity closes after the toast.
                ToastUtil.show(CommonUtil.getStringRes(R.string.request_submit_success));
                finish();
            }

            @Override
            public void onMessage(String message) {
                // On failure the message is logged and a toast is shown, and the form stays open
                // with its values intact.
                Logger.logInfo(ApplySurgeryActivity.class, message);
                ToastUtil.show(CommonUtil.getStringRes(R.string.submit_fail));
            }
        });
    }

    /**
     * Maps single-choice request codes to their text views, and codes not listed are ignored. Code
     * 203 here comes from the anesthesia choice list opened by an edit-dialog row tap, so its
     * value goes back into that dialog's row at pendingIndex rather than onto the form.
     */
    @Override
    public void onSelected(String selected, int requestCode) {
        switch (requestCode) {
            case 101:
                UiHelper.setTextViewValue(surgeryCategoryText, selected);
                break;
            case 102:
                UiHelper.setTextViewValue(operatingRoomText, selected);
                break;
            case 103:
                UiHelper.setTextViewValue(plannedInternalSurgeryText, selected);
                break;
            case 104:
                UiHelper.setTextViewValue(operatorText, selected);
                break;
            case 105:
                UiHelper.setTextViewValue(surgeryDepartmentText, selected);
                break;
            case 106:
                UiHelper.setTextViewValue(assistantText, selected);
                break;
            case 107:
                UiHelper.setTextViewValue(operatingTableNumberText, selected);
                break;
            case 108:
                UiHelper.setTextViewValue(syphilisText, selected);
                break;
            case 109:
                UiHelper.setTextViewValue(hbsAgText, selected);
                break;
            case 110:
                UiHelper.setTextViewValue(antiHcvText, selected);
                break;
            case 111:
                UiHelper.setTextViewValue(antiHiv1Text, selected);
                break;
            case 203:
                sendToEditDialog(selected, pendingIndex);
                break;
        }
    }

    /**
     * Looks up the open edit dialog by tag. If no such fragment is registered, the value is
     * dropped without notice. The parameter shadows the field of the same name, and callers pass
     * that field.
     */
    private void sendToEditDialog(String selected, int pendingIndex) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment");
        if (fragment != null && fragment instanceof SimpleEditListDialogFragment) {
            ((SimpleEditListDialogFragment) fragment).setValue(selected, pendingIndex);
        }
    }

    /**
     * Commits from the three edit-list dialogs, told apart by the code given in configure; 203
     * here is the edit dialog itself and not the choice list handled in onSelected.
     */
    @Override
    public void onCommit(String[] info, int requestCode) {
        switch (requestCode) {
            case 201:
                setDiagnosisItems(info);
                break;
            case 202:
                setSurgeryNameItems(info);
                break;
            case 203:
                setAnesthesiaItems(info);
                break;
        }
    }

    /**
     * Maps up to three entries onto the three rows, and entries past the third are ignored. A null
     * array leaves the rows as they are. An empty or absent entry hides its row and clears its
     * text, which matters because submitApply tests text length: {"A", "", "C"} shows rows 1 and 3
     * and empties row 2.
     */
    private void setSurgeryNameItems(String[] info) {
        if (info != null) {
            if (info.length > 0 && !CommonUtil.isEmpty(info[0])) {
                surgeryNameItem1Layout.setVisibility(View.VISIBLE);
                surgeryNameItem1Text.setText(info[0]);
            } else {
                surgeryNameItem1Layout.setVisibility(View.GONE);
                surgeryNameItem1Text.setText("");
            }
            if (info.length > 1 && !CommonUtil.isEmpty(info[1])) {
                surgeryNameItem2Layout.setVisibility(View.VISIBLE);
                surgeryNameItem2Text.setText(info[1]);
            } else {
                surgeryNameItem2Layout.setVisibility(View.GONE);
                surgeryNameItem2Text.setText("");
            }
            if (info.length > 2 && !CommonUtil.isEmpty(info[2])) {
                surgeryNameItem3Layout.setVisibility(View.VISIBLE);
                surgeryNameItem3Text.setText(info[2]);
            } else {
                surgeryNameItem3Layout.setVisibility(View.GONE);
                surgeryNameItem3Text.setText("");
            }
        }
    }

    /**
     * Same row rule as setSurgeryNameItems. These three texts supply the three 术前诊断 entries of the
     * remarks.
     */
    private void setDiagnosisItems(String[] info) {
        if (info != null) {
            if (info.length > 0 && !CommonUtil.isEmpty(info[0])) {
                diagnosisItem1Layout.setVisibility(View.VISIBLE);
                diagnosisItem1Text.setText(info[0]);
            } else {
                diagnosisItem1Layout.setVisibility(View.GONE);
                diagnosisItem1Text.setText("");
            }
            if (info.length > 1 && !CommonUtil.isEmpty(info[1])) {
                diagnosisItem2Layout.setVisibility(View.VISIBLE);
                diagnosisItem2Text.setText(info[1]);
            } else {
                diagnosisItem2Layout.setVisibility(View.GONE);
                diagnosisItem2Text.setText("");
            }
            if (info.length > 2 && !CommonUtil.isEmpty(info[2])) {
                diagnosisItem3Layout.setVisibility(View.VISIBLE);
                diagnosisItem3Text.setText(info[2]);
            } else {
                diagnosisItem3Layout.setVisibility(View.GONE);
                diagnosisItem3Text.setText("");
            }
        }

    }

    /**
     * Same row rule again. These three texts supply the three 麻醉方式 entries of the remarks.
     */
    private void setAnesthesiaItems(String[] info) {
        if (info != null) {
            if (info.length > 0 && !CommonUtil.isEmpty(info[0])) {
                anesthesiaItem1Layout.setVisibility(View.VISIBLE);
                anesthesiaItem1Text.setText(info[0]);
            } else {
                anesthesiaItem1Layout.setVisibility(View.GONE);
                anesthesiaItem1Text.setText("");
            }
            if (info.length > 1 && !CommonUtil.isEmpty(info[1])) {
                anesthesiaItem2Layout.setVisibility(View.VISIBLE);
                anesthesiaItem2Text.setText(info[1]);
            } else {
                anesthesiaItem2Layout.setVisibility(View.GONE);
                anesthesiaItem2Text.setText("");
            }
            if (info.length > 2 && !CommonUtil.isEmpty(info[2])) {
                anesthesiaItem3Layout.setVisibility(View.VISIBLE);
                anesthesiaItem3Text.setText(info[2]);
            } else {
                anesthesiaItem3Layout.setVisibility(View.GONE);
                anesthesiaItem3Text.setText("");
            }
        }
    }

    @Override
    public void onItemClick(int index, int requestCode) {
        // Stored before dispatch because the value arrives later, through onActivityResult or
        // onSelected, and has to be written back into the row that was tapped.
        pendingIndex = index;
        switch (requestCode) {
            case 201:
                launchDiagnosisSearch();
                break;
            case 202:
                launchSurgeryNameSearch();
                break;
            case 203:
                showAnesthesiaDialog();
                break;
        }
    }

    private void launchSurgeryNameSearch() {
        // Code 1001 is handled in onActivityResult together with 1002; both return to the row in
        // pendingIndex.
        SimpleSearchActivity.start(this, 1001);
    }

    private void launchDiagnosisSearch() {
        SimpleSearchActivity.start(this, 1002);
    }

    /**
     * Reuses code 203 without clashing with the anesthesia edit dialog, because selections from
     * this list arrive in onSelected while the edit dialog reports through onCommit and
     * onItemClick.
     */
    private void showAnesthesiaDialog() {
        StringSimpleListDialogFragment dialogFragment = createStringDialog();
        ArrayList<String> data = new ArrayList<>();
        data.add("全身麻醉");
        data.add("局部麻醉");
        dialogFragment.setData("麻醉方式", data, 1, 203);
        dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only when the result is not OK and no intent came back.
        if (resultCode != RESULT_OK && data == null) return;
        switch (requestCode) {
            case 1001:
            case 1002:
                // The search screen returns its choice in the "searchResult" extra, and it is
                // written into the edit dialog's pending row.
                String result = data.getStringExtra("searchResult");
                sendToEditDialog(result, pendingIndex);
                break;
        }
    }

    /**
     * Returns the fragment already registered under the tag used by every show call above, or a
     * new instance. All single-choice fields therefore share this one tag.
     */
    private StringSimpleListDialogFragment createStringDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment");
        if (fragment == null) {
            fragment = StringSimpleListDialogFragment.newInstance();
        }
        return (StringSimpleListDialogFragment) fragment;
    }

    /**
     * Uses the same tag that sendToEditDialog searches, which is how search results and anesthesia
     * choices find the open edit dialog.
     */
    private SimpleEditListDialogFragment createEditDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment");
        if (fragment == null) {
            fragment = SimpleEditListDialogFragment.newInstance();
        }
        return (SimpleEditListDialogFragment) fragment;
    }

}
