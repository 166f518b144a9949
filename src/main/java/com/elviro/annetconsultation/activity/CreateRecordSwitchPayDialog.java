/*
 * Payment choice screen for a paid record forward: it shows the fee and balance, lets the user
 * pick WeChat or balance, then pays. The fee, balance, recipient id and record come from the
 * launch intent set up by CreateRecordPayActivity. The WeChat path builds an order for the
 * record's redirect id; on success it closes the chat and record screens and opens a chat with the
 * recipient. The balance path passes the same intent on to PassWordConfirmDialog. The balance row
 * is made unclickable at setup, so WeChat stays selected unless that changes.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.WechatOrderBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.wxapi.WXPayEntryActivity;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CreateRecordSwitchPayDialog extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView confirmPayText;
    private TextView payMoneyText;
    private TextView balanceText;
    private ImageView balanceCheckImage;
    private ImageView wechatCheckImage;
    private View wechatLayout;
    private View balanceLayout;
    /**
     * Fee string from the previous screen, as produced by CreateRecordPayActivity.getPayFee; used
     * both for display and as the order total.
     */
    private String payNum = "";
    private String totalBalance;
    private String shareUserId;
    private IWXAPI wxApi;
    /**
     * The launch intent, kept so that the chat or password screen opened next gets all of its
     * extras.
     */
    private Intent payIntent;
    private ImageView backImage;
    /**
     * Selected method; pay() branches on it and updateCheckState mirrors it in the check marks.
     */
    private Boolean isWechatPay = false;
    private MedicalRecordBean medicalRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dialog_creat_record_pay);
        // The WeChat API is created and registered with the app id before any payment can be
        // started from pay().
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        payIntent = getIntent();
        payNum = payIntent.getStringExtra("payNum");
        totalBalance = payIntent.getStringExtra("totalBalance");
        shareUserId = payIntent.getStringExtra("shareUserId");
        medicalRecord = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        registerReceivers();
    }

    private void registerReceivers() {
        backImage = (ImageView) findViewById(R.id.iv_creat_record_sucess_back);
        backImage.setOnClickListener(this);
        balanceCheckImage = (ImageView) findViewById(R.id.iv_record_check_balance);
        wechatCheckImage = (ImageView) findViewById(R.id.iv_record_check_wechat);
        wechatLayout = findViewById(R.id.ll_record_check_wechat);
        wechatLayout.setOnClickListener(this);
        balanceLayout = findViewById(R.id.ll_record_check_balance);
        balanceLayout.setOnClickListener(this);
        payMoneyText = (TextView) findViewById(R.id.tv_pay_money_num);
        confirmPayText = (TextView) findViewById(R.id.tv_confirm_pay);
        confirmPayText.setOnClickListener(this);
        balanceText = (TextView) findViewById(R.id.tv_balance_num);
        // Both amounts are shown through CommonUtil.formatMoney, with a unit or label string in
        // front.
        String s = CommonUtil.getStringRes(R.string.balance_show_unit) + CommonUtil.formatMoney(payNum);
        payMoneyText.setText(s);
        String d = CommonUtil.getStringRes(R.string.balance_show) + CommonUtil.formatMoney(totalBalance);
        balanceText.setText(d);
        Double.valueOf(CommonUtil.stringToDouble(payNum));
        Double.valueOf(CommonUtil.stringToDouble(totalBalance));
        // 默认微信支付，余额支付不可选
        isWechatPay = true;
        updateCheckState(isWechatPay);
        balanceLayout.setClickable(false);
        balanceText.setTextColor(getResources().getColor(R.color.common_font_gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_creat_record_sucess_back:
                finish();
                break;
            case R.id.ll_record_check_wechat:
                isWechatPay = true;
                updateCheckState(isWechatPay);
                break;
            case R.id.ll_record_check_balance:
                isWechatPay = false;
                updateCheckState(isWechatPay);
                break;
            case R.id.tv_confirm_pay:
                pay();
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one of the two check marks is visible at a time; INVISIBLE keeps the layout from
     * shifting.
     */
    private void updateCheckState(Boolean isWechat) {
        if (isWechat) {
            balanceCheckImage.setVisibility(View.INVISIBLE);
            wechatCheckImage.setVisibility(View.VISIBLE);
        } else {
            balanceCheckImage.setVisibility(View.VISIBLE);
            wechatCheckImage.setVisibility(View.INVISIBLE);
        }
    }

    private void pay() {
        if (isWechatPay) {
            WechatOrderBean o = new WechatOrderBean();
            // The order total is payNum unchanged; the payee is the recipient and the product is
            // the record's redirect id.
            o.setTotlefee(payNum);
            o.setMchType("WXAPP");
            o.setOrderCreater(SessionCache.getUserId());
            o.setPayee(shareUserId);
            o.setBody(CommonUtil.getStringRes(R.string.record_fee));
            o.setTradeType("APP");
            o.setProductId(medicalRecord.getMedicalRedirectId());
            o.setProductType("recordRedirect");
            WXPayEntryActivity.startPay(context, o, new WXPayEntryActivity.PayCallback() {
                @Override
                public void onPaySuccess() {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.pay_success));
                    //finishall相关页面
                    ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
                    ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
                    // Reuses the launch intent, so the chat screen also gets the original extras
                    // plus the session id and type.
                    payIntent.setClass(context, ChatActivity.class);
                    payIntent.putExtra("sessionId", shareUserId);
                    payIntent.putExtra("sessionType", 0);
                    context.startActivity(payIntent);
                    finish();
                }

                @Override
                public void onPayFail(String error) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.pay_fail));
                    Logger.logInfo(CreateRecordSwitchPayDialog.class, "支付失败：" + error);
                }
            });
        } else {
            // The balance path passes the whole launch intent, with its fee and balance extras, to
            // the password dialog and closes this screen.
            payIntent.setClass(context, PassWordConfirmDialog.class);
            context.startActivity(payIntent);
            finish();
        }
    }


}
