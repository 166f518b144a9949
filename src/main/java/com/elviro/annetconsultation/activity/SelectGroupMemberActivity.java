/*
 * Lets the user pick contacts for one of several flows chosen by the integer "mode" extra, then
 * hands the picks on. Setup runs in a fixed order: the data stores are opened first, then the
 * arguments are read from the saved state or the intent, then the views are built, because the
 * mode switch both reads the stores and decides which list to show. Selections are kept in
 * selectMap, which is passed to ContactsListAdapter, to the organisation-friend and union-expert
 * screens, and to the record-confirm screens as an extra. On confirm the mode decides the next
 * step: return a result, create an IM group (finished in onGroupInfo), or open a record-confirm
 * screen. The results of those record-confirm screens come back in onActivityResult and lead into
 * ChatActivity.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.customrecordconfirm.CustomRecordConfirmActivity;
import com.elviro.annetconsultation.adapter.ContactsListAdapter;
import com.elviro.annetconsultation.adapter.GroupAdapter;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.event.ValueWrapper;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles clicks on the header and entry rows, item clicks on the record-group list (mode 200),
 * and selection-count callbacks from the contacts adapter, which refresh the confirm label.
 */
public class SelectGroupMemberActivity extends IMBaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener, ContactsListAdapter.OnSelectionCountListener {
    /**
     * Contacts grouped by sort key, one expandable section per letter. The letter index view
     * scrolls it.
     */
    private ExpandableListView groupListView;
    private AssortView assortView;
    /**
     * Shown instead of the contacts list in mode 200. It lists the stored groups.
     */
    private ListView recordListView;
    private ContactsListAdapter contactsAdapter;

    private LinearLayout unionExpertLayout;
    private LinearLayout orgFriendsLayout;
    private View orgFriendsLine;
    /**
     * Container for the organisation-friend and union-expert entry rows. Its visibility is set per
     * mode in initContentViews.
     */
    private LinearLayout orgFriendAndUnionLayout;
    private PatientBean patient;
    private NewHospitalBean hospital;
    /**
     * Filled only by loadRecordGroups in mode 200. onItemClick indexes it by the clicked position,
     * so it must be the same list that was given to GroupAdapter.
     */
    private List<Group> recordGroups = null;

    /**
     * Modes with their own handling are 1 and 6 (consultation members), 3 (delete members), 4
     * (view only), 5 (custom record), 7 (audio/video members) and 200 (record discussion). Mode 2
     * builds its list through the default branch in initContentViews but has its own branch on
     * confirm.
     */
    private int mode = 0;

    /**
     * Passed to the adapter constructor. It is derived from the mode in initContentViews rather
     * than read from the intent, and mode 200 leaves it at its restored or default value.
     */
    private boolean isSelectMember = false;
    private boolean isConsultation = false;
    /**
     * Read from the intent, then replaced in showMembers by shouldHideSelectors. The intent value
     * therefore only adds to the mode-based rule.
     */
    private boolean isCreateGroup = false;
    private boolean isSingleSelect = false;
    /**
     * Keys are user IDs; group creation uses them as member IDs, and onActivityResult compares
     * them with getUserId. Values are the picked beans (UserBaseInfoBean, OrgFriendBean or
     * ExpertBean). Insertion order decides the order of the consultation members returned in modes
     * 1 and 6.
     */
    private LinkedHashMap<String, Object> selectMap = new LinkedHashMap<String, Object>();

    /**
     * REQUEST_ORG_FRIENDS serves both the organisation-friend and the union-expert screens.
     * RESULT_FINISH is the code expected back from them, and this activity also sets it itself
     * after the custom-record flow.
     */
    private final int RESULT_FINISH = 1001;
    private final int REQUEST_ORG_FRIENDS = 1002;
    private final int RESULT_CHAT_CONFIRM = 1003;
    private final int REQUEST_RECORD_CONFIRM = 1004;
    private final int RESULT_RECORD_CANCEL = 1005;
    private final int REQUEST_CUSTOM_RECORD = 1006;
    private final int RESULT_CUSTOM_RECORD = 1007;
    private final int RESULT_CUSTOM_CANCEL = 1008;

    private final int RESULT_CONSULTATION_MEMBERS_CODE = 101;
    /**
     * Result code sent back with the consultationMembers list by returnConsultationMembers.
     */
    private final int RESULT_CONSULTATION_MEMBERS = 201;
    /**
     * Store queried for the full contact list in modes 1, 5, 6, 200 and the default branch.
     */
    private UserBaseInfoDao friendDataStore;
    private FriendsBaseInfoDao doctorDataStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_contacts_fragment);
        initAfterSetContentView(savedInstanceState);
    }

    /**
     * The stores come first because the mode switch queries friendDataStore. The arguments come
     * before the views because mode and flags decide titles, visibility and the data source.
     */
    private void initAfterSetContentView(Bundle savedInstanceState) {
        setActivity(this);
        initDataStores();

        // Saved state wins over the intent, so the chosen mode, flags and selections survive
        // recreation. The "list" extra used by modes 3, 4 and 7 is still read from the intent
        // either way.
        if (null != savedInstanceState) {
            restoreArguments(savedInstanceState);
        } else {
            readIntentArguments();
        }

        initContentViews();
    }

    private void initDataStores() {
        friendDataStore = CacheDaoManager.getInstance().getServiceDao();
        doctorDataStore = CacheDaoManager.getInstance().getFriendDao();
    }

    /**
     * Reads back the same keys that onSaveInstanceState writes. The ints and booleans there are
     * stored as boxed values, so getInt and getBoolean find them.
     */
    private void restoreArguments(Bundle savedInstanceState) {
        mode = savedInstanceState.getInt("mMode", 0);
        isSelectMember = savedInstanceState.getBoolean("isSelectMember", false);
        isConsultation = savedInstanceState.getBoolean("isConsultation", false);
        isCreateGroup = savedInstanceState.getBoolean("isCreateGroup", false);
        isSingleSelect = savedInstanceState.getBoolean("isSingleSelect", false);
        patient = (PatientBean) savedInstanceState.getSerializable("patient");
        hospital = (NewHospitalBean) savedInstanceState.getSerializable("hospital");

        //restore selectMap
        HashMap tempMap = (HashMap) savedInstanceState.getSerializable("selectMap");
        // A missing or empty saved map leaves selectMap empty, so the confirm button starts from
        // zero selections.
        if (tempMap != null && tempMap.size() >= 1) {
            selectMap.clear();
            Set<Map.Entry<?, Object>> set = tempMap.entrySet();
            for (Map.Entry<?, Object> entry1 : set) {
                Object value = entry1.getValue();
                String key = (String) entry1.getKey();
                selectMap.put(key, value);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != selectMap) {
            outState.putSerializable("selectMap", selectMap);
            Logger.logInfo("onSaveInstanceState--->>>>保存病人信息");
        }
        outState.putSerializable("mMode", mode);
        outState.putSerializable("isSelectMember", isSelectMember);
        outState.putSerializable("isConsultation", isConsultation);
        outState.putSerializable("isCreateGroup", isCreateGroup);
        outState.putSerializable("isSingleSelect", isSingleSelect);
        outState.putSerializable("patient", patient);
        outState.putSerializable("hospital", hospital);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.logInfo("onRestoreInstanceState--->>>>保存选择成员信息");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the rows on every return to the screen, so selection flags changed elsewhere
        // show up.
        if (null != contactsAdapter && selectMap != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * isSelectMember is left out here on purpose, because initContentViews derives it from the
     * mode.
     */
    private void readIntentArguments() {
        Intent intent = getIntent();
        if (null != intent) {
            mode = intent.getIntExtra("mode", 0);
            isConsultation = intent.getBooleanExtra("isConsultation", false);
            isCreateGroup = intent.getBooleanExtra("isCreateGroup", false);
            isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
            patient = (PatientBean) intent.getSerializableExtra("patient");
            hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        }
    }

    private void initContentViews() {
        // Sets up the inherited header fields (headBar, titleText, backIcon, rightText,
        // rightIcon), which are used right below.
        initViews();
        List<UserBaseInfoBean> users = null;

        groupListView = (ExpandableListView) findViewById(R.id.edlv);
        recordListView = (ListView) findViewById(R.id.lv_record_discussion);
        recordListView.setOnItemClickListener(this);
        assortView = (AssortView) findViewById(R.id.assort_net_friends_list);

        headBar.setVisibility(View.VISIBLE);
        headBar.setBackgroundResource(R.color.common_base_head);
        findViewById(R.id.ll_contacts_search).setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_setting_close_grey);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        // The confirm label starts at the zero-count text. onCountChanged replaces it with the
        // formatted count.
        rightText.setText(CommonUtil.getStringRes(R.string.confirm_num_0));
        rightText.setTextColor(getResources().getColor(R.color.common_font_black));
        rightText.setOnClickListener(this);//右边的确认点击事件
        backIcon.setOnClickListener(this);//关闭

        orgFriendAndUnionLayout = (LinearLayout) findViewById(R.id.ll_org_friend_and_union_expert);
        orgFriendsLayout = (LinearLayout) findViewById(R.id.ll_org_friends);
        unionExpertLayout = (LinearLayout) findViewById(R.id.ll_union_expert);
        orgFriendsLine = findViewById(R.id.v_org_friends_line);
        orgFriendsLayout.setOnClickListener(this);
        unionExpertLayout.setOnClickListener(this);

        // Chooses the title, whether the friend and expert rows show, and where the users come
        // from: the local store for 1, 5, 6, 200 and the default branch, or the caller's "list"
        // extra for 3, 4 and 7.
        switch (mode) {
            case 1:
            case 6:
                if (mode == 6) {
                    titleText.setText(CommonUtil.getStringRes(R.string.select_referral_hospital));
                } else {
                    titleText.setText(CommonUtil.getStringRes(R.string.choice_consultants));
                }
                orgFriendAndUnionLayout.setVisibility(View.VISIBLE);
                users = friendDataStore.queryAllUserBaseInfo();
                isSelectMember = true;
                break;
            case 3:
                titleText.setText(CommonUtil.getStringRes(R.string.delete_group_member));
                orgFriendAndUnionLayout.setVisibility(View.GONE);
                // If the "list" extra is absent, users stays null and showMembers returns early,
                // so no contacts adapter is created.
                users = (List<UserBaseInfoBean>) getIntent().getSerializableExtra("list");
                isSelectMember = true;
                break;
            case 4:
                // member list only, nothing to confirm
                titleText.setText(CommonUtil.getStringRes(R.string.all_group_member_str));
                orgFriendAndUnionLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.INVISIBLE);
                users = (List<UserBaseInfoBean>) getIntent().getSerializableExtra("list");
                isSelectMember = false;
                break;
            case 5:
                titleText.setText(CommonUtil.getStringRes(R.string.select_contact_people));
                orgFriendAndUnionLayout.setVisibility(View.VISIBLE);
                users = friendDataStore.queryAllUserBaseInfo();
                isSelectMember = true;
                break;
            case 7:
                titleText.setText("选择音视频成员");
                orgFriendAndUnionLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.VISIBLE);
                // Mode 7 also forces multi-select here, whatever the intent said.
                users = (List<UserBaseInfoBean>) getIntent().getSerializableExtra("list");
                isSelectMember = true;
                isSingleSelect = false;
                break;
            // Mode 200 sets no title and leaves isSelectMember alone. Users are still loaded and
            // the adapter is built, but the contacts list and letter index are hidden.
            case 200:
                // shows the group list instead of the contact list
                orgFriendAndUnionLayout.setVisibility(View.VISIBLE);
                groupListView.setVisibility(View.GONE);
                assortView.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
                unionExpertLayout.setVisibility(View.GONE);
                users = friendDataStore.queryAllUserBaseInfo();
                loadRecordGroups();
                break;
            default:
                titleText.setText(CommonUtil.getStringRes(R.string.select_contact_people));
                orgFriendAndUnionLayout.setVisibility(View.VISIBLE);
                users = friendDataStore.queryAllUserBaseInfo();
                isSelectMember = true;
                break;
        }

        showMembers(users);
    }

    /**
     * The adapter is attached only when at least one group exists. With none, the list stays
     * visible but empty, and onItemClick can never fire.
     */
    private void loadRecordGroups()
    {
        recordGroups = DaoManager.getInstance().getGroupDao().getAllGroups();

        if (recordGroups != null && recordGroups.size() >= 1)
        {
            GroupAdapter adapter = new GroupAdapter(this, recordGroups, R.layout.item_record_group);
            recordListView.setAdapter(adapter);
            recordListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes sort names, groups the users by sort key, builds the adapter once and attaches it
     * unless a consultation is running for a non-demo account. A null list returns before any
     * adapter exists, so onClick falls back to an empty temporary map.
     */
    private void showMembers(List<UserBaseInfoBean> users) {
        if (null == users) {
            return;
        }
        // Must run before the loop below, because getSortName returns what computeSortName stored
        // on each bean.
        registerMembers(users);
        List<String> sortNames = new ArrayList<>();
        for (UserBaseInfoBean bean : users) {
            sortNames.add(bean.getSortName());
        }

        //grouping members
        LinkedHashMap<String, List<UserBaseInfoBean>> friendMap = CommonUtil.groupBySortName(users, CommonUtil.sortByPinyin(sortNames));
        List<String> groupNames = new ArrayList<>();
        for (Map.Entry entry : friendMap.entrySet()) {
            groupNames.add(entry.getKey().toString());
        }

        // Created only on the first call. A later call with new users would keep the old adapter's
        // data, though single-select is re-applied each time.
        if (null == contactsAdapter) {
            contactsAdapter = new ContactsListAdapter(SelectGroupMemberActivity.this
                    , friendMap, groupNames, isSelectMember);
        }
        contactsAdapter.setSingleSelect(isSingleSelect);

        // True when the flag came in true or the mode is 2, 3, 5 or 200. It hides the union-expert
        // row and the friends divider, and is later passed to OrgFriendActivity.
        isCreateGroup = shouldHideSelectors();
        unionExpertLayout.setVisibility(isCreateGroup ? View.GONE : View.VISIBLE);
        orgFriendsLine.setVisibility(isCreateGroup ? View.GONE : View.VISIBLE);

        // During a consultation the letter index is hidden, and the list is bound only for a demo
        // account. Otherwise the expandable list gets no adapter.
        if (isConsultation) {
            assortView.setVisibility(View.GONE);
            if (isDemoHospital()) {
                bindListAdapter();
            }
        } else {
            bindListAdapter();
        }
    }

    /**
     * Connects the adapter to the list, hands it selectMap and this activity as count listener,
     * and installs the group and index listeners. The index stays hidden in mode 200.
     */
    private void bindListAdapter() {
        groupListView.setAdapter(contactsAdapter);
        contactsAdapter.setSelectedMap(selectMap);
        contactsAdapter.setSelectionListener(this);

        setupGroupListeners();
        if (200 != mode) {
            assortView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when consultation mode is on and the selected hospital's data account code
     * contains "demo". With no selected hospital the result is false.
     */
    private boolean isDemoHospital() {
        boolean isDemo = false;

        NewHospitalBean hospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
        if (hospitalBean != null) {
            String code = hospitalBean.getUserDataAccount().getDataAccount();
            isDemo = isConsultation && code.contains("demo");
        }
        return isDemo;
    }

    /**
     * Decides whether the expert row and divider are hidden. For example, mode 5 with the flag
     * false gives true, while mode 1 with the flag false gives false.
     */
    private boolean shouldHideSelectors() {
        return isCreateGroup
                || 2 == mode
                || 3 == mode
                || 5 == mode
                || 200 == mode;
    }

    /**
     * Fills in each bean's sort name in place before showMembers groups them.
     */
    private void registerMembers(List<UserBaseInfoBean> users) {
        for (UserBaseInfoBean bean : users) {
            TencentImHelper.computeSortName(bean);
        }
    }

    private void setupGroupListeners() {
        //默认全部展开，此时有多大就创建多大，故不可伸缩
        for (int len = contactsAdapter.getGroupCount(), i = 0; i < len; i++) {
            groupListView.expandGroup(i);
        }
        groupListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        groupListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> false);
        // The listener keeps one popup across a drag: it is created on the first touched letter,
        // only its text changes on later letters, and it is dismissed and cleared on release.
        assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {
            PopupWindow popupWindow;
            View menuView =
                    LayoutInflater.from(getApplicationContext()).inflate(R.layout.adress_book_atctivity_dialog_menu, null);
            TextView contentText = (TextView) menuView.findViewById(R.id.content);

            @Override
            public void onLetterTouched(String firstLetter) {
                // Looks up the touched letter among the adapter's section headers. At -1 (no such
                // section) the list does not move.
                int index = contactsAdapter.getGroups().indexOf(firstLetter);
                // This index entry has no section of its own, so it jumps to the "#" section
                // instead.
                if (firstLetter.equals("\u2191")) {
                    index = contactsAdapter.getGroups().indexOf("#");
                    if (index != -1) {
                        groupListView.setSelectedGroup(index);
                    }
                } else {
                    if (index != -1) {
                        groupListView.setSelectedGroup(index);
                    }
                }

                if (null != popupWindow) {
                    contentText.setText(firstLetter);
                } else {
                    // A 150 by 150 pixel popup, not focusable, centered over the list, showing the
                    // current letter.
                    popupWindow = new PopupWindow(menuView, 150, 150, false);
                    popupWindow.showAtLocation(groupListView, Gravity.CENTER, 0, 0);
                }
                contentText.setText(firstLetter);
            }

            @Override
            public void onTouchReleased() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            // Copies the adapter's selections into selectMap before launching, so the friend
            // screen receives the current picks. The copy happens only when the adapter map holds
            // more than one entry.
            case R.id.ll_org_friends: {
                LinkedHashMap<String, Object> tempMaps = new LinkedHashMap<String, Object>();
                if (contactsAdapter != null) {
                    tempMaps = contactsAdapter.getSelectedMap();
                }
                if (selectMap != null && tempMaps != null && tempMaps.size() > 1) {
                    selectMap.putAll(tempMaps);
                } else {
                    Logger.logInfo(SelectGroupMemberActivity.class, "onClick----ll_org_friends：tempMaps == null");
                }
                Intent intent = new Intent(SelectGroupMemberActivity.this, OrgFriendActivity.class);
                intent.putExtra("isCreateGroup", isCreateGroup);
                intent.putExtra("isConsultation", isConsultation);
                intent.putExtra("isSingleSelect", isSingleSelect);
                intent.putExtra("selectMap", selectMap);
                // Both entry rows use the same request code, so their results are handled by the
                // same branch of onActivityResult.
                startActivityForResult(intent, REQUEST_ORG_FRIENDS);
                break;
            }
            case R.id.ll_union_expert: {
                Intent data = new Intent(SelectGroupMemberActivity.this, DoctorUnionActivity.class);
                data.putExtra("isConsultation", isConsultation);
                data.putExtra("selectMap", selectMap);
                data.putExtra("isSingleSelect", isSingleSelect);
                startActivityForResult(data, REQUEST_ORG_FRIENDS);
                break;
            }
            // Merges the adapter's selections, insists on at least one member, then dispatches by
            // mode.
            case R.id.tv_basehead_right_text: {
                LinkedHashMap<String, Object> tempMap = new LinkedHashMap<String, Object>();
                if (contactsAdapter != null) {
                    tempMap = contactsAdapter.getSelectedMap();
                }
                if (selectMap != null && tempMap != null && tempMap.size() > 0) {
                    selectMap.putAll(tempMap);
                } else {
                    Logger.logInfo(SelectGroupMemberActivity.class, "onClick----tv_basehead_right_text：tempMap == null");
                }
                // With nothing selected, a toast is shown and the screen stays open.
                if (selectMap == null || selectMap.size() < 1) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.please_least_select_one_people));
                    return;
                }
                switch (mode) {
                    case 1:
                    case 6:
                        returnConsultationMembers(selectMap);
                        break;
                    case 2:
                    // Modes 2 and 3 hand the whole selection back with RESULT_OK.
                    case 3: {
                        Intent intent = new Intent();
                        intent.putExtra("selectMap", selectMap);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    }
                    // In mode 4 the label is invisible, so this branch runs only on a programmatic
                    // click, and it simply closes.
                    case 4:
                        finish();
                        break;
                    case 5:
                        openCustomRecordConfirm();
                        break;
                    case 7:
                        returnToChat();
                        break;
                    case 200:
                        openRecordDiscussion();
                        break;
                    default:
                        //创建群组
                        showGroupCreatingDialog(selectMap);
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Forwards the medical record from the launching intent together with the selection. The reply
     * is handled under REQUEST_CUSTOM_RECORD.
     */
    private void openCustomRecordConfirm() {
        Intent preIntent = getIntent();
        MedicalRecordBean medicalRecordBean = (MedicalRecordBean) preIntent.getSerializableExtra("medicalRecordBean");
        Intent intent = new Intent(this, CustomRecordConfirmActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecordBean);
        intent.putExtra("selectMap", selectMap);
        startActivityForResult(intent, REQUEST_CUSTOM_RECORD);
    }

    /**
     * Only the extras reach the caller. The ChatActivity component in this result intent starts
     * nothing.
     */
    private void returnToChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("selectMap", selectMap);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Needs both patient and hospital. If either is missing it only logs, and the user stays on
     * this screen.
     */
    private void openRecordDiscussion() {
        if (patient == null) {
            Logger.logInfo(SelectGroupMemberActivity.class, "toRecordDiscussion ---- patient == null");
            return;
        }
        if (hospital == null) {
            Logger.logInfo(SelectGroupMemberActivity.class, "toRecordDiscussion ---- hospital == null");
            return;
        }

        Intent intent = new Intent(this, RecordConfirmActivity.class);
        intent.putExtra("selectPatient", patient);
        intent.putExtra("hospital", hospital);
        intent.putExtra("selectMap", selectMap);
        intent.putExtra("mMode", mode);
        startActivityForResult(intent, REQUEST_RECORD_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 400 with confirm true opens the chat as session type 4, carrying the child's
        // extras plus this screen's patient and hospital. With confirm false the selection is
        // cleared and the label is reset to zero.
        if (REQUEST_RECORD_CONFIRM == requestCode && 400 == resultCode) {
            boolean flag = data.getBooleanExtra("confirm", false);
            if (flag) {
                Intent intent = new Intent(this, ChatActivity.class);
                // This local shadows the field, so the chat receives the child's mode, which
                // defaults to -1.
                int mode = data.getIntExtra("mMode", -1);
                String from = data.getStringExtra("from");
                String selectTime = data.getStringExtra("selectTime");
                String shareRecordToken = data.getStringExtra("shareRecordToken");
                String sessionId = data.getStringExtra("sessionId");
                intent.putExtra("mMode", mode);
                intent.putExtra("from", from);
                intent.putExtra("confirm", true);
                intent.putExtra("selectTime", selectTime);
                intent.putExtra("shareRecordToken", shareRecordToken);
                intent.putExtra("hospital", hospital);
                intent.putExtra("patient", patient);
                intent.putExtra("sessionType", 4);
                intent.putExtra("sessionId", sessionId);
                startActivity(intent);
                finish();
            } else {
                selectMap.clear();
                onCountChanged(selectMap.size());
            }
        } else if (REQUEST_RECORD_CONFIRM == requestCode && RESULT_CHAT_CONFIRM == resultCode) {
            Intent intent = new Intent(this, ChatActivity.class);
            int mode = data.getIntExtra("mMode", -1);
            String from = data.getStringExtra("from");
            boolean isSure = data.getBooleanExtra("confirm", false);
            String selectTime = data.getStringExtra("selectTime");
            String shareRecordToken = data.getStringExtra("shareRecordToken");
            String sessionId = data.getStringExtra("sessionId");
            intent.putExtra("mMode", mode);
            intent.putExtra("from", from);
            intent.putExtra("confirm", isSure);
            intent.putExtra("selectTime", selectTime);
            intent.putExtra("shareRecordToken", shareRecordToken);
            intent.putExtra("hospital", hospital);
            intent.putExtra("patient", patient);
            intent.putExtra("sessionType", 4);
            intent.putExtra("sessionId", sessionId);
            startActivity(intent);
            finish();
        } else if (REQUEST_CUSTOM_RECORD == requestCode && RESULT_RECORD_CANCEL == resultCode) {
            Intent intent = new Intent(this, ChatActivity.class);
            String from = data.getStringExtra("from");
            String sessionId = data.getStringExtra("sessionId");
            MedicalRecordBean medicalRecordBean = (MedicalRecordBean) data.getSerializableExtra("medicalRecordBean");
            CustomRecordCardBean customRecordCardBean = (CustomRecordCardBean) data.getSerializableExtra("customCardBean");
            intent.putExtra("from", from);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("sessionType", 4);
            intent.putExtra("customCardBean", customRecordCardBean);
            intent.putExtra("medicalRecordBean", medicalRecordBean);

            Map<String, Object> map = new HashMap<>();
            map.put("from", from);
            map.put("sessionId", sessionId);
            map.put("sessionType", 4);
            map.put("customCardBean", customRecordCardBean);
            map.put("medicalRecordBean", medicalRecordBean);
            org.greenrobot.eventbus.EventBus.getDefault().post(new ValueWrapper(map));

            startActivity(intent);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("finishActivity", true);
            setResult(RESULT_FINISH, resultIntent);

            CCPApplication.getInstance().finishActivityByClass(CreateRecordSucessDialog.class);
            CCPApplication.getInstance().finishActivityByClass(MedicalRecordActivity.class);
            finish();
        } else if (REQUEST_ORG_FRIENDS == requestCode && RESULT_FINISH == resultCode) {
            HashMap tempMap = (HashMap) data.getSerializableExtra("selectMap");
            if (tempMap != null && tempMap.size() >= 0) {
                selectMap.clear();
                selectMap.putAll(tempMap);

                if (selectMap != null && selectMap.size() >= 0) {
                    ArrayList<Object> keys = new ArrayList<Object>();
                    Set<Map.Entry<String, Object>> set = selectMap.entrySet();
                    for (Map.Entry<String, Object> entry : set) {
                        keys.add(entry.getKey());
                    }
                    if (data.getBooleanExtra("finish", false)) {
                        // Runs the same confirm path as a tap, including the mode dispatch that
                        // may close this screen.
                        rightText.performClick();
                    } else if (null != contactsAdapter) {
                        //更改总列表的选中状态
                        List<UserBaseInfoBean> allUsers = contactsAdapter.getAllUsers();
                        for (UserBaseInfoBean bean : allUsers) {
                            // Each contact is checked against the key list. For example, with keys
                            // [a, c], contacts a, b and c end up selected, unselected and
                            // selected.
                            if (keys.contains(bean.getUserId()))
                                bean.setSelect(true);
                            else
                                bean.setSelect(false);
                        }
                        contactsAdapter.notifyDataSetChanged();
                    }

                    // Runs in both branches, so the label shows the new total even when the
                    // confirm path has already been triggered.
                    onCountChanged(keys.size());
                } else {
                    Logger.logInfo(SelectGroupMemberActivity.class, "onActivityResult----selectMap  == null");
                }
            } else {
                Logger.logInfo(SelectGroupMemberActivity.class, "onActivityResult----tempMap  == null");
            }
        }
    }

    /**
     * Shows a loading dialog that is not dismissed here, names the group from a format string and
     * starts private-group creation with the selected user IDs. For example, 3 selected members
     * give a format argument of 4.
     */
    private void showGroupCreatingDialog(LinkedHashMap<String, Object> selectMap) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.dialog_login_layout);
        CustomDialog lodingDialog = builder.createLoadingDialog(CommonUtil.getStringRes(R.string.on_ready));
        lodingDialog.show();

        String groupName = String.format(CommonUtil.getStringRes(R.string.group_num), selectMap.size() + 1);

        // A HashSet, so the order of members sent to group creation does not follow the selection
        // order.
        Set<String> members = new HashSet<>();
        Set<Map.Entry<String, Object>> set = selectMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            members.add(entry.getKey());
        }

        TencentImHelper.createPrivateGroup(groupName, members);
    }

    /**
     * Turns each selected bean into a ConsultationMember in selection order, skips values of other
     * types or with a blank user ID, and returns the list with result code 201.
     */
    private void returnConsultationMembers(LinkedHashMap<String, Object> selectMap) {
        if (selectMap == null || selectMap.size() < 1) {
            Logger.logInfo(SelectGroupMemberActivity.class, "getConsultationMember ---- selectMap == null || selectMap.size() < 1");
            return;
        }

        ArrayList<ConsultationMember> consultationMembers = new ArrayList<>();
        Set<Map.Entry<String, Object>> set = selectMap.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            Object object = entry.getValue();
            addConsultationMember(object, consultationMembers);
        }

        // If CacheDaoManager has no instance, this returns without setting any result or
        // finishing.
        if (CacheDaoManager.getInstance() == null) {
            Logger.logInfo(SelectGroupMemberActivity.class, "getConsultationMember ---- managerAccount == null");
            return;
        }
        Intent data = new Intent();
        data.putExtra("consultationMembers", consultationMembers);
        setResult(RESULT_CONSULTATION_MEMBERS, data);
        finish();
    }

    /**
     * Chooses the converter by runtime type. A null result from a converter is silently dropped.
     */
    private void addConsultationMember(Object object, ArrayList<ConsultationMember> consultationMembers) {
        ConsultationMember bean = null;
        if (object instanceof UserBaseInfoBean) {
            bean = userToMember((UserBaseInfoBean) object);
        } else if (object instanceof OrgFriendBean) {
            bean = orgFriendToMember((OrgFriendBean) object);
        } else if (object instanceof ExpertBean) {
            bean = expertToMember((ExpertBean) object);
        }
        if (bean != null) {
            consultationMembers.add(bean);
        }
    }

    /**
     * Returns null when the trimmed user ID is empty. Of the three converters, only this one
     * copies the phone number. The opinion and opinion time start as empty strings.
     */
    private ConsultationMember expertToMember(ExpertBean expert) {
        ConsultationMember consultationMember;
        if (expert == null || CommonUtil.isEmpty(expert.getUserId().trim())) {
            consultationMember = null;
        } else {
            consultationMember = new ConsultationMember();
            consultationMember.setUserId(expert.getUserId().trim());
            consultationMember.setDepartmentName(expert.getDepartment().trim());
            consultationMember.setOrgName(expert.getHospitalName().trim());
            consultationMember.setDepartmentNo(expert.getDepartCode().trim());
            consultationMember.setOrgCode(expert.getHospitalCode().trim());
            consultationMember.setRole(expert.getProfessional().trim());
            consultationMember.setGender(expert.getGender().trim());
            consultationMember.setName(expert.getName().trim());
            consultationMember.setConsultationOpinion("");
            consultationMember.setPhone(expert.getPhone().trim());
            consultationMember.setOpinionTime("");
        }
        return consultationMember;
    }

    /**
     * Same shape as expertToMember. Role comes from the office field, and no phone is set.
     */
    private ConsultationMember orgFriendToMember(OrgFriendBean orgFriend) {
        ConsultationMember consultationMember;
        if (orgFriend == null || CommonUtil.isEmpty(orgFriend.getUserId().trim())) {
            consultationMember = null;
        } else {
            consultationMember = new ConsultationMember();
            consultationMember.setUserId(orgFriend.getUserId().trim());
            consultationMember.setDepartmentName(orgFriend.getDeptName().trim());
            consultationMember.setOrgName(orgFriend.getOrgName().trim());
            consultationMember.setDepartmentNo(orgFriend.getDeptCode().trim());
            consultationMember.setOrgCode(orgFriend.getOrgCode().trim());
            consultationMember.setRole(orgFriend.getOffice().trim());
            consultationMember.setGender(orgFriend.getGender().trim());
            consultationMember.setName(orgFriend.getName().trim());
            consultationMember.setConsultationOpinion("");
            consultationMember.setOpinionTime("");
        }
        return consultationMember;
    }

    /**
     * The department number is always empty here, because the user bean supplies no department
     * code to copy.
     */
    private ConsultationMember userToMember(UserBaseInfoBean user) {
        ConsultationMember consultationMember;
        if (user == null || CommonUtil.isEmpty(user.getUserId().trim())) {
            consultationMember = null;
        } else {
            consultationMember = new ConsultationMember();
            consultationMember.setUserId(user.getUserId().trim());
            consultationMember.setDepartmentName(user.getDepartmentName().trim());
            consultationMember.setOrgName(user.getOrgName().trim());
            consultationMember.setDepartmentNo("");
            consultationMember.setOrgCode(user.getOrgCode().trim());
            consultationMember.setRole(user.getRole().trim());
            consultationMember.setGender(user.getGender().trim());
            consultationMember.setName(user.getName().trim());
            consultationMember.setConsultationOpinion("");
            consultationMember.setOpinionTime("");
        }
        return consultationMember;
    }

    @Override
    protected void onGroupInfo(String groupId, String groupType) {
        Intent intent = new Intent(this, ChatActivity.class);
        int sessionType = groupType.startsWith("$consultation$") ? 2 : 1;
        intent.putExtra("sessionType", sessionType);
        intent.putExtra("sessionId", groupId);
        intent.putExtra("from", "SelectGroupMemberActivity");
        if (200 != mode) {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCountChanged(int count) {
        String text = String.format(CommonUtil.getStringRes(R.string.select_member_num), count);
        UiHelper.setTextViewValue(rightText, text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String groupId = recordGroups.get(position).getGroup_id();

        if (!tryOpenCustomRecordForGroup(groupId))
        {
            openRecordConfirmForGroup(groupId);
        }
    }

    /**
     * Asks for record confirmation in mode 300 with the group as session. The reply goes through
     * the REQUEST_RECORD_CONFIRM branches of onActivityResult.
     */
    private void openRecordConfirmForGroup(String groupId)
    {
        if (groupId != null)
        {
            Intent intent = new Intent(this, RecordConfirmActivity.class);
            intent.putExtra("selectPatient", patient);
            intent.putExtra("hospital", hospital);
            intent.putExtra("mMode", 300);
            intent.putExtra("sessionId", groupId);
            startActivityForResult(intent, REQUEST_RECORD_CONFIRM);
        }
    }

    /**
     * Returns true only after launching the custom-record screen. That needs a non-null group ID
     * (or mode 5) and a MedicalRecordBean extra on the launching intent. For example, in mode 200
     * with group "g1" and no record extra, it returns false, so openRecordConfirmForGroup("g1")
     * runs.
     */
    private boolean tryOpenCustomRecordForGroup(String groupId) {
        if (groupId == null && mode != 5) return false;

        Intent preIntent = getIntent();
        if (null == preIntent) return false;

        Serializable bean = preIntent.getSerializableExtra("medicalRecordBean");
        if (null == bean || !(bean instanceof MedicalRecordBean)) return false;

        MedicalRecordBean medicalRecordBean = (MedicalRecordBean) bean;
        Intent intent = new Intent(this, CustomRecordConfirmActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecordBean);
        intent.putExtra("mMode", 5);
        intent.putExtra("sessionId", groupId);
        startActivityForResult(intent, REQUEST_CUSTOM_RECORD);
        return true;
    }
}
