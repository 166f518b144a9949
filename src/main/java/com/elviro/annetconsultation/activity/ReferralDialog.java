/*
 * Collects a non-empty message from an edit field and returns it to the calling activity as a
 * result. Clear closes the dialog without setting a result. Submit shows a toast and leaves the
 * dialog open when the text is empty; otherwise it sets RESULT_OK with the text under
 * "referralMessage" and closes.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class ReferralDialog extends BaseActivity implements View.OnClickListener {

	private TextView clearView, submitView;
	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_referral_edit);

		initView();
	}

	private void initView() {
		clearView = (TextView) this.findViewById(R.id.tv_clear);
		submitView = (TextView) this.findViewById(R.id.tv_submit);
		messageEdit = (EditText) this.findViewById(R.id.et_referral_message);
		clearView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear:
			finish();
			break;
		case R.id.tv_submit:
			String message = messageEdit.getText().toString();
			if (CommonUtil.isEmpty(message)) {
				ToastUtil.showToast(CommonUtil
						.getStringRes(R.string.refuse_reason_not_empty));
			} else {
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				intent.putExtra("referralMessage", message);
				// The result goes to whichever activity started this one for a result; the class
				// set above does not route it.
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}

	}

}
