// Stand-in for iFlytek's SpeechRecognizer (com.iflytek.cloud), which is not served: dictation is
// handed on to the platform's android.speech.SpeechRecognizer, and what it hears comes back in
// iFlytek's result form.
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Context context;
    private final Map<String, String> parameters = new HashMap<>();
    private android.speech.SpeechRecognizer platform;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        boolean available = android.speech.SpeechRecognizer.isRecognitionAvailable(context);
        if (listener != null) {
            listener.onInit(available ? 0 : android.speech.SpeechRecognizer.ERROR_CLIENT);
        }
        return new SpeechRecognizer(context);
    }

    /** PARAMS set to null clears every parameter set so far. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
        } else {
            // Every key is stored, but only LANGUAGE and VAD_EOS are read later, in
            // startListening, so the engine, accent, begin-of-speech silence and punctuation
            // settings have no effect in this stub.
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        if (platform == null) {
            platform = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        }
        platform.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                // The platform gives loudness in dB, which is rounded and floored at 0 here, and
                // the data argument is always null, whereas iFlytek passes the recorded audio
                // bytes.
                listener.onVolumeChanged(Math.max(0, Math.round(rmsdB)), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listener.onError(new SpeechError(error));
            }

            @Override
            public void onResults(Bundle results) {
                listener.onResult(toResult(results, true), true);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                listener.onResult(toResult(partialResults, false), false);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                // The platform event has no integer arguments, so arg1 and arg2 are always 0 here,
                // unlike iFlytek's events.
                listener.onEvent(eventType, 0, 0, params);
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        String language = parameters.get(SpeechConstant.LANGUAGE);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        String eos = parameters.get(SpeechConstant.VAD_EOS);
        if (eos != null) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, Long.parseLong(eos));
        }
        platform.startListening(intent);
        return 0;
    }

    public void stopListening() {
        if (platform != null) {
            platform.stopListening();
        }
    }

    /** The best hypothesis as one sentence (sn 1), so a later result replaces an earlier one. */
    static RecognizerResult toResult(Bundle bundle, boolean last) {
        ArrayList<String> texts = bundle.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
        String text = texts == null || texts.isEmpty() ? "" : texts.get(0);
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject json = new JSONObject().put("sn", 1).put("ls", last)
                    .put("ws", new JSONArray().put(new JSONObject().put("cw", new JSONArray().put(word))));
            return new RecognizerResult(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
