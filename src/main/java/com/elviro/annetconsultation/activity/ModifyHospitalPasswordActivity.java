/*
 * Lets a doctor change the password of a hospital data account and then register that account
 * again with the user service. The hospital, an optional doctor profile and the isBindModify flag
 * come in through the launching intent. If the hospital's config asks for VPN, submitting stays
 * disabled until a successful VPN result arrives over EventBus. Submitting checks the fields,
 * rates password strength with the native checker, asks CdsManager to change the password and, on
 * success, posts the MD5 of the new password to the addDataAccount endpoint. The flags
 * passwordModified and bindSucceeded record how far this got, and onDestroy uses them to decide
 * whether to undo the hospital binding.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.HospitalEvent;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.engine.event.ValueBox;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description : 修改医院密码
 */
public class ModifyHospitalPasswordActivity extends BaseActivity implements TextWatcher {

	/**
	 * Optional doctor profile from the intent; when it is null, bindDataAccount sends empty
	 * strings for every profile field.
	 */
	private DoctorBean doctor;

	/**
	 * Strength labels under the new and repeated password fields; checkPasswordStrength fills and
	 * shows them, and they are hidden while their field is empty.
	 */
	private TextView tvHospitalName,tvNewPasswordTip,tvConfirmPasswordTip;

	/** 原密码、设置新密码、确认新密码、登录帐号 */
	private EditText etCurrentPassword, etNewPassword, etRepeatPassword, etCurrentAccount;

	/** 确认修改 */
	private TextView btnSubmit;

	/** 医院 */
	private NewHospitalBean hospital;

	/** 是主动修改还是激活帐号时修改密码 */
	private boolean isBindModify = false;

	/** 是否修改了账号密码的标识位。*/
	boolean passwordModified = false;

	/**
	 * Set only when the addDataAccount response reports OK and success; onDestroy reads it
	 * together with passwordModified.
	 */
	boolean bindSucceeded = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_modify_hospital_account_password);
		// initView must run before initIntentData, because the intent handling writes into these
		// views and switchToVpn disables btnSubmit.
		initView();
		initIntentData();
		registerReceivers();
    }

	private void registerReceivers(){
		EventBus.getDefault().register(this);
	}

	/**
	 * Receives VPN results on the main thread. Only a true value closes the loading dialog and
	 * enables submit; false is only logged and the button stays disabled, and a payload that is
	 * not a Boolean is logged as a type error.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVPNCallBack(StateWrapper wrapper) {
		Object object = wrapper.getValue();
		if (object instanceof Boolean) {
			boolean result = (Boolean) object;
			Logger.logInfo("VPN连接：" + (result ? "成功！" : "失败！"));
			if(result){
				DialogUtil.dismissLoading();
				btnSubmit.setEnabled(true);
			}
		}else{
			Logger.logInfo("VPN回调参数类型错误！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in registerReceivers, so no events reach this screen after
		// it is destroyed.
		EventBus.getDefault().unregister(this);

		// 用户在医院页面点击了修改，但是修改成功了，这种情况下不执行解绑。
		// 用户在医院页面点击了激活帐号，并且修改了，但是修改后绑定医院失败，这种情况下执行解绑。
		if(isBindModify){
			if(!passwordModified || !bindSucceeded){
				unbindHospital();
			}
		}else{
			if(passwordModified && !bindSucceeded){
				unbindHospital();
			}
		}
	}

	/**
	 * Description : 获取从医院列表页面传值过来时所带的数据
	 */
	private void initIntentData(){
		// Each level is guarded: a missing intent, hospital, config or data account stops the
		// setup quietly, leaving the account, password and doctor unset and isBindModify false.
		Intent intent = getIntent();
		if (intent != null) {
			hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
			if(hospital != null){

				UiHelper.setTextViewValue(tvHospitalName,hospital.getOrgName());

				NewHospitalBean.OrganizationConfigBean config = hospital.getOrganizationConfig();
				if(config != null){
					// 判断是否需要切换VPN
					if(config.getIsVpn()){
						switchToVpn(hospital);
					}

					NewHospitalBean.UserDataAccountBean dataAccountBean = hospital.getUserDataAccount();
					if(dataAccountBean != null){
						String serverAccount = dataAccountBean.getDataAccount();
						String serverDataToken = dataAccountBean.getDataToken();
						UiHelper.setTextViewValue(etCurrentAccount, serverAccount);

						// The flag is read only when a data account exists. In activation mode the
						// stored data token is prefilled as the current password and the field is
						// made unfocusable, so it cannot be edited.
						isBindModify = intent.getBooleanExtra("isBindModify", false);
						if(isBindModify) {	// 主动激活帐号时修改密码
							UiHelper.setTextViewValue(etCurrentPassword, serverDataToken);
						}
						etCurrentPassword.setFocusable(!isBindModify);

						// Only logged; bindDataAccount handles a null doctor by sending empty
						// profile fields.
						doctor = (DoctorBean) intent.getSerializableExtra("doctorBean");
						if(doctor == null){
							Logger.logInfo("主动修改密码时，doctorBean传入为空，后续判断");
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		initViews();
		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		titleText.setText(CommonUtil.getStringRes(R.string.modify_hospital_password));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		// Back goes through the overridden finish, which also logs the VPN out.
		backIcon.setOnClickListener(v -> finish());

		tvHospitalName = (TextView) findViewById(R.id.et_hospital_name);
		etCurrentAccount = (EditText) findViewById(R.id.et_current_hospital_account);
		etCurrentPassword = (EditText) findViewById(R.id.et_current_hospital_pwd);

		etNewPassword = (EditText) findViewById(R.id.et_new_hospital_password);
		// Both new-password fields share this activity as their TextWatcher, so each keystroke in
		// either one runs onTextChanged again; the current-password field has no watcher.
		etNewPassword.addTextChangedListener(this);

		etRepeatPassword = (EditText) findViewById(R.id.et_repeat_hospital_password);
		etRepeatPassword.addTextChangedListener(this);

		tvNewPasswordTip = (TextView) findViewById(R.id.tv_account_new_password_tip);
		tvConfirmPasswordTip = (TextView) findViewById(R.id.tv_account_confirm_password_tip);

		btnSubmit = (TextView) findViewById(R.id.tv_btn_submit);
		// Starts disabled. onTextChanged enables it once all three password fields are non-empty,
		// and onVPNCallBack enables it after a successful connection.
		btnSubmit.setEnabled(false);
		btnSubmit.setOnClickListener(v -> onSubmit());
	}

	private void onSubmit() {
		// The field rules are checked before strength. The loading dialog opens only when both
		// pass, and it is closed by modifyPassword's failure path or by the bind response.
		if (checkInput()) {
			if(!checkPasswordStrength()){
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_weak));
			}else {
				DialogUtil.showLoading(ModifyHospitalPasswordActivity.this, CommonUtil.getStringRes(R.string.on_modify_hospital_account));
				modifyPassword();
			}
		}
	}

	/**
	 * Checks the rules in order and stops at the first failure with a toast: empty new or repeat,
	 * mismatch, new equal to old. Example: old "abc1", new "abc1", repeat "abc1" passes the first
	 * two rules and fails the last.
	 */
	private boolean checkInput() {
		boolean checkResult = false;
		String oldPassword = etCurrentPassword.getText().toString();
		String newPassword = etNewPassword.getText().toString();
		String repeatPassword = etRepeatPassword.getText().toString();
		// 密码及确认密码不可为空
		if (CommonUtil.isEmpty(newPassword) || CommonUtil.isEmpty(repeatPassword)) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
		}else if (!repeatPassword.equals(newPassword)) {
			// 确认密码不正确
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.twice_password_not_same));
		}else if (oldPassword.equals(newPassword)){
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.new_password_equals_old));
		}else{
			checkResult = true;
		}
		return checkResult;
	}

	/**
	 * 修改密码
	 */
	private void modifyPassword() {
		String oldPassword = etCurrentPassword.getText().toString();
		final String newPassword = etNewPassword.getText().toString();
		// isBindModify is passed through to CdsManager. On success the rebind is started and
		// passwordModified is set. On failure the loading dialog is closed and the error code,
		// converted to int, picks the dialog.
		CdsManager.getInstance().modifyPassword(hospital, oldPassword, newPassword, isBindModify, new ResultCallback() {
			@Override
			public void onResult(Object object) {
				bindDataAccount(newPassword);
				passwordModified = true;
			}

			@Override
			public void onMessage(String errorCode) {
				DialogUtil.dismissLoading();
				Logger.logInfo(CommonUtil.errorCodeToMessage(errorCode));
				handleErrorCode(CommonUtil.toRoundedInt(errorCode));
			}
		});
	}

	/**
	 * 处理错误码
	 * @param errorCode
	 */
	private void handleErrorCode(int errorCode) {
		// Code 5 and codes 6, 55 and 57 each get a fixed message dialog; every other code gets a
		// retry dialog.
		switch (errorCode) {
			// 旧密码错误
			case 5:
				DialogUtil.showMessageDialog(ModifyHospitalPasswordActivity.this, CommonUtil.getStringRes(R.string.old_password_error), getResources().getString(R.string.old_password_err));
				break;
			// 服务器超时
			case 6:
			case 55:
			case 57:
				DialogUtil.showMessageDialog(ModifyHospitalPasswordActivity.this, CommonUtil.getStringRes(R.string.power_verify_fail),
						CommonUtil.getStringRes(R.string.server_outtime_err));
				break;
			default:
				showRetryDialog();
				break;
		}
	}

	private void showRetryDialog(){
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(ModifyHospitalPasswordActivity.this);
		dialogBuilder.setLayoutId(R.layout.view_base_dialog);
		// Retry calls modifyPassword directly with the current field values, skipping checkInput
		// and the strength check.
		dialogBuilder.setConfirmButton(CommonUtil.getStringRes(R.string.retry_test),
				(dialog1, which) -> {
					dialog1.dismiss();
					modifyPassword();
				});
		dialogBuilder.setTitle(CommonUtil.getStringRes(R.string.modify_fail));
		dialogBuilder.setContent(CommonUtil.getStringRes(R.string.confirm_link_right_network));
		dialogBuilder.createMessageDialog().show();
	}

	/**
	 * Shown when the rebind fails after the password change. Confirming posts the bind again with
	 * the current new-password text. Cancelling only logs, so bindSucceeded stays false and
	 * onDestroy then unbinds as its flags dictate.
	 */
	private void showBindFailDialog() {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(ModifyHospitalPasswordActivity.this);
		dialogBuilder.setLayoutId(R.layout.view_base_dialog);
		dialogBuilder.setConfirmButton(CommonUtil.getStringRes(R.string.binding_again), (dialog, which) -> {
            dialog.dismiss();
            bindDataAccount(etNewPassword.getText().toString());
        });
		dialogBuilder.setCancelButton(CommonUtil.getStringRes(R.string.cancel_binding),
				(dialog, which) -> {
					Logger.logInfo("修改主机后台密码失败，并选择了否");
					dialog.dismiss();
				});
		dialogBuilder.setTitle(CommonUtil.getStringRes(R.string.bind_fail));
		dialogBuilder.setContent(CommonUtil.getStringRes(R.string.account_password_modify_success));
		dialogBuilder.createMessageDialog().show();
	}

	/**
	 * Sends CDS a bind request with the flag false, using the data account, the MD5 of the
	 * new-password field and the hospital's CDS address, port and third-party validation flag; the
	 * outcome is only logged.
	 */
	private void unbindHospital() {
		String account = hospital.getUserDataAccount().getDataAccount();

		String newPassword = etNewPassword.getText().toString();
		//md5加密后的密码
		String md5Pwd = CommonUtil.md5(newPassword);

		if(hospital == null){
			Logger.logInfo("hospital == null");
			return;
		}

		NewHospitalBean.OrganizationConfigBean config =
                hospital.getOrganizationConfig();
		if(config == null){
			Logger.logInfo("organizationConfig == null");
			return;
		}

		String cdsIp = config.getCdsIp();
		int cdsPort = config.getCdsPort();
		Boolean isThirdPartyValidation = config.getIsThirdPartyValidation();

		// The loading dialog is closed in both callbacks of the request below.
		DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_identify_account));

		// 请求CDS解除绑定
		CdsManager.getInstance().bindHospital(account, md5Pwd, cdsIp,
				cdsPort, false,isThirdPartyValidation,
                new ResultCallback() {

					@Override
					public void onResult(Object object) {
						DialogUtil.dismissLoading();
						Logger.logInfo("取消绑定医院成功");
					}

					@Override
					public void onMessage(String errorCode) {
						DialogUtil.dismissLoading();
						Logger.logInfo(errorCode);
					}
				});

	}

	/**
	 * 绑定数据账号
	 */
	private void bindDataAccount(final String password) {
		// Both branches send the same set of keys. Without a doctor the profile keys carry empty
		// strings. The dataToken is the MD5 of the password, not the plain text.
		HashMap<String, String> paramsMap = new HashMap<>();
		if(doctor == null){
			paramsMap.put("userId", SessionCache.getUserId());
			paramsMap.put("orgCode", hospital.getOrgCode());
			paramsMap.put("dataAccount", hospital.getUserDataAccount().getDataAccount());
			paramsMap.put("dataToken", CommonUtil.md5(password));
			paramsMap.put("gender","");
			paramsMap.put("name","");
			paramsMap.put("orgName",hospital.getOrgName());
			paramsMap.put("deptCode","");
			paramsMap.put("deptName","");
			paramsMap.put("office","");
			paramsMap.put("goodAt","");
			paramsMap.put("idNumber","");
			paramsMap.put("licenceNo","");
		}else{
			paramsMap.put("userId", SessionCache.getUserId());
			paramsMap.put("orgCode", hospital.getOrgCode());
			paramsMap.put("dataAccount", hospital.getUserDataAccount().getDataAccount());
			paramsMap.put("dataToken", CommonUtil.md5(password));
			paramsMap.put("gender",doctor.getGender());
			paramsMap.put("name",doctor.getName());
			paramsMap.put("orgName",hospital.getOrgName());
			// As mapped here, deptCode comes from getOffice and office comes from getRole.
			paramsMap.put("deptCode",doctor.getOffice());
			paramsMap.put("deptName",doctor.getOfficeName());
			paramsMap.put("office",doctor.getRole());
			paramsMap.put("goodAt",doctor.getGoodAt());
			paramsMap.put("idNumber",doctor.getIdNumber());
			paramsMap.put("licenceNo",doctor.getLicenceNo());

		}

		String bindUrl = "http://203.0.113.10:9876/v1/users/addDataAccount";

		// Success needs both code "OK" and message "success". Any other response, or a request
		// error, opens the bind-fail dialog so the user can try again.
		VolleyClient.getInstance().postMap(bindUrl, response -> {
			Logger.logInfo(response.toString());
			Type type = new TypeToken<ResponseMessage<Object>>(){}.getType();
			ResponseMessage<Object> message = JsonBeanParser.parseResponseMessage(response, type);
			DialogUtil.dismissLoading();
			if ("OK".equals(message.getCode()) && "success".equals(message.getMessage())) {
				// On success the org is added to AllowList, the session is saved and reset, and
				// bindSucceeded is set before finish, so onDestroy skips the unbind.
				AllowList.add(hospital.getOrgCode());
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.modify_password_success));

                saveUserSession(password, hospital.getOrgCode());
                bindSucceeded = true;

				// The two events are posted only in activation mode.
				if(isBindModify) {
					// 发送修改成功事件
					EventBus.getDefault().post(new HospitalEvent(hospital));
					EventBus.getDefault().post(new ValueBox("ModifySuccess"));
				}

				finish();
				// 后台返回错误信息，绑定失败则提示可重试，点击重试后重新走一遍逻辑
			}else{
                showBindFailDialog();
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.modify_password_fail));
			}

		}, error -> {
            Logger.logInfo(error.getMessage());
            //绑定失败
            showBindFailDialog();
		}, paramsMap);
	}

	/**
	 * 保存用户密码并重置Session
	 * @param psd 密码
	 * @param orgCode 当前医院CODE
	 */
	private void saveUserSession(String psd, String orgCode) {
		// The local hospital record is updated only when the changed hospital is the session's
		// current one, and it stores the password exactly as passed in. The session is reset in
		// every case.
		if (orgCode != null && SessionCache.getOrgCode().equals(orgCode)) {	// 修改的是当前医院的账号
			DaoManager.getInstance().getHospitalDao().updateDataToken(orgCode,psd);
		}
		SessionCache.reset();
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is routed through the header back icon's click, so it follows the same
        // finish path; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View backView = findViewById(R.id.iv_basehead_back);
            backView.performClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	//true 为强，false 为弱
	private boolean checkPasswordStrength(){
		// Rates each non-empty field with the native checker: 1 or 2 count as strong and 0 as
		// weak. Any other return keeps the old tip text but still shows it, and counts as weak.
		// Returns true only when both fields rate 1 or 2; for example, new rated 2 and repeat
		// rated 0 gives false.
		Boolean checkResult=false;
		Boolean newPasswordStrong=false;
		Boolean repeatPasswordStrong=false;
		int passwordLen = etNewPassword.length();
		int repeatLen = etRepeatPassword.length();
		// A new checker instance is made on every call, and this method runs on every keystroke.
		DcmtkJni dcmtkJni=new DcmtkJni();
		if(passwordLen > 0){
			int nRet = dcmtkJni.CheckPasswordSafetyLevel(etNewPassword.getText().toString());
			switch (nRet){
				case 0://'密码强度：弱 '
					tvNewPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
					newPasswordStrong=false;
					tvNewPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
					break;
				case 1:
					tvNewPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
					tvNewPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
					newPasswordStrong=true;
					break;
				case 2:
					tvNewPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
					tvNewPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
					newPasswordStrong=true;
					break;
			}
			tvNewPasswordTip.setVisibility(View.VISIBLE);
		} else {
			tvNewPasswordTip.setVisibility(View.GONE);
		}
		if(repeatLen > 0){
			int nRet = dcmtkJni.CheckPasswordSafetyLevel(etRepeatPassword.getText().toString());
			switch (nRet){
				case 0://'密码强度：弱 '
					tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_no));
					tvConfirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
					break;
				case 1:
					tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_mid));
					tvConfirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
					repeatPasswordStrong=true;
					break;
				case 2:
					tvConfirmPasswordTip.setText(CommonUtil.getStringRes(R.string.password_good));
					tvConfirmPasswordTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
					repeatPasswordStrong=true;
					break;
			}
			tvConfirmPasswordTip.setVisibility(View.VISIBLE);
		} else {
			tvConfirmPasswordTip.setVisibility(View.GONE);
		}
		if(newPasswordStrong&&repeatPasswordStrong){
			checkResult=true;
		}
		return checkResult;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for edits in either watched field. Because the current password has no watcher, the
		// button state is worked out again only when a new-password field changes.
		int passwordLen = etNewPassword.length();
		int repeatLen = etRepeatPassword.length();
		int oldPasswordLen = etCurrentPassword.length();
		if(passwordLen == 0){
			tvNewPasswordTip.setVisibility(View.GONE);
		}
		if(repeatLen == 0){
			tvConfirmPasswordTip.setVisibility(View.GONE);
		}
		if(repeatLen != 0 && passwordLen != 0 && oldPasswordLen != 0)
			btnSubmit.setEnabled(true);
		else {
			btnSubmit.setEnabled(false);
		}
		// Refreshes the strength tips while typing; the result is ignored here and checked again
		// on submit.
		checkPasswordStrength();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 切换VPN
	 * @param hospital
	 */
	private void switchToVpn(NewHospitalBean hospital){
		// Submit stays disabled until onVPNCallBack reports a successful connection. The VPN
		// address, port and credentials come from the hospital's organization config.
		btnSubmit.setEnabled(false);
		NewHospitalBean.OrganizationConfigBean config =
                hospital.getOrganizationConfig();
		Logger.logInfo("修改医院权限账号密码页面，切换VPN");
		VpnLoginManager.getInstance().login(ModifyHospitalPasswordActivity.this,config.getVpnIp(),
				config.getVpnPort(),config.getVpnUsername(),config.getVpnPassword());

	}

	@Override
	public void finish() {
		// Every finish logs the VPN out, whether it comes from back, a successful rebind or
		// elsewhere, including when no VPN login was started.
		super.finish();
		VpnLoginManager.getInstance().logout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent attrs) {
		super.onActivityResult(requestCode, resultcode, attrs);
		// Only the request and result codes are forwarded; the returned intent is not passed on.
		VpnLoginManager.getInstance().handleActivityResult(requestCode, resultcode);
	}

}
