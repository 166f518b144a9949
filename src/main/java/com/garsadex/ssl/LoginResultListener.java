package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;

public interface LoginResultListener {

    void onLoginFailed(ErrorCode errorCode, String errorMessage);

    void onLoginSuccess();

    /**
     * @param authType the auth step to answer next, with its do...Auth method
     */
    void onLoginProcess(int authType, BaseMessage message);
}
