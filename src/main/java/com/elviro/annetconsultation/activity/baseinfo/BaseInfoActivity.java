/*
 * Shows the focused patient's demographic and visit summary screen. onCreate inflates the layout
 * and initView fills the header from FocusPatientCache, binds the text views and watermarks the
 * root. It then asks the presenter to load, and the presenter calls showPatientInfo back with the
 * patient record and the lab and imaging counts. showPatientInfo works out a treat type from the
 * selected hospital's focus patient. That type decides the visit-date heading and whether the
 * admission count shows, and every demographic field is then formatted through a string resource
 * template. A click on the back icon finishes the activity.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.view.xlistview.FontTagHandler;
import com.elviro.annetconsultationszxyyl.R;

/**
 * Serves as both the MVP view that the presenter reports to and the click listener for the
 * header's back icon.
 */
public class BaseInfoActivity extends MVPBaseActivity<BaseInfoContract.BaseInfoView, BaseInfoPresenter> implements View.OnClickListener, BaseInfoContract.BaseInfoView {

    /**
     * Root container that receives the hospital watermark; the text views below stay unfilled
     * until showPatientInfo runs.
     */
    private LinearLayout rootLayout;
    private TextView inHospitalTimeView;
    private TextView inHospitalDaysView;
    private TextView imageCheckTimesView;
    private TextView inHospitalCountsView;
    private TextView lisExamineCountsView;
    private TextView clinicCountsView;
    private TextView patientNameView;
    private TextView patientNationView;
    private TextView patientSexView;
    private TextView patientBirthdayView;
    private TextView patientPhoneView;
    private TextView reservePhoneView;
    private TextView patientAddressView;
    private TextView medicalCardView;
    private TextView idCardView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_info);
        // initView must run before load, because showPatientInfo writes into the view fields that
        // initView binds.
        this.initView();
        this.presenter.load();
    }

    public void initView() {
        super.initViews();
        this.headBar.setBackgroundResource(R.color.common_bg_gray);
        this.backIcon.setImageResource(R.drawable.annet_nav_back_black);
        this.optionIcon.setImageResource(R.drawable.annet_nav_typesize);
        this.optionIcon.setVisibility(View.INVISIBLE);
        this.rightIcon.setVisibility(View.GONE);
        this.optionIcon.setVisibility(View.INVISIBLE);
        this.emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(this.titleText, CommonUtil.getStringRes(R.string.tab_homepage_personal_info));
        // The header shows name, bed and age straight from FocusPatientCache, separate from the
        // record that the presenter loads later.
        UiHelper.setTextViewValue(this.patientName, FocusPatientCache.getPatientName());
        String deptBed = FocusPatientCache.getBedNo();
        UiHelper.setBedNameText(this.patientBedId, deptBed);
        UiHelper.setTextViewValue(this.patientAge, FocusPatientCache.getAge());
        this.backIcon.setOnClickListener(this);
        this.rootLayout = (LinearLayout) findViewById(R.id.ll_patient_base_info_root);
        this.inHospitalDaysView = (TextView) findViewById(R.id.tv_in_hospital_days);
        this.inHospitalTimeView = (TextView) findViewById(R.id.tv_in_hospital_time);
        this.imageCheckTimesView = (TextView) findViewById(R.id.tv_image_check_times);
        this.inHospitalCountsView = (TextView) findViewById(R.id.tv_in_hospital_counts);
        this.lisExamineCountsView = (TextView) findViewById(R.id.tv_lis_examine_counts);
        this.clinicCountsView = (TextView) findViewById(R.id.tv_clinic_counts);
        this.patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        this.patientNationView = (TextView) findViewById(R.id.tv_patient_nation);
        this.patientSexView = (TextView) findViewById(R.id.tv_patient_sex);
        this.patientBirthdayView = (TextView) findViewById(R.id.tv_patient_birthday);
        this.patientPhoneView = (TextView) findViewById(R.id.tv_patient_phone);
        this.reservePhoneView = (TextView) findViewById(R.id.tv_patient_reserve_phone);
        this.patientAddressView = (TextView) findViewById(R.id.tv_patient_address);
        this.medicalCardView = (TextView) findViewById(R.id.tv_patient_medical_card);
        this.idCardView = (TextView) findViewById(R.id.tv_patient_id_card);
        (new EmrTextSizeHelper()).applyWatermark(this, this.rootLayout, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    @Override
    public void showPatientInfo(PatientInfoBean patientInfo, int lisCount, int pacsCount) {
        // Reads the selected hospital from the database on the UI thread. Its focus patient
        // supplies the treat type and visit times, while patientInfo supplies the demographic
        // fields.
        NewHospitalBean hospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
        // doctorBean1 collects the visit-date text and stays empty when there is no hospital, no
        // focus patient or no start time.
        String doctorBean1 = "";
        // treat type: "0" discharged, "1" outpatient, "2" in hospital
        String treatTyep = "2";
        // patientStartAndEndTime1 holds a formatted start date here and is reused later for the
        // image-check text.
        String patientStartAndEndTime1;
        String inHospitalDayStr = "";
        if (hospitalBean != null) {
            PatientBean doctorBean = hospitalBean.getFocusPatient();
            if (doctorBean != null) {
                // An empty treat type keeps the default "2", so a patient with no type is shown as
                // in hospital.
                if (!CommonUtil.isEmpty(doctorBean.getTreatType())) {
                    treatTyep = doctorBean.getTreatType();
                }

                String patientStartTime = doctorBean.getPatientStartTime();
                String patientEndTime = doctorBean.getPatientEndTime();
                // An in-hospital patient whose end time is non-empty and lacks the excluded date
                // marker is treated as discharged, and the focus patient bean's state is also set
                // to "0".
                if ("2".equals(treatTyep)) {
                    if (!CommonUtil.isEmpty(patientEndTime) && !patientEndTime.contains("1900-01-01")) {
                        treatTyep = "0";
                        doctorBean.setPatientState("0");
                    }
                }

                // Builds the date text by treat type. Type "1" gives the start date only, and type
                // "0" gives start and end joined by a slash: formatted dates S and E give "S/E".
                // Any other type gives the start date followed by the patient_in_date string. Each
                // raw time is parsed with CommonUtil.parseDate and formatted with
                // DateUtil.formatDate.
                if (!CommonUtil.isEmpty(patientStartTime)) {
                    if (treatTyep.equals("1")) {
                        doctorBean1 = DateUtil.formatDate(CommonUtil.parseDate(doctorBean.getPatientStartTime()).getTime());
                    } else if ("0".equals(treatTyep)) {
                        patientStartAndEndTime1 = DateUtil.formatDate(CommonUtil.parseDate(doctorBean.getPatientStartTime()).getTime());
                        String end = DateUtil.formatDate(CommonUtil.parseDate(doctorBean.getPatientEndTime()).getTime());
                        doctorBean1 = patientStartAndEndTime1 + "/" + end;
                    } else {
                        patientStartAndEndTime1 = DateUtil.formatDate(CommonUtil.parseDate(doctorBean.getPatientStartTime()).getTime());
                        doctorBean1 = patientStartAndEndTime1 + CommonUtil.getStringRes(R.string.patient_in_date);
                    }
                }

                // The day count is taken as given from the focus patient and is shown only in the
                // type "2" branch below.
                inHospitalDayStr = doctorBean.getOnHospitalDays();
            }
        }
        // Only in-hospital patients get the styled day count. Discharged and outpatient screens
        // replace that heading with a fixed label and show doctorBean1 as the time.
        if (treatTyep.equals("2")) {
            StringBuilder htmlBuilder = new StringBuilder(CommonUtil.wrapColorHtml("#DE000000", "14px", ""));
            // Each segment gets its own colour and size from CommonUtil.wrapColorHtml, with the
            // day number larger than the text around it.
            htmlBuilder.append(CommonUtil.wrapColorHtml("#DE000000", "14px", "住院第 "));
            htmlBuilder.append(CommonUtil.wrapColorHtml("#00AAEE", "24px", inHospitalDayStr));
            htmlBuilder.append(CommonUtil.wrapColorHtml("#DE000000", "14px", " 天"));
            // The font tags are renamed so that Html.fromHtml treats them as unknown tags and
            // passes them to FontTagHandler instead of parsing them itself.
            String showText = htmlBuilder.toString().replaceAll("font", "AnnetHtmlFont");
            UiHelper.setTextViewValue(this.inHospitalDaysView, Html.fromHtml(showText, (Html.ImageGetter) null, new FontTagHandler()));
            UiHelper.setTextViewValue(this.inHospitalTimeView, doctorBean1);
        } else if ("0".equals(treatTyep)) {
            this.inHospitalDaysView.setText("入/离院时间");
            UiHelper.setTextViewValue(this.inHospitalTimeView, doctorBean1);
        } else {
            this.inHospitalDaysView.setText("门诊日期");
            UiHelper.setTextViewValue(this.inHospitalTimeView, doctorBean1);
        }

        // The counts come from the presenter: pacsCount fills the image-check template and
        // lisCount fills the lab-exam template.
        patientStartAndEndTime1 = String.format(CommonUtil.getStringRes(R.string.tv_image_check_counts), pacsCount);
        UiHelper.setTextViewValue(this.imageCheckTimesView, patientStartAndEndTime1);
        String examineCounts = String.format(CommonUtil.getStringRes(R.string.tv_lis_examine_counts), lisCount);
        UiHelper.setTextViewValue(this.lisExamineCountsView, examineCounts);
        String ssssss;
        // Outpatients hide the admission count. Every other type shows patientInfo's intimes, or 1
        // when that value is empty.
        if (treatTyep.equals("1")) {
            this.inHospitalCountsView.setVisibility(View.GONE);
        } else {
            ssssss = String.format(CommonUtil.getStringRes(R.string.tv_in_hospital_counts), CommonUtil.isEmpty(patientInfo.getIntimes()) ? 1 : patientInfo.getIntimes());
            UiHelper.setTextViewValue(this.inHospitalCountsView, ssssss);
        }

        ssssss = String.format(CommonUtil.getStringRes(R.string.tv_in_hospital_counts), "");
        // The clinic count view is hidden on every path, though its text is still set from the
        // in-hospital counts template with an empty argument.
        this.clinicCountsView.setVisibility(View.GONE);
        UiHelper.setTextViewValue(this.clinicCountsView, ssssss);
        ssssss = String.format(CommonUtil.getStringRes(R.string.tv_patient_name), patientInfo.getName());
        UiHelper.setTextViewValue(this.patientNameView, ssssss);
        ssssss = String.format(CommonUtil.getStringRes(R.string.tv_patient_sex), patientInfo.getSex());
        UiHelper.setTextViewValue(this.patientSexView, ssssss);
        String patientNation = patientInfo.getNation();
        String patientNationFull = String.format(CommonUtil.getStringRes(R.string.tv_patient_nation), "");
        // A nation made only of digits is turned into a name by CommonUtil.getEthnicName, and
        // other text is shown as is. An empty nation leaves the template filled with an empty
        // string.
        if (!CommonUtil.isEmpty(patientNation)) {
            if (CommonUtil.isDigits(patientNation)) {
                patientNationFull = String.format(CommonUtil.getStringRes(R.string.tv_patient_nation), CommonUtil.getEthnicName(patientNation));
            } else {
                patientNationFull = String.format(CommonUtil.getStringRes(R.string.tv_patient_nation), patientNation);
            }
        }

        UiHelper.setTextViewValue(this.patientNationView, patientNationFull);
        // The remaining fields pass patientInfo values straight into their resource templates with
        // no empty checks.
        String patientBirthday = String.format(CommonUtil.getStringRes(R.string.tv_patient_birthday), patientInfo.getBirthday());
        UiHelper.setTextViewValue(this.patientBirthdayView, patientBirthday);
        String patientPhone = String.format(CommonUtil.getStringRes(R.string.tv_patient_phone), patientInfo.getHome_num());
        UiHelper.setTextViewValue(this.patientPhoneView, patientPhone);
        String patientPhoneReserve = String.format(CommonUtil.getStringRes(R.string.tv_patient_reserve_phone), patientInfo.getMate_num());
        UiHelper.setTextViewValue(this.reservePhoneView, patientPhoneReserve);
        String patientAddress = String.format(CommonUtil.getStringRes(R.string.tv_patient_address), patientInfo.getHome_addr());
        UiHelper.setTextViewValue(this.patientAddressView, patientAddress);
        String patientCard = String.format(CommonUtil.getStringRes(R.string.tv_patient_medical_card), patientInfo.getYl_no());
        UiHelper.setTextViewValue(this.medicalCardView, patientCard);
        String patientIdCard = String.format(CommonUtil.getStringRes(R.string.tv_patient_id_card), patientInfo.getId_no());
        UiHelper.setTextViewValue(this.idCardView, patientIdCard);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener in initView, and its click closes
        // the screen.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            default:
                break;
        }
    }

}
