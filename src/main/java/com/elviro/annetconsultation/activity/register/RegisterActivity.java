/*
 * Phone-number registration screen. The user asks for an SMS code, which needs an 11-digit phone
 * and a network and starts a 60-second countdown on the code button. A text watcher enables the
 * register button only when all four fields hold text, and shows strength tips from the native
 * CheckPasswordSafetyLevel. A register click checks that the two passwords match and are strong
 * enough, then asks the presenter to verify the code. onVerifySuccess starts the registration
 * request, and onRegisterSuccess stores the user, requests the IM signature and opens the main
 * screen.
 */
package com.elviro.annetconsultation.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBalanceDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.UserCertificationDao;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.IdentifyCodeTimer;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

public class RegisterActivity extends
        MVPBaseActivity<RegisterContract.RegisterView, RegisterPresenter>
        implements TextWatcher, View.OnClickListener, RegisterContract.RegisterView {

    private EditText etPhone;
    private EditText etIdentifyCode;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView tvIdentifying;
    private TextView tvPasswordTip;
    private TextView tvConfirmPasswordTip;
    private TextView tvServiceItem;
    private Button btnRegister;

    /**
     * Captured from the fields at click time; onVerifySuccess later registers with these saved
     * values, not the current text.
     */
    private String phone;
    private String identifyCode;
    private String password;
    private String confirmPassword;

    /**
     * Taken from getServiceDao; on success it stores the returned user info.
     */
    private UserBaseInfoDao userManager;
    private UserBalanceDao loginManager;
    private UserCertificationDao settingsManager;
    private PreferenceHelper preferenceStore;
    private DcmtkJni dcmtkJni;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initDependencies();
        setupViews();
    }

    /**
     * 初始化依赖
     */
    private void initDependencies() {
        this.preferenceStore = PreferenceHelper.getInstance();
        // The shared preferences helper is initialised with the "user_info" store before any view
        // is set up.
        this.preferenceStore.init(this, "user_info");
        CacheDaoManager manager = CacheDaoManager.getInstance();
        this.loginManager = manager.getUserBalanceDao();
        this.userManager = manager.getServiceDao();
        this.settingsManager = manager.getSettingsDao();
        // The native object that rates password strength for both the tips and the register check.
        this.dcmtkJni = new DcmtkJni();
    }

    private void setupViews() {
        super.initViews();
        this.headBar.setBackgroundResource(R.color.common_base_head);
        this.backIcon.setImageResource(R.drawable.annet_nav_back_black);
        this.rightIcon.setVisibility(View.INVISIBLE);
        this.titleText.setText(CommonUtil.getStringRes(R.string.btn_new_user_register));
        this.titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        this.backIcon.setOnClickListener(this);
        this.tvIdentifying = (TextView) findViewById(R.id.tv_register_identifying);
        this.btnRegister = (Button) findViewById(R.id.btn_register_instant_register);
        // The button stays disabled until onTextChanged finds all four fields non-empty.
        this.btnRegister.setEnabled(false);
        this.etPhone = (EditText) findViewById(R.id.et_register_phone);
        this.etIdentifyCode = (EditText) findViewById(R.id.et_register_identify_code);
        this.etPassword = (EditText) findViewById(R.id.et_register_password);
        this.etPassword.addTextChangedListener(this);
        this.etConfirmPassword = (EditText) findViewById(R.id.et_register_confirm_password);
        this.etConfirmPassword.addTextChangedListener(this);

        this.tvIdentifying.setOnClickListener(this);
        this.btnRegister.setOnClickListener(this);
        this.etPhone.addTextChangedListener(this);
        this.etIdentifyCode.addTextChangedListener(this);
        this.etPassword.addTextChangedListener(this);
        this.etConfirmPassword.addTextChangedListener(this);

        this.tvPasswordTip = (TextView) findViewById(R.id.tv_register_password_tip);
        this.tvConfirmPasswordTip =
                (TextView) findViewById(R.id.tv_register_confirm_password_tip);
        this.tvServiceItem = (TextView) findViewById(R.id.tv_annet_service_item);
        this.tvServiceItem.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back: // 返回
                finish();
                break;
            case R.id.tv_register_identifying:
                onIdentifyClick();
                break;
            case R.id.tv_annet_service_item:
                // Opens the service terms screen from the link text.
                Intent intent = new Intent(this, ServiceProvisionActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_register_instant_register: // 立即注册
                onRegisterClick();
                break;
        }
    }

    /**
     * Inputs are trimmed here, unlike in onIdentifyClick. A mismatch or a level of 0 or below
     * stops with a toast; only then is the code sent for verification. The phone is not
     * length-checked on this path.
     */
    private void onRegisterClick() {
        phone = etPhone.getText().toString().trim();
        identifyCode = etIdentifyCode.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        if (!password.equals(confirmPassword)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.two_password_no_uniformity));
        } else {
            // 判断用户输入的密码的使用等级
            int nLevel = dcmtkJni.CheckPasswordSafetyLevel(confirmPassword);
            if (nLevel <= 0) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.password_weak));
            } else {
                // 1. 校验验证码
                presenter.verifyCode(phone, identifyCode);
            }
        }
    }

    private void onIdentifyClick() {
        phone = etPhone.getText().toString();
        identifyCode = etIdentifyCode.getText().toString();
        password = etPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();
        // The phone must be non-empty and exactly 11 characters; for example, 10 digits gives the
        // "enter phone number" toast.
        if (!CommonUtil.isEmpty(phone) && phone.length() == 11) { // 手机号有效
            if (NetworkUtils.isNetworkAvailable(this)) {// 有网络
                presenter.requestVerifyCode(this.phone);
                // The countdown runs 60000 ms in 1000 ms ticks on the code button's own view.
                new IdentifyCodeTimer(tvIdentifying, 60000L, 1000L).start();
            } else {// 无网络
                DialogUtil.showNetworkDialog(this);
            }
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_input_phone_num));
        }
    }

    @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs on every edit of any watched field. For example, with phone, code and password filled
     * but the confirm field empty, the button stays disabled.
     */
    @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // 1. 判断是否应该启用注册按钮
        int phoneNumLen = etPhone.length();
        int verifyCodeLen = etIdentifyCode.length();
        int passwordLen = etPassword.length();
        int confirmPasswordLen = etConfirmPassword.length();
        if (phoneNumLen == 0 || verifyCodeLen == 0 || passwordLen == 0
                || confirmPasswordLen == 0) { // 有任何一个没输入
            this.btnRegister.setEnabled(false);
        } else {
            this.btnRegister.setEnabled(true);
        }

        // Strength tips are recomputed only while at least one password field has text.
        if (passwordLen > 0 || confirmPasswordLen > 0) {
            updatePasswordStrength();
        }
    }

    /**
     * Rates each non-empty password field. Level 0 shows the invalid tip, 1 shows medium and 2
     * shows good, while an empty field hides its tip. The result is true only when both fields
     * rate 1 or 2. A level outside 0 to 2 leaves that tip's text and background unchanged, though
     * it is still made visible.
     */
    private boolean updatePasswordStrength() {
        Boolean passwordOk = false, confirmPasswordOk = false;
        int confirmPasswordLen = etConfirmPassword.length();
        int passwordLen = etPassword.length();
        if (passwordLen > 0) {
            String password = etPassword.getText().toString();
            int nLevel = dcmtkJni.CheckPasswordSafetyLevel(password);
            if (nLevel == 0) { //  无效的密码
                tvPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                tvPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                passwordOk = false;
            } else if (nLevel == 1) { // 一般
                tvPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                tvPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                passwordOk = true;
            } else if (nLevel == 2) {// 安全
                tvPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                tvPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                passwordOk = true;
            }
            tvPasswordTip.setVisibility(View.VISIBLE);
        } else {
            tvPasswordTip.setVisibility(View.GONE);
            passwordOk = false;
        }

        if (confirmPasswordLen > 0) {
            String confirmPassword = this.etConfirmPassword.getText().toString();
            int nLevel = dcmtkJni.CheckPasswordSafetyLevel(confirmPassword);
            if (nLevel == 0) { //  无效的密码
                tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                tvConfirmPasswordTip
                        .setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                confirmPasswordOk = false;
            } else if (nLevel == 1) { // 一般
                tvConfirmPasswordTip
                        .setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPasswordOk = true;
            } else if (nLevel == 2) {// 安全
                tvConfirmPasswordTip
                        .setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                confirmPasswordOk = true;
            }
            tvConfirmPasswordTip.setVisibility(View.VISIBLE);
        } else {
            tvConfirmPasswordTip.setVisibility(View.GONE);
            confirmPasswordOk = false;
        }
        boolean result = false;
        if (passwordOk && confirmPasswordOk) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override public void afterTextChanged(Editable editable) {
    }

    /**
     * The presenter has already shown the server's message; this adds the app's own code-error
     * text.
     */
    @Override public void onVerifyFailed() {
        ToastUtil.show(CommonUtil.getStringRes(R.string.identifying_code_error));
    }

    /**
     * The loading dialog stays up until onRegisterSuccess or onRegisterFailed dismisses it.
     */
    @Override public void onVerifySuccess() {
        DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_register_str));
        presenter.registerByPhone(this.phone, this.password);
    }

    @Override public void onRegisterSuccess(UserBaseInfoBean data) {
        DialogUtil.dismissLoading();

        // The user id is stored in the session before the user info is saved and the IM signature
        // is requested.
        SessionCache.setUserId(data.getUserId());
        userManager.saveUserBaseInfo(data);
        IMSessionManager.getInstance().requestSignature();
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the registration screen, so back from the main screen does not return
        // here.
        finish();
    }

    @Override public void onRegisterFailed(String message) {
        DialogUtil.dismissLoading();
        ToastUtil.show(message);
    }
}
