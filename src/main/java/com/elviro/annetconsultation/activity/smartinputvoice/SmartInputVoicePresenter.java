/*
 * Sends one text message to the PC through CdrApi using the scanned info bean and reports the
 * outcome to the view. A null bean or empty text is only logged and nothing is sent. Each callback
 * checks view again because it may be null by the time the request completes.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

public class SmartInputVoicePresenter extends BasePresenter<SmartInputVoiceContract.SmartInputVoiceView>
{
    public void sendTextMessage(SmartInputInfoBean smartInputInfoBean, String message) {
        if (null == smartInputInfoBean) {
            Logger.logInfo(SmartInputVoicePresenter.class, "smartInputInfoBean == null");
        } else if (CommonUtil.isEmpty(message)) {
            Logger.logInfo(SmartInputVoicePresenter.class, "StringUtil.StringisEmpty(message))");
        } else {
            new CdrApi().sendMessage2PC(smartInputInfoBean, message, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    if (null != view) {
                        // Passes the original text, not the callback's result object, so the
                        // screen lists exactly what was sent.
                        view.onSendSuccess(message);
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (null != view) {
                        view.onSendFailed(message);
                    }
                }
            });
        }
    }
}
