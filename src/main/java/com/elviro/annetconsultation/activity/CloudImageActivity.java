/*
 * Lets the user pick a hospital, enter an examination ID and the last six characters of an ID
 * card, then verifies them through CdrApi and uploads the matching imaging record to the backend.
 * The chosen hospital arrives in onActivityResult. The two action buttons call bindHospital, which
 * opens a long connection, queries the patient study and caches the returned XML. Success and
 * failure are posted to messageHandler, whose message 0 runs uploadPacsRecord; the upload reply
 * then posts further messages that open either the order screen or
 * ConsultationMedicalMainActivity. The static uploadType carries the pressed button's mode from
 * bindHospital to the handler across the async callbacks.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.CacheStore;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.PacsReportCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudImageActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Set in uploadPacsRecord from the first uploaded record and handed to the order screen by
     * openAdvancedOrder, so it stays null until an upload has run.
     */
    private PACSDetailedBean pacsDetailedBean = null;
    private TextView hospitalNameView;
    private ImageView searchIconView;
    private TextView examineIdView;
    private TextView idCardLast6View;

    private Button associatedButton;
    private Button freeReportButton;

    private Context context = this;
    /**
     * orgName and orgCode are copied from selectedHospital in onActivityResult; uploadPacsRecord
     * and the screens it opens read these fields rather than the hospital object.
     */
    private String orgName;
    private String orgCode;
    /**
     * Static, so it is shared by every instance of this screen; bindHospital writes it and
     * messageHandler reads it when message 0 arrives, which is how the button's mode reaches
     * uploadPacsRecord.
     */
    private static int uploadType = 1;//0是免费影像解读申请 1是绑定医院
    /**
     * Null until the hospital search returns a result; bindHospital refuses to start without it.
     */
    private SelectedHospital selectedHospital;
    /**
     * Holds the last bindHospital return value; onClick acts on that value straight away.
     */
    private boolean associating = false;
    private Map<String, List<PACSDetailedBean>> pacsReportMap;
    private LinearLayout searchHospitalLayout;
    private LinearLayout cloudPromptLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_image);
        initView();
    }

    private void initView() {
        // headBar, backIcon, rightIcon and titleText are used right after initViews, so the
        // base-class setup has to run first.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        rightIcon.setVisibility(View.INVISIBLE);

        titleText.setText(CommonUtil.getStringRes(R.string.get_cloud_image));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        searchHospitalLayout = (LinearLayout) findViewById(R.id.ll_search_hospital);
        searchHospitalLayout.setOnClickListener(this);

        hospitalNameView = (TextView) findViewById(R.id.et_hospital_name);
        searchIconView = (ImageView) findViewById(R.id.iv_search_icon);

        examineIdView = (TextView) findViewById(R.id.et_cloud_image_examine_id);
        idCardLast6View = (TextView) findViewById(R.id.et_cloud_image_id_card_last6);
        // Both fields share this activity as their TextWatcher, so onTextChanged re-checks both
        // lengths whichever one changed.
        examineIdView.addTextChangedListener(this);
        idCardLast6View.addTextChangedListener(this);

        associatedButton = (Button) findViewById(R.id.btn_associated);
        // Both action buttons start disabled; onTextChanged enables them once both fields hold
        // text.
        associatedButton.setEnabled(false);
        associatedButton.setOnClickListener(this);
        freeReportButton = (Button) findViewById(R.id.btn_get_free_report);
        freeReportButton.setEnabled(false);
        freeReportButton.setOnClickListener(this);

        cloudPromptLayout = (LinearLayout) findViewById(R.id.ll_cloud_prompt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.scan_qr));
                break;
            case R.id.btn_associated://绑定医院
                // The progress dialog is shown before bindHospital; if it returns false (no
                // hospital chosen) the dialog is dismissed here, otherwise the async callbacks
                // dismiss it.
                DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.on_identifying));
                associating = bindHospital(1);
                if (!associating) {
                    DialogUtil.dismissProgress();
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.binding_hospital_fail));
                }
                break;
            case R.id.btn_get_free_report://免费解读申请
                DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.on_identifying));
                // Same flow as binding but with type 0, which later makes uploadPacsRecord send
                // applyType "1" and route most successful replies to message 3.
                associating = bindHospital(0);
                if (!associating) {
                    DialogUtil.dismissProgress();
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.binding_hospital_fail));
                }
                break;
            case R.id.ll_search_hospital:
                Intent intent1 = new Intent();
                intent1.setClass(this, SearchHospitalActivity.class);
                // Request code 100 must match the check in onActivityResult, which also expects
                // result code 200 from the search screen.
                startActivityForResult(intent1, 100);
                break;

        }
    }

    @SuppressLint("StaticFieldLeak")
    private boolean bindHospital(final int type) {
        // Stored before any request so messageHandler can later pass the same mode to
        // uploadPacsRecord.
        uploadType = type;
        boolean associatingTemp;
        if (selectedHospital == null) {
            associatingTemp = false;
        } else {
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    // The text fields are read when the connection callback fires, not when the
                    // button was pressed, so edits made in between are what get sent.
                    String idcardNumber = idCardLast6View.getText().toString();
                    // The study query key joins the hospital code and examination ID with a comma,
                    // e.g. org code A1 and exam 123 give "A1,123".
                    final String orgCodeWithEid = selectedHospital.getOrgCode() + "," +
                            examineIdView.getText().toString();

                    CdrApi cdrApi = new CdrApi();
                    ResultCallback resultCallback = new ResultCallback() {

                        @Override
                        public void onResult(Object object) {
                            if (object instanceof String) {
                                String xmlStr = (String) object;

                                // The old report cache is cleared before the new XML is stored
                                // under the PACSREPORT key.
                                PacsReportCache.clear();


                                CacheStore.getInstance().saveData("PACSREPORT", xmlStr, 3);

                                // Both modes post message 0; the difference between them is
                                // applied later from uploadType.
                                if (type == 0) {//校验成功申请免费解读
                                    messageHandler.sendEmptyMessage(0);
                                } else if (1 == type) {//校验成功上传影像记录
                                    messageHandler.sendEmptyMessage(0);
                                }

                            } else {
                                // Any non-String reply counts as a verification failure and is
                                // shown through message 2's alert.
                                Logger.logInfo("object instanceof String 类型错误");
                                messageHandler.sendEmptyMessage(2);
                            }
                            // The progress dialog is dismissed after posting; the handler runs the
                            // next step later on the main thread.
                            DialogUtil.dismissProgress();
                        }

                        @Override
                        public void onMessage(String message) {
                            DialogUtil.dismissProgress();
                            Logger.logInfo(message);
                            messageHandler.sendEmptyMessage(2);
                        }
                    };
                    cdrApi.getPatientStudy(idcardNumber, orgCodeWithEid, resultCallback);
                }

                @Override
                public void onMessage(String message) {
                    // A failed connection also ends in message 2, so the user sees the same
                    // verification alert as for a bad study reply.
                    DialogUtil.dismissProgress();
                    Logger.logInfo(message);
                    messageHandler.sendEmptyMessage(2);
                }
            };

            String ip = selectedHospital.getCdrIP();
            int port = selectedHospital.getCdrPort();
            String orgCodeT = selectedHospital.getOrgCode();
            // The ID-card suffix serves as the connection token and is sent again as the token in
            // the upload.
            String token = idCardLast6View.getText().toString();
            String userId = SessionCache.getUserId();

            DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.on_identifying));
            // The connection uses the selected hospital's stored IP and port; its callback above
            // continues the chain with the study query.
            CdrApi.openLongConn(ip, port, orgCodeT, userId, token, resultCallback);

            associatingTemp = true;
        }
        return associatingTemp;
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Reads the static uploadType rather than a message argument, so the mode is
                    // whatever bindHospital last stored.
                    uploadPacsRecord(uploadType);
                    break;
                }
                case 1: {
                    openAdvancedOrder();
                    break;
                }
                case 2: {
                    DialogUtil.dismissProgress();
                    DialogUtil.showAlert(context, CommonUtil.getStringRes(R.string.verify_fail), CommonUtil.getStringRes(R.string.hospital_name_error));
                    break;
                }
                case 3: {
                    Intent intent3 = new Intent();
                    intent3.putExtra("consultationMode", 4);
                    intent3.putExtra("medicalType", 1002);
                    intent3.putExtra("orgName", orgName);
                    intent3.setClass(context, ConsultationMedicalMainActivity.class);
                    context.startActivity(intent3);
                    finish();
                    break;
                }
                case 4: {
                    Intent intent4 = new Intent();
                    intent4.putExtra("consultationMode", 3);
                    intent4.putExtra("medicalType", 1002);
                    intent4.putExtra("orgName", orgName);
                    intent4.setClass(context, ConsultationMedicalMainActivity.class);
                    context.startActivity(intent4);
                    finish();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //上传影像记录到后台
    private void uploadPacsRecord(final int type) {
        new ArrayList<PACSDetailedBean>();
        //多张记录保存在该数组中
        List<PACSDetailedBean> pacsDetailedBeanList = null;
        // The loop keeps only the last map entry, so key ends up as that entry's modality and
        // pacsDetailedBeanList as its records; with two entries, CT then MR in iteration order,
        // only MR's records are used. With an empty map the list stays null, nothing is uploaded
        // and no message is posted.
        pacsReportMap = RecordLoader.getInstance().getPacsDetailsByModality(3);
        Set<Map.Entry<String, List<PACSDetailedBean>>> iterator = pacsReportMap.entrySet();
        String key = "";
        for (Map.Entry<String, List<PACSDetailedBean>> entry : iterator) {
            key = entry.getKey();
            Logger.logInfo(key);
            pacsDetailedBeanList = entry.getValue();
        }
        if (pacsDetailedBeanList != null) {
            // Only the first record of the chosen list is uploaded and kept for the order screen.
            pacsDetailedBean = pacsDetailedBeanList.get(0);
            String userId = SessionCache.getUserId();
            String orgCodeTemp = orgCode;
            String stuIdentify = examineIdView.getText().toString();
            String orgNameTemp = orgName;
            String ip = selectedHospital.getCdrIP();
            String port = selectedHospital.getCdrPort() + "";
            String token = idCardLast6View.getText().toString();
            String patientName = pacsDetailedBean.getNAME();
            String applyType = "";
            // Mode 0 maps to applyType "1" and every other mode to "2".
            if (type == 0) {
                applyType = "1";
            } else {
                applyType = "2";
            }

            String studyTime = pacsDetailedBean.getFEXAM_TIME();
            // keys and values are parallel arrays of twelve entries matched by position, so a new
            // field must be added at the same index in both.
            final String[] keys = {"userId", "orgCode", "studyId", "orgName", "ip", "port",
                    "token", "patientName", "modality", "studyDate", "status", "businessType"};
            final String[] values = {userId, orgCodeTemp, stuIdentify, orgNameTemp, ip, port, token, patientName,
                    key, studyTime, "0", applyType};

            // WebServiceTask delivers the reply in onPostExecute; executeProxy sends the key/value
            // pairs along with the number 10501.
            new WebServiceTask() {
                @Override
                protected void onPostExecute(Object result) {
                    String data = (String) result;

                    handleResponse(data);
                }

                protected void handleResponse(String data) {
                    // Routing by outcome: success and status 5002 send mode 1 to message 1 (order
                    // screen) and mode 0 to message 3; status 5001 sends mode 1 to message 4
                    // instead; 5004 always goes to message 3; a null or any other reply only shows
                    // the failure toast and the user stays on this screen.
                    RequestNetDataBean response = JsonBeanParser.parseRequestNetData(data);
                    if (response != null && response.checkRequestSucces()) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.upload_success));
                        if (type == 1) {
                            messageHandler.sendEmptyMessage(1);
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }

                    } else if (response == null) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.upload_fail));

                    } else if ("5002".equals(response.getStatusCode())) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.this_record_have_order));
                        if (type == 1) {
                            messageHandler.sendEmptyMessage(1);
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }

                    } else if ("5001".equals(response.getStatusCode())) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.have_order_to_image));
                        if (type == 1) {
                            // Unlike the success path, mode 1 here skips the order screen and
                            // opens ConsultationMedicalMainActivity with consultationMode 3.
                            messageHandler.sendEmptyMessage(4);
                        } else {
                            messageHandler.sendEmptyMessage(3);
                        }

                    } else if ("5004".equals(response.getStatusCode())) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.record_have_exist));
                        messageHandler.sendEmptyMessage(3);

                    } else {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.upload_fail));
                    }
                }
            }.executeProxy(10501, keys, values);
        }
    }

    //上传影像记录后转到提交订单页面
    private void openAdvancedOrder() {
        // Opens the payment screen with the uploaded record and the hospital code and name; this
        // activity is not finished and stays underneath.
        Intent intent2 = new Intent();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("pacsDetailedBean", pacsDetailedBean);
        intent2.putExtras(bundle1);
        intent2.putExtra("orgCode", orgCode);
        intent2.putExtra("orgName", orgName);
        intent2.setClass(context, CloudImageAdvancedOrderActivity.class);
        context.startActivity(intent2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the hospital search (request 100) with result code 200 is accepted;
        // any other result leaves the current selection unchanged.
        if (100 == requestCode && resultCode == 200) {
            selectedHospital = (SelectedHospital) data.getSerializableExtra("hospital");
            orgName = selectedHospital.getOrgName();
            orgCode = selectedHospital.getOrgCode();
            // The name view replaces the search icon only when a non-empty name came back;
            // selectedHospital is stored even when the name is empty.
            if (!CommonUtil.isEmpty(orgName)) {
                hospitalNameView.setText(orgName);
                searchIconView.setVisibility(View.GONE);
                hospitalNameView.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Lengths are taken from the views rather than from s because one watcher serves both
        // fields.
        int id = examineIdView.length();
        int id6 = idCardLast6View.length();
        if (id == 0 || id6 == 0) {
            associatedButton.setEnabled(false);
            freeReportButton.setEnabled(false);
        } else {
            associatedButton.setEnabled(true);
            freeReportButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
