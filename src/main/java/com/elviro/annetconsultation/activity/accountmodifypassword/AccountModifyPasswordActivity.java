/*
 * Lets a user change the account password. Three inputs (old, new and confirmation) share one
 * TextWatcher, which enables the submit button once all three are non-empty and redraws the
 * strength tips for the new and confirmation fields using a native checker. On submit, onClick
 * validates the inputs in a fixed order, takes the user id from the launching intent or from the
 * session, and hands the request to AccountModifyPasswordPresenter. The presenter answers through
 * onModifySuccess, which saves the new password and closes the screen, or through onModifyFailed,
 * which shows the server message.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 修改密码界面
 */
public class AccountModifyPasswordActivity extends MVPBaseActivity<AccountModifyPasswordContract.AccountModifyPasswordView,
        AccountModifyPasswordPresenter> implements TextWatcher, View.OnClickListener, AccountModifyPasswordContract.AccountModifyPasswordView {
    /**
     * 旧密码
     */
    private EditText      oldPasswordEdit;
    /**
     * 新密码
     */
    private EditText      newPasswordEdit;
    /**
     * 重复确认密码
     */
    private EditText      confirmPasswordEdit;
    /**
     * 确认修改按钮
     */
    private Button        submitButton;
    /**
     * 密码安全性校验，弱：0，中：1，强：2
     */
    private DcmtkJni      safetyChecker;
    /**
     * 密码安全校验提示
     */
    private TextView      newPasswordTip;
    /**
     * 重复密码安全校验提示
     */
    private TextView      confirmPasswordTip;
    /**
     * 传递userId标识
     */
    private String        userId       = "";
    /**
     * Set true in onCreate only when the "userId" extra is non-empty; onClick then sends that id
     * instead of the session's user id.
     */
    private Boolean       hasUserId  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_modify_password);
        // getStringExtra returns null when the extra is absent, so userId can be null here;
        // CommonUtil.isEmpty decides whether it counts as present.
        userId = getIntent().getStringExtra("userId");
        if(!CommonUtil.isEmpty(userId))
        {
            hasUserId = true;
        }
        initViews();

        // Created after initViews, although the text listeners are already attached there;
        // checkPasswordStrength dereferences it, so it must exist before any text change reaches
        // onTextChanged.
        safetyChecker = new DcmtkJni();
    }

    /**
     * 初始化View
     */
    protected void initViews() {
        super.initViews();

        // headBar, backIcon, rightIcon and titleText are not declared in this class; they come
        // from MVPBaseActivity and are used only after super.initViews().
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText,
                (Object) CommonUtil.getStringRes(R.string.modify_password));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        // The same TextWatcher (this activity) is attached to all three fields, so an edit in any
        // of them re-runs onTextChanged.
        oldPasswordEdit = (EditText) findViewById(R.id.et_account_old_password);
        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit = (EditText) findViewById(R.id.et_account_new_password);
        newPasswordEdit.addTextChangedListener(this);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_account_confirm_password);
        confirmPasswordEdit.addTextChangedListener(this);
        submitButton = (Button) findViewById(R.id.btn_account_modify_password);
        submitButton.setOnClickListener(this);

        newPasswordTip = (TextView) findViewById(R.id.tv_account_new_password_tip);
        confirmPasswordTip = (TextView) findViewById(R.id.tv_account_confirm_password_tip);

        // Starts disabled; onTextChanged enables it only when all three fields hold at least one
        // character.
        submitButton.setEnabled(false);
    }

    /**
     * 监听事件处理
     */
    @Override
    public void onClick(View v) {
        String oldPassword = "";
        String newPassword = "";
        String confirmPassword = "";
        switch (v.getId()) {
            case R.id.btn_account_modify_password:

                oldPassword= oldPasswordEdit.getText().toString();
                newPassword= newPasswordEdit.getText().toString();
                confirmPassword= confirmPasswordEdit.getText().toString();

                // Checks run in this order: empty old password, empty new password, empty
                // confirmation, mismatch, then strength. The first failure shows its toast and
                // breaks out of the switch, so one tap shows at most one message.
                if (oldPassword == null || "".equals(oldPassword)) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.old_password_not_empty));
                    break;
                } else if (newPassword == null || "".equals(newPassword)) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.new_password_not_empty));
                    break;
                } else if (confirmPassword == null || "".equals(confirmPassword)) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.re_input_password));
                    break;
                } else if (!confirmPassword.equals(newPassword)) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.two_password_no_uniformity));
                    break;
                } else if (!checkPasswordStrength()) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.password_weak));
                    break;
                }

                String realUserId ="";
                // An id passed in the intent wins; otherwise the logged-in user's id from
                // SessionCache is used.
                if(hasUserId)
                {
                    realUserId = userId;
                }else {
                    realUserId =SessionCache.getUserId();
                }
                //调用接口修改密码
                presenter.modifyPassword(realUserId, oldPassword, newPassword);
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 密码修改框里的内容发生改变触发
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for edits in any of the three fields. The button is enabled only while none of them
        // is empty, whatever their strength; strength is checked later in onClick.
        submitButton.setEnabled(confirmPasswordEdit.length() != 0 && newPasswordEdit.length() != 0
                && oldPasswordEdit.length() != 0);

        // Called only to refresh both tips; the returned flag is ignored here.
        checkPasswordStrength();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 校验密码强度
     *
     * @return boolean
     */
    private boolean checkPasswordStrength() {
        Boolean isNewPasswordSafe = false;
        Boolean isConfirmSafe = false;
        String newPassword;
        String confirPassword;
        // Each field is rated on its own. A non-empty field shows a tip whose text and background
        // follow its level, and an empty field hides its tip and counts as unsafe.
        int newLength = newPasswordEdit.length();
        int confirmLength = confirmPasswordEdit.length();
        if (newLength > 0) {
            newPassword = newPasswordEdit.getText().toString();
            int level = safetyChecker.CheckPasswordSafetyLevel(newPassword);
            // Level 0 counts as unsafe, and levels 1 and 2 count as safe. Any other value leaves
            // the previous tip text in place, shows the tip and keeps the flag false.
            if (level == 0) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                isNewPasswordSafe = false;
            } else if (level == 1) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isNewPasswordSafe = true;
            } else if (level == 2) {
                newPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                newPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isNewPasswordSafe = true;
            }
            newPasswordTip.setVisibility(View.VISIBLE);
        } else {
            newPasswordTip.setVisibility(View.GONE);
            isNewPasswordSafe = false;
        }

        // Same rating as above, applied to the confirmation field and its own tip.
        if (confirmLength > 0) {
            confirPassword = confirmPasswordEdit.getText().toString();
            int level = safetyChecker.CheckPasswordSafetyLevel(confirPassword);
            if (level == 0) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
                isConfirmSafe = false;
            } else if (level == 1) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isConfirmSafe = true;
            } else if (level == 2) {
                confirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
                confirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isConfirmSafe = true;
            }
            confirmPasswordTip.setVisibility(View.VISIBLE);
        } else {
            confirmPasswordTip.setVisibility(View.GONE);
            isConfirmSafe = false;
        }

        // True only when both fields are non-empty and rated 1 or 2; for example, a new password
        // rated 2 with an empty confirmation gives false.
        if (isNewPasswordSafe && isConfirmSafe) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 修改成功
     */
    @Override
    public void onModifySuccess() {
        // Before the toast and finish, stores the text currently in the new-password field under
        // the "password" key via PreferenceHelper.
        PreferenceHelper.getInstance().putString("password", newPasswordEdit.getText().toString());
        ToastUtil.show(CommonUtil.getStringRes(R.string.modify_password_success));
        finish();
    }

    /**
     * 修改失败
     */
    @Override
    public void onModifyFailed(String code, String errorMessage) {
        // Only the message is shown; the error code is passed in but not used here.
        ToastUtil.show(errorMessage);
    }
}
