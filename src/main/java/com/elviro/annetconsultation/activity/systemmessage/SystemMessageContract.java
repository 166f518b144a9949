/*
 * Declares the one view callback the system message presenter uses to deliver the loaded list.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import com.elviro.annetconsultation.bean.SystemMessage;

import java.util.List;

public class SystemMessageContract {
    interface View extends com.elviro.annetconsultation.mvp.MvpView {
        void showMessages(List<SystemMessage> messages);
    }
}
