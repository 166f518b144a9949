/*
 * Shows a horizontal row of modality tabs above a list of departments. Choosing a tab sends an
 * HTTP GET for that modality's departments and refills the list from the reply. Tapping a
 * department opens PacsModeList with the current modality and that department. selectedModality
 * ties the two taps together: a tab click sets it, and a list click reads it. Both the back button
 * and the skip button close the screen.
 */
package com.elviro.annetconsultation.activity.pacsreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.PacsModeList;
import com.elviro.annetconsultation.adapter.CustomRecordTabAdapter;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PacsReportActivity extends MVPBaseActivity<PacsReportView, Object> implements View.OnClickListener,
        AdapterView.OnItemClickListener, PacsReportView {

    private HorizontalListView tabList;

    private CustomRecordTabAdapter tabAdapter;

    private ListView pacsTypeList;

    private Context context = PacsReportActivity.this;

    /**
     * Tab captions in display order. A tab click at position p selects modalityTabs.get(p), so
     * this list and the tab adapter must stay the same.
     */
    private ArrayList<String> modalityTabs = new ArrayList<>();

    /**
     * Departments of the selected modality. It is cleared and refilled in place, so the
     * ArrayAdapter built over it only needs notifyDataSetChanged.
     */
    private ArrayList<String> pacsKinds = new ArrayList<>();

    private ArrayAdapter<String> pacsKindAdapter = null;


    /**
     * Sent as the "pacsType" extra when a department is opened. onCreate sets it to the first tab
     * before the first load.
     */
    private String selectedModality = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pacs_peport_activity);
        // Must run before setupViews so the tab adapter starts with a filled list and index 0 can
        // be selected. modalityTabs.get(0) below also needs at least one tab.
        fillModalityTabs();
        setupViews();
        selectedModality = modalityTabs.get(0);
        loadDepartments(selectedModality);
    }

    private void setupViews() {
        // headBar, backIcon, rightIcon, titleText and rightText are used right after this call, so
        // it comes first.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.pacs_report_mode));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("跳过");
        rightText.setOnClickListener(this);
        tabList = (HorizontalListView) findViewById(R.id.hlv_top_tab);
        tabList.setOnItemClickListener(this);
        pacsTypeList = (ListView) findViewById(R.id.lv_pacs_type);
        pacsTypeList.setOnItemClickListener(this);

        // The tab adapter is created only once, over the shared modalityTabs list.
        if (null == tabAdapter) {
            tabAdapter = new CustomRecordTabAdapter(context, modalityTabs, R.layout.item_custom_record_top_tab);
            tabList.setAdapter(tabAdapter);
            if (modalityTabs.size() != 0)
                tabAdapter.setSelectedIndex(0);
        }
        pacsKindAdapter = new ArrayAdapter<>(context, R.layout.view_text_list_view, pacsKinds);
        pacsTypeList.setAdapter(pacsKindAdapter);

    }

    /**
     * 填充检查方式tab
     */
    private void fillModalityTabs() {
        // Insertion order is tab order, so "MR" is the tab selected and loaded first.
        modalityTabs.add("MR");
        modalityTabs.add("DR");
        modalityTabs.add("PA");
        modalityTabs.add("GS");
        modalityTabs.add("PET");
        modalityTabs.add("CT");
        modalityTabs.add("us.a");
        modalityTabs.add("ECT");
        modalityTabs.add("X线");
        modalityTabs.add("MB");
        modalityTabs.add("CR");
        modalityTabs.add("RF");
        modalityTabs.add("ICT");
        modalityTabs.add("MG");
        modalityTabs.add("us");
        modalityTabs.add("us1");
        modalityTabs.add("us2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:// 返回按钮
                finish();
                break;
            case R.id.tv_basehead_right_text:// 跳过按钮
                finish();
                break;
        }
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 是否是列表点击事件
        if (pacsTypeList == parent) {
            // The position indexes pacsKinds, which is the list the ArrayAdapter shows.
            String pacsKindType = pacsKinds.get(position);
            Intent intent = new Intent();
            intent.setClass(this, PacsModeList.class);
            intent.putExtra("pacsType", selectedModality);// 方式
            intent.putExtra("pacsKindType", pacsKindType);// 方式门类
            startActivity(intent);
        }
        // 当前是tab
        else if (tabList == parent) {
            // Moves the highlight, resets focus to the tab strip, then reloads departments for the
            // new modality.
            selectedModality = modalityTabs.get(position);
            tabAdapter.setSelectedIndex(position);
            tabList.clearFocus();
            tabList.requestFocusFromTouch();
            loadDepartments(selectedModality);
        }
    }

    /**
     * 获取某一个方式的科室
     */
    public void loadDepartments(String modality) {
        // The loading dialog shows before the check. A request is sent only for a non-empty
        // modality, and both callbacks hide the dialog.
        DialogUtil.showLoading(((BaseActivity_) context));
        if (!CommonUtil.isEmpty(modality)) {
            // The modality code is appended to the query as it stands.
            String url = "http://203.0.113.10:8080/v1/pan/findDeptByModality?modality=" + modality;
            VolleyClient.getInstance().get(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogUtil.hideLoading();
                    Type type = new TypeToken<ResponseMessage<List<String>>>() {
                    }.getType();
                    ResponseMessage<List<String>> mList = JsonBeanParser.parseResponseMessage(response, type);
                    // 调用接口，如果没有数据
                    if (mList.getCode().equals("OK") && "success".equals(mList.getMessage())) {
                        List<String> mlist = mList.getData();
                        pacsKinds.clear();
                        // An empty data list leaves pacsKinds cleared, so the list shows no
                        // departments.
                        if (mlist.size() > 0) {
                            pacsKinds.addAll(mlist);
                        }
                        pacsKindAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast("无数据");
                        pacsKinds.clear();
                        pacsKindAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogUtil.hideLoading();
                    Logger.handleVolleyError(PacsReportActivity.class, error);
                    // Clearing on failure keeps the previous modality's departments from appearing
                    // under the newly selected tab.
                    pacsKinds.clear();
                    pacsKindAdapter.notifyDataSetChanged();
                }
            });

        }
    }

}
