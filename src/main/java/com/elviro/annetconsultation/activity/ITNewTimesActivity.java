/*
 * Fetches a list of news entries from a web service and shows them in a ListView, where tapping an
 * entry opens its paper URL and title in X5WebViewActivity. onCreate sets up the header and binds
 * NewsAdapter to timeList, then loadData runs a WebServiceTask with request code 10901 and no
 * parameters. The response is parsed into a RequestNetDataBean, and its data field is read as a
 * JSON array of ITnewTimeBean. On success timeList is refilled in place and the adapter is told to
 * redraw.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.NewsAdapter;
import com.elviro.annetconsultation.bean.ITnewTimeBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ITNewTimesActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Passed to NewsAdapter in initView and refilled in place by loadData. It starts empty, so the
	 * list shows nothing until a successful response arrives.
	 */
	private List<ITnewTimeBean> timeList = new ArrayList<>();
	private NewsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itnew_times);
		initView();
		loadData();
	}

	private void initView() {
		// backIcon, rightIcon and titleText are used right after this call and are not assigned in
		// this class, so initViews has to run first.
		initViews();
		findViewById(R.id.il_basehead).setBackgroundResource(
				R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		UiHelper.setTextViewValue(titleText, CommonUtil
				.getStringRes(R.string.tab_findingpage_itnew_times));
		titleText.setTextColor(getResources()
				.getColor(R.color.common_font_black));

		backIcon.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_itnew_times);
		listView.setOnItemClickListener(this);
		adapter = new NewsAdapter(ITNewTimesActivity.this, timeList,
				R.layout.item_itnew_time_list);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Both arrays are empty, so the request carries no parameters.
		String[] params = {};
		String[] values = {};
		new WebServiceTask() {
			@Override
			protected void onPostExecute(Object result) {
				handleResult((String) result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtil.showLoading(ITNewTimesActivity.this);
			}

			protected void handleResult(String result) {
				RequestNetDataBean requestNetDataBean = JsonBeanParser
						.parseRequestNetData(result);
				// Dismissed before the success check, so a null parse result or a failed request
				// also closes the loading dialog.
				DialogUtil.dismissLoading();
				if (requestNetDataBean != null
						&& requestNetDataBean.checkRequestSucces()) {
					// 成功请求
					String data = requestNetDataBean.getData();
					Gson gson = new Gson();
					List<ITnewTimeBean> list = null;
					// A JsonSyntaxException leaves list null, so the entries already shown stay
					// unchanged.
					try {
						list = gson.fromJson(data,
								new TypeToken<List<ITnewTimeBean>>() {
								}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					// Only a parsed list replaces the contents. An empty JSON array clears the
					// display.
					if (list != null) {
						timeList.clear();
						timeList.addAll(list);
						adapter.notifyDataSetChanged();
						Logger.logInfo(ITNewTimesActivity.class, list.size() + "");
					}
				}
			}

		}.executeProxy(10901, params,
				values);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the last entry are ignored. With three entries, only positions 0 to 2
		// open a page.
		if (position <= timeList.size() - 1) {
			ITnewTimeBean bean = timeList.get(position);
			if (bean != null) {
				X5WebViewActivity.start(ITNewTimesActivity.this,
						bean.getPaperUrl(), bean.getPaperTitle());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		}
	}
}
