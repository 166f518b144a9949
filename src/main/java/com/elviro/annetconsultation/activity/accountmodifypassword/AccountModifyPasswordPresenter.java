/*
 * Sends the password-change request for AccountModifyPasswordActivity and reports the outcome back
 * through its view. modifyPassword builds a form map with the user id and MD5 digests of the old
 * and new passwords, posts it with VolleyClient, and parses the JSON reply into a ResponseMessage.
 * A reply counts as success only when its code is "OK" and its message is "success"; anything else
 * goes to onModifyFailed.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountModifyPasswordPresenter extends BasePresenter<AccountModifyPasswordContract.AccountModifyPasswordView> {
    /**
     * 修改密码接口
     */
    public void modifyPassword(String userId, String oldPassword, String newPassword) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", userId);
        // Both passwords are sent as CommonUtil.md5 digests rather than as typed; the new
        // password's digest goes under the "confirmPwd" key.
        paramsMap.put("password", CommonUtil.md5(oldPassword));
        paramsMap.put("confirmPwd", CommonUtil.md5(newPassword));
        String url = "http://203.0.113.10:9876/v1/users/resetPassword";
        VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(AccountModifyPasswordPresenter.class, response.toString());
                ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Both conditions are required, so a reply whose code is "OK" but whose message is
                // anything else is reported as a failure with that code and message.
                if (responseMessage.getCode().equals("OK")&&"success".equals(responseMessage.getMessage())) {
                    // The view is checked before each callback because the reply arrives later,
                    // and the presenter may have no view set by then.
                    if (view != null) {
                        view.onModifySuccess();
                    }
                } else {
                    if (view != null) {
                        view.onModifyFailed(responseMessage.getCode(), responseMessage.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Request errors are only logged, so the view gets neither callback and the screen
                // stays open without a toast.
                Logger.handleVolleyError(AccountModifyPasswordPresenter.class, error);
            }
        }, paramsMap);
    }
}
