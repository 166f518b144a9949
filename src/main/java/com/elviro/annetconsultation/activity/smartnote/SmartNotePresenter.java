/*
 * Performs the smart-note login off the main thread and relays the outcome to the attached view
 * through a Handler. It also saves the login details through CommonUtil.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.http.HttpsFetcher;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.CommonUtil;

public class SmartNotePresenter extends BasePresenter<SmartNoteContract.SmartNoteView> {
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 120: // login success
                    if (view != null) {
                        view.onLoginSuccess("RESULT_LOGIN_SUCCESS");
                    }
                    break;
                case 121: // login failed
                    if (view != null) {
                        view.onLoginFailed("RESULT_LOGIN_FAILED");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录智能笔记
     */
    public void login(final String ip,final String address,final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://" + ip + ":" + address
                        + "/note/appLogin?userId=" + SessionCache.getUserId()
                        + "&uuid=" + uuid;
                // Any response that isLoginSuccess rejects, including a failed fetch result, sends
                // 121.
                if (JsonBeanParser.isLoginSuccess(HttpsFetcher.getInstance().fetch(
                        url))) {
                    handler.sendEmptyMessage(120);
                } else {
                    handler.sendEmptyMessage(121);
                }
            }
        }).start();
    }

    /**
     * 保存IP地址和uuid
     */
    public void saveLoginInfo(String ip, String address, String uuid) {
        CommonUtil.saveSmartNoteLoginInfo(ip, address, uuid);
    }
}
