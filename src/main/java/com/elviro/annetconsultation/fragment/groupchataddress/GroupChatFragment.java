/*
 * Lists the groups stored in the local GroupDao and enriches each one with member avatars from
 * Tencent IM. For each group it stores the group details, fetches the member list, then fetches
 * those members' profiles and keeps up to five face URLs on the item. The adapter is refreshed as
 * each answer arrives. Tapping a row opens ChatActivity with the group id as the session id and
 * session type 1.
 */
package com.elviro.annetconsultation.fragment.groupchataddress;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.adapter.GroupChatAdapter;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.GroupChatItemBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class GroupChatFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;

    private ListView listView;

    private GroupChatAdapter adapter;
    private List<GroupChatItemBean> groupItems = new ArrayList<>();

    private GroupDao groupManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only inflation is cached; the list setup and loadGroups run on every onCreateView, so
        // groups are reloaded each time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_chat, container, false);
        }

        initListView(rootView);

        groupManager = DaoManager.getInstance().getGroupDao();
        loadGroups();

        return rootView;
    }

    private void initListView(View rootView) {
        listView = rootView.findViewById(R.id.group_list_list_view);
        listView.setOnItemClickListener(this);
        // The adapter is built once around groupItems; later loads change that list in place and
        // notify.
        if (adapter == null) {
            adapter = new GroupChatAdapter(getContext(), groupItems, R.layout.item_group_chat);
            listView.setAdapter(adapter);
        }
    }

    private void loadGroups() {
        List<Group> groups = groupManager.getAllGroups();
        // The list is cleared before refilling, so a null or empty result from the DAO leaves the
        // list empty.
        groupItems.clear();
        if (groups != null && groups.size() > 0) {
            for (Group group : groups) {
                GroupChatItemBean contact = new GroupChatItemBean();
                contact.setGroup_id(group.getGroup_id());
                contact.setGroup_name(group.getGroup_name());
                // The member lookup is asynchronous, so its callbacks later update this same item
                // object after it has been added to groupItems.
                loadGroupMembers(contact);
                groupItems.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取组员信息
     */
    private void loadGroupMembers(final GroupChatItemBean item) {
        if (item != null) {
            String group_id = item.getGroup_id();
            // An item without a group id is logged and gets no member lookup, but loadGroups still
            // adds it to the list.
            if (CommonUtil.isEmpty(group_id)) {
                Logger.logInfo("群组ID为空！");
                return;
            }
            TencentImHelper.saveGroupDetailInfo(group_id);
            TencentImHelper.fetchGroupMembers(group_id, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    Logger.logInfo("错误码 = " + i + "描述 = " + s);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    // If the member list is null or empty, no profile request is made and the item
                    // gets no face URLs.
                    if (timGroupMemberInfos != null && timGroupMemberInfos.size() > 0) {
                        List<String> identifies = new ArrayList<>(timGroupMemberInfos.size());
                        for (TIMGroupMemberInfo info : timGroupMemberInfos) {
                            identifies.add(info.getUser());
                        }
                        loadMemberAvatars(identifies, item);
                    }
                }
            });
        }
    }

    private void loadMemberAvatars(List<String> ids, final GroupChatItemBean item) {
        TIMFriendshipManager.getInstance().getUsersProfile(ids, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                // On failure the item gets a single empty string, so it still has one avatar
                // entry.
                Logger.logInfo("错误码 = " + i + "描述 = " + s);
                List<String> strings = new ArrayList<>();
                strings.add("");
                item.setHttpFaceUrlList(strings);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                List<String> strings = new ArrayList<>();
                for (TIMUserProfile profile : timUserProfiles) {
                    // The size check runs before adding, so the loop stops once five URLs are
                    // kept; for example, seven profiles with faces give five. Profiles with a null
                    // face URL are skipped and not counted.
                    if (strings.size() > 4) {
                        break;
                    }
                    if (profile != null && profile.getFaceUrl() != null) {
                        strings.add(profile.getFaceUrl());
                    }
                }
                // If no profile had a face URL, one empty string is stored, as in the error path.
                if (strings.size() == 0) {
                    strings.add("");
                }
                item.setHttpFaceUrlList(strings);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), ChatActivity.class);
        String sessionID;
        // position indexes groupItems directly, the same list the adapter shows.
        GroupChatItemBean contact = groupItems.get(position);
        sessionID = contact.getGroup_id();
        DaoManager.getInstance().getConsultationDao().getAllMsgs(sessionID);
        intent.putExtra("sessionId", sessionID);
        intent.putExtra("sessionType", 1);
        startActivity(intent);
    }
}
