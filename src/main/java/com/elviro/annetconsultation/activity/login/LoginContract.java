/*
 * Declares the callbacks LoginPresenter uses to report a phone or WeChat login result to the
 * screen, or to ask for the weak-password dialog before the login finishes.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.mvp.MvpView;

public class LoginContract {

    public interface LoginView extends MvpView {

        void onLoginSuccess();

        void onLoginFail(String errorCode, String errorMsg);

        void onWeChatLoginSuccess();

        void onWeChatLoginFail(String errorCode, String errorMsg);

        void showModifyPasswordDialog(String originPwd, String newPwd, String userName);
    }
}
