// Stand-in for the Tencent TLS sign-in SDK (no registry serves it). There is no sign-in server
// here; the settings the app makes have nothing to act on.
package tencent.tls.platform;

import android.content.Context;

public class TLSLoginHelper {
    private static final TLSLoginHelper instance = new TLSLoginHelper();

    public static TLSLoginHelper getInstance() {
        return instance;
    }

    public TLSLoginHelper init(Context context, long sdkAppId, int accountType, String appVersion) {
        return this;
    }

    public void setTimeOut(int millis) {
    }

    public void setLocalId(int localId) {
    }

    public void setTestHost(String host, boolean enable) {
    }
}
