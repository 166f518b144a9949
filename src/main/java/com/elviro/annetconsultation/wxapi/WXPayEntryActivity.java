/*
 * Runs a WeChat app payment in two halves that share the static payCallback. startPay stores the
 * callback, posts the order's fields to the payment server, parses the XML reply into a PayReq and
 * hands that to the WeChat app. WeChat later opens this activity with the result. onCreate or
 * onNewIntent passes it to the API, onResp reports success or failure, clears the callback and
 * closes the activity.
 */
package com.elviro.annetconsultation.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elviro.annetconsultation.bean.WechatOrderBean;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

/**
 * 微信支付：startPay 下单并调起微信，微信把支付结果回调到本界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The callback is static so it outlives the startPay call and reaches the activity instance
     * WeChat starts later. Only one payment can be pending, because a second startPay replaces the
     * first callback.
     */
    private static PayCallback payCallback;
    private IWXAPI api;

    public interface PayCallback {
        void onPaySuccess();

        void onPayFail(String error);
    }

    public static void startPay(Context context, WechatOrderBean order, PayCallback callback) {
        payCallback = callback;
        OkHttpUtils.Builder request = OkHttpUtils.post().url("http://203.0.113.10:80/AnnetMedical/pay/wechatAppPay");
        // The order bean is flattened into form fields. Gson leaves out null fields by default,
        // and every remaining value must be a JSON primitive because getAsString is called on it.
        for (Map.Entry<String, JsonElement> param : new Gson().toJsonTree(order).getAsJsonObject().entrySet()) {
            request.addParams(param.getKey(), param.getValue().getAsString());
        }
        request.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Logger.logInfo(WXPayEntryActivity.class, "微信下单结果：" + response);
                try {
                    // Any failure while parsing the reply or building the request lands in the
                    // catch below and is reported through onPayFail.
                    WechatPayBean pay = XmlUtil.parseWechatPay(CommonUtil.toLatin1Stream(response));
                    PayReq req = new PayReq();
                    req.appId = pay.getAppid();
                    req.partnerId = pay.getPartnerid();
                    req.prepayId = pay.getPrepayid();
                    req.nonceStr = pay.getNoncestr();
                    req.timeStamp = pay.getTimestamp();
                    req.packageValue = pay.getPackagee();
                    req.sign = pay.getSign();
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(context, APP_ID, false);
                    // true only means the request reached WeChat; the payment result arrives later
                    // in onResp, not here.
                    if (!wxApi.sendReq(req)) {
                        callback.onPayFail("wechat unavailable");
                    }
                } catch (Exception e) {
                    callback.onPayFail(e.getMessage());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onPayFail(e.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created on each launch because WeChat delivers the result in the
        // launching intent.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses touch the callback; any other response type just closes the
        // activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Listeners registered for this action are told locally of a successful payment,
                // whether or not a callback is still set.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elviro.annetconsultation.wxapi"));
                if (payCallback != null) {
                    payCallback.onPaySuccess();
                }
            } else if (payCallback != null) {
                payCallback.onPayFail(resp.errCode + " " + resp.errStr);
            }
            // The callback is cleared after one payment response, so a later response can't reach
            // an old caller.
            payCallback = null;
        }
        // The activity sets no content view and closes after every response it handles.
        finish();
    }
}
