// Stand-in for iFlytek's RecognizerResult (com.iflytek.cloud), which is not served: the heard text
// in iFlytek's JSON form, {"sn":1,"ls":last,"ws":[{"cw":[{"w":text}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
