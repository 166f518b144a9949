/*
 * Reacts to friend-relationship system messages as a side effect of construction. The constructor
 * passes each change of each element, along with the message sender, to handleChange, then
 * triggers a friend-list sync. handleChange branches on the subtype. A request stores a system
 * record, posts DataBox(0) and alerts. An added friend alerts, stores a record, fetches the
 * profile asynchronously and posts DataBox(1). A deletion removes the cached profile, the session
 * messages and the recent entry.
 */
package com.elviro.annetconsultation.tencent.message.item;

import com.elviro.annetconsultation.bean.IMSysMsgItem;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.event.DataBox;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.ChatNotifier;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSNSChangeInfo;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FriendRelationMessageItem extends MessageItem2 {
    public FriendRelationMessageItem(TIMMessage timMessage) {
        message = timMessage;
        if (message == null) {
            return;
        }
        long elementCount = message.getElementCount();
        if (elementCount == 0) {
            return;
        }
        for (int i = 0; i < elementCount; i++) {
            // Assumes that every element of the message is an SNS system element, not only the
            // first one that the factory checked.
            TIMSNSSystemElem elem = (TIMSNSSystemElem) message.getElement(i);

            List<TIMSNSChangeInfo> changeList = elem.getChangeInfoList();
            for (TIMSNSChangeInfo info : changeList) {
                handleChange(info, elem, message.getSender());
            }
            // Runs once per element, even when that element's change list is empty.
            TencentImHelper.syncFriendList();


        }
    }

    private void handleChange(TIMSNSChangeInfo info, TIMSNSSystemElem elem, String sender) {

        String friendIdentifier = info.getIdentifier();
        String friendNick = info.getNickName();
        String friendMessage = info.getWording();

        /**
         * 收到别人的好友请求
         * */
        if (TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND_REQ == elem.getSubType()) {
            // Requests sent by the current user produce no record, event or alert.
            if (!SessionCache.getUserId().equals(sender)) {
                Logger.logInfo(friendIdentifier + "\t" + friendNick + "\t" + friendMessage);
                saveSysMsg(info, elem);
                EventBus.getDefault().post(new DataBox(0));
                ChatNotifier.playAlert();
            }
        } else if (TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND == elem.getSubType()) {
            // As with requests, an add event from the current user is ignored.
            if (!SessionCache.getUserId().equals(sender)) {
                ChatNotifier.playAlert();
                Logger.logInfo(String.format("%1$s与%2$s成为了好友", friendIdentifier, SessionCache.getUserId()));
                saveSysMsg(info, elem);
                fetchFriendProfile(friendIdentifier);
                EventBus.getDefault().post(new DataBox(1));


            }
        } else if (TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND == elem.getSubType()) {
            // Unlike the two branches above, deletion has no sender check.
            Logger.logInfo(friendIdentifier + "与你成为了陌生人！！！");
            removeFriend(friendIdentifier);

        }
    }

    /**
     * Stores the friend's id as the session, the subtype name as the type, "0" as the read flag
     * and the current time as the request time.
     */
    private void saveSysMsg(TIMSNSChangeInfo info, TIMSNSSystemElem elem) {
        IMSysMsgItem systemMsgItem = new IMSysMsgItem();
        systemMsgItem.setMsgSession(info.getIdentifier());
        systemMsgItem.setMsgType(elem.getSubType().toString());
        systemMsgItem.setIsRead("0");
        systemMsgItem.setRequestTime(System.currentTimeMillis());
        DaoManager.getInstance().getSystemMsgDao().save(systemMsgItem);
    }

    /**
     * Empty ids are ignored; otherwise the user cache, the session messages and the recent list
     * are all purged by the same id.
     */
    private void removeFriend(String friendIdentifier) {
        if (CommonUtil.isEmpty(friendIdentifier)) {
            return;
        }
        CacheDaoManager.getInstance().getServiceDao().deleteUserBaseInfo(friendIdentifier);
        DaoManager.getInstance().getConsultationDao().deleteSessionMessages(friendIdentifier);
        DaoManager.getInstance().getRecentDao().delete(friendIdentifier);
    }


    /**
     * The request is asynchronous, so the DataBox(1) posted by handleChange right after this call
     * can reach subscribers before the profile is saved.
     */
    private void fetchFriendProfile(String userId) {
        if (CommonUtil.isEmpty(userId)) {
            return;
        }
        List<String> friendList = new ArrayList<>();
        friendList.add(userId);

        TIMFriendshipManager.getInstance().getFriendsProfile(friendList, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                saveProfiles(timUserProfiles);
            }

            @Override
            public void onError(int i, String s) {
                Logger.logInfo("错误码 = " + i + "描述 = " + s);
            }

            // Each profile's nickname fills both the nickname and the name, and its remark is
            // stored as the signature.
            public void saveProfiles(List<TIMUserProfile> profiles) {

                for (TIMUserProfile profile : profiles) {
                    UserBaseInfoBean user = new UserBaseInfoBean();
                    user.setNickName(profile.getNickName());
                    user.setName(profile.getNickName());
                    user.setHeadIconUrl(profile.getFaceUrl());
                    user.setUserId(profile.getIdentifier());
                    user.setSignature(profile.getRemark());

                    Logger.logInfo("用户信息" + user.toString());

                    CacheDaoManager.getInstance().getServiceDao().saveUserBaseInfo(user);


                }
            }

        });
    }

    @Override
    public String getTypeName() {
        return "好友关系链变更消息";
    }
}
