/*
 * Holds one lazily created manager that sets up Tencent TLS login and account helpers in
 * init(Context). Both helper fields stay null until init runs. Both helpers receive the same app
 * id, account type and "1.0" string, plus a timeout of 8 * 1000 (8000). The two listener callbacks
 * are fields that no code in this class passes anywhere.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSGuestLoginListener;
import tencent.tls.platform.TLSLoginHelper;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

/**
 * Tls登录管理
 */

public class TlsLoginManager {
    // 腾讯TLS应用标识
    private static final long SDK_APP_ID = 0L;
    private static final int ACCOUNT_TYPE = 0;

    private static TlsLoginManager instance = null;

    private static int status = -1;

    public static TlsLoginManager getInstance() {
        if (instance == null) {
            instance = new TlsLoginManager();
        }

        return instance;
    }

    private TlsLoginManager() {
    }

    /**
     * These subinterfaces add no methods to the TLS listener types.
     */
    public interface RefreshUserSigCallback extends TLSRefreshUserSigListener {
    }

    public interface GuestLoginCallback extends TLSGuestLoginListener {
    }

    private TLSLoginHelper loginHelper;
    private TLSAccountHelper accountHelper;

    public void init(Context context) {

        // The login helper gets the context as passed, while the account helper below gets its
        // application context.
        loginHelper = TLSLoginHelper.getInstance().init(context, SDK_APP_ID, ACCOUNT_TYPE, "1.0");
        loginHelper.setTimeOut(8 * 1000);
        loginHelper.setLocalId(2052);
        loginHelper.setTestHost("", true);

        accountHelper = TLSAccountHelper.getInstance().init(context.getApplicationContext(), SDK_APP_ID, ACCOUNT_TYPE, "1.0");
        // Parses the string "86" to the integer 86 before passing it on.
        accountHelper.setCountry(Integer.parseInt("86"));
        accountHelper.setTimeOut(8 * 1000);
        accountHelper.setLocalId(2052);
        accountHelper.setTestHost("", true);
    }

    private RefreshUserSigCallback refreshUserSigCallback = new RefreshUserSigCallback() {
        @Override
        public void OnRefreshUserSigSuccess(TLSUserInfo tlsUserInfo) {

        }

        @Override
        public void OnRefreshUserSigFail(TLSErrInfo tlsErrInfo) {

        }

        @Override
        public void OnRefreshUserSigTimeout(TLSErrInfo tlsErrInfo) {

        }
    };

    private GuestLoginCallback guestLoginCallback = new GuestLoginCallback() {
        @Override
        public void OnGuestLoginSuccess(TLSUserInfo tlsUserInfo) {

        }

        @Override
        public void OnGuestLoginFail(TLSErrInfo tlsErrInfo) {

        }

        @Override
        public void OnGuestLoginTimeout(TLSErrInfo tlsErrInfo) {

        }
    };
}
