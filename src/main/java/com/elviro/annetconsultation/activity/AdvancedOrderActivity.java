/*
 * Shows the fee summary for one consultation and lets the user pay it with WeChat, either by QR
 * code or through the WeChat app. onCreate creates and registers the WeChat API, reads the
 * consultation, members, hospital, patient and consultation id from the launching Intent, and then
 * fills the summary views. A tap on either pay row posts the user id, payee, fee, a description
 * and the consultation id to the payment server. On the QR path, the XML reply is parsed for a
 * code URL, which is handed to WechatQRCodeActivity. On the app path, the reply is parsed into
 * wechatPayBean and message 1 is posted to the handler, which builds a PayReq from it and sends it
 * through wxApi.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.bean.WechatQROrder;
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

/**
 * <p>
 * -  高级订单对话框
 * -  会诊费用
 * </p>.
 */

public class AdvancedOrderActivity extends BaseActivity implements View.OnClickListener {
    // 微信二维码支付布局
    private View wechatQrPayLayout;
    // APP微信支付布局
    private View wechatPayLayout;
    //关闭
    private ImageView closeButton;
    // 会诊信息----------------------------------------------
    //会诊病人信息
    private PatientBean patient;
    //会诊
    private Consultation consultation;
    //会诊成员列表
    private List<ConsultationMember> members = new ArrayList<>();
    //选择的医院信息
    private SelectedHospital hospital;
    //会诊类型
    private TextView consultationTypeText;
    //会诊时间
    private TextView consultationTimeText;
    //专家
    private TextView doctorText;
    //医院
    private TextView hospitalText;
    //费用
    private TextView costText;
    //科室
    private TextView departmentText;
    // 会诊费用
    private String fee;
    /**
     * Id of the consultation being paid; both order requests send it as productId, so each server
     * order is tied to this consultation.
     */
    private String consultationId;
    /**
     * Receives message 1 only after requestAppPay has stored a parsed reply in wechatPayBean, so
     * sendWechatPayRequest always finds that field set; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendWechatPayRequest();
                    break;
                default:
                    break;
            }
        }
    };
    // 微信下单信息
    private WechatPayBean wechatPayBean;
    // 微信API
    private IWXAPI wxApi;
    // 二维码下单信息
    private WechatQROrder qrOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_orde_dialog);
        // The API is created and registered once per screen, before any pay click can reach
        // sendWechatPayRequest, which sends through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Extras are read before initView, because initView uses consultation, members and fee to
        // fill the summary.
        registerReceivers();
        initView();
    }

    private void registerReceivers() {
        Intent intent = getIntent();
        // Callers that pass a consultation must also pass a members list, because initView calls
        // members.size() whenever consultation is non-null.
        members = (List<ConsultationMember>) intent.getSerializableExtra("members");
        hospital = (SelectedHospital) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        consultationId = intent.getStringExtra("consultationId");
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        // TODO: 这里需要动态获取,修改金额
        fee = "0.01";
    }

    private void initView() {
        //微信二维码支付
        wechatQrPayLayout = findViewById(R.id.ll_wechat_qr_pay);
        //APP微信支付
        wechatPayLayout = findViewById(R.id.ll_wechat_pay);
        // 关闭窗口
        closeButton = (ImageView) findViewById(R.id.iv_order_close);
        // 绑定点击事件
        wechatQrPayLayout.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // 本次会诊数据绑定--------------------------------------------------------------------------
        // 本次会诊类型
        consultationTypeText = (TextView) findViewById(R.id.tv_types_consultations);
        // 本次会诊时间
        consultationTimeText = (TextView) findViewById(R.id.tv_types_consultations_time);
        // 专家
        doctorText = (TextView) findViewById(R.id.tv_consultations_doctor);
        // 医院
        hospitalText = (TextView) findViewById(R.id.tv_consultations_hospital);
        // 会诊费用
        costText = (TextView) findViewById(R.id.tv_consultations_costs);
        // 科室
        departmentText = (TextView) findViewById(R.id.tv_consultations_department);
        // Without a consultation extra, every summary view keeps its layout default. A type of "1"
        // shows the immediate-consultation label with the apply time; any other value shows the
        // appointment label with the appointment time.
        if (consultation != null) {
            String text;
            String time;
            if ("1".equals(consultation.getConsultationType())) {
                text = CommonUtil.getStringRes(R.string.immediately_consultation);
                time = consultation.getApplyTime();
                consultationTimeText.setVisibility(View.VISIBLE);
            } else {
                text = CommonUtil.getStringRes(R.string.order_consultation);
                time = consultation.getAppointmentTime();
                consultationTimeText.setVisibility(View.VISIBLE);
            }
            consultationTypeText.setText(text);
            consultationTimeText.setText(time);
            // Only the first member's organisation and department are shown. With an empty list,
            // the hospital, department and cost views stay unset.
            if (members.size() > 0) {
                ConsultationMember member = members.get(0);
                doctorText.setText("");
                // 会诊医院
                hospitalText.setText(member.getOrgName());
                // 科室
                departmentText.setText(member.getDepartmentName());
                // 费用
                costText.setText(fee);
            }
        }
    }


    @Override
    public void onClick(View view) {

        // Each case matches a view wired in initView; any other id falls through with no action.
        switch (view.getId()) {
            // 关闭
            case R.id.iv_order_close:
                this.finish();
                break;
            // APP微信支付
            case R.id.ll_wechat_pay:
                ToastUtil.show(CommonUtil.getStringRes(R.string.wechat_pay));
                requestAppPay();
                break;
            // 二维码支付
            case R.id.ll_wechat_qr_pay:
                ToastUtil.show(CommonUtil.getStringRes(R.string.qr_code_pay));
                requestNativePay();
                break;
        }
    }

    /**
     * Places a QR-code order. The reply is read as XML, and its code_url is passed to
     * WechatQRCodeActivity, after which this screen closes.
     */
    private void requestNativePay() {
        // 请求参数
        String pay = SessionCache.getUserId();
        String payee = "demo_payee";
        String totleFee = fee;
        String body = CommonUtil.getStringRes(R.string.consultation_fee);
        // productId 即会诊Id
        String productId = consultationId;
        OkHttpUtils.post().url("http://203.0.113.10:80/AnnetMedical/pay/wechatNativePay")
                .addParams("pay", pay).addParams("payee", payee).addParams("totlefee", totleFee).addParams("body", body).addParams("productId", productId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String o) {
                        handleNativePayResult((String) o);
                    }

                    public void handleNativePayResult(String o) {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.order_success) + o);
                        try {
                            // The reply string is turned into a Latin-1 stream before XML parsing.
                            // On any exception the stack trace is printed, the QR screen is not
                            // started and this dialog stays open.
                            qrOrder = XmlUtil.parseWechatQROrder(CommonUtil.toLatin1Stream(o));
                            String codeUrl = qrOrder.getCode_url();
                            Intent intent = new Intent();
                            intent.setClass(AdvancedOrderActivity.this, WechatQRCodeActivity.class);
                            intent.putExtra("CodeUrl", codeUrl);
                            startActivity(intent);
                            // Because this screen finishes here, leaving the QR screen does not
                            // return to this fee dialog.
                            AdvancedOrderActivity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows the error text in a toast and logs it; the
                        // dialog stays open, so the user can tap a pay option again.
                        ToastUtil.show(CommonUtil.getStringRes(R.string.order_fail) + e.getMessage());
                        Logger.logInfo(AdvancedOrderActivity.class, "网络请求失败:" + e.getMessage() + e);
                    }
                });
    }

    /**
     * 请求微信下单
     */
    private void requestAppPay() {
        // 请求参数
        String pay = SessionCache.getUserId();
        String payee = "demo_payee";
        String totleFee = fee;
        String body = CommonUtil.getStringRes(R.string.qr_code_pay);
        // productId 即会诊id
        String productId = consultationId;
        String appType = "WXAPP";
        // Sends the same parameters as the QR order, plus appType WXAPP for the app-pay endpoint.
        OkHttpUtils.post().url("http://203.0.113.10:80/AnnetMedical/pay/wechatAppPay")
                .addParams("pay", pay).addParams("payee", payee).addParams("totlefee", totleFee).addParams("body", body)
                .addParams("productId", productId).addParams("appType", appType).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String o) {
                        handleAppPayResult((String) o);
                    }

                    public void handleAppPayResult(String o) {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.wechat_order_success) + o);
                        Log.e("微信下单结果", o);
                        try {
                            // The parsed bean goes into a field rather than into the message,
                            // because sendEmptyMessage carries no payload; sendWechatPayRequest
                            // reads wechatPayBean.
                            wechatPayBean = XmlUtil.parseWechatPay(CommonUtil.toLatin1Stream(o));
                            ToastUtil.show(wechatPayBean.toString());
                            // Queues the PayReq send as a separate message on the handler instead
                            // of running it inside the HTTP callback; if parsing threw, no message
                            // is sent.
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.net_request_error) + e.getMessage());
                        Log.e(CommonUtil.getStringRes(R.string.net_request_error), e.getMessage() + e);
                    }
                });
    }

    /**
     * Copies each field of the server's order into a PayReq unchanged and hands it to the WeChat
     * app through wxApi; nothing in this class handles the payment outcome.
     */
    private void sendWechatPayRequest() {
        PayReq req = new PayReq();
        req.appId = wechatPayBean.getAppid();
        req.partnerId = wechatPayBean.getPartnerid();
        req.prepayId = wechatPayBean.getPrepayid();
        req.nonceStr = wechatPayBean.getNoncestr();
        req.timeStamp = wechatPayBean.getTimestamp();
        req.packageValue = wechatPayBean.getPackagee();
        req.sign = wechatPayBean.getSign();
        req.extData = "app data"; // optional
        ToastUtil.show(CommonUtil.getStringRes(R.string.request_wechat_pay));
        // 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
        wxApi.sendReq(req);
    }

}
