/*
 * Lists one organization's contacts under letter headings built from department names and, in
 * consultation or group-creation mode, lets the user pick members. initData reads the organization
 * and the flags from the intent, then starts loadOrgFriends. showFriends caches the result through
 * the friend DAO, and bindAdapter sorts by name, fills empty departments, groups by department,
 * orders the departments and merges them by initial letter. The resulting map and its key list
 * feed OrgFriendsListAdapter, which holds the live selection and reports count changes back. The
 * selection returns to the caller through finish or the count button, and the search screen can
 * replace it through onActivityResult.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchorg.SearchOrgActivity;
import com.elviro.annetconsultation.adapter.OrgFriendsListAdapter;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultationszxyyl.R;
import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 同机构用户列表
 */
public class OrgFriendListActivity extends BaseActivity implements
        View.OnClickListener,
        ExpandableListView.OnGroupClickListener,
        OrgFriendsListAdapter.OnSelectionCountListener {
    /**
     * These are the same code values OrgFriendActivity uses. REQUEST_SELECT tags the search
     * launch, and RESULT_SELECTED is both what the search must return and what this screen
     * returns.
     */
    private final int RESULT_SELECTED = 1001;
    private final int REQUEST_SELECT = 1002;
    private ExpandableListView expandableListView;
    private OrgFriendsListAdapter adapter;
    private LinearLayout searchLayout;
    private AssortView assortView;
    private String orgName = "";
    /**
     * Copy of the last bound contacts, taken after the current user was removed in the selection
     * modes; openSearch hands it to the search screen. It holds the same bean objects the grouping
     * pipeline mutates, so empty department names already read ♥.
     */
    private List<OrgFriendBean> friends = new ArrayList<>();
    private boolean isConsultation = false;
    private boolean isCreateGroup = false;
    private boolean isSingleSelect = false;          // 是否单选
    private boolean needSelect = false;              // 是否需要选人
    private boolean isConsultationCenter = false;    // 是否是会诊中心
    /**
     * Selection map. bindAdapter hands it to the adapter through setSelectedMap, and finish reads
     * the adapter's map back.
     */
    private LinkedHashMap<String, Object> selectedMembers;
    /**
     * Group keys in display order, filled by collectGroupNames. It stays null until a non-empty
     * grouping is bound.
     */
    private List<String> groupNames;                 // 所有组名集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_friend_list);
        // initView runs first because initData writes into the title and right-hand text
        // that initViews sets up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on each resume once a list is bound. Because onActivityResult runs
        // before onResume, a selection received from search is visible on return.
        if (adapter != null && selectedMembers != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ll_contacts_search);
        expandableListView = (ExpandableListView) findViewById(R.id.edlv_friends_list);
        assortView = (AssortView) findViewById(R.id.assort_friends_list);
        expandableListView.setOnGroupClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        NewHospitalBean hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        // The "hospital" extra is required; if it is missing, getSerializableExtra gives null and
        // this call throws.
        String orgCode = hospital.getOrgCode();
        orgName = hospital.getOrgName();
        UiHelper.setTextViewValue(titleText, orgName);

        this.isConsultation = intent.getBooleanExtra("isConsultation", false);
        this.isCreateGroup = intent.getBooleanExtra("isCreateGroup", false);
        this.isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        this.needSelect = intent.getBooleanExtra("needSelect", false);
        this.isConsultationCenter = intent.getBooleanExtra("isConsultationCenter", false);
        selectedMembers = new LinkedHashMap<>();

        // In the selection modes "selectMap" must be present, because putAll of a null map throws.
        // Its size is shown at once as the count.
        if (isConsultation || isCreateGroup) {
            Map<String, Object> tempMap = (Map<String, Object>) getIntent().getSerializableExtra("selectMap");
            selectedMembers.putAll(tempMap);
            rightText.setVisibility(View.VISIBLE);
            String selectNum = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
            UiHelper.setTextViewValue(rightText, selectNum);
            rightText.setTextColor(getResources().getColor(R.color.common_font_black));
            rightText.setOnClickListener(this);
        }

        // Without an organization code nothing is requested, so the list stays empty while the
        // title and count remain.
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo(OrgFriendListActivity.class, "选择医院的机构编码为空！");
            return;
        }

        loadOrgFriends(orgCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SELECT == requestCode && RESULT_SELECTED == resultCode) {
            // Unlike OrgFriendActivity, this screen ignores a null or empty map from search and
            // keeps the current selection. A non-empty map replaces the selection and is pushed
            // into the adapter.
            HashMap<String, Object> tempMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if (tempMap == null || tempMap.size() <= 0) {
                return;
            }
            selectedMembers.clear();
            selectedMembers.putAll(tempMap);
            adapter.setSelectedMap(selectedMembers);
        }
    }

    /**
     * 根据科室分组
     */
    private HashMap<String, List<OrgFriendBean>> groupByDept(List<String> members, List<OrgFriendBean> deptList) {
        // Builds one entry per name in members, in that order, holding every bean whose department
        // equals the name exactly; a name with no match still gets an empty list. If either input
        // is null or empty the method returns null, and sortGroups and groupByInitial pass that
        // null on.
        if (members != null && members.size() >= 1 && deptList != null && deptList.size() >= 1) {
            LinkedHashMap<String, List<OrgFriendBean>> briefs = new LinkedHashMap<>();
            for (String value : members) {
                List<OrgFriendBean> temp = new ArrayList<>();
                for (OrgFriendBean bean : deptList) {
                    if (value.equals(bean.getDeptName())) {
                        temp.add(bean);
                    }
                }
                briefs.put(value, temp);
            }
            return briefs;
        }
        return null;
    }

    /**
     * 按姓名排序
     */
    private List<OrgFriendBean> sortByName(List<OrgFriendBean> friends) {
        // Collects each distinct sort name once, orders those names with CommonUtil.sortByPinyin,
        // then emits the friends name by name, so friends sharing a sort name keep their input
        // order. For example, sort names B, A, B that the sort returns as A, B give the A friend
        // first, then both B friends in their original order.
        List<String> sortNames = new ArrayList<>();
        for (OrgFriendBean friend : friends) {
            String sortName = friend.getSortName();
            if (!sortNames.contains(sortName)) {
                sortNames.add(sortName);
            }
        }
        sortNames = CommonUtil.sortByPinyin(sortNames);
        List<OrgFriendBean> tempFriends = new ArrayList<>();
        for (String str : sortNames) {
            for (OrgFriendBean item : friends) {
                if (str.equals(item.getSortName())) {
                    tempFriends.add(item);
                }
            }
        }
        return tempFriends;
    }

    /**
     * 空科室名填充为♥
     */
    private List<OrgFriendBean> fillEmptyDept(List<OrgFriendBean> friends) {
        // Mutates the beans in place and returns the same list. ♥ thereby becomes a real
        // department name: extractDeptNames keeps it, groupByInitial gives it its own heading, and
        // the ↑ index entry jumps to that heading.
        for (OrgFriendBean bean : friends) {
            if (CommonUtil.isEmpty(bean.getDeptName())) {
                bean.setDeptName("♥");
            }
        }
        return friends;
    }

    /**
     * 根据科室名的首字母分组
     */
    private HashMap<String, List<OrgFriendBean>> groupByInitial(HashMap<String, List<OrgFriendBean>> map) {
        if (map == null || map.size() < 1) {
            return null;
        }
        // Letter groups are inserted in the order their first department appears in map, so with
        // the LinkedHashMap from sortGroups they follow that department order.
        LinkedHashMap<String, List<OrgFriendBean>> temp = new LinkedHashMap<>();
        Iterator<Map.Entry<String, List<OrgFriendBean>>> it = map.entrySet().iterator();
        List<String> depts = new ArrayList<>();
        String key = "";
        while (it.hasNext()) { // 取科室的key集合
            Map.Entry<String, List<OrgFriendBean>> entry = it.next();
            key = entry.getKey().toString();
            depts.add(key);
        }
        List<String> newKeys = new ArrayList<>();
        for (String str : depts) {
            // Each department key is reduced to one character: the first character of Pinyin.toPinyin
            // applied to the key's first character. Keys come from extractDeptNames, which skips
            // empty names, so charAt(0) always has a character to read.
            str = "" + Pinyin.toPinyin(str.charAt(0));
            str = str.charAt(0) + "";
            if (!newKeys.contains(str)) {
                newKeys.add(str);
            }
        }

        for (String str : newKeys) { // 首字母与各科室名的首字母匹配得出list
            List<OrgFriendBean> temps = new ArrayList<>();
            // Each department key is reduced the same way as above, and all departments sharing
            // the letter are concatenated in map order. For example, 内科 and 脑科 both reduce to N
            // and form one N group: the first department's members, then the second's. The
            // position markers set by sortGroups stay per department, so a merged group can hold
            // several members marked first.
            for (Map.Entry<String, List<OrgFriendBean>> entry : map.entrySet()) {
                String initial = entry.getKey().toString();
                initial = "" + Pinyin.toPinyin(initial.charAt(0));
                initial = initial.charAt(0) + "";
                if (str.equals(initial)) {
                    temps.addAll(entry.getValue());
                }
            }
            temp.put(str, temps);
        }
        return temp;
    }

    /**
     * 根据顺序对分组进行排序，并标记每组成员的位置
     */
    private LinkedHashMap<String, List<OrgFriendBean>> sortGroups(HashMap<String, List<OrgFriendBean>> briefs, List<String> sortNames) {

        if (sortNames == null || sortNames.size() < 1 || briefs == null || briefs.size() < 1) {
            return null;
        }

        LinkedHashMap<String, List<OrgFriendBean>> temp = new LinkedHashMap<>();

        // The keys of the map from CommonUtil.toUniqueKeyMap are what get sorted. Its values, read
        // in that sorted key order, become the department order. Those values must be keys of
        // briefs, because the looked-up list is used without a null check.
        LinkedHashMap<?, ?> sortMap = CommonUtil.toUniqueKeyMap(sortNames);
        // 得到所有的key值集合
        List<String> keys = new ArrayList<>();
        for (Map.Entry<?, ?> entry : sortMap.entrySet()) {
            String value = entry.getKey().toString();
            keys.add(value);
        }
        Collections.sort(keys, Collator.getInstance(Locale.ENGLISH));
        LinkedHashMap<Object, String> newSort = new LinkedHashMap<>();

        for (int i = 0; i < keys.size(); i++) {
            // Inverting to value→key keeps the sorted order as the LinkedHashMap's insertion
            // order. If two keys share a value, that value keeps its first position.
            newSort.put(sortMap.get(keys.get(i)), keys.get(i));
        }

        List<String> newKeys = new ArrayList<>();
        for (Map.Entry<Object, String> entry : newSort.entrySet()) {
            String value = entry.getKey().toString();
            newKeys.add(value);
        }

        for (int i = 0; i < newKeys.size(); i++) {
            List<OrgFriendBean> tem = briefs.get(newKeys.get(i));
            // Marks positions per department: index 0 gets first, the last index gets last, and a
            // one-member list is overwritten to onlyFirst; middle members are left unchanged. For
            // example, three members give first, unchanged, last.
            for (int j = 0; j < tem.size(); j++) {
                if (j == 0) {
                    tem.get(j).setPosition("first");
                } else if (tem.size() == j + 1) {
                    tem.get(j).setPosition("last");
                }
                if (1 == tem.size()) {
                    tem.get(j).setPosition("onlyFirst");
                }
            }
            temp.put(newKeys.get(i), tem);
        }
        return temp;
    }

    /**
     * 返回去重后的非空科室名集合
     */
    private List<String> extractDeptNames(List<OrgFriendBean> friends) {
        // Returns trimmed, distinct, non-empty names in order of first appearance, and that order
        // is what sortGroups receives. groupByDept matches beans against these trimmed names by
        // exact equality.
        List<String> deptNames = new ArrayList<>();
        for (OrgFriendBean friend : friends) {
            String deptName = friend.getDeptName();
            if (!CommonUtil.isEmpty(deptName)) {
                deptName = deptName.trim();
                if (!deptNames.contains(deptName)) {
                    deptNames.add(deptName);
                }
            }
        }
        return deptNames;
    }

    /**
     * 拉取机构联系人数据
     *
     * @param orgCode 机构代码
     */
    private void loadOrgFriends(String orgCode) {

        // The loading dialog is closed in both callbacks and again at the end of bindAdapter.
        DialogUtil.showLoadingDialog(this, CommonUtil.getStringRes(R.string.on_load_org_friends_data));
        ResultCallback successCallBack = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoadingDialog();
                List<OrgFriendBean> friendList = (List<OrgFriendBean>) result;
                // A null or empty result only closes the dialog; the list is left as it was, with
                // no message.
                if (friendList != null && friendList.size() > 0) {
                    // 去除自己
                    if (isConsultation || isCreateGroup) {
                        Iterator<OrgFriendBean> it = friendList.iterator();
                        while (it.hasNext()) {
                            OrgFriendBean item = it.next();
                            String userId = item.getUserId();
                            String selfId = SessionCache.getUserId();
                            if (selfId.equals(userId)) {
                                it.remove();
                            }
                        }
                    }
                    showFriends(friendList);     // 显示好友列表数据
                }
            }

            @Override
            public void onMessage(String message) {
                // A failure only closes the dialog and logs, so the list stays empty.
                DialogUtil.dismissLoadingDialog();
                Logger.logInfo(SearchActivity.class, "searchNewFriends ---- " + message);
            }
        };
        HospitalRepository.getInstance().loadOrgCodeContacts(orgCode, successCallBack);
    }

    /**
     * 显示好友列表数据
     */
    protected void showFriends(List<OrgFriendBean> friendList) {
        if (friendList == null || friendList.size() < 1) {
            return;
        }
        // Names are trimmed before caching, so the stored copies and the displayed rows both use
        // the trimmed form. Every name must be non-null.
        trimNames(friendList);
        CacheDaoManager dbManager = CacheDaoManager.getInstance();
        if (dbManager == null) {
            return;
        }
        FriendsBaseInfoDao dao = dbManager.getFriendDao();
        if (dao == null) {
            return;
        }
        // The list is bound only after a non-empty conversion has been saved. A missing DAO
        // manager, a missing DAO or an empty conversion stops here, and nothing is shown.
        List<FriendsBaseInfoBean> cacheFriends = TencentImHelper.convertOrgFriends(friendList, orgName);
        if (cacheFriends == null || cacheFriends.size() < 1) {
            return;
        }
        dao.saveUserBaseInfos(cacheFriends);
        bindAdapter(friendList);
    }

    /**
     * 清除联系人名字的空格
     */
    private void trimNames(List<OrgFriendBean> friendList) {
        for (OrgFriendBean friend : friendList) {
            String name = friend.getName();
            name = name.trim();
            friend.setName(name);
        }
    }

    /**
     * 初始化及填充数据列表
     */
    private void bindAdapter(List<OrgFriendBean> friends) {
        this.friends.clear();
        this.friends.addAll(friends);

        // 姓名排序
        List<OrgFriendBean> tempFriends = sortByName(friends);
        // 空科室名补为♥
        List<OrgFriendBean> deptFriends = fillEmptyDept(tempFriends);
        // 获取科室
       List<String> deptNames = extractDeptNames(deptFriends);
        // 得到的所有联系人按照科室分组
        HashMap<String, List<OrgFriendBean>> group = groupByDept(deptNames, deptFriends);
        // 对科室分组进行排序
        group = sortGroups(group, deptNames);
        // 按科室名首字母合并分组
        HashMap<String, List<OrgFriendBean>> groups = groupByInitial(group);
        // 将结果集填充进adapter
        collectGroupNames(groups);
        // The adapter is created only on the first bind. It receives the groups, their names, one
        // flag combining both selection modes, the single-select flag and orgName, and it is
        // handed this screen's selection map and count listener.
        if (adapter == null) {
            adapter = new OrgFriendsListAdapter(this, groups, groupNames, isConsultation || isCreateGroup, isSingleSelect, orgName);
            adapter.setSelectedMap(selectedMembers);
            adapter.setSelectionListener(this);
        }
        expandableListView.setAdapter(adapter);
        initAssortListener();
        DialogUtil.dismissLoadingDialog();
    }

    /**
     * 初始化字母列表监听器
     */
    private void initAssortListener() {
        if (groupNames != null && groupNames.size() != 0) {
            for (int i = 0; i < groupNames.size(); i++) {
                // Every group is expanded. Because onGroupClick consumes header taps, the groups
                // stay open.
                expandableListView.expandGroup(i);
            }
        }
        assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {

            View popupView = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.adress_book_atctivity_dialog_menu, null);

            PopupWindow popupWindow;
            TextView contentText = (TextView) popupView.findViewById(R.id.content);

            @Override
            public void onLetterTouched(String s) {
                // A touched letter jumps to the group with exactly that key, and a letter with no
                // group does nothing. ↑ instead jumps to the ♥ group of members without a
                // department.
                int position = adapter.getGroups().indexOf(s);
                if (!s.equals("↑")) {
                    if (position != -1) {
                        expandableListView.setSelectedGroup(position);
                    }
                } else {
                    position = adapter.getGroups().indexOf("♥");
                    if (position != -1) {
                        expandableListView.setSelectedGroup(position);
                    }
                }
                if (popupWindow != null) {
                    contentText.setText(s);
                } else {
                    // The 150×150 popup is created on the first touch, centered over the list, and
                    // reused until onTouchReleased dismisses and drops it. The next gesture then
                    // creates a new popup.
                    popupWindow = new PopupWindow(popupView, 150, 150, false);
                    popupWindow.showAtLocation(expandableListView, Gravity.CENTER,
                            0, 0);
                }
                contentText.setText(s);
            }

            @Override
            public void onTouchReleased() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
        });
    }

    /**
     * 收集组名
     */
    private void collectGroupNames(HashMap<String, List<OrgFriendBean>> groups) {
        // Keys are taken in the map's iteration order, which for the LinkedHashMap from
        // groupByInitial is the display order. A null or empty map leaves groupNames untouched.
        if (groups == null || groups.size() < 1) {
            return;
        }
        groupNames = new ArrayList<>();
        for (String name : groups.keySet()) {
            groupNames.add(name);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:    // 返回
                finish();
                break;
            case R.id.ll_contacts_search:  // 搜索
                openSearch();
                break;
            case R.id.tv_basehead_right_text:
                if (isConsultation || isCreateGroup) {
                    Logger.logInfo(OrgFriendListActivity.class, "finish  selectedMembers.size-->" + selectedMembers.size());
                    // Here at least one member is required. The map goes back with "finish" set,
                    // and super.finish bypasses the override so this result is not replaced.
                    if (selectedMembers != null && selectedMembers.size() >= 1) {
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

    private void openSearch() {
        Intent intent = new Intent(this, SearchOrgActivity.class);
        // The cast works because friends is an ArrayList, which is Serializable. The search screen
        // also gets the current selection and one flag combining both selection modes.
        intent.putExtra("orgList", (Serializable) friends);
        intent.putExtra("selectMap", selectedMembers);
        intent.putExtra("isSelect", isConsultation || isCreateGroup);
        intent.putExtra("isSingleSelect", isSingleSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        // Returning true consumes the tap, so a header tap does not collapse the groups expanded
        // in initAssortListener.
        return true;
    }

    @Override
    public void onCountChanged(int count) {
        // The adapter calls this with its new selection count, keeping the right-hand text in step
        // without reading selectedMembers.
        String selectNum = String.format(CommonUtil.getStringRes(R.string.select_member_num), count);
        UiHelper.setTextViewValue(rightText, selectNum);
    }

    // 返回
    @Override
    public void finish() {
        // Back in a selection mode returns RESULT_SELECTED without a "finish" extra. When a list
        // was bound, the adapter's map is returned; in consultation-center mode it is cleared
        // first, so an empty map goes back. With no adapter, the intent carries no map.
        if (isConsultation || isCreateGroup) {
            Intent intent = new Intent();
            if (adapter != null) {
                selectedMembers = adapter.getSelectedMap();
                if (isConsultationCenter) {
                    selectedMembers.clear();
                }
                intent.putExtra("selectMap", selectedMembers);
            }
            setResult(RESULT_SELECTED, intent);
        }
        super.finish();
    }
}
