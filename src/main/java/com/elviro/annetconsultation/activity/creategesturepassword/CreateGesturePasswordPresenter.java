/*
 * Sends a confirmed gesture pattern to the server along with the session user's id and phone and a
 * local timestamp, then reports the outcome to the attached view. The pattern's point indices are
 * concatenated into one string, which is both the submitted gesture and the value handed back on
 * success.
 */
package com.elviro.annetconsultation.activity.creategesturepassword;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CreateGesturePasswordPresenter extends BasePresenter<CreateGesturePasswordContract.CreateGesturePasswordView> {
    public void savePassword(final List<Integer> pattern) {
        String phone = SessionCache.getUserPhone();
        String userId = SessionCache.getUserId();
        // Points are joined with no separator, so [0, 1, 2, 5] becomes "0125".
        final String password = org.apache.commons.lang3.StringUtils.join(pattern.toArray(), "");
        // Local device time in yyyy-MM-dd HH:mm:ss form, taken when the request is built.
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phone", phone);
        params.put("gesture", password);
        params.put("createTime", createTime);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/gesture/save",
                response -> {
                    ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(
                            response, new TypeToken<ResponseMessage<Object>>() {
                            }.getType());
                    String code = responseMessage.getCode();
                    // Success needs both code "OK" and message "success"; any other pair goes to
                    // onSetFailure with the server's own code and message.
                    if (code.equals("OK") && "success".equals(responseMessage.getMessage())) {
                        // The view may have detached while the request was in flight, so each
                        // callback checks it before calling back.
                        if (view != null) {
                            view.onSetSuccess(password);
                        }
                    } else {
                        if (view != null) {
                            view.onSetFailure(responseMessage.getCode(), responseMessage.getMessage());
                        }
                    }
                }, error -> {
                    // Network or HTTP errors are logged and reported as a failure with an empty
                    // code and the Volley error's message.
                    Logger.handleVolleyError(CreateGesturePasswordPresenter.class, error);
                    if (view != null) {
                        view.onSetFailure("", error.getMessage());
                    }
                }, params);
    }
}
