/*
 * Shows the text of one medical record, fetched from CDS in the background using the EMRID in the
 * launching intent. The header shows the patient's name, bed and age from the consultation cache
 * when consultationMode is 1, and from the focused-patient cache otherwise. Each resume puts a
 * watermark with the selected hospital description over the scroll view. A double tap on the text
 * switches its size between 16 and 24.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 病历
 */
public class NewEmrActivity extends BaseActivity implements View.OnClickListener{
	private ScrollView emrScrollView;//病历纵向滚动控件

	private TextView emrTextView;//病历文本控件

	private TextView noDataView;

	/** 当前会诊状态标识 */
	private int consultationMode;

	/** 上一次点击事件的时间戳 */
	private long firstClickTime = 0;

	/** 当前点击事件的时间戳 */
	private long secondClickTime = 0;

	/**
	 * Current text size in sp, switched by toggleTextSize.
	 */
	private int emrTextSize=16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_emr);
		initView();
		loadEmrData();
	}

    private void initView(){
		initViews();
		headBar.setBackgroundResource(R.color.common_bg_gray);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		titleLayout.setVisibility(View.GONE);
		Intent intent = getIntent();
		// Any value other than 1, including a missing extra, selects the focused-patient cache.
		consultationMode = intent.getIntExtra("consultationMode", 0);
		String emrName = intent.getStringExtra("EMRNAME");
		if (consultationMode == 1) {
			patientName.setText(ConsultationCache.getPatientName());
			UiHelper.setBedNameText(patientBedId, ConsultationCache.getBedNo());
			patientAge.setText(ConsultationCache.getPatientAge());
		}else{
			patientName.setText(FocusPatientCache.getPatientName());
			UiHelper.setBedNameText(patientBedId, FocusPatientCache.getBedNo());
			patientAge.setText(FocusPatientCache.getAge());
		}

		emrSummaryLayout.setVisibility(View.VISIBLE);
		// An empty EMRNAME falls back to the general record title.
		if(CommonUtil.isEmpty(emrName)){
			emrTitle.setText(CommonUtil.getStringRes(R.string.medical_emr));
		}else{
			emrTitle.setText(emrName+"");
		}
		backIcon.setOnClickListener(this);
		rightIcon.setVisibility(View.INVISIBLE);

		backIcon.setOnClickListener(this);

		emrScrollView = (ScrollView) findViewById(R.id.sv_item_emr);
		emrTextView = (TextView) findViewById(R.id.tv_emr);
		emrTextView.setOnClickListener(this);

		noDataView = (TextView) findViewById(R.id.tv_emr_item_no_data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EmrTextSizeHelper emrTextSizeHelper=new EmrTextSizeHelper();
		// Applied on every resume, not only once at creation.
		emrTextSizeHelper.applyWatermark(NewEmrActivity.this,emrScrollView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
	}

	private void loadEmrData(){
		DialogUtil.showProgress(this);

		new WebServiceTask<Object, Void, String>() {

			@Override
			protected String doInBackground(Object... params) {
				// Returns null when EMRID is missing or the CDS request fails; onPostExecute
				// treats null and empty the same way.
				if (params == null) {
					return "";
				}

				String emrContent = null;
				Intent intent = NewEmrActivity.this.getIntent();
				String emrId = intent.getStringExtra("EMRID");

				// Read from the intent again here, separately from the field set in initView.
				int consultationMode = intent.getIntExtra("consultationMode", 0);

				if (!CommonUtil.isEmpty(emrId)) {
					CDSRequestResult result = CdsRequester.getInstance().getEmrContent(emrId, consultationMode);

					if (result != null && result.isRequestSuccess()) {
						emrContent = result.getData();
					}
				}

				return emrContent;
			}

			@Override
			protected void onPostExecute(String result) {

				DialogUtil.dismissLoading();

				if (!CommonUtil.isEmpty(result)) {
					emrScrollView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					emrTextView.setText(result);
				}else{
					emrScrollView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);

					// The no-data message is different while a video call is in progress.
					if (CCPApplication.getInstance().isInVideoCall()) {
						UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
					} else {
						UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
					}

					Logger.logInfo(NewEmrActivity.class, "get emrData by emrId is fail");
				}
			}

		}.executeProxy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_basehead_back:
				finish();
				break;
			case R.id.tv_emr:
				toggleTextSize();
				break;
			default:
				break;
		}
	}

	//切换字体大小：两次点击间隔小于1秒时在16和24之间切换
	private void toggleTextSize() {
		// Works as a pair of clicks, because secondClickTime is always 0 on entry. First click:
		// interval is 0, so only firstClickTime is recorded. Next click: interval is negative, so
		// the time since firstClickTime is measured and the size switches only if it is under 1000
		// ms, and both times are cleared. Example: clicks at t and t+400 ms switch 16 to 24;
		// clicks at t and t+1500 ms only clear, and a third click starts a new pair.
		long interval = secondClickTime - firstClickTime;
		if (interval != 0 && interval <= 1000) {
			secondClickTime = System.currentTimeMillis();
			if (secondClickTime - firstClickTime < 1000) {
				emrTextSize = emrTextSize == 16 ? 24 : 16;
				// The one-argument setTextSize takes the value in sp.
				emrTextView.setTextSize(emrTextSize);
			}
			firstClickTime = 0;
			secondClickTime = 0;
		} else {
			firstClickTime = System.currentTimeMillis();
			secondClickTime = 0;
		}
	}

}
