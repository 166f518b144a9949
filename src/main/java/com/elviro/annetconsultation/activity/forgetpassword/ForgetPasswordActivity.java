/*
 * Runs a password-reset screen: the user enters a phone number, requests a verification code, then
 * enters the code and a new password twice. The verification-code button first looks the phone
 * number up through TencentImHelper, then either opens registration or has a code sent, while a
 * Timer drives a 60-second button countdown through the main-thread handler. The submit button
 * validates the fields and checks password strength through a native call, then chains three HTTP
 * posts: verify the code, reset the password, log in with it. A successful login stores the
 * session and user data and moves to MainActivity; a failed one may send the user to
 * LoginActivity.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordPresenter;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBalanceDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.UserCertificationDao;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.garsadex.ssl.GarsadexAuth;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPasswordActivity extends MVPBaseActivity<ForgetPasswordView, Object> implements TextWatcher, View
        .OnClickListener, ForgetPasswordView {

    private EditText phoneInput;
    private EditText identifyCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button instantModifyButton;
    /**
     * Snapshots of the four inputs, refreshed on each button click; the network callbacks capture
     * their own final copies instead.
     */
    private String phone;
    private String identifyCode;
    private String newPassword;
    private String confirmPassword;
    /**
     * These three stores stay null until initDataStores runs after a successful login.
     */
    private UserBalanceDao userInfoStore;
    private UserCertificationDao userCertificationStore;
    private UserBaseInfoDao userBaseInfoStore;
    private GarsadexAuth garsadexAuth = null;
    /**
     * Non-null exactly while a countdown is running; onTextChanged reads it to keep the code
     * button disabled during that time.
     */
    private Timer timer = null;
    /**
     * Seconds left on the code button, counted down from 60 by handler message 1 and reset to 60
     * when the countdown ends.
     */
    private int countdownSeconds = 60;

    private TextView passwordTip;
    private TextView confirmPasswordTip;
    private Button identifyButton;
    /**
     * Created with the activity on the main thread, so messages sent from the Timer thread are
     * handled there and may touch views.
     */
    private Handler handler = new ActivityHandler(this);
    /**
     * Created after setupViews registers the text watchers, so it has to exist before user typing
     * reaches checkPasswordStrength.
     */
    private DcmtkJni dcmtkJni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setupViews();
        dcmtkJni = new DcmtkJni();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops queued countdown or login-failure messages so none reach views after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setupViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.forgot_password));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.et_forget_password_phone);
        identifyCodeInput = (EditText) findViewById(R.id.et_forget_password_identify_code);
        newPasswordInput = (EditText) findViewById(R.id.et_forget_password_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_forget_password_confirm_password);
        // All four fields share one watcher, so any edit re-evaluates both buttons and the
        // strength tips.
        confirmPasswordInput.addTextChangedListener(this);
        identifyCodeInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);
        identifyButton = (Button) findViewById(R.id.btn_forget_password_identifying);
        instantModifyButton = (Button) findViewById(R.id.btn_forget_password_instant_modify);
        // Both buttons start disabled; onTextChanged enables them once the needed fields have
        // text.
        instantModifyButton.setEnabled(false);
        identifyButton.setEnabled(false);
        identifyButton.setOnClickListener(this);
        instantModifyButton.setOnClickListener(this);

        passwordTip = (TextView) findViewById(R.id.tv_forget_password_tip);
        confirmPasswordTip = (TextView) findViewById(R.id.tv_forget_confirm_password_tip);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;

            case R.id.btn_forget_password_identifying:
                phone = phoneInput.getText().toString();
                identifyCode = identifyCodeInput.getText()
                        .toString();
                newPassword = newPasswordInput.getText()
                        .toString();
                confirmPassword = confirmPasswordInput.getText()
                        .toString();
                // The countdown starts before the user lookup answers, so it runs even if the
                // lookup then opens registration.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startCountdown();
                    checkUserExists();
                } else {
                    DialogUtil.showNoNetworkDialog(this);
                }
                break;
            case R.id.btn_forget_password_instant_modify:
                phone = phoneInput.getText().toString();
                identifyCode = identifyCodeInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in order and the first failure shows its toast and returns; for
                // example, a filled phone with an empty code shows only the identifying-code
                // message.
                if (CommonUtil.isEmpty(phone)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
                    return;
                } else if (CommonUtil.isEmpty(identifyCode)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_not_empty));
                    return;
                } else if (CommonUtil.isEmpty(newPassword) || CommonUtil.isEmpty(confirmPassword)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.new_passwords_not_empty));
                    return;
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.twice_password_not_same));
                    return;
                } else {
                    // Recomputes strength from the current fields; true only when both passwords
                    // rate level 1 or 2.
                    Boolean isPwdOk = checkPasswordStrength();
                    if (isPwdOk) {
                        verifyPhone(phone,newPassword,identifyCode);
                    } else {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_weak));
                        return;
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Posts the phone and code; the password is not sent here and is only handed on to
     * modifyPassword on success.
     */
    private void verifyPhone (final String phone, final String password,String securityCode){
        HashMap<String,Object> map = new HashMap<>();
        map.put("phone",phone);
        map.put("securityCode",securityCode);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/verifyPhoneCode", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger.logInfo(response.toString());
                ResponseMessage<Object> msg = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Success needs both code "OK" and message "success"; any other answer shows the
                // server's message as a toast.
                if (msg.getCode().equals("OK") && "success".equals(msg.getMessage())) {
                    modifyPassword(phone, password);
                } else {
                    ToastUtil.showToast( msg.getMessage());
                    Logger.logInfo(ForgetPasswordActivity.class,"verifyPhoneCode ---- "+msg.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user sees no toast.
                Logger.handleVolleyError(ForgetPasswordActivity.class, error);
            }
        }, map);
    }


    /**
     * Schedules a tick with no delay and then every 1000 ms on the Timer's own thread; each tick
     * only posts message 1, and the handler updates the button.
     */
    private void startCountdown() {
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void checkUserExists() {
        // An empty phone field makes the lookup run with an empty string.
        String telNum = "";
        if (!CommonUtil.isEmpty(this.phone)) {
            telNum = this.phone;
        }
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) obj;
                // A null result means no account for this number: a toast is shown and
                // registration opens, while this screen stays on the stack.
                if (userBaseInfoBean == null) {
                    Logger.logInfo(SearchActivity.class, "searchNewFriends ---- userBaseInfoBean == null");
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.account_not_exist_to_register));
                    Logger.logInfo(ForgetPasswordActivity.class, "该用户不存在，请跳转注册页面！");
                    Intent intent = new Intent(ForgetPasswordActivity.this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    Logger.logInfo(ForgetPasswordActivity.class, "该用户不存在，请跳转注册页面！");
                    // An account was found, so a code is requested for the number.
                    sendVerifyCode();
                }
            }

            @Override
            public void onMessage(String s) {
                // Lookup failures are only logged; the countdown keeps running.
                Logger.logInfo(ForgetPasswordActivity.class, "userIsExist ---- failCallBack ---- " + s);
            }
        };
        TencentImHelper.searchUserByPhone("", telNum, resultCallback);
    }

    /**
     * The loading dialog shown here is dismissed in both the success and the error callback; the
     * password goes out as CommonUtil.md5 of the entered text.
     */
    private void modifyPassword(final String phone, final String newPassword) {
        DialogUtil.showLoadingDialog(this,CommonUtil.getStringRes(R.string.on_modify_password));
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("password", CommonUtil.md5(newPassword));
        VolleyClient.getInstance()
                .postMap("http://203.0.113.10:9876/v1/users/forgetPwd", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogUtil.dismissLoadingDialog();
                        Logger.logInfo(AccountModifyPasswordPresenter.class, response.toString());

                        ResponseMessage<Object> msg = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                        }.getType());

                        if (msg.getCode()
                                .equals("OK") && "success".equals(msg.getMessage())) {
                            Logger.logInfo(ForgetPasswordActivity.class, "密码修改成功");
                            // IM data is cleared before logging in with the new password.
                            TencentImHelper.clearAllData();
                            loginAfterModify(phone, newPassword);
                        } else {
                            Logger.logInfo(ForgetPasswordActivity.class, "密码修改失败");
                            ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_modify_fail));
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissLoadingDialog();
                        Logger.handleVolleyError(ForgetPasswordActivity.class, error);
                    }
                }, map);
    }

    /**
     * When no network is available the method sends nothing and shows nothing.
     */
    private void loginAfterModify(final String telNum, final String newPassword) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("phone", telNum);
            map.put("password", CommonUtil.md5(newPassword));
            VolleyClient.getInstance()
                    .postMap("http://203.0.113.10:9876/v1/users/loginByPhone", new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Logger.logInfo(response.toString());
                            ResponseMessage<Object> msg = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                            }.getType());
                            if (msg.getCode()
                                    .equals("OK") && msg.getMessage()
                                    .equals("success")) {
                                // The plain new password is stored here, while the request above
                                // sent its md5.
                                CommonUtil.saveLoginInfo(telNum, newPassword, true);
                                CustomDialog.Builder builder = new CustomDialog.Builder(ForgetPasswordActivity.this);
                                builder.setLayoutId(R.layout.dialog_login_layout);
                                final Dialog loginDialog = builder.createLoadingDialog(CommonUtil.getStringRes(R.string.on_login));
                                loginDialog.show();

                                UserInfoBean userInfoBean = JsonBeanParser.parseUserInfo(response);
                                String userId = userInfoBean.getUserBaseInfoBean()
                                        .getUserId();
                                // The user id from the login answer becomes the session id and is
                                // copied onto the certification bean below.
                                SessionCache.setUserId(userId);

                                UserCertificationBean userCertificationBean = userInfoBean.getUserCertificationBean();
                                // A missing certification is replaced by an empty bean so
                                // setUserId and the save below have an object to work on.
                                if (userCertificationBean == null) {
                                    userCertificationBean = new UserCertificationBean();
                                }

                                UserBaseInfoBean userBaseInfoBean = userInfoBean.getUserBaseInfoBean();
                                // Must run before the two saves below, because the store fields
                                // are null until it assigns them.
                                initDataStores();
                                userCertificationBean.setUserId(userId);
                                userCertificationStore.saveUserCertification(userCertificationBean);
                                userBaseInfoStore.saveUserBaseInfo(userBaseInfoBean);

                                IMSessionManager.getInstance()
                                        .requestSignature();

                                Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
                                startActivity(intent);
                                // The loading dialog is dismissed only after MainActivity is
                                // started, then this screen finishes.
                                loginDialog.dismiss();
                                finish();
                            } else {
                                ToastUtil.showToast(CommonUtil.getStringRes(R.string.no_net_work_retry));
                                // Message 0 makes the handler decide whether to open
                                // LoginActivity.
                                handler.sendEmptyMessage(0);
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.handleVolleyError(ForgetPasswordActivity.class, error);
                        }
                    }, map);
        }
    }

    /**
     * Takes the three stores from the CacheDaoManager singleton; userBaseInfoStore comes from
     * getServiceDao and userCertificationStore from getSettingsDao.
     */
    private void initDataStores() {
        CacheDaoManager daoManager = CacheDaoManager.getInstance();
        userInfoStore = daoManager.getUserBalanceDao();
        userBaseInfoStore = daoManager.getServiceDao();
        userCertificationStore = daoManager.getSettingsDao();
    }

    private void sendVerifyCode() {
        // Rereads the phone field, so the code goes to whatever number the field holds at this
        // moment.
        phone = phoneInput.getText().toString();
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                // Only String results are shown; any other result type is ignored.
                if (obj instanceof String) {
                    ToastUtil.showToast("" + (String) obj);
                }
            }

            @Override
            public void onMessage(String msg) {
                ToastUtil.showToast(msg);
                Logger.logInfo(ForgetPasswordActivity.class, msg);
            }
        };
        TencentImHelper.getPhoneCode(phone, resultCallback);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs for edits in any of the four fields and recalculates both buttons from the current
     * lengths.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int phoneLen = phoneInput.length();
        int codeLen = identifyCodeInput.length();
        int newPasswordLen = newPasswordInput.length();
        int confirmPasswordLen = confirmPasswordInput.length();
        // While a countdown runs, typing cannot re-enable the code button; the handler enables it
        // again when the countdown ends.
        if (phoneLen != 0 && timer == null) {
            identifyButton.setEnabled(true);
        } else {
            identifyButton.setEnabled(false);
        }
        // Submit needs all four fields non-empty; content and strength are checked only on click.
        if (phoneLen != 0 && codeLen != 0 && newPasswordLen != 0 && confirmPasswordLen != 0) {
            instantModifyButton.setEnabled(true);
        } else {
            instantModifyButton.setEnabled(false);
        }
        // Called here for its tip updates; the returned value is ignored.
        checkPasswordStrength();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Rates each non-empty password with the native CheckPasswordSafetyLevel: 0 is weak, 1 medium,
     * 2 good. An empty field hides its tip and counts as not strong.
     */
    private boolean checkPasswordStrength() {
        Boolean newPasswordStrong = false;
        Boolean confirmPasswordStrong = false;
        Boolean checkResult = false;
        int confirmPasswordLen = confirmPasswordInput.length();
        int newPasswordLen = newPasswordInput.length();
        int newLevel = 0;
        int confirmLevel = 0;

        if (newPasswordLen > 0) {
            //Check strength level.
            String text = newPasswordInput.getText().toString();
            // A level other than 0, 1 or 2 leaves the tip text and background as they were, shows
            // the tip, and counts as not strong.
            newLevel = dcmtkJni.CheckPasswordSafetyLevel(text);
            if (newLevel == 0) {
                passwordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                passwordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                newPasswordStrong = false;
            } else if (newLevel == 1) {
                passwordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                passwordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                newPasswordStrong = true;
            } else if (newLevel == 2) {
                passwordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                passwordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                newPasswordStrong = true;
            }
            passwordTip.setVisibility(View.VISIBLE);
        } else {
            passwordTip.setVisibility(View.GONE);
        }

        if (confirmPasswordLen > 0) {
            //Check strength level.
            String content = confirmPasswordInput.getText().toString();
            confirmLevel = dcmtkJni.CheckPasswordSafetyLevel(content);
            if (confirmLevel == 0) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                confirmPasswordStrong = false;
            } else if (confirmLevel == 1) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                confirmPasswordStrong = true;
            } else if (confirmLevel == 2) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                confirmPasswordStrong = true;
            }
            confirmPasswordTip.setVisibility(View.VISIBLE);

        } else {
            confirmPasswordTip.setVisibility(View.GONE);
        }

        // Both fields must pass; for example, new at level 2 and confirm at level 0 returns false.
        if (newPasswordStrong && confirmPasswordStrong) {
            checkResult = true;
        } else {
            checkResult = false;
        }
        return checkResult;
    }

    /**
     * Message 0 handles a failed login after the reset; message 1 is one countdown tick from the
     * Timer.
     */
    private class ActivityHandler extends Handler {
        private WeakReference<Context> contextRef;

        public ActivityHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef != null) {
                ForgetPasswordActivity mBaseActivity = (ForgetPasswordActivity) contextRef.get();
                switch (msg.what) {
                    case 0:
                        Logger.logInfo(ForgetPasswordActivity.class, "自动登录出错，请注册后登录或者手动登录！");
                        // Opens LoginActivity and finishes only when
                        // isTopActivity("WelcomeActivity") returns true; otherwise it only logs.
                        if (CCPApplication.getInstance()
                                .isTopActivity("WelcomeActivity")) {
                            Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                            startActivity(intent);
                            ForgetPasswordActivity.this.finish();
                        } else {
                            Logger.logInfo(ForgetPasswordActivity.class, "在LoginActivity里面不做跳转！");
                        }
                        break;
                    case 1:
                        // Countdown tick for the verification code button
                        if (countdownSeconds > 0 && countdownSeconds <= 60) {
                            countdownSeconds--;
                            UiHelper.setButtonText(identifyButton, CommonUtil.getStringRes(R.string.re_get_identify_code) + countdownSeconds);
                            identifyButton.setEnabled(false);
                        } else if (countdownSeconds == 0) {
                            countdownSeconds = 60;
                            UiHelper.setButtonText(identifyButton, CommonUtil.getStringRes(R.string.get_verify_code));
                            identifyButton.setEnabled(true);
                            timer.cancel();
                            // Clearing the field lets onTextChanged enable the code button again.
                            timer = null;
                        }
                        break;
                }

            }
        }
    }
}
