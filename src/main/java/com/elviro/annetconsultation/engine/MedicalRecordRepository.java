/*
 * Sends medical-record and attachment requests to one REST server through the shared VolleyClient
 * and reports results through a ResultCallback. Each public method builds a URL from SERVER, adds
 * a bean or a map of parameters and a Gson TypeToken for the expected payload, then hands the
 * request off and returns nothing. Every response goes through two static factories: listener
 * parses the JSON envelope and routes it to onMessage or onResult, and errorListener turns
 * transport failures into onMessage. No state is kept between calls, so the methods can be called
 * in any order.
 */
package com.elviro.annetconsultation.engine;

import com.android.volley.Response;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Custom medical records (病历) and their attachments on the platform server.
 */
public class MedicalRecordRepository {

    /**
     * Every URL is this prefix plus an endpoint path, so the trailing slash is required;
     * loadMedicalInfo("42") requests SERVER + "medical/getMedicalInfo/42".
     */
    private static final String SERVER = "http://203.0.113.10:9876/v1/";

    /**
     * Created eagerly when the class loads, and the private constructor below keeps it the only
     * instance.
     */
    private static final MedicalRecordRepository instance = new MedicalRecordRepository();

    private MedicalRecordRepository() {
    }

    public static MedicalRecordRepository getInstance() {
        return instance;
    }

    /**
     * 获取病历详情，结果为 MedicalRecordBean
     */
    public void loadMedicalInfo(String medicalId, ResultCallback callback) {
        // The anonymous TypeToken subclass keeps the full generic type at run time, so the parser
        // can build a ResponseMessage whose data is a MedicalRecordBean.
        VolleyClient.getInstance().get(SERVER + "medical/getMedicalInfo/" + medicalId,
                listener(new TypeToken<ResponseMessage<MedicalRecordBean>>() {
                }.getType(), callback), errorListener(callback));
    }

    /**
     * 获取用户的病历列表，结果为 List&lt;MedicalRecordBean&gt;
     */
    public void loadMedicalList(String userId, ResultCallback callback) {
        // On success the callback receives the list itself, but if the server sends no data,
        // listener falls back to the message string, so onResult may get a String instead of a
        // List.
        VolleyClient.getInstance().get(SERVER + "medical/getMedicalList/" + userId,
                listener(new TypeToken<ResponseMessage<List<MedicalRecordBean>>>() {
                }.getType(), callback), errorListener(callback));
    }

    /**
     * 创建病历，结果为带 medicalId 的 MedicalRecordBean
     */
    public void createMedical(MedicalRecordBean record, ResultCallback callback) {
        // The bean itself is passed to postObject, which decides how it is written into the
        // request body.
        VolleyClient.getInstance().postObject(SERVER + "medical/createMedical",
                listener(new TypeToken<ResponseMessage<MedicalRecordBean>>() {
                }.getType(), callback), errorListener(callback), record);
    }

    public void modifyMedical(MedicalRecordBean record, ResultCallback callback) {
        // ResponseMessage<Object> is used because no typed payload is expected; on success the
        // callback gets whatever data came back, else the message.
        VolleyClient.getInstance().postObject(SERVER + "medical/modifyMedical",
                listener(new TypeToken<ResponseMessage<Object>>() {
                }.getType(), callback), errorListener(callback), record);
    }

    public void modifyMedicalState(String medicalId, String state, ResultCallback callback) {
        // The server reads these two keys from the map; state is sent as the caller's string
        // unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("medicalId", medicalId);
        params.put("state", state);
        VolleyClient.getInstance().postMap(SERVER + "medical/modifyMedicalState",
                listener(new TypeToken<ResponseMessage<Object>>() {
                }.getType(), callback), errorListener(callback), params);
    }

    /**
     * 删除病历，成功时结果为服务器消息 "success"
     */
    public void deleteMedical(String medicalId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("medicalId", medicalId);
        // The user id is read from SessionCache at call time, so the request carries whichever
        // user is signed in when deleteMedical runs.
        params.put("userId", SessionCache.getUserId());
        VolleyClient.getInstance().postMap(SERVER + "medical/deleteMedical",
                listener(new TypeToken<ResponseMessage<Object>>() {
                }.getType(), callback), errorListener(callback), params);
    }

    public void addMedicalAttachments(ArrayList<Attachment> attachments, ResultCallback callback) {
        // Unlike deleteMedicalAttachments, this sends the whole Attachment objects rather than
        // only their ids.
        VolleyClient.getInstance().postObject(SERVER + "medical/addMedicalAttachments",
                listener(new TypeToken<ResponseMessage<Object>>() {
                }.getType(), callback), errorListener(callback), attachments);
    }

    /**
     * Static, unlike the other request methods; it can be called without getInstance because
     * SERVER, listener and errorListener are all static.
     */
    public static void deleteMedicalAttachments(ArrayList<Attachment> attachments, ResultCallback callback) {
        ArrayList<Object> attachmentIds = new ArrayList<>();
        // Ids are collected in list order, one entry per Attachment, duplicates included.
        for (Attachment attachment : attachments) {
            attachmentIds.add(attachment.getMedicalAttachmentId());
        }
        HashMap<String, Object> params = new HashMap<>();
        // Only the first attachment's medicalId is sent, so the list must be non-empty and every
        // entry should belong to that same record.
        params.put("medicalId", attachments.get(0).getMedicalId());
        params.put("attachmentIds", attachmentIds);
        VolleyClient.getInstance().postMap(SERVER + "medical/deleteMedicalAttachment",
                listener(new TypeToken<ResponseMessage<Object>>() {
                }.getType(), callback), errorListener(callback), params);
    }

    /**
     * 由病历发起会诊（会诊类型 3，patientSno 为病历 id），结果为 Consultation
     */
    public void createConsultation(MedicalRecordBean record, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Requester identity comes from SessionCache, while the patient fields come from the
        // record.
        params.put("userId", SessionCache.getUserId());
        params.put("name", SessionCache.getUserName());
        params.put("patientName", record.getPatientName());
        params.put("patientGender", record.getPatientGender());
        params.put("patientAge", record.getPatientAge());
        params.put("patientSno", record.getMedicalId());
        params.put("diagnosis", record.getOverView());
        // Plain string concatenation, so a null patient name yields the title "null的会诊".
        params.put("title", record.getPatientName() + "的会诊");
        // Both the type and the state are sent as strings, not numbers.
        params.put("consultationType", "3");
        params.put("state", "0");
        VolleyClient.getInstance().postMap(SERVER + "consultation/createConsultation",
                listener(new TypeToken<ResponseMessage<Consultation>>() {
                }.getType(), callback), errorListener(callback), params);
    }

    /**
     * Hands the data on when there is any, else the server message ("success" for calls that
     * return no data).
     */
    private static Response.Listener<JSONObject> listener(Type type, ResultCallback callback) {
        return response -> {
            // The raw JSON is logged before parsing, so even replies that fail to parse appear in
            // the log.
            Logger.logInfo(MedicalRecordRepository.class, response.toString());
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, type);
            // Comparing with "OK".equals means a missing code also counts as failure and goes to
            // onMessage.
            if (!"OK".equals(responseMessage.getCode())) {
                callback.onMessage(responseMessage.getMessage());
            } else if (responseMessage.getData() != null) {
                callback.onResult(responseMessage.getData());
            } else {
                // A success without data still goes to onResult, with the message string as the
                // result.
                callback.onResult(responseMessage.getMessage());
            }
        };
    }

    private static Response.ErrorListener errorListener(ResultCallback callback) {
        return error -> {
            Logger.handleVolleyError(error);
            // VolleyError's message may be null when the error carries no text, so onMessage can
            // receive null.
            callback.onMessage(error.getMessage());
        };
    }
}
