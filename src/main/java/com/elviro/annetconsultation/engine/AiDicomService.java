/*
 * Fetches the AI reading result of one exam with a GET request and hands it to a ResultCallback:
 * the parsed AIDicom on success, otherwise a message string.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * AI reading results of PACS exams, read from the platform server.
 */
public class AiDicomService {

    private static final AiDicomService instance = new AiDicomService();

    private AiDicomService() {
    }

    public static AiDicomService getInstance() {
        return instance;
    }

    /**
     * 获取检查的AI阅片结果，结果为 AIDicom
     */
    public void loadAiResult(String examId, ResultCallback callback) {
        // The exam id is appended to the path without encoding.
        String api = "http://203.0.113.10:9876/v1/ai/getAiResult/" + examId;
        VolleyClient.getInstance().get(api, (JSONObject response) -> {
            Logger.logInfo(AiDicomService.class, response.toString());
            // The TypeToken keeps the generic type, so Gson decodes data as AIDicom rather than as
            // a map.
            ResponseMessage<AIDicom> responseMessage = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<AIDicom>>() {
                    }.getType());
            // Success needs both code "OK" and non-null data; a reply with "OK" but no data goes
            // to onMessage.
            if ("OK".equals(responseMessage.getCode()) && responseMessage.getData() != null) {
                callback.onResult(responseMessage.getData());
            } else {
                callback.onMessage(responseMessage.getMessage());
            }
        }, error -> {
            Logger.handleVolleyError(error);
            // Network errors also end in onMessage, with the error's own message text.
            callback.onMessage(error.getMessage());
        });
    }
}
