/*
 * Shows the anesthesia and operation record of one patient. It takes a patient bean and a hospital
 * from the launching intent, fetches fresh details through a native call on a background task, and
 * fills the header fields and a timeline list of operation stages. onCreate binds the views before
 * loading, because the load callback writes into them. The refresh icon repeats the same load with
 * the stored operation id, and the monitor-record row downloads a PDF for the patient and opens it
 * in PdfActivity. The patientBean and timeBeans fields are shared by the load callback, the click
 * handlers and the adapter.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.annetconsultation.adapter.AnesthesiaTimeAdapter;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.AnesthesiaTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class AnesthesiaDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Timeline of operation stages; UiHelper sets its height again after every load, in
     * showResult.
     */
    private ListView asStateList;

    /**
     * Backing list handed to the adapter on the first load. Later loads clear and refill this same
     * object instead of replacing it, so the adapter keeps reading current rows.
     */
    private List<AnesthesiaTimeBean> timeBeans;
    private AnesthesiaTimeAdapter timeAdapter;
    private TextView patientNameText;
    private TextView bedNoText;
    private ImageView genderImage;
    private TextView patientAgeText;
    private TextView departmentText;
    private TextView hospitalNoText;
    private TextView asPatientDate;
    private TextView onHospitalDays;
    private TextView newOnHospitalText;
    private TextView nursingLevelText;
    private TextView operationNameText;
    private TextView asMethodText;
    private TextView operationTimeText;
    private TextView operationRoomText;
    private TextView operationDoctorText;
    private TextView anesthesiaDoctorText;
    private TextView opStateText;
    /**
     * Starts as the bean from the intent and is replaced by the fetched bean after each successful
     * load. Refresh and the PDF download read the operation id from whichever bean is current.
     */
    private AnesthesiaPatientBean patientBean;
    /**
     * Hospital from the intent. Its org code goes into the native request, and it also decides
     * whether buildTimeList adds a ninth row.
     */
    private NewHospitalBean selectedHospital;
    private LinearLayout monitorRecordLayout;
    private ScrollView detailScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anesthesia_detail);
        // initView has to come first, because initData may start a load whose result is written
        // into the views that initView looks up.
        initView();
        initData();
    }

    /**
     * Creates timeBeans before any load can finish. A load starts only when the intent carried a
     * patient bean with a non-empty operation id and also a hospital. Otherwise no request is made
     * and the views keep their layout defaults.
     */
    private void initData() {
        timeBeans = new ArrayList<>();
        Intent intent = getIntent();
        if (null != intent) {
            patientBean = (AnesthesiaPatientBean) intent.getSerializableExtra("asPatientBean");

            selectedHospital = (NewHospitalBean) intent.getSerializableExtra("selectedHospital");
            if (null != patientBean && !CommonUtil.isEmpty(patientBean.getOperationId())
                    && null != selectedHospital) {
                loadAnesthesiaData(patientBean.getOperationId(), selectedHospital);
            }
        }
    }

    /**
     * Runs the request on an AsyncTask. onPreExecute shows a loading dialog on the UI thread,
     * doInBackground makes the blocking native call off it, and onPostExecute passes the parsed
     * bean to showResult back on the UI thread. The empty-id and missing-hospital check is
     * repeated here because the refresh click calls this method directly.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadAnesthesiaData(final String operationId, final NewHospitalBean hospital) {
        if (CommonUtil.isEmpty(operationId) || null == hospital) {
            return;
        }
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showLoading(AnesthesiaDetailActivity.this, CommonUtil.getStringRes(R.string.on_loading_data));
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // fetchAnesthesiaInfo takes the values it sends from the captured final
                // operationId and hospital, not from the objects array.
                return fetchAnesthesiaInfo(objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((AnesthesiaPatientBean) o);
            }

            // Builds the request values and returns the reply parsed into a bean. The timestamp is
            // the current millisecond count written as a decimal string, so a count of 1234
            // becomes "1234".
            protected AnesthesiaPatientBean fetchAnesthesiaInfo(Object... params) {
                DcmtkJni dcmtkJni = new DcmtkJni();
                String timestamp = "" + System.currentTimeMillis();
                // Request token derived from the session account and token
                String token = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
                int port = 24567;
                int[] errorStatus = new int[1];
                // The native call receives the fixed port, the md5 token, the timestamp, the
                // hospital's org code and the operation id. It returns reply text that XmlUtil
                // turns into an AnesthesiaPatientBean.
                String data = dcmtkJni.GetAnesthesiaCareInfo(port, token, timestamp, hospital.getOrgCode(), operationId, errorStatus);
                return XmlUtil.parseAnesthesiaInfo(data);
            }

            // The loading dialog is dismissed first so that it closes even when result is null. A
            // null result leaves every view and the timeline as they were.
            protected void showResult(AnesthesiaPatientBean result) {
                DialogUtil.dismissLoading();

                if (null != result) {
                    // applyOpName has to run before patientBean is reassigned, because it reads
                    // the operation name from the previous bean, which on the first load is the
                    // bean from the intent.
                    patientBean = applyOpName(result);
                    showPatientInfo(patientBean);
                    List<AnesthesiaTimeBean> tmp = buildTimeList(patientBean);
                    // buildTimeList returns eight or nine rows, so after a successful load the
                    // shared list is refilled with the new stages.
                    if (null != tmp && tmp.size() > 0) {
                        timeBeans.clear();
                        timeBeans.addAll(tmp);
                    }
                    // The adapter is built only once, around timeBeans. setAdapter is still called
                    // on every load, which makes the ListView rebuild its rows from the refilled
                    // list.
                    if (null == timeAdapter) {
                        timeAdapter = new AnesthesiaTimeAdapter(AnesthesiaDetailActivity.this, timeBeans, R.layout.item_op_as_detail);
                    }
                    asStateList.setAdapter(timeAdapter);
                    int ext = 48;
                    // Called after setAdapter, because the height depends on the rows that are now
                    // in the adapter.
                    UiHelper.setListViewHeightWithExtra(AnesthesiaDetailActivity.this, asStateList, ext);
                }
            }
        }.execute(operationId);
    }

    /**
     * Keeps the operation name already known on this screen. If the current patientBean has a
     * non-empty op name, that name overwrites the fetched one. For example, an intent name "X"
     * with a fetched "" gives "X", and an empty intent name keeps the fetched name. The bean it
     * receives is modified in place and returned.
     */
    private AnesthesiaPatientBean applyOpName(AnesthesiaPatientBean bean) {
        String localOpName = "";
        if (null != patientBean) {
            localOpName = patientBean.getOpName();
            if (!CommonUtil.isEmpty(localOpName)) {
                bean.setOpName(localOpName);
            }
        }
        return bean;
    }

    /**
     * Copies the fetched fields into the header views. Several values join a string resource with
     * a field: the hospital number gets the patient_sno_name prefix, and the room gets "OR " in
     * front, so room "12" shows as "OR 12".
     */
    private void showPatientInfo(AnesthesiaPatientBean bean) {
        String name = bean.getPatientName();
        String bed = bean.getBedNo();
        String gender = bean.getPatientGender();
        String age = bean.getPatientAge();
        String department = bean.getDeptName();
        String hospitalNo = bean.getPatientNo();
        String inDate = bean.getInDate();
        String operationName = bean.getOpName();
        String asMethod = bean.getAsMethod();
        String operationTime = bean.getOpStartTime();
        String roomNum = bean.getOpRoomNo();
        String operationDoctor = bean.getOpDoctorName();
        String anesthesiaDoctor = bean.getAsDoctorName();
        String currentState = bean.getOpState();

        UiHelper.setTextViewValue(opStateText, CommonUtil.getStringRes(R.string.current_state) + currentState);

        // The page title shows the patient name.
        titleText.setText(name);
        UiHelper.setTextViewValue(patientNameText, name);
        UiHelper.setBedNameText(bedNoText, bed);
        // Gender code "1" shows the male icon. Any other value, including an empty one, shows the
        // female icon.
        genderImage.setImageResource("1".equals(gender) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
        // The age suffix resource is appended only when the age lacks it. With the suffix written
        // as S, "45" becomes "45S", while "45S" stays as it is.
        UiHelper.setTextViewValue(patientAgeText, age.contains(CommonUtil.getStringRes(R.string.patient_age_name)) ? age : age + CommonUtil.getStringRes(R.string.patient_age_name));
        UiHelper.setTextViewValue(departmentText, department);
        UiHelper.setTextViewValue(hospitalNoText, CommonUtil.getStringRes(R.string.patient_sno_name) + hospitalNo);

        UiHelper.setTextViewValue(asPatientDate, inDate + CommonUtil.getStringRes(R.string.patient_in_date));
        // daysSinceDate returns the day count as a string. Only exactly "1" shows the
        // new-admission label; the else branch hides it again when a refresh gives another count.
        String days = CommonUtil.daysSinceDate(inDate);
        UiHelper.setTextViewValue(onHospitalDays, CommonUtil.getStringRes(R.string.patient_times_name) + days + CommonUtil.getStringRes(R.string.patient_day_name));
        if ("1".equals(days)) {
            UiHelper.setTextViewValue(newOnHospitalText, CommonUtil.getStringRes(R.string.patient_new_in_hospital));
            newOnHospitalText.setVisibility(View.VISIBLE);
        } else {
            newOnHospitalText.setVisibility(View.GONE);
        }

        // The nursing-level label gets its text but the view is hidden on every load.
        UiHelper.setTextViewValue(nursingLevelText, CommonUtil.getStringRes(R.string.patient_nurse_lv));
        nursingLevelText.setVisibility(View.GONE);

        UiHelper.setTextViewValue(operationNameText, operationName);
        UiHelper.setTextViewValue(asMethodText, asMethod);
        UiHelper.setTextViewValue(operationTimeText, operationTime);
        UiHelper.setTextViewValue(operationRoomText, "OR " + roomNum);
        UiHelper.setTextViewValue(operationDoctorText, operationDoctor);
        UiHelper.setTextViewValue(anesthesiaDoctorText, anesthesiaDoctor);
    }

    /**
     * Builds the timeline rows in display order: in room, anesthesia start, operation start,
     * operation end, anesthesia end, out of room, in PACU, out of PACU. Each row gets flag "1"
     * when its time is non-empty and "0" otherwise, so an empty opEndTime gives the row ("0",
     * op_end label, "").
     */
    private List<AnesthesiaTimeBean> buildTimeList(AnesthesiaPatientBean bean) {
        List<AnesthesiaTimeBean> result = new ArrayList<>();
        String inRoomTime = bean.getInRoomTime();
        String opStartTime = bean.getOpStartTime();
        String asStartTime = bean.getAsStartTime();
        String opEndTime = bean.getOpEndTime();
        String asEndTime = bean.getAsEndTime();
        String outRoomTime = bean.getOutRoomTime();
        String inPacuTime = bean.getInPacuTime();
        String outPacuTime = bean.getOutPacuTime();
        String outOpDeptTime = bean.getOutOpDeptTime();
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(inRoomTime) ? "0" : "1", CommonUtil.getStringRes(R.string.in_room), inRoomTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(asStartTime) ? "0" : "1", CommonUtil.getStringRes(R.string.as_start), asStartTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(opStartTime) ? "0" : "1", CommonUtil.getStringRes(R.string.op_start), opStartTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(opEndTime) ? "0" : "1", CommonUtil.getStringRes(R.string.op_end), opEndTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(asEndTime) ? "0" : "1", CommonUtil.getStringRes(R.string.as_end), asEndTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(outRoomTime) ? "0" : "1", CommonUtil.getStringRes(R.string.out_room), outRoomTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(inPacuTime) ? "0" : "1", CommonUtil.getStringRes(R.string.in_pacu), inPacuTime));
        result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(outPacuTime) ? "0" : "1", CommonUtil.getStringRes(R.string.out_pacu), outPacuTime));

        // Only this organisation records when the patient left the operating department
        if (selectedHospital != null && selectedHospital.getOrgCode().equals("12440000455350680K")) {
            // The ninth row follows the same flag rule as the other eight.
            result.add(new AnesthesiaTimeBean(CommonUtil.isEmpty(outOpDeptTime) ? "0" : "1", CommonUtil.getStringRes(R.string.out_op_dept), outOpDeptTime));
        }
        return result;
    }

    /**
     * Sets up the header from BaseActivity's fields, which are used only after initViews() has
     * run. It then looks up the detail views and registers this activity as click listener for
     * back, refresh and the monitor-record row; onClick tells these apart by view id.
     */
    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_icon_refresh_white);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setColorFilter(getResources().getColor(R.color.common_font_dark_gray));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        patientNameText = (TextView) findViewById(R.id.tv_as_patient_name);
        bedNoText = (TextView) findViewById(R.id.tv_as_patient_bed_no);
        genderImage = (ImageView) findViewById(R.id.iv_as_patient_gender);
        patientAgeText = (TextView) findViewById(R.id.tv_as_patient_age);
        departmentText = (TextView) findViewById(R.id.tv_as_patient_department);
        hospitalNoText = (TextView) findViewById(R.id.tv_as_patient_hospital_no);
        asPatientDate = (TextView) findViewById(R.id.tv_as_patient_date);
        onHospitalDays = (TextView) findViewById(R.id.tv_on_hospital_days);
        newOnHospitalText = (TextView) findViewById(R.id.tv_is_new_on_hospital);
        nursingLevelText = (TextView) findViewById(R.id.tv_nursing_level);
        operationNameText = (TextView) findViewById(R.id.tv_operation_name);
        asMethodText = (TextView) findViewById(R.id.tv_as_method);
        operationTimeText = (TextView) findViewById(R.id.tv_operation_time);
        operationRoomText = (TextView) findViewById(R.id.tv_operation_room_num);
        operationDoctorText = (TextView) findViewById(R.id.tv_operation_doctor);
        anesthesiaDoctorText = (TextView) findViewById(R.id.tv_operation_anesthesia_doctor);
        opStateText = (TextView) findViewById(R.id.tv_op_state);
        monitorRecordLayout = (LinearLayout) findViewById(R.id.ll_as_detail_monitor_record);
        asStateList = (ListView) findViewById(R.id.lv_op_as_state);
        detailScrollView = (ScrollView) findViewById(R.id.sv_as_detail);

        // Puts the detail page back at its top when the screen is built.
        detailScrollView.smoothScrollTo(0,0);

        monitorRecordLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.iv_basehead_right:
                Logger.logInfo("刷新手麻数据");
                // Refresh repeats the full load with the operation id of the current patientBean.
                // After a first load, that bean is the fetched one.
                loadAnesthesiaData(patientBean.getOperationId(), selectedHospital);
                break;
            case R.id.ll_as_detail_monitor_record:
                Logger.logInfo("查看监护记录");
                openMonitorPdf();
                break;
            default:
                break;
        }
    }

    /**
     * The download and the viewer have to agree on the file location anesthesiaPdfPath/<operationId>.pdf. A
     * failure reported through onMessage is only logged, and no viewer opens.
     */
    private void openMonitorPdf() {
        DialogUtil.showDefaultLoading(AnesthesiaDetailActivity.this);
        new CdrApi().downloadAnesthesiaPdf(patientBean, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoading();
                Logger.logInfo("下载手麻PDF成功");
                Intent intent = new Intent(AnesthesiaDetailActivity.this, PdfActivity.class);
                intent.putExtra("filePath", StorageDirs.anesthesiaPdfPath + "/" + patientBean.getOperationId() + ".pdf");
                // The viewer opens with the fixed title "PDF".
                intent.putExtra("show_title", "PDF");
                startActivity(intent);
            }

            @Override
            public void onMessage(String result) {
                DialogUtil.dismissLoading();
                Logger.logInfo(result);
            }
        });
    }

}
