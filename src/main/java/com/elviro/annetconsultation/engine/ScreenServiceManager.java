/*
 * Singleton that asks the server for the settings of one screen by its id and hands back a
 * ScreenServiceInfoBean. The reply envelope is parsed with a typed TypeToken. When the code is
 * "OK" and the message is "success", the payload goes to onResult, but only if it really is a
 * ScreenServiceInfoBean. Otherwise, and on any server or network failure, a message goes to
 * onMessage.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ScreenServiceManager {

  private static final ScreenServiceManager instance = new ScreenServiceManager();

  private ScreenServiceManager() {
  }

  public static ScreenServiceManager getInstance() {
    return instance;
  }

  /**
   * 获取屏幕服务信息
   */
  public void getScreenInfo(String screenId, ResultCallback callback) {
    String api = "http://203.0.113.10:9876/v1/version/getScreen/" + screenId;
    VolleyClient.getInstance().get(api, (JSONObject response) -> {
      Logger.logInfo(ConsultationManager.class, response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new
          TypeToken<ResponseMessage<ScreenServiceInfoBean>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals
          (responseMessage.getMessage())) {
        // instanceof is false for null, so a success reply with no data falls into the else branch
        // and is reported as a conversion failure.
        if (responseMessage.getData() instanceof ScreenServiceInfoBean) {
          ScreenServiceInfoBean screenServiceInfoBean = (ScreenServiceInfoBean) responseMessage
              .getData();
          callback.onResult(screenServiceInfoBean);
        } else {
          callback.onMessage("responseMessage.getData() instanceof ScreenServiceInfoBean 对象转换失败！");
        }
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      callback.onMessage(error.getMessage());
    });
  }
}
