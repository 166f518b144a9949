/*
 * Manages the IM and audio/video session for the signed-in user. requestSignature stores the user
 * id, clearing cached patient and hospital data when a different account was stored before, then
 * posts to the signature service; on success it copies the login fields into IMConfig and enters
 * the audio/video room. registerUserStatusListener reacts to forced offline and expired
 * signatures, and logout leaves the room, releases the managers, then logs out of TIMManager.
 * imSession is static state written by the signature step and read by logout.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.TimSignatureBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.event.ParamBox;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

/**
 * 即时通信（腾讯IM）单例模式
 */
public class IMSessionManager {
    private static IMSessionManager instance;
    /**
     * Set by handleSignatureError; stays null until a signature request succeeds, and logout then
     * skips exitRoom.
     */
    private static QavsdkControl imSession;
    private static Context appContext;

    /**
     * 获取腾讯云签名
     */
    public void requestSignature() {
        // 保存用户id
        saveUserId(SessionCache.getUserId());
        appContext = CCPApplication.getInstance();
        String key = "http://203.0.113.10:9876/v1/getSignature/" + SessionCache.getUserId();
        // The response is handled in the Volley callback; code "OK" and message "success" are both
        // required, otherwise only a log line is written and IMConfig keeps its previous values.
        VolleyClient.getInstance().post(key, response -> {
            Type type = new TypeToken<ResponseMessage<TimSignatureBean>>() {
            }.getType();
            ResponseMessage<TimSignatureBean> data = JsonBeanParser.parseResponseMessage(response, type);
            if (data.getCode().equals("OK") && "success".equals(data.getMessage())) {
                TimSignatureBean signatureBean = data.getData();
                IMConfig.accountType = signatureBean.getAccountType();
                // The app id is converted with CommonUtil.toInt before being stored.
                IMConfig.sdkAppId = CommonUtil.toInt(signatureBean.getSdkAppId());
                IMConfig.powerKey = signatureBean.getPowerKey();
                IMConfig.userSig = signatureBean.getUserSig();

                // Runs after IMConfig is filled because it reads IMConfig.userSig to enter the
                // room.
                handleSignatureError();
            } else {
                Logger.logInfo("获取腾讯云登录信息失败");
            }
        }, Logger::handleVolleyError);
    }

    /**
     * 比较用户id 是否变化
     */
    private static void saveUserId(String userId) {
        Context context = CCPApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String lastUserId = sp.getString("userId", "");
        // Data is cleared only when an earlier id exists and differs: stored "A" with new "B"
        // clears, while an empty stored id or the same id "A" keeps everything.
        if (!CommonUtil.isEmpty(lastUserId) && !lastUserId.equals(userId)) {
            //切换账号时,清空数据
            clearPatientBean();
            DaoManager.getInstance().getHospitalDao().clear();
        }
        editor.putString("userId", userId);
        editor.apply();
    }


    /**
     * 清空上次的 patientBean
     */
    private static void clearPatientBean() {
        Context context = CCPApplication.getInstance();
        SharedPreferences controlPreference = context
                .getSharedPreferences("patientBean", Context.MODE_PRIVATE);
        controlPreference.edit().remove("patientBean").apply();
    }


    /**
     * Lazily creates the shared instance on first call; the null check is not synchronized.
     */
    public static IMSessionManager getInstance() {
        if (instance == null) {
            instance = new IMSessionManager();
        }
        return instance;
    }

    /**
     * 使用签名登录音视频
     */
    private static void handleSignatureError() {
        // Stores the application's AV session in imSession so logout can exit the same room later;
        // the enterRoom return code is only logged.
        imSession = CCPApplication.getInstance().getAvSession();
        IMSdkHelper.initCallManager(CCPApplication.getInstance().getApplicationContext());
        Logger.logInfo("错误码：" + imSession.enterRoom(SessionCache.getUserId(), IMConfig.userSig));
    }

    /**
     * 监听腾讯云 登录状态
     */
    public void registerUserStatusListener() {
        TIMUserStatusListener statusListener = new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Logger.logInfo("强制下线！");
                Intent intent = new Intent();
                intent.setClass(CCPApplication.getInstance(), OffLineActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                CCPApplication.getInstance().startActivity(intent);
            }

            @Override
            public void onUserSigExpired() {
                //票据过期，需要监听重新获取票据登录
                Logger.logInfo("票据过期，需要监听重新获取票据登录");
                // No new login happens here; a ParamBox is posted on the default EventBus for a
                // subscriber to fetch a new signature.
                EventBus.getDefault().post(new ParamBox("票据过期，需要监听重新获取票据登录"));
            }
        };
        TIMManager.getInstance().setUserStatusListener(statusListener);
    }

    /**
     * AV+IM 退出登录
     */
    public void logout() {
        // Order: exit the room on the stored session, release local managers and leave the room,
        // then ask TIMManager to log out; the toast or error log arrives asynchronously.
        if (imSession != null) {
            imSession.exitRoom();
        }
        clearSessionData();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.show("登出成功！");
            }

            @Override
            public void onError(int code, String desc) {
                Logger.logInfo(TencentMessageManager.class, "登出失败！");
                Logger.logInfo(TencentMessageManager.class, "错误码 = " + code + "描述 = " + desc);
            }
        });
    }

    /**
     * 清除会话信息
     */
    private void clearSessionData() {
        TencentMessageManager.getInstance().release();
        TimMessageSender.getInstance().release();
        DaoManager.getInstance().release();
        CacheDaoManager.getInstance().release();
        // The application's current AV session is fetched here instead of using imSession, and
        // leaveRoom is skipped when it is null.
        QavsdkControl avSession = CCPApplication.getInstance().getAvSession();
        if (avSession != null) {
            avSession.leaveRoom();
        }
    }
}
