/*
 * Shows lab reports one per page in a ViewPager, each page listing its test items, with a header
 * giving position, total, examine times and report time. Where the data comes from depends on the
 * CDS version. Below 2.1, the report list from the intent extras is used directly. From 2.1 up,
 * loadRemoteData fetches lab content on a background thread, rebuilds the list from the returned
 * XML, optionally keeps only exception items, and picks the report whose time equals labTime.
 * Swipes, the arrow buttons and initPager all move currentIndex and refresh the header through
 * updateHeader. consultationMode selects which caches supply the patient data and the CDS version.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ExamineDetailAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class LisExamineDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView examineTypeView;
	private TextView examineTimesView;
	private TextView reportTimeView;
	private TextView indexView;
	private TextView dataCountView;
	private ImageView leftArrow, rightArrow;
	private ViewPager viewPager;
	private ExamineDetailPagerAdapter pagerAdapter;
	private LisTimeBean currentBean;
	private ListView examineListView;
	private ExamineDetailAdapter examineAdapter;
	private Context context;
	private List<LisTimeBean> beanList;

	private LinearLayout contentLayout;
	/**
	 * When true, the remote list is filtered down to exception items and tapping an item on a page
	 * does nothing.
	 */
	private boolean isException = false;
	/**
	 * Sent as the lab name to CdsRequester.getLabContent. labTime is compared with each report
	 * time to choose the starting page.
	 */
	private String labName;
	private String labTime;
	// 默认用1.0版本
	private double version = 1.0;
	// 当前位置
	private int currentIndex = 0;
	// 检验项目记录总数
	private int totalCount;

	/**
	 * 0 reads the patient from FocusPatientCache and the version from SessionCache. 1 reads both
	 * from ConsultationCache. Any other value shows no patient info and takes the version from
	 * ConsultationCache.
	 */
	private int consultationMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lis_examine_detail);
		context = this;
		// Read before initDetailViews because that method chooses the patient cache by mode.
		// initData reads it again.
		consultationMode = getIntent().getIntExtra("consultationMode", 0);
		// Views must exist before initData, because initPager and updateHeader use
		// viewPager and the header text views.
		initDetailViews();
		initData();
	}

	private void initData() {
		// An empty bean so that updateHeader always has an object, even when no report matches.
		currentBean = new LisTimeBean();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras, beanList stays null, and neither the local branch nor the remote
			// branch fills the pager.
			beanList = (List<LisTimeBean>) extras.getSerializable("lisTimeBeans");
			isException = extras.getBoolean("isException", false);
			labName = extras.getString("strLabName", "");
			labTime = extras.getString("strLabTime", "");
		}

		consultationMode = intent.getIntExtra("consultationMode", 0);

		if (consultationMode == 0) {
			version = SessionCache.getCdsVersion();
		} else {
			version = ConsultationCache.getCdsVersion();
		}

		if (version >= 2.1) {
			loadRemoteData();
		} else {
			if (beanList != null && beanList.size() > 0) {
				totalCount = beanList.size();
				// Defaults to the last report. For example, five reports with no currentPosition
				// extra give index 4, and the header shows 5 of 5.
				currentIndex = intent.getIntExtra("currentPosition", beanList.size() - 1);
				currentBean = beanList.get(currentIndex);
			}
			initPager();
		}
	}

	private void initPager() {
		if (beanList != null && beanList.size() > 0) {
			// Keeps two pages on each side of the current page alive.
			viewPager.setOffscreenPageLimit(2);
			// Created only once. Later calls reuse it, and because the adapter reads the beanList
			// field directly, a list replaced by loadRemoteData is still seen.
			if (pagerAdapter == null) {
				pagerAdapter = new ExamineDetailPagerAdapter(context);
				viewPager.setAdapter(pagerAdapter);
			}
			viewPager.setCurrentItem(currentIndex);
			// Reading the position back keeps currentIndex equal to the page the pager accepted.
			// ViewPager clamps out-of-range items, so an index of totalCount left by an unmatched
			// labTime becomes totalCount - 1.
			currentIndex = viewPager.getCurrentItem();
			currentBean = beanList.get(currentIndex);
			updateHeader(currentBean);
			UiHelper.setTextViewValue(examineTypeView,
					currentBean.getExamineType());
		}

		// Registered even when the list is empty. It keeps currentIndex and currentBean in step
		// with swipes.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentIndex = arg0;
				currentBean = beanList.get(currentIndex);
				updateHeader(currentBean);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 加载远程数据，主要是CDS2.1数据
	 */
	private void loadRemoteData() {
		// doInBackground runs off the main thread and writes beanList, totalCount, currentIndex
		// and currentBean. initPager reads these fields in onPostExecute once the task completes.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				DialogUtil.showLoading(LisExamineDetailActivity.this);
			};

			@Override
			protected Object doInBackground(Object... arg0) {
				CDSRequestResult result = CdsRequester.getInstance().getLabContent(
						labName, "", consultationMode);
				// Requires a non-empty list from the intent and a non-null result. The intent list
				// and the XML data are passed to XmlUtil.fillLisTimeBeans, and its return value
				// replaces beanList.
				if (beanList != null && beanList.size() >= 1 && result != null) {
					String data = result.getData();
					if (!CommonUtil.isEmpty(data)) {
						beanList = XmlUtil
								.fillLisTimeBeans(data, beanList);
						// Filtering runs after the list is filled, so totalCount below counts only
						// the reports that remain.
						if (isException)
							beanList = filterExceptions(beanList);
						totalCount = beanList.size();
						// Finds the report whose time equals labTime. If none matches,
						// currentIndex ends at totalCount and currentBean stays the empty bean
						// from initData.
						currentIndex = 0;
						for (LisTimeBean bean : beanList) {
							if (bean.getReportTime().equals(labTime)) {
								currentBean = beanList.get(currentIndex);
								break;
							}
							currentIndex++;
						}
						return beanList;
					}
				}
				// A null return skips initPager in onPostExecute, so the pager stays empty once
				// the loading dialog closes.
				return null;
			};

			@Override
			protected void onPostExecute(Object result) {
				DialogUtil.dismissLoading();
				if (result != null && ((List<LisTimeBean>) result).size() >= 1) {
					initPager();
				}
			};
		};
		task.execute();
	}

	/**
	 * 只保留isException不为空的检验数据，并去掉没有检验数据的记录（全部没有时保留原记录）.
	 *
	 * @param originList the origin list
	 * @return the list
	 */
	private List<LisTimeBean> filterExceptions(List<LisTimeBean> originList) {
		// First pass: each report's item list is replaced by only the items whose isException is
		// non-empty.
		for (LisTimeBean LtBean : originList) {
			List<LisDataBean> tempBeans = new ArrayList<LisDataBean>();
			for (LisDataBean ldBean : LtBean.getBeans()) {
				if (!CommonUtil.isEmpty(ldBean.getIsException())) {
					tempBeans.add(ldBean);
				}
			}
			LtBean.setBeans(tempBeans);
		}

		List<LisTimeBean> result = new ArrayList<LisTimeBean>();
		// Second pass: keeps the reports that still have items. For example, three reports with 2,
		// 0 and 1 exception items become two reports.
		for (LisTimeBean LtBean : originList) {
			if (LtBean.getBeans().size() >= 1)
				result.add(LtBean);
		}
		// If no report has any exception item, the original reports are kept, but their item lists
		// have already been emptied by the first pass.
		if (result.size() >= 1) {
			// Refilled in place, so the same list object that was passed in is returned.
			originList.clear();
			originList.addAll(result);
		}
		return originList;
	}

	private void initDetailViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_examine_root_view);
		EmrTextSizeHelper emrTextSizeHelper = new EmrTextSizeHelper();
		// Puts a watermark with the selected hospital description on the root content layout.
		emrTextSizeHelper.applyWatermark(this, contentLayout, SessionCache.getSelectedHospitalDescription(),
				1000, 1000);
		// headBar, backIcon, titleLayout and the patient fields are used after this call and are
		// not assigned in this class.
		initViews();
		headBar.setBackgroundResource(R.color.common_bg_gray);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		titleLayout.setVisibility(View.GONE);
		emrSummaryLayout.setVisibility(View.VISIBLE);
		UiHelper.setTextViewValue(emrTitle,
				CommonUtil.getStringRes(R.string.tab_homepage_flask));
		if (consultationMode == 0)
		{
			String patientName = FocusPatientCache.getPatientName();
			if (!CommonUtil.isEmpty(patientName)) {
				patientName = patientName.trim();
			}
			UiHelper.setTextViewValue(this.patientName, patientName);
			UiHelper.setBedNameText(patientBedId, FocusPatientCache.getBedNo());
			UiHelper.setTextViewValue(patientAge, FocusPatientCache.getAge());
		} else if (1 == consultationMode) {
			String patientName = ConsultationCache.getPatientName();
			if (!CommonUtil.isEmpty(patientName)) {
				patientName = patientName.trim();
			}
			UiHelper.setTextViewValue(this.patientName, patientName);
			UiHelper.setBedNameText(patientBedId, ConsultationCache.getBedNo());
			UiHelper.setTextViewValue(patientAge, ConsultationCache.getPatientAge());
		}

		backIcon.setOnClickListener(this);

		examineTypeView = (TextView) findViewById(R.id.tv_examine_type);
		examineTimesView = (TextView) findViewById(R.id.tv_examine_times);
		reportTimeView = (TextView) findViewById(R.id.tv_examine_time);
		indexView = (TextView) findViewById(R.id.tv_current_index);
		dataCountView = (TextView) findViewById(R.id.tv_examine_data_count);
		leftArrow = (ImageView) findViewById(R.id.iv_examine_detail_left);
		rightArrow = (ImageView) findViewById(R.id.iv_examine_detail_right);

		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.vp_lis_examine_detail);

	}

	class ExamineDetailPagerAdapter extends PagerAdapter {

		private Context context;

		public ExamineDetailPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's beanList on every call rather than holding its own copy.
			return beanList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the inflated view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final List<LisDataBean> beans = beanList.get(position).getBeans();
			View view = getLayoutInflater().inflate(
					R.layout.lis_examine_detail_list, container, false);
			// These fields are overwritten each time a page is built, so they point to the most
			// recently instantiated page, which is not always the visible one.
			examineListView = (ListView) view
					.findViewById(R.id.lv_examine_detail_list);
			examineAdapter = new ExamineDetailAdapter(context, beans,
					R.layout.item_examine_detail);
			examineListView.setAdapter(examineAdapter);
			// Tapping an item opens a chart only when the full, unfiltered list is shown.
			if (!isException) {
				examineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(position > beans.size()-1){
							Logger.logInfo(LisExamineDetailActivity.class,"\u6570\u636e\u5f02\u5e38");
							return;
						}
						LisDataBean bean = beans.get(position);
						if (bean != null) {
							Intent intent = new Intent(
									LisExamineDetailActivity.this,
									ExamineLineChartActivity.class);
							String enName = bean.getItemEnName();
							// Items without an English name open nothing, because the chart needs
							// that name as its type.
							if (!CommonUtil.isEmpty(enName)) {
								intent.putExtra("type", enName);
								intent.putExtra("consultationMode",consultationMode);
								intent.putExtra("lisDataBean", bean);
								startActivity(intent);
							}
						}
					}
				});
			}
			((ViewPager) container).addView(view, 0);

			return view;
		}

	}

	/**
	 * Shows a 1-based position. With currentIndex 0 and totalCount 3, the header reads 1 and 3.
	 */
	public void updateHeader(LisTimeBean currentBean) {
		UiHelper.setTextViewValue(indexView, currentIndex + 1);
		UiHelper.setTextViewValue(dataCountView, totalCount);
		UiHelper.setTextViewValue(examineTimesView, currentBean.getExamineTimes());
		UiHelper.setTextViewValue(reportTimeView, currentBean.getReportTime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.iv_examine_detail_left:
			Logger.logInfo(LisExamineDetailActivity.class, "\u5de6\u7ffb\u9875");
			// On the first page the index stays at 0 and a toast says this is the first report.
			if (currentIndex > 0)
				currentIndex--;
			else if (currentIndex == 0)
				ToastUtil.show(CommonUtil.getStringRes(R.string.is_first_examine));
			viewPager.setCurrentItem(currentIndex);
			// Read back so currentIndex matches the page the pager actually shows.
			currentIndex = viewPager.getCurrentItem();
			updateHeader(currentBean);
			break;
		case R.id.iv_examine_detail_right:
			Logger.logInfo(LisExamineDetailActivity.class, "\u53f3\u7ffb\u9875");
			// On the last page the index stays put and a toast is shown. With totalCount 0,
			// neither branch runs.
			if (currentIndex < (totalCount - 1))
				currentIndex++;
			else if ((totalCount - 1) == currentIndex)
				ToastUtil.show(CommonUtil.getStringRes(R.string.is_last_examine));
			viewPager.setCurrentItem(currentIndex);
			currentIndex = viewPager.getCurrentItem();
			updateHeader(currentBean);
			break;
		}
	}

}
