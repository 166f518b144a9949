/*
 * Shows the current user's organizations and, when one is tapped, opens OrgFriendListNewActivity
 * for it, passing on the mode flags from the starting intent and the current selection. initData
 * reads the flags and an optional starting selection from the intent. The organization list
 * arrives asynchronously from HospitalRepository and is swapped into the adapter. In consultation
 * or group-creation mode the selection map travels down to the child screen and comes back through
 * onActivityResult. It is then handed to this screen's caller on exit, either plainly or with a
 * "finish" flag, the same flag this screen obeys when a child returns it.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.NewHospitalAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.CdsOperationManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 同机构好友页面
 */
public class OrgFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Backing list shared with the adapter; loadHospitals replaces its contents in place, and
     * onItemClick looks up the tapped hospital by the clicked row's position in it.
     */
    private List<NewHospitalBean> hospitals = new ArrayList<>();
    private ListView listView;
    private NewHospitalAdapter adapter;
    private CdsOperationManager engine = CdsOperationManager.getInstance();
    private FriendsBaseInfoDao friendCache;
    private UserBaseInfoDao orgCache;
    private boolean isConsultation = false;
    private boolean isCreateGroup = false;
    private boolean isSingleSelect = false;
    private boolean needSelect = false;
    private boolean isConsultationCenter = false;
    /**
     * Insertion-ordered selection keyed by string. It is seeded from the intent's "selectMap" in
     * the two selection modes and replaced by each child result. In those modes it is sent back
     * when the screen closes.
     */
    private LinkedHashMap<String, Object> selectedMembers;
    private NewHospitalBean selectedHospital;

    /**
     * REQUEST_SELECT tags the launch in onItemClick. RESULT_SELECTED is both the code a child must
     * return for its selection to be taken and the code this screen returns to its own caller.
     */
    private final int RESULT_SELECTED = 1001;
    private final int REQUEST_SELECT = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_select);
        // initData runs first because initView uses what it sets up: the flags for the
        // title, selectedMembers for the count, and adapter for setAdapter.
        initData();
        initView();
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, isConsultation ? CommonUtil.getStringRes(R.string.select_consultation_doctor) : CommonUtil.getStringRes(R.string.org_friends));
        // This sets the title that remains: group-creation mode wins, then consultation mode, else
        // the plain organization-friends title. For example, with both flags true the title is
        // select_org_friends.
        UiHelper.setTextViewValue(titleText, isCreateGroup ? CommonUtil.getStringRes(R.string.select_org_friends) : CommonUtil.getStringRes(isConsultation ? R.string.select_consultation_doctor : R.string.org_friends));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        updateSelectedCount();
        backIcon.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_org_select);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 更新右上角选中人数
     */
    private void updateSelectedCount() {
        // The count text is shown and made clickable only with at least one selected member. With
        // none it is hidden, so the confirm branch in onClick cannot be reached while it is
        // hidden.
        if (selectedMembers != null && selectedMembers.size() > 0) {
            String num = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
            UiHelper.setTextViewValue(rightText, num);
            UiHelper.setTextColorRes(rightText, R.color.common_font_black);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    private void initData() {

        loadHospitals();

        orgCache = CacheDaoManager.getInstance().getServiceDao();
        friendCache = CacheDaoManager.getInstance().getFriendDao();
        adapter = new NewHospitalAdapter(this, hospitals, R.layout.item_hostipal_list);

        Intent intent = getIntent();
        this.isConsultation = intent.getBooleanExtra("isConsultation", false);
        this.isCreateGroup = intent.getBooleanExtra("isCreateGroup", false);
        this.isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        this.needSelect = intent.getBooleanExtra("needSelect", false);
        this.isConsultationCenter = intent.getBooleanExtra("isConsultationCenter", false);
        selectedMembers = new LinkedHashMap<>();

        // Only the two selection modes take a starting selection. A missing or empty "selectMap"
        // leaves the map empty rather than null, which the later size() calls depend on.
        if (isConsultation || isCreateGroup) {
            HashMap<String, Object> tempMap = (HashMap<String, Object>) getIntent().getSerializableExtra("selectMap");
            if (tempMap != null && tempMap.size() >= 1) {
                selectedMembers.putAll(tempMap);
            }
        }
    }

    /**
     * 初始化医院列表数据
     */
    private void loadHospitals() {
        ResultCallback callBack = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<NewHospitalBean> newHospitalBeen = convertToHospitals((List<OrgContactBean>) result);
                // A null or empty result keeps the list already shown and only shows the
                // refresh-failure toast. A non-empty result replaces the whole list.
                if (newHospitalBeen != null && newHospitalBeen.size() >= 1) {
                    hospitals.clear();
                    hospitals.addAll(newHospitalBeen);
                    adapter.setItems(hospitals);
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.refresh_fail));
                }
            }

            @Override
            public void onMessage(String message) {
                // Failures are only logged; the list stays as it was and the user sees nothing.
                Logger.logInfo(OrgFriendActivity.class, "initHospitalDatas ---- failCallBack " + message);
            }
        };
        HospitalRepository.getInstance().loadContacts(SessionCache.getUserId(), callBack);
    }

    /**
     * Maps contacts one to one, in input order, copying name, code and logo. accounts must not be
     * null, because the for-each loop would throw on it.
     */
    private List<NewHospitalBean> convertToHospitals(List<OrgContactBean> accounts) {
        List<NewHospitalBean> newHospitalBeen = new ArrayList<>();
        for (OrgContactBean account : accounts) {
            NewHospitalBean hospital = new NewHospitalBean();
            hospital.setOrgName(account.getOrgName());
            hospital.setOrgCode(account.getOrgCode());
            hospital.setLogoUrl(account.getLogoUrl());
            newHospitalBeen.add(hospital);
        }
        return newHospitalBeen;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult when returning from the child, so the count reflects the
        // selection just received.
        updateSelectedCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedHospital = hospitals.get(position);

        if (selectedHospital != null) {
            Intent intent = new Intent();
            intent.putExtra("hospital", selectedHospital);
            intent.putExtra("isConsultation", isConsultation);
            intent.putExtra("isCreateGroup", isCreateGroup);
            // onActivityResult replaces this screen's map with whatever map the child returns, so
            // the child's map becomes the whole selection.
            intent.putExtra("selectMap", selectedMembers);
            intent.putExtra("isSingleSelect", isSingleSelect);
            intent.putExtra("needSelect", needSelect);
            intent.putExtra("isConsultationCenter", isConsultationCenter);
            intent.setClass(this, OrgFriendListNewActivity.class);
            startActivityForResult(intent, REQUEST_SELECT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SELECT == requestCode && RESULT_SELECTED == resultCode) {
            // Clearing first means a null or empty map from the child leaves nothing selected.
            selectedMembers.clear();
            HashMap<String, Object> tempMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if (tempMap != null && tempMap.size() > 0) {
                selectedMembers.putAll(tempMap);
            } else {
                Logger.logInfo(SelectGroupMemberActivity.class, "onActivityResult----tempMap  == null");
            }
            // A "finish" extra of true is relayed upward with the same flag, and this screen
            // closes as well. super.finish is used so the overridden finish does not replace this
            // result with one that lacks the flag.
            boolean isFinish = data.getBooleanExtra("finish", false);
            if (isFinish) {
                Intent intent = new Intent();
                intent.putExtra("selectMap", selectedMembers);
                intent.putExtra("finish", true);
                setResult(RESULT_SELECTED, intent);
                super.finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.tv_basehead_right_text:
                // Only the selection modes react to the count text. It sends the selection up with
                // "finish" set, as onActivityResult does, and calls super.finish for the same
                // reason.
                if (isConsultation || isCreateGroup) {
                    Logger.logInfo(OrgFriendActivity.class, "finish  selectedMembers.size-->" + selectedMembers.size());
                    if (selectedMembers != null && selectedMembers.size() >= 0) {
                        Intent intent = new Intent();
                        intent.putExtra("selectMap", selectedMembers);
                        intent.putExtra("finish", true);
                        setResult(RESULT_SELECTED, intent);
                        super.finish();
                    } else {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.please_least_select_one_people));
                    }
                }
                break;
        }
    }

    // 返回
    @Override
    public void finish() {
        // On back in a selection mode the map is still returned under RESULT_SELECTED, but without
        // the "finish" extra. A caller handling it the way onActivityResult does therefore keeps
        // its own screen open. Other modes set no result.
        if (isConsultation || isCreateGroup) {
            Logger.logInfo(OrgFriendActivity.class, "finish  selectedMembers.size-->" + selectedMembers.size());
            if (selectedMembers != null && selectedMembers.size() >= 0) {
                Intent intent = new Intent();
                intent.putExtra("selectMap", selectedMembers);
                setResult(RESULT_SELECTED, intent);
            }
        }
        super.finish();
    }
}
