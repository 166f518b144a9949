/*
 * Checks a drawn gesture against the stored pattern before the user may continue. onCreate decides
 * from the "activity" extra whether the screen was opened from the lock settings, builds the views
 * and helpers, and turns off the manager's verify flag until onDestroy turns it back on. It then
 * hands the stored digits to the lock view. A correct pattern either closes the screen or, from
 * settings, moves on to creating a new pattern; five wrong attempts log the user out and open the
 * login screen.
 */
package com.elviro.annetconsultation.activity.gesturepassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.gesturepassword.GestureLockViewGroup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势锁验证密码的界面
 */
public class GesturePasswordActivity extends MVPBaseActivity<GesturePasswordView, Object>
        implements View.OnClickListener, GesturePasswordView {

    private int errorCount = 0;
    //修改手势密码时候的验证
    private boolean fromSettings = false;

    private TextView tipText;
    private GestureLockViewGroup lockView;
    private TextView forgetPasswordText;
    /**
     * 手势锁设置，用来保存/获取密码
     */
    private GestureLockManager lockSettings;
    private PreferenceHelper preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password);
        String actName = getIntent().getStringExtra("activity");
        // Only this exact value marks a settings visit. It must be set before initViews, which
        // picks the tip text from it.
        if (actName != null && actName.equals("GestureLockSettingActivity")) {
            fromSettings = true;
        }
        initViews();
        initData();
        // Needs lockSettings from initData. Because the flag is restored only in onDestroy, it
        // stays off for the whole life of this screen.
        lockSettings.setVerifyEnabled(false);
        loadPassword();
    }

    private void initData() {
        lockSettings = GestureLockManager.getInstance(this);
        preferences = PreferenceHelper.getInstance();
        preferences.init(this, "user_info");
    }

    protected void initViews() {
        tipText = (TextView) findViewById(R.id.tv_tip);
        if (fromSettings) {
            tipText.setText(R.string.input_original_gesture_password);
        }
        lockView = (GestureLockViewGroup) findViewById(R.id.glvg_password);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        forgetPasswordText.setOnClickListener(this);
    }

    private void setupLockView(List<Integer> answer) {
        lockView.setmAnswer(answer);
        lockView.setPasswordListener(new GestureLockViewGroup.GestureSelectionListener() {
            @Override
            public void onFinished(boolean result, List<Integer> password) {
                if (result) {
                    if (fromSettings) {
                        startActivity(new Intent(GesturePasswordActivity.this, CreateGesturePasswordActivity.class));
                        finish();
                    } else {
                        finish();
                    }

                } else {
                    errorCount++;

                    // The fifth failure ends the session instead of showing a count of zero.
                    if (errorCount == 5) {
                        Toast.makeText(GesturePasswordActivity.this, "你已经错误5次，请重新登录！", Toast.LENGTH_SHORT).show();
                        logout();
                    } else {
                        // Shows the attempts left in the error colour; for example, after the
                        // second failure the tip is formatted with 5 - 2 = 3.
                        String msg = String.format(CommonUtil.getStringRes(R.string.gesture_password_error), 5 - errorCount);
                        UiHelper.setTextViewValue(tipText, msg);
                        UiHelper.setTextColorRes(tipText, R.color.password_error_red);
                    }
                }
            }

            @Override
            public void onSelectionChanged(List<Integer> pattern) {

            }
        });
    }

    /**
     * Marks the saved login as ended, blanks the stored password in "user_info", clears local IM
     * data and closes every tracked screen. It then logs out of IM and the VPN and opens the login
     * screen. An IM logout failure is only logged, so the remaining steps still run.
     */
    private void logout() {
        preferences.put("login_state", false);
        preferences.put("password", "");

        // 清除腾讯IM本地数据
        TencentImHelper.clearAllData();
        // 关闭所有界面
        ActivityStack activityStack = ActivityStack.getInstance();
        activityStack.finishAll();
        // 腾讯接口登出
        IMSessionManager im = IMSessionManager.getInstance();
        if (im != null) {
            try {
                im.logout();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // VPN接口登出
        VpnLoginManager.getInstance().logout();

        startActivity(new Intent(GesturePasswordActivity.this, LoginActivity.class));
        finish();

    }

    private void loadPassword() {
        String password = lockSettings.getPassword();
        List<Integer> passwordList = new ArrayList<>();
        if (password != null) {
            for (int i = 0; i < password.length(); i++) {
                // Subtracting 48, the character code of '0', turns each digit character into its
                // number, so a stored "1579" becomes [1, 5, 7, 9]; a null password gives an empty
                // answer list.
                passwordList.add(password.charAt(i) - 48);
            }
        }
        setupLockView(passwordList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside the settings flow the back key is swallowed, so the screen cannot be left with
        // it; from settings it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromSettings) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lockSettings.setVerifyEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                //跳登录界面
                gotoLogin();
                break;
        }
    }

    //跳登录界面
    private void gotoLogin() {
        // Opens login on top of this screen without finishing it or clearing any stored state.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
