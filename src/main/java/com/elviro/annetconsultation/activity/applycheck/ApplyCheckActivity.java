/*
 * Builds an inspection application form for the patient saved in preferences and submits it as
 * orders through CdrApi. initViews fills the patient header from the stored PatientBean and lets
 * the second check-aim row take its text from SimpleSearchActivity. It also asks the presenter for
 * the inspection items, which come back through showInspectionItems into the list behind the
 * RecyclerView. On save, submitApply folds the filled text rows into one remark string and makes
 * one order per listed item. The screen closes only after the server reports success.
 */
package com.elviro.annetconsultation.activity.applycheck;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.simplesearch.SimpleSearchActivity;
import com.elviro.annetconsultation.adapter.InspectionItemAdapter;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.InspectionItem;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.datatimepicker.DatePopupWindow;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ApplyCheckActivity extends MVPBaseActivity<ApplyCheckContract.ApplyCheckView, ApplyCheckPresenter> implements View.OnClickListener, ApplyCheckContract.ApplyCheckView {
    private ImageView backView;
    private TextView nameView;
    private TextView bedView;
    private TextView ageView;
    private TextView contentNameView;
    private ImageView genderView;
    private TextView contentAgeView;
    private TextView contentDeptView;
    private TextView outpatientNumberView;
    private TextView phoneView;
    private TextView wayView;
    private TextView allergyView;
    private TextView asthmaView;
    private TextView diagnoseView;
    private TextView checkingAimView;
    private TextView signView;
    private TextView checkingAim02View;
    private TextView checkResultView;

    private LinearLayout phoneLayout;
    private LinearLayout wayLayout;
    private LinearLayout allergyLayout;
    private LinearLayout asthmaLayout;
    private LinearLayout diagnoseLayout;
    private LinearLayout checkingAimLayout;
    private LinearLayout signLayout;
    private LinearLayout checkingAim02Layout;
    private LinearLayout checkResultLayout;

    private RecyclerView inspectionItemsView;
    private InspectionItemAdapter inspectionAdapter;
    /**
     * Handed to the adapter in initInspectionList and then refilled in place; submitApply turns
     * each entry into one order.
     */
    private List<InspectionItem> inspectionItems = new ArrayList<>();

    private Button saveButton;

    /**
     * Created on the first date click and reused for every later one.
     */
    private DatePopupWindow dateTimePicker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_check);
        initViews();
    }

    protected void initViews() {
        backView = findViewById(R.id.iv_back);
        // The back icon is handled by this lambda, so onClick only needs to handle the save
        // button.
        backView.setOnClickListener(v -> finish());
        nameView = findViewById(R.id.tv_name);
        bedView = findViewById(R.id.tv_bed);
        ageView = findViewById(R.id.tv_age);
        contentNameView = findViewById(R.id.tv_content_name);
        genderView = findViewById(R.id.iv_content_gender);
        contentAgeView = findViewById(R.id.tv_content_age);
        contentDeptView = findViewById(R.id.tv_content_dep);
        outpatientNumberView = findViewById(R.id.tv_outpatient_number);
        // Called as soon as the header and card views are found, since it writes only to those.
        showPatientInfo();

        phoneView = findViewById(R.id.tv_phone);
        wayView = findViewById(R.id.tv_way);
        allergyView = findViewById(R.id.tv_history_of_allergy);
        asthmaView = findViewById(R.id.tv_history_of_asthma);
        diagnoseView = findViewById(R.id.tv_diagnose);
        checkingAimView = findViewById(R.id.tv_checking_aim);
        signView = findViewById(R.id.tv_sign);
        checkingAim02View = findViewById(R.id.tv_checking_aim_02);
        checkResultView = findViewById(R.id.tv_check_the_result);

        phoneLayout = findViewById(R.id.ll_phone);
        wayLayout = findViewById(R.id.ll_way);
        allergyLayout = findViewById(R.id.ll_history_of_allergy);
        asthmaLayout = findViewById(R.id.ll_history_of_asthma);
        diagnoseLayout = findViewById(R.id.ll_diagnose);
        checkingAimLayout = findViewById(R.id.ll_checking_aim);
        signLayout = findViewById(R.id.ll_sign);
        checkingAim02Layout = findViewById(R.id.ll_checking_aim_02);
        // Tapping this row opens the search screen with request code 2002, and the text picked
        // there lands in checkingAim02View through onActivityResult.
        checkingAim02Layout.setOnClickListener(v -> openSearch());

        checkResultLayout = findViewById(R.id.ll_check_the_result);

        inspectionItemsView = findViewById(R.id.rv_inspection_items);
        initInspectionList();

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

    }

    private void openSearch(){
        SimpleSearchActivity.start(this, 2002);
    }

    private void initInspectionList() {
        // With nested scrolling off, a list inside a scrolling parent moves with the page instead
        // of scrolling on its own.
        inspectionItemsView.setNestedScrollingEnabled(false);
        inspectionAdapter = new InspectionItemAdapter(inspectionItems);
        inspectionItemsView.setLayoutManager(new LinearLayoutManager(this));
        inspectionItemsView.setAdapter(inspectionAdapter);
        // Every item's date click opens the same picker; the clicked position is not passed to it.
        inspectionAdapter.setListener(position -> {
            if (dateTimePicker == null) {
                dateTimePicker = new DatePopupWindow(this);
            }
            dateTimePicker.show();
        });

        // The appointment menu click only shows a toast with the item's position.
        inspectionAdapter.setAppointmentListener(position -> ToastUtil.showToast("你点击了item菜单：" + position));
        // Called only after the adapter is set, because the presenter answers within this call
        // through showInspectionItems, which notifies that adapter.
        presenter.loadInspectionItems();
    }

    @SuppressLint("SetTextI18n")
    private void showPatientInfo(){
        // Reads the patient saved under the "patientBean" preference key; if none is stored, every
        // header view keeps its layout defaults.
        PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean != null) {
            String name = patientBean.getPatientName();
            String patientNo = patientBean.getPatientNo();
            String age = patientBean.getAge();
            String deptName = patientBean.getDeptName();
            String gender = patientBean.getGender();

            // Header views are set visible again when a value is present, while the card views
            // further down are only ever hidden when their value is empty.
            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }

            if (TextUtils.isEmpty(patientNo)) {
                bedView.setVisibility(View.GONE);
            } else {
                bedView.setVisibility(View.VISIBLE);
                // The patient number fills both this bed view and outpatientNumberView below.
                bedView.setText(patientNo);
            }

            if (TextUtils.isEmpty(age)) {
                ageView.setVisibility(View.GONE);
            } else {
                ageView.setVisibility(View.VISIBLE);
                // Age gets the 岁 suffix, so "45" shows as "45岁"; the card view below does the
                // same.
                ageView.setText(age + "岁");
            }

            if (!TextUtils.isEmpty(name)) {
                contentNameView.setText(name);
            } else {
                contentNameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(gender)) {
                // Gender "1" shows the male icon and "2" the female icon; any other non-empty
                // value leaves the icon as the layout set it.
                if (gender.equals("1")) {
                    genderView.setImageResource(R.drawable.annet_card_male);
                } else if (gender.equals("2")) {
                    genderView.setImageResource(R.drawable.annet_card_female);
                }
            } else {
                genderView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(age)) {
                contentAgeView.setText(age + "岁");
            } else {
                contentAgeView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(deptName)) {
                contentDeptView.setText(deptName);
            } else {
                contentDeptView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(patientNo)) {
                outpatientNumberView.setText(patientNo);
            } else {
                outpatientNumberView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_save:
                submitApply();
                break;
            default:
                break;
        }
    }

    /**
     * The application goes to the hospital as the order screens send theirs: a temporary order of
     * class 检查 for each inspection item, with the form's other values in its remarks.
     */
    private void submitApply() {
        // Labels pair with fields by index, so both arrays must keep the same length and order;
        // the loop walks fields.length.
        String[] names = {"联系电话", "途径", "过敏史", "哮喘史", "诊断", "检查目的", "体征", "检查目的", "检查结果"};
        TextView[] fields = {phoneView, wayView, allergyView, asthmaView, diagnoseView, checkingAimView, signView,
                checkingAim02View, checkResultView};
        StringBuilder remarks = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // Empty rows are left out; for example, a phone of "123" and a diagnosis of "X" with
            // all else empty give "联系电话：123；诊断：X；".
            if (fields[i].length() > 0) {
                remarks.append(names[i]).append("：").append(fields[i].getText()).append("；");
            }
        }
        List<AdviceModelBean> advices = new ArrayList<>();
        // Makes one order per item, each with the same remarks; with no items the list is empty
        // and the request carries an empty JSON array.
        for (InspectionItem item : inspectionItems) {
            AdviceModelBean advice = new AdviceModelBean();
            advice.setDrugName(item.getTitle());
            advice.setDrugType("检查");
            // The item's appointment time becomes the order's start time as it stands, with no
            // parsing.
            advice.setStartTime(item.getAppointmentTime());
            advice.setRemarks(remarks.toString());
            advice.setOrderFlag("2");
            // Each order gets a fresh UUID, so two items with the same title still become separate
            // orders.
            advice.setOrderId(CommonUtil.randomUuid());
            advices.add(advice);
        }
        // The patient is read again at submit time; without one, nothing is sent and the failure
        // toast is shown.
        PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean == null) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.submit_fail));
            return;
        }
        // The advices list is sent as JSON with the patient number and the user name from
        // SessionCache; the screen closes only in onResult, so after a failure the form stays open
        // with its values.
        new CdrApi().saveOrders(new Gson().toJson(advices), patientBean.getPatientNo(), SessionCache.getUserName(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.request_submit_success));
                finish();
            }

            @Override
            public void onMessage(String message) {
                // The server's message is only logged; the user sees the generic failure text.
                Logger.logInfo(ApplyCheckActivity.class, message);
                ToastUtil.show(CommonUtil.getStringRes(R.string.submit_fail));
            }
        });
    }


    @Override
    public void showInspectionItems(ArrayList<InspectionItem> data) {
        // Refills the list the adapter was built with, so the RecyclerView shows the new items
        // after the notify; data must not be null, since addAll rejects a null collection.
        inspectionItems.clear();
        inspectionItems.addAll(data);
        inspectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SimpleSearchActivity answers with its search type (the request code) as the result code.
        if (resultCode == requestCode && data != null) {
            switch (requestCode) {
                case 2002:
                    String searchResult = data.getStringExtra("searchResult");
                    UiHelper.setTextViewValue(checkingAim02View, searchResult);
                    break;
                default:
                    break;
            }
        }
    }
}
