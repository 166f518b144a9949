/*
 * Shows a consultation record's fee, note and patient heading, as RecordReceivablesActivity does,
 * and lets the current user confirm payment for it. onCreate inflates the layout, and
 * registerReceivers reads the MedicalRecordBean from the "medicalRecordBean" extra and fills the
 * views. Tapping the receivables layout disables it and calls requestReceivables. That method
 * sends the record's redirect id and the session user id to web service 10609. The asynchronous
 * response re-enables the layout, then either opens RecordReceivablesActivity with the same extras
 * or shows a toast naming the failure.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 问诊记录Dialog
 *
 */
public class RecordReceivablesDialog extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private View receivablesLayout;
	//收费额，收据备注，针对哪个患者
	private TextView feeView, messageView, patientNameView;
	private MedicalRecordBean medicalRecordBean;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.dialog_record_receivables);
		registerReceivers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_receivables_record_back:
			finish();
			break;
		case R.id.ll_record_receivables:
			// Disabled so a second tap cannot send a duplicate request while one is pending;
			// handleResponse turns it back on.
			receivablesLayout.setClickable(false);
			requestReceivables(medicalRecordBean);
			break;
		default:
			break;
		}
	}

	private void registerReceivers() {
		backImage = (ImageView) this
				.findViewById(R.id.iv_receivables_record_back);
		backImage.setOnClickListener(this);
		patientNameView = (TextView) this
				.findViewById(R.id.tv_record_receivables_name);
		feeView = (TextView) this.findViewById(R.id.tv_record_receivables_fee);
		messageView = (TextView) this
				.findViewById(R.id.tv_record_receivables_message);
		receivablesLayout = this.findViewById(R.id.ll_record_receivables);
		receivablesLayout.setOnClickListener(this);

		Intent mIntent;
		mIntent = getIntent();
		medicalRecordBean = (MedicalRecordBean) mIntent
				.getSerializableExtra("medicalRecordBean");
		String fee = medicalRecordBean.getFee();
		String message = medicalRecordBean.getMessage();
		String patientName = medicalRecordBean.getPatientName();
		if (!CommonUtil.isEmpty(patientName)) {
			patientName += CommonUtil.getStringRes(R.string.ones_record);
		} else {
			patientName = CommonUtil.getStringRes(R.string.pepple_record);
		}
		feeView.setText(CommonUtil.formatMoney(fee));
		messageView.setText(message);
		patientNameView.setText(patientName);

	}

	private void requestReceivables(MedicalRecordBean medicalRecordBean) {
		// Only a record with a non-empty redirect id is sent; otherwise the method returns without
		// making a request.
		if (!CommonUtil.isEmpty(medicalRecordBean.getMedicalRedirectId())) {
			String[] paramNames = { "medicalRedirectId", "receiverId" };
			String[] param = { medicalRecordBean.getMedicalRedirectId(),
					SessionCache.getUserId() };
			new WebServiceTask() {
				@Override
				protected void onPostExecute(Object result) {
					String resultString = (String) result;
					handleResponse(resultString);
				}

				protected void handleResponse(String json) {
					RequestNetDataBean bean = JsonBeanParser
							.parseRequestNetData(json);
					// Re-enabled before the outcome is checked, so every response path, including
					// an unparsable one, allows another tap.
					receivablesLayout.setClickable(true);
					if (bean != null && bean.checkRequestSucces()) {
						ToastUtil.showToast(CommonUtil
								.getStringRes(R.string.receipts_success));
						// Reusing this activity's own intent and changing only its target class
						// carries the medicalRecordBean extra over to RecordReceivablesActivity.
						Intent i = getIntent();
						i.setClass(context, RecordReceivablesActivity.class);
						context.startActivity(i);
						finish();
					} else if (bean == null) {
						ToastUtil.showToast(CommonUtil
								.getStringRes(R.string.receipts_fail));
					} else if ("6002".equals(bean.getStatusCode())) {
						//说明已经收费了
						ToastUtil.showToast(CommonUtil
								.getStringRes(R.string.have_receipt));
					} else {
						ToastUtil.showToast(CommonUtil
								.getStringRes(R.string.receipts_fail));
					}
				}
			}.executeProxy(10609, paramNames, param);
		}
	}

}
