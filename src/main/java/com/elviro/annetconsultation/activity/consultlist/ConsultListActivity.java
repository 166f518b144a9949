/*
 * Shows a list of consults under a row of six category tabs, and returns the consult the user taps
 * to the calling activity. onCreate builds the views and adapters first, then fills the tabs and
 * asks the presenter to load consults. The presenter answers through showConsults or showError.
 * Both adapters are bound to the consults and topTabs lists, so those lists are changed in place
 * and then the adapter is notified. One onItemClick handler serves both lists and tells them apart
 * by the parent view.
 */
package com.elviro.annetconsultation.activity.consultlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.ConsultTabAdapter;
import com.elviro.annetconsultation.adapter.MedicalConsultAdapter;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说 明：咨询列表页
 */
public class ConsultListActivity extends MVPBaseActivity<ConsultContract.ConsultView,ConsultListPresenter>
        implements AdapterView.OnItemClickListener,ConsultContract.ConsultView {

    /**
     * The adapter keeps this list, so it must be cleared and refilled rather than replaced.
     */
    private List<ConsultBean> consults = new ArrayList<>();
    private MedicalConsultAdapter consultAdapter;
    private List<String> topTabs = new ArrayList<>();
    private ConsultTabAdapter topTabAdapter;

    private LinearLayout emptyView;

    private ListView consultListView;
    private HorizontalListView topTabListView;

    /**
     * initView must run before initData, because initTabs notifies topTabAdapter, which initView
     * creates.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);
        initView();
        initData();
    }

    private void initData() {
        initTabs();
        presenter.loadConsults();
    }

    /**
     * Each tab is matched by position in onTopTabClick: index 0 loads consults, and every other
     * tab shows an empty list.
     */
    private void initTabs() {
        topTabs.add("疑难病例");
        topTabs.add("诊疗规范");
        topTabs.add("学科动态");
        topTabs.add("诊疗进展");
        topTabs.add("专业文章");
        topTabs.add("工作通知");
        topTabAdapter.notifyDataSetChanged();
    }

    private void initView() {
        // initViews() runs before the header fields below are used.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.medical_consult_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(v -> finish());

        emptyView = (LinearLayout)findViewById(R.id.ll_no_context);
        consultListView = (ListView)findViewById(R.id.lv_consults);
        consultListView.setOnItemClickListener(this);

        if (consultAdapter == null) {
            consultAdapter = new MedicalConsultAdapter(this,consults, R.layout.item_consult);
        }
        consultListView.setAdapter(consultAdapter);
        // When consults is empty the list view shows emptyView in its place, so an empty load or a
        // non-first tab shows the no-content layout.
        consultListView.setEmptyView(emptyView);

        topTabListView = (HorizontalListView)findViewById(R.id.hlv_top_tab_medical_consult);
        if (topTabAdapter == null) {
            topTabAdapter = new ConsultTabAdapter(this,topTabs, R.layout.item_medical_consult_top_tab);
        }
        topTabListView.setAdapter(topTabAdapter);
        topTabListView.setOnItemClickListener(this);
    }

    /**
     * A null or empty result clears the list, so the empty view appears instead of stale entries.
     */
    @Override public void showConsults(List<ConsultBean> beans) {
        consults.clear();
        if(beans != null && beans.size() > 0) {
            consults.addAll(beans);
        }
        consultAdapter.notifyDataSetChanged();
    }

    /**
     * The user sees a fixed message and the detailed message is only logged.
     */
    @Override public void showError(String msg) {
        ToastUtil.showToast("获取咨询列表失败，请稍后重试");
        Logger.logInfo(msg);
    }

    /**
     * The activity is the click listener for both lists, so the parent decides whether a consult
     * or a tab was tapped.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(consultListView.equals(parent)) {
            selectConsult(position);
        } else if(topTabListView.equals(parent)) {
            onTopTabClick(position);
        }
    }

    /**
     * Returns the tapped consult to the caller under "consultBean" with result code 800, then
     * closes the screen.
     */
    private void selectConsult(int position) {
        ConsultBean bean = consults.get(position);
        Intent intent = new Intent();
        intent.putExtra("consultBean",bean);
        setResult(800,intent);
        finish();
    }

    /**
     * Only the first tab has data. Tapping any other tab, for example position 2, clears the list
     * and shows the empty view, and tapping position 0 loads the consults again.
     */
    private void onTopTabClick(int position) {
        if(position == 0) {
            presenter.loadConsults();
        } else {
            consults.clear();
            consultAdapter.notifyDataSetChanged();
        }
    }

}
