// Stand-in for iFlytek's SpeechError (com.iflytek.cloud), which is not served: carries the platform
// speech recognizer's error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;

    public SpeechError(int errorCode) {
        super("speech recognition error " + errorCode);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? getMessage() + " (" + errorCode + ")" : getMessage();
    }
}
