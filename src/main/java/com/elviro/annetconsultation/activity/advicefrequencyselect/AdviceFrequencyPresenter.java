/*
 * Fetches the list of order frequencies from the server with a Volley POST and hands the result to
 * the attached view. A reply whose code is "OK" and whose message is "success" yields the server
 * list. Any other reply, or a network error, makes the view fall back to its built-in defaults.
 * The inherited view field is checked for null in every callback, because the reply arrives after
 * the call returns.
 */
package com.elviro.annetconsultation.activity.advicefrequencyselect;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class AdviceFrequencyPresenter extends BasePresenter<AdviceFrequencySelectContract.AdviceFrequencySelectView> {

    public void loadFrequencies() {
        VolleyClient.getInstance().post(
                "http://203.0.113.10:9876/v1/doctorAdvice/findAllFrequency",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.logInfo(jsonObject.toString());
                        // The TypeToken keeps the generic element type, so the parser builds
                        // AdviceFrequencyBean objects inside the list rather than untyped maps.
                        Type type = new TypeToken<ResponseMessage<List<AdviceFrequencyBean>>>() {
                        }.getType();
                        ResponseMessage<List<AdviceFrequencyBean>> responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, type);
                        String code = responseMessage.getCode();
                        String message = responseMessage.getMessage();
                        // Both fields must match; for example, code "OK" with message "fail" still
                        // goes to the defaults branch.
                        if (code.equals("OK") && "success".equals(message)) {
                            List<AdviceFrequencyBean> frequencies = responseMessage.getData();
                            if (view != null) {
                                view.showFrequencies(frequencies);
                            }
                        } else {
                            if (view != null) {
                                view.showDefaultFrequencies();
                            }
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a failed request the user still gets the default choices, and the
                        // error is only logged, never shown.
                        if (view != null) {
                            view.showDefaultFrequencies();
                        }
                        Logger.handleVolleyError(volleyError);
                    }
                });
    }
}
