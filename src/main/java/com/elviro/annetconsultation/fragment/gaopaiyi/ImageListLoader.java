/*
 * Fetches an image list with a VolleyClient GET, parses the JSON into
 * ResponseMessage<LisImageBean> and hands the result to the listener. Each outcome calls the
 * listener at most once: with the data on success, or with null for an empty URL, a non-success
 * code or message, data of the wrong type, or a network error. Because clearListener may run while
 * a request is in flight, every delivery checks the listener for null first.
 */
package com.elviro.annetconsultation.fragment.gaopaiyi;

import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

public class ImageListLoader {

    private GaoPaiYiCallbacks.ImageListListener listener;

    public void setListener(GaoPaiYiCallbacks.ImageListListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void loadImageList(String url) {
        // An empty URL is reported synchronously with null, and no request is made.
        if (CommonUtil.isEmpty(url)) {
            if (listener != null) {
                listener.onImageListLoaded(null);
            }
        } else {
            VolleyClient.getInstance().get(url, response -> {
                        Logger.logInfo(response.toString());
                        ResponseMessage<LisImageBean> responseMessage = JsonBeanParser
                                .parseResponseMessage(response, new TypeToken<ResponseMessage<LisImageBean>>() {
                                }.getType());
                        boolean getSuccess = false;
                        // Success needs both code "OK" and message "success" plus LisImageBean
                        // data; if any check fails, getSuccess stays false and null is delivered
                        // once below.
                        if (responseMessage.getCode().equals("OK") && responseMessage.getMessage().equals("success")) {
                            Object data = responseMessage.getData();
                            if (data instanceof LisImageBean) {
                                LisImageBean imageBeans = (LisImageBean) data;
                                getSuccess = true;
                                if (listener != null) {
                                    listener.onImageListLoaded(imageBeans);
                                }
                            }
                        }
                        if (!getSuccess) {
                            if (listener != null) {
                                listener.onImageListLoaded(null);
                            }
                        }
                    },
                    error -> {
                        Logger.logInfo(error.toString());
                        if (listener != null) {
                            listener.onImageListLoaded(null);
                        }
                    });
        }
    }
}
