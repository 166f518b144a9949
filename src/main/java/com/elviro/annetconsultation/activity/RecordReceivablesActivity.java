/*
 * Shows the fee, receipt note and patient heading of a consultation record passed in as a
 * serialized MedicalRecordBean under the "medicalRecordBean" intent extra. onCreate inflates the
 * layout, and registerReceivers then binds the views and fills them, so the bean field is set
 * before any click can use it. The back image only closes the screen. The return layout hands the
 * same bean, switched to record mode 3, to MedicalRecordActivity and closes this screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 问诊记录收款
 *
 */
public class RecordReceivablesActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backImage;
	private View returnLayout;
	//收费额，收据备注，针对哪个患者
	private TextView feeView, messageView, patientNameView;
	/**
	 * Read from the launching intent in registerReceivers; onClick passes this same object on.
	 */
	private MedicalRecordBean medicalRecordBean;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_record_receivables);
		registerReceivers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_receivables_record_back:
			finish();
			break;
		case R.id.ll_record_return:
			ToastUtil.showToast(CommonUtil.getStringRes(R.string.to_record));
			// The mode is set before the bean is serialized into the bundle, so the next screen
			// receives it.
			medicalRecordBean.setRECORD_MODE(3);
			Intent i = new Intent();
			i.setClass(context, MedicalRecordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("medicalRecordBean", medicalRecordBean);
			i.putExtras(bundle);
			context.startActivity(i);

			finish();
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
		returnLayout = this.findViewById(R.id.ll_record_return);
		returnLayout.setOnClickListener(this);

		Intent mIntent;
		mIntent = getIntent();
		// The intent must carry this extra, because the getters below are called on it directly.
		medicalRecordBean = (MedicalRecordBean) mIntent
				.getSerializableExtra("medicalRecordBean");
		String fee = medicalRecordBean.getFee();
		String message = medicalRecordBean.getMessage();
		String patientName = medicalRecordBean.getPatientName();
		// A non-empty name gets the ones_record text appended to it; an empty or missing name is
		// replaced entirely by the pepple_record text.
		if (!CommonUtil.isEmpty(patientName)) {
			patientName += CommonUtil.getStringRes(R.string.ones_record);
		} else {
			patientName = CommonUtil.getStringRes(R.string.pepple_record);
		}
		feeView.setText(CommonUtil.formatMoney(fee));
		messageView.setText(message);
		patientNameView.setText(patientName);

	}

}
