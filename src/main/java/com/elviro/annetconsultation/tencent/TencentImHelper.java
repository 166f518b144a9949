/*
 * Static helpers that tie the Tencent IM SDK and the app's HTTP backend to the local cache
 * databases for the signed-in user. After login, initImData starts several independent
 * asynchronous jobs. They copy the IM friend list into the friend and user tables, and split the
 * joined-group list into batches of at most 50 IDs whose details are stored through a second
 * thread pool. They also push the user's display name and org and department to the IM profile,
 * require confirmation for friend requests, and load org codes into AllowList. Group creation and
 * friend requests report to a screen through the shared static uiHandler, which setMessageHandler
 * has to set first. Message senders not yet known locally are looked up on the backend and in IM
 * profiles and cached as type "2" friends, while clearAllData wipes files, tables, session and the
 * saved patient preference.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.IMBaseActivity;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.BeanCopyUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendAllowType;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendFutureMeta;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMFutureFriendType;
import com.tencent.TIMGetFriendFutureListSucc;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMPageDirectionType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 描述:腾讯IM的辅助类
 */

public class TencentImHelper {
    /**
     * UI回调
     */
    private static Handler uiHandler;

    /**
     * Pool with two core daemon threads that runs the group-list batching in getSelfGroupList, so
     * that ID splitting and the batch requests it starts stay off the SDK callback. Daemon threads
     * do not keep the process alive on exit.
     */
    private static ScheduledExecutorService selfGroupListExecutor = new ScheduledThreadPoolExecutor(2,
            new BasicThreadFactory.Builder()
                    .namingPattern("getSelfGroupList-%d")
                    .daemon(true).build());

    /**
     * Separate two-thread daemon pool for writing fetched group details into GroupDao, so database
     * writes do not queue behind the list batching work in selfGroupListExecutor.
     */
    private static ScheduledExecutorService saveGroupExecutor = new ScheduledThreadPoolExecutor(2,
            new BasicThreadFactory.Builder()
                    .namingPattern("saveGroupDetailInfo-%d")
                    .daemon(true).build());

    /**
     * Package-level entry point used by the save lambdas below and by other classes in this
     * package; it just forwards to storeGroupInfos on whatever thread calls it.
     */
    static void saveGroupInfos(final List<TIMGroupDetailInfo> timGroupList) {
        storeGroupInfos(timGroupList);
    }

    /**
     * 设置uiHandler方法
     *
     * @param messageHandler 主界面的uiHandler
     */
    public static void setMessageHandler(IMBaseActivity.MessageHandler messageHandler) {
        // A null handler only logs, and whatever handler was set before stays in place, so later
        // notifications still go to the previous screen.
        if (messageHandler == null) {
            Logger.logInfo("callHandle为空，设置失败！！！");
        } else {
            // Stored in a static field shared by saveGroupAndNotify and addFriendRequest; the last
            // caller wins.
            uiHandler = messageHandler;
        }
    }


    /**
     * <p>1.当前登录用户的群组信息列表<br>
     * <p>2.获取当前用户所在的群组列表<br>
     */
    private static void getSelfGroupList() {
        /*当前登录用户的群组信息列表*/
        TIMValueCallBack<List<TIMGroupBaseInfo>> callBack = new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            // Runs when the SDK returns the groups the current user has joined; all the work is
            // handed to handleGroupBaseInfos.
            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupInfos) {
                handleGroupBaseInfos(timGroupInfos);
            }

            /**
             * @param i  错误码
             * @param s 错误描述
             */
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Logger.logInfo("getSelfGroupList ---- 错误码 = " + i + "描述 = " + s);
            }

            // A null or empty list only logs and stores nothing, so existing rows in the Group
            // table are left as they were.
            public void handleGroupBaseInfos(List<TIMGroupBaseInfo> timGroupInfos) {
                if (timGroupInfos == null || timGroupInfos.size() < 1) {
                    /*群详情为空*/
                    Logger.logInfo("getSelfGroupList ---- timGroupInfos == null || timGroupInfos.size() < 1");
                } else {
                    /*存在的线程的线程池*/
                        selfGroupListExecutor.execute(() -> {
                            // Runs on selfGroupListExecutor. It first copies the group IDs into a
                            // LinkedList, because the batching loop below removes items through
                            // the iterator.
                            if (!timGroupInfos.isEmpty()) {
                                /*获取群ID*/
                                List<String> groupList = new LinkedList<>();
                                for (final TIMGroupBaseInfo info : timGroupInfos) {
                                    String id = info.getGroupId();
                                    groupList.add(id);
                                }
                                /*群ID列表*/
                                List<String> mGroupList = new LinkedList<>();
                                // size holds how many IDs are still unbatched; it is refreshed
                                // after every full batch so the last, shorter batch can be
                                // detected.
                                int size = groupList.size();
                                /*每50个群ID分批获取群详情*/
                                for (Iterator<String> iterator = groupList.iterator(); iterator.hasNext(); ) {
                                    // Each ID is taken off groupList as it is moved into the
                                    // current batch, so groupList.size() always equals the IDs not
                                    // yet looked at.
                                    String s = iterator.next();
                                    iterator.remove();
                                    mGroupList.add(s);
                                    // While more than 50 IDs remain, batches of exactly 50 are
                                    // sent. Example with 120 IDs: batch at 50 (size becomes 70),
                                    // batch at 100 (size becomes 20), and the last 20 are sent by
                                    // the else branch once mGroupList reaches 20.
                                    if (size > 50) {
                                        if (mGroupList.size() == 50) {
                                            saveGroupDetailInfoBatch(mGroupList);
                                            mGroupList.clear();
                                            // Recomputed after the clear; with 100 IDs this
                                            // becomes 50, so the second half is sent by the else
                                            // branch rather than this one.
                                            size = groupList.size();
                                        }
                                    } else {
                                        // Sends the final batch only when it holds every remaining
                                        // ID. With 3 IDs total, nothing is sent until the third is
                                        // added, and then one batch of 3 goes out.
                                        if (mGroupList.size() == size) {
                                            saveGroupDetailInfoBatch(mGroupList);
                                        }
                                    }
                                }
                            }
                        });
                }
            }
        };
        /*调用群列表的方法*/
        TIMGroupManager.getInstance().getGroupList(callBack);
    }

    /**
     * 根据群ID获取群详细信息并保存至数据库
     * 备注：此方法需自己手动调用以更新本地Group表
     *
     * @param groupID 群ID
     */
    public static void saveGroupDetailInfo(String groupID) {
        /*根据群ID获取群详细信息后保存*/
        if (CommonUtil.isEmpty(groupID)) {
            // An empty ID stops here after logging, with no SDK request and no database change.
            Logger.logInfo("群组ID为空！");
            return;
        }
        /*群组ID列表*/
        final ArrayList<String> groupList = new ArrayList<>();
        /*回调方法*/
        TIMValueCallBack<List<TIMGroupDetailInfo>> call = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            // The SDK returns the details for the one requested group; they are passed on to be
            // stored off this callback thread.
            @Override
            public void onSuccess(final List<TIMGroupDetailInfo> timGroupDetailInfos) {
                handleGroupDetails(timGroupDetailInfos);
            }

            /**
             * @param i  错误码
             * @param s 错误描述
             */
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                Logger.logInfo("saveGroupDetailInfo ---- 错误码 = " + i + "描述 = " + s);
            }

            // Defers the database write to saveGroupExecutor; no result is reported back to the
            // caller of saveGroupDetailInfo.
            public void handleGroupDetails(final List<TIMGroupDetailInfo> timGroupDetailInfos) {
                    saveGroupExecutor.execute(() -> saveGroupInfos(timGroupDetailInfos));
            }
        };
        /*存入ID*/
        groupList.add(groupID);
        /*根据群ID获取群详细信息列表*/
        TIMGroupManager.getInstance().getGroupDetailInfo(groupList, call);
    }

    /**
     * 根据群ID获取群详细信息列表
     *
     * @param groupID   群ID
     * @param callBack  回调
     */
    static void fetchGroupDetailInfo(String groupID, TIMValueCallBack<List<TIMGroupDetailInfo>> callBack) {
        /*根据群ID获取群详细信息列表*/
        if (CommonUtil.isEmpty(groupID)) {
            // Returns without calling callBack, so a caller waiting on the callback gets no answer
            // for an empty ID.
            Logger.logInfo("群组ID为空！");
            return;
        }
        /*群组ID列表*/
        final ArrayList<String> groupList = new ArrayList<>();
        /*存入ID*/
        groupList.add(groupID);
        /*根据群ID获取群详细信息列表*/
        TIMGroupManager.getInstance().getGroupDetailInfo(groupList, callBack);
    }

    /**
     * 批量获取群详细信息并保存至数据库
     */
    private static void saveGroupDetailInfoBatch(List<String> mGroupList) {
        /*根据群ID获取群详细信息列表后保存*/
        if (mGroupList == null || mGroupList.size() < 1) {
            // Guards against an empty batch; in practice getSelfGroupList only passes batches with
            // at least one ID.
            Logger.logInfo("saveGroupDetailInfo ---- mGroupList == null || mGroupList.size() < 1");
        } else {
            /*回调方法*/
            TIMValueCallBack<List<TIMGroupDetailInfo>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                // Success for one batch of up to 50 groups; each batch succeeds or fails on its
                // own, so one failed batch does not stop the others from being stored.
                @Override
                public void onSuccess(final List<TIMGroupDetailInfo> timGroupInfos) {
                    handleGroupDetails(timGroupInfos);
                }

                /**
                 * @param i  错误码
                 * @param string 错误描述
                 */
                @Override
                public void onError(int i, String string) {
                    // A failed batch is only logged and is not retried, so those groups stay
                    // missing or stale until the next full refresh.
                    Logger.logInfo(" saveGroupDetailInfo ---- 错误码 = " + i + "描述 = " + string);
                }

                // Same hand-off as in saveGroupDetailInfo: storing runs on saveGroupExecutor, not
                // on the SDK callback.
                public void handleGroupDetails(final List<TIMGroupDetailInfo> timGroupInfos) {
                        saveGroupExecutor.execute(() -> saveGroupInfos(timGroupInfos));
                }
            };
            /*根据群ID获取群详细信息列表*/
            TIMGroupManager.getInstance().getGroupDetailInfo(mGroupList, callBack);
        }
    }

    /**
     * 本地存储群详细信息
     * 注：此方法在线程池中异步执行，避免堵塞UI线程
     */
    private static void storeGroupInfos(List<TIMGroupDetailInfo> timGroupList) {
        // Builds one Group row per SDK detail entry, then saves the whole list in a single
        // saveGroups call.
        List<Group> groupList = new ArrayList<>();
        for (TIMGroupDetailInfo info : timGroupList) {
            String id = info.getGroupId();
            // Create time and member count are numbers in the SDK object and are turned into
            // strings by string concatenation, e.g. 35 members become "35".
            String createTime = info.getCreateTime() + "";
            String introduction = info.getGroupIntroduction();
            String creatorId = info.getGroupType();
            String name = info.getGroupName();
            String owner = info.getGroupOwner();
            String groupType = info.getGroupType();
            String number = info.getMemberNum() + "";
            Group group = new Group(id, createTime, introduction, creatorId, name, owner, groupType, number);
            groupList.add(group);
        }
        // If the DaoManager or its GroupDao is unavailable, the converted list is dropped after a
        // log line and nothing is written.
        DaoManager manager = DaoManager.getInstance();
        if (manager == null) {
            Logger.logInfo("saveGroupInfos ---- manager == null");
        } else {
            GroupDao groupDB = manager.getGroupDao();
            if (groupDB == null) {
                Logger.logInfo("saveGroupInfos ---- groupDB == null");
            } else {
                groupDB.saveGroups(groupList);
            }
        }
    }

    /**
     * 创建群
     * @param groupName 群名称
     * @param mSelectedFriends 群成员ID列表
     */
    public static void createPrivateGroup(final String groupName, Set<String> mSelectedFriends) {
        // The set is copied into a list in the set's own iteration order; that order is the member
        // order given to the SDK.
        ArrayList<String> members = new ArrayList<>(mSelectedFriends);
        // Callback for a group created with an ID chosen by the server; on success the new ID and
        // the name are saved locally and sent to the UI.
        TIMValueCallBack<String> callBack = new TIMValueCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleGroupCreated(s);
            }

            @Override
            public void onError(int i, String s) {
                // Errors are only logged; the caller of createPrivateGroup gets no failure signal.
                Logger.logInfo("createGroup错误码 = " + i + "描述 = " + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
            }

            public void handleGroupCreated(final String s) {
                saveGroupAndNotify(s, groupName);
            }
        };
        // All three group-creation helpers in this class create groups of type "Private".
        String private_group_type = "Private";
        TIMGroupManager.getInstance().createGroup(private_group_type, members, groupName, callBack);
    }

    /**
     * Lets callers of createGroup learn the outcome, since the SDK callback itself stays inside
     * this class.
     */
    public interface GroupCreateCallback {
        void onSuccess(String groupId);

        void onError(int i, String s);
    }

    /**
     * 以指定群ID创建群
     * @param groupId 群ID
     * @param groupName 群名称
     * @param mSelectedFriends 群成员ID列表
     */
    public static void createGroup(String groupId, final String groupName, Set<String> mSelectedFriends, GroupCreateCallback callback) {
        // Same member list building as createPrivateGroup, but the group is created under the
        // caller-supplied groupId.
        ArrayList<String> members = new ArrayList<>(mSelectedFriends);
        TIMValueCallBack<String> callBack = new TIMValueCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                handleGroupCreated(s);
            }

            @Override
            public void onError(int i, String s) {
                // On failure the error is logged and then handed to the caller's callback with the
                // same code and description.
                Logger.logInfo("createGroup错误码 = " + i + "描述 = " + s);
                /*错误码code和错误描述desc，可用于定位请求失败原因*/
                callback.onError(i, s);
            }

            // The caller's onSuccess runs before the local save and UI message, so at that moment
            // the Group row may not exist yet.
            public void handleGroupCreated(final String s) {
                Logger.logInfo("群组Id = " + s);
                callback.onSuccess(s);
                saveGroupAndNotify(s, groupName);
            }
        };
        String private_group_type = "Private";
        // Passing groupId asks the SDK to create the group with that exact ID rather than one it
        // generates.
        TIMGroupManager.getInstance().createGroup(private_group_type, members, groupName, groupId, callBack);
    }

    /**
     * 获取用户头像
     * @return user's head icon
     */
    static String getSelfFaceUrl() {
        /*用户数据库*/
        UserBaseInfoDao userBaseInfoDao = CacheDaoManager.getInstance().getServiceDao();
        /*查询出当前用户的信息*/
        UserBaseInfoBean infoBean = userBaseInfoDao.queryUserBaseInfo(SessionCache.getUserId());
        // Looks up the current user in the user cache by session user ID; a missing row and a
        // missing URL are treated the same way.
        String selfFaceUrl = infoBean == null ? null : infoBean.getHeadIconUrl();
        // Empty or null URLs are turned into "", so callers never receive null from this method.
        if (CommonUtil.isEmpty(selfFaceUrl)) {
            Logger.logInfo("getSelfFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            selfFaceUrl = "";
        }
        return selfFaceUrl;
    }

    /**
     * 登录初始化方法
     */
    static void initImData() {
        // The calls below mostly start asynchronous SDK or HTTP requests, so their results can
        // arrive in any order; only updateSelfInfo reads the local user row before sending its
        // requests.
        syncFriendList();//同步好友列表信息
        getSelfGroupList();//获取本人的群列表并且保存在本地的数据库
        updateSelfInfo();//更新本人的IM信息
        // New friend requests to this account have to be confirmed instead of being accepted
        // automatically.
        setFriendAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM);//设置加好友验证的方式: 需要验证
        loadOrgList();//获取机构列表
    }

    /**
     * 从后台获取该用户归属的机构列表(医院Hospital)
     * 备注：机构代码加入AllowList
     */
    private static void loadOrgList() {
        // Receives the org list for the current user from HospitalRepository and adds every org
        // code to AllowList.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // The result is cast without a check, so the repository must deliver a List of
                // NewHospitalBean.
                List<NewHospitalBean> hospitalList = (List<NewHospitalBean>) data;
                // An empty or null list only logs, leaving AllowList as it was.
                if (hospitalList == null || hospitalList.size() < 1) {
                    Logger.logInfo("getOrgList ---- getAllDataAccountSuccess ---- hospitalList == null || hospitalList.size() < 1");
                } else {
                    for (NewHospitalBean bean : hospitalList) {
                        AllowList.add(bean.getOrgCode());
                    }
                }
            }

            @Override
            public void onMessage(String message) {
                // A failure message from the repository is only logged; AllowList is not touched.
                Logger.logInfo("getOrgList ---- getAllDataAccountFail ---- " + message);
            }
        };
        /*查询机构的仓库*/
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), callback);
    }

    /**
     * 主动退出群
     */
    public static void quitGroupById(final String groupId) {
        // Result of leaving the group is only logged; nothing in the local Group table or UI is
        // changed here.
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.logInfo("deleteGroupById----错误码：" + i + "错误描述：" + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
            }

            @Override
            public void onSuccess() {
                Logger.logInfo(groupId + "----退出群组成功!");
            }
        };
        // Asks the IM server to remove the current user from groupId.
        TIMGroupManager.getInstance().quitGroup(groupId, callBack);
    }

    /**
     * 保存用户信息
     * <p>第一步：获取有关会话<br>
     * <p>第二步：获取会话ID,(群ID/用户ID/聊天室ID)<br>
     * <p>第三步：查询并保存该用户信息<br>
     * @param msg TIM消息类
     */
    static void saveSenderInfo(TIMMessage msg) {
        // Every null or empty step below logs and returns without any lookup, so only a message
        // with a conversation and a non-empty peer reaches fetchUnknownUser.
        if (msg == null) {
            Logger.logInfo("saveUserInfo ---- msg == null");
        } else {
            /*获取消息会话*/
            TIMConversation conversation = msg.getConversation();
            // The conversation peer is the group ID for group chats and the other user's ID for
            // one-to-one chats, so it is not always the sender.
            if (conversation == null) {
                Logger.logInfo("saveUserInfo ---- conversation == null");
            } else {
                /*获取会话ID*/
                String peer = conversation.getPeer();
                // An empty peer is logged here; fetchUnknownUser would also skip it.
                if (CommonUtil.isEmpty(peer)) {
                    Logger.logInfo("saveUserInfo ---- StringUtil.StringisEmpty(peer)");
                } else {
                    // Hands the peer ID to fetchUnknownUser, which caches it if it is a user not
                    // stored yet.
                    fetchUnknownUser(peer);
                }
            }
        }
    }

    /**
     * Caches profile data for a peer ID that belongs to another person and is not stored locally
     * yet. Group IDs, system accounts, the user's own ID and IDs already in the user cache are
     * skipped by the empty branch below.
     */
    static void fetchUnknownUser(String peer) {

        // The empty branch is the skip case; a peer such as "@TGS#abc" or "$consultation$12"
        // matches a prefix here and causes no request.
        if (CommonUtil.isEmpty(peer)
                || SessionCache.getUserId().equals(peer)
                || "@TIM#SYSTEM".equals(peer)
                || "ANNETPUSH".equals(peer)
                || "ANNETSYSTEM".equals(peer)
                || CacheDaoManager.getInstance().getServiceDao().hasUserBaseInfoById(peer)
                || peer.startsWith("$consultation$")
                || peer.startsWith("@TGS#")
                || peer.startsWith("$RecordDiscussion$")
                || peer.startsWith("$transconsultation$")
                || peer.startsWith("TransConsultation")
                || peer.startsWith("ANNETMONITOR")) {
        } else {
            /*根据ID获取该用户的通讯录信息*/
            /*好友基本信息数据库*/
            FriendsBaseInfoBean contacts = CacheDaoManager.getInstance().getFriendDao().
                    getUserBaseInfoByUserId(peer);
            // Only IDs with no friend row (or one without a user ID) are looked up; already known
            // friends cause no network traffic.
            if (contacts == null || CommonUtil.isEmpty(contacts.getUserId())) {
                //根据sender在通讯录中查询用户
                searchUserByPhone(peer, peer, new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        // Cast without a check: searchUserByPhone only passes a UserBaseInfoBean
                        // (possibly null) to onResult.
                        UserBaseInfoBean user = (UserBaseInfoBean) data;
                        if (user == null) {
                            Logger.logInfo("searchUserById ---- user == null");
                        } else {
                            /*系统账号数据库*/
                            CacheDaoManager managerAccount = CacheDaoManager.getInstance();
                            // A null DAO manager or friend DAO only logs; the found user is then
                            // not stored.
                            if (managerAccount == null) {
                                Logger.logInfo("searchUserById ---- managerAccount == null");
                            } else {
                                /*存储数据*/
                                FriendsBaseInfoDao friendsBaseInfoDB = managerAccount.getFriendDao();
                                if (friendsBaseInfoDB == null) {
                                    Logger.logInfo("searchUserById ---- friendsBaseInfoDB == null");
                                } else {
                                    // Stores the backend result as a type "2" friend record built
                                    // by toFriendsBaseInfo.
                                    friendsBaseInfoDB.saveFriendsBaseInfo(toFriendsBaseInfo(user));
                                }
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        // Backend failures are logged under the generic account-not-exist text
                        // together with the peer ID.
                        Logger.logInfo(CommonUtil.getStringRes(R.string.account_not_exist) + "----" + peer);
                    }
                });
                // Second source for the same peer: the IM profile, which gives nickname, avatar
                // and remark even when the backend search fails.
                fetchUserProfile(peer, new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onSuccess(List<TIMUserProfile> timUserProfileList) {
                        handleProfiles(timUserProfileList);
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Logged under the TencentMessageManager class tag, so these errors show
                        // up in that class's log stream.
                        Logger.logInfo(TencentMessageManager.class, "judgeUserIsFriend" + "----Sender：" + peer + "----错误码 = " + i + "描述 = " + s);
                    }

                    public void handleProfiles(List<TIMUserProfile> timUserProfileList) {
                        // Each profile becomes a type "2" friend entry; an empty profile list
                        // stores nothing.
                        List<FriendsBaseInfoBean> friends = convertProfilesToFriends(timUserProfileList);
                        if (friends == null || friends.size() < 1) {
                            Logger.logInfo("getUserById ---- friends == null || friends.size() < 1");
                        } else {
                            /*系统账号数据库*/
                            CacheDaoManager managerAccount = CacheDaoManager.getInstance();
                            if (managerAccount == null) {
                                Logger.logInfo("getUserById ---- managerAccount == null");
                            } else {
                                /*用户数据保存*/
                                FriendsBaseInfoDao friendsBaseInfoDB = managerAccount.getFriendDao();
                                if (friendsBaseInfoDB == null) {
                                    Logger.logInfo("getUserById ---- friendsBaseInfoDB == null");
                                } else {
                                    // Saved through saveUserBaseInfos, while the backend path
                                    // above uses saveFriendsBaseInfo for a single record.
                                    friendsBaseInfoDB.saveUserBaseInfos(friends);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a friend record for a user found through the backend search.
     */
    private static FriendsBaseInfoBean toFriendsBaseInfo(UserBaseInfoBean user) {

        FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
        // The two beans are handed to BeanCopyUtil.copyProperties with the new friend bean first
        // and the found user second.
        BeanCopyUtil.copyProperties(friend, user);

        // Set after the copy step, so the returned bean always carries friend type "2", the same
        // type convertProfilesToFriends uses for users met outside the friend list.
        friend.setFriendType("2");
        return friend;
    }

    /**
     * IM用户信息转换成FriendsBaseInfoBean数据
     * @param timUserProfileList IM用户信息列表（非正式的好友）
     * @return FriendsBaseInfoBean列表
     */
    private static List<FriendsBaseInfoBean> convertProfilesToFriends(List<TIMUserProfile> timUserProfileList) {
        // One FriendsBaseInfoBean per profile, in list order; a null list would throw here, so
        // callers pass the SDK's list as it is.
        List<FriendsBaseInfoBean> friends = new ArrayList<>();
        for (int i = 0; i < timUserProfileList.size(); i++) {
            TIMUserProfile userProfile = timUserProfileList.get(i);
            FriendsBaseInfoBean contacts = new FriendsBaseInfoBean();
            //TIM中NickName就是昵称
            contacts.setNickName(userProfile.getNickName());
            // The IM nickname fills both name and nickname, since the profile has no separate
            // real-name field here.
            contacts.setName(userProfile.getNickName());
            contacts.setHeadIconUrl(userProfile.getFaceUrl());
            contacts.setUserId(userProfile.getIdentifier());
            //备注
            contacts.setSignature(userProfile.getRemark());
            // Type "2" separates these on-demand entries from IM friends ("1") and org contacts
            // ("0") written elsewhere in this class.
            contacts.setFriendType("2");
            friends.add(contacts);
        }
        return friends;
    }

    /**
     * 获取当前的会话
     * @param sessionId  聊天室ID
     * @return 返回发起聊天
     */
    static TIMConversation getConversationById(String sessionId) {
        // Stays null for an empty sessionId, so callers must handle a null conversation.
        TIMConversation conversation = null;
        if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("getConversationById----sessionId 为空");
        } else {
            /*群组*/
            if (sessionId.contains("@TGS#") ||
                    sessionId.contains("$consultation$") ||
                    sessionId.contains("$transconsultation$") ||
                    sessionId.contains("$RecordDiscussion$")) {
                /*生成群组会话*/
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, sessionId);
            } else {
                /*生成C2C会话*/
                conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sessionId);
            }
        }
        // The group markers are matched anywhere in the ID (contains), e.g. "$RecordDiscussion$7"
        // gives a Group conversation and "u123" a C2C one.
        return conversation;
    }

    /**
     * 更新本人及群成员的群名片
     * @param groupId 群ID
     * @param listMap 群成员列表
     */
    public static void updateGroupNameCards(String groupId, HashMap<String, Object> listMap) {
        // Expects the current user to have a friend row for the current org code; the name on that
        // row becomes the user's own card in groupId.
        FriendsBaseInfoBean userBaseInfo = CacheDaoManager.getInstance().getFriendDao().
                getUserBaseInfoByOrgCodeAndUserId(SessionCache.getOrgCode(), SessionCache.getUserId());
        //本人的群名片
        String nameCard = userBaseInfo.getName();
        // The user's own card is sent first, then one request per selected member; each request
        // succeeds or fails on its own.
        updateGroupNameCard(groupId, SessionCache.getUserId(), nameCard);
        //群成员名片
        for (HashMap.Entry<String, Object> entry : listMap.entrySet()) {
            Object obj = entry.getValue();
            // Only OrgFriendBean values get a card; other value types in the map are skipped
            // silently.
            if (obj instanceof OrgFriendBean) {
                OrgFriendBean bean = (OrgFriendBean) obj;
                String name = bean.getName();
                updateGroupNameCard(groupId, bean.getUserId(), name);
            }
        }
    }

    /**
     * Sets one member's name card in one group; the outcome is only logged.
     */
    private static void updateGroupNameCard(String groupId, String userId, String nameCard) {
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Logger.logInfo("updateGroupNameCard ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess() {
                Logger.logInfo("设置群名片成功：----群Id：" + groupId + "----userId：" + userId + "----nameCard：" + nameCard);
            }
        };
        // The SDK call that writes nameCard for userId in groupId.
        TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(groupId, userId, nameCard, callBack);
    }

    /**
     * 以指定群ID创建群
     * @param groupId 群ID
     * @param mSelectedFriends 群成员ID列表
     */
    public static void createPrivateGroupWithCallback(String groupId, String groupName, Set<String> mSelectedFriends, TIMValueCallBack<String> callBack) {
        // Unlike createGroup, nothing is saved locally and no UI message is sent; the caller's
        // callback receives the SDK result directly.
        ArrayList<String> members = new ArrayList<>(mSelectedFriends);
        String private_group_type = "Private";
        TIMGroupManager.getInstance().createGroup(private_group_type, members, groupName, groupId, callBack);
    }

    /**
     * 创建群成员信息
     * @param sessionId 群组id
     * @param listMap   选择的成员列表
     * @return 群成员列表
     */
    public static List<CustomRecordMemberBean> buildRecordMembers(String sessionId, HashMap<String, Object> listMap) {
        // Converts each selected contact into a record member tagged with sessionId; the order
        // follows HashMap iteration, which is not insertion order.
        List<CustomRecordMemberBean> members = new ArrayList<>();
        for (HashMap.Entry<String, Object> entry : listMap.entrySet()) {
            Object obj = entry.getValue();
            CustomRecordMemberBean memberBean = null;
            // Three value types are supported, each through its own parseBean overload.
            if (obj instanceof OrgFriendBean) {
                memberBean = CustomRecordMemberBean.parseBean((OrgFriendBean) obj);
            } else if (obj instanceof UserBaseInfoBean) {
                memberBean = CustomRecordMemberBean.parseBean((UserBaseInfoBean) obj);
            } else if (obj instanceof ExpertBean) {
                memberBean = CustomRecordMemberBean.parseBean((ExpertBean) obj);
            }
            // Values of any other type, and null values, give no member and are left out of the
            // result.
            if (memberBean != null) {
                memberBean.setSessionId(sessionId);
                members.add(memberBean);
            }
        }
        return members;
    }

    /**
     * 查询获取用户信息
     *
     * @param userId     用户ID
     * @param phone      手机号码
     * @param callResult 回调
     */
    public static void searchUserByPhone(String userId, String phone, final ResultCallback callResult) {
        // Both fields go in the posted JSON body; fetchUnknownUser passes the same ID for both.
        HashMap<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("phone", phone);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/users/searchUser", jsonObject -> {
            // The response is parsed into a typed ResponseMessage through a Gson TypeToken so the
            // data field comes back as a UserBaseInfoBean.
            ResponseMessage<UserBaseInfoBean> getMessage = JsonBeanParser.parseResponseMessage(
                    jsonObject, new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
                    }.getType());
            // Success needs both code "OK" and message "success"; any other pair sends the
            // server's message to onMessage.
            if (getMessage.getCode().equals("OK") && "success".equals(getMessage.getMessage())) {
                /*用户通讯录信息*/
                UserBaseInfoBean mUserBaseInfoBean = getMessage.getData();
                // The data may still be null on success, which is why fetchUnknownUser checks for
                // a null user.
                callResult.onResult(mUserBaseInfoBean);
            } else {
                callResult.onMessage(getMessage.getMessage());
            }
        }, error -> {
            // Network or HTTP failures are logged and reported through onMessage with the Volley
            // error message.
            Logger.handleVolleyError(error);
            callResult.onMessage(error.getMessage());
        }, body);
    }


    /**
     * 根据用户ID获取机构联系人信息
     *
     * @param orgCode    机构代码
     * @param userId     用户ID
     * @param callResult 回调
     */
    public static void getOrgContactDetail(String orgCode, String userId, final ResultCallback callResult) {
        // Same request pattern as searchUserByPhone, but keyed by org code and user ID and
        // returning an OrgFriendBean.
        HashMap<String, Object> body = new HashMap<>();
        body.put("userId", userId);
        body.put("orgCode", orgCode);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/usersForHospital/getOrgCodeContactDetail", jsonObject -> {
            // The raw JSON response is logged before parsing.
            Logger.logInfo(jsonObject.toString());
            ResponseMessage<OrgFriendBean> getMessage = JsonBeanParser.parseResponseMessage(
                    jsonObject, new TypeToken<ResponseMessage<OrgFriendBean>>() {
                    }.getType());
            // Same success test: code "OK" and message "success"; otherwise the server message
            // goes to onMessage.
            if (getMessage.getCode().equals("OK") && "success".equals(getMessage.getMessage())) {
                /*用户通讯录信息*/
                OrgFriendBean mOrgFriendBean = getMessage.getData();
                callResult.onResult(mOrgFriendBean);
            } else {
                callResult.onMessage(getMessage.getMessage());
            }
        }, error -> {
            Logger.handleVolleyError(error);
            // Transport errors reach the caller through onMessage, after being logged.
            callResult.onMessage(error.getMessage());
        }, body);
    }

    /**
     * 群组列表获取群成员信息
     *
     * @param mGroupId  群ID
     * @param callBack  回调
     */
    public static void fetchGroupMembers(String mGroupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        // An empty group ID or a null callback logs and returns; with a null callback nobody could
        // receive the result.
        if (CommonUtil.isEmpty(mGroupId) || callBack == null) {
            Logger.logInfo("StringUtil.StringisEmpty(groupId) || callBack == null");
            return;
        }
        // Passes the request straight to the SDK; the member list goes to the caller's callback.
        TIMGroupManager.getInstance().getGroupMembers(mGroupId, callBack);
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号码
     */
    public static void getPhoneCode(String phone, ResultCallback callback) {
        // An empty phone returns without calling the callback, so a waiting UI gets no answer.
        if (CommonUtil.isEmpty(phone)) {
            Logger.logInfo("getPhoneCode ---- 手机号为空！");
            return;
        }
        // The phone number is appended to the request path rather than sent in a body, and post is
        // used without a body map.
        String url = "http://203.0.113.10:9876/v1/users/getPhoneCode/" + phone;
        VolleyClient.getInstance().post(url, jsonObject -> {
            Logger.logInfo(jsonObject.toString());
            ResponseMessage<Object> getMessage = JsonBeanParser.parseResponseMessage(
                    jsonObject, new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
            // On success the callback gets a localized "code sent" text instead of server data.
            if (getMessage.getCode().equals("OK") && getMessage.getMessage().equals("success")) {
                callback.onResult(CommonUtil.getStringRes(R.string.success_send_identify));
            } else {
                callback.onMessage(getMessage.getMessage());
                Logger.logInfo(getMessage.getMessage() + " ---- " + phone);
            }
        }, error -> {
            // The error is logged with the phone number and the caller gets a fixed failure text,
            // not the Volley message.
            Logger.logInfo(error + " ---- " + phone);
            callback.onMessage("获取验证码失败");
        });
    }

    /**
     * 注册用户保存数据
     *
     * @param orgCode   机构代码
     * @param jobNumber 医生工号
     */
    public static void registerUser(String orgCode, String jobNumber, ResultCallback callResult) {
        // Empty org code or job number only logs; callResult is never called in those cases.
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo("医院机构代码不能为空！");
        } else if (CommonUtil.isEmpty(jobNumber)) {
            Logger.logInfo("医生工号不能为空！");
        } else {
            HashMap<String, Object> body = new HashMap<>();
            body.put("orgCode", orgCode);
            body.put("jobNumber", jobNumber);
            // Posts org code and job number; on success the string data from the response goes to
            // onResult.
            VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/createUser/register", jsonObject -> {
                Logger.logInfo(jsonObject.toString());
                ResponseMessage<String> getMessage = JsonBeanParser.parseResponseMessage(
                        jsonObject, new TypeToken<ResponseMessage<String>>() {
                        }.getType());
                // Same success test as the other backend calls: code "OK" and message "success".
                if (getMessage.getCode().equals("OK") && "success".equals(getMessage.getMessage())) {
                    callResult.onResult(getMessage.getData());
                } else {
                    callResult.onMessage(getMessage.getMessage());
                }
            }, error -> callResult.onMessage(error.getMessage()), body);
        }
    }

    /**
     * 保存群详细组信息并通知
     * @param mGroupId 群组ID
     * @param groupName 群名
     */
    protected static void saveGroupAndNotify(String mGroupId, String groupName) {
        //生成新的Group实体
        final Group group = new Group(mGroupId, groupName);
        //获取数据库操作管理对象
        final DaoManager manager = DaoManager.getInstance();
        // Without a DaoManager nothing is saved and no message is sent; the UI is only notified
        // after the Group row is saved.
        if (manager != null) {
            //获取该DAO操作对象
            GroupDao groupDao = manager.getGroupDao();
            //存储群组信息
            groupDao.saveGroup(group);
            // With no handler set, the group is still saved but no screen is told.
            if (uiHandler != null) {
                //通知界面刷新
                Message msg = uiHandler.obtainMessage();
                // Consultation-style groups get what 109 and all others 105. Example: ID
                // "$consultation$8" or "$transconsultation$3" gives 109, while "@TGS#x" named
                // "Team" gives 105; a name starting with "$consultation$" also gives 109.
                msg.what = (mGroupId.startsWith("$transconsultation$") || groupName.startsWith("$consultation$")| mGroupId.startsWith("$consultation$") ) ? 109
                        : 105;
                //补充信息
                Bundle bundle = new Bundle();
                // The receiving screen reads the new group's ID and name from these two Bundle
                // keys.
                bundle.putString("groupId", mGroupId);
                bundle.putString("groupName", groupName);
                msg.setData(bundle);

                uiHandler.sendMessage(msg);
            }
        }
    }


    /**
     * 获取新好友申请
     * @param callBack 回调
     */
    public static void getNewFriendList(ResultCallback callBack) {
        //分页拉取好友未决列表
        TIMFriendFutureMeta meta = new TIMFriendFutureMeta();
        // Asks for up to 20 entries starting at sequence 0 and paging downward; later pages are
        // not requested.
        meta.setReqNum(20);//申请单数量
        meta.setPendencySeq(0L);
        meta.setDirectionType(TIMPageDirectionType.TIM_PAGE_DIRECTION_DOWN_TYPE);

        /*未决类型*/
        long pendingType = 0;
        // ORs four bit flags, giving pendingType 15.
        pendingType |= 1;
        pendingType |= 2;
        pendingType |= 4;
        pendingType |= 8;

        /*响应类型*/
        long responseType = 0;
        // The |= 0 lines change nothing, so responseType also ends as 15 (4|8|1|2).
        responseType |= 4;
        responseType |= 8;
        responseType |= 0;
        responseType |= 0;
        responseType |= 1;
        responseType |= 2;

        TIMValueCallBack<TIMGetFriendFutureListSucc> callback = new TIMValueCallBack<TIMGetFriendFutureListSucc>() {
            @Override
            public void onSuccess(TIMGetFriendFutureListSucc timGetFriendFutureListSucc) {
                handleFriendFutureList(timGetFriendFutureListSucc);
            }

            /**
             * @param i  错误码
             * @param s 错误描述
             */
            @Override
            public void onError(int i, String s) {
                // The callback gets the code and description joined with no separator, e.g. code
                // 6014 and "x" become "6014x".
                Logger.logInfo("错误码 = " + i + "描述 = " + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
                callBack.onMessage(i + s);
            }

            public void handleFriendFutureList(TIMGetFriendFutureListSucc timGetFriendFutureListSucc) {
                // Every returned item becomes one NewFriendBean, so the result holds as many beans
                // as the page returned, possibly zero.
                List<TIMFriendFutureItem> timFriendFutureItems = timGetFriendFutureListSucc.getItems();
                List<NewFriendBean> data = new ArrayList<>();
                for (TIMFriendFutureItem timFriendFutureItem : timFriendFutureItems) {
                    NewFriendBean bean = new NewFriendBean();
                    //申请人id
                    bean.setIdentify(timFriendFutureItem.getIdentifier());
                    //申请内容
                    bean.setContent(timFriendFutureItem.getAddWording());
                    //申请人昵称
                    bean.setName(timFriendFutureItem.getProfile().getNickName());
                    //申请人头像
                    bean.setFaceUrl(timFriendFutureItem.getProfile().getFaceUrl());
                    // State 1, 2 or 3 follows the three pendency and decision types; any other
                    // type adds the bean without setting a state.
                    if (timFriendFutureItem.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE) {
                        bean.setState(1);
                    } else if (timFriendFutureItem.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE) {
                        bean.setState(2);
                    } else if (timFriendFutureItem.getType() == TIMFutureFriendType.TIM_FUTURE_FRIEND_DECIDE_TYPE) {
                        bean.setState(3);
                    }
                    data.add(bean);
                }
                // The whole page goes back in one onResult call as a List of NewFriendBean.
                callBack.onResult(data);
            }
        };
        TIMFriendshipManager.getInstance().getFutureFriends(pendingType, responseType, null, meta, callback);
    }

    /**
     * 添加好友
     * @param remark 备注
     */
    public static void addFriendRequest(String userId, String remark) {
        // Sends one request for one user; remark serves both as the stored remark and as the text
        // the other user sees.
        List<TIMAddFriendRequest> reqList = new ArrayList<>();
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        /*用户ID*/
        req.setIdentifier(userId);
        /*备注*/
        req.setRemark(remark);
        /*申请附言*/
        req.setAddWording(remark);
        reqList.add(req);
        /*回调*/
        TIMValueCallBack<List<TIMFriendResult>> callback = new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                // Any successful SDK reply leads to what 107 on uiHandler, without looking at the
                // per-request results in the list.
                handleFriendResults(timFriendResults);
            }

            /**
             * @param i  错误码
             * @param s 错误描述
             */
            @Override
            public void onError(int i, String s) {
                // Failures are only logged; no message is sent to the UI.
                Logger.logInfo("addFriend ---- 错误码 = " + i + "描述 = " + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
            }

            public void handleFriendResults(List<TIMFriendResult> timFriendResults) {
                //添加成功
                uiHandler.sendEmptyMessage(107);
            }
        };
        /*添加好友*/
        TIMFriendshipManager.getInstance().addFriend(reqList, callback);
    }

    /**
     * 同步好友列表
     */
    public static void syncFriendList() {
        // Collects the converted friends of this sync only; a new list is made for each call.
        final ArrayList<UserBaseInfoBean> users = new ArrayList<>();
        TIMValueCallBack<List<TIMUserProfile>> callBack = new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfileList) {
                handleFriendProfiles(timUserProfileList);
            }

            /**
             * @param i  错误码
             * @param s 错误描述
             */
            @Override
            public void onError(int i, String s) {
                Logger.logInfo("getContacts ---- 错误码：" + i + "错误描述：" + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
            }

            public void handleFriendProfiles(List<TIMUserProfile> timUserProfileList) {
                // Turns each IM friend profile into a UserBaseInfoBean with nickname as name,
                // avatar, ID and remark as signature.
                for (TIMUserProfile userProfile : timUserProfileList) {
                    UserBaseInfoBean user = new UserBaseInfoBean();
                    //IM中NickName就是昵称
                    user.setName(userProfile.getNickName());
                    //昵称
                    user.setNickName(userProfile.getNickName());
                    //头像
                    user.setHeadIconUrl(userProfile.getFaceUrl());
                    //user ID
                    user.setUserId(userProfile.getIdentifier());
                    //备注
                    user.setSignature(userProfile.getRemark());
                    //自定义信息
                    Map<String, byte[]> customInfo = userProfile.getCustomInfo();
                    // Org and department names are read from custom profile fields and decoded as
                    // UTF-8; updateSelfInfo writes them with getBytes(), which uses UTF-8 on
                    // Android.
                    if (customInfo.size() >= 1) {
                        byte[] orgName = customInfo.get("Tag_Profile_Custom_SDKAPPID_orgName");
                        byte[] departmentName = customInfo.get("Tag_Profile_Custom_SDKAPPID_depName");
                        try {
                            // Each custom field is optional; a missing one leaves that property
                            // unset.
                            if (orgName != null) {
                                user.setOrgName(new String(orgName, "UTF-8"));
                            }
                            if (departmentName != null) {
                                user.setDepartmentName(new String(departmentName, "UTF-8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Only printed; the profile is still added, just without the org or
                            // department name.
                            e.printStackTrace();
                        }
                    }

                    //排除本人
                    if (!SessionCache.getUserId().equals(userProfile.getIdentifier())) {
                        // The user's own profile is excluded, so only other users are stored as
                        // friends.
                        users.add(user);
                    }
                }
                /*系统账号数据库*/
                CacheDaoManager manager = CacheDaoManager.getInstance();
                /*好友基本信息数据库*/
                FriendsBaseInfoDao friendsBaseInfoDao = manager.getFriendDao();
                /*用户基本信息数据库*/
                UserBaseInfoDao userBaseInfoDao = manager.getServiceDao();
                // The same users are written twice: as type "1" friend rows and as plain user rows
                // in the service cache.
                friendsBaseInfoDao.saveUserBaseInfos(convertUsersToFriends(users));
                // saveUserBaseInfoList gets the UserBaseInfoBean list, while the friend table gets
                // the converted copies built just before.
                userBaseInfoDao.saveUserBaseInfoList(users);
            }
        };
        TIMFriendshipManager.getInstance().getFriendList(callBack);
    }

    /**
     * 数据转换
     * @param users IM存储的好友信息
     * @return 好友信息列表
     */
    private static List<FriendsBaseInfoBean> convertUsersToFriends(List<UserBaseInfoBean> users) {
        // Copies each field one by one into a new FriendsBaseInfoBean, keeping list order and
        // size.
        List<FriendsBaseInfoBean> friendsBaseInfoList = new ArrayList<>();
        for (UserBaseInfoBean bean : users) {
            FriendsBaseInfoBean contacts = new FriendsBaseInfoBean();
            //好友类型
            contacts.setFriendType("1");
            //生日
            contacts.setBirthday(bean.getBirthday());
            //城市
            contacts.setCity(bean.getCity());
            //科室
            contacts.setDepartmentName(bean.getDepartmentName());
            //邮箱
            contacts.setEmail(bean.getEmail());
            // Expert and open ID are copied without their own comments; all fields below map with
            // the same names.
            contacts.setExpert(bean.getExpert());
            //性别
            contacts.setGender(bean.getGender());
            //擅长
            contacts.setGoodAt(bean.getGoodAt());
            //头像URL
            contacts.setHeadIconUrl(bean.getHeadIconUrl());
            //真实姓名
            contacts.setName(bean.getName());
            //昵称
            contacts.setNickName(bean.getNickName());
            contacts.setOpenId(bean.getOpenId());
            //机构代码
            contacts.setOrgCode(bean.getOrgCode());
            //机构名称
            contacts.setOrgName(bean.getOrgName());
            //电话
            contacts.setPhone(bean.getPhone());
            //职位
            contacts.setRole(bean.getRole());
            //个性签名
            contacts.setSignature(bean.getSignature());
            //好友user ID
            contacts.setUserId(bean.getUserId());
            //添加对象
            friendsBaseInfoList.add(contacts);
        }
        // Each returned entry carries friend type "1", marking it as coming from the IM friend
        // list.
        return friendsBaseInfoList;
    }

    /**
     * 更新自己IM的信息
     */
    public static void updateSelfInfo() {
        //根据user ID查询本人信息
        UserBaseInfoDao dao = CacheDaoManager.getInstance().getServiceDao();
        // Does nothing at all when the current user is not in the local user cache.
        final UserBaseInfoBean currentUser = dao.queryUserBaseInfo(SessionCache.getUserId());
        if (currentUser != null) {
            //计算显示名称
            computeSortName(currentUser);
            //显示名称
            String displayName = currentUser.getSortName();
            // The computed display name replaces the stored name locally before the IM profile is
            // updated.
            currentUser.setName(displayName);
            // The local save happens whether or not the IM updates later succeed.
            dao.saveUserBaseInfo(currentUser);
            // One callback object is shared by up to three profile requests; success is ignored
            // and each failure is logged.
            TIMCallBack callBack = new TIMCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int i, String s) {
                    Logger.logInfo("updateSelfIMInfo ---- 错误码 = " + i + "描述 = " + s);
                    //错误码code和错误描述desc，可用于定位请求失败原因
                }
            };
            //更新当前IM昵称信息
            TIMFriendshipManager.getInstance().setNickName(displayName, callBack);
            //机构名称
            String orgName = currentUser.getOrgName();
            // Empty org or department names are not sent, so an older value on the IM profile
            // stays.
            if (!CommonUtil.isEmpty(orgName)) {
                // The custom field key must match the one syncFriendList reads back for other
                // users' org names.
                TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_SDKAPPID_orgName", orgName.getBytes(), callBack);
            }
            //科室名称
            String departmentName = currentUser.getDepartmentName();
            if (!CommonUtil.isEmpty(departmentName)) {
                TIMFriendshipManager.getInstance().setCustomInfo("Tag_Profile_Custom_SDKAPPID_depName", departmentName.getBytes(), callBack);
            }
        }
    }

    /**
     * 计算好友的显示名称
     * @param user 用户信息
     */
    public static void computeSortName(UserBaseInfoBean user) {
        // Null name or phone counts as empty; the user ID must be non-null, since it is trimmed
        // directly.
        String localName = user.getName() == null ? "" : user.getName().trim();
        String phoneNumber = user.getPhone() == null ? "" : user.getPhone().trim();
        String id = user.getUserId().trim();
        /*修改昵称名称优先次序，昵称>手机号>identify
        user因为本地name=identify和name=null，优先级一样，所以这里缺省参数还是identify*/
        if (CommonUtil.isEmpty(localName)) {
            if (CommonUtil.isEmpty(phoneNumber)) {
                user.setSortName(id);
            } else {
                user.setSortName(phoneNumber);
            }
        } else {
            if (localName.equals(id)) {
                if (CommonUtil.isEmpty(phoneNumber)) {
                    user.setSortName(id);
                } else {
                    user.setSortName(phoneNumber);
                }
            } else {
                // A real name different from the ID wins, e.g. name "Li", ID "u9" gives "Li".
                user.setSortName(localName);
            }
        }
    }

    //获取用户的信息
    public static void fetchUserProfile(final String userId, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // Wraps one user ID in a list, since the SDK profile lookup takes a list.
        List<String> identifiers = new ArrayList<>();
        identifiers.add(userId);
        TIMFriendshipManager.getInstance().getUsersProfile(identifiers, callBack);
    }

    /**
     * 设置我方加好友时验证的方式
     * @param allowType 验证方式AllowType_Type
     */
    private static void setFriendAllowType(TIMFriendAllowType allowType) {
        // Success is ignored; only failures are logged.
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                Logger.logInfo("setAllowType错误码 = " + i + "描述 = " + s);
                //错误码code和错误描述desc，可用于定位请求失败原因
            }
        };
        // initImData calls this with TIM_FRIEND_NEED_CONFIRM after login.
        TIMFriendshipManager.getInstance().setAllowType(allowType, callBack);
    }

    /**
     * 清理所有缓存数据
     */
    public static void clearAllData() {
        // File deletion errors are caught and printed, so the database and session clearing below
        // still runs.
        try {
            FileUtils.deleteFile(StorageDirs.getPatientHomeDir().toString());
            FileUtils.deleteFile(StorageDirs.getPatientDataDir().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CacheDaoManager cacheDaoManager = CacheDaoManager.getInstance();
        // User, friend and balance caches are cleared next; these calls are not inside the try, so
        // an exception here stops the rest.
        cacheDaoManager.getServiceDao().clearUserBaseInfo();
        cacheDaoManager.getFriendDao().clearAll();
        cacheDaoManager.getUserBalanceDao().clear();

        DaoManager daoManager = DaoManager.getInstance();
        // Groups, recent sessions and hospitals are removed from the main database.
        daoManager.getGroupDao().deleteAllGroups();
        daoManager.getRecentDao().clear();
        daoManager.getHospitalDao().clear();

        // The session is cleared after the databases, so no later code in this method depends on
        // the user ID.
        SessionCache.clearUser();

        // Only the "patientBean" key is removed from that preference file, and apply() saves it in
        // the background.
        CCPApplication.getInstance()
                .getSharedPreferences("patientBean", Context.MODE_PRIVATE)
                .edit()
                .remove("patientBean")
                .apply();
    }

    /**
     * Converts backend org contacts into friend rows of type "0" for the given org name.
     */
    public static List<FriendsBaseInfoBean> convertOrgFriends(List<OrgFriendBean> beans, String orgName) {
        List<FriendsBaseInfoBean> friendsBaseInfoBeans = new ArrayList<>();
        for (OrgFriendBean bean : beans) {
            FriendsBaseInfoBean friendsBase = new FriendsBaseInfoBean();
            friendsBase.setUserId(bean.getUserId());
            friendsBase.setHeadIconUrl(bean.getHeadIconUrl());
            // Name fills both name and nickname, and the contact's goodAt text is stored as the
            // signature.
            friendsBase.setName(bean.getName());
            friendsBase.setNickName(bean.getName());
            friendsBase.setSignature(bean.getGoodAt());
            friendsBase.setOrgCode(bean.getOrgCode());
            friendsBase.setDepartmentName(bean.getDeptName());
            // Every entry gets the orgName passed in, not a value from the bean itself.
            friendsBase.setOrgName(orgName);
            friendsBase.setFriendType("0");
            friendsBaseInfoBeans.add(friendsBase);
        }
        // The list has one entry per input bean, in the same order; an empty input gives an empty
        // list.
        return friendsBaseInfoBeans;
    }
}
