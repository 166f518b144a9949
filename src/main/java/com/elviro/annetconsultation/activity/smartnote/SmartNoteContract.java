/*
 * Defines the view callbacks the smart-note presenter uses to report whether the smart-note login
 * succeeded or failed.
 */
package com.elviro.annetconsultation.activity.smartnote;

import com.elviro.annetconsultation.mvp.MvpView;

public class SmartNoteContract {
    interface SmartNoteView extends MvpView {
        /**
         * 登录智能笔记成功
         */
        void onLoginSuccess(String str);
        /**
         * 登录智能笔记失败
         */
        void onLoginFailed(String str);
    }
}
