/*
 * Wraps iFlytek speech recognition for dictation and broadcasts its output on the default
 * EventBus. configure, or initDefault, must run first to create the recognizer and dialog.
 * startListening then records without UI, showDialog uses the iFlytek dialog, and stopListening
 * ends recording. Both listener paths feed appendResult, which merges partial results by sequence
 * number and posts the combined text, plus the final string once the last result arrives. The
 * headless recognizer also posts volume levels and errors, each wrapped in a ParamWrapper.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;
import android.os.Bundle;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceInput {
    private SpeechRecognizer recognizer; // 转写录音
    private Context context;
    private RecognizerDialog recognizerDialog; // 转写对话框

    public VoiceInput(Context context) {
        this.context = context;
    }

    // 识别器初始化监听
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Nonzero init codes are shown to the user as a toast; code 0 is only logged.
            Logger.logInfo(VoiceInput.class, "SpeechRecognizer init() code = " + code);
            if(code != 0) {
                ToastUtil.show("初始化失败，错误码：" + code);
            }
        }
    };

    // 创建识别器及识别对话框
    public void configure(boolean isPart) {
        // Calling configure again replaces both the recognizer and the dialog.
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        //设置参数
        recognizer.setParameter(SpeechConstant.PARAMS, null);
        //设置引擎
        recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //设置返回结果类型
        recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
        //设置语言
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        //设置语言区域
        recognizer.setParameter(SpeechConstant.ACCENT, "mandarin");
        //设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter(SpeechConstant.VAD_BOS, isPart ? "4000" : "15000");
        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        recognizer.setParameter(SpeechConstant.VAD_EOS, isPart ? "4000" : "15000");
        //设置听写结果是否带标点
        recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
        recognizerDialog = new RecognizerDialog(context, initListener);
    }

    public void initDefault() {
        // Uses the longer 15000 silence timeouts.
        configure(false);
    }

    public void startListening() {
        // Requires configure first, because recognizer is null until then. Clearing the merged
        // results makes each session start empty.
        results.clear();
        recognizer.startListening(recognizerListener);
    }

    public void showDialog() {
        // The listener is attached on every show so that the dialog's results also go through
        // appendResult; results are not cleared on this path.
        recognizerDialog.setListener(dialogListener);
        recognizerDialog.show();
    }

    public void stopListening() {
        recognizer.stopListening();
    }

    /**
     * LinkedHashMap keeps segments in arrival order; a repeated sn replaces its text in place
     * without moving it.
     */
    private HashMap<String, String> results = new LinkedHashMap<>();

    // 识别回调
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            appendResult(recognizerResult, isLast);
        }

        @Override
        public void onError(SpeechError speechError) {
            Logger.logInfo(VoiceInput.class, speechError.toString());
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            // Each volume change is posted as a ParamWrapper around an int, so subscribers receive
            // frequent events while recording.
            EventBus.getDefault().post(new ParamWrapper(volume));
        }

        @Override
        public void onBeginOfSpeech() {
            Logger.logInfo(VoiceInput.class, "开始录音");
        }

        @Override
        public void onEndOfSpeech() {
            Logger.logInfo(VoiceInput.class, "结束录音");
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            appendResult(recognizerResult, isLast);
        }

        @Override
        public void onError(SpeechError speechError) {
            Logger.logInfo(VoiceInput.class, "error:" + speechError.getPlainDescription(true));
            // Errors are posted as a wrapped SpeechError; the dialog path only logs its errors.
            EventBus.getDefault().post(new ParamWrapper(speechError));
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    private void appendResult(RecognizerResult recognizerResult, boolean isLast) {
        // Parses the display text and the sn field separately from the same JSON string.
        String text = JsonBeanParser.parseRecognizerResult(recognizerResult.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            // optString yields an empty string when sn is absent. If the JSON fails to parse, sn
            // stays null and is used as a null key, which LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        results.put(sn, text);
        // Rebuilds the whole text on every call; for example sn 1 "你好" followed by sn 2 "。" gives
        // "你好。".
        StringBuilder resultBuffer = new StringBuilder();
        for (String key : results.keySet()) {
            resultBuffer.append(results.get(key));
        }
        String result = resultBuffer.toString();
        // Posted on every result as a SpeechResultBean, so subscribers can show partial text.
        EventBus.getDefault().post(new ParamWrapper(new SpeechResultBean(result, isLast)));
        Logger.logInfo("isLast：" + isLast + " ---- 识别结果：" + result);
        if (isLast) {
            // The final text is also posted as a bare String, so subscribers can tell it apart by
            // payload type.
            EventBus.getDefault().post(new ParamWrapper(result));
        }
    }
}
