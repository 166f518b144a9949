/*
 * Wraps a native authentication engine behind one shared instance: callers first give it the
 * server URL and optional key/value settings through initAuthInfo, then start each authentication
 * step with startAuth, and may cancel or quit. Settings maps are flattened into parallel key and
 * value arrays before crossing into native code. The listener list doubles as the lock for a
 * native listener handle, which is created on the first registration and destroyed when the list
 * empties or on quit. The dispatch methods fan results out to every listener, and encryptWithRSA
 * encrypts a password with an RSA key read from SystemConfiguration.
 */
package com.garsadex.ssl.service.auth;

import android.text.TextUtils;

import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 用于认证的Manager。
 * <p>主要作用：
 * <li>1：初始化认证信息。
 * <li>2: 执行各个认证过程, 并把结果返回到监听者处。
 */
public final class AuthManager {

    private static final String TAG = "AuthManager";

    public static final String AUTH_VERSION_KEY = "auth.version.key";
    public static final String AUTH_URL_KEY = "auth.url.key";
    public static final String AUTH_TWFID_KEY = "auth.twfid.key";
    public static final String AUTH_TICKET_KEY = "auth.ticket.key";
    public static final String AUTH_MOBILEID_KEY = "auth.mobileid.key";
    /**
     * Eagerly created instance returned by getInstance; the package-private constructor still
     * allows other instances inside this package.
     */
    private static final AuthManager sAuthManager = new AuthManager();
    /**
     * Registered listeners, kept without duplicates; the list object is also the monitor guarding
     * mNativeListenerPtr.
     */
    private List<AuthResultListener> mListener = new ArrayList<>();
    /**
     * Handle of the native global listener; 0 means none exists, and it is reset to 0 whenever it
     * is destroyed.
     */
    private long mNativeListenerPtr = 0;

    /**
     * 获取AuthManager单例。
     *
     * @return AuthManager.
     */
    public static AuthManager getInstance() {
        return sAuthManager;
    }

    private native boolean nativeInitAuthInfo(String authUrl, String[] keys, String[] values);

    private native boolean nativeStartAuth(int authType, String[] keys, String[] values);

    public native void nativeUpdateEFlagAndMessageDigest(String hexEFlag, String messageDigest);

    private native void nativeCancel();

    private native String nativeGetTwfid();

    private native void nativeQuit();

    private native long nativeCreateGlobalListener();

    private native void nativeDestroyGlobalListener(long globalListenerPtr);

    private native String nativeRSAEncryptWithKeyAndExponet(String pwd, String eFlag, String keyHex,
                                                            int expInt);

    AuthManager() {
    }

    /**
     * 初始化认证信息。
     *
     * @param authUrl   认证的URL地址。
     * @param extraInfo 需要初始化的其他的信息。
     * @throws IllegalArgumentException :<br/>
     *                                             1：如果获取到的认证地址实为空；<br/>
     *                                             2：认证地址没有HTTP头；<br/>
     */
    public void initAuthInfo(String authUrl, Map<String, String> extraInfo) {
        if (TextUtils.isEmpty(authUrl)) {
            throw new IllegalArgumentException("url cannot be empty");
        }

        if (!authUrl.startsWith("http://") && !authUrl.startsWith("https://")) {
            throw new IllegalArgumentException("url must start with https:// or http://.");
        }

        // A null or empty map sends null arrays rather than zero-length ones.
        if (extraInfo == null || extraInfo.isEmpty()) {
            nativeInitAuthInfo(authUrl, null, null);
        } else {
            // Keys and values are copied in the map's iteration order into arrays of equal length,
            // so index i of each array forms one pair; for {a=1, b=2} that gives keys [a, b] and
            // values [1, 2] in whichever order the map yields.
            int size = extraInfo.size();
            String[] keys = new String[size];
            String[] value = new String[size];
            int index = 0;
            Set<Map.Entry<String, String>> entrySet = extraInfo.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                keys[index] = entry.getKey();
                value[index] = entry.getValue();
                ++index;
            }
            nativeInitAuthInfo(authUrl, keys, value);
        }
    }

    /**
     * 初始化认证信息。
     *
     * @param authUrl 认证的URL地址。
     * @throws IllegalArgumentException :<br/>
     *                                             1：如果获取到的认证地址实为空；<br/>
     *                                             2：认证地址没有HTTP头；<br/>
     */
    public void initAuthInfo(String authUrl) {
        initAuthInfo(authUrl, null);
    }

    /**
     * 开始认证过程。
     *
     * @param authType  当前想要发起认证的类型
     * @param extraInfo 认证需要的参数
     * @throws IllegalArgumentException ：<br/>
     *                                             1：extraInfo为空或者大小为0；<br/>
     *                                             2：当前不容许进行该种认证；<br/>
     */
    public void startAuth(AuthType authType, Map<String, String> extraInfo) {
        // Unlike initAuthInfo, a null or empty map is rejected here before anything reaches native
        // code.
        if (extraInfo == null || extraInfo.size() == 0) {
            throw new IllegalArgumentException("info cannot be empty, type = " + authType);
        }

        int size = extraInfo.size();
        String[] keys = new String[size];
        String[] value = new String[size];
        int index = 0;
        Set<Map.Entry<String, String>> entrySet = extraInfo.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            keys[index] = entry.getKey();
            value[index] = entry.getValue();
            ++index;
        }
        // The type is passed as its int code; a false result from native code is logged with the
        // type and then turned into an IllegalArgumentException with an empty message.
        boolean res = nativeStartAuth(authType.intValue(), keys, value);
        if (!res) {
            Log.error(TAG, "start auth failed, invalid argumenst, type =" + authType);
            throw new IllegalArgumentException("");
        }
    }

    /**
     * 取消认证过程。
     */
    public void cancel() {
        nativeCancel();
    }

    /**
     * 退出AuthManager。</br>
     * 该函数将释放Native层AuthManager所使用的资源。
     */
    public void quit() {
        // Listeners are cleared and the native listener released under the lock before nativeQuit,
        // so a dispatch that runs after this block finds no listeners.
        synchronized (mListener) {
            mListener.clear();
            if (mNativeListenerPtr != 0) {
                nativeDestroyGlobalListener(mNativeListenerPtr);
                mNativeListenerPtr = 0;
            }

        }
        nativeQuit();
    }

    /**
     * 注册认证监听器。
     * <p> 如果已经注册过，则不会重复添加该监听器</p>
     *
     * @param listener 监听器。
     */
    public void registerAuthListener(AuthResultListener listener) {
        synchronized (mListener) {
            if (mListener.contains(listener)) {
                Log.warn(TAG, "listener:" + listener.toString() + " already register, noting to do.");
            } else {
                mListener.add(listener);
            }

            // The native handle is created only when none exists, so all registrations share one
            // handle.
            if (mNativeListenerPtr == 0) {
                mNativeListenerPtr = nativeCreateGlobalListener();
            }
        }
    }

    /**
     * 注销认证监听器。
     *
     * @param listener 监听器。
     */
    public void unregisterAuthListener(AuthResultListener listener) {
        synchronized (mListener) {
            mListener.remove(listener);
            // Once the last listener is removed the native listener is destroyed and the handle
            // reset, so a later registerAuthListener creates a fresh one.
            if (mListener.size() == 0) {
                nativeDestroyGlobalListener(mNativeListenerPtr);
                mNativeListenerPtr = 0;
            }
        }
    }

    /**
     * 认证结果事件。<br>
     * 通过该回调函数，将返回给客户认证的结果。
     */
    protected void dispatchAuthSuccess(int type, AuthResult authResult) {
        // Each listener runs on the calling thread while the list lock is held, so a callback that
        // registers or unregisters a listener on the same thread would change the list during this
        // loop. AuthType.valueOf throws on an unknown type code before the first non-null listener
        // is called, so no listener is notified.
        synchronized (mListener) {
            for (AuthResultListener listener : mListener) {
                if (listener != null) {
                    listener.onAuthSuccess(AuthType.valueOf(type), authResult);
                }
            }
        }
    }

    /**
     * 认证结果事件。<br>
     * 通过该回调函数，将返回给客户认证的结果。
     */
    protected void dispatchShouldNextAuth(int type, int nextRequiredAuthType) {
        // Both codes are converted for each listener; an unknown code in either one throws before
        // the first non-null listener is notified.
        synchronized (mListener) {
            for (AuthResultListener listener : mListener) {
                if (listener != null) {
                    listener.onShouldNextAuth(AuthType.valueOf(type),
                        AuthType.valueOf(nextRequiredAuthType));
                }
            }
        }
    }

    /**
     * 认证结果事件。<br>
     * 通过该回调函数，将返回给客户认证的结果。
     */
    protected void dispatchAuthFailed(int type, int errorCode, String errorMsg) {
        // The error code and message pass through unchanged; only the type code is converted.
        synchronized (mListener) {
            for (AuthResultListener listener : mListener) {
                if (listener != null) {
                    listener.onAuthFailed(AuthType.valueOf(type), errorCode, errorMsg);
                }
            }
        }
    }

    /**
     * 用于RSA加密。
     *
     * @param pwd 需要进行RSA的明文密码。
     * @return 加密后的数据。
     */
    public String encryptWithRSA(String pwd) {
        String rsaEncodeKey = "";
        String rsaEncodeExp = "";

        SystemConfiguration conf = SystemConfiguration.getInstance();
        // Both settings default to empty strings when absent.
        rsaEncodeKey = (String) conf.get(2, "RSA_ENCRYPT_KEY", "");
        rsaEncodeExp = (String) conf.get(2, "RSA_ENCRYPT_EXP", "");
        // Without a configured key the password is returned as given, unencrypted.
        if (TextUtils.isEmpty(rsaEncodeKey)) {
            Log.info(TAG, "encrypt key is empty");
            return pwd;
        }
        String eFlag = SystemConfiguration.getInstance().getConfigEFlag();
        // The value "close" is replaced by an empty flag before being passed to native code.
        if (TextUtils.equals(eFlag, "close")) {
            Log.info(TAG, "flag is close");
            eFlag = "";
        }
        // An empty exponent falls back to 0x10001 (65537); otherwise it is parsed as decimal, so
        // "3" gives 3 and a non-numeric value throws NumberFormatException.
        return nativeRSAEncryptWithKeyAndExponet(pwd, eFlag, rsaEncodeKey,
                TextUtils.isEmpty(rsaEncodeExp) ? 0x10001 : Integer.parseInt(rsaEncodeExp));
    }

    /**
     * Holds the fields of one successful authentication step, built from raw ints and strings.
     */
    public static class AuthResult {

        public AuthType currAuth;

        public int ticketEnable;
        public int ticketType;

        public int error;

        public String notes;

        public String twfid;

        public String time;

        public int pwdPolicyMask;

        public String aWorkVer;
        public String aWorkStdVer;

        public AuthResult(int _currAuth, int _error, String _notes, String _twfid, String _time,
                          int _ticketEnable, int _ticketType, int _pwdPolicyMask, String _aWorkVer, String _aWorkStdVer) {
            // The raw type code is converted at once, so an unknown code makes the constructor
            // throw IllegalArgumentException.
            currAuth = AuthType.valueOf(_currAuth);

            error = _error;
            notes = _notes;
            twfid = _twfid;
            time = _time;
            ticketEnable = _ticketEnable;
            ticketType = _ticketType;
            pwdPolicyMask = _pwdPolicyMask;
            aWorkVer = _aWorkVer;
            aWorkStdVer = _aWorkStdVer;
        }

        @Override
        public String toString() {
            // Only the policy, time, ticket and version fields are printed; the type, error, notes
            // and twfid are left out.
            return String.format(Locale.getDefault(),
                    "\nPwdPolicy:%d \nTime:%s \nTicketEnable:%d \nTicketType:%d \naWorkVer:%s \naWorkStdVer:%s",
                    pwdPolicyMask, time, ticketEnable, ticketType, aWorkVer, aWorkStdVer);
        }
    }

    /**
     * AuthInfo消息回调。<br>
     * 注册需要认证的种类和类型，通过该回调函数，返回所需要认证的信息。
     */
    public interface AuthResultListener {

        void onAuthSuccess(AuthType authType, AuthResult authResult);

        void onAuthFailed(AuthType authType, int error, String notes);

        void onShouldNextAuth(AuthType prevType, AuthType nextType);

    }
}
