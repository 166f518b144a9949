/*
 * Declares the callbacks through which the voice presenter reports a send: onSendSuccess with the
 * sent text, onSendFailed with the error text.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import com.elviro.annetconsultation.mvp.MvpView;

public class SmartInputVoiceContract
{
    interface SmartInputVoiceView extends MvpView
    {
        void onSendSuccess(String message);
        void onSendFailed(String errMessage);
    }
}
