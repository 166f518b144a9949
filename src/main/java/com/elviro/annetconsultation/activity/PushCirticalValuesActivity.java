/*
 * Lists pushed messages of one kind, either critical values (index 0) or medical-insurance updates
 * (index 1), grouped by patient. resolvePushType reads the kind from the "pushType" extra.
 * refreshList loads that kind from the push DAO, groups it per patient with groupByPatient, and
 * refills the adapter's list in place. onResume repeats the refresh, so read marks set on tap show
 * up after returning from PushDetailActivity.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PushSamePatientAdapter;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验值
 */
public class PushCirticalValuesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private PushSamePatientAdapter adapter;
    /**
     * The adapter holds this same list object, so refreshList edits it in place and never replaces
     * it.
     */
    List<PushSamePatientBean> samePatientList = new ArrayList<PushSamePatientBean>();
    private int pushTypeIndex = 0;// 推送消息的类型：AnnetPushCirticalValues:"AnnetPushCirticalValues"检验值;AnnetPushMedicalInsurance:"AnnetPushMedicalInsurance"医保补充信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_cirtical_values_list);
        // 初始化页面
        initView();
        // initView must come first: refreshList notifies the adapter created there, and
        // resolvePushType overwrites the default title initView sets.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    private void initData() {
        resolvePushType();// 获取推送消息类型（检验值或医保信息）
        // This load repeats in onResume on first start, so the list is read from the database
        // twice when the screen opens.
        refreshList();
    }

    private void resolvePushType() {
        Intent intent = getIntent();
        String typeString = intent.getStringExtra("pushType");
        // A missing or unknown type keeps index 0 and the critical-values title.
        if ("AnnetPushCirticalValues".equals(typeString)) {
            pushTypeIndex = 0;
            titleText.setText(CommonUtil.getStringRes(R.string.examine_values));
        } else if ("AnnetPushMedicalInsurance".equals(typeString)) {
            pushTypeIndex = 1;
            titleText.setText(CommonUtil.getStringRes(R.string.medical_insurance_update));
        }
    }

    private void refreshList() {
        List<PushBaseBean> mPCAuthorizeMessageList = DaoManager.getInstance().getPushMsgDao().getByPushType(pushTypeIndex);
        List<PushSamePatientBean> samePatientBeanList = groupByPatient(mPCAuthorizeMessageList);
        if (samePatientBeanList == null
                || samePatientBeanList.size() < 1) {
            // An empty result still clears the old rows, so stale patients disappear.
            samePatientList.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        samePatientList.clear();
        samePatientList.addAll(samePatientBeanList);
        adapter.notifyDataSetChanged();
    }

    /**
     * First pass collects the distinct patientSno values in first-seen order. Second pass scans
     * every message once per patient to gather that patient's messages.
     */
    private List<PushSamePatientBean> groupByPatient(List<PushBaseBean> mPCAuthorizeMessageList) {
        List<PushSamePatientBean> samePatientBeanList = new ArrayList<PushSamePatientBean>();
        List<String> sameList = new ArrayList<String>();
        for (PushBaseBean pushBaseBean : mPCAuthorizeMessageList) {
            String patientSno = pushBaseBean.getPatientSno();
            if (!sameList.contains(patientSno)) {
                sameList.add(patientSno);
            }
        }
        for (String patientName : sameList) {
            PushSamePatientBean samePatientBean = new PushSamePatientBean();
            List<PushBaseBean> pushBaseBeanList = new ArrayList<PushBaseBean>();
            List<PushBaseBean> pushBaseBeanReadList = new ArrayList<PushBaseBean>();
            for (PushBaseBean pushBaseBean : mPCAuthorizeMessageList) {
                List<CriticalValueBean> values = pushBaseBean.getCriticalValues();
                List<MedicalInsuranceBean> medicalInfo = pushBaseBean.getMedicalInsurances();
                // Each message's value lists go through the sort helpers on every patient pass,
                // not only for the patient being matched.
                CommonUtil.sortCriticalValues(values);
                CommonUtil.sortMedicalInsurances(medicalInfo);
                if (patientName.equals(pushBaseBean.getPatientSno())) {
                    // 未读消息排在前面
                    if ("0".equals(pushBaseBean.getIsRead())) {
                        // Unread messages are inserted at the front, so they end up reversed among
                        // themselves. For example, scan order A(read), B(unread), C(unread) gives
                        // C, B, A.
                        pushBaseBeanList.add(0, pushBaseBean);
                    } else {
                        pushBaseBeanList.add(pushBaseBean);
                    }
                }
            }
            samePatientBean.setPushBaseBeanList(pushBaseBeanList);
            samePatientBeanList.add(samePatientBean);
        }
        return samePatientBeanList;
    }

    private void initView() {
        initViews();
        // 设置头部样式
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.examine_values));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_push_msg_list);
        listView.setOnItemClickListener(this);
        adapter = new PushSamePatientAdapter(this, samePatientList, R.layout.item_push_critical_values);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PushSamePatientBean samePatientBean = samePatientList.get(position);
        List<PushBaseBean> pushBaseBeanList = samePatientBean.getPushBaseBeanList();
        if (pushBaseBeanList == null
                || pushBaseBeanList.size() < 1) {
            return;
        }
        // The first message supplies the patient id and name shown in the detail screen; all
        // messages in the group share this patientSno.
        String patientSno = pushBaseBeanList.get(0).getPatientSno();
        String patientName = pushBaseBeanList.get(0).getName();
        // Marks every message of this patient and type as read before the detail opens, so the
        // onResume refresh shows the new state.
        DaoManager.getInstance().getPushMsgDao().markRead(patientSno, "" + pushTypeIndex);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("samePatientBean", samePatientBean);
        intent.putExtras(bundle);
        Intent subIntent = getIntent();
        if (subIntent != null) {
            String typeString = subIntent.getStringExtra("pushType");
            // pushType and patientName are forwarded only when the original intent carried a
            // non-empty pushType.
            if (!CommonUtil.isEmpty(typeString)) {
                intent.putExtra("pushType", typeString);
                intent.putExtra("patientName", patientName);
            }
        }
        intent.setClass(PushCirticalValuesActivity.this, PushDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;
        }
    }
}
