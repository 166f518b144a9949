/*
 * Shows one organisation's contacts as a list grouped by department and sorted by pinyin, with a
 * letter index at the side, and in consultation or group-creation mode lets the user pick members
 * and returns them to the caller. initData reads the "hospital" extra and the mode flags, then
 * loadOrgFriends fetches contacts asynchronously. onFriendsLoaded caches them and computes sort
 * names, and refreshList sorts them and builds the flat ItemBean rows plus the letterPositions
 * used by the index touch listener. selectedMembers, keyed by user id, is the shared selection:
 * taps toggle it, search results replace it, markSelected copies it onto the beans, and finish or
 * the right-hand text returns it as "selectMap" with RESULT_SELECTED.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchorg.SearchOrgActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.OrgFriendsTreeAdapter;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 机构好友列表 Activity
 *
 */
public class OrgFriendListNewActivity extends BaseActivity implements View.OnClickListener, OrgFriendsTreeAdapter.OnItemClickListener {
    // 控件定义
    private LinearLayout searchLayout; // 搜索界面
    private AssortView assortView; // 字母列表的索引
    /**
     * Flat row list the adapter renders; it is handed to the adapter once in initView and
     * afterwards only cleared and refilled, never reassigned.
     */
    private List<ItemBean> items = new ArrayList<>(); // 好友分类型数据列表
    /**
     * Holds the same bean objects as the rows, in load order, because it is filled before
     * sortByPinyin reorders the working list; it is what gets passed to the search screen.
     */
    private List<OrgFriendBean> orgFriends = new ArrayList<OrgFriendBean>(); // 同事好友原始数据列表
    /**
     * Maps a header letter, or "↑" for the leading non-letter group, to the adapter position of
     * that header row; rebuilt in buildItems and read when the index is touched.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<String, Integer>(); // 索引列表映射表
    private RecyclerView friendList;
    private OrgFriendsTreeAdapter adapter;
    private String orgName = "";

    private boolean isConsultation = false;// 是否是选择会诊成员入口
    private boolean isCreateGroup = false;// 是否是创建群入口
    private boolean isSingleSelect = false; // 是否是单选用户模式
    private boolean needSelect = false; // 是否需要选择用户的功能
    /**
     * When true, finish() empties the selection before returning it.
     */
    private boolean isConsultationCenter = false;// 是否数会诊中心

    /**
     * Used both as this screen's own result code and as the code expected back from the search
     * screen.
     */
    private final int RESULT_SELECTED = 1001;

    private final int REQUEST_SEARCH = 1002;

    /**
     * Insertion-ordered selection; values are whatever the caller passed in "selectMap" plus the
     * OrgFriendBean objects added by taps.
     */
    private LinkedHashMap<String,Object> selectedMembers; // 已选择的成员列表

    /**
     * Only one such listener is kept registered; each new jump removes the previous one.
     */
    private RecyclerView.OnScrollListener scrollFixListener; // 字母定位后的二次滚动监听

    /**
     * 本方法在Activity启动时被执行
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_friend_list_new);

        // initView must run first because initData writes into the title views and the loaded data
        // is pushed through the adapter it creates.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return so select flags changed elsewhere show; selectedMembers is
        // only non-null once initData has run.
        if (adapter!=null&&selectedMembers!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化控件并注册监听器
     */
    private void initView() {
        // Base-class setup that assigns headBar, backIcon, titleText and the other header views
        // used below.
        initViews();
        // 标题布局
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        // 获取控件对象
        searchLayout = (LinearLayout) findViewById(R.id.ll_contacts_search);
        assortView = (AssortView) findViewById(R.id.assort_friends_list);
        friendList = (RecyclerView) findViewById(R.id.rv_friends_list);
        // The adapter starts with an empty list; rows appear only after the asynchronous load
        // fills items.
        adapter = new OrgFriendsTreeAdapter(this, items);
        adapter.setOnItemClickListener(this);

        // 设置RecyclerView管理器
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        friendList.setLayoutManager(layoutManager);
        friendList.setAdapter(adapter);

        // 搜索布局的点击坚挺
        searchLayout.setOnClickListener(this);

        // 字母索引的触摸监听
        assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {
            // The bubble view is inflated once per listener and reused for every touch.
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adress_book_atctivity_dialog_menu, null);
            TextView contentText = (TextView) contentView.findViewById(R.id.content);

            PopupWindow popupWindow;

            /**
             * 触摸时候的显示
             *
             * @param s 手指触摸的字母
             */
            @Override
            public void onLetterTouched(String s) {
                // The first touch of a gesture creates and shows a 150 by 150 non-focusable popup
                // centred over the list; later touches only change its text.
                if (popupWindow != null) {
                    contentText.setText(s);
                } else {
                    popupWindow = new PopupWindow(contentView, 150, 150, false);
                    popupWindow.showAtLocation(friendList, Gravity.CENTER, 0, 0);
                }

                contentText.setText(s);
                // Letters with no department header have no entry, so touching them moves nothing.
                Integer integer = letterPositions.get(s);
                if (integer != null) {
                    scrollToItem(layoutManager, integer);
                }
            }

            @Override
            public void onTouchReleased() {
                if (popupWindow != null) popupWindow.dismiss();
                // Nulling the popup makes the next gesture build a fresh one.
                popupWindow = null;
            }
        });
    }

    /**
     * Brings the row at position to the top of the list. For example, with rows 10 to 20 visible,
     * target 5 is scrolled to directly; target 14 is child 4, so the list is scrolled by that
     * child's top offset; target 30 is first made visible with scrollToPosition, which leaves it
     * at the bottom, so a follow-up scroll is flagged.
     */
    private void scrollToItem(final LinearLayoutManager layoutManager, final Integer position) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        // One-element array so the anonymous listener can clear the flag while the variable itself
        // stays final.
        final boolean move[]={false};
        if (position <= firstVisibleItem) {
            friendList.scrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            int top = friendList.getChildAt(position - firstVisibleItem).getTop();
            friendList.scrollBy(0, top);
        } else {
            friendList.scrollToPosition(position);
            move[0] = true;
        }

        // Removing the previous listener keeps an earlier jump's correction from firing again.
        if (scrollFixListener != null) friendList.removeOnScrollListener(scrollFixListener);
        scrollFixListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (move[0]) {
                    move[0] = false;
                    // Once layout has moved, e.g. first visible now 22 for target 30, n is 8 and
                    // that child's top is scrolled away to pin the row at the top; the bounds
                    // check skips the correction when the row is not laid out.
                    int n=position-layoutManager.findFirstVisibleItemPosition();
                    if ( 0 <= n && n < recyclerView.getChildCount()){
                        int top=recyclerView.getChildAt(n).getTop();
                        recyclerView.scrollBy(0,top);
                    }
                }
            }
        };
        friendList.addOnScrollListener(scrollFixListener);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // 获取传入参数
        Intent intent = getIntent();
        // The "hospital" extra is required; without it hospital is null and the following call
        // throws.
        NewHospitalBean hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        String orgCode = hospital.getOrgCode();
        orgName = hospital.getOrgName();
        UiHelper.setTextViewValue(titleText, orgName);

        isConsultation = intent.getBooleanExtra("isConsultation", false);
        isCreateGroup = intent.getBooleanExtra("isCreateGroup", false);
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        needSelect = intent.getBooleanExtra("needSelect", false);
        isConsultationCenter = intent.getBooleanExtra("isConsultationCenter", false);

        // Created before the mode check so later code can use it in every mode.
        selectedMembers = new LinkedHashMap<>();

        if (isConsultation || isCreateGroup) {

            // In selection modes the caller must pass "selectMap"; putAll on a null map throws.
            selectedMembers.putAll((Map<String,Object>) getIntent().getSerializableExtra("selectMap"));

            rightText.setVisibility(View.VISIBLE);
            String statusValue = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
             UiHelper.setTextViewValue(rightText, statusValue);
            rightText.setTextColor(getResources().getColor(R.color.common_font_black));
            rightText.setOnClickListener(this);
        }

        // An empty org code is only logged, leaving the list empty.
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo(OrgFriendListNewActivity.class, "选择医院的机构编码为空！");
        } else {
            loadOrgFriends(orgCode);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a search result with RESULT_SELECTED is handled; a missing or empty map leaves the
        // current selection as it was.
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_SELECTED){
            HashMap<String,Object> map = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if (map!=null && map.size()>0){

                // 把不在map中的移出
                unselectAbsent(map);
                selectedMembers.clear();
                selectedMembers.putAll(map);
                markSelected(orgFriends);
                adapter.notifyDataSetChanged();
                updateSelectCount();
            }
        }
    }

    /**
     * Clears the select flag on every listed bean whose user id is not in the given map.
     */
    protected void unselectAbsent(HashMap<String, Object> map) {
        for (OrgFriendBean bean : orgFriends) {
            if (!map.containsKey(bean.getUserId())) {
                bean.setSelect(false);
            }
        }
    }

    /**
     * Returns trimmed, non-empty department names without duplicates, in first-seen order, so on
     * the sorted list they follow sort order; e.g. "Cardiology", "Cardiology ", "Surgery" yields
     * Cardiology and Surgery.
     */
    private List<String> collectDeptNames(List<OrgFriendBean> orgFriendList) {
        List<String> departs = new ArrayList<>();
        for (OrgFriendBean bean:orgFriendList) {
            String departName = bean.getDeptName();

            if (CommonUtil.isEmpty(departName)) continue;

            departName = departName.trim();

            if (!departs.contains(departName)){
                departs.add(departName);
            }
        }
        return departs;
    }

    /**
     * Gives beans with no department the placeholder "!", which buildItems groups but shows no
     * department row for.
     */
    private List<OrgFriendBean> fillEmptyDept(List<OrgFriendBean> orgFriendList) {
        for (OrgFriendBean bean:orgFriendList) {
            if (CommonUtil.isEmpty(bean.getDeptName())){
                bean.setDeptName("!");
            }
        }
        return orgFriendList;
    }

    /**
     * Shows a loading dialog and fetches the org's contacts asynchronously; an empty result only
     * dismisses the dialog, and a failure message is only logged.
     */
    private void loadOrgFriends(String orgCode) {
        DialogUtil.showLoading(OrgFriendListNewActivity.this, CommonUtil.getStringRes(R.string.on_load_org_friends_data));
        HospitalRepository.getInstance().loadOrgCodeContacts(orgCode, new ResultCallback(){
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoading();
                List<OrgFriendBean> orgFriendList = (List<OrgFriendBean>) result;
                if (orgFriendList!=null && orgFriendList.size()>0){

                    // In selection modes the signed-in user is removed so they cannot pick
                    // themselves.
                    if (isConsultation || isCreateGroup){
                        Iterator<OrgFriendBean> it = orgFriendList.iterator();
                        OrgFriendBean bean = null;
                        while (it.hasNext()){
                            bean = it.next();
                            if (SessionCache.getUserId().equals(bean.getUserId())){
                                it.remove();
                            }
                        }
                    }
                    onFriendsLoaded(orgFriendList);
                }
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissLoading();
                Logger.logInfo(SearchActivity.class, "searchNewFriends ---- "+message);
            }
        });
    }

    /**
     * Each early return leaves the list unbuilt with no message; the loading dialog is already
     * dismissed by then.
     */
    protected void onFriendsLoaded(List<OrgFriendBean> orgFriendList) {
        if (orgFriendList == null || orgFriendList.size() < 1) return;
        trimNames(orgFriendList);
        CacheDaoManager cm = CacheDaoManager.getInstance();
        if (cm==null) return;

        final FriendsBaseInfoDao friendDao = cm.getFriendDao();
        if (friendDao==null) return;

        List<FriendsBaseInfoBean> list = TencentImHelper.convertOrgFriends(orgFriendList, orgName);
        if (list==null || list.size()<1) return;
        friendDao.saveUserBaseInfos(list);
        // 计算显示名称，搜索按它匹配
        for (int i = 0; i < list.size(); i++) {
            TencentImHelper.computeSortName(list.get(i));
            orgFriendList.get(i).setSortName(list.get(i).getSortName());
        }

        refreshList(orgFriendList);
    }

    private void trimNames(List<OrgFriendBean> orgFriendList) {
        for (OrgFriendBean bean:orgFriendList) {
            bean.setName(bean.getName().trim());
        }
    }

    // 刷新界面列表
    private void refreshList(List<OrgFriendBean> orgFriendList) {
        // 更新列表
        items.clear();
        orgFriends.clear();
        // Copied before sorting, so orgFriends keeps load order while orgFriendList is reordered
        // in place.
        orgFriends.addAll(orgFriendList);

        // Runs before rows are built so members preselected by the caller show as checked.
        markSelected(orgFriendList);

        fillEmptyDept(orgFriendList);

        /* *********** 处理原始好友列表数据 **********/
        // 根据部门名和姓名的拼音进行排序：非字母开头的排在字母开头的前面
        long started = System.currentTimeMillis();
        // Sorting must precede collectDeptNames and buildItems, which walk departments and friends
        // in lockstep.
        sortByPinyin(orgFriendList);
        Logger.logInfo("转拼音耗时：" + (System.currentTimeMillis() - started));

        /* *********** 处理Item类型数据 **********/
        List<String> deptNames = collectDeptNames(orgFriendList);

        // 获取部门名称对应的字母映射Map
        HashMap<String, String> letterMap = buildLetterMap(deptNames);

        buildItems(items, orgFriendList, deptNames, letterMap);

        adapter.notifyDataSetChanged();
        DialogUtil.dismissLoading();
    }

    /**
     * Sets the flag on every bean whose user id is a key of selectedMembers; it never clears a
     * flag, and costs selected times friends comparisons.
     */
    public void markSelected(List<OrgFriendBean> orgFriendList) {
        Set<String> selectedSet = selectedMembers.keySet();
        Iterator<String> it = selectedSet.iterator();
        while(it.hasNext()){
            String uid = it.next();
            for (OrgFriendBean bean:orgFriendList) {
                if (uid.equals(bean.getUserId())){
                    bean.setSelect(true);
                }
            }
        }
    }

    /**
     * Builds the rows: type 1 letter header, 2 department name, 3 friend opening a summary, 4
     * selectable friend. It walks the departments in order, adds a header when the letter changes,
     * then the department row, then consumes the run of friends in that department. Example with
     * departments Cardiology, Chest, Surgery mapped to C, C, S and 2, 1, 1 friends: header C at 0,
     * Cardiology 1, friends 2 and 3, Chest 4, friend 5, header S 6, Surgery 7, friend 8;
     * letterPositions becomes C to 0 and S to 6.
     */
    private void buildItems(List<ItemBean> items, List<OrgFriendBean> orgFriendList, List<String> deptNames, HashMap<String, String> letterMap) {
        items.clear();
        letterPositions.clear();
        if (orgFriendList == null || orgFriendList.size() == 0) return;
        if (deptNames == null || deptNames.size() == 0) return;

        // 条目索引在Activity的RecyclerView的Adapter中的位置
        int itemIndex = 0;
        // The row type for friends is fixed by mode, so the adapter and click handling know
        // whether a tap selects or opens details.
        int itemType = isConsultation || isCreateGroup ? 4 : 3;
        int friendIndex = 0;
        String firstLetter = letterMap.get(deptNames.get(0));
        if (firstLetter==null){
            firstLetter = "!";
        }
        // A leading non-letter group gets the label and key "↑" rather than "!".
        if ("!".equals(firstLetter)){
            items.add(new ItemBean(1, "↑"));
            letterPositions.put("↑", itemIndex++);
        }else {
            items.add(new ItemBean(1, firstLetter));
            letterPositions.put(firstLetter, itemIndex++);
        }

        for (int i = 0; i < deptNames.size(); i++) {
            String name = deptNames.get(i).trim();
            String letter = letterMap.get(name);
            if (letter==null){
                letter = "!";
            }
            if (!letter.equals(firstLetter)){
                firstLetter = letterMap.get(name);
                items.add(new ItemBean(1, firstLetter));
                letterPositions.put(firstLetter, itemIndex++);
            }

            if (!"!".equals(name)){
                // 添加部门名条目
                items.add(new ItemBean(2, name));
                itemIndex++;
            }

            // 添加该部门下的好友条目（列表已按部门排序）
            for (; friendIndex < orgFriendList.size(); friendIndex++) {
                OrgFriendBean friend = orgFriendList.get(friendIndex);
                // The break works because the sort key starts with the department, so each
                // department's friends are contiguous.
                if (!name.equals(friend.getDeptName().trim())) {
                    break;
                }
                items.add(new ItemBean(itemType, friend));
                itemIndex++;
            }
        }

        // 剩余未归入部门的好友条目
        if (friendIndex < orgFriendList.size()) {
            for (; friendIndex < orgFriendList.size(); friendIndex++) {
                OrgFriendBean friend = orgFriendList.get(friendIndex);
                items.add(new ItemBean(itemType, friend));
            }
        }
    }

    /**
     * Maps each department name to the uppercase first letter of its pinyin, or "!" when there is
     * none or it is not A to Z.
     */
    private HashMap<String, String> buildLetterMap(List<String> names) {
        HashMap<String, String> letterMap = new HashMap<>();

        for (int i = 0; i < names.size(); i++) {
            String py_name = CommonUtil.firstPinyinLetter(names.get(i));
            if (py_name==null){
                letterMap.put(names.get(i), "!");
                continue;
            }
            py_name = py_name.toUpperCase();

            char first = py_name.charAt(0);
            if (first>='A'&& first<='Z'){
                letterMap.put(names.get(i), py_name.substring(0,1));
            }else {
                letterMap.put(names.get(i), "!");
            }
        }

        return letterMap;
    }

    /**
     * Sorts by the uppercase pinyin of "department name", prefixing "!" to keys not starting with
     * A to Z so they sort before letters, as '!' is below 'A'. Each key is computed once into the
     * map rather than on every comparison.
     */
    private void sortByPinyin(List<OrgFriendBean> orgFriendList) {
        final HashMap<OrgFriendBean, String> cache = new HashMap<>();

        for (int i = 0; i < orgFriendList.size(); i++){
            OrgFriendBean bean = orgFriendList.get(i);
            String fullkey = bean.getDeptName().trim()+" "+bean.getName().trim();
            String py = CommonUtil.toPinyin(fullkey).toUpperCase();
            char first = py.charAt(0);
            if (first<'A' || first>'Z') {
                py = "!"+py;
            }

            cache.put(bean, py);
        }
        // Collections.sort is stable, so beans with equal keys keep their load order.
        Collections.sort(orgFriendList, new Comparator<OrgFriendBean>() {
            @Override
            public int compare(OrgFriendBean lhs, OrgFriendBean rhs) {
                String lpinyin = cache.get(lhs);
                String rpinyin = cache.get(rhs);
                return lpinyin.compareTo(rpinyin) > 0 ? 1
                        : (lpinyin.compareTo(rpinyin) < 0 ? -1 : 0);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Goes through the overridden finish(), so in selection modes the selection is still
            // returned.
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.ll_contacts_search:
                openSearch();
                break;
            case R.id.tv_basehead_right_text:
                // Requires at least one member, then returns the map with "finish" set and calls
                // super.finish(), skipping the override so the consultation-centre clearing does
                // not apply here.
                if (isConsultation || isCreateGroup) {
                    Logger.logInfo(OrgFriendListNewActivity.class, "finish  selectedMembers.size-->" + selectedMembers.size());
                    if (selectedMembers == null || selectedMembers.size() < 1) {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.please_least_select_one_people));
                        return;
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("selectMap", selectedMembers);
                        intent.putExtra("finish", true);
                        setResult(RESULT_SELECTED, intent);
                        super.finish();
                    }
                }
                break;
        }
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchOrgActivity.class);

        // The search screen gets the unsorted bean list and the current selection; its answer
        // comes back through onActivityResult.
        intent.putExtra("orgList", (Serializable) orgFriends);
        intent.putExtra("selectMap", selectedMembers);
        intent.putExtra("isSelect", isConsultation || isCreateGroup);
        intent.putExtra("isSingleSelect", isSingleSelect);

        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    public void finish() {
        // 选择会诊成员传回的选择列表成员信息
        if (isConsultation || isCreateGroup) {
            Intent intent = new Intent();
            if (adapter != null) {
                if (isConsultationCenter)
                    selectedMembers.clear();

                intent.putExtra("selectMap", selectedMembers);
            }
            setResult(RESULT_SELECTED, intent);
        }

        super.finish();
    }

    /**
     * For type 4 rows of the one org code tested below, the member's base info is fetched
     * asynchronously and the tap is applied only when role is "1", "2" or "3"; an empty parse
     * result ends silently. Every other tap is handled at once.
     */
    @Override
    public void onItemClick(View view, int position) {
        ItemBean item = items.get(position);
        if (item != null) {
            int type = item.getType();
            Object data = item.getData();
            OrgFriendBean bean = null;
            String orgCode = "";
            if (data instanceof OrgFriendBean) {
                bean = (OrgFriendBean) data;
                orgCode = bean.getOrgCode();
            }

            if (orgCode.equals("12320583467170249F") && type == 4){
                // 该机构需要判断是主治医师及以上级别才能参加会诊
                CdrApi.getUserBaseInfo(bean.getUserId(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        String resultMsg = (String) result;
                        if (CommonUtil.isEmpty(resultMsg)) {
                            DialogUtil.dismissLoading();
                            ToastUtil.showToast("获取会诊成员信息失败，请重试。");
                        } else {
                            List<DataAccountBaseInfoBean> baseInfoList = JsonBeanParser.parseDataAccountInfos(resultMsg);
                            if (baseInfoList == null || baseInfoList.size() == 0) return;
                            DataAccountBaseInfoBean baseInfoBean = baseInfoList.get(0);
                            String role = baseInfoBean.getRole();
                            if ("1".equals(role) || "2".equals(role) || "3".equals(role)) {
                                handleItemClick(view, position);
                            } else {
                                DialogUtil.dismissLoading();
                                ToastUtil.showToast("主治医师及或以上级别可参与会诊");
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        DialogUtil.dismissLoading();
                        ToastUtil.showToast("获取会诊成员信息失败，请重试。");
                    }
                });

            }else{
                handleItemClick(view, position);
            }
        }
    }

    /**
     * Re-reads the row at position; type 3 opens a read-only summary and type 4 toggles selection.
     */
    private void handleItemClick(View view, int position) {
        ItemBean item = items.get(position);
        if (item != null) {
            int type = item.getType();
            Object data = item.getData();
            if (type == 3 || type == 4) {
                if (data instanceof OrgFriendBean) {
                    OrgFriendBean friend = (OrgFriendBean) data;

                    if (type == 3) {
                        // 非会诊状态跳转至好友信息界面
                        showSummary(friend);
                    } else {
                        // 每次点击都要改变选择状态
                        if (friend.isSelect()) {
                            friend.setSelect(false);
                        } else {
                            friend.setSelect(true);
                        }

                        adapter.notifyItemChanged(position);

                        // 判断是否清空选择列表
                        this.toggleSelect(friend);

                        updateSelectCount();
                    }
                }
            }
        }
    }

    /**
     * Shows the selected count and enables the confirm click when at least one member is chosen;
     * otherwise hides the right text.
     */
    private void updateSelectCount() {
        if (selectedMembers != null && selectedMembers.size() >= 1){
            String statusValue = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectedMembers.size());
            UiHelper.setTextViewValue(rightText, statusValue);
            UiHelper.setTextColorRes(rightText, R.color.common_font_black);

            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
        }else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * In single-select, tapping the chosen user clears the selection, and tapping another clears
     * the flags of OrgFriendBean values in the map, empties it, redraws all rows and selects only
     * the new user. In multi-select, map membership is toggled along with the flag.
     */
    private void toggleSelect(OrgFriendBean friend) {
        String userId = friend.getUserId();
        // 如果是单选模式，那么最多只能有一个用户被选中
        if (isSingleSelect) {
            if (selectedMembers.containsKey(userId)) {
                selectedMembers.clear();
            } else {
                Set<Map.Entry<String,Object>> entrySet =selectedMembers.entrySet();
                for (Map.Entry<String,Object> entry:entrySet) {
                    Object obj = entry.getValue();
                    if (obj instanceof OrgFriendBean){
                        OrgFriendBean bean = (OrgFriendBean) obj;
                        bean.setSelect(false);
                    }
                }

                selectedMembers.clear();
                adapter.notifyDataSetChanged();
                friend.setSelect(true);
                selectedMembers.put(userId, friend);
            }
        } else {
            if (isConsultation || isCreateGroup) {
                if (selectedMembers.containsKey(userId)) {
                    selectedMembers.remove(userId);
                    friend.setSelect(false);
                } else {
                    selectedMembers.put(userId, friend);
                    friend.setSelect(true);
                }
            } else {
                // 非会诊创建状态跳转至好友信息界面
                showSearchDetail(friend);
            }
        }
    }

    /**
     * Opens the detail screen with bean type "OrgFriendBean"; showSummary below differs only in
     * passing "OnlyShowSummary".
     */
    private void showSearchDetail(OrgFriendBean bean) {
        Intent intent = new Intent(OrgFriendListNewActivity.this,UserDetailActivity.class);
        intent.putExtra("user", bean);
        intent.putExtra("userBeanType","OrgFriendBean");
        startActivity(intent);
    }

    private void showSummary(OrgFriendBean bean) {
        Intent toSummary = new Intent(this, UserDetailActivity.class);
        toSummary.putExtra("user", bean);
        toSummary.putExtra("userBeanType", "OnlyShowSummary");
        startActivity(toSummary);
    }
}
