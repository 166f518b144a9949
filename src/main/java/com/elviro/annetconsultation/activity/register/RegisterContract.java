/*
 * Declares the callbacks RegisterPresenter uses to report code verification and registration
 * results back to the registration screen.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.MvpView;

public class RegisterContract {

    interface RegisterView extends MvpView {

        void onVerifyFailed();

        void onRegisterSuccess(UserBaseInfoBean data);

        void onRegisterFailed(String message);

        void onVerifySuccess();
    }
}
