/*
 * Shows a group chat's settings screen: a grid of member avatars with add and remove tiles, the
 * group name, and actions to rename the group, clear local messages and quit. onCreate reads the
 * group id, name, session id and optional member cards from the intent. loadMembers then fetches
 * member ids from the IM SDK, and loadProfiles turns them into profiles that fill the shared
 * members list and the adapter. The add and delete tiles open SelectGroupMemberActivity for a
 * result, and onActivityResult invites or removes users in the IM group and, for record-discussion
 * sessions, mirrors the change to the discussion service over HTTP. finish hands the caller the
 * name, a cleared-messages flag and a quit flag.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.view.NestGridView;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.MorePopupWindow;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.tencent.imcore.FriendProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one group screen and feeds the static GroupMemberAdapter through setItems and
 * setUserCards.
 */
public class GroupInfoActivity extends BaseActivity {
    private TextView groupNameView, groupMemberCountView;
    private MorePopupWindow actionPopup;
    // UI
    private NestGridView memberGridView;
    // 会话
    private String groupId = "", groupName = "";
    /**
     * Static so that GroupMemberAdapter, a static nested class, can pass it as the group id to
     * setMemberNameCard; each onCreate overwrites it, so it holds the session of the latest screen
     * created.
     */
    private static String sessionId = "";
    /**
     * isOwner decides whether the delete tile is shown and how many tiles the member count
     * subtracts; messagesCleared and quitted are set by clearMessages and quitGroup and reported
     * back by finish.
     */
    private boolean isOwner = false, messagesCleared = false, quitted = false;
    // 列表
    private GroupMemberAdapter memberAdapter;
    /**
     * Real member profiles followed by the add tile and, for the owner, the delete tile;
     * loadProfiles and the delete result rebuild it, and it reaches the adapter only through
     * setItems.
     */
    private List<TIMUserProfile> members = new ArrayList<>();
    /**
     * Placeholder entries that are not group members; bindViewHolder and onMemberClick tell them
     * apart by identifier, while openSelectMember and loadProfiles use equals.
     */
    private TIMUserProfile addFriendProfile, deleteFriendProfile;
    /**
     * Request codes that onActivityResult uses to tell the add-member and delete-member picker
     * results apart.
     */
    private final int REQUEST_ADD_MEMBER = 123, REQUEST_DELETE_MEMBER = 1234;

    /**
     * Member cards passed in by the caller; when non-empty they supply display names and the card
     * detail screen, and the adapter holds the same list reference.
     */
    private List<UserCardBean> userCards = new ArrayList<UserCardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("id");
        groupName = intent.getStringExtra("name");
        sessionId = intent.getStringExtra("session_id");
        // The extra may be absent, which leaves userCards null; each later use of userCards checks
        // for null first.
        userCards = (List<UserCardBean>) intent.getSerializableExtra("userCardList");

        // Builds both placeholder tiles from one FriendProfile, changing its identifier between
        // the two constructions.
        FriendProfile friendProfile = new FriendProfile();
        friendProfile.setSIdentifier("add_friend");
        addFriendProfile = new TIMUserProfile(friendProfile);
        friendProfile.setSIdentifier("delete_friend");
        deleteFriendProfile = new TIMUserProfile(friendProfile);
        // initView must run before loadMembers because the load callbacks write into memberAdapter
        // and groupMemberCountView.
        initView();
        loadMembers(groupId);
    }

    @Override
    public void finish() {
        // Every exit, including back and a successful quit, goes through here, so the caller
        // always gets RESULT_OK; the session_id key carries the messagesCleared flag.
        Intent intent = new Intent();
        intent.putExtra("name", groupName);
        intent.putExtra("session_id", messagesCleared);
        intent.putExtra("quit", quitted);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The quit button only opens actionPopup, and the quit itself runs from the popup's confirm
     * button.
     */
    private void initView() {
        memberGridView = (NestGridView) findViewById(R.id.gv_group_member);
        memberAdapter = new GroupMemberAdapter(GroupInfoActivity.this, members, R.layout.item_group_member);
        memberAdapter.setUserCards(userCards);
        // The adapter copies members in its constructor, so later changes to members reach the
        // grid only through setItems.
        memberGridView.setAdapter(memberAdapter);
        memberGridView.setOnItemClickListener((adapterView, view, i, l) -> onMemberClick(i));

        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        groupMemberCountView = (TextView) findViewById(R.id.tv_group_all);
        // Concatenating with an empty string turns a null name extra into the text null instead of
        // passing null to setText.
        groupNameView.setText(groupName + "");

        findViewById(R.id.ll_group_name).setOnClickListener(view -> showRenameDialog());
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_group_clear_msg).setOnClickListener(view -> clearMessages());
        // actionPopup is assigned further down, but the lambda reads it only on click, after
        // initView has finished.
        findViewById(R.id.btn_group_quit).setOnClickListener(view -> actionPopup.showAtLocation((View) findViewById(R.id.ll_group), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0));
        // Mode 4 shows the full member list for viewing only, without waiting for a result.
        findViewById(R.id.ll_group_all_member).setOnClickListener(view -> openSelectMember(4));
        // Only the btn_delete_friend view leads to quitGroup; any other click just dismisses the
        // popup.
        actionPopup = new MorePopupWindow(this, view -> {
            actionPopup.dismiss();
            switch (view.getId()) {
                case R.id.btn_delete_friend:
                    quitGroup();
                    break;
                default:
                    break;
            }
        });
        // Makes the popup's action row visible and labels its button with the OK string.
        actionPopup.getActionLayout().setVisibility(View.VISIBLE);
        actionPopup.getActionButton().setText(CommonUtil.getStringRes(R.string.annet_ok));
    }

    /**
     * mode 3 删除群成员，4 查看全部群成员
     */
    private void openSelectMember(int mode) {
        // Builds the picker list from members: placeholders are skipped, mode 3 also drops the
        // current user so they cannot pick themselves, and a non-empty card name replaces both
        // name and nickname, with the last matching card winning.
        Intent intent = new Intent(this, SelectGroupMemberActivity.class);
        intent.putExtra("mode", mode);
        ArrayList<UserBaseInfoBean> data = new ArrayList<>();
        for (TIMUserProfile temp : members) {
            if (temp.equals(addFriendProfile) || temp.equals(deleteFriendProfile)) {
                continue;
            }

            if (3 == mode) {
                // 群删除成员
                if (SessionCache.getUserId().equals(temp.getIdentifier())) {
                    continue;
                }
            }
            UserBaseInfoBean userBaseInfoBean = new UserBaseInfoBean(temp);
            if (userCards != null && userCards.size() > 0) {
                for (UserCardBean tempUserCard : userCards) {
                    if (userBaseInfoBean.getUserId().equals(tempUserCard.getUserId())
                            && !CommonUtil.isEmpty(tempUserCard.getName())) {
                        userBaseInfoBean.setName(tempUserCard.getName());
                        userBaseInfoBean.setNickName(tempUserCard.getName());
                    }
                }
            }
            data.add(userBaseInfoBean);
        }
        intent.putExtra("list", data);
        // Mode 4 opens the list for viewing, mode 3 waits for the selection in onActivityResult,
        // and any other mode launches nothing.
        if (4 == mode) {
            startActivity(intent);
            return;
        }
        if (3 == mode) {
            startActivityForResult(intent, REQUEST_DELETE_MEMBER);
        }
    }

    /**
     * 加载群成员
     */
    private void loadMembers(String groupId) {
        // Checks the field but fetches with the parameter; onCreate passes the field, so both hold
        // the same id.
        if (CommonUtil.isEmpty(this.groupId)) {
            Logger.logInfo("群组ID为空！");
        } else {
            // Saves group detail before the member fetch; the loading dialog shown next is closed
            // by an error callback or at the end of loadProfiles.
            TencentImHelper.saveGroupDetailInfo(this.groupId);
            DialogUtil.showLoading(this);
            TencentImHelper.fetchGroupMembers(groupId, new TIMValueCallBack() {
                @Override
                public void onSuccess(Object object) {
                    List<TIMGroupMemberInfo> members = (List<TIMGroupMemberInfo>) object;
                    onMembersLoaded(members);
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                    DialogUtil.dismissLoading();

                }

                // Collects only user ids, because the profiles come from a second request in
                // loadProfiles; a null or empty member list stops here.
                public void onMembersLoaded(List<TIMGroupMemberInfo> members) {
                    if (members != null && members.size() > 0) {
                        List<String> list = new ArrayList(members.size());
                        Iterator iterator = members.iterator();

                        while (iterator.hasNext()) {
                            TIMGroupMemberInfo temp = (TIMGroupMemberInfo) iterator.next();
                            list.add(temp.getUser());
                        }
                        loadProfiles(list);
                    }
                }
            });
        }

    }

    /**
     * 加载群成员信息
     *
     * @param users
     */
    private void loadProfiles(List<String> users) {
        // Used for the initial load and, after an invite, for only the newly added ids, whose
        // profiles are then appended to members.
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                onProfilesLoaded(timUserProfiles);
            }

            @Override
            public void onError(int code, String desc) {
                Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                DialogUtil.dismissLoading();
            }

            public void onProfilesLoaded(List<TIMUserProfile> profiles) {
                // Ownership comes from the locally stored group, read by groupId and compared with
                // the logged-in user's id.
                Group group = DaoManager.getInstance().getGroupDao().getGroup(groupId);
                isOwner = SessionCache.getUserId().equals(group.getOwner());
                if (profiles != null && profiles.size() > 0) {
                    // The placeholders are removed and re-added so they stay after the real
                    // members: for example, 5 members plus 2 new ones become 7 profiles, then the
                    // add tile, then the delete tile for an owner.
                    members.remove(addFriendProfile);
                    members.remove(deleteFriendProfile);
                    members.addAll(profiles);
                    members.add(addFriendProfile);
                    if (isOwner) {
                        members.add(deleteFriendProfile);
                    }
                    memberAdapter.setItems(members);
                    // The count subtracts the placeholder tiles: an owner with 7 profiles has 9
                    // entries, so 9 - 2 = 7; a non-owner has 8 entries, so 8 - 1 = 7.
                    groupMemberCountView.setText(String.format(CommonUtil.getStringRes(R.string.all_group_member), members.size() - (isOwner ? 2 : 1)));
                }
                DialogUtil.dismissLoading();
            }
        });
    }

    /**
     * 通知群语音记录的讨论组添加成员
     */
    private void addDiscussionMembers(HashMap<String, Object> profiles) {
        // Only sessions whose id starts with $RecordDiscussion$ are sent to the discussion
        // service; others just log and return.
        if (!sessionId.startsWith("$RecordDiscussion$")) {
            Logger.logInfo("updateAddMembers----!sessionId.startsWith(ConstantValue.RECORD_DISCUSSION_NAME)");
        } else {
            // TencentImHelper.buildRecordMembers turns the selection map into the request body;
            // nothing is sent when it yields no members.
            List<CustomRecordMemberBean> userIds = TencentImHelper.buildRecordMembers(sessionId, profiles);
            if (userIds == null || userIds.size() < 1) {
                return;
            }
            VolleyClient.getInstance().postObject("http://203.0.113.10:9876/v1/discussion/addDiscussionMember", object -> {
                Logger.logInfo(object.toString());
                ResponseMessage<Object> bean = JsonBeanParser.parseResponseMessage(object, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Success needs both the code OK and the message success; either outcome is only
                // logged and the screen is not changed.
                if ("OK".equals(bean.getCode()) && "success".equals(bean.getMessage())) {
                    Logger.logInfo("添加群成员成功！！！");
                } else {
                    Logger.logInfo("添加群成员失败！！！");
                }
            }, Logger::handleVolleyError, userIds);
        }

    }

    /**
     * 删除群成员
     */
    private void removeDiscussionMembers(List<TIMUserProfile> removeMembers) {
        // Same session prefix rule as addDiscussionMembers, and an empty removal list sends
        // nothing.
        if (!sessionId.startsWith("$RecordDiscussion$")) {
            Logger.logInfo("updateAddMembers----!sessionId.startsWith(ConstantValue.RECORD_DISCUSSION_NAME)");
            return;
        }
        if (removeMembers == null || removeMembers.size() < 1) {
            Logger.logInfo("updateAddMembers----delList==null||delList.size()<1");
            return;
        }
        //将删除性群成员添加至List<String> delList变量中
        List<String> delList = new ArrayList<>();
        for (TIMUserProfile profile : removeMembers) {
            delList.add(profile.getIdentifier());
        }
        //将网络请求载体添加至HashMap中
        HashMap<String, Object> params = new HashMap<>();
        // The request body carries the session id and the identifiers of the removed profiles.
        params.put("sessionId", sessionId);
        params.put("userIds", delList);
        VolleyClient.getInstance().postObject("http://203.0.113.10:9876/v1/discussion/deleteDiscussionMember", object -> {
            Logger.logInfo(object.toString());
            ResponseMessage<Object> bean = JsonBeanParser.parseResponseMessage(object, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Only logged; the removal already applied to members stays as it is whatever the
            // reply says.
            if (bean.getCode().equals("OK") && bean.getMessage().equals("success")) {
                Logger.logInfo("删除群成员成功！！！");
            } else {
                Logger.logInfo("删除群成员失败！！！");
            }
        }, Logger::handleVolleyError, params);
    }

    /**
     * 群改名
     */
    private void showRenameDialog() {
        // Confirming with an empty name only shows a toast and does not call renameGroup; a
        // non-empty name goes to renameGroup, which dismisses the dialog on either outcome.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // 自定义View加入
        builder.setLayoutId(R.layout.view_edittext_dialog);
        // 设置标题，按钮以及点击监听
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialogInterface1, i) -> {
            String newName = builder.getInputText();
            if (!CommonUtil.isEmpty(newName)) {
                renameGroup(newName, dialogInterface1);
            } else {
                ToastUtil.showToast("群名称不能为空");
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialogInterface1, i) -> dialogInterface1.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.group_name));
        CustomDialog customDialog = builder.createEditDialog();
        customDialog.show();
        // The input is prefilled with the current group name after the dialog is shown.
        builder.setInputText(groupName);
    }

    private void renameGroup(final String newName, DialogInterface dialogInterface) {
        TIMGroupManager.getInstance().modifyGroupName(groupId, newName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.logInfo("错误码 = " + i + "描述 = " + s);
                dialogInterface.dismiss();
            }

            @Override
            public void onSuccess() {
                // On success the field, the local group row and the title are updated, and the new
                // name also reaches the caller through finish; on error the name stays as it was.
                groupName = newName;
                DaoManager.getInstance().getGroupDao().updateGroupName(groupId, newName);
                groupNameView.setText(newName);
                dialogInterface.dismiss();

            }
        });
    }

    /**
     * 清空聊天记录
     */
    private void clearMessages() {
        // Deletes only the locally stored messages of this session; the caller learns about it
        // through the messagesCleared flag that finish returns.
        DaoManager.getInstance().getConsultationDao().deleteSessionMessages(sessionId);
        messagesCleared = true;
        ToastUtil.showToast(CommonUtil.getStringRes(R.string.clear_success));
    }

    /**
     * 退出、解散讨论组或群
     */
    private void quitGroup() {
        // On success the local group and its recent-chat entry are removed, the user is removed
        // from the discussion record, and the screen closes with quitted set; on error only the
        // loading dialog closes.
        DialogUtil.showLoading(this);
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onSuccess() {
                DaoManager.getInstance().getGroupDao().deleteGroup(groupId);
                quitted = true;
                DaoManager.getInstance().getRecentDao().delete(groupId);
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.quit_group_chat_success));
                // Runs before finish while members is still filled, and sends a request only for
                // record-discussion sessions.
                removeSelfFromDiscussion();

                DialogUtil.dismissLoading();
                finish();
            }

            @Override
            public void onError(int code, String desc) {
                Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                DialogUtil.dismissLoading();
            }
        });
    }

    /**
     * 遍历群成员，删除自己
     */
    private void removeSelfFromDiscussion() {
        // Collects every members entry whose identifier matches the logged-in user's and passes
        // them to removeDiscussionMembers.
        List<TIMUserProfile> temp = new ArrayList<>();
        for (TIMUserProfile tempProfile : members) {
            if (SessionCache.getUserId().equals(tempProfile.getIdentifier())) {
                temp.add(tempProfile);
            }
        }
        removeDiscussionMembers(temp);
    }

    public void onMemberClick(int position) {
        // Grid positions index the adapter's own list, which getCount may have trimmed, so that
        // list is read instead of members.
        List<TIMUserProfile> temp = memberAdapter.getMembers();
        if (temp == null || temp.size() <= position) {
            return;
        }
        TIMUserProfile userProfile = temp.get(position);
        // Placeholder tiles are recognised by identifier: add opens the picker in mode 2 and
        // delete opens it in mode 3; a real member opens the card view when cards exist, and
        // otherwise the searched user detail.
        if ("add_friend".equals(userProfile.getIdentifier())) {
            openAddMember();
        } else if ("delete_friend".equals(userProfile.getIdentifier())) {
            openSelectMember(3);
        } else {
            if (userCards != null && userCards.size() > 0) {
                showMemberCard(temp, position);
            } else {
                showUserDetail(temp.get(position));
            }
        }
    }

    /**
     * 查看群名片
     *
     * @param datas
     * @param position
     */
    private void showMemberCard(List<TIMUserProfile> datas, int position) {
        if (position < 0 || position > (datas.size() - 1)) {
            Logger.logInfo("查看群成员信息，数组越界\t" + "datas.size()：" + datas.size() + "\t" + "position：" + position);
            return;
        }
        TIMUserProfile tempTIMUserProfile = datas.get(position);
        String identifier = tempTIMUserProfile.getIdentifier();
        // Every card with the member's id starts a detail screen; a card without a face URL takes
        // the profile's URL, which also changes the card held in userCards.
        for (UserCardBean temp : userCards) {
            if (identifier.equals(temp.getUserId())) {
                Intent intent = new Intent(GroupInfoActivity.this, UserDetailActivity.class);
                if (CommonUtil.isEmpty(temp.getFaceUrl())) {
                    temp.setFaceUrl(tempTIMUserProfile.getFaceUrl());
                }
                intent.putExtra("user", temp);
                intent.putExtra("userBeanType", "UserCardBean");

                startActivity(intent);
            }
        }

    }

    /**
     * 打开选择成员界面，去添加成员
     */
    private void openAddMember() {
        // Mode 2 picker; its selectMap result is handled under REQUEST_ADD_MEMBER.
        Intent intent = new Intent(this, SelectGroupMemberActivity.class);
        intent.putExtra("mode", 2);
        startActivityForResult(intent, REQUEST_ADD_MEMBER);
    }

    /**
     * 查看群成员详细信息
     *
     * @param userProfile
     */
    private void showUserDetail(TIMUserProfile userProfile) {
        if (userProfile == null) {
            Logger.logInfo("getUserDetail ---- userProfile == null");
            return;
        }
        // Looks the member up by identifier with an empty second argument; if nothing comes back,
        // a bean is built from the group profile, and an empty head icon is filled from the
        // profile's face URL.
        TencentImHelper.searchUserByPhone(userProfile.getIdentifier(), "", new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                //返回搜索到的好友信息
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) obj;
                if (userBaseInfoBean == null) {
                    Logger.logInfo("getUserDetail ---- userBaseInfoBean == null");
                    userBaseInfoBean = new UserBaseInfoBean();
                    userBaseInfoBean.setUserId(userProfile.getIdentifier());
                    userBaseInfoBean.setName(userProfile.getNickName());
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }
                if (CommonUtil.isEmpty(userBaseInfoBean.getHeadIconUrl())) {
                    userBaseInfoBean.setHeadIconUrl(userProfile.getFaceUrl());
                }
                Intent intent = new Intent(GroupInfoActivity.this, UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                startActivity(intent);
            }

            @Override
            public void onMessage(String o) {
                Logger.logInfo("searchNewFriends ---- " + o);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result from either picker only shows the cancel toast.
        if (resultCode != RESULT_OK || data == null) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.option_cancel));
            return;
        }
        if (requestCode == REQUEST_ADD_MEMBER) {
            final HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if (map == null || map.size() <= 0) {
                Logger.logInfo("onActivityResult----selectMap  == null");
                return;
            }
            // addDiscussionMembers gets the whole selection, and runs before and apart from the IM
            // invite.
            addDiscussionMembers(map);
            List<String> users = new ArrayList<>();
            // The selection map is keyed by user id; its values are the picked beans, which
            // addUserCard later turns into cards.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                users.add(entry.getKey());
            }
            if (users.size() <= 0) {
                return;
            }
            DialogUtil.showLoading(this);
            TIMGroupManager.getInstance().inviteGroupMember(groupId, users, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                @Override
                public void onError(int code, String desc) {
                    Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                    DialogUtil.dismissLoading();
                }

                @Override
                public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                    onMembersInvited(timGroupMemberResults);
                }

                public void onMembersInvited(List<TIMGroupMemberResult> results) {
                    List<String> newMembers = new ArrayList<>();
                    for (TIMGroupMemberResult r : results) {
                        // Only entries with result code 1 are counted and loaded as new members.
                        if (r.getResult() == 1) {
                            newMembers.add(r.getUser());
                        }
                    }
                    //给加载到缓冲的usercard表加上数据
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        addUserCard(entry.getValue());
                    }
                    ToastUtil.showToast(String.format(CommonUtil.getStringRes(R.string.add_members_success), newMembers.size()));
                    // Appends the profiles of the added users to the grid; loadProfiles also
                    // closes the loading dialog.
                    loadProfiles(newMembers);
                }

            });
        } else if (requestCode == REQUEST_DELETE_MEMBER) {
            HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
            if (map == null || map.size() <= 0) {
                Logger.logInfo("onActivityResult----selectMap  == null");
                return;
            }
            List<String> users = new ArrayList<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                users.add(entry.getKey());
            }
            if (users.size() <= 0) {
                return;
            }
            DialogUtil.showLoading(this);
            TIMGroupManager.getInstance().deleteGroupMember(groupId, users, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                @Override
                public void onError(int code, String desc) {
                    Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                    DialogUtil.dismissLoading();
                }

                @Override
                public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                    onMembersDeleted(timGroupMemberResults);
                }

                public void onMembersDeleted(List<TIMGroupMemberResult> results) {
                    // Maps the removed ids back to profiles in members, removes them, notifies the
                    // discussion service, and redraws the grid and count with the same placeholder
                    // subtraction as loadProfiles.
                    List<String> delMembers = new ArrayList<>();
                    for (TIMGroupMemberResult r : results) {
                        if (r.getResult() == 1) {
                            delMembers.add(r.getUser());
                        }
                    }
                    List<TIMUserProfile> del = new ArrayList<>();
                    for (TIMUserProfile profile : members) {
                        if (delMembers.contains(profile.getIdentifier())) {
                            del.add(profile);
                        }
                    }

                    members.removeAll(del);
                    removeDiscussionMembers(del);
                    //重新设置成员列表和群成员数量
                    memberAdapter.setItems(members);
                    groupMemberCountView.setText(String.format(CommonUtil.getStringRes(R.string.all_group_member), members.size() - (isOwner ? 2 : 1)));
                    DialogUtil.dismissLoading();

                    // The toast reports how many profiles were actually removed from the list.
                    ToastUtil.showToast(String.format(CommonUtil.getStringRes(R.string.delete_group_member_num), del.size()));
                }
            });
        }
    }

    /**
     * 给加载到缓冲的usercard表加上此用户
     *
     * @param object
     */
    private void addUserCard(Object object) {
        // Nothing is added when there are no cards, so adding members never switches the screen
        // onto the card-based path; beans of any other type are ignored.
        if (userCards == null || userCards.size() <= 0) {
            return;
        }
        if (object instanceof OrgFriendBean) {
            userCards.add(new UserCardBean((OrgFriendBean) object));
        } else if (object instanceof UserBaseInfoBean) {
            userCards.add(new UserCardBean((UserBaseInfoBean) object));

        } else if (object instanceof ExpertBean) {
            userCards.add(new UserCardBean((ExpertBean) object));
        }
    }

    /**
     * 获取群成员群名片
     *
     * @param nameView
     * @param userProfile
     */
    public static void setMemberNameCard(TextView nameView, TIMUserProfile userProfile, String groupId) {
        // Asks the IM group for one member's info and shows its name card, or the profile nickname
        // when the card is empty; the view is set later in the callback, and an error or an empty
        // reply leaves it unchanged.
        String userId = userProfile.getIdentifier();
        List<String> tempList = new ArrayList<>();
        tempList.add(userId);
        TIMGroupManager.getInstance().getGroupMembersInfo(groupId, tempList, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                Logger.logInfo("setGroupNameCard----错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                onNameCardsLoaded(timGroupMemberInfos);
            }

            public void onNameCardsLoaded(List<TIMGroupMemberInfo> groupMemberInfos) {
                if (groupMemberInfos == null || groupMemberInfos.size() < 1) {
                    return;
                }
                String nameCard = groupMemberInfos.get(0).getNameCard();
                if (CommonUtil.isEmpty(nameCard)) {
                    UiHelper.setTextViewValue(nameView, userProfile.getNickName());
                } else {
                    UiHelper.setTextViewValue(nameView, nameCard);
                }
            }
        });
    }

    /**
     * Grid adapter over its own copy of the member list, capped at 40 cells with the last two
     * entries kept at the end.
     */
    private static class GroupMemberAdapter extends LayoutListAdapter<TIMUserProfile> {
        private final int maxDisplayCount = 40;
        TextView nameView;
        ImageView headView;
        //用户名片
        private List<UserCardBean> userCards;

        GroupMemberAdapter(Context context, List<TIMUserProfile> data, int resId) {
            super(context, data, resId);
            // Copies the list so that trimming in getCount does not touch the activity's members.
            items = new ArrayList<>(data);
        }

        @Override
        public int getCount() {
            // Trims in place when there are more than 40 entries: it keeps the first 38 and
            // re-appends the last two; with 45 entries, 7 are removed, leaving 38, and the two
            // saved entries bring it to 40.
            int all = items.size();
            if (all > maxDisplayCount) {
                TIMUserProfile delete = items.get(all - 1);
                TIMUserProfile add = items.get(all - 2);
                for (int i = 38; i < all; i++) {
                    items.remove(items.size() - 1);
                }
                items.add(add);
                items.add(delete);
            }
            return super.getCount();
        }

        @Override
        public void setItems(List<TIMUserProfile> items) {
            // Replaces the contents in place and redraws, and the next getCount applies the
            // 40-cell cap again.
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void bindViewHolder(CommonViewHolder holder, TIMUserProfile item) {
            headView = (ImageView) holder.findView(R.id.iv_group_member_head);
            nameView = (TextView) holder.findView(R.id.tv_group_member_name);
            // Placeholder tiles show a fixed icon and hide the name.
            if ("add_friend".equals(item.getIdentifier())) {
                UiHelper.loadImageWithPlaceholder("err", headView, R.drawable.annet_chat_add);
                nameView.setVisibility(View.INVISIBLE);
            } else if ("delete_friend".equals(item.getIdentifier())) {
                UiHelper.loadImageWithPlaceholder("err", headView, R.drawable.annet_chat_delete);
                nameView.setVisibility(View.INVISIBLE);
            } else {
                //重新设置显示成员的群名片
                nameView.setVisibility(View.VISIBLE);
                // With a card list, the name is the nickname overridden by the last card whose id
                // matches, falling back to the user id when empty; no matching card and an empty
                // nickname shows the id. Without cards, the name card is fetched asynchronously,
                // using the static sessionId as the group id.
                String uid = item.getIdentifier();
                String nameFinalValue = item.getNickName();
                if (userCards != null) {
                    for (UserCardBean tempUserCard : userCards) {
                        if (tempUserCard != null && uid.equals(tempUserCard.getUserId())) {
                            nameFinalValue = tempUserCard.getName();
                        }
                    }
                    nameFinalValue = CommonUtil.isEmpty(nameFinalValue) ? uid : nameFinalValue;
                    UiHelper.setTextViewValue(nameView, nameFinalValue);
                } else {
                    //获取群名片
                    setMemberNameCard(nameView, item, sessionId);
                }
                String url = item.getFaceUrl();
                // An empty face URL loads the default avatar through the placeholder path.
                if (CommonUtil.isEmpty(url)) {
                    Logger.logInfo("显示----DRAWABLE默认头像----" + url);
                    UiHelper.loadImageWithPlaceholder("err", headView, R.drawable.annet_chat_male);
                } else {
                    UiHelper.loadImageWithPlaceholder(item.getFaceUrl(), headView, R.drawable.annet_chat_male);
                }
            }
        }

        //获取所有群成员
        public List<TIMUserProfile> getMembers() {
            // Returns the adapter's own, possibly trimmed, list, which onMemberClick indexes by
            // grid position.
            return items;
        }

        void setUserCards(List<UserCardBean> userCards) {
            // Keeps the activity's list reference, so cards added by addUserCard are used on the
            // next bind.
            this.userCards = userCards;
        }
    }


}
