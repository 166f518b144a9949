/*
 * Converts JSON text to beans and back with one shared Gson, uses org.json for single-field
 * lookups, and stores objects as JSON strings in SharedPreferences. Most parse helpers go through
 * parse, which logs any failure and returns null, so callers must null-check. The boolean helpers
 * turn null into false, and the string helpers return "". The business helpers build on each
 * other: parseRequestNetData feeds parseModifyResult and parseSecurityCode. For preferences, each
 * key names its own file, and that file holds a single entry under the same key.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JSON 与实体之间的转换，以及以 JSON 形式存取 SharedPreferences 中的对象。
 * 解析失败时记录日志并返回 null（布尔结果返回 false）。
 */
public class JsonBeanParser {

    /**
     * One Gson instance, reused by every serialising and parsing call here.
     */
    private static final Gson gson = new Gson();

    // ---------------------- 通用解析 ----------------------

    /**
     * @param json String 或 JSONObject
     */
    public static <T> T parseResponseMessage(Object json, Type type) {
        return parse(json, type);
    }

    /**
     * Calls toString on the input, so a String passes through unchanged and a JSONObject is
     * written back to text before Gson reads it. Malformed JSON or a type mismatch throws; the
     * exception is logged and the result is null.
     */
    public static <T> T parse(Object json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json.toString(), type);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static <T> T parseBean(String json, Class<T> cls) {
        return parse(json, cls);
    }

    public static <T> T parseBeanArray(String json, Type type) {
        return parse(json, type);
    }

    public static <T> List<T> parseBeanList(String json, Class<T> cls) {
        // A Class alone loses the element type, so getParameterized builds List<cls> at runtime.
        // For example, cls ExpertBean gives List<ExpertBean>.
        return parse(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static RequestNetDataBean parseRequestNetData(String json) {
        return parse(json, RequestNetDataBean.class);
    }

    /**
     * 取 JSON 对象中 key 对应的字符串值，取不到时返回 ""
     */
    public static String getJsonString(String json, String key) {
        // optString gives "" when the key is absent. Unparseable or null json throws, and that
        // case also ends in "".
        try {
            return new JSONObject(json).optString(key);
        } catch (Exception e) {
            Logger.logException(e);
            return "";
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJson2(Object obj) {
        return toJson(obj);
    }

    public static String attachmentsToJson(Object attachments) {
        return toJson(attachments);
    }

    public static String serializeAttachments(Object attachments) {
        return toJson(attachments);
    }

    // ---------------------- 业务数据 ----------------------

    /**
     * 登录应答 data 节点中的用户信息
     */
    public static UserInfoBean parseUserInfo(Object response) {
        try {
            // Reads data as a string: when data is a nested object, optString yields its JSON
            // text, which parse then maps to UserInfoBean. A null response throws inside the try
            // and returns null.
            return parse(new JSONObject(response.toString()).optString("data"), UserInfoBean.class);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static List<DataAccountBaseInfoBean> parseDataAccountInfos(String json) {
        return parseBeanList(json, DataAccountBaseInfoBean.class);
    }

    public static List<ExpertBean> parseExpertList(String json) {
        return parseBeanList(json, ExpertBean.class);
    }

    public static LinkedHashMap<String, String> parseIcdMap(String json) {
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds a
        // LinkedHashMap whose entries stay in the JSON's key order.
        return parse(json, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType());
    }

    public static boolean parseModifyResult(String json) {
        RequestNetDataBean bean = parseRequestNetData(json);
        // Unparseable input gives a null bean and counts as failure.
        return bean != null && bean.checkRequestSucces();
    }

    /**
     * @return 请求成功时 data 中的 securityCode，否则 ""
     */
    public static String parseSecurityCode(String json) {
        RequestNetDataBean bean = parseRequestNetData(json);
        if (bean == null || !bean.checkRequestSucces()) {
            return "";
        }
        // data must hold JSON object text. If it is null or not an object, getJsonString logs the
        // error and returns "".
        return getJsonString(bean.getData(), "securityCode");
    }

    public static int parseOnlinePrice(String json) {
        // A missing key or bad JSON passes "" to CommonUtil.toInt.
        return CommonUtil.toInt(getJsonString(json, "onlinePrice"));
    }

    public static boolean isLoginSuccess(String json) {
        ResponseMessage<Object> message = parse(json, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        // Only the exact, case-sensitive code "OK" counts as success. A null message or any other
        // code gives false.
        return message != null && "OK".equals(message.getCode());
    }

    /**
     * 语音听写结果：依次拼接 ws[].cw[0].w
     */
    public static String parseRecognizerResult(String json) {
        // The builder is returned even after an exception. A malformed entry partway through keeps
        // the text gathered before it, and bad input from the start yields "".
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each cw array is used. For example, ws
                // [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab".
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return text.toString();
    }

    /**
     * 会诊成员以原始 JSON 文本保存在 memberInfo 中
     */
    public static Consultation fillConsultation(String rawData, Consultation consultation) {
        if (consultation == null) {
            return null;
        }
        try {
            // members is kept as raw JSON text, or "" when absent. If rawData is bad, the error is
            // logged and the consultation comes back with memberInfo unchanged.
            consultation.setMemberInfo(new JSONObject(rawData).optString("members"));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return consultation;
    }

    /**
     * Pairs raw array entries with consultations by index and stops at the shorter of the two. For
     * example, 3 beans and 2 entries fill only the first two.
     */
    public static <L extends List<Consultation>> L fillConsultationList(String rawData, L consultations) {
        try {
            JSONArray array = new JSONArray(rawData);
            for (int i = 0; i < consultations.size() && i < array.length(); i++) {
                // A null list element is skipped, because fillConsultation returns early. An entry
                // that is not an object throws and ends the loop, but items already filled stay
                // filled.
                fillConsultation(array.getJSONObject(i).toString(), consultations.get(i));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return consultations;
    }

    // ---------------------- SharedPreferences ----------------------

    private static SharedPreferences prefs(String key) {
        // The key is also the preferences file name, so each stored object lives in its own
        // private file.
        return CCPApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static void saveObjectToPrefs(String key, Object obj) {
        // apply writes to disk asynchronously, but a load that follows sees the new value straight
        // away.
        prefs(key).edit().putString(key, toJson(obj)).apply();
    }

    public static <T> T loadObjectFromPrefs(String key, Class<T> cls) {
        String json = prefs(key).getString(key, "");
        // A missing entry returns null without parsing. Stored text that no longer fits cls also
        // returns null, through parse.
        return CommonUtil.isEmpty(json) ? null : parse(json, cls);
    }

    public static void clearPrefs(String key) {
        // Removes only the entry; the preferences file itself remains.
        prefs(key).edit().remove(key).apply();
    }
}
