/*
 * Shows the phone-and-password login screen, prefills the last saved user name, and hands checked
 * input to LoginPresenter, which answers through the LoginView methods. A login runs login() for
 * local checks, then presenter.loginByPhone, which reports back through onLoginSuccess,
 * onLoginFail or showModifyPasswordDialog. On success the screen opens MainActivity and finishes
 * itself, so Back does not return to login. The forget-password and register links only start
 * their activities.
 */
package com.elviro.annetconsultation.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordActivity;
import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 登录界面：手机号 + 密码登录，可进入注册和找回密码
 */
public class LoginActivity extends MVPBaseActivity<LoginContract.LoginView, LoginPresenter>
        implements LoginContract.LoginView, View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        UiHelper.setAppIcon((ImageView) findViewById(R.id.iv_login_app_icon));
        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        Button loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_login_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);

        // init must run before getString so the helper reads the "user_info" preferences; a
        // missing "userName" gives an empty string, so the field starts empty with the cursor at
        // 0.
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        preferences.init(this, "user_info");
        String userName = preferences.getString("userName", "");
        phoneInput.setText(userName);
        // Puts the cursor after the prefilled name; for example, an 11-digit number puts it at
        // position 11.
        phoneInput.setSelection(userName.length());
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three clickable views, and ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_login_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is not, so leading or trailing spaces stay part of
        // the password sent to the presenter.
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (CommonUtil.isEmpty(phone) || CommonUtil.isEmpty(password)) {
            ToastUtil.show("请输入账号和密码");
            return;
        }
        // This runs after the empty-field check, so a missing field shows the toast rather than
        // the network dialog; without a network no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtil.showNoNetworkDialog(this);
            return;
        }
        // With these flags the presenter shows the loading dialog, saves the phone and password on
        // success, and treats this as a manual login, so a weak-password prompt can follow.
        presenter.loginByPhone(phone, password, true, true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code and result code is passed to VpnLoginManager, but the result Intent
        // is not, so it can act only on the codes.
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
    }

    @Override
    public void onLoginSuccess() {
        UserBehaviorRecorder.recordOperation(1, "Phone");
        // The presenter leaves the loading dialog open on a plain success, so it is closed here
        // before the main screen opens; finish() removes login from the back stack.
        DialogUtil.dismissLoading();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onLoginFail(String errorCode, String errorMsg) {
        UserBehaviorRecorder.recordOperation(2, "Phone");
        DialogUtil.dismissLoading();
        // Falls back to a generic failure text when the message is empty; network errors from the
        // presenter arrive with an empty code and their own retry message.
        ToastUtil.show(CommonUtil.isEmpty(errorMsg) ? "登录失败" : errorMsg);
    }

    @Override
    public void onWeChatLoginSuccess() {
        // WeChat results reuse the phone handlers, so they are recorded with the "Phone" label and
        // follow the same navigation.
        onLoginSuccess();
    }

    @Override
    public void onWeChatLoginFail(String errorCode, String errorMsg) {
        onLoginFail(errorCode, errorMsg);
    }

    /**
     * 密码强度弱时提示修改密码；不修改则直接进入首页
     */
    @Override
    public void showModifyPasswordDialog(String originPwd, String newPwd, String userName) {
        // The dialog can't be cancelled, so the user must pick a button. The positive button opens
        // AccountModifyPasswordActivity with the user id that the presenter stored in SessionCache
        // before calling this method. The negative button finishes the login exactly as a success
        // would.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(CommonUtil.getStringRes(R.string.annet_prompt))
                .setMessage(CommonUtil.getStringRes(R.string.password_weak))
                .setPositiveButton(CommonUtil.getStringRes(R.string.modify_password), (dialog, which) -> {
                    Intent intent = new Intent(this, AccountModifyPasswordActivity.class);
                    intent.putExtra("userId", SessionCache.getUserId());
                    startActivity(intent);
                })
                .setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> onLoginSuccess())
                .create().show();
    }
}
