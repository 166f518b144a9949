/*
 * Shows medical-union doctors for picking and keeps the picks in a LinkedHashMap. The map is
 * seeded from the "selectMap" extra, handed to ExpertAdapter, and returned by finish() when the
 * screen was opened for a consultation. loadDoctors sends address, department and professional
 * filters to a web service and then builds or refreshes the adapter from the result. The
 * title-level popup edits a shared FilterDoctorBean, and its OK button reloads the list with a
 * level filter. The region and department entries open FilterDoctorUnionActivity without waiting
 * for a result.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ExpertAdapter;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FilterDoctorBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.DoctorFilterPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 医联体联系人
 */
public class DoctorUnionActivity extends BaseActivity implements OnClickListener, ExpertAdapter.SelectCountListener {

    /**
     * Decides whether finish() returns the selection; it is also passed to the adapter along with
     * isSingleSelect.
     */
    private boolean isConsultation = false;
    private boolean isSingleSelect = false;
    private ListView doctorListView;
    private LinearLayout regionLayout, departmentLayout, professionalLayout;
    /**
     * Insertion-ordered selection. After each load the adapter receives it through setSelectedMap,
     * and onResume and finish replace it with the adapter's copy.
     */
    private LinkedHashMap<String, Object> selectMap;
    private ExpertAdapter adapter;
    private List<ExpertBean> doctors;
    /**
     * selectResultCode is the result code finish() sets for the caller.
     */
    private final int selectResultCode = 1001, filterResultCode = 1002;
    /**
     * One bean for the activity's lifetime, so every popup opened starts from the toggles chosen
     * before.
     */
    private FilterDoctorBean filterBean;//筛选的相关条件
    private DoctorFilterPopup filterPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_union);
        setupViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first load's result arrives the adapter is null, so only the count is
        // refreshed.
        if (adapter != null && selectMap != null) {
            selectMap = adapter.getSelectedMap();
            adapter.notifyDataSetChanged();
        }
        updateSelectCount();
    }

    private void initData() {
        // The map must exist before readIntentExtras copies into it; the first load uses empty
        // filters.
        selectMap = new LinkedHashMap<>();
        readIntentExtras();
        filterBean = new FilterDoctorBean();
        doctors = new ArrayList<>();
        loadDoctors("", "", "");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void readIntentExtras() {
        Intent intent = getIntent();
        isConsultation = intent.getBooleanExtra("isConsultation", false);
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        HashMap<String, Object> tempMap = (HashMap<String, Object>) getIntent().getSerializableExtra("selectMap");
        if (tempMap != null && tempMap.size() >= 1) {
            selectMap.putAll(tempMap);
            updateSelectCount();
        }
    }

    /**
     * With three entries, select_member_num is formatted with 3 and shown in black as a button
     * that finishes the screen. A null or empty map hides the text.
     */
    private void updateSelectCount() {
        if (selectMap != null && selectMap.size() >= 1) {
            String select_member = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectMap.size());
            UiHelper.setTextViewValue(rightText, select_member);
            UiHelper.setTextColorRes(rightText, R.color.common_font_black);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取医联体信息
     */
    private void loadDoctors(String organ, String division, String level) {
        // Keys and values are matched by index: address gets organ, department gets division and
        // professional gets level.
        final String[] hashKeys = new String[]{"address", "department", "professional"};
        final String[] hashValues = new String[]{organ, division, level};
        DialogUtil.showProgressDialog(DoctorUnionActivity.this, CommonUtil.getStringRes(R.string.on_load_union_data));
        new WebServiceTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String) result);
            }

            // The progress dialog is dismissed at the end whatever the outcome. An empty result, a
            // null bean or a failed status only logs and leaves the current list as it was.
            protected void handleResult(String result) {
                super.onPostExecute(result);
                if (CommonUtil.isEmpty(result)) {
                    Logger.logInfo(DoctorUnionActivity.class, "getExpertDatas-->返回result == null");
                } else {
                    RequestNetDataBean requestNetDataBean = JsonBeanParser.parseRequestNetData(result);
                    if (requestNetDataBean == null || !requestNetDataBean.checkRequestSucces()) {
                        if (requestNetDataBean == null) {
                            Logger.logInfo(DoctorUnionActivity.class, "getExpertDatas-->返回requestNetDataBean == null");
                        } else {
                            Logger.logInfo(DoctorUnionActivity.class,
                                    "错误码：" + requestNetDataBean.getStatusCode() + "错误描述：" + requestNetDataBean.getStatusMsg());
                        }
                    } else {
                        List<ExpertBean> experts = JsonBeanParser.parseExpertList(requestNetDataBean.getData());
                        if (experts != null) {
                            // The adapter is created once and later only given new items; the
                            // listener, the selection map and the list view's adapter are set
                            // again on every successful load.
                            if (adapter == null) {
                                adapter = new ExpertAdapter(DoctorUnionActivity.this, experts,
                                        R.layout.item_doctor_union, isConsultation, isSingleSelect);
                            } else {
                                adapter.setItems(experts);
                            }
                            adapter.setSelectCountListener(DoctorUnionActivity.this);
                            // Shares the activity's current selection, including picks passed in
                            // by the caller, with the adapter.
                            adapter.setSelectedMap(selectMap);
                            doctorListView.setAdapter(adapter);
                        }
                    }
                }
                DialogUtil.dismissProgressDialog();
            }
        }.executeProxy(10701, hashKeys, hashValues);
    }

    /**
     * 初始化View
     */
    private void setupViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.doctor_union));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        // The back icon and the right text both go through finish(), which returns the selection.
        backIcon.setOnClickListener(this);
        doctorListView = (ListView) findViewById(R.id.lv_docor_union_list);
        regionLayout = (LinearLayout) findViewById(R.id.ll_docotr_union_region);
        departmentLayout = (LinearLayout) findViewById(R.id.ll_docotr_union_department);
        professionalLayout = (LinearLayout) findViewById(R.id.ll_docotr_union_professional);
        regionLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        professionalLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.ll_docotr_union_region:
                Intent i_region = new Intent(DoctorUnionActivity.this, FilterDoctorUnionActivity.class);
                startActivity(i_region);
                break;
            case R.id.ll_docotr_union_department:
                // Region and department open the same filter activity with no extras.
                Intent i_dept = new Intent(DoctorUnionActivity.this, FilterDoctorUnionActivity.class);
                startActivity(i_dept);
                break;
            case R.id.ll_docotr_union_professional:
                // A new popup is built on every click with the shared filterBean, so isShowing is
                // checked on the fresh instance.
                filterPopup = new DoctorFilterPopup(this, filterBean, popupClickListener);
                if (!filterPopup.isShowing()) {
                    try {
                        filterPopup.showAtLocation((View) findViewById(R.id.ll_docotr_union_professional), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logInfo(DoctorUnionActivity.class, e.getMessage());
                    }
                }
                break;
            case R.id.tv_basehead_right_text:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // For a consultation the result code 1001 is always set, but "selectMap" is added only
        // when the adapter exists; before a successful load the caller gets an intent without it.
        if (isConsultation) {
            Intent intent = new Intent();
            if (adapter != null) {
                selectMap = adapter.getSelectedMap();
                intent.putExtra("selectMap", selectMap);
            }
            setResult(selectResultCode, intent);
        }
        super.finish();
    }

    /**
     * Unlike updateSelectCount, this shows the text even for a count of 0, e.g. select_member_num
     * formatted with 0.
     */
    @Override
    public void onCountChanged(int count) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextColor(getResources().getColor(R.color.common_font_black));
        String select_member = String.format(CommonUtil.getStringRes(R.string.select_member_num), count);
        UiHelper.setTextViewValue(rightText, select_member);
    }

    /**
     * popup点击事件监听
     */
    private OnClickListener popupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_filter_doctor_no_limit:
                    TextView doctorNoLimit = (TextView) filterPopup.findChildView(R.id.tv_filter_doctor_no_limit);
                    if (filterBean.isNoLimit()) {
                        filterBean.setNoLimit(false);
                        doctorNoLimit.setBackgroundResource(R.drawable.shape_blank_solid_white_stroke_filter_doctor);
                    } else {
                        filterBean.setNoLimit(true);
                        doctorNoLimit.setBackgroundResource(R.drawable.shape_blue_solid_blue_stroke_filter_doctor);
                    }
                    break;
                case R.id.tv_filter_doctor_director:
                    TextView directorFilterDoctor = (TextView) filterPopup.findChildView(R.id.tv_filter_doctor_director);
                    if (filterBean.isDoctorDirector()) {
                        filterBean.setDoctorDirector(false);
                        directorFilterDoctor.setBackgroundResource(R.drawable.shape_blank_solid_white_stroke_filter_doctor);
                    } else {
                        filterBean.setDoctorDirector(true);
                        directorFilterDoctor.setBackgroundResource(R.drawable.shape_blue_solid_blue_stroke_filter_doctor);
                    }
                    break;
                case R.id.tv_filter_doctor_second_director:
                    TextView secondFilterDoctor = (TextView) filterPopup.findChildView(R.id.tv_filter_doctor_second_director);
                    if (filterBean.isDoctorSecondDirector()) {
                        filterBean.setDoctorSecondDirector(false);
                        secondFilterDoctor.setBackgroundResource(R.drawable.shape_blank_solid_white_stroke_filter_doctor);
                    } else {
                        filterBean.setDoctorSecondDirector(true);
                        secondFilterDoctor.setBackgroundResource(R.drawable.shape_blue_solid_blue_stroke_filter_doctor);
                    }
                    break;
                case R.id.tv_filter_doctor_indications_director:
                    TextView indicationsFilterDoctor = (TextView) filterPopup.findChildView(R.id.tv_filter_doctor_indications_director);
                    if (filterBean.isDoctorIndicationsDirector()) {
                        filterBean.setDoctorIndicationsDirector(false);
                        indicationsFilterDoctor.setBackgroundResource(R.drawable.shape_blank_solid_white_stroke_filter_doctor);
                    } else {
                        filterBean.setDoctorIndicationsDirector(true);
                        indicationsFilterDoctor.setBackgroundResource(R.drawable.shape_blue_solid_blue_stroke_filter_doctor);
                    }
                    break;
                // No-limit overrides the rest. Otherwise the first flag that is on, in the order
                // director, second director, indications director, picks "1", "2" or "3" for
                // getMedicalStaffTitle; with second director and indications director both on, "2"
                // is used. Address and department stay empty on reload.
                case R.id.tv_filter_doctor_ok:
                    filterPopup.dismiss();
                    String level = "";
                    if (!filterBean.isNoLimit()) {
                        if (filterBean.isDoctorDirector()) {
                            level = CommonUtil.getMedicalStaffTitle("1");
                        } else if (filterBean.isDoctorSecondDirector()) {
                            level = CommonUtil.getMedicalStaffTitle("2");
                        } else if (filterBean.isDoctorIndicationsDirector()) {
                            level = CommonUtil.getMedicalStaffTitle("3");
                        }
                    }
                    loadDoctors("", "", level);
                    break;
                // The region and department entries inside the popup open the filter activity and
                // then close the popup.
                case R.id.ll_docotr_union_region:
                    Intent i_region = new Intent(DoctorUnionActivity.this, FilterDoctorUnionActivity.class);
                    startActivity(i_region);
                    filterPopup.dismiss();
                    break;
                case R.id.ll_docotr_union_department:
                    Intent i_dept = new Intent(DoctorUnionActivity.this, FilterDoctorUnionActivity.class);
                    startActivity(i_dept);
                    filterPopup.dismiss();
                    break;
                case R.id.ll_docotr_union_professional:
                    filterPopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
