// Stand-in for the VPN library core, which can't be had (see the class comment).
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the VPN library core (a native library in the real client, which can't be had).
 * It talks JSON over HTTP with the gateway stand-in com.garsadex.gateway.GatewayStub at the
 * address the line selection chose (POST /init, /login, /logout, /password) and reports back
 * through IVpnDelegate on the main thread, as the library does. No tunnel is opened: in L3VPN
 * mode the tunnel counts as up as soon as the login is through.
 */
public class GarsadexAuth {
    private static final String TAG = "GarsadexAuth";

    private static final int STATUS_OFFLINE = 0;
    private static final int STATUS_ONLINE = 12;
    private static final int MODE_L3VPN = 2;
    private static final int AUTH_ALL_DONE = 17;
    private static final int AUTH_TUNNEL_OK = 100;

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Map<String, String> mLoginParams = new HashMap<String, String>();

    private IVpnDelegate mDelegate;
    private int mVpnMode = MODE_L3VPN;
    private volatile String mGatewayUrl;
    private volatile int mStatus = STATUS_OFFLINE;
    private volatile int mErrorCode;
    private volatile String mError;
    private volatile String mTwfid;
    private volatile String mTicket;
    // the last answer of the gateway; the step texts (policy, SMS, challenge) are read from it
    private volatile JSONObject mReply = new JSONObject();

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Activity activity, IVpnDelegate delegate, int vpnMode)
            throws SFException {
        if (delegate == null) {
            throw new SFException("IVpnDelegate should not be null.");
        }
        mDelegate = delegate;
        mVpnMode = vpnMode;
    }

    public void setLoginParam(String key, String value) {
        synchronized (mLoginParams) {
            mLoginParams.put(key, value);
        }
    }

    /**
     * Connects to the gateway at ip (IPv4 as a number, first octet highest) and port; the outcome
     * arrives as vpnCallback 1 (ready) or -2 (failed).
     */
    public boolean vpnInit(long ip, int port) {
        if (ip < 0 || port <= 0 || port > 65535) {
            setError(ErrorCode.SF_ERROR_ADDRESS_FORMAT, "invalid gateway address");
            return false;
        }
        mGatewayUrl = String.format(Locale.US, "http://%d.%d.%d.%d:%d", (ip >> 24) & 0xff, (ip >> 16) & 0xff,
                (ip >> 8) & 0xff, ip & 0xff, port);
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                callback(request("/init", new JSONObject()) ? 1 : -2, 0);
            }
        });
        return true;
    }

    /**
     * Sends the login parameters for the auth step type; the outcome arrives as vpnCallback 2
     * (step passed, with the next step or 17 when all are done) or -1 (refused).
     */
    public boolean vpnLogin(final int type) {
        if (mGatewayUrl == null) {
            setError(ErrorCode.SF_ERROR_AUTH_INIT_ERROR, "vpn is not initialised");
            return false;
        }
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = params();
                put(body, "type", type);
                if (!request("/login", body)) {
                    callback(-1, type);
                    return;
                }
                int next = mReply.optInt("next", AUTH_ALL_DONE);
                if (next != AUTH_ALL_DONE) {
                    callback(2, next);
                    return;
                }
                mTwfid = mReply.optString("twfid", null);
                mTicket = mReply.optString("ticket", null);
                mStatus = STATUS_ONLINE;
                callback(2, AUTH_ALL_DONE);
                if (mVpnMode == MODE_L3VPN) {
                    callback(5, 0);
                    callback(2, AUTH_TUNNEL_OK);
                }
            }
        });
        return true;
    }

    public void vpnLogout() {
        if (mStatus != STATUS_ONLINE) {
            return;
        }
        final JSONObject body = new JSONObject();
        put(body, "twfid", mTwfid);
        mStatus = STATUS_OFFLINE;
        mTwfid = null;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                request("/logout", body);
                callback(3, 0);
            }
        });
    }

    /**
     * Asks the gateway to change the password of the logged-in account; waits for its answer.
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
        final JSONObject body = new JSONObject();
        put(body, "twfid", mTwfid);
        put(body, "old", oldPassword);
        put(body, "new", newPassword);
        ChangePasswordResult result = new ChangePasswordResult();
        try {
            result.isSuccess = mWorker.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return request("/password", body);
                }
            }).get();
            result.resultStr = result.isSuccess ? mReply.optString("message", "") : mError;
        } catch (Exception e) {
            result.isSuccess = false;
            result.resultStr = e.toString();
        }
        return result;
    }

    public int queryVpnStatus() {
        return mStatus;
    }

    public int vpnQueryStatus() {
        return mStatus;
    }

    public String getTwfid() {
        return mTwfid;
    }

    /**
     * The ticket the gateway issued with the last login, for a later ticket login.
     */
    public String getLoginTicket() {
        return mTicket;
    }

    public int vpnGetErrorCode() {
        return mErrorCode;
    }

    public String vpnGeterr() {
        return mError;
    }

    public String getPasswordPolicy() {
        return mReply.optString("policy", "");
    }

    public String getSmsPhoneNum() {
        return mReply.optString("phone", "");
    }

    public String getSmsCountDown() {
        return String.valueOf(mReply.optInt("countdown", 0));
    }

    public String getChallengeMessage() {
        return mReply.optString("challenge", "");
    }

    /**
     * Re-sending the SMS code and fetching a picture code are steps the gateway stand-in never
     * asks for, so both are refused.
     */
    public int vpnRegetSmsCodeBlock() {
        setError(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT, "no SMS step in progress");
        return -1;
    }

    public int vpnGetRndCode() {
        setError(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT, "no picture code step in progress");
        return -1;
    }

    /**
     * The L3VPN permission answer; the stand-in opens no tunnel, so it needs none.
     */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    private String param(String key, String def) {
        synchronized (mLoginParams) {
            String value = mLoginParams.get(key);
            return value == null ? def : value;
        }
    }

    private JSONObject params() {
        JSONObject body = new JSONObject();
        synchronized (mLoginParams) {
            for (Map.Entry<String, String> entry : mLoginParams.entrySet()) {
                put(body, entry.getKey(), entry.getValue());
            }
        }
        return body;
    }

    /**
     * POSTs body to the gateway and keeps its answer; false, with the error set, unless the
     * gateway answered code 0.
     */
    private boolean request(String path, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            put(body, "Auth.Device.language", param("Auth.Device.language", "zh_CN"));
            int timeout = 1000 * Integer.parseInt(param("Auth.Connect.timeout", "30"));
            conn = (HttpURLConnection) new URL(mGatewayUrl + path).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) != -1; ) {
                data.write(buf, 0, n);
            }
            JSONObject reply = new JSONObject(data.toString("UTF-8"));
            mReply = reply;
            int code = reply.optInt("code", ErrorCode.SF_ERROR_OTHER_ERROR.value());
            if (code != 0) {
                mErrorCode = code;
                mError = reply.optString("error", "");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.error(TAG, "gateway request " + path + " failed", e);
            setError(ErrorCode.SF_ERROR_CONNECT_VPN_FAILED, e.toString());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void setError(ErrorCode code, String error) {
        mErrorCode = code.value();
        mError = error;
    }

    private void callback(final int result, final int authType) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDelegate != null) {
                    mDelegate.vpnCallback(result, authType);
                }
            }
        });
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
