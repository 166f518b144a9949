/*
 * Shows the account's bound phone and links to phone verification, login password change and
 * payment password setup. onResume reloads the phone and openId from the local user cache every
 * time the screen returns. If an account has an openId but no phone, both password entries are
 * blocked until a phone is verified. Payment password entry first asks the server for the account
 * state and opens the pay-password screen in set mode or modify mode depending on the reply.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    private Button identifyButton;
    private View modifyPasswordLayout,modifyPayPasswordLayout;
    private TextView boundPhoneView;
    /**
     * Both values are filled in onResume and read in onClick, so they always reflect the cache as
     * of the last resume.
     */
    private String phone, openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        initView();
    }

    private void initView() {

        initViews();

        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.account_secure));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);

        boundPhoneView = (TextView) findViewById(R.id.tv_account_bound_phone);

        identifyButton = (Button) findViewById(R.id.btn_account_instant_identifying);
        identifyButton.setOnClickListener(this);

        modifyPasswordLayout = findViewById(R.id.ll_account_security_modify_password);
        modifyPasswordLayout.setOnClickListener(this);

        modifyPayPasswordLayout = findViewById(R.id.ll_account_security_modify_pay_password);
        modifyPayPasswordLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Reading again on every resume means a phone saved into the cache by another screen, as
        // the pay-password screen's verification handler does, shows up on return.
        UserBaseInfoBean accountBean = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(SessionCache.getUserId());
        phone = accountBean.getPhone();
        openId = accountBean.getOpenId();

        // The label and button text change only when a phone exists; otherwise the layout defaults
        // stay.
        if (!CommonUtil.isEmpty(phone)) {
            boundPhoneView.setText(phone);
            identifyButton.setText("更改号码");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_account_instant_identifying:
                startActivity(new Intent(this, AccountInstantIdentifyActivity.class));
                break;
            case R.id.ll_account_security_modify_password:
                // Blocked only when an openId exists and the phone is empty; accounts without an
                // openId always pass through.
                if (!CommonUtil.isEmpty(openId) && CommonUtil.isEmpty(phone)) {
                    ToastUtil.showToast("请先验证手机号码");
                } else {
                    startActivity(new Intent(this, AccountModifyPasswordActivity.class));
                }
                break;
            case R.id.ll_account_security_modify_pay_password:
                if (!CommonUtil.isEmpty(openId) && CommonUtil.isEmpty(phone)) {
                    ToastUtil.showToast("请先验证手机号码");
                } else {
                    openPayPasswordSetting();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id to the balance check and decides the pay-password screen's mode from the
     * reply; nothing opens until the response arrives.
     */
    private void openPayPasswordSetting(){
        Map<String, Object> pMap = new HashMap<>();
        pMap.put("userId", SessionCache.getUserId());
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/checkBalances", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.logInfo(MyWalletActivity.class, jsonObject.toString());
                ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                if (responseMessage.getCode().equals("OK")) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.set_password_success));
                    Intent intent = new Intent(AccountSecurityActivity.this, AccountModifyPayPasswordActivity.class);
                    // The response data is cast to a String and its "payPassword" field is read.
                    // For example, "0" opens the screen in set mode, and any other value opens it
                    // in modify mode.
                    String tempStr = JsonBeanParser.getJsonString((String) responseMessage.getData(), "payPassword");
                    if(tempStr.equals("0")){
                        intent.putExtra("isModifyMode", false);
                    }else {
                        intent.putExtra("isModifyMode", true);
                    }
                    startActivity(intent);
                } else {
                    // A non-OK code only shows a retry message and leaves the user on this screen.
                    ToastUtil.showToast("请求失败，请稍后重试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.logException(AccountSecurityActivity.class, volleyError);
                ToastUtil.showToast("网络请求失败，请稍后重试");
            }
        }, pMap);
    }
}
