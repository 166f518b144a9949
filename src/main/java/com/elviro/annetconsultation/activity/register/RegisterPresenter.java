/*
 * Network side of registration. requestVerifyCode asks for an SMS code through TencentImHelper and
 * toasts whatever text comes back. verifyCode and registerByPhone POST form parameters through
 * VolleyClient and parse the JSON into a ResponseMessage. They count a reply as success only when
 * its code is "OK" and its message is "success". Results reach the screen only while a view is
 * attached.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class RegisterPresenter extends BasePresenter<RegisterContract.RegisterView> {

    public void requestVerifyCode(String phone) {
        // An empty phone number is logged and no request is sent.
        if (CommonUtil.isEmpty(phone)) {
            Logger.logInfo(RegisterPresenter.class, "getIdentify ---- 手机号为空！");
            return;
        }
        TencentImHelper.getPhoneCode(phone, new ResultCallback() {
            @Override public void onResult(Object o) {
                // Only String results are shown; any other result type is ignored.
                if (o instanceof String) {
                    String message = (String) o;
                    ToastUtil.show(message + "");
                }
            }

            @Override public void onMessage(String message) {
                ToastUtil.show(message);
            }
        });
    }

    public void verifyCode(String phone, String identifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("securityCode", identifyCode);
        String url = "http://203.0.113.10:9876/v1/users/verifyPhoneCode";
        VolleyClient.getInstance().postMap(url, response -> {
            final ResponseMessage message = JsonBeanParser
                    .parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
            // When either condition fails, the server's message is toasted and the view is told
            // verification failed. Network errors on this request are only logged, and the view
            // gets no callback.
            if (message.getCode().equals("OK") && "success"
                    .equals(message.getMessage())) {
                if (this.view != null) {
                    this.view.onVerifySuccess();
                }
            } else {
                ToastUtil.show(message.getMessage());
                if (this.view != null) {
                    this.view.onVerifyFailed();
                }
            }
        }, error -> Logger.handleVolleyError(RegisterPresenter.class, error), params);
    }

    public void registerByPhone(String phone, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The password is sent as the MD5 digest from CommonUtil.md5, not as typed.
        params.put("password", CommonUtil.md5(password));
        String url = "http://203.0.113.10:9876/v1/users/registerByPhone";
        VolleyClient.getInstance().postMap(url, response -> {
                    Logger.logInfo(response.toString());
                    ResponseMessage<UserBaseInfoBean> message = JsonBeanParser
                            .parseResponseMessage(response,
                                    new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
                                    }.getType());
                    if (this.view != null) {
                        if (message.getCode().equals("OK") && "success"
                                .equals(message.getMessage())) {
                            UserBaseInfoBean user = message.getData();
                            // Success also needs returned user data with a non-empty user id;
                            // otherwise the server's message is passed on as a failure.
                            if (user != null && !CommonUtil.isEmpty(user.getUserId())) {
                                this.view.onRegisterSuccess(user);
                            } else {
                                this.view.onRegisterFailed(message.getMessage());
                            }
                        } else {
                            this.view.onRegisterFailed(message.getMessage());
                        }
                    } else {
                        Logger.logInfo(RegisterPresenter.class,
                                "registerByPhone ---- mView == null");
                    }
                }, error -> {
                    Logger.handleVolleyError(RegisterPresenter.class, error);
                    if (this.view != null) {
                        this.view.onRegisterFailed(CommonUtil.getStringRes(R.string.no_net_work_retry));
                    }
                },
                params);
    }
}
