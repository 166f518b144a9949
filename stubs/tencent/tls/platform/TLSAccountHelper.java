// Stand-in for the Tencent TLS account SDK (no registry serves it). There is no account server
// here; the settings the app makes have nothing to act on.
package tencent.tls.platform;

import android.content.Context;

public class TLSAccountHelper {
    private static final TLSAccountHelper instance = new TLSAccountHelper();

    public static TLSAccountHelper getInstance() {
        return instance;
    }

    public TLSAccountHelper init(Context context, long sdkAppId, int accountType, String appVersion) {
        return this;
    }

    public void setCountry(int country) {
    }

    public void setTimeOut(int millis) {
    }

    public void setLocalId(int localId) {
    }

    public void setTestHost(String host, boolean enable) {
    }
}
