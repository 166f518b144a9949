/*
 * Shows the contact list as an expandable list grouped by sort name, with a fixed "♥" group of two
 * built-in entries always placed first. onResume drives the flow: loadContacts fetches the DAO and
 * starts a friend sync, refreshFriendList rebuilds the groups and the adapter, and
 * updateNewFriendBadge flags the first built-in entry when unread requests exist. That order
 * matters, because the refresh reads contactManager set by loadContacts, and the badge step needs
 * the adapter and the "♥" group the refresh creates. A DataBox event with a non-null value repeats
 * the refresh and badge steps, and touching the AssortView index scrolls to the matching group
 * while a popup shows the touched letter.
 */
package com.elviro.annetconsultation.fragment.friendaddress;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ContactsListAdapter;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.SystemMsgDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.event.DataBox;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendAddressFragment extends Fragment {

    private View rootView;

    private ExpandableListView expandableListView;
    private AssortView assortView;
    private PopupWindow popupWindow;
    private ContactsListAdapter adapter;
    private UserBaseInfoDao contactManager;
    private SystemMsgDao friendRequestManager;
    // Group -> List<UserBaseInfo>
    private LinkedHashMap<String, List<UserBaseInfoBean>> friendGroups = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs on every onCreateView, and the isRegistered check inside keeps the fragment from
        // being registered twice when its view is recreated.
        registerEventBus();

        // The root view is cached, so inflation and view lookup happen once per fragment instance
        // and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_friend_address, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        expandableListView = rootView.findViewById(R.id.edlv);
        assortView = rootView.findViewById(R.id.assort_net_friends_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContacts();
        refreshFriendList();
        updateNewFriendBadge();
    }

    private void updateNewFriendBadge() {
        friendRequestManager = DaoManager.getInstance().getSystemMsgDao();
        int unreadCount = friendRequestManager.countUnread();
        // The first entry of the "♥" group is the one addFixedEntries adds first, so the badge is
        // set when there is at least one unread request and cleared when there are none.
        friendGroups.get("♥").get(0).setNotice(unreadCount > 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A delayed reload runs only when the adapter already exists and reports no groups;
            // after a 500 ms delay it repeats the load and rebuild steps.
            if (adapter != null && adapter.getGroupCount() < 1) {
                Handler handler = new Handler();
                Runnable runnableThread = () -> {
                    loadContacts();
                    refreshFriendList();
                };
                handler.postDelayed(runnableThread, 500);
            }
        }
    }

    private void refreshFriendList() {
        // The map is cleared and refilled in place, because the adapter holds this same map
        // instance from its constructor or from setChildrenMap.
        friendGroups.clear();

        List<UserBaseInfoBean> contacts = contactManager.queryAllUserBaseInfo();
        // Sort names must be computed before the loop below reads getSortName from each contact.
        fetchUserProfiles(contacts);
        List<String> keys = new ArrayList<>();
        for (UserBaseInfoBean contact : contacts) {
            keys.add(contact.getSortName());
        }
        keys = CommonUtil.sortByPinyin(keys);
        // Fixed entries go in before the sorted groups, so in this LinkedHashMap "♥" always comes
        // first and putAll appends the pinyin-sorted groups after it.
        addFixedEntries(friendGroups);
        friendGroups.putAll(CommonUtil.groupBySortName(contacts, keys));

        List<String> groupList = new ArrayList<>();
        groupList.clear();
        // groupList follows the map's key order, and onLetterTouched uses it to turn a letter into
        // a group index.
        for (Map.Entry<String, List<UserBaseInfoBean>> values : friendGroups.entrySet()) {
            groupList.add(values.getKey().toString());
        }

        // The adapter is created once; later refreshes only swap its group list and children map.
        if (adapter == null) {
            adapter = new ContactsListAdapter(getContext(), friendGroups, groupList, false);
            expandableListView.setAdapter(adapter);
        } else {
            adapter.setGroups(groupList);
            adapter.setChildrenMap(friendGroups);
        }
        adapter.notifyDataSetChanged();
        // Runs after every rebuild, so groups added by the latest refresh are expanded too.
        bindListeners();
    }

    private void addFixedEntries(LinkedHashMap<String, List<UserBaseInfoBean>> map) {
        List<UserBaseInfoBean> special = new ArrayList<>();
        // This first entry is the one updateNewFriendBadge marks.
        special.add(new UserBaseInfoBean("NewFriends", CommonUtil.getStringRes(R.string.new_friends_str)));
        special.add(new UserBaseInfoBean("AnnetCustomService", CommonUtil.getStringRes(R.string.online_custom_anan)));
        map.put("♥", special);
    }

    private void fetchUserProfiles(List<UserBaseInfoBean> userList) {
        for (UserBaseInfoBean element : userList) {
            TencentImHelper.computeSortName(element);
        }
    }

    @Override
    public void onPause() {
        // Clears the status listener and removes any index popup so neither outlives the paused
        // screen; nulling the field lets the next letter touch create a fresh popup.
        TencentMessageManager.setStatusListener(null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onPause();
    }

    private void loadContacts() {
        // The sync starts here, but refreshFriendList reads the DAO right afterwards, so it shows
        // whatever is stored at that moment.
        contactManager = CacheDaoManager.getInstance().getServiceDao();
        TencentImHelper.syncFriendList();
    }

    private void bindListeners() {
        // 对联系人的列表进行下拉展开操作
        int groupCount = adapter.getGroupCount();
        // Every group is expanded so all contacts are visible at once.
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }
        // 点击事件
        expandableListView
                .setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Group clicks return true, consuming them so groups can't be collapsed; child clicks
        // return false and are left to default handling.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> false);

        assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {
            // The popup layout and its TextView are created once per listener and reused for every
            // touch, with only the text changing.
            View layoutView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.adress_book_atctivity_dialog_menu, null);
            TextView textView = layoutView.findViewById(R.id.content);

            @Override
            public void onLetterTouched(String s) {
                // 该字母首次出现的位置
                int position = adapter.getGroups().indexOf(s);
                // For "↑" the list jumps to its group if one exists, and otherwise to group 0, the
                // top; any other letter without a group leaves the position unchanged.
                if (!s.equals("↑")) {
                    if (position != -1) {
                        expandableListView.setSelectedGroup(position);
                    }
                } else {
                    position = adapter.getGroups().indexOf(s);
                    if (position != -1) {
                        expandableListView.setSelectedGroup(position);
                    } else {
                        expandableListView.setSelectedGroup(0);
                    }
                }
                // The popup is created only on the first touch of a gesture; later touches just
                // change its text until onTouchReleased dismisses it and clears the field.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(layoutView, 150, 150, false);
                    popupWindow.showAtLocation(expandableListView, Gravity.CENTER, 0, 0);
                }
                textView.setText(s);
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

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataBox dataBox) {
        // Any event with a non-null value triggers a full rebuild on the main thread; the value
        // itself is not read.
        if (dataBox.getValue() != null) {
            refreshFriendList();
            updateNewFriendBadge();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so the fragment keeps receiving events
        // while it is paused or hidden until it is destroyed.
        EventBus.getDefault().unregister(this);//反注册事件
    }
}
