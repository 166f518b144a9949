/*
 * Reads hospital, data-account and contact data from one server base URL. Each public loader
 * builds a path from its ids, picks a TypeToken type for the reply and passes both to load, which
 * runs a GET, parses the reply and calls onResult with the decoded data or onMessage with a
 * message. modifyDataAccount instead posts a parameter map and only logs the outcome.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Hospitals and hospital data accounts of the user, read from the platform server.
 */
public class HospitalRepository {

    /**
     * Ends with a slash, so every path below is appended without a leading one.
     */
    private static final String SERVER = "http://203.0.113.10:9876/v1/";

    private static final HospitalRepository instance = new HospitalRepository();

    private HospitalRepository() {
    }

    public static HospitalRepository getInstance() {
        return instance;
    }

    /**
     * 获取用户绑定的所有医院数据账号，结果为 List&lt;NewHospitalBean&gt;
     */
    public void loadAllDataAccounts(String userId, ResultCallback callback) {
        // The type tells the parser to decode data as a List of NewHospitalBean, which is what
        // onResult then receives.
        load(SERVER + "users/getAllDataAccount/" + userId,
                new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                }.getType(), callback);
    }

    /**
     * 获取当前用户在某医院的数据账号，结果为 NewHospitalBean
     */
    public void loadDataAccount(String orgCode, ResultCallback callback) {
        // Uses the user id held by SessionCache at the time of the call, not a parameter.
        load(SERVER + "users/getDataAccount/" + SessionCache.getUserId() + "/" + orgCode,
                new TypeToken<ResponseMessage<NewHospitalBean>>() {
                }.getType(), callback);
    }

    /**
     * 获取医院信息及配置，结果为 NewHospitalBean
     */
    public void loadOrgInfo(String orgCode, ResultCallback callback) {
        load(SERVER + "org/getOrgInfo/" + orgCode,
                new TypeToken<ResponseMessage<NewHospitalBean>>() {
                }.getType(), callback);
    }

    /**
     * 获取用户可见的医院通讯录，结果为 List&lt;OrgContactBean&gt;
     */
    public void loadContacts(String userId, ResultCallback callback) {
        load(SERVER + "usersForHospital/getOrgContacts/" + userId,
                new TypeToken<ResponseMessage<List<OrgContactBean>>>() {
                }.getType(), callback);
    }

    /**
     * 获取某医院的用户，结果为 List&lt;OrgFriendBean&gt;
     */
    public void loadOrgCodeContacts(String orgCode, ResultCallback callback) {
        load(SERVER + "usersForHospital/getOrgCodeContacts/" + orgCode,
                new TypeToken<ResponseMessage<List<OrgFriendBean>>>() {
                }.getType(), callback);
    }

    /**
     * 修改数据账号的免责声明阅读状态，不回调
     */
    public void modifyDataAccount(String userId, String orgCode, String isReadDisclaimer) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("orgCode", orgCode);
        params.put("isReadDisclaimer", isReadDisclaimer);
        // Success and failure are only logged; callers get no result and cannot tell whether the
        // change was saved.
        VolleyClient.getInstance().postMap(SERVER + "users/modifyDataAccount",
                response -> Logger.logInfo(HospitalRepository.class, response.toString()),
                Logger::handleVolleyError, params);
    }

    private void load(String api, Type type, ResultCallback callback) {
        VolleyClient.getInstance().get(api, (JSONObject response) -> {
            Logger.logInfo(HospitalRepository.class, response.toString());
            // The raw ResponseMessage leaves data as Object; its real class comes from the type
            // passed in, so callers must cast to the type their loader names.
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response, type);
            // Success requires code "OK" and non-null data; anything else, "OK" with null data
            // included, reaches onMessage.
            if ("OK".equals(responseMessage.getCode()) && responseMessage.getData() != null) {
                callback.onResult(responseMessage.getData());
            } else {
                callback.onMessage(responseMessage.getMessage());
            }
        }, error -> {
            // Request errors are logged and then reported through onMessage with the error's
            // message.
            Logger.handleVolleyError(error);
            callback.onMessage(error.getMessage());
        });
    }
}
