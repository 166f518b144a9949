/*
 * Runs VPN login for an Android app through one shared manager. A start method validates its
 * inputs, initialises the auth object with this manager as its delegate, stores login parameters
 * and requests line selection. The selected address goes to vpnInit on the main thread, and
 * vpnCallback then submits the stored login type and reports any further step. Follow-up steps
 * such as SMS, token, challenge and password renewal go through the do...Auth methods, which need
 * the Application saved by a start call. Results reach the LoginResultListener on the main thread
 * at most once per request, and bypass mode short-circuits nearly everything.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.EnumHelperUtil;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.SvpnServiceManager;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkHelper;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * It is designed to authorize and login the VPN.
 * <p>
 * It is defined in this class that the parameters of VPN, the authorization informations from backend when using
 * different authentication types. Furthermore, the callback of authorizations and the callback of VPN status would
 * be processed in this class.
 *
 */
public class GarsadexAuthManager implements IVpnDelegate, SelectLineCallback
{
    // the default port for the VPN
    private static final int DEFAULT_PORT = 443;

    // messages of the exceptions thrown for null listeners
    private static final String EXCEPTION_LOGIN_RESULT_LISTENER = "LoginResultListener should not be null.";
    private static final String EXCEPTION_RAND_CODE_LISTENER = "RandCodeListener should not be null.";
    private static final String EXCEPTION_STATUS_CHANGE_LISTENER = "StatusChangeListener should not be null.";
    
    private static final String TAG = "GarsadexAuthManager";

    /**
     * Built eagerly when the class loads, and the only instance, since the constructor is private.
     * Every public entry point shares its fields, so a second login started before the first
     * finishes overwrites the stored login type, address and Application.
     */
    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();
    /**
     * Last status pushed to status listeners. It is static and starts at VPNOFFLINE;
     * notifyStatusChanged compares the freshly queried status against it and drops repeats, so an
     * offline report while nothing was ever online is never delivered.
     */
    private static IConstants.VPNStatus sVpnStatus = IConstants.VPNStatus.VPNOFFLINE;

    /**
     * Bound to the main looper, so every listener callback and vpnAddressInit run on the UI
     * thread, whichever thread the auth object or the line selection reports from.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Held weakly. If the caller keeps no strong reference, the listener can be collected; after
     * that the start and do...Auth methods throw SFException and the send helpers only log a
     * warning.
     */
    private WeakReference<LoginResultListener> mLoginResultListener = null;

    /**
     * Weakly held as well. When it is never set or has been cleared, vpnRndCodeCallback only logs
     * and the received image is dropped.
     */
    private WeakReference<RandCodeListener> mRandCodeListener = null;

    /**
     * Set only by the start methods. The do...Auth methods take the network context from it and
     * vpnLogout uses it to stop the network monitor, so a start method must have run first.
     */
    private Application mApplication = null;

    /**
     * Every VPN operation in this class is delegated to this object, except reacquireRandCode,
     * which fetches the instance again.
     */
    private GarsadexAuth mSFAuth = null;

    // Ensures the login result listener is called back only once per request
    private boolean mIsCallBacked = false;

    /**
     * Defaults to 4 for INFO. setLogLevel maps WARN, ERROR and FATAL to 5, 6 and 7, and
     * getLogLevel exposes the number to the package and subclasses.
     */
    private int mLogLevel = 4;

    /**
     * COMMON until enableByPassMode or initSdkMode sets BYPASS. Nothing in this class sets it
     * back, so bypass lasts for the life of the singleton.
     */
    private IConstants.SdkMode mSdkMode = IConstants.SdkMode.COMMON;

    // address including VPN address and port No.
    private String mAddress = "";

    /**
     * Host part of the last start URL, without its port. Once the L3VPN tunnel reports ready, it
     * is stored as the "Vpn.orignal.host" runtime value.
     */
    private String mHostStr = "";

    // the type of authentication
    private int mLoginType = 17;

    /**
     * 1 means EasyApp and 2 means L3VPN, per the changeVpnMode doc. vpnModeInit rewrites it on
     * every start. vpnCallback reports success at the final auth step only in mode 1; otherwise it
     * waits for step 100.
     */
    private int mVPNMode = 2;

    /**
     * Seconds, and always positive after setAuthConnectTimeOut. initCommonParams passes it as text
     * under "Auth.Connect.timeout".
     */
    private int mAuthConnectTimeOut = 30;

    /**
     * Password from the last password login or doPasswordAuth. The one-argument
     * doRenewPasswordAuth compares the new password against it and fails with an empty-parameter
     * error while it is null, for example when only certificate logins have run.
     */
    private String mUserPassword = null;

    /**
     * Locale tag sent to the auth object and to SettingManager at each login. Only "en_US" and
     * "zh_CN" are ever assigned.
     */
    private String mDefaultLanguage = "zh_CN";

    /**
     * Once true it stays true, because no method here clears it. Each login sends it as the text
     * "true" or "false".
     */
    private boolean mAutoLoginOff = false;

    // L3VPN Whitelist
    private HashSet<String> mL3VPNWhiteList = null;
    /**
     * the Constructor
     */
    private GarsadexAuthManager()
    {
        // The auth singleton is fetched once here and reused by every later call through this
        // field.
        mSFAuth = GarsadexAuth.getInstance();

        if (mL3VPNWhiteList == null)
        {
            mL3VPNWhiteList = new HashSet<String>();
        }
    }

    /**
     * get singular instance of {@link GarsadexAuthManager}
     * 
     * @return the instance of {@link GarsadexAuthManager}
     */
    public static GarsadexAuthManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * set the instance of {@link com.garsadex.ssl.LoginResultListener}
     * <p/>
     * <p>
     * It is used by {@link GarsadexAuthManager} to notify the user of the login result.
     * </p>
     * 
     * @param loginResultListener
     *            the listener of login result
     * @return the instance of {@link GarsadexAuthManager}
     * @throws com.garsadex.ssl.SFException
     *             the exception will be thrown if {@code loginResultListener } is null
     */
    public GarsadexAuthManager setLoginResultListener(LoginResultListener loginResultListener) throws SFException
    {
        // Null is rejected eagerly, so the WeakReference below always wraps a live listener at the
        // moment it is set.
        if (null == loginResultListener)
        {
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }
        else
        {
            // Replaces any earlier listener, so only the newest one receives results, including
            // results of a request already in flight.
            mLoginResultListener = new WeakReference<LoginResultListener>(loginResultListener);
            return this;
        }
    }

    /**
     * Set the instance of {@link com.garsadex.ssl.RandCodeListener}
     * 
     * @param listener
     *            the instance of {@link com.garsadex.ssl.RandCodeListener}
     * @return The instance of {@link GarsadexAuthManager}
     * @throws com.garsadex.ssl.SFException
     *             the exception will be thrown if {@code listener} is null
     */
    public GarsadexAuthManager setRandCodeListener(RandCodeListener listener) throws SFException
    {
        if (null == listener)
        {
            throw new SFException(EXCEPTION_RAND_CODE_LISTENER);
        }
        else
        {
            mRandCodeListener = new WeakReference<RandCodeListener>(listener);
            return this;
        }
    }


    /**
     * the language of user's mobile phone, ENGLISH selects English, anything else selects Chinese
     *
     * @param language the device language, default is Chinese
     */
    public GarsadexAuthManager setDeviceLanguage(IConstants.DeviceLanguage language)
    {
        if (language == null)
        {
            Log.warn(TAG, "Language param is null.");
            mDefaultLanguage = "zh_CN";
        }
        else
        {
            // Only ENGLISH selects en_US. Every other enum value falls through to zh_CN, the same
            // as null.
            switch (language)
            {
                case ENGLISH:
                    mDefaultLanguage = "en_US";
                    break;
                default:
                    mDefaultLanguage = "zh_CN";
                    break;
            }
        }
        
        // Applied at once to the shared Values strings, so messages such as the change-password
        // texts use the chosen language even before the next login sends it to the auth object.
        Values.initStringsLanguage(mDefaultLanguage);

        return this;
    }

    /**
     * 
     * @param connectTimeOut
     *            the value of connect time out, in seconds; non-positive values reset it to 30.
     * 
     * @return the instance of {@link GarsadexAuthManager}
     */
    public GarsadexAuthManager setAuthConnectTimeOut(int connectTimeOut)
    {
        // Example: 0 and -5 both give 30 seconds, while 45 is kept as 45.
        if (connectTimeOut <= 0)
        {
            mAuthConnectTimeOut = 30;
        }
        else
        {
            mAuthConnectTimeOut = connectTimeOut;
        }
        return this;
    }

    /**
     * The log level to be set, such as INFO, WARN, ERROR and so on.
     * 
     * <p>
     * The default log level is INFO
     * </p>
     * 
     * @param level
     *            the log level.
     * 
     * @return the instance of {@link GarsadexAuthManager}
     */
    public GarsadexAuthManager setLogLevel(IConstants.LogLevel level)
    {
        if (level == null)
        {
            mLogLevel = 4;
        }
        else
        {
            switch (level)
            {
                case WARN:
                {
                    mLogLevel = 5;
                }
                break;

                case ERROR:
                {
                    mLogLevel = 6;
                }
                break;

                case FATAL:
                {
                    mLogLevel = 7;
                }
                break;

                // INFO and any other level land here and get the default of 4.
                default:
                {
                    mLogLevel = 4;
                }
                break;
            }
        }
        return this;
    }


    /**
     * Application package names which are allowed to use SVPN tunnel;
     *
     * @param packageList the package names;
     * @return the instance of {@link GarsadexAuthManager}
     */
    public GarsadexAuthManager addAllowedL3VPNApps(List<String> packageList)
    {
        // A null or empty list is only logged. Otherwise the names are merged into the set, so
        // duplicates collapse and earlier entries remain, since nothing in this class removes
        // them.
        if (packageList == null || packageList.size() == 0)
        {
            Log.warn(TAG, "Package list is invalid");
        }
        else
        {
            mL3VPNWhiteList.addAll(packageList);
        }
        return this;
    }
    
    public GarsadexAuthManager disableAutoLogin()
    {
        // Only sets the flag. The flag reaches the auth object and SettingManager when the next
        // login calls initCommonParams, so it must be set before a start method for that login to
        // see it.
        mAutoLoginOff = true;
        
        return this;
    }

    /**
     * for inner classes, get the configured log level
     * 
     * @return log level
     */
    protected int getLogLevel()
    {
        return mLogLevel;
    }


    /**
     * Get session from vpnSdk
     *
     * @return the session, or an empty string if none
     */
    public String getSession()
    {
        // Bypass and a null twfid both yield an empty string, so callers never receive null.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            //bypass mode,without vpnSdk.
            return "";
        }
        String twfid = mSFAuth.getTwfid();
        if (twfid == null)
        {
            return "";
        }
        else
        {
            return twfid;
        }

    }

    public HashSet<String> getL3VPNWhiteList()
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            //bypass mode,without vpnSdk.
            return new HashSet<String>();
        }
        // Returns the live internal set, not a copy, so changes made by the caller alter the
        // whitelist. Bypass mode hands back a new empty set instead.
        return mL3VPNWhiteList;
    }

    /**
     * Sets the VPN mode
     * @param mode 1 for EasyApp, 2 for L3VPN
     */
    public void changeVpnMode(int mode)
    {
        // No range check is done: any int is stored, and the next start method overwrites it from
        // its VPNMode argument.
        this.mVPNMode = mode;
    }


    /**
     * @return 1 for EasyApp, 2 for L3VPN; defaults to 2
     */
    public int getVpnMode()
    {
        return this.mVPNMode;
    }


    /**
     * Must call this method in onActivityResult
     * @param requestCode
     * @param resultCode
     */
    public void onActivityResult(int requestCode, int resultCode)
    {
        if (mSdkMode != IConstants.SdkMode.BYPASS)
        {
            // Forwarded unchanged to the auth object. In bypass mode the result is ignored.
            mSFAuth.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * Get the newest message of SMS identifying code
     * @return the SMS message, or null if reacquiring failed
     */
    public SmsMessage reacquireSmsCode()
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return new SmsMessage();
        }

        // A non-zero return means the resend failed, and null is returned. On zero, the phone
        // number and countdown are read back through getAuthMessage(2).
        int ret = mSFAuth.vpnRegetSmsCodeBlock();
        if(ret != 0){
            return null;
        }

        // The cast holds because authType 2 always builds an SmsMessage in getAuthMessage.
        return (SmsMessage) getAuthMessage(2);
    }
    
    public void reacquireRandCode()
    {
        // Evaluation stops at the mode check, so in bypass mode the auth object is not called. A
        // -1 result is only logged and nothing is reported to any listener.
        if (mSdkMode != IConstants.SdkMode.BYPASS && GarsadexAuth.getInstance().vpnGetRndCode() == -1)
        {
            Log.warn(TAG, "reacquire rand code fail.");
        }
    }

    /**
     * set the instance of {@link OnStatusChangedListener}
     * <p>
     * 
     * It is used by {@link GarsadexAuthManager} to notify the user of the status of VPN.
     * 
     * </p>
     * 
     * @param statusChangedListener
     *            the listener of VPN's status
     * @return the instance of {@link GarsadexAuthManager}
     * @throws com.garsadex.ssl.SFException
     *             the exception will be thrown if {@code statusChangedListener} is null
     */
    public GarsadexAuthManager addStatusChangedListener(OnStatusChangedListener statusChangedListener)
            throws SFException
    {
        // In bypass mode the listener is ignored without an exception, even when it is null.
        // Otherwise null throws before StatusChangeManager is reached.
        if (mSdkMode != IConstants.SdkMode.BYPASS)
        {
            if (null == statusChangedListener)
            {
                throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
            }
            else
            {
                StatusChangeManager.getInstance().addStatusChangedListener(statusChangedListener);
            }
        }

        return this;
    }

    public GarsadexAuthManager removeStatusChangedListener(OnStatusChangedListener statusChangedListener) 
            throws SFException
    {
        if (mSdkMode != IConstants.SdkMode.BYPASS)
        {
            if (null == statusChangedListener)
            {
                throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
            }
            else
            {
                StatusChangeManager.getInstance().removeStatusChangedListener(statusChangedListener);
            }
        }
        
        return this;
    }

    public GarsadexAuthManager clearStatusChangedListener()
    {
        if (mSdkMode != IConstants.SdkMode.BYPASS)
        {
            StatusChangeManager.getInstance().clearStatusChangedListener();
        }
        
        return this;
    }

    /**
     * Query the current status of VPN
     * 
     * @return the VPN status
     */
    public IConstants.VPNStatus queryStatus()
    {
        // Only two states are produced. Bypass is always offline, and any raw status other than 12
        // also counts as offline.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return IConstants.VPNStatus.VPNOFFLINE;
        }

        // 12: logged in
        if (mSFAuth.queryVpnStatus() == 12)
        {
            return IConstants.VPNStatus.VPNONLINE;
        }
        else
        {
            return IConstants.VPNStatus.VPNOFFLINE;
        }
    }

    /**
     * Change passowrd
     * <p/>
     * <p>
     * call this method only when vpn is connected
     * </p>
     *
     * @param oldPassword old password
     * @param newPassword new password
     * @return result of change password
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword)
    {
        ChangePasswordResult changePasswordResult = new ChangePasswordResult();

        // In bypass mode the result is returned as constructed, carrying whatever defaults
        // ChangePasswordResult has.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return changePasswordResult;
        }

        // The checks run in order: online state, then nulls, then equal passwords. Each failure
        // returns isSuccess false with a localized message. Only a request that passes all three
        // reaches the auth object, and its result is returned as is.
        changePasswordResult.isSuccess = false;
        if (IConstants.VPNStatus.VPNOFFLINE == this.queryStatus())
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;
            return changePasswordResult;

        }

        if (oldPassword == null || newPassword == null)
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_VALUE_EMPTY;
            return changePasswordResult;

        }

        // TextUtils.equals would treat two nulls as equal, but nulls were rejected above, so this
        // compares the actual text.
        if (TextUtils.equals(oldPassword, newPassword))
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
            return changePasswordResult;

        }

        return mSFAuth.changePassword(oldPassword, newPassword);
    }

    /**
     * <p>
     * use the username and password for login, with a java.net.URL for the VPN address
     * </p>
     * 
     * @param application
     *            the Android application
     * @param parentContext
     *            the parent activity
     * @param type
     *            the VPN mode
     * @param url
     *            the address of VPN
     * @param username
     *            the username of user's account
     * @param userPassword
     *            the password
     * 
     * @throws com.garsadex.ssl.SFException
     *             the LoginResultListener cannot be null, or it will throw an exception.
     */
    public void startPasswordAuthLogin(Application application, Activity parentContext, IConstants.VPNMode type, URL url,
            String username, String userPassword) throws SFException
    {
        // Reset first, so the outcome of this new request can be delivered even if an earlier
        // request already called back.
        mIsCallBacked = false;
        
        // May switch the manager to bypass permanently, just before the bypass check below reads
        // the mode.
        initSdkMode(application);
        
        // Every start method except startTicketAuthLogin clears stored ticket information at this
        // point.
        clearTicketInfo();
        
        // The listener check comes before the bypass shortcut, so even a bypass login throws when
        // no live listener is set.
        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            // Bypass reports success at once, with no parameter, network or address checks.
            sendSuccessMessage();
            return;
        }
        
        // A null Application, Activity or mode is reported with the invalid-URL code, the same
        // code as a null url.
        if (!checkVPNInitParameters(application, parentContext, type) || null == url)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
            return;
        }

        if (TextUtils.isEmpty(username) || userPassword == null)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_PASSWOR_INVALID,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_PASSWOR_INVALID));
            return;
        }

        // Checked before vpnModeInit, so an offline device fails without touching the auth object.
        if (!NetworkHelper.isNetworkConnected(application.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        try
        {
            // Sets mVPNMode from the type argument and initialises the auth object with this
            // manager as delegate. In every start method this runs before the setLoginParam calls.
            vpnModeInit(application, parentContext, type);
        }
        catch (SFException e)
        {
        	Log.error(TAG, Log.getExceptionContent(e));
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return;
        }
        
        initCommonParams();

        // These keys are used when vpnCallback, after init succeeds, calls doVPNAuth with login
        // type 1.
        mSFAuth.setLoginParam("NamePasswordAuth.name", username);
        mSFAuth.setLoginParam("NamePasswordAuth.password", userPassword);

        // The login type and Application are stored just before line selection starts, because
        // vpnCallback, startVpnLine and the do...Auth methods read them later.
        mLoginType = 1;
        mApplication = application;
        // Kept so the one-argument doRenewPasswordAuth can reject a new password equal to this
        // one.
        mUserPassword = userPassword;
        
        // dealVPNAddress also records mAddress and mHostStr. Line selection then runs
        // asynchronously and continues in onSelectLineSuccess or onSelectLineFailed.
        startVpnLine(dealVPNAddress(url));
    }

    /**
     * <p>
     * use the certificate for login, the certificate file type is p12.
     * </p>
     * 
     * @param application
     *            the Android application
     * @param parentContext
     *            the parent activity
     * @param type
     *            the VPN mode
     * @param url
     *            the URL address of the VPN
     * @param certPath
     *            the storage path of the certificate, including the certificate file name.
     * @param password
     *            the password of certificate.
     * @throws com.garsadex.ssl.SFException
     *             The LoginResultListener cannot be null, or it will throw an exception.
     */
    public void startCertificateAuthLogin(Application application, Activity parentContext, IConstants.VPNMode type, URL url,
            String certPath, String password) throws SFException
    {
        mIsCallBacked = false;
        
        initSdkMode(application);
        
        clearTicketInfo();
        
        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }
        
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }

        if (!checkVPNInitParameters(application, parentContext, type) || null == url)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
            return;
        }

        // An empty path or a null password is rejected, but an empty password string is accepted.
        if ((TextUtils.isEmpty(certPath) || password == null))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(application.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        try
        {
            vpnModeInit(application, parentContext, type);
        }
        catch (SFException e)
        {
        	Log.error(TAG, Log.getExceptionContent(e));
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return;
        }
        
        initCommonParams();

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certPath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", password);


        // Type 0 is what vpnCallback submits after init succeeds, using the certificate path and
        // password set above.
        mLoginType = 0;
        mApplication = application;
        
        startVpnLine(dealVPNAddress(url));
    }

    /**
     *  通过twfid的方式登录SVPN,第三方传入twfid
     * @param application the Android application
     * @param context     the parent activity
     * @param mode        the VPN auth mode
     * @param url         the VPN address
     * @param twfid       twfid which got it from back-end.
     */
    public void startSessionAuthLogin(Application application, Activity context, IConstants.VPNMode mode, URL url, String twfid)
            throws SFException
    {
        mIsCallBacked = false;
        
        initSdkMode(application);
        
        clearTicketInfo();
        
        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        
        if (!checkVPNInitParameters(application, context, mode) || null == url)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
            return;
        }

        // TextUtils.isEmpty rejects both null and an empty twfid.
        if (TextUtils.isEmpty(twfid))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(application.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        try
        {
            vpnModeInit(application, context, mode);
        }
        catch (SFException e)
        {
        	Log.error(TAG, Log.getExceptionContent(e));
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return;
        }
        
        initCommonParams();
        
        // Login type 16 below makes the later doVPNAuth submit this twfid.
        mSFAuth.setLoginParam("ZkyTwfidAuth.twfid", twfid);

        mLoginType = 16;
        mApplication = application;
        
        startVpnLine(dealVPNAddress(url));
    }



    /**
     * 钉钉授权码登录
     *
     * @param application the Android application
     * @param context     the parent activity
     * @param mode        the VPN auth mode
     * @param url         the VPN address
     * @param code        the DingTalk authorization code
     */
    public void startDingTalkCodeAuthLogin(Application application, Activity context, IConstants.VPNMode mode, URL url, String code)
    throws SFException
    {
        mIsCallBacked = false;

        initSdkMode(application);

        clearTicketInfo();

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }

        if (!checkVPNInitParameters(application, context, mode) || null == url)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
            return;
        }

        if (TextUtils.isEmpty(code))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(application.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        try
        {
            vpnModeInit(application, context, mode);
        }
        catch (SFException e)
        {
        	Log.error(TAG, Log.getExceptionContent(e));
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return;
        }

        initCommonParams();

        mSFAuth.setLoginParam("CodeAuth.code", code);

        // Type 11 submits the value stored under "CodeAuth.code" once vpnCallback reports that
        // init succeeded.
        mLoginType = 11;
        mApplication = application;

        startVpnLine(dealVPNAddress(url));
    }


    /**
     * Unlike the other start methods, this one takes no URL or credential: both the ticket code
     * and the VPN address come from TicketAuthManager, and stored ticket information is not
     * cleared first.
     */
    public void startTicketAuthLogin(Application application, Activity context, IConstants.VPNMode mode) throws SFException
    {
        mIsCallBacked = false;
        
        initSdkMode(application);
        
        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        
        // TicketAuthManager is initialised before ticketAuthAvailable consults it in the check
        // below.
        TicketAuthManager.getInstance().init(application);

        // A missing ticket is reported with the invalid-URL code, the same code as bad arguments.
        if (!checkVPNInitParameters(application, context, mode) || !ticketAuthAvailable(application))
        {
            Log.info(TAG, "ticket auth invalid");
            sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(application.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        try
        {
            vpnModeInit(application, context, mode);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        String code = TicketAuthManager.getInstance().getmTicketCode();
        String vpnAddress = TicketAuthManager.getInstance().getmVpnAddress();
        
        initCommonParams();

        mSFAuth.setLoginParam("auth.ticket.key", code);


        mLoginType = 2048;
        mApplication = application;

        if(!vpnAddress.startsWith("https://") && !vpnAddress.startsWith("http://")){
            vpnAddress = String.format(Locale.getDefault(),"https://%s", vpnAddress);
        }

        URL url;
        try{
            url = new URL(vpnAddress);
        } catch (MalformedURLException e){
            Log.error(TAG, "vpn address invalid");
            // A malformed stored address fails as an init error, after the auth object has already
            // been initialised by vpnModeInit.
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return;
        }
        
        startVpnLine(dealVPNAddress(url));
    }

    /**
     * Always false in bypass mode; otherwise defers to TicketAuthManager with the given context.
     */
    public boolean ticketAuthAvailable(Context context) {

        if( mSdkMode == IConstants.SdkMode.BYPASS){
            return false;
        }

        return TicketAuthManager.getInstance().ticketAuthAvailable(context);
    }

    /**
     * Takes effect for every later call, since nothing in this class switches back to COMMON.
     */
    public void enableByPassMode()
    {
        mSdkMode = IConstants.SdkMode.BYPASS;
    }
    
    /**
     * Runs in every start method after vpnModeInit and before the login-specific parameters. It
     * pushes the timeout, the auto-login flag and the language both to the auth object and to
     * SettingManager's global values.
     */
    private void initCommonParams()
    {
        // Set connect timeout and autologin off key
        mSFAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(mAuthConnectTimeOut));
        mSFAuth.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", String.valueOf(mAutoLoginOff));
        mSFAuth.setLoginParam("Auth.Device.language", mDefaultLanguage);
        // Set service value
        SettingManager.getInstance().setGlobalValue("global_auto_login_off", mAutoLoginOff);
        SettingManager.getInstance().setGlobalValue("global_language", mDefaultLanguage);
    }
    
    /**
     * Can only turn bypass on. When VpnCommon.isEncapsulationApp returns false, the current mode
     * is left unchanged, including a bypass set earlier.
     */
    private void initSdkMode(Context context)
    {
        if (VpnCommon.isEncapsulationApp(context))
        {
            mSdkMode = IConstants.SdkMode.BYPASS;
        }
    }

    /**
     * verification graphic code
     * 
     * @param graphicCode
     *            : the graphic code taken by the user's input.
     * @throws com.garsadex.ssl.SFException
     */
    public void doRandCodeAuth(String graphicCode) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        // In the do...Auth methods the bypass return comes before the listener check, unlike the
        // start methods, so bypass never throws here.
        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // Reset after the listener check, so a throw leaves the delivery state of the previous
        // request untouched.
        mIsCallBacked = false;
        
        if (TextUtils.isEmpty(graphicCode))
        {
            Log.error(TAG, "the graphic code is not set.");
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        // mApplication comes from the last start call, so one must have run before this step.
        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        // Submitted as type 22, which doVPNAuth sends as type 1. When vpnCallback later reports
        // step 22 done and the stored login type is not 1, the original login type is submitted
        // again.
        mSFAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", graphicCode);
        doVPNAuth(22);
    }

    /*
     * 用户名密码认证
     */
    public void doPasswordAuth(String username, String password) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        if (TextUtils.isEmpty(username) || password == null)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        // Updated before submission, so a later one-argument renewal compares against this
        // password even if this login fails.
        mUserPassword = password;
        
        mSFAuth.setLoginParam("NamePasswordAuth.name", username);
        mSFAuth.setLoginParam("NamePasswordAuth.password", password);
        // Type 1 is sent directly; the stored mLoginType is not changed by this follow-up.
        doVPNAuth(1);
    }

    /**
     * certificate auth
     * 
     * @param certPath
     *            the p12 file path, including the file's name
     * @param password
     *            p12 password
     * @throws com.garsadex.ssl.SFException
     */
    public void doCertificateAuth(String certPath, String password) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        if (TextUtils.isEmpty(certPath) || password == null)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certPath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", password);

        // Type 0, the same number the certificate start method stores as its login type.
        doVPNAuth(0);
    }

    /***
     * 短信认证
     * 
     * @param smsCode
     *            : the value extracted from the sms message of the user's mobile phone.
     * @throws com.garsadex.ssl.SFException
     */
    public void doSMSAuth(String smsCode) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        if (TextUtils.isEmpty(smsCode))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        mSFAuth.setLoginParam("Message.Auth.Code", smsCode);

        // Type 2 submits the code, and any further step comes back through vpnCallback as another
        // process message.
        doVPNAuth(2);
    }

    /**
     * 挑战认证
     * 
     * @param response
     *            challenge response
     * @throws com.garsadex.ssl.SFException
     */
    public void doRadiusAuth(String response) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }
        
        mIsCallBacked = false;
    
        if (TextUtils.isEmpty(response))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }
    
        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        mSFAuth.setLoginParam("Challenge.Auth.Reply", response);
    
        // Submitted as type 6, the same number under which the challenge text is delivered through
        // getAuthMessage.
        doVPNAuth(6);
    }

    /**
     * 令牌认证
     * 
     * @param optCode
     *            the token code
     * @throws com.garsadex.ssl.SFException
     */
    public void doTokenAuth(String optCode) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        if (TextUtils.isEmpty(optCode))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
            return;
        }

        mSFAuth.setLoginParam("Token.Auth.Code", optCode);

        doVPNAuth(7);
    }

    /**
     * 重置软认证，即在VPN返回密码超期信息后，仅提供新密码
     * 
     * @param newPassword
     *            new password to renew
     * @throws com.garsadex.ssl.SFException
     */
    public void doRenewPasswordAuth(String newPassword) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        // mUserPassword holds the password from the last password login or doPasswordAuth, and
        // null means none was stored.
        if (mUserPassword == null || newPassword == null)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        // A new password with the same text as the stored one fails with
        // SF_ERROR_NEW_PASSWORD_SAME_AS_OLD and nothing is sent. The network check only runs when
        // the two differ.
        if (TextUtils.equals(mUserPassword, newPassword))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD));
        }
        else
        {
            if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
            {
                Log.info(TAG, "Network is not enable.");
                sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
                return;
            }

            // Only the new-password key is set before type 18 is submitted. The two-argument form
            // also resends the old password and uses type 20.
            mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);

            doVPNAuth(18);
        }
    }

    /**
     * 重置软认证，即在VPN返回密码超期信息后，提供新密码
     * 
     * @param oldPassword
     *            old password
     * @param newPassword
     *            new password to renew
     * @throws com.garsadex.ssl.SFException
     */
    public void doRenewPasswordAuth(String oldPassword, String newPassword) throws SFException
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        if (mLoginResultListener == null || mLoginResultListener.get() == null)
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;
        
        if (oldPassword == null || newPassword == null)
        {
            sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
            return;
        }

        if (TextUtils.equals(oldPassword, newPassword))
        {
            sendFailedMessage(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD));
        }
        else
        {
            if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
            {
                Log.info(TAG, "Network is not enable.");
                sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID, SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
                return;
            }

            // Overwrites the "NamePasswordAuth.password" parameter with oldPassword; mUserPassword
            // itself is not updated here.
            mSFAuth.setLoginParam("NamePasswordAuth.password", oldPassword);
            mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);

            doVPNAuth(20);
        }
    }

    /**
     * @param application
     *            : the Android application
     */
    private boolean checkVPNInitParameters(Application application, Activity context, IConstants.VPNMode mode)
    {
        // Returns false for a null Application, Activity or mode, and callers report all three
        // cases as an invalid URL.
        if ((application == null) || (context == null))
        {
            Log.error(TAG, "Application or context should not be null.");
            return false;
        }
        if (mode == null)
        {
            Log.error(TAG, "VPN type is invlid.");
            return false;
        }

        return true;
    }

    /**
     * initialize the VPN's type
     * 
     * @param application
     *            Android application
     */
    private void vpnModeInit(Application application, Activity context, IConstants.VPNMode mode) throws SFException
    {
        // Any mode other than EASYAPP selects 2. Null never reaches here, because every caller
        // runs checkVPNInitParameters first.
        if (mode == IConstants.VPNMode.EASYAPP)
        {
            mVPNMode = 1;
        }
        else
        {
            mVPNMode = 2;
        }

        // Passes this manager as the delegate, so vpnCallback and vpnRndCodeCallback receive the
        // auth object's events. A thrown SFException is turned into a failed login by each caller.
        mSFAuth.init(application, context, this, mVPNMode);
    }

    /**
     * initialize VPN address, resolving its host and port
     * 
     * @param address
     *            : the VPN address, with or without scheme and port
     */
    private void vpnAddressInit(String address)
    {
        try
        {
            if (!address.startsWith("https://") && !address.startsWith("http://")){
                address = String.format(Locale.getDefault(),"https://%s", address);
            }

            URL url = new URL(address);

            // Only the numeric value from VpnCommon.ipToLong and the port reach vpnInit, so the
            // path and scheme of the address play no part.
            long ipToLong = VpnCommon.ipToLong(url.getHost());
            int port = DEFAULT_PORT;

            if (url.getPort() < 0)
            {
                port = DEFAULT_PORT;
            }
            else
            {
                port = url.getPort();
            }

            // A false return is reported as an init error. On success nothing is sent here; the
            // login itself is started from vpnCallback result 1.
            if (!mSFAuth.vpnInit(ipToLong, port))
            {
                Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());
                sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            }
        }
        catch (MalformedURLException e)
        {
            // Reported as an address format error rather than an init error.
            Log.error(TAG, "Malformed URL Error, ", e);
            sendFailedMessage(ErrorCode.SF_ERROR_ADDRESS_FORMAT,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_ADDRESS_FORMAT));
        }
    }

    /**
     * stop the VPN
     */
    public void vpnLogout()
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        // Ticket data is cleared first, and the network monitor is stopped only if a start call
        // ever set mApplication.
        clearTicketInfo();

        if (mApplication != null)
        {
            NetworkMonitor.getInstance().stopMonitor(mApplication);
        }

        // Any pending CONNECT line selection task is cancelled before the auth object logs out.
        LineSelectionModel.getInstance().doCancelLineTask(LineSelectionTask.TaskType.CONNECT);
        mSFAuth.vpnLogout();
    }

    /**
     * vpn callback
     */
    @Override
    public void vpnCallback(int result, final int authType)
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        
        Log.info(TAG, "vpnCallback, vpnResult:%d, authType:%d", result, authType);
        
        // The error code and text are read once before the switch but used only by the failure
        // cases. Null text becomes empty, so the contains() calls below never see null.
        ErrorCode errCode = EnumHelperUtil.getByIntegerCode(
                ErrorCode.class, "value", mSFAuth.vpnGetErrorCode());
        
        String error = mSFAuth.vpnGeterr() == null ? "" : mSFAuth.vpnGeterr();

        switch (result)
        {
            case 1: // init success
                Log.info(TAG, "vpn init success, current vpn status is " + mSFAuth.vpnQueryStatus());

                // Submits the login type stored by the last start method, which uses the
                // parameters set before line selection.
                doVPNAuth(mLoginType);
                break;

            case -1: // auth failed
            {
                // Failure text is inspected by substring. A ticket login (2048) whose error
                // contains AUTH_TICKET_FAILED drops the stored ticket, and a renewal (18) failing
                // with FORCE_CHANGE_PASSWORD_ERROR gets the password policy appended on a new
                // line.
                Log.info(TAG, "vpn auth fail, error info:" + error);
                // vpn认证失败,需要清除ticket信息
                if (authType == 2048 &&
                        error.contains(Values.strings.AUTH_TICKET_FAILED))
                {
                    clearTicketInfo();
                }
                    
                if (authType == 18
                        && error.contains(Values.strings.FORCE_CHANGE_PASSWORD_ERROR))
                {
                    error = Values.strings.FORCE_CHANGE_PASSWORD_ERROR + "\n" + mSFAuth.getPasswordPolicy();
                }

                sendFailedMessage(errCode, error);
            }
                break;

            case 4: // auth cancelled
                Log.info(TAG, "vpn auth cancel.");

                sendFailedMessage(ErrorCode.SF_ERROR_OTHER_ERROR,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_OTHER_ERROR));
                break;

            case 2: // auth step succeeded
            {
                if (17 == authType) // all auth steps done
                {
                    Log.info(TAG, "welcome to garsadex sslvpn!");
                    // In EasyApp mode (1) this step completes the login. In L3VPN mode success
                    // waits for authType 100, though ticket data is saved in both modes.
                    if (1 == mVPNMode)
                    {
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
                        sendSuccessMessage();
                    }
                    // Ticket information is saved after every completed auth, whatever the login
                    // type.
                    saveTicketInfo(true);
                    break;
                }

                if (100 == authType) // L3VPN通道ok，通知业务层启动成功
                {
                    // The host from the start URL is recorded for the tunnel, not the address of
                    // the selected line.
                    SvpnServiceManager.getInstance().setRunTimeInfo("Vpn.orignal.host", mHostStr);

                    notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
                    Log.info(TAG, "L3VPN tunnel OK!");
                    sendSuccessMessage();
                    break;
                }

                // after the rand code step, continue with the original login type
                if (22 == authType && 1 != mLoginType)
                {
                    doVPNAuth(mLoginType);
                    break;
                }

                // Any other step goes to onLoginProcess with the message from getAuthMessage,
                // which is null for types it does not build. Example: authType 2 delivers an
                // SmsMessage carrying the phone number and countdown, and the caller answers with
                // doSMSAuth.
                Log.info(TAG, "auth success, and need next auth, next auth type is " + authType);

                sendProcessMessage(authType,getAuthMessage(authType));
            }
                break;

            case 3: // logout
            {
                // Logout only updates status listeners; the login listener is not called.
                notifyStatusChanged(ReasonCode.STATUS_USER_LOGOUT.value(), "");
            }
                break;

            case -2: // init failed
            {
                Log.info(TAG, "init vpn fail, error info:" + error);
                sendFailedMessage(errCode, error);
            }
                break;
                
            case 5: // L3VPN tunnel started
            {
                // Tunnel start and relogin are only logged. Success is reported from result 2 with
                // authType 100 instead.
                Log.info(TAG, "L3VPN startup successful.");
            }
            break;

            case -3: // L3VPN tunnel failed to start
            {
                Log.info(TAG, "L3VPN failed to start, error:" + error);
                // The auth object's error text is only logged, and the listener gets the generic
                // L3VPN start failure description.
                sendFailedMessage(ErrorCode.SF_ERROR_START_L3VPN_FAILED,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_START_L3VPN_FAILED));
            }
            break;

            case -5: // L3VPN relogin
            {
                Log.info(TAG, "L3VPN relogin.");
            }
            break;

            default:
                break;
        }
    }
    
    /**
     * Only vpnCallback calls this, and always with true; the flag is passed on to
     * TicketAuthManager.
     */
    private void saveTicketInfo(boolean needSaveDingTalkCode)
    {
        Log.info(TAG, "save ticket info");

        TicketAuthManager.getInstance().saveTicketInfo(needSaveDingTalkCode);
    }

    /**
     * Called by every start method except the ticket one, by vpnLogout, and when a ticket auth
     * fails with AUTH_TICKET_FAILED.
     */
    private void clearTicketInfo()
    {
        Log.info(TAG, "clear ticket info");

        TicketAuthManager.getInstance().clearTicketInfo();
    }
    
    private void notifyStatusChanged(int reason, String error)
    {
        // The status is queried again rather than derived from the reason, so a reason that leaves
        // the online or offline state unchanged is dropped. Example: last sent VPNOFFLINE, query
        // sees 12, so VPNONLINE is sent and stored; a second call while still online returns
        // early.
        IConstants.VPNStatus currentStatus = queryStatus();

        if (currentStatus == sVpnStatus)
        {
            return;
        }

        StatusChangedReason statusReason = new StatusChangedReason();
        statusReason.reasonCode = ReasonCode.valueOf(reason);
        // The description is empty for every caller in this class.
        statusReason.reasonDes = error;

        StatusChangeManager.getInstance().notifyStatusListener(currentStatus, statusReason);

        // Stored only after the listeners are notified. Being static, it is shared by the whole
        // process.
        sVpnStatus = currentStatus;

        // when vpn info updated failed ,force logout
        switch (statusReason.reasonCode)
        {
            // STATUS_VPNINFO_ERROR forces vpnLogout, but only when the status actually changed,
            // because repeats return earlier.
            case STATUS_VPNINFO_ERROR:
            {
                vpnLogout();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds the extra data for a pending step: SMS (2), password change (18, 20) and challenge
     * (6). Any other type yields null.
     */
    private BaseMessage getAuthMessage(int authType)
    {
        BaseMessage authMsg = null;
        switch (authType)
        {
            case 2: // SMS
                SmsMessage smsMsg = new SmsMessage();
                smsMsg.phoneNum = mSFAuth.getSmsPhoneNum();
                String time = mSFAuth.getSmsCountDown();
                // The countdown arrives as text and must be a decimal integer, since
                // Integer.parseInt throws NumberFormatException otherwise.
                smsMsg.countDown = Integer.parseInt(time);
                authMsg = smsMsg;
                break;
            case 18: // change password
            case 20:
                ChangePswMessage changePswMsg = new ChangePswMessage();
                changePswMsg.policyMsg = mSFAuth.getPasswordPolicy();
                authMsg = changePswMsg;
                break;
            case 6: // challenge
                ChallengeMessage challMsg = new ChallengeMessage();
                challMsg.challengeMsg = mSFAuth.getChallengeMessage();
                authMsg = challMsg;
                break;
            default: 
                break;
        }

        return authMsg;
    }

    /**
     * verification code callback
     */
    @Override
    public void vpnRndCodeCallback(byte[] data)
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        // The image bytes are decoded into a Drawable named "rand_code" and passed to the
        // listener. Null data is only logged, and a missing listener falls out of the if to the
        // warning below.
        if (mRandCodeListener != null)
        {
            RandCodeListener randCodeListener = mRandCodeListener.get();
            if (randCodeListener != null)
            {
                if (data != null)
                {
                    randCodeListener.onShowRandCode(Drawable.createFromStream(new ByteArrayInputStream(data),
                            "rand_code"));
                }
                else
                {
                    Log.error(TAG, "Randcode data is empty");
                }

                return;
            }
        }

        Log.warn(TAG, "RandCodeListener is null");
    }

    /**
     * VPN braodcast status change
     */
    public void statusChangedCallback(int reason)
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        // Outside bypass, any reason is forwarded, and notifyStatusChanged passes it on only if
        // the online or offline state changed.
        notifyStatusChanged(reason, "");
    }

    /**
     * start certification
     * 
     * @param authType
     *            the type of authentication
     */
    private void doVPNAuth(int authType)
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        Log.info(TAG, "start certification:" + authType);

        // Only the listed types are accepted. 0, 1, 2, 3, 6, 7, 11, 16, 18, 20 and 2048 pass
        // through as they are, and 22 becomes 1. Anything else, such as 17, fails as an
        // unsupported auth type without calling the auth object.
        int type = 0;
        switch (authType)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 11:
            case 16:
            case 18:
            case 20:
            case 2048:
                type = authType;
                break;

            case 22: // rand code is submitted as password auth
                type = 1;
                break;

            default:
                Log.error(TAG, "incorrect authentication type.");
                sendFailedMessage(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT));
                return;
        }

        // A false return from vpnLogin is reported at once with the auth object's error code and
        // text; a true return sends nothing here.
        if (!mSFAuth.vpnLogin(type))
        {
            Log.warn(TAG, "authentication failed.");
            sendFailedMessage(EnumHelperUtil.getByIntegerCode(ErrorCode.class, "value",
                    mSFAuth.vpnGetErrorCode()), mSFAuth.vpnGeterr() == null ? "" : mSFAuth.vpnGeterr());
        }
    }
    
    private void startVpnLine(String address)
    {
        // Requires mApplication, so every start method sets it just before calling this. The
        // selection result returns to this manager through onSelectLineSuccess or
        // onSelectLineFailed.
        LineSelectionModel.getInstance().init(mApplication.getApplicationContext());
        LineSelectionModel.getInstance().postLineSelectTask(address, LineSelectionTask.TaskType.CONNECT, this, null);
    }

    /*
    * connect line select result listener
    */
    @Override
    public void onSelectLineSuccess(final LineResult lineResult, boolean fromCache)
    {
        // A null result or an empty selectUrl is reported as a line selection failure.
        if (lineResult == null || TextUtils.isEmpty(lineResult.selectUrl))
        {
            Log.warn(TAG, "select line success,but the address is empty");
            sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
            return;
        }
        
        Log.info(TAG, "Select Line Success, url:" + lineResult.selectUrl);

        // The selection is saved under mAddress, the host or host:port key from dealVPNAddress.
        // Only a successful save moves on to vpnInit.
        if (LineSelectionModel.getInstance().saveSelectInfo(mAddress, lineResult))
        {
            // init the vpn address on the main thread
            mainHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Runs later on the main thread, and failures inside vpnAddressInit reach the
                    // listener through the same once-only send helpers.
                    vpnAddressInit(lineResult.vpnAddress);
                }
            });
        }
        else
        {
            Log.info(TAG, "Save select line info failed.");
            sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
        }
    }

    @Override
    public void onSelectLineFailed(int errorCode)
    {
        Log.error(TAG, "Select Line Failed:" + errorCode);

        // Each selector code maps to one ErrorCode. Unknown codes fall back to
        // SF_ERROR_SELECT_LINE_FAILED, the same as -3.
        switch (errorCode)
        {
            case -5: // out of memory
                sendFailedMessage(ErrorCode.SF_ERROR_OUT_OF_MEMORY,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_OUT_OF_MEMORY));
                break;

            case -2: // connect failed
                sendFailedMessage(ErrorCode.SF_ERROR_CONNECT_VPN_FAILED,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_CONNECT_VPN_FAILED));
                break;

            case -6: // resolve vpn ip failed
                sendFailedMessage(ErrorCode.SF_ERROR_DOMAN_RESOLVE_FAILED,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_DOMAN_RESOLVE_FAILED));
                break;

            case -3: // get vpn select ip failed
                sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
                break;

            case -1: // vpn address invalid
                sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
                break;

            case -4: // address format error
                sendFailedMessage(ErrorCode.SF_ERROR_ADDRESS_FORMAT,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_ADDRESS_FORMAT));
                break;

            default:
                sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
                        SFError.getErrorDesc(ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
                break;
        }
    }

    /**
     * Example: a URL with host h and port 8443 gives "h:8443". Without an explicit port, getPort
     * is -1 and the result is just "h", so 443 is never appended. Both mAddress and mHostStr are
     * overwritten on every call.
     */
    String dealVPNAddress(URL url)
    {
        // GetvpnName
        String host = url.getHost();

        // GetvpnPort
        int port = url.getPort();
        String address = null;

        if (url.getPort() < 0)
            address = host;
        else
            address = host + ":" + port;

        mAddress = address;
        mHostStr = host;

        return address;
    }
    
    /**
     * The listener is taken from the reference now, but the flag is checked on the main thread, so
     * only the first of several results posted for one request is delivered. The flag stays set
     * until the next start or do...Auth call clears it.
     */
    private void sendFailedMessage(final ErrorCode errCode, final String error)
    {        
        if (mLoginResultListener != null)
        {
            final LoginResultListener loginResultListener = mLoginResultListener.get();
            if (loginResultListener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mIsCallBacked == false)
                        {
                            mIsCallBacked = true;
                            loginResultListener.onLoginFailed(errCode, error);
                        }
                    }
                });
                return;
            }
        }

        Log.warn(TAG, "LoginResultListener is null");
    }
    
    /**
     * Shares mIsCallBacked with the failure and process helpers, so a success posted after a
     * failure for the same request is dropped.
     */
    private void sendSuccessMessage()
    {
        if (mLoginResultListener != null)
        {
            final LoginResultListener loginResultListener = mLoginResultListener.get();
            if (loginResultListener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mIsCallBacked == false)
                        {
                            mIsCallBacked = true;
                            loginResultListener.onLoginSuccess();
                        }
                    }
                });
                return;
            }
        }

        Log.warn(TAG, "LoginResultListener is null");
    }

    /**
     * Process messages set the flag too, which is why each do...Auth method clears it before it
     * answers the next step.
     */
    private void sendProcessMessage(final int authType,final BaseMessage  message)
    {
        if (mLoginResultListener != null)
        {
            final LoginResultListener loginResultListener = mLoginResultListener.get();
            if (loginResultListener != null)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mIsCallBacked == false)
                        {
                            mIsCallBacked = true;
                            loginResultListener.onLoginProcess(authType, message);
                        }
                    }
                });
                return;

            }
        }

        Log.warn(TAG, "LoginResultListener is null");

    }
    
    interface DNSCallback
    {
        void doAfterDNSTask(boolean isResolveSuccess, String IP);
    }
}
