/*
 * Lists consultation centres grouped by organisation and relays an expert selection back to the
 * caller. `onCreate` picks the org code and asks the presenter to load. `onCentersLoaded` refills
 * the shared `centers` list, expands every group and toggles the empty view. A child tap opens the
 * expert list with the caller's selection extras forwarded. A confirmed result from that list is
 * returned upward unchanged and this screen closes.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.adapter.OrgCenterExpandAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊中心列表：按机构分组显示会诊中心，选中心后进入专家选择，选择结果原样返回调用方
 */
public class ConsultationCenterListActivity extends MVPBaseActivity<ConsultationCenterListContract.CenterListView, ConsultationCenterListPresenter>
        implements ConsultationCenterListContract.CenterListView {

    /**
     * `RESULT_SELECT` is both the result code expected from the expert list and the code passed
     * back to this screen's caller.
     */
    private static final int REQUEST_EXPERT = 1002;
    private static final int RESULT_SELECT = 1001;

    private final List<OrgCenterBean> centers = new ArrayList<>();
    private OrgCenterExpandAdapter adapter;
    private ExpandableListView centerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_center_list);
        initViews();
        titleText.setText(CommonUtil.getStringRes(R.string.consultation_center));
        backIcon.setOnClickListener(v -> finish());
        centerListView = (ExpandableListView) findViewById(R.id.elv_consultation_center);
        adapter = new OrgCenterExpandAdapter(this, centers);
        centerListView.setAdapter(adapter);
        // The group index picks the organisation and the child index picks a centre from its
        // `getCenterList`. Returning true marks the click as handled.
        centerListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            openExperts(groupPosition, childPosition);
            return true;
        });

        Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
        // The consultation's org code is used when it is non-empty; otherwise the code comes from
        // `FocusPatientCache`.
        String orgCode = consultation != null && !CommonUtil.isEmpty(consultation.getOrgCode())
                ? consultation.getOrgCode() : FocusPatientCache.getOrgCode();
        // The presenter dismisses this progress dialog in both its success and error callbacks.
        DialogUtil.showProgress(this);
        presenter.loadCenters(orgCode);
    }

    private void openExperts(int groupPosition, int childPosition) {
        Intent intent = new Intent(this, ConsultationCenterExpertListActivity.class);
        intent.putExtra("consultationCenter", centers.get(groupPosition).getCenterList().get(childPosition));
        // Selection extras pass through unchanged; missing booleans become false, and a missing
        // `selectMap` is forwarded as null.
        intent.putExtra("isSingleSelect", getIntent().getBooleanExtra("isSingleSelect", false));
        intent.putExtra("needSelect", getIntent().getBooleanExtra("needSelect", false));
        intent.putExtra("selectMap", getIntent().getSerializableExtra("selectMap"));
        startActivityForResult(intent, REQUEST_EXPERT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancel or a result without `confirmSelectMember`, leaves
        // this screen open for another choice.
        if (requestCode == REQUEST_EXPERT && resultCode == RESULT_SELECT && data != null
                && data.getBooleanExtra("confirmSelectMember", false)) {
            setResult(RESULT_SELECT, data);
            finish();
        }
    }

    @Override
    public void onCentersLoaded(List<OrgCenterBean> list) {
        centers.clear();
        if (list != null) {
            centers.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Expanding every group after the refresh shows all centres without extra taps.
        for (int i = 0; i < centers.size(); i++) {
            centerListView.expandGroup(i);
        }
        findViewById(R.id.ll_consultation_center_empty).setVisibility(centers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCentersFailed(String message) {
        ToastUtil.show(message);
        // Reuses the load path with null, which clears the list and shows the empty view.
        onCentersLoaded(null);
    }
}
