/*
 * Shows the chosen imaging record as an order summary and takes payment through WeChat. The record
 * and hospital details come from the launching intent. Tapping the pay row posts the order to the
 * backend, parses the XML reply into a WechatPayBean and, through handler message 1, hands a
 * PayReq to the WeChat API. A local broadcast on the wxapi action then opens
 * ConsultationMedicalMainActivity and closes this screen, with a flag making only the first
 * broadcast act.
 */
package com.elviro.annetconsultation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CloudImageAdvancedOrderActivity extends BaseActivity implements View.OnClickListener {
    private View wechatPayLayout;
    private ImageView closeView;

    private TextView studyIdView;
    private TextView doctorView;
    private TextView imageTypeView;
    private TextView departmentView;
    private TextView costsView;
    private TextView hospitalView;

    private PACSDetailedBean pacsDetailedBean;


    /**
     * Created and registered in onCreate before any payment request can be sent.
     */
    private IWXAPI wxApi;
    /**
     * Filled from submitWechatOrder's reply and read by sendPayRequest, which runs only after a
     * successful parse.
     */
    private WechatPayBean wechatPayBean;

    private String orgName;
    private String orgCode;

    private String consultationId;
    private Consultation consultation;
    private PatientBean patient;
    private SelectedHospital selectedHospital;
    /**
     * Becomes true on the first pay broadcast so that repeat broadcasts do not open a second
     * consultation screen.
     */
    private boolean broadcastHandled = false;
    private Context context = this;
    private String fee = "0.01";//默认费用
    private List<ConsultationMember> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_image_advanced_orde_dialog);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // The intent extras must be read before initView, which fills the summary views from
        // pacsDetailedBean.
        registerReceivers();
        initView();
        registerPayReceiver();

    }

    /**
     * Reads the launching intent's extras into fields; any extra the caller did not put leaves its
     * field null, and the fee is set here rather than taken from the intent.
     */
    private void registerReceivers() {
        Intent intent = getIntent();
        pacsDetailedBean = (PACSDetailedBean) intent.getSerializableExtra("pacsDetailedBean");
        orgName = intent.getStringExtra("orgName");
        orgCode = intent.getStringExtra("orgCode");
        selectedHospital = (SelectedHospital) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        consultationId = intent.getStringExtra("consultationId");
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        fee = "0.01";
    }


    private void initView() {
        wechatPayLayout = findViewById(R.id.ll_cloud_wechat_pay);
        wechatPayLayout.setOnClickListener(this);
        closeView = (ImageView) findViewById(R.id.iv_cloud_order_close);
        closeView.setOnClickListener(this);

        studyIdView = (TextView) findViewById(R.id.tv_study_id);
        doctorView = (TextView) findViewById(R.id.tv_image_doctor);
        imageTypeView = (TextView) findViewById(R.id.tv_image_type);
        departmentView = (TextView) findViewById(R.id.tv_department);
        hospitalView = (TextView) findViewById(R.id.tv_hospital);
        costsView = (TextView) findViewById(R.id.tv_consultations_costs);

        // Without a record the views keep their layout text.
        if (pacsDetailedBean != null) {
            String examId = pacsDetailedBean.getFEXAMID();

            // The doctor view shows the record's NAME value.
            String doctor = pacsDetailedBean.getNAME();
            String type = pacsDetailedBean.getFEXAM_MODALITY();
            String department = pacsDetailedBean.getFSUB_DEPT_NAME();
            studyIdView.setText(examId);
            doctorView.setText(doctor);
            imageTypeView.setText(type);
            departmentView.setText(department);
            hospitalView.setText(orgName);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cloud_order_close: //关闭
                finish();
                break;
            case R.id.ll_cloud_wechat_pay:  //微信支付
                submitWechatOrder();
                break;
            case R.id.ll_wechat_qr_pay:   //微信二维码支付
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.qr_code_pay));
                break;
        }
    }

    //微信app下单
    private void submitWechatOrder() {
        // Posts the order form; the callback arrives later and is relayed to the main thread
        // through handler.
        String userId = SessionCache.getUserId();
        String feeTemp = fee;
        String body = CommonUtil.getStringRes(R.string.cloud_image_fee);
        String studyId = pacsDetailedBean.getFEXAMID();
        OkHttpUtils.post()
                .url("http://203.0.113.10:80/medical/pay/wechatAppCloudImagePay")
                .addParams("userId", userId)
                .addParams("orgCode", orgCode)
                .addParams("totlefee", feeTemp)
                .addParams("body", body)
                .addParams("studyId", studyId)
                .addParams("appType", "WXAPP")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.logInfo(CloudImageAdvancedOrderActivity.class, "微信下单结果：" + response);
                        try {
                            // The reply is parsed as XML from a Latin-1 stream; if parsing throws,
                            // the exception is only printed and no payment request is sent.
                            wechatPayBean = XmlUtil.parseWechatPay(CommonUtil.toLatin1Stream(response));
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.net_request_error) + e.getMessage());
                        Logger.logInfo(CloudImageAdvancedOrderActivity.class, "网络请求失败：" + e.getMessage() + e);
                    }
                });
    }

    /**
     * Only message 1 is handled; it runs sendPayRequest after wechatPayBean has been set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    sendPayRequest();
                    break;
                }
            }
        }
    };

    //调起微信支付
    private void sendPayRequest() {
        PayReq payReq = new PayReq();
        // Each field is copied unchanged from the server reply into the WeChat request; only
        // extData is fixed locally.
        payReq.appId = wechatPayBean.getAppid();
        payReq.partnerId = wechatPayBean.getPartnerid();
        payReq.prepayId = wechatPayBean.getPrepayid();
        payReq.nonceStr = wechatPayBean.getNoncestr();
        payReq.timeStamp = wechatPayBean.getTimestamp();
        payReq.packageValue = wechatPayBean.getPackagee();
        payReq.sign = wechatPayBean.getSign();
        payReq.extData = "app data";
        wxApi.sendReq(payReq);
    }

    private void registerPayReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app with this
        // action string reach it.
        IntentFilter filter = new IntentFilter("com.elviro.annetconsultation.wxapi");
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The first broadcast opens ConsultationMedicalMainActivity with consultationMode
                // 3 and finishes this screen; any later broadcast is only logged.
                if (!broadcastHandled) {
                    Logger.logInfo(CloudImageAdvancedOrderActivity.class, "接收到广播");
                    broadcastHandled = true;

                    Intent intent1 = new Intent();
                    intent1.putExtra("consultationMode", 3);
                    intent1.putExtra("medicalType", 1002);
                    intent1.putExtra("orgName", orgName);
                    intent1.setClass(CloudImageAdvancedOrderActivity.this.context, ConsultationMedicalMainActivity.class);
                    CloudImageAdvancedOrderActivity.this.context.startActivity(intent1);
                    finish();
                }else {
                    Logger.logInfo(CloudImageAdvancedOrderActivity.class, "拦截到广播");
                }

            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }
}
