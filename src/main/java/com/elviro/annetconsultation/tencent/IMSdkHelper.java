/*
 * Static helpers that reset and initialise the IM SDK, create audio/video session objects and
 * start TlsLoginManager; the class cannot be instantiated.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;

import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.util.Logger;
import com.tencent.TIMManager;

/**
 * 初始化 即时通信协议，音视频
 */
public class IMSdkHelper {

    private static final String TAG = IMSdkHelper.class.getSimpleName();

    private IMSdkHelper() {
    }

    /**
     * 初始化 即时通讯
     */
    public static void init(Context context) {
        initImSdk(context);
    }

    private static void initImSdk(Context context) {
        Logger.logInfo(IMSdkHelper.class, "初始化IM SDK");
        // Logs out of any current session before init.
        TIMManager.getInstance().logout();
        TIMManager.getInstance().init(context);
    }

    /**
     * 初始化 音视频
     */
    public static QavsdkControl createAvSession(Context context) {
        // Each call builds a new QavsdkControl; the caller must keep the returned object.
        return new QavsdkControl(context);
    }

    public static void initCallManager(Context context) {
        TlsLoginManager.getInstance().init(context);
    }
}
