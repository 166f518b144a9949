/*
 * Runs TencentImHelper.initImData on the IntentService worker thread for each delivered intent,
 * keeping that work off the main thread.
 */
package com.elviro.annetconsultation.tencent;

import android.app.IntentService;
import android.content.Intent;

/**
 * 后台初始化腾讯im数据
 */
public class IMIntentService extends IntentService {
    public IMIntentService() {
        super("IMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TencentImHelper.initImData();
    }
}
