/*
 * Runs a password-based SSL VPN login through the auth library's manager singleton and reports the
 * outcome across the app. login keeps a weak reference to the activity and shows a loading dialog.
 * It then registers this object as the login result listener, adds a status listener once, and
 * starts authentication with a URL built from host and port. The library reports back through
 * onLoginProcess, onLoginFailed and onLoginSuccess. The last two close the dialog and post a
 * StateWrapper carrying false or true on the default EventBus. logout and handleActivityResult
 * reach the library only once a login has created authManager.
 */
package com.elviro.annetconsultation.engine;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;

import java.lang.ref.WeakReference;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * VPN登录管理器
 */
public class VpnLoginManager implements LoginResultListener {

  private static final VpnLoginManager instance = new VpnLoginManager();
  private GarsadexAuthManager authManager = null;
  /**
   * Weak so that the singleton does not keep a finished activity alive. It is read only to show
   * the dialog right after it is set.
   */
  private WeakReference<Context> activityRef;
  private IConstants.VPNMode vpnMode = IConstants.VPNMode.L3VPN;
  /**
   * Keeps repeated logins from adding the status listener again to the shared auth manager.
   */
  private boolean statusListenerAdded = false;

  public static VpnLoginManager getInstance() {
    return instance;
  }

  public void login(BaseActivity_ activity, String url, String port, String userName, String passWord) {
    // Must be set before showPreparingDialog, which reads it.
    activityRef = new WeakReference<>((Context) activity);
    showPreparingDialog();
    initAuthManager();
    addStatusListener();
    try {
      // The login result arrives later through the listener methods. If the call throws here, the
      // dialog is closed but no StateWrapper event is posted.
      authManager.startPasswordAuthLogin(CCPApplication.getInstance(), activity, vpnMode, buildVpnUrl(url, port), userName, passWord);
    } catch (Exception e) {
      Logger.logException(e);
      dismissDialog();
    }
  }

  private URL buildVpnUrl(String ip, String port) {
    URL url = null;
    // prefix with "https://" when no scheme is given
    String urlString = ip + ":" + port;
    try {
      if (!urlString.startsWith("https://")) {
        if (urlString.indexOf("//") == -1) {
          urlString = "https://" + urlString;
        } else {
          ToastUtil.showToast("不支持当前协议头");
          return null;
        }
      }
      url = new URL(urlString);
    } catch (Exception ex) {
      Logger.logException(ex);
      ToastUtil.showToast("vpn地址不符合url规范");
    }
    return url;
  }

  private void initAuthManager() {
    authManager = GarsadexAuthManager.getInstance();
    try {
      authManager.setLoginResultListener(this);
    } catch (Exception e) {
      Logger.logException(e);
      dismissDialog();
    }
    // The timeout of 3 is set again on every login; its unit is whatever the auth library defines.
    authManager.setAuthConnectTimeOut(3);
  }

  private void addStatusListener() {
    if (statusListenerAdded) {
      return;
    }
    try {
      // Logs only whether the VPN is online or offline. The change reason is not used.
      authManager.addStatusChangedListener((vpnStatus, vpnStatusChangedReason) -> {
        if (vpnStatus == IConstants.VPNStatus.VPNONLINE) {
          Logger.logInfo("vpn在线");
        } else {
          Logger.logInfo("vpn离线");
        }
      });
      statusListenerAdded = true;
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onLoginProcess(int i, BaseMessage baseMessage) {
    Logger.logInfo("登录VPN进度：" + i + "BaseMessage：" + baseMessage);
  }

  @Override
  public void onLoginFailed(ErrorCode errorCode, String errorMessage) {
    Logger.logError(errorCode + "", errorMessage);
    dismissDialog();
    EventBus.getDefault().post(new StateWrapper(false));
  }

  @Override
  public void onLoginSuccess() {
    Logger.logInfo("登录VPN成功！");
    dismissDialog();
    EventBus.getDefault().post(new StateWrapper(true));
  }

  private void showPreparingDialog() {
    // Cast back to BaseActivity_ because DialogUtil.showLoading takes that type.
    DialogUtil.showLoading((BaseActivity_) activityRef.get(), "正在准备VPN，请稍后...", true);
  }

  private void dismissDialog() {
    DialogUtil.dismissDialog();
  }

  public void logout() {
    if (null != authManager) {
      authManager.vpnLogout();
    }
  }

  public void handleActivityResult(int requestCode, int resultCode) {
    // Only request code 1 is forwarded to the auth manager; other results are ignored here.
    if (1 == requestCode) {
      if (null != authManager) {
        authManager.onActivityResult(requestCode, resultCode);
      }
    }
  }
}
