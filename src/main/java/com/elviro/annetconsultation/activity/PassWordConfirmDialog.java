/*
 * Asks for a payment password in a grid input and shows the fee from the "payNum" extra. When the
 * grid is full, the password is checked through WebServiceTask with proxy code 10124, sent with
 * the user id and the password. On success it closes any open ChatActivity and
 * MedicalRecordActivity, starts ChatActivity again for the shared user, and finishes. On failure
 * it clears the grid for another try.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class PassWordConfirmDialog extends BaseActivity implements
		View.OnClickListener, GridPasswordView.OnPasswordChangedListener {

	private GridPasswordView passwordView;
	private ImageView backButton;
	private Intent sourceIntent;
	private String shareUserId;
	private String payNum;
	private TextView feeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wx_paw);

		// The incoming intent is kept so its extras can be carried on to ChatActivity after the
		// check.
		sourceIntent  = getIntent();
		shareUserId = getIntent().getStringExtra("shareUserId");
		payNum = sourceIntent.getStringExtra("payNum");
		registerReceivers();
	}

	/**
	 * Binds the password grid, the back icon and the fee label, and attaches their listeners.
	 */
	private void registerReceivers() {

		passwordView = (GridPasswordView) findViewById(R.id.view_password);
		passwordView.setOnPasswordChangedListener(this);

		backButton = (ImageView) findViewById(R.id.iv_creat_record_paw_back);
		backButton.setOnClickListener(this);

		feeText = (TextView) findViewById(R.id.tv_record_fee);
		// The label is the unit string followed by payNum as formatted by CommonUtil.formatMoney.
		feeText.setText(CommonUtil.getStringRes(R.string.balance_show_unit)+ CommonUtil.formatMoney(payNum));
	}

	@Override
	public void onTextChanged(String psw) {
		
		Logger.logInfo("密码改变");
		
	}

	@Override
	public void onInputFinish(String psw) {
		
		Logger.logInfo("显示密码");
		verifyPayPassword(psw);
		
	}

	@SuppressLint("StaticFieldLeak")
	private void verifyPayPassword(final String psw) {

		String []keys = {"userId","payPassword"};
		String []values = {SessionCache.getUserId(), psw};

		new WebServiceTask() {

			@Override
			protected void onPostExecute(Object result) {
				handleResult( (String) result);
			}

			protected void handleResult(String result) {

				RequestNetDataBean requestNetDataBean = JsonBeanParser.parseRequestNetData(result);
				// A reply that cannot be parsed counts as a wrong password.
				if(requestNetDataBean != null && requestNetDataBean.checkRequestSucces()) {
					ToastUtil.show(CommonUtil.getStringRes(R.string.password_right));
					// Open chat and medical-record screens are closed so that only the new
					// ChatActivity stays on the stack.
					ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
					ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());

					// Reusing sourceIntent keeps every extra it arrived with; sessionId and
					// sessionType are added or overwritten.
					sourceIntent.setClass(PassWordConfirmDialog.this, ChatActivity.class);
					sourceIntent.putExtra("sessionId",shareUserId);
					sourceIntent.putExtra("sessionType", 0);
					startActivity(sourceIntent);
					PassWordConfirmDialog.this.finish();
				} else {
					ToastUtil.show(CommonUtil.getStringRes(R.string.password_input_error));
					// The grid is cleared so the user can type again without deleting digits.
					passwordView.clearPassword();
				}
			}

		}.executeProxy(10124, keys,values);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_creat_record_paw_back:
			this.finish();
			break;

		default:
			break;
		}

	}

}
