/*
 * Receives instant-messaging SDK batches and offline-message events, sorts each message by its
 * element count and the UTF-8 code in its first custom element, turns it into a MessageItem saved
 * through the message DAO, and posts it on EventBus together with a recent-session entry. Messages
 * from the push account take a separate route that parses XML payloads into push and
 * PC-authorization records. The class also raises background notifications, sound and vibration,
 * and handles audio/video call invitations and busy replies. It wraps outgoing sends so that the
 * stored send state and one static status listener are updated. Shared state is the lazily built
 * singleton, DAOs refilled by initManagers, lastMsgId for skipping repeated batches, and
 * lastCallTime for throttling calls.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ConsultationInvitationActivity;
import com.elviro.annetconsultation.activity.networkfault.NetworkFaultActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.database.SystemMsgDao;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.RecentDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.database.PCAuthorizeDao;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.engine.ConsultationMessageHelper;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.engine.event.ObjectBox;
import com.elviro.annetconsultation.engine.event.ResultBox;
import com.elviro.annetconsultation.engine.event.SimpleHolder;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.message.ImMessageManager;
import com.elviro.annetconsultation.tencent.message.MessageItemFactory;
import com.elviro.annetconsultation.tencent.message.item.CustomMessageItem;
import com.elviro.annetconsultation.tencent.message.item.FileMessageItem;
import com.elviro.annetconsultation.tencent.message.item.ImageMessageItem;
import com.elviro.annetconsultation.tencent.message.item.MessageItem2;
import com.elviro.annetconsultation.tencent.message.item.SoundMessageItem;
import com.elviro.annetconsultation.tencent.message.item.TextMessageItem;
import com.elviro.annetconsultation.tencent.message.item.VideoMessageItem;
import com.elviro.annetconsultation.ui.PrefsUtils;
import com.elviro.annetconsultation.ui.Md5Utils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMRefreshListener;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description:接腾讯云的消息回调
 */
public class TencentMessageManager implements TIMMessageListener, TIMRefreshListener{

    /**
     * Registers this object as the SDK refresh listener so that onRefresh runs. This is separate
     * from registerMessageListener, and each has to be called on its own.
     */
    public void registerRefreshListener() {
		TIMManager.getInstance().setRefreshListener(this);
	}
	@Override
	public void onRefresh() {
		// Starts IMIntentService with the application context taken in the constructor. Nothing
		// else is done on a refresh.
		Intent intent = new Intent(context,IMIntentService.class);
		context.startService(intent);
	}
	@Override
	public void onRefreshConversation(List<TIMConversation> conversations) {

	}
	//单例
    private static TencentMessageManager instance = null;

    /**
     * Builds the singleton on the first call and registers it with EventBus right away, so
     * onMessageEvent receives SimpleHolder events from then on. After release has cleared the
     * instance, the next call builds and registers a fresh object.
     */
    public static TencentMessageManager getInstance() {
        if (instance == null) {
            instance = new TencentMessageManager();
            registerEventBus();
        }
        return instance;
    }
    //消息处理线程池
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    //存储管理器
    private MessageDao messageStore;
    /**
     * These DAOs start out null and are filled only by initManagers. release nulls messageStore,
     * sessionStore and groupCache but leaves userCache and friendCache set. onNewMessages and
     * onMessageEvent both call initManagers before touching them.
     */
    private RecentDao sessionStore;
    private GroupDao groupCache;
    private SystemMsgDao recordStore;
    private UserBaseInfoDao userCache;
    private FriendsBaseInfoDao friendCache;
    //发送消息监听器
    private static MessageStatusListener statusListener;
    //上次处理的消息ID
    private String lastMsgId = "msgId";
    /**
     * Millisecond time at which startVideoCall last sent a consultation lookup. It opens a 3000 ms
     * window in which further call invitations are dropped.
     */
    private long lastCallTime = 0;
    private List<TIMMessage> pendingMessages = new ArrayList<>();
    //上下文
    private Context context;
    //私有构造，通过 getInstance 获取实例
    private TencentMessageManager() {
    	// The context is the application object, so every activity started from this class sets
    	// FLAG_ACTIVITY_NEW_TASK.
    	context = CCPApplication.getInstance();
        initManagers();
    }
    /**
     * @Title: initManagers
     * @Description: 初始化
     * @return void
     */
    private void initManagers() {
        // Each field is assigned only when it is null, so repeated calls cost little and restore
        // the stores that release cleared. The message, recent, group and system stores come from
        // DaoManager, while the user and friend caches come from CacheDaoManager.
        DaoManager daom = DaoManager.getInstance();
        CacheDaoManager cacheDaom = CacheDaoManager.getInstance();
        if (messageStore == null) {
            messageStore = daom.getConsultationDao();
        }
        if (sessionStore == null) {
            sessionStore = daom.getRecentDao();
        }
        if (groupCache == null) {
            groupCache = daom.getGroupDao();
        }
        if (recordStore == null) {
            recordStore = daom.getSystemMsgDao();
        }
        if (userCache == null) {
            userCache = cacheDaom.getServiceDao();
        }
        if (friendCache == null) {
            friendCache = cacheDaom.getFriendDao();
        }
    }
    
    /**
     * @Title: registerMessageListener
     * @Description: 注册瞬时监听器
     * @return void
     */
    public void registerMessageListener() {
        // 设置接收腾讯云消息的监听器
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * @Title: postChatMessageEvent
     * @Description: 记录会话列表条目并触发界面显示消息
     * @param item
     * @return void
     */
    private void postChatMessageEvent (MessageItem item) {
        // A null item produces neither step. The recent-session entry is built from the item
        // before the ResultBox event is posted for chat screens.
        if (item != null) {
            new ConsultationMessageHelper().toRecentItem(item);
            EventBus.getDefault().post(new ResultBox(item));
        }
    }

    /**
     * @Title: handleNotification
     * @Description: 在后台收到消息就弹出提示
     * @param message
     * @return void
     */
    private void handleNotification(TIMMessage message) {
    	//获取前台参考标记值 true 在前台 ，false 在后台
    	boolean isRunningForeground = ForegroundMonitor.getInstance().isForeground();
    	//如果不是在前台的话，发出notification提示
        if (!isRunningForeground) {
        	//把腾讯云消息转换成消息对象
            MessageItem2 item = MessageItemFactory.toItem(message);
            // Only messages from other users reach the notification. Messages this account sent
            // itself, and messages the factory cannot convert, are ignored.
            if (item != null && !item.isSelf()) {
                String senderId = item.getSenderName();
                //获取会话
                TIMConversation conversation = message.getConversation();
                // msg, name and groupId all start empty. A notification is shown only if both name
                // and msg end up non-empty, so a branch that leaves either one empty suppresses
                // it. groupId stays empty for one-to-one chats.
                String msg = "";
                String name = "";
                String groupId = "";
                //单聊显示发送者名字，群聊显示群名和发送者昵称
                if (TIMConversationType.C2C == conversation.getType()) {
                    // In a one-to-one chat the title is the sender's cached name. If the sender is
                    // not in the user cache, name stays empty and nothing is shown.
                    UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(senderId);
                    name = userBaseInfoBean == null ? "" : userBaseInfoBean.getName();
                    if (CommonUtil.isEmpty(name)) {
                        name = "";
                    }
                } else if (TIMConversationType.Group == conversation.getType()) {
                    //获取发送者基本信息
                    TIMUserProfile sender = message.getSenderProfile();
                    groupId = conversation.getPeer();
                    // In a group the title is the cached group name, and msg gets the sender's
                    // nickname plus a full-width colon as a prefix. Example: nickname "n" on a
                    // text message gives "n：" followed by the item's type name.
                    name = groupCache.getGroupName(groupId);
                    if (CommonUtil.isEmpty(name)) {
                        name = "";
                    }
                    if (sender == null || CommonUtil.isEmpty(sender.getNickName())) {
                        msg = "";
                    } else {
                        msg = sender.getNickName() + "：";
                    }
                }
                //普通消息显示消息类型名
                if (item instanceof TextMessageItem ||
                        item instanceof ImageMessageItem ||
                        item instanceof SoundMessageItem ||
                        item instanceof VideoMessageItem ||
                        item instanceof FileMessageItem) {
                	//弹出来的描述消息
                    msg += item.getTypeName();
                    //自定义消息
                } else if (item instanceof CustomMessageItem) {
                	//推送账号发来的消息
                    if (CommonUtil.getStringRes(R.string.annet_push_id).equals(senderId)) {
                        // Messages from the push-account id always get this fixed title and fixed
                        // "new push message" text, whatever element they carry.
                        name = "示例平台";
                        msg = "您有一条新的推送消息";
                    } else {
                        // With two elements, codes 7, 4, 8 and 6 each append a label. Any other
                        // code resets msg to "", which drops the nickname prefix as well and so
                        // suppresses the notice. With one element, the first description is
                        // appended only when the first data contains "TransConsultation". Any
                        // other element count is only logged.
                        long elementCount = item.getMessage().getElementCount();
                        if (2 == elementCount) {
                            if (7 == getCustomMessageType(message)) {
                                msg += "会诊通知消息";
                            } else if (4 == getCustomMessageType(message)) {
                                msg += "病历消息";
                            } else if (8 == getCustomMessageType(message)) {
                                msg += "网页消息";
                            } else if (6 == getCustomMessageType(message)) {
                                msg += "病历消息";
                            } else {
                                msg = "";
                            }
                        } else if (1 == elementCount) {
                            String customMsg = ((CustomMessageItem) item).getFirstDesc();
                            if (((CustomMessageItem) item).getFirstData().contains(
                                    "TransConsultation")) {
                                msg += customMsg;
                            }
                        } else {
                            Logger.logInfo(item.toString());
                        }
                    }
                }
                // showNotification receives the application context, the group id (empty for
                // one-to-one chats), the title and the text.
                if (!CommonUtil.isEmpty(name) && !CommonUtil.isEmpty(msg)) {
                    CCPApplication ctx = CCPApplication.getInstance();
                    //为通知栏设置信息
                    UiHelper.showNotification(ctx, groupId, name, msg, 0);
                }
            }
        }
    }

    /**
     * @Title: notifyUser
     * @Description: 提示声音和震动
     * @return void
     */
    private void notifyUser() {
        // Reads the "chatMsgOption" preferences, where both sound and shake default to true when
        // unset. The vibration pattern {100, 400} waits 100 ms and then vibrates for 400 ms, and a
        // repeat index of -1 plays it only once.
        SharedPreferences mSetting = PrefsUtils.getPreferences(
                CCPApplication.getInstance(), "chatMsgOption");
        if (mSetting.getBoolean("sound", true)) {
            CCPApplication.getInstance().getMediaPlayer().start();
        }
        if (mSetting.getBoolean("shake", true)) {
            CCPApplication.getInstance().getVibrator()
                    .vibrate(new long[]{100, 400}, -1);
        }
    }
	/**
     * @Title: processMessages
     * @Description: 处理消息
     * @param msgs
     * @param isFromStorage
     * @return void
     */
    private void processMessages(List<TIMMessage> msgs, boolean isFromStorage) {
        // Only live batches ring or vibrate, and this happens once per batch, decided by the first
        // message. Batches loaded from storage skip this step and also skip group-creation notices
        // further down.
        if (!isFromStorage) {
        	//处理消息列表，有类型的话做铃铛处理
            handleMessageList(msgs);
        }
        //遍历消息
        for (TIMMessage message : msgs) {
            //手机上通知消息
            handleNotification(message);
            //获取消息元素个数
            long elementCount = message.getElementCount();
            //如果没有元素 直接退出
            if (elementCount == 0) {
                // break ends the whole loop, not just this message. Any messages after an
                // element-less one in the same list are not processed. Note that
                // handleNotification has already run for this message by this point.
                break;
            }
            //获取这条消息的id
            String msgId = message.getMsgId();
            //数据库中是否存在
            if (messageStore.isExistMessage(msgId)) {
                // Handlers store entities under the SDK message id, so a message that is already
                // saved is skipped here. This keeps a message from being stored twice when it
                // arrives both live and from storage.
                continue;
            }
            //获取发送者更新用户缓存
            TencentImHelper.fetchUnknownUser(message.getSender());
            // One-element messages are text, sound, image or a single custom element. A custom
            // one, when live, may carry a group-creation or invitation code that
            // handleGroupCreateNotice acts on. It then still goes through handleMessageByType.
            if (elementCount == 1) {
            	//实时消息才处理建群通知
                if (!isFromStorage) {
                    handleGroupCreateNotice(message);
                }
                //文本、语音、图片等普通消息
                handleMessageByType(message);
            }
            // getCustomMessageType decodes element 0 again for every comparison. A code that
            // matches none of the listed values, including 9 and -1 (a non-custom first element or
            // an unknown code), falls through to the call handler. Example:
            // "RefuseTencentVideoOrAudio" maps to 9 and reaches handleVideoCallMessage.
            if (elementCount == 2) {
                if (7 == getCustomMessageType(message)) {
                	//会诊通知
                    handleConsultationMessage(message);
                } else if (4 == getCustomMessageType(message)) {
                	//共享病历
                    handleShareRecordMessage(message);
                } else if (8 == getCustomMessageType(message)) {
                	//网页消息
                    handlePacsMessage(message);
                } else if (6 == getCustomMessageType(message)) {
                	//病历消息
                    handleEmrMessage(message);
                } else if (10 == getCustomMessageType(message)) {
                	//截图消息
                    handleMessageByType(message);
                } else if (11 == getCustomMessageType(message)) {
                	//找我会诊
                    handleMedicalConsultMessage(message);
                } else if (12 == getCustomMessageType(message)) {
                	//会诊时间约定
                    handleAppointmentMessage(message);
                } else if (13 == getCustomMessageType(message)) {
                	//系统消息
                    handleSystemMessage(message);
                } else {
                	//视频消息
                    handleVideoCallMessage(message);
                }
            }
            // Three elements mean either a call invitation whose third element lists the invited
            // users (code 9), or a medical-record discussion. The discussion handler checks its
            // own "MedicalRecord" code. Messages with four or more elements are ignored.
            if (elementCount == 3) {
                if (9 == getCustomMessageType(message)) {
                	//视频消息
                    handleVideoCallMessage(message);
                } else {
                	//病历讨论消息
                    handleMedicalRecordMessage(message);
                }
            }
        }
    }
    /**
     * @Title: handleSystemMessage 处理系统消息
     * @param message
     * @return void
     */
    private void handleSystemMessage (TIMMessage message) {
        // 获取到解析到的自定义消息
    	CustomMessageItem item = (CustomMessageItem) MessageItemFactory.toItem(message);
        // The second element's data is JSON for a SystemMessage. If it does not parse, the method
        // returns before anything is shown or saved.
        String peerId = "";
        String recordMsg = "";
        if (item != null) {
            recordMsg = item.getSecondData();
            SystemMessage pushRecordBean = JsonBeanParser.parseBean(recordMsg,
                    SystemMessage.class);
            if (pushRecordBean == null) {
                return;
            }
            //设置时间
            pushRecordBean.setHistoricalTime(DateUtil.formatDateTime(System
                    .currentTimeMillis()));
            //弹出系统消息框
            showSystemNotice(pushRecordBean);
            // The SDK timestamp is in seconds and MessageItem dates are in milliseconds, so it is
            // multiplied by 1000. Example: 1,000 s becomes 1,000,000 ms. Every handler below does
            // the same conversion.
            long date = message.timestamp() * 1000;
            peerId = message.getConversation().getPeer();
            String msgName = CommonUtil
                    .getStringRes(R.string.system_notice_msg_type);
            String msgContent = CommonUtil
                    .getStringRes(R.string.system_notice_msg_code);
            // Saved as type 13, with the name and content taken from string resources. The raw
            // JSON is kept in recordMessage so the chat screen can parse it again. isSuccessSend 2
            // is the same value the send path writes on success.
            MessageItem entity = new MessageItem(
                    13,
                    date, msgName, msgContent, true,
                    1, peerId, 0);
            entity.setMsgId(message.getMsgId());
            entity.setMsgName(msgName);
            entity.setIdentify(peerId);
            entity.setIsSuccessSend(2);
            entity.setRecordMessage(recordMsg);
            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        }
    }
    
    /** @Title: showSystemNotice
     * @Description: 没有扩展信息时弹出系统消息界面
     * @param pushRecordBean
     * @return void */
    private void showSystemNotice(SystemMessage pushRecordBean) {
	   // The system-message screen opens only when the extension is empty. With an extension
	   // present, the notice is only logged. Any failure to start the activity is caught, so the
	   // caller still saves the message afterwards.
	   if (pushRecordBean != null) {
		   Logger.logInfo(pushRecordBean.toString());
	       String externalInfo = pushRecordBean.getExtension();
	       if (CommonUtil.isEmpty(externalInfo)) {
	           try {
	               Intent intent = new Intent(context, NetworkFaultActivity.class);
	               intent.putExtra("systemMessage", pushRecordBean);
	               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	               context.startActivity(intent);
	           } catch (Exception e) {
	                e.printStackTrace();
	                Logger.logException(e);
	           } 
	       }else{
	    	   Logger.logInfo("有扩展信息，不做弹窗处理："+externalInfo);
	       }
	    }
	}
    /**
     * @Title: handleAppointmentMessage 会诊时间的约定
     * @param message
     * @return void
     */
    private void handleAppointmentMessage (TIMMessage message) {
        // In a one-to-one chat the message is dropped unless the sender is in the user cache. In a
        // group it is saved only after the asynchronous group-detail fetch succeeds, and a failed
        // fetch is only logged. Other conversation types are not saved.
        TIMConversationType type = message.getConversation().getType();
        String recordMsg = "";
        // 获取自定义消息，但是其没有解析它里面的数据，这里获取其解析的数据，为之赋值
        CustomMessageItem item1 = (CustomMessageItem) MessageItemFactory
                .toItem(message);
        if (item1 != null) {
            recordMsg = item1.getSecondData();
        }
        // recordMsg is the second element's data, or stays "" when the factory returns null.
        long date = message.timestamp() * 1000;
        String peerId = "";
        if (TIMConversationType.C2C == type) {
        	//获取会话的对方
            peerId = message.getConversation().getPeer();
            //获取发送者信息
            String userId = message.getSender();
            //从数据库中获取用户信息基本bean包含  名字 id  头像
            UserBaseInfoBean userBaseInfoBean = userCache
                    .queryUserBaseInfo(userId);
            if (userBaseInfoBean == null) {
                Logger.logInfo("mUserBaseInfoBean == null");
                return;
            }
            String userName = userBaseInfoBean.getName();
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            //保存发送者信息
            TencentImHelper.saveSenderInfo(message);
            String msgname = CommonUtil
                    .getStringRes(R.string.appointment_time_msg_type);
            MessageItem entity = new MessageItem(
                    12, date,
                    msgname, headIconUrl, true, 1,
                    peerId, 0);
            entity.setMsgId(message.getMsgId());
            entity.setMsgName(userName);
            entity.setIdentify(userId);
            entity.setIsSuccessSend(2);
            if (item1 == null) {
                entity.setRecordMessage("");
            } else {
                entity.setRecordMessage(recordMsg);
            }
            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        } else if (TIMConversationType.Group == type) {
            // The group path defers all work to the callback. By the time it runs, the outer date
            // and peerId are not used; both are recomputed from the message inside the callback.
            String groupseId = message.getConversation().getPeer();
            TencentImHelper.fetchGroupDetailInfo(groupseId,
                    new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                        @Override
                        public void onError(int code, String desc) {
                            Logger.logInfo("错误码 = " + code
                                    + "描述 = " + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> info) {
                            handleGroupDetails(info);
                        }

                        // Fetched groups are cached first. The chat type comes from
                        // CommonUtil.getConversationTypeFromId on the group id, and the name and
                        // avatar come from the SDK sender profile. For chat type 4,
                        // resolveSenderName swaps in the group name card.
                        protected void handleGroupDetails(
                                List<TIMGroupDetailInfo> info) {
                            groupCache.saveTimGroups(info);
                            long date = message.timestamp() * 1000;
                            String peerId = message.getConversation()
                                    .getPeer();
                            Group group = groupCache.getGroup(peerId);
                            String senderId = message.getSender();
                            String senderName = "";
                            String headUrl = "";
                            int father_type = CommonUtil
                                    .getConversationTypeFromId(peerId);
                            if (message.getSenderProfile() != null) {
                                senderName = message.getSenderProfile()
                                        .getNickName();
                                headUrl = message.getSenderProfile()
                                        .getFaceUrl();
                            }
                            senderName = resolveSenderName(
                                    father_type, senderName, message);
                            String msgname = CommonUtil
                                    .getStringRes(R.string.appointment_time_msg_type);
                            // The group id is stored both as the session and as group_id, and the
                            // conversation-derived chat type is passed in, so the item lands in
                            // the group's chat.
                            MessageItem entity = new MessageItem(
                                    12,
                                    date, msgname, headUrl, true,
                                    1, peerId,
                                    father_type);
                            entity.setMsgId(message.getMsgId());
                            entity.setGroup_id(peerId);
                            entity.setMsgName(senderName);
                            entity.setIdentify(senderId);
                            entity.setIsSuccessSend(2);
                            // 获取自定义消息，但是其没有解析它里面的数据，这里获取其解析的数据，为之赋值
                            CustomMessageItem item2 = (CustomMessageItem) MessageItemFactory
                                    .toItem(message);
                            if (item2 != null) {
                                entity.setRecordMessage(item2
                                        .getSecondData());
                            } else {
                                entity.setRecordMessage("");
                            }
                            messageStore.saveMsg(entity);
                            postChatMessageEvent(entity);
                        }
                    });
        }
    }
    /**
     * @Title: handleMedicalConsultMessage
     * @Description:找我会诊
     * @param message
     * @return void
     */
    private void handleMedicalConsultMessage (TIMMessage message) {
        // Same flow as the appointment handler, but saved as type 11 with its own message-type
        // resource. In a one-to-one chat it is dropped when the sender is not cached, and in a
        // group it is saved only on a successful detail fetch.
        TIMConversationType type = message.getConversation().getType();
        String recordMsg = "";
        // 获取自定义消息，但是其没有解析它里面的数据，这里获取其解析的数据，为之赋值
        CustomMessageItem item1 = (CustomMessageItem) MessageItemFactory
                .toItem(message);
        if (item1 != null) {
            recordMsg = item1.getSecondData();
        }
        long date = message.timestamp() * 1000;
        String peerId = "";
        if (TIMConversationType.C2C == type) {
            peerId = message.getConversation().getPeer();
            String userId = message.getSender();
            UserBaseInfoBean userBaseInfoBean = userCache
                    .queryUserBaseInfo(userId);
            if (userBaseInfoBean == null) {
                Logger.logInfo("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String userName = userBaseInfoBean.getName();
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            TencentImHelper.saveSenderInfo(message);
            String msgname = CommonUtil
                    .getStringRes(R.string.medical_consult_msg_type);
            MessageItem entity = new MessageItem(
                    11, date,
                    msgname, headIconUrl, true, 1,
                    peerId, 0);
            entity.setMsgId(message.getMsgId());
            entity.setMsgName(userName);
            entity.setIdentify(userId);
            entity.setIsSuccessSend(2);
            if (item1 == null) {
                entity.setRecordMessage("");
            } else {
                entity.setRecordMessage(recordMsg);
            }

            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        } else if (TIMConversationType.Group == type) {
            String groupseId = message.getConversation().getPeer();
            TencentImHelper.fetchGroupDetailInfo(groupseId,
                    new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                        @Override
                        public void onError(int code, String desc) {
                            Logger.logInfo("错误码 = " + code
                                    + "描述 = " + desc);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> info) {
                            // Caches the fetched group details before building the entity, and
                            // then derives the chat type from the group id.
                            groupCache.saveTimGroups(info);
                            long date = message.timestamp() * 1000;
                            String peerId = message.getConversation()
                                    .getPeer();
                            Group group = groupCache.getGroup(peerId);
                            String senderId = message.getSender();
                            String senderName = "";
                            String headUrl = "";
                            int father_type = CommonUtil
                                    .getConversationTypeFromId(peerId);
                            if (message.getSenderProfile() != null) {
                                senderName = message.getSenderProfile()
                                        .getNickName();
                                headUrl = message.getSenderProfile()
                                        .getFaceUrl();
                            }
                            senderName = resolveSenderName(
                                    father_type, senderName, message);
                            String msgname = CommonUtil
                                    .getStringRes(R.string.medical_consult_msg_type);
                            MessageItem entity = new MessageItem(
                                    11,
                                    date, msgname, headUrl, true,
                                    1, peerId,
                                    father_type);
                            entity.setMsgId(message.getMsgId());
                            entity.setGroup_id(peerId);
                            entity.setMsgName(senderName);
                            entity.setIdentify(senderId);
                            entity.setIsSuccessSend(2);
                            // 获取自定义消息，但是其没有解析它里面的数据，这里获取其解析的数据，为之赋值
                            CustomMessageItem item2 = (CustomMessageItem) MessageItemFactory
                                    .toItem(message);
                            if (item2 != null) {
                                entity.setRecordMessage(item2
                                        .getSecondData());
                            } else {
                                entity.setRecordMessage("");
                            }
                            messageStore.saveMsg(entity);
                            postChatMessageEvent(entity);
                        }
                    });
        }
    }
    /**
     * @Title: handleMessageList
     * @Description: 处理消息列表，有类型的话做铃铛处理
     * @param list
     * @return void
     */
    private void handleMessageList(List<TIMMessage> list) {
        // A null or empty batch is logged and causes no sound or vibration.
        if (list == null || list.size() < 1) {
            Logger.logInfo("parseMsgList ---- list == null || list.size() < 1");
            return;
        }
        // Only the batch's first message decides whether to ring. Text, image, sound, video, file
        // and custom items ring; any other item type, or a null item, stays silent.
        MessageItem2 item = MessageItemFactory.toItem(list.get(0));
        if (item instanceof TextMessageItem ||
                item instanceof ImageMessageItem ||
                item instanceof SoundMessageItem ||
                item instanceof VideoMessageItem ||
                item instanceof FileMessageItem ||
                item instanceof CustomMessageItem) {
        	
            if (item instanceof CustomMessageItem) {
            	//此次会话的自定义消息类型
                String conversationType = ((CustomMessageItem) item).getFirstData();
                // Custom messages whose first data is "FirstCreateGroupMsg" or
                // "TencentVideoOrAudio" are silent, so an invitation into a group or an incoming
                // call does not trigger the chat alert.
                if ("FirstCreateGroupMsg".equals(conversationType)) {
                    Logger.logInfo("被邀请进入普通群，不做响铃操作");
                    return;
                //处理音视频消息
                } else if ("TencentVideoOrAudio".equals(conversationType)) {
                    Logger.logInfo("音视频消息，不做响铃操作");
                    return;
                }
            }
            notifyUser();
        }
    }

    /**
     * @Title: handleEmrMessage
     * @Description: 电子病历消息
     * @param message
     * @return void
     */
    private void handleEmrMessage(TIMMessage message) {
        // getRecordMsg returns "" unless element 0 carries one of the two record codes. Type 6 is
        // produced from one of those codes, so this normally yields the second element's data.
        TIMConversationType type = message.getConversation().getType(); //会话类型
        String recordMsg = getRecordMsg (message);
        long date = message.timestamp() * 1000;
        String peerId = "";
        // In a one-to-one chat an uncached sender drops the message. In a group, saving waits for
        // the group-detail callback, and the entity is stored as type 6 with the payload read
        // above.
        if (TIMConversationType.C2C == type) {
            peerId = message.getConversation().getPeer();
            String userId = message.getSender();
            UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(userId);
            if (userBaseInfoBean == null) {
                Logger.logInfo("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String userName = userBaseInfoBean.getName();
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            String msgname = CommonUtil.getStringRes(R.string.emr_msg_type);
            MessageItem entity = new MessageItem(
                    6,
                    date, msgname, headIconUrl, true, 1, peerId, 0);
            entity.setMsgId(message.getMsgId());
            entity.setMsgName(userName);
            entity.setIdentify(userId);
            entity.setIsSuccessSend(2);
            entity.setRecordMessage(recordMsg);
            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        } else if (TIMConversationType.Group == type) {
            String groupseId = message.getConversation().getPeer();
            TencentImHelper.fetchGroupDetailInfo(groupseId,
                    new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                        @Override
                        public void onError(int i, String s) {
                            Logger.logInfo("错误码 = " + i + "描述 = " + s);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> info) {
                            handleGroupDetails(info);
                        }

                        // Same group pattern as the other handlers: cache the fetched groups,
                        // derive the chat type from the id, take the profile name and avatar, and
                        // apply the name card for chat type 4.
                        protected void handleGroupDetails(List<TIMGroupDetailInfo> info) {
                            groupCache.saveTimGroups(info);
                            long date = message.timestamp() * 1000;
                            String peerId = message.getConversation().getPeer();
                            Group group = groupCache.getGroup(peerId);
                            String senderId = message.getSender();
                            String senderName = "";
                            String headUrl = "";
                            int father_type = CommonUtil.getConversationTypeFromId(peerId);
                            if (message.getSenderProfile() != null) {
                                senderName = message.getSenderProfile().getNickName();
                                headUrl = message.getSenderProfile().getFaceUrl();
                            }
                            senderName = resolveSenderName(father_type, senderName, message);
                            String msgname = CommonUtil.getStringRes(R.string.emr_msg_type);
                            MessageItem entity = new MessageItem(
                                    6,
                                    date, msgname, headUrl, true,
                                    1, peerId, father_type);
                            entity.setMsgId(message.getMsgId());
                            entity.setGroup_id(peerId);
                            entity.setMsgName(senderName);
                            entity.setIdentify(senderId);
                            entity.setIsSuccessSend(2);
                            entity.setRecordMessage(recordMsg);
                            messageStore.saveMsg(entity);
                            postChatMessageEvent(entity);
                        }
                    });
        }
    }

    /**
     * @Title: handlePacsMessage
     * @Description: PACS影像
     * @param message
     * @return void
     */
    private void handlePacsMessage(TIMMessage message) {
        // 储存这个消息的发送者信息
        TencentImHelper.saveSenderInfo(message);
        // Element 1's data, decoded as UTF-8, becomes the message text. If decoding fails it stays
        // "".
        TIMElem elem1 = message.getElement(1);
        TIMCustomElem item = (TIMCustomElem) elem1;
        String data = "";
        try {
            data = new String(item.getData(), "UTF8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String peerId = message.getConversation().getPeer();
        // The conversation peer must be in the friend cache for its name and avatar. Otherwise the
        // message is dropped without being saved. The entity is always saved with chat type 0 and
        // uses the peer as both session and identity.
        FriendsBaseInfoBean friendsInfoBean = friendCache
                .getUserBaseInfoByUserId(peerId);
        if (friendsInfoBean != null) {
            String msgName = friendsInfoBean.getName();
            String msgPhotoUrl = friendsInfoBean.getHeadIconUrl();
            long date = message.timestamp() * 1000;
            MessageItem entity = new MessageItem();
            entity.setSessionId(message.getConversation().getPeer());
            entity.setIdentify(message.getConversation().getPeer());
            entity.setMsgType(8);
            entity.setDate(date);
            entity.setChatType(0);
            entity.setIsSuccessSend(2);
            entity.setIsNew(1);
            entity.setMessage(data);
            entity.setMsgName(msgName);
            entity.setHeadIconUrl(msgPhotoUrl);
            entity.setMsgId(message.getMsgId());
            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        }
    }

    /**
     * @Title: handleShareRecordMessage
     * @Description: 共享病历消息
     * @param message
     * @return void
     */
    private void handleShareRecordMessage(TIMMessage message) {
        // Shared-record messages follow the same two paths as electronic-record messages, but are
        // saved as type 4 with the share-record type resource.
        TIMConversationType type = message.getConversation().getType(); //会话类型
        String recordMsg = getRecordMsg (message);
        long date = message.timestamp() * 1000;
        String peerId = "";
        if (TIMConversationType.C2C == type) {
            peerId = message.getConversation().getPeer();
            String userId = message.getSender();
            UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(userId);
           
            if (userBaseInfoBean == null) {
                Logger.logInfo("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String userName = userBaseInfoBean.getName();
            String headIconUrl = userBaseInfoBean.getHeadIconUrl();
            String msgname = CommonUtil.getStringRes(R.string.share_record_msg_type);
            MessageItem entity = new MessageItem(4,
                    date, msgname, headIconUrl, true, 1, peerId, 0);
            entity.setMsgId(message.getMsgId());
            entity.setMsgName(userName);
            entity.setIdentify(userId);
            entity.setIsSuccessSend(2);
            entity.setRecordMessage(recordMsg);
            messageStore.saveMsg(entity);
            postChatMessageEvent(entity);
        } else if (TIMConversationType.Group == type) {
            String groupseId = message.getConversation().getPeer();
            // 获取群组信息后保存消息
            TencentImHelper.fetchGroupDetailInfo(groupseId,
                    new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                        @Override
                        public void onError(int i, String s) {
                            Logger.logInfo("错误码 = " + i + "描述 = " + s);
                        }

                        @Override
                        public void onSuccess(List<TIMGroupDetailInfo> info) {
                            handleGroupDetails(info);
                        }

                        protected void handleGroupDetails(List<TIMGroupDetailInfo> info) {
                            groupCache.saveTimGroups(info);
                            long date = message.timestamp() * 1000;
                            String peerId = message.getConversation().getPeer();
                            Group group = groupCache.getGroup(peerId);
                            String senderId = message.getSender();
                            String senderName = "";
                            String headUrl = "";
                            int father_type = CommonUtil.getConversationTypeFromId(peerId);
                            if (message.getSenderProfile() != null) {
                                senderName = message.getSenderProfile().getNickName();
                                headUrl = message.getSenderProfile().getFaceUrl();
                            }
                            senderName = resolveSenderName(father_type, senderName, message);
                            String msgname = CommonUtil.getStringRes(R.string.share_record_msg_type);
                            MessageItem entity = new MessageItem(4,
                                    date, msgname, headUrl, true, 1, peerId, father_type);
                            entity.setMsgId(message.getMsgId());
                            entity.setGroup_id(peerId);
                            entity.setMsgName(senderName);
                            entity.setIdentify(senderId);
                            entity.setIsSuccessSend(2);
                            entity.setRecordMessage(recordMsg);
                            messageStore.saveMsg(entity);
                            postChatMessageEvent(entity);
                        }
                    });
        }
    }

    /**
     * @Title: getRecordMsg
     * @Description: 得到两个节点元素
     * @param message
     * @return String
     */
    private String getRecordMsg(TIMMessage message) {
        // Both elements are cast to custom elements. Element 0 is the type code and element 1 the
        // payload, and both are decoded as UTF-8.
        TIMElem elem0 = message.getElement(0);
        TIMElem elem1 = message.getElement(1);
        TIMCustomElem type = (TIMCustomElem) elem0;
        TIMCustomElem item = (TIMCustomElem) elem1;
        String recordMsg = "";
        String typeCode = "";
        try {
            typeCode = new String(type.getData(), "UTF8");
            recordMsg = new String(item.getData(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //校验节点的正确性
        if (CommonUtil.isEmpty(typeCode)) {
            Logger.logInfo("getRecordText ---- 一号节点为空，返回空字符串！");
            return "";
        }
        if (!CommonUtil.getStringRes(R.string.custom_record_code).equals(typeCode) &&
                !CommonUtil.getStringRes(R.string.share_record_code).equals(typeCode)) {
            Logger.logInfo("getRecordText ---- 不是病历讨论节点，返回空字符串！");
            return "";
        }
        if (CommonUtil.isEmpty(recordMsg)) {
            Logger.logInfo("getRecordText ---- 二号节点为空，返回空字符串！");
            return "";
        }
        return recordMsg;
    }

    /**
     * @Title: handleConsultationMessage
     * @Description: 处理会诊消息
     * @param message
     * @return void
     */
    private void handleConsultationMessage(TIMMessage message) {
        // Element 0 holds the code and element 1 the notice data. Only the notice data is used for
        // the stored text.
        TIMElem elem0 = message.getElement(0);
        TIMElem elem1 = message.getElement(1);
        TIMCustomElem type = (TIMCustomElem) elem0;
        TIMCustomElem item = (TIMCustomElem) elem1;
        String data1 = type.getDesc();// 得到描述
        String data2 = item.getDesc();// 得到描述
        String peerId1 = message.getConversation().getPeer();// 得到聊天对象
        String data = "";
        String noticeData = "";
        try {
            data = new String(type.getData(), "UTF8");
            noticeData = new String(item.getData(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        long date1 = message.timestamp() * 1000;
        // CommonUtil.parseCustomNoticeMsg turns the raw notice data into the displayed text. No
        // sender lookup happens, so the notice is saved even for uncached senders, always with
        // chat type 2 and the peer as both session and group id.
        String noticeText = CommonUtil.parseCustomNoticeMsg(noticeData); //转换为可读的会诊通知
        MessageItem entity = new MessageItem();
        entity.setSessionId(peerId1);
        entity.setGroup_id(peerId1);
        entity.setMsgType(7);
        entity.setDate(date1);
        entity.setIdentify(message.getSender());
        entity.setChatType(2);
        entity.setMessage(noticeText);
        entity.setComMeg(true);
        entity.setIsNew(1);
        entity.setMsgId(message.getMsgId());
        messageStore.saveMsg(entity);
        postChatMessageEvent(entity);
    }

    /**
     * @Title: getCustomMessageType
     * @Description: 获取自定义消息的类型
     * @param message
     * @return int
     */
    private int getCustomMessageType(TIMMessage message) {
        // Maps the UTF-8 code in element 0 to a handler number: 7, 4, 8, 6, 10, 9, 11, 12 or 13.
        // Three different call codes all map to 9. A non-custom first element, an unmatched code,
        // or a decoding exception returns -1.
        TIMElem elem0 = message.getElement(0);
        if (elem0.getType() == TIMElemType.Custom) {// 如果是自定义元素的话
            TIMCustomElem type = (TIMCustomElem) elem0;
            String typeCode = "";
            try {
                typeCode = new String(type.getData(), "UTF8");
                if ("ConsulatationCustomMsg".equals(typeCode)) {
                    return 7;
                } else if (CommonUtil.getStringRes(R.string.share_record_code).equals(typeCode)) {
                    return 4;
                } else if (CommonUtil.getStringRes(R.string.wechat_pacs_info_code).equals(typeCode)) {
                    return 8;
                } else if (CommonUtil.getStringRes(R.string.custom_record_code).equals(typeCode)) {
                    return 6;
                } else if (CommonUtil.getStringRes(R.string.screen_shot_code).equals(typeCode)) {
                    return 10;
                } else if ("ConsultationVideoOrAudio".equals(typeCode) || "TencentVideoOrAudio".equals(typeCode)
                		|| "RefuseTencentVideoOrAudio".equals(typeCode)) {
                    return 9;
                } else if ("MedicalConsult".equals(typeCode)) {
                    return 11;
                } else if ("ConsultationDateClock".equals(typeCode)) {
                    return 12;
                } else if ("SystemNotification".equals(typeCode)) {
                    return 13;
                } 
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @Title: handleMedicalRecordMessage
     * @Description: 病历讨论
     * @param message
     * @return void
     */
    private void handleMedicalRecordMessage(TIMMessage message) {
        // All three elements are treated as custom. Element 0 must be "MedicalRecord", element 1
        // is the record descriptor, and element 2 is kept as the record message.
        TIMElem elem0 = message.getElement(0);
        TIMElem elem1 = message.getElement(1);
        TIMElem elem2 = message.getElement(2);
        TIMCustomElem type = (TIMCustomElem) elem0;
        TIMCustomElem item = (TIMCustomElem) elem1;
        TIMCustomElem desc = (TIMCustomElem) elem2;
        String data = "";
        String value = "";
        String val = "";
        try {
            data = new String(type.getData(), "UTF8");
            value = new String(item.getData(), "UTF8");
            val = new String(desc.getData(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!"MedicalRecord".equals(data) || CommonUtil.isEmpty(value)) {
            return;
        }
        Logger.logInfo("病例数据" + data + value + val);
        // The descriptor must split on "-" into exactly four parts: id, rev, title and fee.
        // Example: "r1-3-Scan-0" is accepted. "r1-3-X-ray-0" gives five parts and is rejected,
        // because the title cannot itself contain a hyphen.
        String[] msgs = value.split("-");
        Logger.logInfo(msgs.toString());
        if (msgs.length == 0 || !(msgs.length == 4)) {
            Logger.logInfo("病历消息错误");
            return;
        }
        String medicalRecordID = msgs[0]; // 病历ID
        String medicalRecordRev = msgs[1]; // 病历rev
        String medicalRecordTitle = msgs[2]; // 病历Title
        String medicalRecordFee = msgs[3]; // 病历fee
        //0 单聊，1 普通群，2 会诊群
        int father_type = 0;
        // The chat type starts at 0 for one-to-one chats and 1 for groups. It becomes 2 only when
        // the cached group name contains "$consultation$". An uncached group starts a detail fetch
        // and stays at 1 for this message.
        if (TIMConversationType.C2C == message.getConversation().getType()) {
            father_type = 0;
        } else if (TIMConversationType.Group == message.getConversation().getType()) {
            father_type = 1;
            String peerId = message.getConversation().getPeer();
            Group group = groupCache.getGroup(peerId);
            if (group==null) {
                TencentImHelper.saveGroupDetailInfo(peerId);
            }else {
                String groupName = group.getGroup_name();
                if (!CommonUtil.isEmpty(groupName)) {
                    if (groupName.contains("$consultation$")) {
                        father_type = 2;
                    }else {
                        father_type = 1;
                    }
                } 
            }
        }
        String peerId = message.getConversation().getPeer();
        String senderId = message.getSender();
        String senderName = "";
        String headUrl = "";
        // In a one-to-one chat an uncached sender drops the message. Group messages use the SDK
        // sender profile instead and do not need a cache entry.
        if (father_type == 0) {
            UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(senderId);
            if (userBaseInfoBean == null) {
                return;
            }
            senderName = userBaseInfoBean.getName();
            headUrl = userBaseInfoBean.getHeadIconUrl();
        } else {
            String groupName = groupCache.getGroupName(peerId);
            if (message.getSenderProfile() != null) {
                senderName = message.getSenderProfile().getNickName();
                headUrl = message.getSenderProfile().getFaceUrl();
            }
        }
        long date = message.timestamp() * 1000;
        String msgId = message.getMsgId();
        // Saved as type 6 with a fixed "[病历消息]" label. The four descriptor parts go into the
        // record fields and the third element goes into recordMessage.
        MessageItem entity = new MessageItem(
                6,
                date, "[病历消息]", headUrl, true,
                1, peerId, father_type);
        entity.setIdentify(senderId);
        entity.setMsgId(msgId);
        entity.setGroup_id(peerId);
        entity.setMsgName(senderName);
        entity.setIsSuccessSend(2);
        entity.setRecordId(medicalRecordID);
        entity.setRecordRedirectId(medicalRecordRev);
        entity.setRecordTitle(medicalRecordTitle);
        entity.setRecordFee(medicalRecordFee);
        entity.setRecordMessage(val);
        messageStore.saveMsg(entity);
        postChatMessageEvent(entity);
    }

    /**
     * @Title: handleVideoCallMessage
     * @Description: 处理视频消息
     * @param message
     * @return void
     */
    private void handleVideoCallMessage(TIMMessage message) {
        long size = message.getElementCount();
        TIMElem element1 = message.getElement(0);
        TIMElem element2 = message.getElement(1);
        TIMElem element3=null;
        // Only three-element invitations carry element 2, which holds the invited user list for
        // group calls.
        if (size == 3) {
        	//有第三个元素时取出
        	element3 = message.getElement(2);
		}
        TIMElemType type1 = element1.getType();
        TIMElemType type2 = element2.getType();
        // Both of the first two elements must be custom. Otherwise the message is ignored.
        if (type1 != TIMElemType.Custom || type2 != TIMElemType.Custom) {
            return;
        }
        //消息是否过期
        Boolean isFalert=false;
        //获取消息发送回来的时间戳（秒）
        Long senderTime = message.timestamp();
        //获取当前的时间毫秒
        Long timeO = System.currentTimeMillis();
        //取毫秒时间戳的前10位（秒）与消息时间戳相减
        Long messgeTime = Long.parseLong((timeO+"").substring(0,10)) - senderTime;
        // messgeTime is the age of the message in seconds. While the millisecond clock has 13
        // digits, its first ten digits are whole seconds, and the SDK timestamp is subtracted from
        // those. Example: a message sent 75 s ago gives 75, which is at least 60, so it counts as
        // expired.
        Logger.logInfo("消息的时间差为："+messgeTime);
        //超过60秒的音视频消息视为过期
        if (messgeTime>=60) {
        	isFalert = true;
		}
        // An expired call message is only logged. It is not saved, not answered as busy, and does
        // not open a call screen.
        if (isFalert) {
        	Logger.logInfo("有过期音视频的消息");
        }else {
        TIMCustomElem type1Elem = (TIMCustomElem) element1;
        TIMCustomElem type2Elem = (TIMCustomElem) element2;
        TIMCustomElem type3Elem = null;
        if (element3 != null) {
        	type3Elem = (TIMCustomElem)element3;
		}
        String type1Str = "";
        String type2Str = "";
        String type3Str = "";
        try {
            type1Str = new String(type1Elem.getData(), "UTF8");
            type2Str = new String(type2Elem.getData(), "UTF8");
            if (type3Elem != null) {
                type3Str = new String(type3Elem.getData(), "UTF8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.logInfo("邀请 或 拒绝邀请 消息类型：" + type1Str);
        Logger.logInfo("语音 或 音视频 消息类型和房间号:" + type2Str);
        String callType = "";
        String roomNum = "";
        String consultID = "";
        String roomNo = "";
        String roomPwd = ""; 
        String senderId = message.getSender();
        Boolean isBusy = false;
        // When either code string is empty, every call field stays "", so only the busy and
        // refusal checks below can still act.
        if ("".equals(type2Str) || "".equals(type1Str)) {
        	
        }else {
        	//按点号拆分
        	String[] parts = type2Str.split("\\.");
        	// Five dot-separated parts mean callType.roomNum.consultID.roomNo.roomPwd. Two parts
        	// mean callType.roomNum, and a roomNum of "busy" marks a busy reply. Example:
        	// "video.busy", as sent by sendBusyNotice, sets isBusy. Any other part count leaves
        	// the fields empty.
        	if (parts.length==5) {
        		callType = parts[0];
        		roomNum = parts[1];
        		consultID = parts[2];
        		roomNo = parts[3];
        		roomPwd = parts[4];
			}else if (parts.length == 2) {
				callType = parts[0];
        		roomNum = parts[1];
        		//对方返回的忙线消息
        		if ("busy".equals(roomNum)) {
        			isBusy = true;
				}
			}
        	
        }
        // The order of these checks matters. A busy reply while the call screen is open shows a
        // toast. A busy reply at any other time is ignored. Any non-refusal message that arrives
        // while the screen is open gets a busy reply. A refusal passes through so it can close the
        // screen.
        boolean isAvActivityShowing =CCPApplication.getInstance().isAvActivityShowing();
        //正在音视频界面且收到忙线消息，提示对方正忙
        if (isAvActivityShowing == true && isBusy == true) {
        	FriendsBaseInfoBean friendsBaseInfo = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(senderId);
        	String  nickName = friendsBaseInfo == null ? "" : friendsBaseInfo.getNickName();
        	String name = friendsBaseInfo == null ? "" : friendsBaseInfo.getName();
        	//优先显示昵称，其次名字，最后用户ID
        	name = CommonUtil.isEmpty(nickName)?(CommonUtil.isEmpty(name)?message.getSender():name):nickName;
        	ToastUtil.show(name+"正在忙,暂时不能进行会话");
        	return;
        }else if (isBusy == true) {
        	//收到忙线消息不处理
        	return;
        } else if (isAvActivityShowing && !"RefuseTencentVideoOrAudio".equals(type1Str)) {
        	//正在音视频界面，回复对方忙线消息
        	sendBusyNotice(message.getSender());
        	return;
        }
        //会诊音视频邀请
        if ("ConsultationVideoOrAudio".equals(type1Str)) {
            // A consultation call needs a consultation id, a room and a call type, so only the
            // five-part form qualifies. The invitation record is saved even when startVideoCall
            // drops the call because of its 3000 ms throttle.
            if (!CommonUtil.isEmpty(consultID) && !CommonUtil.isEmpty(roomNum)
                    && !CommonUtil.isEmpty(callType)) {
                startVideoCall(consultID, roomNum, "2",roomNo,roomPwd,senderId);
                handleCallStarted(message);
            } 
        //腾讯音视频邀请
        } else if ("TencentVideoOrAudio".equals(type1Str)) {
        	// In a one-to-one chat the call type is "0" and the session is the sender. In a group,
        	// the third element must list the current user among its dot-separated ids, and the
        	// call type becomes "1" with the group as the session. Example: "u1.u2" with current
        	// user "u2" accepts the call.
        	String groupsessionId = message.getConversation().getPeer();
        	Intent intent = new Intent(context,
                    CallInVedioLodingWindows.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra("roomNum", roomNum);
            intent.putExtra("senderId", senderId);
    		if (message.getConversation().getType() == TIMConversationType.C2C) {
    			//单聊
    			callType = "0";
    			intent.putExtra("sessionId", message.getSender());
    		} else if (message.getConversation().getType() == TIMConversationType.Group) {
    			if (CommonUtil.isEmpty(type3Str)) {
    				return;
    			}
    			//第三个元素为被邀请的用户列表
    			String[] accpetIds = type3Str.split("\\.");
    			Boolean isChooseMe = false;
    			for (String string : accpetIds) {
					if (string.equals(SessionCache.getUserId())) {
						isChooseMe = true;
					}
				}
    			if (!isChooseMe) {
    				return;
    			}
    			Logger.logInfo("isChooseMe");
    			if (!CommonUtil.isEmpty(groupsessionId)) {
    				callType = "1";
    				intent.putExtra("sessionId", groupsessionId);
				}
			}
    		intent.putExtra("callType", callType);
            // The invitation is stored before the incoming-call screen is started.
            handleCallStarted(message);
            context.startActivity(intent);
        } else if ("RefuseTencentVideoOrAudio".equals(type1Str)) {
        	//对方拒绝，关闭音视频界面
            Intent intent = new Intent("com.tencent.avsdk.AV_ACTIVITY_FINISH");
            context.sendBroadcast(intent);
        }
    }
    }
    /**
     * @Title: handleCallStarted
     * @Description: 保存音视频邀请消息
     * @param message
     * @return void
     */
    private void handleCallStarted(TIMMessage message) {
        // Decodes the same two elements and the same dot format as handleVideoCallMessage. The
        // values are copied into final locals so the anonymous callback can read them.
        TIMElem elem1 = message.getElement(0);
        TIMElem elem2 = message.getElement(1);
        TIMCustomElem type1 = (TIMCustomElem) elem1;
        TIMCustomElem type2 = (TIMCustomElem) elem2;
        String modeljava = "";
        String data = "";
        try {
             modeljava = new String(type1.getData(), "UTF8");
            data = new String(type2.getData(), "UTF8");
        } 
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
        }
        message.getSender();
        String callType = "";
        String roomNum = "";
        String consultId = "";
        String sameRoomNo = "";
        String sameRoomPwd = "";
        Boolean isBusy = false;
        if ("".equals(data) || data == null || "".equals(modeljava)||modeljava==null) {
        }else{
        	String[] strings = data.split("\\.");
        	if (strings.length==5) {
        		 callType = strings[0];
        		 roomNum = strings[1];
        		 consultId = strings[2];
        		 sameRoomNo = strings[3];
        		 sameRoomPwd = strings[4];
        	}else if (strings.length == 2) {
				callType = strings[0];
				roomNum = strings[1];
				//忙线通知
				if ("busy".equals(roomNum)) {
					isBusy = true;
				}
			}
        }
        
        final String roomId = roomNum;
        final String consultationId = consultId;
        final String sameScreenRoomNo = sameRoomNo;
        final String sameScreenRoomPwd = sameRoomPwd;
        // The record is written only inside the success callback of a group-detail fetch for the
        // conversation peer, whatever the conversation type. A failed fetch leaves no stored
        // invitation.
        String groupseId = message.getConversation().getPeer();
        // 获取群组信息后保存消息
        TencentImHelper.fetchGroupDetailInfo(groupseId,
                new TIMValueCallBack<List<TIMGroupDetailInfo>>() {

                    @Override
                    public void onError(int i, String s) {
                        Logger.logInfo("错误码 = " + i + "描述 = " + s);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfo> info) {
                        handleGroupDetails(info);
                    }

                    protected void handleGroupDetails(List<TIMGroupDetailInfo> info) {
                        groupCache.saveTimGroups(info);
                        getRecordMsg(message);
                        long date = message.timestamp() * 1000;
                        String peerId = message.getConversation().getPeer();
                        Group group = groupCache.getGroup(peerId);
                        String senderId = message.getSender();
                        String senderName = "";
                        String headUrl = "";
                        int father_type = CommonUtil.getConversationTypeFromId(peerId);
                        if (message.getSenderProfile() != null) {
                            senderName = message.getSenderProfile().getNickName();
                            headUrl = message.getSenderProfile().getFaceUrl();
                        }
                        senderName = resolveSenderName(father_type, senderName, message);
                        // Saved as type 9 with the video-invite prompt as its text. The AvMsg gets
                        // the current millisecond time as its creation time, is marked valid, and
                        // carries the room, consultation and same-screen room number and password.
                        String msgname = CommonUtil.getVideoInvitePrompt();
                        MessageItem entity = new MessageItem(
                        		 9,
                                 date, msgname, headUrl, true,
                                 1, peerId, father_type);
                        entity.setMsgId(message.getMsgId());
                        entity.setGroup_id(peerId);
                        entity.setMsgName(senderName);
                        entity.setIdentify(senderId);
                        entity.setIsSuccessSend(2);
                        String avCreateTime = System.currentTimeMillis() + "";
                        entity.getAvMsg().setAvCreateTime(avCreateTime).setAvMsgIsValid(true)
                                .setAvRoomId(roomId).setConsultationId(consultationId).setSameScreenRoomNo(sameScreenRoomNo).setSameScreenRoomPassWord(sameScreenRoomPwd);
                        messageStore.saveMsg(entity);
                        postChatMessageEvent(entity);
                    }
                });
    }
    
    /**
     * @Title: handleGroupCreateNotice
     * @Description: 建群时的自定义通知
     * @param message
     * @return void
     */
    private void handleGroupCreateNotice(TIMMessage message) {
        // Any non-empty UTF-8 code in a single custom element starts a detail fetch for the
        // conversation's group. The label branches below only choose what gets logged.
        TIMElem elem = message.getElement(0);
        if (elem.getType() == TIMElemType.Custom) {// 如果是自定义元素的话
            TIMCustomElem type = (TIMCustomElem) elem;
            String data = "";
            try {
                data = new String(type.getData(), "UTF-8");
                if (!CommonUtil.isEmpty(data)) {
                    TencentImHelper.saveGroupDetailInfo(message.getConversation().getPeer());
                     if ("SelectGroupMemberActivity".equals(data)) {
                        Logger.logInfo("创建普通群组时的消息提醒！");
                    } else if ("RecordDiscussion".equals(data)) {
                        Logger.logInfo("创建病历讨论群组时的消息提醒！");
                    } else {
                        Logger.logInfo("创建会诊群组时的消息提醒！");
                    } 
                    // Two dot-separated parts are tag and consultation id for a consultation
                    // invitation. Three parts are tag.consultationId.senderId for a referral.
                    // Example: "TransConsultation_Accept.c9.u3" gives tag
                    // "TransConsultation_Accept", id "c9" and sender "u3".
                    String[] values = data.split("\\.");
                    if (values.length == 2) { //会诊邀请
                        handleConsultationInvitation(values[0], values[1]);
                    } else if (values.length == 3) { //转诊分为转诊邀请、接受邀请和拒绝邀请
                        String tag = values[0];
                        String senderId = values[2];
                        String consultationId = values[1];
                        String multicastDescription = type.getDesc();
                        // The element description is used when present. Otherwise the text is
                        // built from a tag-specific string resource together with the sender id,
                        // and tags outside the three leave it empty, which prevents the screen
                        // from opening.
                        if (CommonUtil.isEmpty(multicastDescription)) {
                            if ("TransConsultation_Invitation".equals(tag)) {
                                multicastDescription = String.format(CommonUtil.getStringRes(R.string.recive_from_trans_consultation),senderId);
                            }
                            if ("TransConsultation_Accept".equals(tag)) {
                                multicastDescription = senderId+CommonUtil.getStringRes(R.string.recived_your_request);
                            }
                            if ("TransConsultation_Reject".equals(tag)) {
                                multicastDescription = senderId+CommonUtil.getStringRes(R.string.refuse_your_request);
                            }
                        }
                        if (!CommonUtil.isEmpty(multicastDescription) &&
                                !CommonUtil.isEmpty(consultationId) && !CommonUtil.isEmpty(tag)) {
                            handleTransConsultation(tag, multicastDescription, consultationId);
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * @Title: handleTransConsultation
     * @Description: 处理转诊推送消息
     * @param tag
     * @param description
     * @param consultationId
     * @return void
     */
    private void handleTransConsultation(String tag, String description, String consultationId) {
        // Only the invitation, accept and reject referral tags open the referral screen. Any other
        // tag does nothing.
        if ("TransConsultation_Invitation".equals(tag) ||
                "TransConsultation_Accept".equals(tag) ||
                "TransConsultation_Reject".equals(tag)) {
            openTransConsultation(consultationId,description);
        }
    }
    /**
	 *@Title sendBusyNotice 发送忙线消息
	 *@param userIdentifier
	 *@return void
	 */
	private void sendBusyNotice(String userIdentifier) {
	    // Builds a two-element custom message: "ConsultationVideoOrAudio" and then "video.busy".
	    // On the receiving side this maps to type 9 and parses as the two-part busy reply. It is
	    // sent through sendMessage, so its null checks apply.
	    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userIdentifier);
	        TIMMessage message = new TIMMessage();
	        TIMCustomElem customElem = new TIMCustomElem();
	        TIMCustomElem customElemContent = new TIMCustomElem();
	        customElem.setData("ConsultationVideoOrAudio".getBytes());
	        customElemContent.setData("video.busy".getBytes());
	        message.addElement(customElem);
	        message.addElement(customElemContent);
	        getInstance().sendMessage(conversation, message, new TIMValueCallBack<TIMMessage>() {
	            @Override
	            public void onError(int i, String s) {
	                Logger.logErrorCode(i, s);
	            }

	            @Override
	            public void onSuccess(TIMMessage o) {
	            	handleSent(o);
	            }

	            public void handleSent(final TIMMessage msg) {
	                Logger.logInfo("发送忙线的消息成功！");
	            }
	        });
	}
    /**
     * @Title: handleMessageByType
     * @Description: 按会话类型和元素类型处理普通消息
     * @param message
     * @return void
     */
    private void handleMessageByType(TIMMessage message) {
        //0 单聊，1 普通群，2 会诊群，3 转诊群，4 病历讨论群
        int chatType = 1;
        // The chat type defaults to 1. In a one-to-one chat, or any conversation type that is
        // neither one-to-one nor group, it is 0. For a cached group, "$consultation$" in the name
        // or id gives 2, "$transconsultation$" gives 3, and "$RecordDiscussion$" in the id gives
        // 4. An uncached group starts a fetch and stays at 1.
        TIMElemType type = message.getElement(0).getType();
        if (TIMConversationType.C2C == message.getConversation().getType()) {
            chatType = 0;
        } else if (TIMConversationType.Group == message.getConversation().getType()) {
            String peerId = message.getConversation().getPeer();
            Group group = groupCache.getGroup(peerId);
            if (group == null) {
                TencentImHelper.saveGroupDetailInfo(peerId);
            } else {
                String groupName = group.getGroup_name();
                if (!CommonUtil.isEmpty(groupName)) {
                    if (groupName.contains("$consultation$") || peerId.contains("$consultation$")) {
                        chatType = 2;
                    } else if (groupName.contains("$transconsultation$") || peerId.contains("$transconsultation$")) {
                        chatType = 3;
                    } else if (peerId.contains("$RecordDiscussion$")) {
                        chatType = 4;
                    }
                }
            }
        } else {
            chatType = 0;
        }
        // Dispatch depends on the first element's type: text, sound, image, or custom, which is
        // treated as a screenshot. Other element types are not stored.
        if (type.equals(TIMElemType.Text)) {
            handleTextMessage(message, chatType);
        }
        if (type.equals(TIMElemType.Sound)) {
            handleVoiceMessage(message, chatType);
        }
        if (type.equals(TIMElemType.Image)) {
            handleImageMessage(message, chatType, 0);
        }
        if (type.equals(TIMElemType.Custom)) {
            handleScreenshotMessage(message, chatType);
        }
    }
    /**
     * @Title: handleScreenshotMessage
     * @Description: 会诊截图消息
     * @param message
     * @param chatType
     * @return void
     */
    private void handleScreenshotMessage(TIMMessage message, int chatType) {
        // Only a first custom element reading "ConsultationScreenshot" followed by an image
        // element counts. The image is then read from index 1, which also posts the original URL
        // to the screen.
        try {
            TIMElem type0Elem = message.getElement(0);
            if (type0Elem.getType().equals(TIMElemType.Custom)) {
                TIMCustomElem type = (TIMCustomElem) type0Elem;
                String data = "";
                data = new String(type.getData(), "UTF8");
                if("ConsultationScreenshot".equals(data)){
                    TIMElem type1Elem = message.getElement(1);
                    if (type1Elem.getType() == TIMElemType.Image) {
                        handleImageMessage(message, chatType,1);
                    } 
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty values are ignored, and only the "Consultation_Invitation" tag leads to the
     * consultation lookup.
     */
    private void handleConsultationInvitation(String tag, String consultationId) {
        if (CommonUtil.isEmpty(tag) || CommonUtil.isEmpty(consultationId))  {
            return;
        }
        if ("Consultation_Invitation".equals(tag)) {
            openConsultation(consultationId);
        }
    }

    private void openTransConsultation(final String consultationId,final String descMsg) {
        // Once the referral lookup completes, the result is treated as a Consultation with type 1,
        // and the invitation screen opens with session type 2 and the description text. A lookup
        // failure is only logged.
        ReferralManager.getInstance().getReferralInfo(consultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Consultation consultation = (Consultation) result;
                consultation.setCONSULTATION_TYPE(1);
                Intent intent1 = new Intent(context,
                        ConsultationInvitationActivity.class);
                intent1.putExtra("sessionType",
                        2);
                intent1.putExtra("descMsg", descMsg);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                intent1.putExtras(bundle);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("转诊获取失败，错误码：" + message);
            }
        });
    }

    private void openConsultation(String consultationId) {
        // The invitation screen is not opened when the consultation's user id equals the logged-in
        // user.
        ConsultationManager.getInstance().getConsultationInfo(consultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Consultation consultation = (Consultation) result;
                if (SessionCache.getUserId().equals(consultation.getUserId())) {
                    return;
                }
                Intent intent1 = new Intent(context,
                        ConsultationInvitationActivity.class);
                intent1.putExtra("sessionType",
                        2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                intent1.putExtras(bundle);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("getConsultationById ---- failCallBack" + message);
            }
        });
    }

    /**
     * @Title: startVideoCall
     * @Description:开始视频，3秒内只处理一次
     * @return void
     */
    private void startVideoCall(String consultationId, final String roomNum,
   final String callType,final String roomNo,final String roomPwd,final String senderId) {
        // Calls that arrive less than 3000 ms after the last accepted one are dropped. Example:
        // calls at 0 ms and 2500 ms run the first only, while one at 3100 ms runs again.
        // lastCallTime is set when the lookup is sent, not when its result arrives.
        long now = System.currentTimeMillis();
        if (now - lastCallTime < 3000) {
            return;
        } else {
            ConsultationManager.getInstance().getConsultationInfo(consultationId, new ResultCallback() {

                @Override
                public void onMessage(String msg) {
                    ToastUtil.show(msg);
                }

                @Override
                public void onResult(Object result) {
                    // The same-screen room number and password from the invitation are copied onto
                    // the fetched consultation, which is then passed to the incoming-call screen
                    // along with the room, session, call type and sender.
                    Consultation obj = (Consultation) result;
                	obj.setSameScreenRoomNo(roomNo);
        			obj.setSameScreenRoompwd(roomPwd);
                    Intent intent = new Intent();
                    context = CCPApplication.getInstance();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.putExtra("roomNum", roomNum);
                    intent.putExtra("sessionId", obj.getSessionId());
                    intent.putExtra("callType", callType);
                    intent.putExtra("consultation", obj);
                    intent.putExtra("senderId", senderId);
                    intent.setClass(context, CallInVedioLodingWindows.class);
                    context.startActivity(intent);
                }
            });
            lastCallTime = now;
            Logger.logInfo("收到的邀请类型：" + callType + "要进入的房间号是："
                    + roomNum);

        }
    }

    /**
     * @Title: setStatusListener
     * @Description: 发送消息监听器
     * @return void
     */
    public static void setStatusListener(MessageStatusListener listener) {
        // A single static listener is shared by every send path. Each call replaces the previous
        // one, and passing null turns status callbacks off.
        statusListener = listener;
    }
    /**
     * 默认的发送方式
     * @param conv 会话
     * @param timMessage 消息
     * @param handler 回调
     */
    public void sendMessage(TIMConversation conv, TIMMessage timMessage, TIMValueCallBack<TIMMessage> handler){
        // If the conversation, message or handler is null, the method logs and returns without
        // sending, and the handler is never called.
        if (conv == null){
            Logger.logInfo("会话对象不能为空！");
            return;
        } else if (timMessage == null){
            Logger.logInfo("腾讯云消息不能为空！");
            return;
        } else if (handler == null){
            Logger.logInfo("腾讯云消息回调不能为空！");
            return;
        }
        conv.sendMessage(timMessage,handler);
    }
    /**
     * 默认的发送方式
     * @param conv 会话
     * @param message 消息
     * @param timMessage 消息
     */
    public void sendChatMessage(TIMConversation conv,final MessageItem message, TIMMessage timMessage){
        if (conv == null){
            Logger.logInfo("会话对象不能为空！");
            return;
        } else if (message == null){
            Logger.logInfo("会话消息不能为空！");
            return;
        } else if (timMessage == null){
            Logger.logInfo("腾讯云消息不能为空！");
            return;
        }
        // A message without a session id is refused. The recent-session entry is built before
        // sending so the chat list shows the outgoing message. A peer not in the friend cache has
        // its profile fetched.
        String identify = message.getSessionId();
        if (CommonUtil.isEmpty(identify)) {
            Logger.logInfo("会话Id不能为空！");
            return;
        }
        new ConsultationMessageHelper().toRecentItem(message);
        boolean isExistUser = friendCache.isExistUser(identify);
        if (!isExistUser) {
            TencentImHelper.fetchUnknownUser(identify); //获取该用户的基本信息并保存
        }
        // Sends only while the IM login flag is set. On failure or success the item's state
        // becomes 0 or 2, and both the listener and the stored row are updated. Both updates sit
        // inside the listener null check.
        if (IMConfig.loggedIn) {
            sendMessage(conv, timMessage, new TIMValueCallBack<TIMMessage>(){
                @Override
                public void onError(int i, String s) {
                    Logger.logErrorCode(i,s);
                    //发送状态的改变
                    if (statusListener != null){
                    	//发送失败，更新状态
                        message.setIsSuccessSend(0);
                        statusListener.onMessageStatusChanged(message);
                        updateMessageStatus(message, 0);
                    }
                }
                @Override
                public void onSuccess(TIMMessage o) {
                    handleSent(o);
                }
                public void handleSent(final TIMMessage msg){

                    if (statusListener != null){
                        message.setIsSuccessSend(2);
                        statusListener.onMessageStatusChanged(message);
                        updateMessageStatus(message, 2);
                    }
                }
            });
        }else {
            // When not logged in, the user sees a toast and the message is marked failed (0) in
            // the same way a send error would mark it.
            Logger.logInfo("通讯模块暂不可用！");
            ToastUtil.show("通讯模块暂不可用");
            if (statusListener != null){
            	//发送失败，更新状态
                message.setIsSuccessSend(0);
                statusListener.onMessageStatusChanged(message);
                updateMessageStatus(message, 0);
            }
        }
    }
    /**
     * @Title:sendChatMessageWithCallback
     * @Description: 通讯模块可用时带回调发送消息
     * @param conv
     * @param message
     * @param timMessage
     * @param handler
     * @return void
     */
    public void sendChatMessageWithCallback(TIMConversation conv, final MessageItem message, TIMMessage timMessage, TIMValueCallBack<TIMMessage> handler) {
        // No null checks are made here. On success only the caller's handler learns the result,
        // because the state is updated only on the logged-out path.
        if (IMConfig.loggedIn) {
            conv.sendMessage(timMessage, handler);
        }else{
            ToastUtil.show("通讯模块暂不可用");
            if (statusListener != null && message != null){
            	//发送失败，更新状态
                message.setIsSuccessSend(0);
                statusListener.onMessageStatusChanged(message);
                updateMessageStatus(message, 0);
            }
        }
    }
    /**
     * @Title: updateMessageStatus
     * @Description: 更新发送状态
     * @param message
     * @param status
     * @return void
     */
    private void updateMessageStatus(MessageItem message, int status) {
        // Updates the stored send state by message id. A null item is skipped.
        if (message != null){
            messageStore.updateSendState(message.getMsgId(), status);
        }
    }
    /**
     * @Title: handleTextMessage
     * @Description: 处理文本消息
     * @param message
     * @param msgType
     * @return void
     */
    private void handleTextMessage(TIMMessage message, int msgType) {
    	//聊天对象的id
        String peerId = message.getConversation().getPeer();
        // In a one-to-one chat the sender must be in the user cache, or the text is dropped. In a
        // group, the SDK profile supplies the nickname and avatar, and the name card is used for
        // chat type 4.
        String senderId = message.getSender();
        String userName = "";
        String headIconUrl = "";
        //单聊
        if (msgType==0) {
            UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(senderId);
            if (userBaseInfoBean==null) {
                return;
            }
            userName = userBaseInfoBean.getName();
            headIconUrl = userBaseInfoBean.getHeadIconUrl();
        }else {
            String groupName = "";
            if (message.getSenderProfile() != null) {
                groupName = message.getSenderProfile().getNickName();
                headIconUrl = message.getSenderProfile().getFaceUrl();
            }
            userName = resolveSenderName(msgType, groupName, message);
        }
        long date = message.timestamp() * 1000;
        String msgId = message.getMsgId();
        TIMElem elem = message.getElement(0);
        TIMTextElem textElem = (TIMTextElem) elem;
        String text = "";
        if (textElem != null) {
            text = textElem.getText();
        }
        // Saved as type 1 with the element's text as the content, and with the chat type from
        // handleMessageByType as the final argument.
        MessageItem entity = new MessageItem(
                1, date,
                text, headIconUrl, true, 1, peerId, msgType);
        entity.setIdentify(senderId);
        entity.setMsgId(msgId);
        entity.setGroup_id(peerId);
        entity.setMsgName(userName);
        entity.setIsSuccessSend(2);
        messageStore.saveMsg(entity);
        postChatMessageEvent(entity);
    }

    /**
	 * @Title: handlePushElements
	 * @Description: 按元素类型处理推送消息
	 * @param message
	 * @return void
	 */
	private void handlePushElements(TIMMessage message) {
		// Only the first element's type decides the route: text holds XML inline, a file holds XML
		// to download, and custom elements are scanned by marker. Other types are ignored.
		TIMElemType type = message.getElement(0).getType();
		if (TIMElemType.Text == type) {
			handleTextPush(message);
		} else if (TIMElemType.File == type) {
			handleFileMessage(message);
		} else if (TIMElemType.Custom == type) {
			Logger.logInfo("收到自定义推送消息");
			dispatchPushMessage(message);
		}
	}
	/**
     * @Title: dispatchPushMessage
     * @Description: 分发推送消息
     * @param message
     * @return void
     */
    private void dispatchPushMessage (TIMMessage message) {
        // Every element is cast to a custom element outside the try block. A non-custom element
        // therefore ends the loop, and the exception is caught and logged in onNewMessages.
        long elemCount = message.getElementCount();
        for (int i = 0; i < elemCount; i++) {
            TIMCustomElem timCustomElem = (TIMCustomElem) message.getElement(i);
            byte[] datas = timCustomElem.getData();
            try {
                String codeStr = new String(datas, "UTF-8");
                //正式处理解析数据
                if (isPushPayload(codeStr)) {
                    Logger.logInfo("Example----推送信息" + codeStr);
                    handlePushXml(message, codeStr);
                } else if (isAuthorizeRequestPayload(codeStr)) {
                    Logger.logInfo("Example----授权信息" + codeStr);
                    handleAuthorizeRequest(codeStr);
                } else if (isAuthorizeConfirmPayload(codeStr)) {
                    Logger.logInfo("Example----授权确认信息" + codeStr);
                    handleAuthorizeConfirm(codeStr);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * @Title: 接收手机授权确认
     * @param xml
     */
    private void handleAuthorizeConfirm(String xml) {
	        // Parses the PC-authorization XML, marks it type "1", unread and from this user, and
	        // stamps it with the current time. The authorization becomes "2" when the key is
	        // "NOPERMISSION" and "1" otherwise.
	        PCAuthorizeBean authorizeBean = null;
	        try {
	            authorizeBean = XmlUtil.parsePCAuthorize(xml);
	        } catch (Exception e) {
	            Logger.logException(e);
	        }
	        if (authorizeBean != null) {
	            authorizeBean.setType("1");
	            PCAuthorizeDao authorizeStore = DaoManager.getInstance()
	                    .getChatMessageDao();
	            // Nothing is stored if either the authorization store or the recent store is
	            // unavailable.
	            if(authorizeStore==null||DaoManager.getInstance().getRecentDao()==null){
	            	return;
	            }
	            // 保存明细信息
	            String authorizeDetail = authorizeBean.getHospital();
	            long date = System.currentTimeMillis();
	            String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
	                    .format(new Date(date));
	            authorizeBean.setPushMsgTime(CommonUtil.isEmpty(time) ? ""
	                    : time);
	            authorizeBean.setIsSelf("1");
	            authorizeBean.setIsRead("0");
	            if ("NOPERMISSION".equals(authorizeBean
	                    .getAnnetKey())) {
	                authorizeBean.setIsAuthorize("2");
	            } else {
	                authorizeBean.setIsAuthorize("1");
	            }
	            authorizeStore.savePCAuthorize(authorizeBean);
	            // 构建消息对象并排列
	            MessageItem msgItem = new MessageItem();
	            msgItem.setSessionId("AnnetPCAuthorizeRequest");
	            msgItem.setHeadIconUrl("AnnetPCAuthorizeRequest");
	            msgItem.setMsgName("我的产品注册申请");
	            msgItem.setDate(date);
	            msgItem.setChatType(0);
	            msgItem.setMessage(authorizeDetail);
	            msgItem.setMsgType(1);
	            saveRecentItem(msgItem);
	    }      
            }

	/**
	 * @Title: handleAuthorizeRequest 接受手机授权消息
	 * @param authorizeText
	 * @return void
	 */
	private void handleAuthorizeRequest(String authorizeText) {
		// Same steps as the confirmation, but the record is typed "2" with authorization "0", and
		// the recent entry uses the "AnnetPCAuthorizeRespond" id.
		PCAuthorizeBean authorizeBean = null;
		try {
			authorizeBean = XmlUtil.parsePCAuthorize(authorizeText);
		} catch (Exception e) {
			Logger.logException(e);
		}
		if (authorizeBean != null) {
			authorizeBean.setType("2");
			PCAuthorizeDao authorizeStore = DaoManager.getInstance()
					.getChatMessageDao();
			if (authorizeStore == null || DaoManager.getInstance().getRecentDao() == null) {
				return;
			}
			String  hospital = authorizeBean.getHospital();
			long date = System.currentTimeMillis();
			String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
					.format(new Date(date));
			authorizeBean.setPushMsgTime(CommonUtil.isEmpty(time) ? "" : time);
			authorizeBean.setIsSelf("1");

			authorizeBean.setIsRead("0");
			authorizeBean.setIsAuthorize("0");
			authorizeStore.savePCAuthorize(authorizeBean);
			// 构建消息对象并排列
			MessageItem msgItem = new MessageItem();
			msgItem.setSessionId("AnnetPCAuthorizeRespond");
			msgItem.setHeadIconUrl("AnnetPCAuthorizeRespond");
			msgItem.setMsgName("EXAMPLE产品注册申请");
			msgItem.setDate(date);
			msgItem.setChatType(0);
			msgItem.setMessage(hospital);
			msgItem.setMsgType(1);

			saveRecentItem(msgItem);
		}
	}

	/**
	 * This is a plain substring test, not an XML parse. Example: a payload containing `Type="0"`
	 * anywhere matches.
	 */
	private Boolean isPushPayload(String str) {
		Boolean isHaveKey = false;
		if (str.indexOf("Type=\"0\"") != -1) {
			isHaveKey = true;
		}
		return isHaveKey;
	}

	private Boolean isAuthorizeRequestPayload(String str) {
		Boolean isHaveKey = false;
		if (str.indexOf("Type=\"1\"") != -1) {
			isHaveKey = true;
		}
		return isHaveKey;
	}

	private Boolean isAuthorizeConfirmPayload(String str) {
		Boolean isHaveKey = false;
		if (str.indexOf("Type=\"2\"") != -1) {
			isHaveKey = true;
		}
		return isHaveKey;
	}

	private void handlePushXml(TIMMessage message, String xml) throws XmlPullParserException, IOException {
        // The parsed push is expanded into a list stamped with the formatted message time, and
        // every item is saved. Only the first item shapes the recent entry, so an empty list
        // throws here and is caught by the callers.
        AnnetPushBean pushBean = XmlUtil.parseAnnetPush(xml);
        if (pushBean != null) {
            long date = message.timestamp() * 1000;
            String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                    .format(new Date(date));
            List<PushBaseBean> list = XmlUtil.buildPushList(pushBean,
                    CommonUtil.isEmpty(time) ? "" : time);
            DaoManager.getInstance().getPushMsgDao().saveAll(list);
            PushBaseBean pushBaseBean = list.get(0);
            // 构建消息对象并排列
            MessageItem msgItem = new MessageItem();
            String type = pushBaseBean.getPushType();
            String sessionId = "AnnetPushCirticalValues";
            String headIconUrl = "AnnetPushCirticalValues";
            String msgName = "检验危急值";
            String msg = "";
            // Type "0" and any type other than "1" keep the critical-value session. Type "1"
            // switches to the insurance session.
            if ("0".equals(type)) {
                sessionId = "AnnetPushCirticalValues";
                headIconUrl = "AnnetPushCirticalValues";
                msgName = "检验危急值";
                Logger.logInfo("解析推送成功----检验危急值----" + pushBaseBean.toString());
            } else if ("1".equals(type)) {
                sessionId = "AnnetPushMedicalInsurance";
                headIconUrl = "AnnetPushMedicalInsurance";
                msgName = "医保更新";
                Logger.logInfo("解析推送成功----医保更新----" + pushBaseBean.toString());
            }
            // The text is the patient name, a space, the bed number and "床". Example: name "P" and
            // bed "12" give "P 12床".
            msg = pushBaseBean.getName() + " " + pushBaseBean.getBedNum() + "床";
            msgItem.setSessionId(sessionId);
            msgItem.setHeadIconUrl(headIconUrl);
            msgItem.setMsgName(msgName);
            msgItem.setDate(date);
            msgItem.setChatType(0);
            msgItem.setMessage(msg);
            msgItem.setMsgType(1);
            saveRecentItem(msgItem);
        }
    }

    /**
     * When ConsultationMessageHelper cannot build a recent item, no event is posted. Otherwise the
     * item itself is posted as a ResultBox.
     */
    private void saveRecentItem(MessageItem message) {
        ConsultationMessageHelper msgHelper = new ConsultationMessageHelper();
        RecentItem recentItem = msgHelper.toRecentItem(message);
        if (recentItem == null) {
            Logger.logInfo("返回 recentItem == null");
            return;
        }
        Logger.logInfo(recentItem.toString());
        EventBus.getDefault().post(new ResultBox(message));
    }

    /**
     * @Title: handleFileMessage
     * @Description: 处理文件推送消息
     * @param message
     * @return void
     */
    private void handleFileMessage(TIMMessage message) {
        // A name of the form "PUSH_<millis>.xml" is built in the push directory. If that directory
        // is null, neither download runs.
        TIMFileElem file = (TIMFileElem) message.getElement(0);
        final String path = "PUSH_" + System.currentTimeMillis() + ".xml";
        File fileDir = StorageDirs.getPushDir();
        if (fileDir != null) {
            String filepath = fileDir.getAbsolutePath() + "/" + path;
            // 直接获得文件的二进制数据
            file.getFile(new TIMValueCallBack<byte[]>() {
                @Override
                public void onSuccess(byte[] data) {
                    try {
                        String fileContent = new String(data,
                                "UTF-8");
                        handlePushXml(message, fileContent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.logInfo("code:" + code + "desc" + desc);
                }

            });
            // 直接将文件保存到本地指定文件
            file.getToFile(filepath, new TIMCallBack() {
                @Override
                public void onSuccess() {
                    ToastUtil.show("保存文件成功！");
                }

                @Override
                public void onError(int code, String desc) {
                    Logger.logInfo("code:" + code + "desc" + desc);
                }


            });
        }
    }

    /**
     * @Title: handleTextPush
     * @Description: 处理文本推送消息
     * @param message
     * @return void
     */
    private void handleTextPush(TIMMessage message){
        // The text element's content is handled as push XML, and any parse or save exception is
        // logged.
        String content = "";
        TIMTextElem textElem = (TIMTextElem) message.getElement(0);
        content = textElem.getText();
        try {
            handlePushXml( message,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * @Title: handleVoiceMessage
     * @Description: 处理语音消息
     * @param message
     * @param msgType
     * @return void
     */
    private void handleVoiceMessage(TIMMessage message, final int msgType) {
        // The recording is saved as an MD5-of-current-millis name plus ".mp3" in the voice
        // directory. The duration comes from the element, and the record is built only after the
        // bytes are written.
        TIMSoundElem sndElem = (TIMSoundElem) message.getElement(0);
        final String peerId = message.getConversation().getPeer();
        final String senderId = message.getSender();
        int voiceTime = (int) sndElem.getDuration();
        final String fileName = Md5Utils.md5(String.valueOf(System.currentTimeMillis())) + ".mp3";
        final String filePath = StorageDirs.getVoiceDir() + "/" + fileName;
        //获取音频二进制数据并保存为mp3文件
        sndElem.getSound(new TIMValueCallBack<byte[]>() {
            @Override
            public void onSuccess(byte[] data) {
                File file = null;
                try {
                    file = new File(filePath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream outStream = new FileOutputStream(file);
                    try {
                        outStream.write(data);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                    //获取时间戳
                    long date = message.timestamp() * 1000;
                    String msgId = message.getMsgId();
                    String senderName = "";
                    String headIconUrl = "";
                    // In a one-to-one chat an uncached sender leaves the file on disk but stores
                    // no message. In a group the profile and name card supply the sender.
                    if (msgType == 0) {
                        UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(senderId);
                        if (userBaseInfoBean==null) {
                            return;
                        }
                        userBaseInfoBean.getName();
                        userBaseInfoBean.getHeadIconUrl();
                        senderName = userBaseInfoBean.getName();
                        headIconUrl = userBaseInfoBean.getHeadIconUrl();
                    } else {
                        String groupName = groupCache.getGroupName(peerId);
                        String nickName = "";
                        if (message.getSenderProfile() != null) {
                            nickName = message.getSenderProfile().getNickName();
                            headIconUrl = message.getSenderProfile().getFaceUrl();
                        }
                        senderName = resolveSenderName(msgType, nickName, message);
                    }
                    //保存数据结构
                    MessageItem entity = new MessageItem(
                            3, date,
                            "[语音消息]", headIconUrl, true, 1, peerId, msgType);
                    entity.setVread(false);
                    entity.setMessageLocal(filePath);
                    entity.setVoiceTime(voiceTime);
                    entity.setIdentify(senderId);
                    entity.setMsgId(msgId);
                    entity.setMsgName(senderName);
                    entity.setIsSuccessSend(2);
                    messageStore.saveMsg(entity);
                    postChatMessageEvent(entity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String desc) {
                //获取音频失败
                Logger.logInfo("错误码 = " + code + "描述 = " + desc);
            }
        });
    }

    /**
     * @Title: handleImageMessage
     * @Description: 处理图片消息
     * @param message
     * @param msgType
     * @param index 图片元素的位置
     * @return void
     */
    private void handleImageMessage(final TIMMessage message, final int msgType, int index) {
        // The image element is taken from index 0 for plain images and index 1 for screenshots.
        // The file name is an MD5 of the current millis plus ".jpg".
        TIMImageElem imgElem = (TIMImageElem) message.getElement(index);
        //获取会话id
        final String peerId = message.getConversation().getPeer();
        final String senderId = message.getSender();
        final String fileName = Md5Utils.md5(String.valueOf(System.currentTimeMillis())) + ".jpg";
        final String filePath = StorageDirs.getImageDir() + "/" + fileName;
        
        String msgType1 = "";
        long date = message.timestamp() * 1000;
        final Map<String, String> urls = new HashMap<>();
        // The original, thumbnail and large URLs are keyed by type name. For a screenshot, the
        // original URL is posted to the screen as soon as it is seen.
        for (final TIMImage element : imgElem.getImageList()) {
            if (element.getType() == TIMImageType.Original) {
                //原图
                msgType1 = TIMImageType.Original.toString();
                String url = element.getUrl();
                urls.put(msgType1, url);
                if (1 == index) 
                {
					//截图消息通知界面显示原图
					postImageEvent(url);
				}
            } else if (element.getType() == TIMImageType.Thumb) {
                //缩略图
                msgType1 = TIMImageType.Thumb.toString();
                String url = element.getUrl();
                urls.put(msgType1, url);
            } else if (element.getType() == TIMImageType.Large) {
                //大图
                msgType1 = TIMImageType.Large.toString();
                String url = element.getUrl();
                urls.put(msgType1, url);
            }
            //下载缩略图并保存消息
            if (element.getType() == TIMImageType.Thumb) {
                final File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                } else {
                    element.getImage(new TIMValueCallBack<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data) {
                            File file = null;
                            try {
                                file = new File(filePath);
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                FileOutputStream outStream = new FileOutputStream(file);
                                try {
                                    outStream.write(data);
                                    outStream.flush();
                                } finally {
                                    outStream.close();
                                }
                                String senderName = "";
                                String headIconUrl = "";
                                if (msgType==0) {
                                    UserBaseInfoBean userBaseInfoBean = userCache.queryUserBaseInfo(senderId);
                                    if (userBaseInfoBean==null) {
                                        return;
                                    }
                                    userBaseInfoBean.getName();
                                    userBaseInfoBean.getHeadIconUrl();
                                    senderName = userBaseInfoBean.getName();
                                    headIconUrl = userBaseInfoBean.getHeadIconUrl();
                                }else {
                                    String groupName = groupCache.getGroupName(peerId);
                                    String nickName = "";
                                    if (message.getSenderProfile() != null) {
                                        nickName = message.getSenderProfile().getNickName();
                                        headIconUrl = message.getSenderProfile().getFaceUrl();
                                    }
                                    senderName = resolveSenderName(msgType, nickName, message);
                                }
                                // Saved as type 2 with the original URL, the local thumbnail path
                                // and the message id. The chat type from the caller is passed as
                                // the final argument.
                                MessageItem entity = new MessageItem(
                                        2,
                                        date,
                                        urls.get(TIMImageType.Original.toString()), //原图Url
                                        filePath, //本地缩略图
                                        headIconUrl, true, 1, peerId, message.getMsgId(), msgType);
                                entity.setIdentify(senderId);
                                entity.setIsSuccessSend(2);
                                entity.setMsgName(senderName);
                                messageStore.saveMsg(entity);
                                postChatMessageEvent(entity);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int code, String desc) {
                            Logger.logInfo("错误码 = " + code + "描述 = " + desc);
                        }
                    });
                }
                break;
            }
        }
    }



    /**
     * @Title: postImageEvent
     * @Description: 通知界面显示图片
     * @param url
     * @return void
     */
    private void postImageEvent(String url) {
        // Wraps the URL in an ObjectBox so EventBus subscribers can tell it apart from the
        // ResultBox chat events.
        EventBus.getDefault().post(new ObjectBox(url));
    }

    /**
     * @Title: resolveSenderName
     * @Description: 病历讨论群优先使用群名片
     * @param chatType
     * @param senderName
     * @param item
     * @return String
     */
    private String resolveSenderName (int chatType, String senderName, TIMMessage item) {
        // Only chat type 4 replaces the name, and only with a non-empty group name card. Example:
        // nickname "n" and card "c" give "c" for type 4 and "n" for type 2.
        if (4 == chatType) {
            TIMGroupMemberInfo memberInfo = item.getSenderGroupMemberProfile();
            if (memberInfo != null && ! CommonUtil.isEmpty(memberInfo.getNameCard())) {
                senderName = memberInfo.getNameCard();
            }
        }
        return senderName;
    }

    /**
     * @Title: release
     * @Description: 取消监听
     * @return void
     */
    public void release() {
        // Removes the message listener, clears the singleton and three DAOs, and unregisters from
        // EventBus. The next getInstance call builds a new instance.
        TIMManager.getInstance().removeMessageListener(this);
        instance = null;
        messageStore = null;
        sessionStore = null;
        groupCache = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * @Title: onMessageEvent
     * @Description: 离线消息事件监听
     * @param event
     * @return void
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SimpleHolder event) {
        // Runs on the main thread and hands the batch to the four-thread pool. The value is cast
        // to List<TIMMessage>, so several batches may be processed at once.
        final Object value = event.getValue(); 
        if (value != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<TIMMessage> list = (List<TIMMessage>) value;
                    if (list.size() < 1) {
                        Logger.logInfo("onMessageEvent(OfflineMsgEvent event) ---- list.size() < 1");
                        return;
                    }
                    // DAOs are refilled first, and the batch is treated as stored: no ringing and
                    // no group-creation notices.
                    initManagers();
                    processMessages(list, true);
                }
            });
        }
    }

    /**
     * @Title: registerEventBus
     * @Description: 注册事件
     * @return void
     */
    private static void registerEventBus() {
        // Registers the just-created static instance. The only caller is getInstance, which calls
        // this right after construction.
        EventBus.getDefault().register(instance);
    }

    /**
     * @Title: onNewMessages
     * @Description: 手机即时消息回调
     * @param list
     * @return boolean
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // For every message, push-account messages are handled and their errors logged, and the
        // same message then still goes through the type checks. Group tips refresh group details,
        // group system messages are only logged, and other group messages trigger a detail save.
        initManagers();
        TIMMessage pushMsg = null;
        for (TIMMessage message : list) { //循环遍历服务端推送的消息
            //推送账号发来的推送消息
            if (CommonUtil.getStringRes(R.string.annet_push_id).equals(message.getSender())) {
                Logger.logInfo("收到推送消息：" + message.getMsgId());
                try {
                    handlePushElements(message);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            if (TIMElemType.SNSTips == message.getElement(0).getType()) {
            	//关系链变更提示
                MessageItemFactory.toItem(message);
            }else if (TIMElemType.GroupSystem == message.getElement(0).getType()) {
            	//群组系统消息
            	handleGroupSystemMessage(message);
			}
            else if (TIMElemType.GroupTips == message.getElement(0).getType()) {
            	//群Tips消息
				handleGroupTips(message);
			}
            else {
                if (TIMConversationType.Group == message.getConversation().getType()) {
                    TencentImHelper.saveGroupDetailInfo(message.getConversation().getPeer());
                }
            }
        }
        //同一批消息只处理一次
        pushMsg = ImMessageManager.findLastSupported(list);
        if (pushMsg != null) {
            String msgId = pushMsg.getMsgId();
            if (!lastMsgId.equals(msgId)) {
                if (!messageStore.isExistMessage(msgId)) {
                	//第一次收到消息
                    if ("msgId".equals(lastMsgId)) {
                        ImMessageManager.loadMessages(pushMsg);
                    }
                }
                processMessages(list, false);
            }
            lastMsgId = msgId;
        }
        return false;
    }

	/**
	 * Called with the item after its isSuccessSend has been set to 0 (failed) or 2 (sent).
	 */
	public interface MessageStatusListener {
        void onMessageStatusChanged(MessageItem message);
    }
	/** @Title: handleGroupSystemMessage
	 * @param message
	 * @return void */
	private void handleGroupSystemMessage(TIMMessage message) {
		// Group system messages are only logged.
		Logger.logInfo("群组系统消息暂不处理！！！");
	}
	/**
	 *@Title handleGroupTips 
	 *@Description: 收到群Tips后更新群组信息
	 *@param message
	 *@return void
	 */
	private void handleGroupTips(TIMMessage message) {
		// For a group-tips element, the named group's details are fetched and saved again so
		// cached names and members follow the change. Other element classes are ignored.
		TIMElem elem = message.getElement(0);
		if (elem instanceof TIMGroupTipsElem) {
			TIMGroupTipsElem tipsElem = (TIMGroupTipsElem)elem;
                String groupId = tipsElem.getGroupId();
                tipsElem.getGroupName();
                tipsElem.getOpUserInfo();
                tipsElem.getChangedUserInfo();
                tipsElem.getTipsType();
                TencentImHelper.saveGroupDetailInfo(groupId);
		}
	}
	
}
