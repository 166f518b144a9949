/*
 * Shows the history of one lab test item as a full-screen landscape line chart, with dashed lines
 * at the reference bounds. onCreate picks the data source from the CDS version held by the session
 * or consultation cache: version 2.1 and up fetches and parses an XML series for the item, and
 * lower versions filter locally loaded records. buildEntries fills the shared state: the sorted
 * result list, two entry series with their x labels, and the running data min/max.
 * parseReferenceRange then widens those bounds by the reference range, and setupChart draws. The
 * toggle button swaps between a series laid out on calendar days and one with a slot per result;
 * initChart must run before any data is set.
 */
package com.elviro.annetconsultation.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.LineChartEntry;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.view.ChartMarker;
import com.elviro.annetconsultationszxyyl.R;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExamineLineChartActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnChartValueSelectedListener {

	private LineChart chart;

	/**
	 * Results for itemType after filtering, sorting and reversing; its first element supplies the
	 * unit and reference text for parseReferenceRange.
	 */
	private List<LisDataBean> dataList = new ArrayList<LisDataBean>();

	private String itemType; // 检验指标类型 EnNmae
	/**
	 * Calendar-day series: each day from the first to the last result gets an x slot, and each
	 * extra result on the same day gets its own inserted slot.
	 */
	private LinkedList<Entry> valueEntries = new LinkedList<Entry>();
	/**
	 * Per-result series: one entry per element of dataList, with x equal to its index in that
	 * list.
	 */
	private LinkedList<Entry> indexEntries = new LinkedList<Entry>();
	/**
	 * Labels for valueEntries, one per calendar day plus one per inserted same-day slot, so
	 * indexes line up with the entries' x values.
	 */
	private LinkedList<String> xLabels = new LinkedList<String>();
	/**
	 * Only results whose date part is longer than five characters get a label, so this list can be
	 * shorter than indexEntries.
	 */
	private LinkedList<String> dateLabels = new LinkedList<String>();// x轴检验时间
	/**
	 * dataMax starts at 0, so the axis top is at least 0 even when every value is negative;
	 * dataMin starts at Float.MAX_VALUE so the first value always replaces it.
	 */
	private float dataMax = 0;
	private float dataMin = Float.MAX_VALUE;
	/**
	 * Seeded from the remote bean's max/min values and overwritten by parseReferenceRange when
	 * reference text exists; they drive the limit lines and the marker.
	 */
	private float refMax = 0;
	private float refMin = 0;

	// 接口版本标识
	private double apiVersion = 1.0;

	/**
	 * 0 reads the CDS version from SessionCache, any other value from ConsultationCache; it is
	 * also passed to the loaders.
	 */
	private int consultationMode = 0;

	/**
	 * Set when the first result has no reference text; it hides the limit lines and is handed to
	 * the marker.
	 */
	private boolean referenceMissing = false;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_examine_line_chat1);
		findViewById(R.id.iv_chart_back).setOnClickListener(this);

		ActivityStack.getInstance().addActivity(this);
		initChart();
		ToggleButton tb_chart = (ToggleButton) findViewById(R.id.tb_chart);
		tb_chart.setOnCheckedChangeListener(this);

		itemType = getIntent().getStringExtra("type");
		if (CommonUtil.isEmpty(itemType)) {
			finish();
		}

		consultationMode = getIntent().getIntExtra("consultationMode", 0);
		LisDataBean lisDataBean = (LisDataBean) getIntent().getSerializableExtra("lisDataBean");
		if (lisDataBean == null) {
			finish();
		}

		// 获取接口版本
		if (consultationMode == 0) {
			apiVersion = SessionCache.getCdsVersion();
		} else {
			apiVersion = ConsultationCache.getCdsVersion();
		}

		// Versions 2.1 and above fetch the item's series from the server; lower versions take
		// every locally loaded result and filter by itemType in buildEntries.
		if (apiVersion >= 2.1) {
			loadRemoteData(itemType, lisDataBean);
		} else {
			List<LisDataBean> beans = new ArrayList<LisDataBean>();
			beans = RecordLoader.getInstance().getLisData(consultationMode);
			buildEntries(beans, itemType);
			TextView tv_examline_name = (TextView) findViewById(R.id.tv_examline_name);
			String itemChName = lisDataBean.getItemChName();
			String itemEnName = lisDataBean.getItemEnName();
			// With a Chinese name the title is that name, a space and the English name; otherwise
			// the English name alone.
			UiHelper.setTextViewValue(tv_examline_name, !CommonUtil.isEmpty(itemChName) ? itemChName + " " + itemEnName : itemEnName);
			// The chart is drawn only when at least one result matched and the reference text
			// parsed; either failure shows the data-error toast and closes the screen.
			if (dataList.size() > 0) {
				if (parseReferenceRange()) {
					setupChart();
				} else {
					ToastUtil.showToast(CommonUtil.getStringRes(R.string.data_error));
					finish();
				}
			} else {
				ToastUtil.showToast(CommonUtil.getStringRes(R.string.data_error));
				finish();
			}
		}
	}

	private void loadRemoteData( String itemType, LisDataBean lisDataBean ) {
		if (!CommonUtil.isEmpty(itemType)) {
			// The call returns its result directly, so the chart is built inside onCreate; a null
			// or failed result leaves the screen open with no data set.
			CDSRequestResult result = CdsRequester.getInstance().getLabGraph(itemType, consultationMode);
			if (result != null && result.isRequestSuccess()) {
				String xmlData = result.getData();
				if (!CommonUtil.isEmpty(xmlData)) {
					List<LisDataBean> lisDataBeans = XmlUtil.parseLisValues(xmlData, itemType);
					if (lisDataBeans != null && lisDataBeans.size() >= 1) {
						// The parsed beans carry no unit, reference or Chinese name, so these are
						// copied from the bean passed in the intent before the reference text is
						// parsed.
						for (LisDataBean bean : lisDataBeans) {
							bean.setResultUnit(lisDataBean.getResultUnit());
							bean.setResultReference(lisDataBean.getResultReference());
							bean.setItemChName(lisDataBean.getItemChName());
						}
						LisDataBean bean = lisDataBeans.get(0);
						if (bean != null) {
							// A missing or non-numeric max/min resets both bounds to 0 rather than
							// keeping one half.
							try {
								refMax = Float.valueOf(bean.getMaxValue());
								refMin = Float.valueOf(bean.getMinValue());
							} catch (Exception e) {
								e.printStackTrace();
								Logger.logInfo(ExamineLineChartActivity.class, e.getMessage());
								refMax = 0;
								refMin = 0;
							}
							buildEntries(lisDataBeans, itemType);
							TextView tv_examline_name = (TextView) findViewById(R.id.tv_examline_name);
							String itemChName = bean.getItemChName();
							String itemEnName = bean.getItemEnName();
							UiHelper.setTextViewValue(tv_examline_name, !CommonUtil.isEmpty(itemChName) ? itemChName + " " + itemEnName : itemEnName);
							// Unlike the local path, failures here close the screen without a
							// toast.
							if (dataList.size() > 0) {
								if (parseReferenceRange()) {
									setupChart();
								} else {
									finish();
								}
							} else {
								finish();
							}
						}
					}
				}
			}
		}
	}

	private void buildEntries( List<LisDataBean> beans, String type ) {
		List<LisDataBean> value = new ArrayList<LisDataBean>();
		for (LisDataBean b : beans) {
			// A matching result is kept even when its value is empty; only the min/max update is
			// skipped for it.
			if (type.equals(b.getItemEnName())) {
				value.add(b);
				float valueFloat = 0;
				try {
					String temp = b.getTrueValue(); // 取检验指标值
					if (CommonUtil.isEmpty(temp)) {
						continue;
					}
					valueFloat = Float.valueOf(temp);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logInfo(ExamineLineChartActivity.class, "getCurrentType" + e.getMessage());
				}
				dataMax = (valueFloat > dataMax) ? valueFloat : dataMax;
				dataMin = (valueFloat < dataMin) ? valueFloat : dataMin;
			}
		}

		// After reversing, element 0 is treated as the start of the date range and the last
		// element as its end.
		value = CommonUtil.sortLisData(value);
		Collections.reverse(value); // 倒序
		dataList.addAll(value);
		
		
		if (dataList.size() > 0) {
			
			// 横坐标 日期 日期相同后面的日期向右排，相同日期的数据没有间隔开
			LisDataBean first = dataList.get(0);
			// dataList starts empty, so value.size() - 1 is also its last index.
			LisDataBean last = dataList.get(value.size() - 1);
			String firstReportTime = first.getReportTime();
			String lastReportTime = last.getReportTime();
			
			Date firstDate = CommonUtil.parseDate(firstReportTime);
			Date lastDate = CommonUtil.parseDate(lastReportTime);
			
			// When a report time cannot be parsed, the range falls back to one day, giving two
			// calendar slots.
			int days = 1;
			try {
				days = CommonUtil.daysBetween(firstReportTime, lastReportTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			List<String> dateList = new ArrayList<String>();
			// days + 1 slots include both ends: a span of 2 days yields 3 labels. Each label drops
			// the first five characters and turns the remaining dashes into dots.
			for (int i = 0; i < (days + 1); i++) {
				String dateItem = CommonUtil.addDays(firstDate, i);
				dateList.add(dateItem);
				//将标签日期的前面5位文字去掉，例如 2017-
				if (!CommonUtil.isEmpty(dateItem) && dateItem.length() > 5) {
					String labelItem = dateItem.substring(5);
					labelItem = labelItem.replace("-", ".");
					xLabels.add(labelItem);
				} else {
					xLabels.add(dateItem);
				}
			}
			
			List<String> resultDateList = new ArrayList<String>();
			for (LisDataBean bean : dataList) {
				String resultDateAll = bean.getReportTime();
				resultDateList.add(resultDateAll);
				String resultDate = CommonUtil.firstWord(resultDateAll);
				// The date part of each report time is trimmed the same way as the calendar
				// labels.
				if (!CommonUtil.isEmpty(resultDate) && resultDate.length() > 5) {
					String labelItem = resultDate.substring(5);
					labelItem = labelItem.replace("-", ".");
					dateLabels.add(labelItem);
				} 
			}
			
			// 临时变量
			int currentIndex = 0;
			// currentIndex counts the slots already inserted for earlier days. Example with three
			// days, two results on day 0 and one on day 1: day 0 puts its first result at x 0 and
			// the second at key 0 + 0 + 2 - 1 = 1, inserting a label there; currentIndex becomes
			// 1, so day 1's result lands at 1 + 1 = 2, where its label now sits.
			for (int i = 0; i < dateList.size(); i++) {
				String xValue = dateList.get(i);
				int dateRepeat = 0;
				LisDataBean tmpLast = null;
				
				//key=i+已插入的偏移量+dateRepeat-1
				Map<Integer, LisDataBean> repeatMap = new LinkedHashMap<Integer, LisDataBean>();
				
				for (LisDataBean bean : dataList) {
					String resultDateAll = bean.getReportTime();
					String resultDate = CommonUtil.firstWord(resultDateAll);
					String tempString = bean.getTrueValue(); // 取检验指标值
					if (CommonUtil.isEmpty(tempString)) {
						continue;
					}
					float tempFloat = CommonUtil.parseFloat(tempString);
					
					// The first result on a day is placed at the day's slot just below; each later
					// one gets the next key and waits in repeatMap.
					if (xValue.equals(resultDate)) {
						dateRepeat++;
						if (dateRepeat > 1) {//从第2个数据开始加偏移量
							int key = i + currentIndex + dateRepeat - 1;
							repeatMap.put(key, bean);
							tmpLast = null;
							continue;
						}
						tmpLast = bean;
					}
					
					// Only reached for the first match of the day, since repeats continue above
					// and tmpLast is cleared after each use.
					if (tmpLast != null && 1 == dateRepeat) {
						int position = i + currentIndex;
						tmpLast = null;
						LineChartEntry entry = new LineChartEntry(tempFloat, position, bean);
						valueEntries.add(entry);
					}					
				}
				
				// Repeat entries are added right after the day's first entry and before the next
				// day, so valueEntries stays in ascending x order.
				if (repeatMap.size() > 0) {
					for (Map.Entry<Integer, LisDataBean> entry : repeatMap.entrySet()) {
						LisDataBean tmpDataBean = entry.getValue();
						float f = CommonUtil.parseFloat(tmpDataBean.getTrueValue());
						LineChartEntry dataEntry = new LineChartEntry(f, entry.getKey(), tmpDataBean);
						valueEntries.add(dataEntry);
						String tmpTime = CommonUtil.firstWord(tmpDataBean.getReportTime());
						String labelItem = tmpTime.substring(5);
						labelItem = labelItem.replace("-", ".");
						// Inserting into the linked list shifts every later day label one place
						// right, matching the offset added to later positions.
						xLabels.add(entry.getKey(), labelItem);
					}			
					currentIndex = currentIndex + repeatMap.size();	
				}
			}
			
			// One entry per result at x = its index; results are matched by the full report time,
			// so two results with identical times both show the first one's value.
			for (int i = 0; i < resultDateList.size(); i++) {
				String xValue = resultDateList.get(i);
				int dateRepeat = 0;
				LisDataBean tmpLast = null;
				
				for (LisDataBean bean : dataList) {
					String resultDate = bean.getReportTime();
					float tempFloat = CommonUtil.parseFloat(bean.getTrueValue());
					
					if (xValue.equals(resultDate)) {
						dateRepeat++;
						tmpLast = bean;
					}
					
					if (tmpLast != null && 1 == dateRepeat) {
						int position = i;
						tmpLast = null;
						LineChartEntry entry = new LineChartEntry(tempFloat, position, bean);
						indexEntries.add(entry);
					}					
				}
			}
		}
	}

	/**
	 * 解析参考范围
	 */
	private boolean parseReferenceRange() {
		LisDataBean bean = dataList.get(0);
		if (bean == null) {
			return false;
		}
		
		String refernceValue = bean.getResultReference();
		// Empty reference text still returns true, so the chart is drawn without limit lines and
		// the bounds below are not merged.
		if (CommonUtil.isEmpty(refernceValue)) {
			referenceMissing = true;
			return referenceMissing;
		}
		
		String unit = bean.getResultUnit();
		if (refernceValue.length() > 0) {
			// The unit is removed first so it is not read as part of a bound.
			if (!CommonUtil.isEmpty(unit) && refernceValue.contains(unit.trim())) {
				refernceValue = refernceValue.replace(unit.trim(), "");
			}
			//匹配定位符，目前分隔符有<>~-≤
			String[] indicators = { "-", "~", "<", ">", "≤" };
			String[] reference = null;
			
			//适配标签，只要有一个符合分隔符即可
			String ref = refernceValue;
			// The first separator that yields at least two pieces wins; when none does, reference
			// keeps a single piece and indexing [1] below throws.
			for (String seperator : indicators) {
				reference = refernceValue.split(seperator);
				if (reference.length >= 2) {
					break;
				}
			}
			
			if (reference == null) {
				return false;
			}
			
			try {
				// A leading minus makes split("-") produce an empty first piece: "-5-10" gives "",
				// "5", "10", so refMin is -5 and refMax 10.
				if (ref.startsWith("-")) {// 第一个（负数）
					refMax = CommonUtil.parseFloat(reference[2]);
					refMin = CommonUtil.parseFloat("-" + reference[1]);
					
				} else {
					// "3.5-5.5" gives refMin 3.5 and refMax 5.5; the upper piece goes through
					// CommonUtil.leadingNumber before parsing.
					refMax = CommonUtil.parseFloat(CommonUtil.leadingNumber(reference[1]));
					refMin = CommonUtil.parseFloat(reference[0]);
				}		
			} catch (Exception e) {
				Logger.logInfo(ExamineLineChartActivity.class, e.getMessage());
				e.printStackTrace();
				return false;
			}
		} else {
			Logger.logInfo(ExamineLineChartActivity.class, "data error referenceValue is null");
			finish();
		}
		// The axis bounds cover both data and reference: data 4 to 6 with range 3.5-5.5 gives 3.5
		// to 6 before padding.
		dataMax = (dataMax > refMax) ? dataMax : refMax;
		dataMin = (dataMin < refMin) ? dataMin : refMin;
		return true;	
	}

	/**
	 * Starts with the calendar-day series, matching the toggle's unchecked state, and requires
	 * setChartData to have created chart data.
	 */
	private void setupChart() {		
		// 显示设置图表值的数据
		setChartData(xLabels, valueEntries);
		chart.animateX(2500);
		
		// 数值提示框
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The marker gets the reference bounds, screen width and missing flag to format the
		// selected value.
		ChartMarker mv = new ChartMarker(this, R.layout.custom_marker_view, refMax, refMin, width, referenceMissing);
		chart.setMarkerView(mv);

		Legend l = chart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		l.setTextSize(11f);
		l.setTextColor(Color.WHITE);
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

		XAxis xAxis = chart.getXAxis();
		xAxis.setTextSize(10f);
		xAxis.setTextColor(Color.WHITE);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setSpaceBetweenLabels(1);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setTextColor(Color.WHITE);
		// Padding is 5% of each bound's own value: max 10 becomes 10.5 and min 2 becomes 1.9. A
		// negative min moves outward (-2 becomes -2.1), and a min of 0 gets no padding.
		leftAxis.setAxisMaxValue(dataMax + dataMax * 0.05f);
		leftAxis.setAxisMinValue(dataMin - Math.abs(dataMin) * 0.05f);
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawZeroLine(false);

		// Both limit lines use a blank label, so only the dashed lines show.
		if (!referenceMissing) {
			com.github.mikephil.charting.components.LimitLine ll1 = new com.github.mikephil.charting.components.LimitLine(refMax, " ");
			ll1.setLineWidth(1f);
			ll1.enableDashedLine(10f, 10f, 0f);
			ll1.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_TOP);
			ll1.setTextSize(10f);
			ll1.setTextColor(Color.WHITE);

			com.github.mikephil.charting.components.LimitLine ll2 = new com.github.mikephil.charting.components.LimitLine(refMin, " ");
			ll2.setLineWidth(1f);
			ll2.enableDashedLine(10f, 10f, 0f);
			ll2.setLabelPosition(com.github.mikephil.charting.components.LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
			ll2.setTextSize(10f);
			ll2.setTextColor(Color.WHITE);

			leftAxis.addLimitLine(ll1);
			leftAxis.addLimitLine(ll2);
		}

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		// Inverts each data set's fill flag, so running this twice would undo it.
		for (com.github.mikephil.charting.interfaces.datasets.ILineDataSet set : chart.getData().getDataSets()) {
			LineDataSet lineDataSet = (LineDataSet) set;
			if (lineDataSet.isDrawFilledEnabled()) {
				lineDataSet.setDrawFilled(false);
			} else {
				lineDataSet.setDrawFilled(true);
			}
		}

		// dont forget to refresh the drawing
		chart.invalidate();
	}

	/**
	 * Must run before setChartData and setupChart, which use the chart field.
	 */
	private void initChart() {
		chart = (LineChart) findViewById(R.id.chart1);
		chart.setOnChartValueSelectedListener(this);

		chart.setDescription(" ");
		chart.setNoDataTextDescription("You need to provide data for the chart.");

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragDecelerationFrictionCoef(0.9f);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(true);
		chart.setDrawGridBackground(false);
		chart.setHighlightPerDragEnabled(true);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(true);

		chart.setBackgroundColor(getResources().getColor(R.color.examin_chart_bg_blue));
	}

	@Override
	protected void onResume() {
		// Landscape is requested on every resume, before super.onResume().
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	/**
	 * 塞数据
	 * 
	 * @param valEntries
	 */
	private void setChartData( List<String> xLabels, List<Entry> valEntries ) {

		if (chart == null) {
			Logger.logInfo(ExamineLineChartActivity.class, "setData ---- mChart == null");
			return;
		}

		// When data already exists, the first data set's values and the x labels are replaced in
		// place; this is how the toggle swaps series.
		if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
			((LineDataSet) chart.getData().getDataSetByIndex(0)).setYVals(valEntries);
			chart.getData().setXVals(xLabels);
			chart.notifyDataSetChanged();
		} else {
			// The legend label is the item's English name from the intent.
			LineDataSet set1 = new LineDataSet(valEntries, itemType);
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);

			// 线条颜色
			set1.setColor(Color.WHITE);

			// 换圈的颜色
			set1.setCircleColor(Color.WHITE);

			set1.setLineWidth(1f);

			// 点圆圈大小
			set1.setCircleRadius(5f);
			// 里面一个点圈半径
			set1.setCircleHoleRadius(2.5f);

			// The fill uses the chart background colour at alpha 120.
			set1.setFillColor(getResources().getColor(R.color.examin_chart_bg_blue));
			// 画充斥着颜色的表格
			set1.setFillAlpha(120);

			set1.setCircleColorHole(Color.WHITE);

			// 设置筛选线
			set1.setHighLightColor(Color.WHITE);

			ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet>();
			dataSets.add(set1);

			// create a data object with the datasets
			LineData data = new LineData(xLabels, dataSets);
			// 设置数值
			data.setValueTextColor(Color.WHITE);
			data.setValueTextSize(9f);
			chart.setData(data);
		}
	}

	/**
	 * Centers the view on the tapped point over 500 ms, using the axis of the data set that holds
	 * it.
	 */
	@Override
	public void onValueSelected( Entry e, int dataSetIndex, com.github.mikephil.charting.highlight.Highlight h ) {
		// 选中高亮显示
		chart.centerViewToAnimated(e.getXIndex(), e.getVal(), chart.getData().getDataSetByIndex(dataSetIndex).getAxisDependency(), 500L);
	}

	@Override
	public void onNothingSelected() {
		Log.i("Nothing selected", "Nothing selected.");
	}

	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
			case R.id.iv_chart_back:
				finish();
				break;
		}

	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		// Checked shows the per-result series with dateLabels; unchecked returns to the
		// calendar-day series.
		if (isChecked) {
			setChartData(dateLabels, indexEntries);
		} else {
			setChartData(xLabels, valueEntries);
		}
		// The reuse path only notifies the chart, so a redraw is requested here.
		chart.invalidate();
	}
}
