// Stand-in for iFlytek's SpeechUtility (com.iflytek.cloud), which is not served: recognition is
// handed on to the platform's speech recognizer, so set-up succeeds when the device has one.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    /** Null when the device offers no speech recognition. */
    public static SpeechUtility createUtility(Context context, String params) {
        return android.speech.SpeechRecognizer.isRecognitionAvailable(context) ? new SpeechUtility() : null;
    }
}
