/*
 * Singleton client for referral records on the consultation server. It lists, creates, modifies,
 * deletes, comments on, adds attachments to and fetches single referrals. Each method builds a URL
 * or a form map, sends it through VolleyClient, and parses the JSON envelope with JsonBeanParser;
 * success needs code "OK" and message "success". For lists and single referrals, the raw data text
 * is decoded a second time with Gson into Consultation objects, then passed through
 * JsonBeanParser's fill helpers. Outcomes are delivered later through ResultCallback.onResult and
 * onMessage. Several methods return without calling back when given a null callback or id.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类描述：转接
 */
public class ReferralManager {
  /**
   * Created once when the class loads; getInstance always returns this same object.
   */
  static ReferralManager instance = new ReferralManager();

  public static ReferralManager getInstance() {
    return instance;
  }

  private ReferralManager() {
  }

  /**
   * 获取患者的转诊
   */
  public void getPatientReferrals(String userId, String patientName, int page, int size, ResultCallback callback) {
    // Type 1 selects the patient URL. State 0 is not used for this type, and patientName becomes a
    // path segment.
    getReferrals(1, userId, page, size, 0, patientName, callback);
  }

  /**
   * 获取科室的转诊
   */
  public void getMedicalReferrals(String departmentNo, int page, int size, ResultCallback callback) {
    // Type 2 selects the department URL. The empty name and state 0 are not used for this type.
    getReferrals(2, departmentNo, page, size, 0, "", callback);
  }

  /**
   * 按类型（0 自己的，1 患者，2 科室）分页获取转诊列表
   */
  public void getReferrals(int type, String id, int page, int size, int state, String name, ResultCallback callback) {
    // The type picks one of three URL shapes. For example, type 0 with id u7, state 1, page 1 and
    // size 20 gives .../getReferral/u7/invited/1/20. Any state other than 0 or 1 leaves that
    // segment empty, giving .../getReferral/u7//1/20.
    String api = "";
    if (type == 0) {
      String stateString = "";
      if (state == 0) {
        stateString = "create";
      } else if (state == 1) {
        stateString = "invited";
      }
      api = "http://203.0.113.10:9876/v1/referral/getReferral/" + id + "/" + stateString + "/" + page + "/" + size;
    } else if (type == 2) {
      api = "http://203.0.113.10:9876/v1/referral/getMedicalReferral/" + id + "/" + page + "/" + size;
    } else if (type == 1) {
      api = "http://203.0.113.10:9876/v1/referral/getPatientReferral/" + id + "/" + name + "/" + page + "/" + size;
    }

    VolleyClient.getInstance().get(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      // Parsed with an Object payload only to read code and message. The list itself is decoded
      // below from the raw data field.
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        // The data field is read back as JSON text, so Gson can decode it with the full generic
        // list type.
        String rawData = response.optString("data");
        Gson gson = new Gson();
        ArrayList<Consultation> consultations = gson.fromJson(rawData, new TypeToken
            <ArrayList<Consultation>>() {
        }.getType());
        // The fill step runs only on a non-empty list. A null or empty result goes to onResult
        // unchanged, so callers must expect both.
        if (consultations != null && consultations.size() != 0) {
          consultations = JsonBeanParser.fillConsultationList(rawData, consultations);
        }
        callback.onResult(consultations);
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    });
  }

  /**
   * 创建转诊
   */
  public void createReferral(Consultation consultation, ResultCallback callback) {
    String api = "http://203.0.113.10:9876/v1/referral/createReferral";
    // Form fields for the new referral. The patient org code, org name and department number reuse
    // the applicant's values, while the patient department name has its own getter.
    HashMap params = new HashMap<>();
    params.put("applyUserId", consultation.getApplicant());
    // applyName is taken from the member names, not from a single applicant field.
    params.put("applyName", consultation.getMemberNames());
    params.put("applyOrgCode", consultation.getOrgCode());
    params.put("applyOrgName", consultation.getOrgName());
    params.put("applyDepartmentNo", consultation.getDepartmentNo());
    params.put("applyDepartmentName", consultation.getDepartmentName());
    params.put("patientDepartmentName", consultation.getPatientDepartment());
    params.put("patientDepartmentNo", consultation.getDepartmentNo());
    params.put("patientOrgCode", consultation.getOrgCode());
    params.put("patientOrgName", consultation.getOrgName());
    params.put("patientName", consultation.getPatientName());
    params.put("patientGender", consultation.getPatientGender());
    params.put("patientAge", consultation.getPatientAge());
    params.put("patientBedNo", consultation.getPatientBedNo()); // 床号

    params.put("patientSno", consultation.getPatientSno());
    params.put("patientSnoType", consultation.getPatientSnoType());
    params.put("patientNo", consultation.getPatientNo());

    params.put("referralId", consultation.getTransConsultationId());
    params.put("referralOrgCode", consultation.getReferralOrgCode());
    params.put("referralOrgName", consultation.getReferralOrgName());
    params.put("referralDepartmentNo", consultation.getReferralDepartmentNo());
    params.put("referralDepartmentName", consultation.getReferralDepartmentName());
    params.put("referralPurpose", consultation.getPurpose());
    params.put("transCode", consultation.getTransCode());
    params.put("referralType", consultation.getTransConsultationType());

    params.put("sessionId", consultation.getSessionId());
    params.put("token", consultation.getToken());
    params.put("remark", consultation.getRemark());
    params.put("diagnosis", consultation.getDiagnosis());
    // The title is built from the patient name plus a fixed suffix. For example, patient name X
    // gives X的转诊.
    params.put("tittle", consultation.getPatientName() + "的转诊");

    // Fixed values for a new referral: consultation type 1, an empty appointment time and state 0.
    params.put("consultationType", "1");
    params.put("appointmentTime", ""); // 预约时间
    params.put("state", "0");

    Logger.logInfo("创建的会诊的信息：" + params.toString());
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        // The server returns the new id under data.referralId, and it reaches onResult as a
        // String. When data is absent, neither callback method is called.
        JSONObject jsonObject = response.optJSONObject("data");
        if (jsonObject != null) {
          String consultationId = jsonObject.optString("referralId");
          callback.onResult(consultationId);
        }
      } else {
        // On failure the callback gets an empty message, and the user sees a fixed toast rather
        // than the server's text.
        callback.onMessage("");
        ToastUtil.showToast("转诊创建失败");
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    }, params);
  }

  /**
   * 转诊发表意见
   */
  public void uploadOpinion(String id, String userId, String
      content, String state, ResultCallback callback) {
    // A null callback or null id makes this a silent no-op: nothing is sent and nothing is
    // reported.
    if (callback == null) {
      return;
    }
    if (id == null) {
      return;
    }
    String api = "http://203.0.113.10:9876/v1/referral/uploadOpinion";
    HashMap params = new HashMap<>();
    params.put("referralId", id);
    params.put("userId", userId);
    params.put("referralOpinion", content);
    params.put("state", state);
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        // Success passes an empty string, so the call to onResult is itself the signal.
        callback.onResult("");
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    }, params);
  }

  /**
   * 删除转诊
   */
  public void deleteReferral(String referStr, ResultCallback callback) {
    if (callback == null) {
      return;
    }
    if (referStr == null) {
      return;
    }
    String api = "http://203.0.113.10:9876/v1/referral/deleteReferral";
    HashMap params = new HashMap<>();
    // Deletion is keyed only by the referral id. This reply is not logged, unlike the other calls.
    params.put("referralId", referStr);
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        callback.onResult("");
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    }, params);
  }

  /**
   * 修改转诊
   */
  public void modifyReferral(Consultation referral, ResultCallback callback) {
    String api = "http://203.0.113.10:9876/v1/referral/modifyReferral";
    // Mostly the same fields as createReferral, with these differences: applyName comes from the
    // patient name, patientOrgName from the patient hospital, and members, memberCount,
    // referralBelongs, title, state and ignoreController are added.
    HashMap params = new HashMap<>();
    params.put("applyUserId", referral.getApplicant());
    params.put("applyName", referral.getPatientName());
    params.put("applyOrgCode", referral.getOrgCode());
    params.put("applyOrgName", referral.getOrgName());
    params.put("applyDepartmentNo", referral.getDepartmentNo());
    params.put("applyDepartmentName", referral.getDepartmentName());
    params.put("patientDepartmentName", referral.getPatientDepartment());
    params.put("patientDepartmentNo", referral.getDepartmentNo());
    params.put("patientOrgCode", referral.getOrgCode());
    params.put("patientOrgName", referral.getPatientHospital());
    params.put("patientName", referral.getPatientName());
    params.put("patientGender", referral.getPatientGender());
    params.put("patientAge", referral.getPatientAge());
    params.put("patientBedNo", referral.getPatientBedNo());

    params.put("patientSno", referral.getPatientSno());
    params.put("patientSnoType", referral.getPatientSnoType());
    params.put("patientNo", referral.getPatientNo());

    params.put("referralId", referral.getTransConsultationId());
    params.put("referralOrgCode", referral.getReferralOrgCode());
    params.put("referralOrgName", referral.getReferralOrgName());
    params.put("referralDepartmentNo", referral.getReferralDepartmentNo());
    params.put("referralDepartmentName", referral.getReferralDepartmentName());
    params.put("referralPurpose", referral.getPurpose());
    params.put("transCode", referral.getTransCode());
    params.put("referralType", referral.getTransConsultationType());
    params.put("sessionId", referral.getSessionId());
    params.put("token", referral.getToken());
    params.put("remark", referral.getRemark());
    params.put("diagnosis", referral.getDiagnosis());

    params.put("memberCount", referral.getMemberCount());
    params.put("members", referral.getMembers());
    params.put("referralBelongs", referral.getReferralCenterBelongs());
    params.put("referralPurpose", referral.getPurpose());
    params.put("title", referral.getTitle());

    params.put("consultationType", "1");
    // The appointment time is set to the current moment, formatted by DateUtil, on every
    // modification.
    params.put("appointmentTime", DateUtil.formatTime(System
        .currentTimeMillis())); // 预约时间
    // The state comes from the referral itself, while creation always sends "0".
    params.put("state", referral.getState());

    params.put("ignoreController", referral.getIgnoreController());
    Logger.logInfo("修改的转诊的信息：" + params.toString());
    VolleyClient.getInstance().postMap(api, (JSONObject response) -> {
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        // Success shows a toast and reports null. Failure, as in creation, reports an empty
        // message and a fixed toast.
        ToastUtil.showToast("转诊创建成功");
        callback.onResult(null);
      } else {
        callback.onMessage("");
        ToastUtil.showToast("转诊创建失败");
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    }, params);
  }


  /**
   * 添加转诊附件
   */
  public void addReferralAttachments(ArrayList<Attachment> attachments, ResultCallback callback) {
    if (callback == null) {
      return;
    }
    String api = "http://203.0.113.10:9876/v1/referral/addReferralAttachments";
    // The attachment list itself is handed to postObject as the request body, instead of a form
    // map.
    VolleyClient.getInstance().postObject(api, (JSONObject result) -> {
      Logger.logInfo(result.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(result, new
          TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        callback.onResult(null);
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, volleyError -> {
      callback.onMessage(volleyError.getMessage());
      Logger.handleVolleyError(volleyError);
    }, attachments);
  }

  /**
   * 根据referralId获取会诊信息
   */
  public void getReferralInfo(String referralId, ResultCallback callback) {
    if (callback == null) {
      return;
    }
    // The id is concatenated unchanged; with a null referralId the segment becomes the text null.
    String api = "http://203.0.113.10:9876/v1/referral/getReferralInfo/" + referralId;
    VolleyClient.getInstance().get(api, (JSONObject response) -> {
      DialogUtil.dismissDialog();
      Logger.logInfo(response.toString());
      ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage
          (response, new TypeToken<ResponseMessage<Object>>() {
          }.getType());
      if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
        // Uses the same two-step decode as the list. Gson reads the raw data text, then
        // fillConsultation receives both that text and the decoded object and returns the object
        // passed on.
        String rawData = response.optString("data");
        Gson gson = new Gson();
        Consultation consultation = gson.fromJson(rawData, new TypeToken<Consultation>() {
        }.getType());
        consultation = JsonBeanParser.fillConsultation(rawData, consultation);
        Logger.logInfo(consultation.toString());
        callback.onResult(consultation);
      } else {
        callback.onMessage(responseMessage.getMessage());
      }
    }, error -> {
      callback.onMessage(error.getMessage());
      Logger.handleVolleyError(error);
    });
  }
}
