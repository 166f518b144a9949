/*
 * Verifies a phone number by SMS code and binds it to the signed-in user. sendCode checks the
 * number, starts a countdown on the send-code text and asks for a code. Once both fields are
 * non-empty the submit button is enabled, and verifyCode posts the phone and code. A successful
 * check chains into bindPhone, which posts the userId and phone, stores the new phone in the
 * locally cached user record and closes the screen. The phone field is shared, so bindPhone uses
 * the number captured by the last verifyCode.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.IdentifyCodeTimer;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class AccountInstantIdentifyActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeText;
    private Button submitButton;
    /**
     * Written by both sendCode and verifyCode and read later by bindPhone's request and success
     * handler.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_instant_identify);
        initView();
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.certificate_phone));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        sendCodeText = (TextView) findViewById(R.id.tv_register_identifying);
        sendCodeText.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_account_security_instant_identify);
        submitButton.setOnClickListener(this);

        phoneEdit = (EditText) findViewById(R.id.et_account_identify_phone);
        codeEdit = (EditText) findViewById(R.id.et_account_security_identify_code);

        // 默认不可点击
        submitButton.setEnabled(false);

        // Both fields report to this activity's own TextWatcher methods.
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_register_identifying:
                sendCode();
                break;
            case R.id.btn_account_security_instant_identify:
                verifyCode();
                break;
            default:break;
        }
    }

    /**
     * The code is checked before the phone, so with both fields empty only the code prompt
     * appears. Unlike sendCode, this path does not check the phone format.
     */
    private void verifyCode() {
        phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (CommonUtil.isEmpty(code)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.identifying_code_not_empty));
        } else if (CommonUtil.isEmpty(phone)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.phone_not_empty));
        } else {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setLayoutId(R.layout.dialog_login_layout);
            final CustomDialog dialog = builder.createLoadingDialog(CommonUtil.getStringRes(R.string.on_identifying));
            dialog.show();
            HashMap<String, Object> params = new HashMap<>();
            params.put("phone", phone);
            params.put("securityCode", code);
            VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/verifyPhoneCode", new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Logger.logInfo(jsonObject.toString());
                    Type responseType = new TypeToken<ResponseMessage<Object>>() {}.getType();
                    ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, responseType);
                    // Success requires code "OK" and message exactly "success". Any other pair
                    // counts as failure and its message is toasted.
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        //请求成功
                        if (dialog.isShowing()) {
                            dialog.dismiss();

                            // 绑定手机号码
                            bindPhone();
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            ToastUtil.show(responseMessage.getMessage());
                            Logger.logInfo(ForgetPasswordActivity.class, "verifyPhoneCode ---- " + responseMessage.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Network errors are only logged and the dialog closed; no toast is shown
                    // here.
                    Logger.handleVolleyError(ForgetPasswordActivity.class, volleyError);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, params);
        }
    }

    /**
     * Runs only after a successful code check. It posts the userId from SessionCache with the
     * phone captured by verifyCode.
     */
    private void bindPhone() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.dialog_login_layout);
        final CustomDialog dialog = builder.createLoadingDialog(CommonUtil.getStringRes(R.string.on_identifying));
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", SessionCache.getUserId());
        params.put("phone", phone);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/bindPhone", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.logInfo(jsonObject.toString());
                Type responseType = new TypeToken<ResponseMessage<Object>>() {}.getType();
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, responseType);
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    //请求成功
                    UserBaseInfoDao userBaseInfoDao = CacheDaoManager.getInstance().getServiceDao();
                    UserBaseInfoBean userBaseInfoBean = userBaseInfoDao.queryUserBaseInfo(SessionCache.getUserId());
                    userBaseInfoBean.setPhone(phone);
                    userBaseInfoDao.saveUserBaseInfo(userBaseInfoBean);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        // The screen finishes only while the dialog is still showing.
                        finish();
                    }
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        ToastUtil.show(responseMessage.getMessage());
                        Logger.logInfo(ForgetPasswordActivity.class, "verifyPhoneCode ---- " + responseMessage.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.handleVolleyError(ForgetPasswordActivity.class, volleyError);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, params);
    }


    /**
     * Rejects an empty number first, then one that fails isPhoneNumber, and only then starts the
     * countdown and the request.
     */
    private void sendCode() {
        phone = phoneEdit.getText().toString();
        if (CommonUtil.isEmpty(phone)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.phone_not_empty));
        } else if (!CommonUtil.isPhoneNumber(phone)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.phone_error));
        } else {
            // Built with a 60000 ms total and a 1000 ms step, i.e. 60 one-second steps. It starts
            // before the code request, whatever that request returns.
            IdentifyCodeTimer timer = new IdentifyCodeTimer(sendCodeText, 60000L, 1000L);
            timer.start();
            TencentImHelper.getPhoneCode(phone, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    // Only String results are toasted; other result objects are ignored.
                    if (object instanceof String) {
                        ToastUtil.show(object+"");
                    }
                }

                @Override
                public void onMessage(String message) {
                    ToastUtil.show(message);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Re-checks both fields on any change to either one. Example: an 11-digit phone with an empty
     * code gives lengths 11 and 0, so submit stays disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int phoneLength = phoneEdit.length();
        int codeLength = codeEdit.length();
        if (phoneLength == 0 || codeLength == 0) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
