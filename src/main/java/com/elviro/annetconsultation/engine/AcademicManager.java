/*
 * Singleton gateway for the academic-circle features: each method builds a REST URL or a form map,
 * sends it through the shared VolleyClient, and turns the JSON reply into a ResponseMessage with
 * JsonBeanParser and a TypeToken that matches the expected payload. A reply counts as success only
 * when its code equals "OK" and its message is exactly "success". On success the payload goes to
 * callback.onResult; any other reply, or a Volley error, goes to callback.onMessage with a text.
 * Both list calls close the global loading dialog when a reply arrives, so callers are expected to
 * open it first. Results arrive later in the listener lambdas, never as return values.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.bean.LikesBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AcademicManager {

  /**
   * Created once when the class loads; the private constructor below keeps this the only instance
   * that getInstance hands out.
   */
  private static final AcademicManager instance = new AcademicManager();

  private AcademicManager() {
  }

  public static AcademicManager getInstance() {
    return instance;
  }

  /**
   * 获取学术圈列表
   */
  public void getAcademicList(String userId, int currentPage, int pageSize, ResultCallback callback) {
    // Paging values become path segments. For example, userId u1 with page 2 and size 10 gives
    // .../list/u1/2/10. userId is inserted unchanged.
    String api = "http://203.0.113.10:9876/v1/academic/list/" + userId + "/" + currentPage + "/" +
        pageSize;
    VolleyClient.getInstance().get(api, (JSONObject response) -> {
      // The dialog is closed before parsing, so it also closes when the server reports a failure.
      // It is not closed in the error listener.
      DialogUtil.dismissDialog();
      Logger.logInfo(ControlHospitalPresenter.class, response.toString());
      // The anonymous TypeToken subclass keeps the generic type List<AcademicBean> at runtime, so
      // the parser can build typed list elements.
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new
          TypeToken<ResponseMessage<List<AcademicBean>>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals
          (responseMessage.getMessage())) {
        List<AcademicBean> academicBeanList = (List<AcademicBean>) responseMessage.getData();
        // A null or empty list is reported through onMessage with an "empty list" text, so
        // onResult only ever receives at least one item.
        if (academicBeanList != null && academicBeanList.size() >= 1) {
          callback.onResult(academicBeanList);
        } else {
          callback.onMessage("获取学术圈列表为空！");
        }
      } else {
        Logger.logInfo(responseMessage.getMessage());
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      Logger.handleVolleyError(error);
      callback.onMessage(error.getMessage());
    });
  }

  /**
   * 发表学术圈评论
   */
  public void createAcademicComment(AcademicCommentBean commentBean, ResultCallback callback) {
    String api = "http://203.0.113.10:9876/v1/academic/comment/create/";
    // Raw map of form fields. parentName and parentUserId carry the comment being replied to,
    // exactly as the bean holds them.
    HashMap params = new HashMap<>();
    params.put("academicId", commentBean.getAcademicId());
    params.put("name", commentBean.getName());
    params.put("userId", commentBean.getUserId());
    params.put("content", commentBean.getContent());
    params.put("parentName", commentBean.getParentName());
    params.put("parentUserId", commentBean.getParentUserId());
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new
          TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals
          (responseMessage.getMessage())) {
        // No payload is passed on success. The callback only learns that the post went through,
        // and a toast confirms it to the user.
        callback.onResult(null);
        ToastUtil.showToast("发布学术圈评论成功！");
      } else {
        Logger.logInfo(responseMessage.getMessage());
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      Logger.handleVolleyError(error);
      callback.onMessage(error.getMessage());
    }, params);
  }

  /**
   * 学术圈点赞
   */
  public void likeAcademic(String academicId, String userId, ResultCallback callback) {
    String api = "http://203.0.113.10:9876/v1/academic/likes/";
    HashMap params = new HashMap<>();
    params.put("academicId", academicId);
    params.put("userId", userId);
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new
          TypeToken<ResponseMessage<LikesBean>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals
          (responseMessage.getMessage())) {
        // The cast to LikesBean relies on the TypeToken above, which tells the parser to build
        // that type for the data field.
        callback.onResult((LikesBean) responseMessage.getData());
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      // Errors here are only forwarded to the callback. Unlike the other calls, they are not
      // passed to Logger.handleVolleyError.
      callback.onMessage(error.getMessage());
    }, params);
  }

  /**
   * 获取专科联盟
   */
  public void getLeagueUnionList(ResultCallback callback) {
    // Reads a static JSON file from a separate host, sent with post. The file must use the same
    // code/message/data envelope, or the success check below fails.
    String api = "http://203.0.113.20/videoList/union.json";
    VolleyClient.getInstance().post(api, (JSONObject response) -> {
      DialogUtil.dismissDialog();
      Logger.logInfo(ControlHospitalPresenter.class, response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, new
          TypeToken<ResponseMessage<List<LeagueUnionBean>>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals
          (responseMessage.getMessage())) {
        List<LeagueUnionBean> leagueUnionList = (List<LeagueUnionBean>) responseMessage.getData();
        // Same non-empty rule as the academic list: zero items becomes a message instead of a
        // result.
        if (leagueUnionList != null && leagueUnionList.size() > 0) {
          callback.onResult(leagueUnionList);
        } else {
          callback.onMessage("专科联盟列表为空");
        }
      } else {
        Logger.logInfo(responseMessage.getMessage());
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      Logger.handleVolleyError(error);
      callback.onMessage(error.getMessage());
    });
  }
}
