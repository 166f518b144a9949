/*
 * Lets the user set or change a payment password. In modify mode (the default when the
 * "isModifyMode" extra is missing) the user first requests a verification code for the bound
 * phone. The code the server sends back is kept in expectedIdentifyCode, and on submit it is
 * compared locally with the typed code before the password is posted as an MD5 hash. In set mode
 * the phone and code rows are hidden and only the password rules apply. A 60-second countdown
 * stops repeated code requests, and onDestroy cancels it.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordPresenter;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the TextWatcher for all four input fields and as the click listener for the back icon
 * and both buttons, so each callback has to work out which view fired.
 */
public class AccountModifyPayPasswordActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private EditText phoneEdit, identifyCodeEdit, newPasswordEdit, confirmPasswordEdit;
	private Button identifyButton, submitButton;
	/**
	 * expectedIdentifyCode stays null until a code request succeeds, and checkIdentifyCode rejects
	 * every code while it is empty.
	 */
	private String bindPhone, inputPhone, expectedIdentifyCode;
	private IdentifyCodeTimer identifyCodeTimer;

	private Boolean modifyMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_modify_pay_password);
		// If the extra is absent the value is true, so a plain launch runs the full verification
		// flow.
		modifyMode = getIntent().getBooleanExtra("isModifyMode", true);
        // The cached record for the session user must exist, because getPhone is called on it
        // directly; an empty phone means any valid number may request a code.
        bindPhone = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(SessionCache.getUserId()).getPhone();

		// This must run after modifyMode and bindPhone are set, because it hides rows or fills in
		// the phone based on them.
		registerReceivers();
	}

	@Override
	protected void onDestroy() {
		// A timer exists only after a successful code request; cancelling it stops onTick from
		// touching the button after the screen is gone.
		if (identifyCodeTimer != null) {
			identifyCodeTimer.cancel();
		}
		super.onDestroy();
	}

	private void registerReceivers() {
		initViews();

		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.modify_pay_password));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));

		backIcon.setOnClickListener(this);

		identifyButton = (Button) findViewById(R.id.btn_account_security_identifying);
		identifyButton.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_account_modify_password);
		submitButton.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.et_account_identify_phone);
		identifyCodeEdit = (EditText) findViewById(R.id.et_account_security_identify_code);

		// The button starts disabled, and onTextChanged enables it once the phone field has any
		// text.
		identifyButton.setEnabled(false);
		phoneEdit.addTextChangedListener(this);
		identifyCodeEdit.addTextChangedListener(this);

		newPasswordEdit = (EditText) findViewById(R.id.et_account_new_password);
		newPasswordEdit.addTextChangedListener(this);

		confirmPasswordEdit = (EditText) findViewById(R.id.et_account_confirm_password);
		confirmPasswordEdit.addTextChangedListener(this);

		if(!modifyMode){
			findViewById(R.id.ll_modify_pay_identify_code).setVisibility(View.GONE);
			findViewById(R.id.ll_modify_pay_phone).setVisibility(View.GONE);
			submitButton.setText(CommonUtil.getStringRes(R.string.submit));
		} else if(!CommonUtil.isEmpty(bindPhone)){
			// The watcher is already attached, so this setText fires onTextChanged and enables the
			// code button right away.
			phoneEdit.setText(bindPhone);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.btn_account_security_identifying:
			// Kept in the field so that later steps use the same number the code was requested
			// for.
			inputPhone = phoneEdit.getText().toString();
			String[] params1 = new String[] { "phoneNumber" };
			String[] values1 = new String[] { inputPhone };

			if (CommonUtil.isEmpty(inputPhone)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
				return;
			}

			if (!isPhoneValid(inputPhone)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_error));
				return;
			}

			// Checks run in order: empty, then the number format, then a match against the bound
			// phone when one is cached; the first failure shows its toast and no request is sent.
			if (!CommonUtil.isEmpty(bindPhone) && !inputPhone.equals(bindPhone)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_same));
				return;
			}


			new WebServiceTask() {

				@Override
				protected void onPostExecute(Object result) {
					// The task hands back its response here as a String; an empty result is
					// treated as a network failure.
					handleResult((String) result);
				}

				protected void handleResult(String result) {
					if (CommonUtil.isEmpty(result)) {
						ToastUtil.showToast(CommonUtil.getStringRes(R.string.net_error));
					} else if (!CommonUtil.isEmpty(JsonBeanParser.parseSecurityCode(result))) {
						// 60000 ms in total, ticking every 1000 ms, so the button is locked for
						// about a minute.
						identifyCodeTimer = new IdentifyCodeTimer(60 * 1000, 1000);
						identifyCodeTimer.start();
						ToastUtil.showToast(CommonUtil.getStringRes(R.string.accept_identifying_code));

						RequestNetDataBean requestNetDataBean = JsonBeanParser.parseRequestNetData(result);
						// The server's code is stored so that checkIdentifyCode can compare
						// against it without another request.
						expectedIdentifyCode = JsonBeanParser.getJsonString(requestNetDataBean.getData(), "securityCode");

					} else {
						ToastUtil.showToast(CommonUtil.getStringRes(R.string.get_identifying_code_error));
					}
				}
			}.executeProxy(10111, params1, values1);

			break;
		// Sends the phone, the typed code and the user id to the server, and on success writes the
		// phone into the local user record.
		case R.id.btn_account_security_instant_identify:
			inputPhone = phoneEdit.getText().toString();
			final String identifyCode = identifyCodeEdit.getText().toString();

			if (CommonUtil.isEmpty(identifyCode)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_not_empty));
				return;
			}

			if (CommonUtil.isEmpty(inputPhone)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
				return;
			}

			CustomDialog.Builder b = new CustomDialog.Builder(this);
			b.setLayoutId(R.layout.dialog_login_layout);
			// The loading dialog stays up until the response arrives, and handleResult dismisses
			// it on every branch.
			final CustomDialog dialog = b.createLoadingDialog(CommonUtil.getStringRes(R.string.on_identifying));
			dialog.show();

			String[] params = new String[] { "userId", "phoneNumber", "securityCode" };
			String[] values = new String[] { SessionCache.getUserId(), inputPhone, identifyCode };
			new WebServiceTask() {

				@Override
				protected void onPostExecute(Object result) {
					handleResult((String) result);
				}

				protected void handleResult(String result) {
					// A null bean skips the status-code branches and falls through to the generic
					// retry toast.
					RequestNetDataBean bean = JsonBeanParser.parseRequestNetData(result);
					if (null != bean && bean.checkRequestSucces()) {
                        // 将绑定的手机号保存到本地
                        UserBaseInfoDao dao = CacheDaoManager.getInstance().getServiceDao();
                        UserBaseInfoBean tempBean = dao.queryUserBaseInfo(SessionCache.getUserId());
                        tempBean.setPhone(inputPhone);
                        dao.saveUserBaseInfo(tempBean);
                    } else if (null != bean && "2031".equals(bean.getStatusCode())) {
						ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_have_binding));
                    } else if (null != bean && "2034".equals(bean.getStatusCode())) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_error));
                    } else {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_error_retry));
                        Logger.logInfo(AccountInstantIdentifyActivity.class, "错误码 = requestNetDataBean 为空");
                    }

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}.executeProxy(10115, params, values);
			break;
		case R.id.btn_account_modify_password:
			if(modifyMode) {
				// && short-circuits, so the password rules are checked and toasted only after the
				// code check passes.
				if (checkIdentifyCode() && checkNewPassword()) {
					submitPayPassword(newPasswordEdit.getText().toString());
				}
			}else {
				if (checkNewPassword()) {
					submitPayPassword(newPasswordEdit.getText().toString());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true only when the phone is non-empty, matches the pattern, equals the bound phone
	 * (if one exists), and the typed code is non-empty and equal to expectedIdentifyCode. Each
	 * failure shows exactly one toast.
	 */
	private boolean checkIdentifyCode(){
		boolean success = false;

		String identifyCode = identifyCodeEdit.getText().toString();
		// This local variable shadows the inputPhone field, so this check leaves the field
		// unchanged.
		String inputPhone = phoneEdit.getText().toString();

		if (CommonUtil.isEmpty(inputPhone)) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
		} else if (!isPhoneValid(inputPhone)) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_error));
		} else if (!CommonUtil.isEmpty(bindPhone) && !inputPhone.equals(bindPhone)) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.phone_not_same));
		} else if (CommonUtil.isEmpty(identifyCode)) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_not_empty));
		} else if(!CommonUtil.isEmpty(expectedIdentifyCode)){
			if(expectedIdentifyCode.equals(identifyCode)){
				success = true;
			}else {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_error));
			}
		}else {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.identifying_code_error));
		}

		return success;
	}

	private void submitPayPassword(String newPassowrd){
		Map<String, Object> pMap = new HashMap<>();
		pMap.put("userId", SessionCache.getUserId());
		// The password is sent only as the output of CommonUtil.md5, never as typed text.
		pMap.put("payPassword", CommonUtil.md5(newPassowrd));

		VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/setPayPassword", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Logger.logInfo(AccountModifyPasswordPresenter.class, jsonObject.toString());
				ResponseMessage<Object> responseMessage = JsonBeanParser.parseResponseMessage(jsonObject, new TypeToken<ResponseMessage<Object>>() {
				}.getType());
				// Only the code "OK" finishes the screen; any other code leaves the form filled in
				// for another try.
				if (responseMessage.getCode().equals("OK")) {
					ToastUtil.showToast(CommonUtil.getStringRes(R.string.set_password_success));
					finish();
				} else {
					ToastUtil.showToast(CommonUtil.getStringRes(R.string.set_password_fail));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Transport or HTTP errors show the same failure toast as a rejected response.
				Logger.logException(AccountModifyPayPasswordActivity.class, volleyError);
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.set_password_fail));
			}
		}, pMap);
	}


	/**
	 * Both fields must be non-empty and equal, and the password must be exactly 6 characters. For
	 * example, "12345" typed twice fails on length, while "123456" typed twice passes.
	 */
	private boolean checkNewPassword() {
		boolean success = false;

		if (newPasswordEdit.getText().toString().isEmpty() || confirmPasswordEdit.getText().toString().isEmpty()) {
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
		} else {
			String one = newPasswordEdit.getText().toString();
			String two = confirmPasswordEdit.getText().toString();
			if(!one.equals(two)) {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.two_password_no_uniformity));
			}else {
				if(one.length()!=6){
					ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_length_tip));
				}else {
					success = true;
				}
			}
		}

		return success;
	}


	private boolean isPhoneValid(String phone) {
		// Matches exactly 11 digits: a 13x, 14x, 16x, 17x, 18x or 19x prefix, or 15 followed by
		// any digit except 4, then 8 more digits. For example, "13812345678" matches and
		// "15412345678" does not.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9])|(16[0-9])|(17[0-9])|(19[0-9]))\\d{8}$";
		return Pattern.compile(telRegex).matcher(phone).matches();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This fires for any of the four watched fields but looks only at the phone and code
		// lengths.
		int phoneLength = phoneEdit.length();
		int identifyCodeLength = identifyCodeEdit.length();

		if (phoneLength == 0) {
			identifyButton.setEnabled(false);

		} else {
			identifyButton.setEnabled(true);
		}


		// Submit is enabled once both the phone and code fields hold text.
		if (phoneLength != 0 && identifyCodeLength != 0 ) {
			submitButton.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * The timer drives the outer activity's identifyButton, so it must be cancelled before the
	 * activity is destroyed.
	 */
	class IdentifyCodeTimer extends CountDownTimer {

		public IdentifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}


		@Override
		public void onTick(long millisUntilFinished) {
			// Set again on every tick, so the button stays unclickable for the whole countdown;
			// the text watcher changes only the enabled state, not this flag.
			identifyButton.setClickable(false);
			// The label shows whole seconds left; for example, millisUntilFinished of 59400
			// appends 59.
			identifyButton.setText(CommonUtil.getStringRes(R.string.re_get_identify_code) + millisUntilFinished / 1000);
			identifyButton.setBackgroundResource(R.drawable.shape_register_identify_normal_btn);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button is clickable again and shows the plain
			// re-request label.
			identifyButton.setClickable(true);
			identifyButton.setText(CommonUtil.getStringRes(R.string.re_get_identify_code));
			identifyButton.setBackgroundResource(R.drawable.shape_register_identify_focus_btn);
		}
	}
}
