// Stand-in for the Tencent X5 QbSdk (com.tencent.smtt.sdk), which is not served: there is no X5
// core to load, so set-up reports at once that the platform WebView is in use.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
