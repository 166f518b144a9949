/*
 * Singleton client for the consultation HTTP service, built on VolleyClient: each public method
 * builds a URL or a form map, sends it asynchronously, parses the reply with JsonBeanParser into a
 * ResponseMessage, and treats it as a success only when the code is "OK" and the message is
 * "success". Results reach the caller through ResultCallback, or through ConsultationCallback and
 * ModifyCallback for creation and modification. createConsultationForOrg may first fetch the
 * caller's role through CdrApi and only then hand off to createConsultation. Several reply
 * handlers dismiss the shared DialogUtil loading dialog, so callers that show it before calling
 * rely on these handlers to close it.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ShortNumBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会诊管理。
 * 包括创建会诊、修改会诊、删除会诊、查询会诊列表、查询单个会诊信息、查询支付结果、生成微信支付二维码、保存会诊短号
 */
public class  ConsultationManager {

    /**
     * Created eagerly when the class loads. Being package-private, code in the same package can
     * reach it directly as well as through getInstance.
     */
    static ConsultationManager instance = new ConsultationManager();
    private ArrayList<Consultation> consultations = new ArrayList<>();
    /**
     * Replaced on every createConsultation call that passes its null guard; the reply handler
     * there uses the parameter it captured, not this field.
     */
    private ConsultationCallback consultationCallback;
    /**
     * Set by modifyConsultation before its null guard runs, so a call with a null callback also
     * stores null here.
     */
    private ModifyCallback modifyCallback;

    /**
     * Private so that the static instance is the only object of this class.
     */
    private ConsultationManager() {
    }

    public static ConsultationManager getInstance() {
        return instance;
    }

    /**
     * Type 1 request; the invite state 0 passed here is ignored, because only type 0 reads it.
     */
    public void loadPatientConsultations(String userId, String patientNo, int start, int limit, ResultCallback resultCallback) {
        loadConsultations(1, userId, start, limit, 0, patientNo, resultCallback);
    }

    /**
     * Type 2 request; the empty patient number is never used, since the type 2 path has no patient
     * segment.
     */
    public void loadMedicalConsultations(String userId, int start, int limit, ResultCallback resultCallback) {
        loadConsultations(2, userId, start, limit, 0, "", resultCallback);
    }

    /**
     * @param type 0-读取所有会诊，1-关联病历会诊，2-读取记录型的会诊
     */
    public void loadConsultations(int type, String userId, int start, int limit, int requestInviteState, String patientNo, ResultCallback resultCallback) {
        // A type other than 0, 1 or 2 leaves the URL empty, and that empty URL is still handed to
        // VolleyClient.
        String url = "";
        if (type == 0) {
            String invite = "";
            // State 0 maps to "create" and 1 to "invited"; any other value leaves an empty
            // segment. For example userId "u1", start 0, limit 20, state 1 gives the path
            // getConsultation/u1/invited/0/20.
            if (requestInviteState == 0)
                invite = "create";
            else if (requestInviteState == 1)
                invite = "invited";
            url = "http://203.0.113.10:9876/v1/consultation/getConsultation/" + userId + "/" + invite + "/" + start + "/" + limit;
        } else if (type == 1) {
            url = "http://203.0.113.10:9876/v1/consultation/getPatientConsultation/" + userId + "/" + patientNo + "/" + start + "/" + limit;
        } else if (type == 2) {
            url = "http://203.0.113.10:9876/v1/consultation/getMedicalConsultation/" + userId + "/" + start + "/" + limit;
        }
        // Exactly one of the two listeners handles the outcome: the success one passes the parsed
        // list to onResult, the error one passes the Volley message to onMessage.
        VolleyClient.getInstance().get(url, jsonResponse -> {
            Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
            // builds Consultation elements instead of plain maps.
            ResponseMessage<List<Consultation>> responseMessage = JsonBeanParser.parseResponseMessage(
                    jsonResponse, new TypeToken<ResponseMessage<List<Consultation>>>() {
                    }.getType()
            );
            // Both checks must pass: a reply with code "OK" but message "fail" still goes to
            // onMessage. The code is read with getCode().equals, so a null code is not tolerated
            // here.
            if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                resultCallback.onMessage(responseMessage.getMessage());
                return;
            }
            resultCallback.onResult(responseMessage.getData());
        }, volleyError -> {
            resultCallback.onMessage(volleyError.getMessage());
            Logger.handleVolleyError(ConsultationManager.class, volleyError);
        });
    }

    /**
     * 创建会诊；特定机构下需主治医师及以上级别才可发起
     */
    public void createConsultationForOrg(NewHospitalBean fromOrgBean, ConsultationCallback consultationCallback) {
        // The role check runs only for this one organisation code; every other organisation goes
        // straight to creation. getOrgCode must not be null, because equals is called on it.
        if (fromOrgBean.getOrgCode().equals("12320583467170249F")) {
            // Asynchronous lookup keyed by the session user id; creation continues only inside
            // onResult.
            CdrApi.getUserBaseInfo(SessionCache.getUserId(), new ResultCallback() {
                @Override
                public void onMessage(String message) {
                    DialogUtil.dismissLoading();
                    ToastUtil.show("获取会诊成员信息失败，请重试。");
                }

                @Override
                public void onResult(Object object) {
                    // The result is expected to be the JSON text of the account records; an empty
                    // string ends the flow the same way as a failed lookup.
                    String users = (String) object;
                    if (CommonUtil.isEmpty(users)) {
                        DialogUtil.dismissLoading();
                        ToastUtil.show("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    List<DataAccountBaseInfoBean> list = JsonBeanParser.parseDataAccountInfos(users);
                    // A null or empty parsed list also stops creation with the same toast.
                    if (list==null||list.size()==0){
                        DialogUtil.dismissLoading();
                        ToastUtil.show("获取会诊成员信息失败，请重试。");
                        return;
                    }
                    // Only the first account record's role is consulted.
                    DataAccountBaseInfoBean info = list.get(0);
                    String office = info.getRole();
                    // The role must be exactly the string "1", "2" or "3". Any other value,
                    // including null or "4", shows the toast and stops.
                    if (!"1".equals(office) && !"2".equals(office) && !"3".equals(office)) {
                        DialogUtil.dismissLoading();
                        ToastUtil.show("主治医师及或以上级别可发起会诊");
                        return;
                    }
                    // The attachment is always null on this path.
                    createConsultation(fromOrgBean, consultationCallback, null);

                }
            });
        } else {
            createConsultation(fromOrgBean, consultationCallback, null);
        }
    }

    /**
     * 创建会诊
     * @param fromOrgBean       会诊数据
     * @param consultationCallback  创建成功后的回调
     * @param attachment        附加数据，当前未使用
     */
    public void createConsultation(NewHospitalBean fromOrgBean, final ConsultationCallback consultationCallback, final Object attachment) {
        // Returns before any request is made, so in this case neither the callback runs nor the
        // loading dialog is dismissed.
        if (consultationCallback == null || fromOrgBean == null) {
            return;
        }

        Logger.logInfo("创建会诊：" + fromOrgBean.toString());

        // Kept in the field as well, although the reply handler below uses the captured parameter.
        this.consultationCallback = consultationCallback;
        Map<String, Object> map = new HashMap<String, Object>();
        // Creator details come from the bean's user data account and the phone from SessionCache;
        // getUserDataAccount and getFocusPatient must both be non-null.
        map.put("userId", fromOrgBean.getUserDataAccount().getUserId());
        map.put("name", fromOrgBean.getUserDataAccount().getName());
        map.put("orgCode", fromOrgBean.getOrgCode());
        map.put("orgName", fromOrgBean.getOrgName());
        map.put("departmentNo", fromOrgBean.getUserDataAccount().getDepCode());
        map.put("departmentName", fromOrgBean.getUserDataAccount().getDeptName());
        map.put("role", fromOrgBean.getUserDataAccount().getOffice());
        map.put("phone", SessionCache.getUserPhone());

        // The patient's hospital is recorded as the same organisation the consultation is created
        // for.
        map.put("patientHospital", fromOrgBean.getOrgName());
        map.put("patientHospitalCode", fromOrgBean.getOrgCode());
        map.put("patientDepartmentCode", fromOrgBean.getFocusPatient().getDeptNo());
        map.put("patientDepartment", fromOrgBean.getFocusPatient().getDeptName());
        map.put("patientName", fromOrgBean.getFocusPatient().getPatientName());
        map.put("patientGender", fromOrgBean.getFocusPatient().getGender());
        map.put("patientAge", fromOrgBean.getFocusPatient().getAge());
        map.put("patientBedNo", fromOrgBean.getFocusPatient().getBedNo());
        map.put("patientSno", fromOrgBean.getFocusPatient().getPatientSno());
        map.put("patientNo", fromOrgBean.getFocusPatient().getPatientNo());
        map.put("patientSnoType", fromOrgBean.getFocusPatient().getTreatType());
        // 诊断内容最多提交 1500 个字符
        String diagnois = fromOrgBean.getFocusPatient().getFirstCourse();
        // Only the first 1500 UTF-16 characters are kept; a 1600-character first-course text is
        // sent as its first 1500. The text must not be null, because length() is called on it.
        if(diagnois.length()>1500){
            diagnois = diagnois.substring(0,1500);
        }
        map.put("diagnosis", diagnois);

        // The title is the patient name followed by "的会诊", e.g. "X" gives "X的会诊".
        map.put("title", fromOrgBean.getFocusPatient().getPatientName() + "的会诊");
        // Fixed values: consultation type "1", empty appointment time and purpose, state "0".
        // createConsultationFromRecord sends the same values.
        map.put("consultationType", "1");
        map.put("appointmentTime", "");
        map.put("purpose", "");
        map.put("state", "0");

        Logger.logInfo("创建的会诊的信息：" + map.toString());

        // Effectively final copy, because the lambda cannot capture diagnois after it has been
        // reassigned.
        String trueDiagnois = diagnois;

        VolleyClient.getInstance().postMap(
                "http://203.0.113.10:9876/v1/consultation/createConsultation",
                (JSONObject jsonResponse) -> {
                    // The loading dialog is closed first on every server reply, whether or not it
                    // succeeded.
                    DialogUtil.dismissLoading();
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Object>>() {
                            }.getType()
                    );
                    // A rejected creation only shows a toast; the ConsultationCallback gets
                    // nothing.
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        ToastUtil.show("会诊创建失败");
                    } else {
                        // The id is read from the raw JSON rather than from the parsed
                        // ResponseMessage; a missing data object or an empty id ends silently
                        // without a callback.
                        JSONObject dataObj = jsonResponse.optJSONObject("data");
                        if (dataObj == null) {
                            return;
                        }
                        String consultationId = dataObj.optString("consultationId");

                        if (!CommonUtil.isEmpty(consultationId)) {
                            // Only the id and the possibly truncated diagnosis are set on the
                            // Consultation handed back; every other field keeps its default.
                            Consultation consultation = new Consultation();
                            consultation.setConsultationId(consultationId);
                            consultation.setDiagnosis(trueDiagnois);
                            consultationCallback.onConsultation(consultation);
                        }
                    }
                }, (volleyError) -> {
                    // A network error closes the dialog and is logged, with no callback.
                    DialogUtil.dismissLoading();
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                }, map);
    }

    /**
     * 通过病历创建会诊
     */
    public void createConsultationFromRecord(MedicalRecordBean fromOrgBean, ResultCallback resultCallback) {
        // Same null guard as createConsultation: nothing is sent and no callback is made.
        if (resultCallback == null || fromOrgBean == null) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        // Creator identity comes from SessionCache; the org code is taken from the record's
        // treating hospital, while the org name comes from the session.
        map.put("userId", SessionCache.getUserId());
        map.put("name", SessionCache.getUserName());
        map.put("orgCode", fromOrgBean.getDetail().getTreatHospitalCode());
        map.put("orgName", SessionCache.getUserOrgName());
        // Empty strings stand for what a medical record does not carry: department number, role,
        // patient department code and bed number.
        map.put("departmentNo", "");
        map.put("departmentName", SessionCache.getUserDepartmentName());
        map.put("role", "");
        map.put("phone", SessionCache.getUserPhone());

        map.put("patientHospital", fromOrgBean.getDetail().getTreatHospital());
        map.put("patientHospitalCode", fromOrgBean.getDetail().getTreatHospitalCode());
        map.put("patientDepartmentCode", "");
        map.put("patientDepartment", fromOrgBean.getDetail().getTreatDepart());
        map.put("patientName", fromOrgBean.getPatientName());
        map.put("patientGender", fromOrgBean.getPatientGender());
        map.put("patientAge", fromOrgBean.getPatientAge());
        map.put("patientBedNo", "");
        // The record's medical id is sent as patientSno, with the fixed type "10".
        map.put("patientSno", fromOrgBean.getMedicalId());
        map.put("patientSnoType", "10");

        // The diagnosis is sent in full; unlike createConsultation, no 1500-character cut is
        // applied.
        map.put("diagnosis", fromOrgBean.getDetail().getDiagnosis());

        map.put("title", fromOrgBean.getPatientName() + "的会诊");
        map.put("consultationType", "1");
        map.put("appointmentTime", "");
        map.put("purpose", "");
        map.put("state", "0");

        Logger.logInfo("创建的会诊的信息：" + map.toString());

        // This path never touches the loading dialog.
        VolleyClient.getInstance().postMap(
                "http://203.0.113.10:9876/v1/consultation/createConsultation",
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Object>>() {
                            }.getType()
                    );
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        // A rejected creation calls onMessage with an empty string and also shows
                        // a toast.
                        resultCallback.onMessage("");
                        ToastUtil.show("会诊创建失败");
                    } else {
                        JSONObject dataObj = jsonResponse.optJSONObject("data");
                        // A missing data object, or an empty id below, ends without any callback.
                        if (dataObj == null) {
                            return;
                        }

                        String consultationId = dataObj.optString("consultationId");

                        if (!CommonUtil.isEmpty(consultationId)) {
                            Consultation consultation = new Consultation();
                            consultation.setConsultationId(consultationId);
                            consultation.setDiagnosis(fromOrgBean.getDetail().getDiagnosis());
                            // The result is a Consultation carrying only the new id and the
                            // record's diagnosis.
                            resultCallback.onResult(consultation);
                        }
                    }
                }, (volleyError) -> {
                    // Network errors reach the caller through onMessage.
                    resultCallback.onMessage(volleyError.getMessage());
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                }, map);
    }

    /**
     * 修改会诊信息
     */
    public void modifyConsultation(Consultation consultation, ModifyCallback modifyCallback) {
        // Stored before the null check, so the field reflects the latest call even when that call
        // returns early.
        this.modifyCallback = modifyCallback;
        if (modifyCallback == null || consultation == null)
            return;
        // The full editable state is sent as-is; values such as the member count and the members
        // object go into the map without conversion, and their encoding is left to postMap.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consultationId", consultation.getConsultationId());
        map.put("title", consultation.getTitle());
        map.put("consultationType", consultation.getConsultationType());
        map.put("appointmentTime", consultation.getAppointmentTime());
        map.put("purpose", consultation.getPurpose());
        map.put("diagnosis", consultation.getDiagnosis());
        map.put("memberCount", consultation.getMemberCount());
        map.put("sessionId", consultation.getSessionId());
        map.put("token", consultation.getToken());
        map.put("state", consultation.getState());
        map.put("members", consultation.getMembers());
        // The server key is "consultationBelongs", filled from the consultation-center owner
        // value.
        map.put("consultationBelongs", consultation.getConsultationCenterBelongs());
        map.put("ignoreController", consultation.getIgnoreController());

        VolleyClient.getInstance().postMap(
                "http://203.0.113.10:9876/v1/consultation/modifyConsultation",
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Object>>() {
                            }.getType()
                    );
                    // A rejected reply calls onFailure with no message.
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        modifyCallback.onFailure();
                    } else {
                        // On success a toast is shown, then onSuccess runs.
                        ToastUtil.show("会诊创建成功");
                        modifyCallback.onSuccess();
                    }
                }, (volleyError) -> {
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                    // Network errors also report through onFailure, so the caller sees either
                    // onSuccess or onFailure.
                    modifyCallback.onFailure();
                }, map);
    }

    /**
     * 删除会诊
     */
    public void deleteConsultation(final String consultationId, ResultCallback resultCallback) {
        // Null guard: nothing is sent and the callback is not called.
        if (resultCallback == null || consultationId == null)
            return;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("consultationId", consultationId);
        VolleyClient.getInstance().postMap(
                "http://203.0.113.10:9876/v1/consultation/deleteConsultation",
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Object>>() {
                            }.getType()
                    );
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        resultCallback.onMessage(responseMessage.getMessage());
                    } else {
                        // The empty string only signals success; it carries no data.
                        resultCallback.onResult("");
                    }
                }, (volleyError) -> {
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                    resultCallback.onMessage(volleyError.getMessage());
                }, map);
    }

    /**
     * 获取会诊信息
     */
    public void getConsultationInfo(String consultationId, ResultCallback resultCallback) {
        // Only the callback is checked; a null consultationId is concatenated into the path as
        // "null".
        if (resultCallback == null)
            return;
        String url = "http://203.0.113.10:9876/v1/consultation/getConsultationInfo/" + consultationId;
        VolleyClient.getInstance().get(
                url,
                (JSONObject jsonResponse) -> {
                    // The loading dialog is closed on every server reply.
                    DialogUtil.dismissLoading();
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Object>>() {
                            }.getType()
                    );
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        resultCallback.onMessage(responseMessage.getMessage());
                    } else {
                        // The data node is read again as raw text and parsed by Gson into a
                        // Consultation. fillConsultation then receives both the text and that
                        // bean, and its return value is what the callback receives.
                        String data = jsonResponse.optString("data");
                        TypeToken<Consultation> dataToken = new TypeToken<Consultation>() {
                        };
                        Consultation consultation = JsonBeanParser.fillConsultation(
                                data, (Consultation) new Gson().fromJson(data, dataToken.getType()));
                        Logger.logInfo(consultation.toString());
                        resultCallback.onResult(consultation);
                    }
                }, (volleyError) -> {
                    // A network error closes the dialog and is logged, with no callback.
                    DialogUtil.dismissLoading();
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                });
    }

    /**
     * 生成微信支付二维码
     */
    public void createPayQrCode(Consultation consultation, ResultCallback resultCallback) {
        // A null consultation is only logged; resultCallback is not called.
        if (consultation == null) {
            Logger.logInfo("会诊信息为空，不能生成支付二维码！");
            return;
        }
        // The price string is passed through unchanged as totalFee; no unit conversion happens
        // here.
        String totalFee = consultation.getPrice();
        String body = consultation.getTitle();
        String productId = consultation.getConsultationId();
        String mchId = "YOUR_MCH_ID";        // 微信商户号
        String appId = "YOUR_WECHAT_APP_ID";
        // The notify URL ends with the consultation id.
        String notifyUrl = "http://scan.example/order/buySuccess/app.example:8080*v1*consultation*updatePayState*" + consultation.getConsultationId();
        String paySignKey = "YOUR_PAY_SIGN_KEY";

        String payTitle = consultation.getTitle();
        String appName = "示例应用";
        String type = "2";
        // The session user id is sent along with the order.
        String userId = SessionCache.getUserId();

        Map<String, Object> param = new HashMap<>();
        param.put("totalFee", totalFee);
        param.put("body", body);
        param.put("productId", productId);
        param.put("mchId", mchId);
        param.put("appId", appId);
        param.put("notifyUrl", notifyUrl);
        param.put("paySignKey", paySignKey);
        param.put("orderTitle", payTitle);
        param.put("appName", appName);
        param.put("type", type);
        param.put("userId", userId);
        // Posts to the payment service instead of the consultation server.
        VolleyClient.getInstance().postMap(
                "http://scan.example/order/unifiedorderByScan",
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<String> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<String>>() {
                            }.getType()
                    );
                    // "OK".equals makes this check tolerate a null code, unlike the checks in the
                    // other handlers.
                    if (!"OK".equals(responseMessage.getCode()) || !"success".equals(responseMessage.getMessage())) {
                        resultCallback.onMessage(responseMessage.getMessage());
                    } else {
                        Object data = responseMessage.getData();
                        // The data must be a non-empty String; null, a non-string or "" produces
                        // "获取付款码失败". A valid string goes to onResult unchanged.
                        if (!(data instanceof String) || CommonUtil.isEmpty((String) data)) {
                            resultCallback.onMessage("获取付款码失败");
                            return;
                        }
                        resultCallback.onResult(data);
                    }
                }, Logger::handleVolleyError, param);
    }

    /**
     * 查询微信支付结果
     */
    public void queryPayState(String consultationId, ResultCallback resultCallback) {
        // No null checks here: resultCallback must be non-null, and a null id becomes "null" in
        // the path.
        String url = "http://203.0.113.10:9876/v1/consultation/payState/" + consultationId;
        VolleyClient.getInstance().get(
                url,
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    // The data is parsed as a Consultation and passed to onResult; it is null if
                    // the reply has no data.
                    ResponseMessage<Consultation> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<Consultation>>() {
                            }.getType()
                    );
                    if (!"OK".equals(responseMessage.getCode()) || !"success".equals(responseMessage.getMessage())) {
                        resultCallback.onMessage(responseMessage.getMessage());
                    } else {
                        resultCallback.onResult(responseMessage.getData());
                    }
                }, Logger::handleVolleyError);
    }

    /**
     * 保存会诊短号
     */
    public void saveShortNumber(String consultationId, ResultCallback resultCallback) {
        // No null checks; the id is sent even if it is null.
        Map<String, Object> param = new HashMap<>();
        param.put("consultationId", consultationId);
        VolleyClient.getInstance().postMap(
                "http://203.0.113.10:9876/v1/consultation/saveShortNumber",
                (JSONObject jsonResponse) -> {
                    Logger.logInfo(ConsultationManager.class, jsonResponse.toString());
                    ResponseMessage<ShortNumBean> responseMessage = JsonBeanParser.parseResponseMessage(
                            jsonResponse, new TypeToken<ResponseMessage<ShortNumBean>>() {
                            }.getType()
                    );
                    if (!responseMessage.getCode().equals("OK") || !"success".equals(responseMessage.getMessage())) {
                        resultCallback.onMessage(responseMessage.getMessage());
                    } else {
                        // instanceof is also false for null data, so a success reply without data
                        // goes to onMessage with the fixed text.
                        if (responseMessage.getData() instanceof ShortNumBean) {
                            resultCallback.onResult(responseMessage.getData());
                        } else {
                            resultCallback.onMessage("responseMessage.getData() instanceof ShortNumBean 对象转换失败！");
                        }
                    }
                }, (volleyError) -> {
                    // Network errors are only logged and never reach resultCallback.
                    Logger.handleVolleyError(ConsultationManager.class, volleyError);
                }, param);
    }

    /**
     * 创建会诊回调
     * @see #createConsultation(NewHospitalBean, ConsultationCallback, Object)
     */
    public interface ConsultationCallback {
        /**
         * Called once, on a successful reply with a non-empty id, with a Consultation holding only
         * that id and the diagnosis.
         */
        void onConsultation(Consultation consultation);
    }

    /**
     * 修改会诊回调
     * @see #modifyConsultation(Consultation, ModifyCallback)
     */
    public interface ModifyCallback {
        /**
         * Called after the server accepts the modification.
         */
        void onSuccess();

        /**
         * Called both when the server rejects the modification and on a network error.
         */
        void onFailure();
    }
}
