// Stand-in for iFlytek's InitListener (com.iflytek.cloud), which is not served: told whether the
// recognizer could be set up (0) or not (a platform SpeechRecognizer error code).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
