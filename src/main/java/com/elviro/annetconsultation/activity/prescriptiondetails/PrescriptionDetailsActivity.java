/*
 * Displays a single prescription passed in by PrescriptionActivity, with the patient's name, bed
 * and age in the header and a hospital watermark over the content. onCreate binds all views first
 * and then reads the serialized "Prescription" extra. Next it fills the header from the patient
 * stored in preferences, and last it copies each prescription field into its text view. If the
 * extra is absent or of another type, the prescription stays null and only the header is filled.
 */
package com.elviro.annetconsultation.activity.prescriptiondetails;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;

public class PrescriptionDetailsActivity extends MVPBaseActivity<PrescriptionDetailsView, Object> implements PrescriptionDetailsView {
    private ImageView backButton;
    private TextView nameText;
    private TextView bedText;
    private TextView ageText;
    private TextView itemNameText;
    private TextView recipeTypeText;
    private TextView skinTestText;
    private TextView limitFlagText;
    private TextView urgentFlagText;
    private TextView groupIdText;
    private TextView qtyText;
    private TextView qtyUnitText;
    private TextView doseOnceText;
    private TextView doseUnitText;
    private TextView recipeAvgeCodeText;
    private TextView recipeAvgeText;
    private TextView useNameText;
    private TextView timesText;
    private TextView drugSumText;
    private TextView beginDateText;
    private TextView recipeDeptText;
    private TextView doctorNameText;
    private TextView fsubDeptText;
    private TextView operateDateText;
    private TextView fexecDeptText;


    /**
     * Set only from the intent extra in onCreate; while it is null, the detail fields keep their
     * layout contents.
     */
    public Prescription prescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_details);
        // Views are looked up here before anything writes to them; loadPatientInfo and fillDetails
        // would hit null fields if this step ran later.
        bindViews();

        // The key must match the one PrescriptionActivity puts, and the instanceof check keeps an
        // object of another type from causing a ClassCastException.
        Serializable poc = getIntent().getSerializableExtra("Prescription");
        if (poc != null && poc instanceof Prescription) {
            prescription = (Prescription) poc;
        }

        //加载患者信息：姓名、床号、年龄
        loadPatientInfo();

        fillDetails();
    }

    /**
     * Copies each field into its view; the skin-test, limit and urgent values control badge
     * visibility instead of being shown as text.
     */
    private void fillDetails() {
        if (prescription != null) {
            UiHelper.setTextViewValue(itemNameText, prescription.getItem_name());
            // An empty recipe type is shown as "其他", the same label the list screen uses for
            // untyped prescriptions.
            if (CommonUtil.isEmpty(prescription.getRecipe_type())) {
                recipeTypeText.setText("其他");
            } else {
                recipeTypeText.setText(prescription.getRecipe_type());
            }
            // The skin-test badge appears for any non-empty value, whatever its content.
            if (CommonUtil.isEmpty(prescription.getSkin_test())) {
                skinTestText.setVisibility(View.GONE);
            } else {
                skinTestText.setVisibility(View.VISIBLE);
            }
            // The limit and urgent badges appear only when the value is exactly "2"; any other
            // value, or none, hides them.
            if (!CommonUtil.isEmpty(prescription.getLimit_flag()) && prescription.getLimit_flag().equals("2")) {
                limitFlagText.setVisibility(View.VISIBLE);
            } else {
                limitFlagText.setVisibility(View.GONE);
            }
            if (!CommonUtil.isEmpty(prescription.getUrgent_flag()) && prescription.getUrgent_flag().equals("2")) {
                urgentFlagText.setVisibility(View.VISIBLE);
            } else {
                urgentFlagText.setVisibility(View.GONE);
            }

            // The remaining fields go through UiHelper with no formatting of their own.
            UiHelper.setTextViewValue(groupIdText, prescription.getGroupid());
            UiHelper.setTextViewValue(qtyText, prescription.getQty());
            UiHelper.setTextViewValue(qtyUnitText, prescription.getQty_unit());
            UiHelper.setTextViewValue(doseOnceText, prescription.getDose_once());
            UiHelper.setTextViewValue(doseUnitText, prescription.getDose_unit());
            UiHelper.setTextViewValue(recipeAvgeCodeText, prescription.getRecipe_avge_code());
            UiHelper.setTextViewValue(recipeAvgeText, prescription.getRecipe_avge());
            UiHelper.setTextViewValue(useNameText, prescription.getUse_name());
            UiHelper.setTextViewValue(timesText, prescription.getTimes());
            UiHelper.setTextViewValue(drugSumText, prescription.getDrug_sum());

            UiHelper.setTextViewValue(beginDateText, prescription.getBegin_date());
            UiHelper.setTextViewValue(recipeDeptText, prescription.getRecipe_dept());
            UiHelper.setTextViewValue(doctorNameText, prescription.getDoctor_name());
            UiHelper.setTextViewValue(fsubDeptText, prescription.getFsub_dept());
            UiHelper.setTextViewValue(operateDateText, prescription.getOperate_date());
            UiHelper.setTextViewValue(fexecDeptText, prescription.getFexec_dept());

        }
    }

    private void bindViews() {
        // The watermark is drawn on the root view so it covers all detail fields; its text is the
        // hospital description from SessionCache.
        View dataView = findViewById(R.id.sv_root);
        EmrTextSizeHelper sizeHelper = new EmrTextSizeHelper();
        sizeHelper.applyWatermark(getContext(), dataView, SessionCache.getSelectedHospitalDescription(),1000, 1000);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(view -> finish());

        nameText = (TextView) findViewById(R.id.tv_name);
        bedText = (TextView) findViewById(R.id.tv_bed);
        ageText = (TextView) findViewById(R.id.tv_age);
        itemNameText = (TextView) findViewById(R.id.tv_item_name);
        recipeTypeText = (TextView) findViewById(R.id.tv_recipe_type);
        skinTestText = (TextView) findViewById(R.id.tv_skin_test);
        limitFlagText = (TextView) findViewById(R.id.tv_limit_flagv);
        urgentFlagText = (TextView) findViewById(R.id.tv_urgent_flag);
        groupIdText = (TextView) findViewById(R.id.tv_group_id);
        qtyText = (TextView) findViewById(R.id.tv_qty);
        qtyUnitText = (TextView) findViewById(R.id.tv_qty_unit);
        doseOnceText = (TextView) findViewById(R.id.tv_dose_once);
        doseUnitText = (TextView) findViewById(R.id.tv_DOSE_UNIT);
        recipeAvgeCodeText = (TextView) findViewById(R.id.tv_recipe_avge_code);
        recipeAvgeText = (TextView) findViewById(R.id.tv_recipe_avge);
        useNameText = (TextView) findViewById(R.id.tv_use_name);
        timesText = (TextView) findViewById(R.id.tv_times);
        drugSumText = (TextView) findViewById(R.id.tv_drug_sum);

        beginDateText = (TextView) findViewById(R.id.tv_begin_date);
        recipeDeptText = (TextView) findViewById(R.id.tv_recipe_dept);
        doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
        fsubDeptText = (TextView) findViewById(R.id.tv_fsub_dept);
        operateDateText = (TextView) findViewById(R.id.tv_operate_date);
        fexecDeptText = (TextView)findViewById(R.id.tv_fexec_dept);

    }

    @SuppressLint("SetTextI18n")
    private void loadPatientInfo() {
        // Reads the same "patientBean" preference entry as the list screen; when nothing is
        // stored, the header views keep their layout state.
        PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean != null) {
            String patientName = patientBean.getPatientName();
            String bedNo = patientBean.getBedNo();
            String age = patientBean.getAge();

            // Unlike the list screen, this screen also hides a name made only of whitespace.
            if (CommonUtil.isEmpty(patientName) || CommonUtil.isEmpty(patientName.trim())) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(patientName);
            }
            // This screen shows the bed number, not the patient number, with a "床" suffix; age
            // gets a "岁" suffix.
            if (CommonUtil.isEmpty(bedNo)) {
                bedText.setVisibility(View.GONE);
            } else {
                bedText.setVisibility(View.VISIBLE);
                bedText.setText(bedNo + "床");
            }
            if (CommonUtil.isEmpty(age)) {
                ageText.setVisibility(View.GONE);
            } else {
                ageText.setVisibility(View.VISIBLE);
                ageText.setText(age + "岁");
            }
        }
    }
}
