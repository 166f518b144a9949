/*
 * Ties the AV SDK context lifecycle to IM login. login stores an AVContext.Config and logs into
 * IM; on success, onImLoginResult creates and starts the AVContext, and the start callback
 * broadcasts the result code. stopContext stops the context, and its callback logs out of IM,
 * destroys the context and broadcasts that closing is complete. A connection listener mirrors IM
 * connection state into IMConfig.loggedIn and posts each change on the EventBus. started is set
 * after start() returns and cleared when the start callback runs, while stopped stays true from
 * stopContext until closeContext.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.engine.event.EventWrapper;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.IMLoginHelper;
import com.elviro.annetconsultation.tencent.IMSdkHelper;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.openqq.IMSdkInt;

import org.greenrobot.eventbus.EventBus;

class AvContextManager {
    private Context context;
    private boolean started = false;
    private boolean stopped = false;
    private AVContext avContext = null;
    private String currentIdentifier = "";

    private AVContext.Config config = null;

    AvContextManager(Context applicationContext) {
        this.context = applicationContext;
    }

    /**
     * Always returns 0, because the outcome arrives later through the start-complete broadcast.
     * config must be built here before the IM callback runs, since onImLoginResult reads it.
     * appIdAt3rd is the decimal string of sdkAppId.
     */
    int login(String id, String userSig) {
        //初始化腾讯AV Context配置
        config = new AVContext.Config();
        config.sdkAppId = IMConfig.sdkAppId;
        config.accountType = IMConfig.accountType;
        config.appIdAt3rd = Integer.toString(IMConfig.sdkAppId);
        config.identifier = id;
        final String identifier = id;

        loginIm(identifier, userSig);                                  //登录IMSDK，创建AV Context
        return 0;
    }

    /**
     * Does nothing when no context exists. Otherwise the IM logout and destroy happen later, in
     * stopCallback.
     */
    void stopContext() {
        if (hasContext()) {
            Logger.logInfo("关闭SDK系统 stopContext");
            avContext.stop(stopCallback);
            stopped = true;
        }
    }

    boolean hasContext() {
        return avContext != null;
    }

    AVContext getAvContext() {
        return avContext;
    }

    public String getIdentifier() {
        return currentIdentifier;
    }

    private void loginIm(String identifier, String userSig) {
        Logger.logInfo("音视频IM开始启动！");
        // The connection listener is installed before IM init and login, so connection events
        // during login also update IMConfig.loggedIn.
        registerConnListener();//连接监听
        IMSdkHelper.init(context);
        IMLoginHelper.login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onSuccess() {
                // The timer starts inside onSuccess. The logged duration therefore covers only the
                // listener registration and context start that follow, not the login round trip.
                long startTime = System.currentTimeMillis();
                ToastUtil.showToast("通讯模块连接成功");
                Logger.logInfo("IM登录成功！！！");
                IMConfig.loggedIn = true;

                IMSessionManager.getInstance().registerUserStatusListener();
                TencentMessageManager.getInstance().registerMessageListener();
                TencentMessageManager.getInstance().registerRefreshListener();
                onImLoginResult(true, IMSdkInt.get().getTinyId());

                long endTime = System.currentTimeMillis();
                Logger.logInfo("登录耗时：" + (endTime - startTime));
            }

            @Override
            public void onError(int i, String s) {
                // Error 6208 only adds an extra log line; every error code takes the same failure
                // path below.
                if (6208 == i) {
                    Logger.logInfo("离线踢下线通知！");
                }
                Logger.logInfo(AccountDetailActivity.class, "登录失败！！！");
                Logger.logInfo(AccountDetailActivity.class, "login错误码 = " + i + "描述 = " + s);

                // The user status listener is registered on failure as well as on success.
                IMSessionManager.getInstance().registerUserStatusListener();
                IMConfig.loggedIn = false;
                onImLoginResult(false, 0);
            }
        });
    }

    private void registerConnListener() {
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
                IMConfig.loggedIn = true;
                Logger.logInfo("通讯模块连接成功");
                EventBus.getDefault().post(new EventWrapper(IMConfig.loggedIn));
            }

            @Override
            public void onDisconnected(int i, String s) {
                IMConfig.loggedIn = false;
                Logger.logInfo("通讯模块断开连接");
                EventBus.getDefault().post(new EventWrapper(IMConfig.loggedIn));
            }

            @Override
            public void onWifiNeedAuth(String s) {
                Logger.logInfo("WIFI 需要认证：" + s);
                IMConfig.loggedIn = false;
                EventBus.getDefault().post(new EventWrapper(IMConfig.loggedIn));
            }
        });
    }
    /**
     * Shared by three paths: the SDK's real start result, and the local failures in
     * onImLoginResult, which pass 1. Any nonzero result drops avContext, so hasContext then
     * returns false.
     */
    private AVContext.StartCallback startCallback = new AVContext.StartCallback() {
        @Override
        public void OnComplete(int result) {
            started = false;
            Logger.logInfo("mStartContextCompleteCallback.OnComplete result = " + result);
            context.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE")
                    .putExtra("av_error_result", result));
            if (result != 0) {
                avContext = null;
                Logger.logInfo("mStartContextCompleteCallback mAVContext is null");
            }
        }
    };

    private void onImLoginResult(boolean code, long id) {
        int ret = 0;
        if (code) {
            // config comes from login; calling this without a prior login would pass null to
            // createInstance.
            avContext = AVContext.createInstance(context, config);    // 创建并启动AVContext
            Logger.logInfo("startContext mAVContext is null? " + (avContext == null));
            // currentIdentifier is updated before the start result is known, so getIdentifier
            // reports it even if starting fails.
            currentIdentifier = config.identifier;
            try {
                // If creation returned null or start() throws, the failure is reported as a start
                // result of 1 and started is not set.
                ret = avContext.start(startCallback);
            } catch (Exception e) {
                Logger.logException(e);
                startCallback.OnComplete(1);
                return;
            }
            Logger.logInfo("TinyId:" + id + "  mStartContextCompleteCallback：" + ret);
            started = true;
        } else {
            // An IM login failure is reported to listeners as an AV start failure with result 1.
            startCallback.OnComplete(1);
        }
    }

    /**
     * Stopping chains into IM logout and then closeContext, so both are undone together.
     */
    private AVContext.StopCallback stopCallback = new AVContext.StopCallback() {
        @Override
        public void OnComplete() {
            logoutIm();
        }
    };

    private void logoutIm() {
        TIMManager.getInstance().logout();
        closeContext();
    }

    /**
     * Destroys any context, clears the reference and resets stopped, then broadcasts
     * close-complete even when there was no context.
     */
    private void closeContext() {
        Logger.logInfo("登出AVSDK");
        if (avContext != null) {
            avContext.destroy();
        }
        avContext = null;
        stopped = false;
        context.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE"));
    }

    /**
     * Drops the reference without calling stop or destroy; after this, hasContext is false and
     * stopContext does nothing.
     */
    public void releaseContext() {
        if (avContext != null) {
            avContext = null;
        }
    }

}
