/*
 * Declares the callbacks the password-change presenter uses to report a successful change, or a
 * failure with its code and message.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import com.elviro.annetconsultation.mvp.MvpView;

public class AccountModifyPasswordContract {
    interface AccountModifyPasswordView extends MvpView {
        void onModifySuccess();

        void onModifyFailed(String code, String message);
    }
}
