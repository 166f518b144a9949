/*
 * Loads image data for the image list screen. An empty URL is answered at once with null;
 * otherwise a Volley GET is made and its JSON is parsed into a ResponseMessage wrapping a
 * LisImageBean. Every path ends in one showImages call, carrying null for any failure, and that
 * call is skipped when no view is attached.
 */
package com.elviro.annetconsultation.activity.showimage;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ShowImagePresenter extends BasePresenter<ShowImageContract.ShowImageView> {

    public void loadImages(String imgUrl) {
        if (CommonUtil.isEmpty(imgUrl)) {
            if (view != null) {
                view.showImages(null);
            }
        } else {
            VolleyClient.getInstance().get(imgUrl, jsonObject -> {
                Logger.logInfo(jsonObject.toString());
                // The anonymous TypeToken subclass keeps the generic argument, so the parser knows
                // the data field should become a LisImageBean.
                Type type = new TypeToken<ResponseMessage<LisImageBean>>() {
                }.getType();
                ResponseMessage<LisImageBean> responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, type);
                // Success needs code "OK", message "success" and a LisImageBean payload; any other
                // outcome falls through to the null report below.
                if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                    Object data = responseMessage.getData();
                    if (data instanceof LisImageBean) {
                        LisImageBean lisImageBean = (LisImageBean) data;
                        // The view is re-checked inside the callback because the callback runs
                        // later than loadImages.
                        if (view != null) {
                            view.showImages(lisImageBean);
                        }
                        return;
                    }
                }
                if (view != null) {
                    view.showImages(null);
                }
            }, error -> {
                Logger.logInfo(error.toString());
                if (view != null) {
                    view.showImages(null);
                }
            });
        }
    }
}
