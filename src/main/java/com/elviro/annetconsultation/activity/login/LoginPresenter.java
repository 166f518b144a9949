/*
 * Sends the phone login request and, on success, stores the user, can save the credentials,
 * requests an IM signature, starts a hospital VPN login when one is configured, and finally
 * reports to the view. The view is checked again inside the callbacks because it may be null by
 * the time the reply arrives. The server gets the MD5 of the password, while the plain text is
 * kept for saving and for the strength check. saveUser runs before the view is told, since the
 * view later reads the user id from SessionCache.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<LoginContract.LoginView> {

    /**
     * 手机号密码登录
     *
     * @param showLoading  是否由这里显示登录中对话框
     * @param savePassword 登录成功后是否保存账号密码（自动登录用）
     * @param autoLogin    自动登录时不做密码强度提示
     */
    public void loginByPhone(String phone, String password, boolean showLoading, boolean savePassword, boolean autoLogin) {
        // With no attached view, nothing is shown and no request is sent.
        if (view == null) {
            return;
        }
        // The dialog is closed on every failure path and before the weak-password dialog; on a
        // plain success it is left for the view to close.
        if (showLoading) {
            DialogUtil.showLoadingWithText(view.getContext(), CommonUtil.getStringRes(R.string.on_login_str));
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", CommonUtil.md5(password));
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/loginByPhone", response -> {
            Logger.logInfo(LoginPresenter.class, response.toString());
            ResponseMessage<Object> msg = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
            // Both code "OK" and message "success" are required; any other pair, such as code "OK"
            // with a different message, is reported as a failure carrying the server's code and
            // message.
            if (!"OK".equals(msg.getCode()) || !"success".equals(msg.getMessage())) {
                DialogUtil.dismissLoading();
                if (view != null) {
                    view.onLoginFail(msg.getCode(), msg.getMessage());
                }
                return;
            }
            // The same response is parsed a second time, as user info, only after the status check
            // passes.
            UserInfoBean userInfo = JsonBeanParser.parseUserInfo(response);
            saveUser(userInfo);
            if (savePassword) {
                // Stores the plain password that was passed in, not the hash sent to the server.
                CommonUtil.saveLoginInfo(phone, password, true);
            }
            // The user and IM steps run even if the view has gone; only the VPN login and the view
            // callbacks need it.
            IMSessionManager.getInstance().requestSignature();
            if (view == null) {
                return;
            }
            // Started before the result is reported; its outcome arrives separately and does not
            // hold back the success or weak-password callback.
            loginHospitalVpn();
            // Automatic logins skip the check. Otherwise a level of 0 from the native check shows
            // the modify-password dialog instead of reporting success, and the view then finishes
            // the login.
            if (!autoLogin && new DcmtkJni().CheckPasswordSafetyLevel(password) == 0) {
                DialogUtil.dismissLoading();
                view.showModifyPasswordDialog(password, null, phone);
            } else {
                view.onLoginSuccess();
            }
        }, error -> {
            Logger.handleVolleyError(LoginPresenter.class, error);
            DialogUtil.dismissLoading();
            if (view != null) {
                // Transport failures report an empty error code with a generic retry message.
                view.onLoginFail("", CommonUtil.getStringRes(R.string.no_net_work_retry));
            }
        }, params);
    }

    private void saveUser(UserInfoBean userInfo) {
        // The response is expected to carry base info, whose user id becomes the session user.
        String userId = userInfo.getUserBaseInfoBean().getUserId();
        SessionCache.setUserId(userId);
        CacheDaoManager daoManager = CacheDaoManager.getInstance();
        UserCertificationBean certification = userInfo.getUserCertificationBean();
        // A missing certification is replaced by an empty one, so a record tagged with the user id
        // is still saved.
        if (certification == null) {
            certification = new UserCertificationBean();
        }
        certification.setUserId(userId);
        daoManager.getSettingsDao().saveUserCertification(certification);
        daoManager.getServiceDao().saveUserBaseInfo(userInfo.getUserBaseInfoBean());
    }

    /**
     * 上次选择的医院配置了VPN时登录VPN，结果经EventBus的StateWrapper返回
     */
    private void loginHospitalVpn() {
        NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        // No VPN login starts when no hospital is selected, it has no config, the config is not
        // marked VPN, or the view's context is not a BaseActivity_, which VpnLoginManager.login
        // takes.
        if (hospital == null || hospital.getOrganizationConfig() == null
                || !hospital.getOrganizationConfig().getIsVpn()
                || !(view.getContext() instanceof BaseActivity_)) {
            return;
        }
        NewHospitalBean.OrganizationConfigBean config = hospital.getOrganizationConfig();
        VpnLoginManager.getInstance().login((BaseActivity_) view.getContext(), config.getVpnIp(),
                config.getVpnPort(), config.getVpnUsername(), config.getVpnPassword());
    }
}
