/*
 * Validates bank card input and submits it for the logged-in user. addBankCard first runs
 * validateInput, which shows a toast and returns false on the first problem it finds. Only when it
 * returns true does addBankCard build a form map with the session user id, the card fields and a
 * fixed card type of "1", and post it with VolleyClient. The JSON reply is parsed into a
 * ResponseMessage; the view gets onAddSuccess when the code is "OK" and the message is "success",
 * and onAddFailed with the message otherwise.
 */
package com.elviro.annetconsultation.activity.addbankcard;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.session.SessionCache;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

public class AddBankCardPresenter extends BasePresenter<AddBankCardContract.AddBankCardView> {
    public void addBankCard(String cardNumber ,String cardOrg, String cardOwner){
        // When validation fails, nothing is sent and the view gets no callback; the toast from
        // validateInput is the only feedback.
        if (validateInput(cardNumber , cardOrg , cardOwner)) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            // The user id is taken from SessionCache, not from the view.
            paramsMap.put("userId", SessionCache.getUserId());
            paramsMap.put("cardNumber", cardNumber);
            paramsMap.put("cardType", "1");
            paramsMap.put("cardOrg",cardOrg);
            paramsMap.put("cardOwner",cardOwner);
            String url = "http://203.0.113.10:9876/v1/users/addBankCard";
            VolleyClient.getInstance().postMap(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Logger.logInfo(MyWalletActivity.class, response.toString());
                    ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
                    // A reply with code "OK" but any other message is still treated as a failure.
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        if (view != null) {
                            view.onAddSuccess();
                        }
                    } else {
                        if (view != null) {
                            view.onAddFailed(responseMessage.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Request errors are only logged, so the activity neither closes nor shows a
                    // toast.
                    Logger.handleVolleyError(AddBankCardPresenter.class, error);
                }
            }, paramsMap);
        }
    }

    /**
     * 校验输入是否合法
     * @param cardNumber
     * @param cardOrg
     * @param cardOwner
     * @return
     */
    private boolean validateInput(String cardNumber, String cardOrg, String cardOwner) {
        // Checks run in the order holder name, bank name, card number, then card number length, so
        // one call shows at most one toast. The length must be 16 to 19 inclusive: 15 characters
        // fails, while 16 or 19 pass. Only the length is checked, so non-digit characters are not
        // rejected here.
        boolean validate = false;
        if (CommonUtil.isEmpty(cardOwner)) {
            ToastUtil.show("持卡人姓名不能为空");
        } else if (CommonUtil.isEmpty(cardOrg)) {
            ToastUtil.show("银行名称不能为空");
        } else if (CommonUtil.isEmpty(cardNumber)) {
            ToastUtil.show("银行卡号不能为空");
        } else if (cardNumber.length() >= 16&&cardNumber.length() <= 19) {
            validate = true;
        } else {
            ToastUtil.show("银行卡号位数错误，请输入正确的银行卡号");
        }

        return validate;
    }
}
