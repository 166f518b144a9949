/*
 * Builds, sends and reads consultation-group chat content: an HTML invitation notice put at the
 * head of a chat's message list, a horizontal avatar row with the applicant first, a custom
 * consultation message sent through TencentMessageManager, the text of received JSON notices, a
 * saved recent-conversation entry, and user cards taken from a record card. Member data enters as
 * ConsultationMember lists and goes to display profiles through convertToUserProfiles, which reads
 * avatar URLs from the friend and service caches. Most wording depends on comparing member ids
 * with SessionCache.getUserId(), the current user. Consultation notices are marked with chat type
 * 2 and message type 7.
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.GroupMembersActivity;
import com.elviro.annetconsultation.adapter.ChatMemberAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomNoticeMsgBean;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.FriendsBaseInfoDao;
import com.elviro.annetconsultation.database.RecentDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class has no fields, so every method works only on its arguments, SessionCache and the DAO
 * singletons, and calls need no set order.
 */
public class ConsultationMessageHelper {
    /**
     * 保存或刷新邀请会诊的通知到会话内容中
     *
     * @param messageItemList
     * @param info
     * @param groupId
     */
    public void addInvitationNotice(List<MessageItem> messageItemList, List<ConsultationMember> info,
            Consultation consultationInfoModel, String groupId) {
        // A null or empty member list leaves messageItemList untouched.
        if (info == null || info.size() < 1) {
            return;
        }
        MessageItem messageItem = new MessageItem();
        messageItem.setDate(System.currentTimeMillis());
        // 保存在对应于本群会话的消息列表中
        messageItem.setSessionId(groupId);
        // createConsultationMessage uses the same chat type 2 and message type 7, so both kinds of
        // consultation notice are marked alike.
        messageItem.setChatType(2);
        messageItem.setMsgType(7);
        String inviteId = consultationInfoModel.getApplicant();
        // Patient fields are escaped and given a trailing break or space here, because they are
        // joined straight into one HTML string below.
        String patientNameHtml = htmlText(consultationInfoModel.getPatientName()) + "<br>";
        String patientDepartmentHtml = htmlText(consultationInfoModel.getPatientDepartment()) + " ";
        String patientHospitalHtml = htmlText(consultationInfoModel.getPatientHospital()) + " ";
        ConsultationMember inviteMember = null;
        // The loop has no break, so if a user id appears twice the last matching member is taken
        // as the applicant.
        for (ConsultationMember member : info) {
            if (inviteId.equals(member.getUserId())) {
                inviteMember = member;
            }
        }

        // If the applicant is not in the member list, nothing is inserted and existing message
        // names are not refreshed.
        if (inviteMember != null) {
            StringBuilder builder = new StringBuilder(CommonUtil.wrapColorHtml("#FFFFFF", "14px", ""));
            String orgHtml = htmlText(inviteMember.getOrgName()) + " ";
            String departHtml = htmlText(inviteMember.getDepartmentName()) + " ";
            String nameHtml = htmlText(inviteMember.getName()) + "<br>";

            Resources resources = CCPApplication.getInstance().getResources();
            // There are two wordings. When the current user is the applicant, the text is "您邀请："
            // followed by every other member. Otherwise it starts with the applicant's hospital,
            // department and name, then reads "邀请您和：" or "邀请您".
            if (inviteId.equals(SessionCache.getUserId())) {
                builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", "您") + CommonUtil.wrapColorHtml(
                        "#FFFFFF", "14px", "邀请：<br>"));
                // 多个人则换行显示
                for (int i = 0; i < info.size(); i++) {
                    ConsultationMember member = info.get(i);
                    // Skips both the current user and the applicant; in this branch they are the
                    // same id, so only the current user is dropped.
                    if (!SessionCache.getUserId().equals(member.getUserId()) && !inviteMember.getUserId()
                            .equals(member.getUserId())) {
                        String memberFullNameHtml = htmlText(member.getName()) + " ";
                        String memberHospitalHtml = htmlText(member.getOrgName()) + " ";
                        String depName = member.getDepartmentName();
                        // A department name of exactly "♥" is left out completely, with no
                        // trailing space. Any other value is escaped and followed by a space.
                        if ("♥".equals(depName)) {
                            depName = "";
                        } else {
                            depName = htmlText(depName) + " ";
                        }
                        // A member with an empty name is shown by their escaped user id instead.
                        String displayName = CommonUtil.isEmpty(member.getName()) ? htmlText(member.getUserId())
                                                                                   : memberFullNameHtml;
                        // Each member line runs hospital, department, name and then a break, all
                        // in blue. For example, org "A", dept "B" and name "C" give "A B C<br>".
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", memberHospitalHtml));
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", depName));
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", displayName + "<br>"));
                    }
                }
            } else {
                builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", orgHtml));
                builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", departHtml));
                builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", nameHtml));

                // 排除自己和邀请人
                List<ConsultationMember> noSelfMembers = new ArrayList<>();
                // This first pass only counts the other members to choose the connecting word; the
                // second loop below applies the same filter to write them out.
                for (int i = 0; i < info.size(); i++) {
                    ConsultationMember member = info.get(i);
                    if (!SessionCache.getUserId().equals(member.getUserId()) && !inviteMember.getUserId()
                            .equals(member.getUserId())) {
                        noSelfMembers.add(member);
                    }
                }
                // For example, members {applicant, self, X} leave one entry and give "邀请您和：<br>"
                // before X's line, while members {applicant, self} leave none and give just
                // "邀请您<br>".
                if (noSelfMembers.size() > 0) {
                    builder.append(CommonUtil.wrapColorHtml("#FFFFFF", "14px", "邀请") +
                            CommonUtil.wrapColorHtml("#00AAEE", "14px", "您") +
                            CommonUtil.wrapColorHtml("#FFFFFF", "14px", "和：<br>")
                    );
                } else {
                    builder.append(CommonUtil.wrapColorHtml("#FFFFFF", "14px", "邀请") +
                            CommonUtil.wrapColorHtml("#00AAEE", "14px", "您<br>")
                    );
                }
                // 多个人则换行显示
                for (int i = 0; i < info.size(); i++) {
                    ConsultationMember member = info.get(i);
                    if (!SessionCache.getUserId().equals(member.getUserId()) && !inviteMember.getUserId()
                            .equals(member.getUserId())) {
                        String m_fullNameHtml = htmlText(member.getName()) + " ";
                        String m_hospitalHtml = htmlText(member.getOrgName()) + " ";
                        String depName = member.getDepartmentName();
                        if ("♥".equals(depName)) {
                            depName = "";
                        } else {
                            depName = htmlText(depName) + " ";
                        }
                        String displayName = CommonUtil.isEmpty(member.getName()) ? htmlText(member.getUserId()) : m_fullNameHtml;
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", m_hospitalHtml));
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", depName));
                        builder.append(CommonUtil.wrapColorHtml("#00AAEE", "14px", displayName + "<br>"));
                    }
                }
            }
            //参与邀请会诊
            builder.append(
                    CommonUtil.wrapColorHtml("#FFFFFF", "14px", resources.getString(R.string.chatactivity_consultation_tip) + "<br>")
            );
            //添加患者信息
            builder.append(CommonUtil.wrapColorHtml("#8C8C8C", "14px", patientHospitalHtml));
            // The patient line runs grey hospital, department and name, then the closing tip in
            // smaller 12px white text.
            builder.append(CommonUtil.wrapColorHtml("#8C8C8C", "14px", patientDepartmentHtml));
            builder.append(CommonUtil.wrapColorHtml("#8C8C8C", "14px", patientNameHtml) +
                    CommonUtil.wrapColorHtml("#FFFFFF", "12px", resources.getString(R.string.chatactivity_consultation_tip_end)));

            // Names in the existing messages are refreshed before the notice is added. The new
            // item has no identify set, so updateMessageNames would not match it anyway.
            updateMessageNames(messageItemList, info);
            messageItem.setMessage(builder.toString());
            // Index 0 puts the notice first in the list. Each call inserts a new item, and nothing
            // here removes an earlier notice.
            messageItemList.add(0, messageItem);
        }
    }

    private static String htmlText(String text) {
        // String.valueOf turns a null argument into the text "null", which is then shown.
        // htmlEncode escapes characters such as <, > and &, so names cannot inject markup.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * 刷新聊天内容中，成员的姓名
     *
     * @param messageList  消息列表
     * @param memberLists  成员列表
     */
    public void updateMessageNames(List<MessageItem> messageList, List<ConsultationMember> memberLists) {
        // Compares every message with every member. A message whose identify is empty is never
        // matched, and when user ids repeat, the last matching member's name wins.
        for (MessageItem messageItem : messageList) {
            for (ConsultationMember memberModel : memberLists) {
                String msgId = messageItem.getIdentify();
                if (!CommonUtil.isEmpty(msgId) && msgId.equals(memberModel.getUserId())) {
                    messageItem.setMsgName(memberModel.getName());
                }
            }
        }
    }

    /***
     * 显示会诊的聊天头像
     *
     * @param consultationInfoModel   会诊信息实体
     * @param info   成员列表
     * @param context   chatActivity
     */
    public void showChatMembers(Consultation consultationInfoModel, List<ConsultationMember> info, ChatActivity context) {
        // With no members the method returns before the list view is touched, so its visibility
        // stays as it was.
        if (info == null || info.size() <= 0) {
            return;
        }
        // Looks the list up in the activity's content view, so the activity's layout must already
        // be set.
        RecyclerView recyclerView = (RecyclerView) context.findViewById(R.id.rcl_chat_members);
        recyclerView.setVisibility(View.VISIBLE);
        String inviteId = consultationInfoModel.getApplicant();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        List<TIMUserProfileBean> profiles = convertToUserProfiles(info);
        // convertToUserProfiles builds a new list, so in practice this check only catches an empty
        // result.
        if (profiles == null || profiles.size() < 1) {
            return;
        }
        // The adapter is built on sorted before the list is filled. notifyDataSetChanged after
        // setAdapter makes it show the filled list.
        List<TIMUserProfileBean> sorted = new ArrayList<>();
        ChatMemberAdapter adapter = new ChatMemberAdapter(context, sorted);
        // 申请人排在首位
        for (TIMUserProfileBean model : profiles) {
            // The applicant goes to the front and the others keep their input order. For example,
            // [B, A, C] with applicant A becomes [A, B, C]. If several profiles matched, the last
            // one would end up first.
            if (inviteId.equals(model.getIdentifier())) {
                sorted.add(0, model);
            } else {
                sorted.add(model);
            }
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        adapter.setListener(new ChatMemberAdapter.ChatMemberClickListener() {
            @Override
            public void onItemClick(View itemChild, int position) {
                // Every item click, whatever its position, opens GroupMembersActivity with the
                // unsorted profiles list. That list is the ArrayList from convertToUserProfiles,
                // which is Serializable, so the cast holds.
                if (sorted.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, GroupMembersActivity.class);
                    intent.putExtra("groupMembers", (Serializable)profiles);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns one profile per member, in input order, so an empty input gives an empty list. Only
     * the avatar URL comes from the local caches; all other fields are copied from the member.
     */
    public static List<TIMUserProfileBean> convertToUserProfiles(List<ConsultationMember> info) {
        List<TIMUserProfileBean> otherMembers = new ArrayList<>();
        FriendsBaseInfoDao f_dao = CacheDaoManager.getInstance().getFriendDao();
        UserBaseInfoDao sf_dao = CacheDaoManager.getInstance().getServiceDao();
        for (ConsultationMember consultationMember : info) {
            FriendsBaseInfoBean f_model = f_dao.getUserBaseInfoByUserId(consultationMember.getUserId());
            // Each member's identity and organisation fields are copied unchanged; only the avatar
            // URL below depends on the cache lookups.
            String userId = consultationMember.getUserId();
            String orgCode = consultationMember.getOrgCode();
            String orgName = consultationMember.getOrgName();
            String fullName = consultationMember.getName();
            String departmentNo = consultationMember.getDepartmentNo();
            String departmentName = consultationMember.getDepartmentName();
            String role = consultationMember.getRole();
            String headIconUrl = "";
            // How the avatar is chosen: if a friend record exists with a non-empty userId, its
            // head icon is used. If a friend record exists but its userId is empty, the service
            // cache is queried. If there is no friend record, the URL stays empty and the service
            // cache is never checked.
            if (f_model != null) {
                if (!CommonUtil.isEmpty(f_model.getUserId())) {
                    headIconUrl = f_model.getHeadIconUrl();
                } else {
                    UserBaseInfoBean model = sf_dao.queryUserBaseInfo(consultationMember.getUserId());
                    if (model != null) {
                        headIconUrl = model.getHeadIconUrl();
                    }
                }
            }
            TIMUserProfileBean profile = new TIMUserProfileBean();
            profile.setIdentifier(userId);
            profile.setName(fullName);
            profile.setOrgCode(orgCode);
            profile.setOrgName(orgName);
            profile.setDepartmentNo(departmentNo);
            profile.setDepartmentName(departmentName);
            // The raw role is not stored; it is mapped to a title text via getMedicalStaffTitle.
            profile.setProfessional(CommonUtil.getMedicalStaffTitle(role));
            profile.setFaceUrl(headIconUrl);
            otherMembers.add(profile);
        }
        return otherMembers;
    }

//=========================================会诊模块中发送的消息

    /***
     * 创建会诊消息实体
     *
     * @param customMsg     消息类型
     * @param consultationInfoModel    会诊实体
     * @param conversation  会话
     * @param reveiverList  接收方账号的集合
     */
    public MessageItem createMessage(int customMsg, Consultation consultationInfoModel, TIMConversation conversation,
            List<String> reveiverList) {
        MessageItem messageItem = null;
        // Only code 300 builds and sends a message; any other code returns null and sends nothing.
        switch (customMsg) {
            //会诊消息
            case 300:
                messageItem = createConsultationMessage(consultationInfoModel, conversation);
                break;
            default:
                break;
        }

        return messageItem;
    }

    /**
     * 创建会诊消息
     *
     * @param consultationInfoModel  会诊实体
     * @param conversation  会话
     */
    private MessageItem createConsultationMessage(Consultation consultationInfoModel, TIMConversation conversation) {
        MessageItem messageItem;
        // A null model or conversation returns null before any message is built or sent.
        if (consultationInfoModel == null || conversation == null) {
            return null;
        }

        TIMMessage timMessage = new TIMMessage();
        TIMCustomElem customMsgElement = new TIMCustomElem();  //自定义消息
        TIMCustomElem customElement = new TIMCustomElem();  //自定义消息
        // The content is five dot-separated fields: consultation id, 300, sender id, "ALL" and the
        // timestamp. For example, id "C1", user "u1" and time 1000 give "C1.300.u1.ALL.1000".
        String time = "" + System.currentTimeMillis();
        //自定义消息的内容(会诊ID.会诊类型.发送人ID.接收人ID.时间戳)
        String customContent = String.format("%1$s.%2$s.%3$s.%4$s.%5$s", consultationInfoModel.getConsultationId(),
                300, SessionCache.getUserId(), "ALL", time);
        // The fixed marker element with the description "[会诊信息]" is added to the message before
        // the element holding the dotted content.
        customMsgElement.setData("ConsulatationCustomMsg".getBytes());
        customMsgElement.setDesc("[会诊信息]");

        customElement.setData(customContent.getBytes());
        customElement.setDesc("");
        timMessage.addElement(customMsgElement);
        timMessage.addElement(customElement);

        messageItem = new MessageItem();
        messageItem.setSessionId(conversation.getPeer());
        messageItem.setMsgType(7);
        messageItem.setDate(System.currentTimeMillis());
        messageItem.setChatType(2);
        // The displayed text is not the raw dotted string; it is whatever
        // CommonUtil.parseCustomNoticeMsg derives from it.
        messageItem.setMessage(CommonUtil.parseCustomNoticeMsg(customContent));
        // The id is read from the TIMMessage before sending, so the local item and the sent
        // message share it.
        messageItem.setMsgId(timMessage.getMsgId());
        // Marking the item as not received means toRecentItem gives it an empty icon URL.
        messageItem.setComMeg(false);
        messageItem.setIdentify(conversation.getPeer());
        messageItem.setGroup_id(conversation.getPeer());

        // The item is handed to sendChatMessage along with the TIM message, then returned to the
        // caller for local display.
        TencentMessageManager.getInstance().sendChatMessage(conversation, messageItem, timMessage);
        return messageItem;
    }

//=========================================接收的消息

    /**
     * 生成服务器传过来的消息（自定义消息）的文本
     *
     * @param messageStr  服务器传过来的消息，含 noticeCode、senderId、receiveIds 字段
     */
    public String getNoticeText(String messageStr, List<ConsultationMember> info) {
        String text = messageStr;
        // A string without "noticeCode" is returned unchanged. A failed parse or an empty code
        // returns "". A parsed code other than 300 returns the original JSON string.
        if (messageStr.contains("noticeCode")) {
            CustomNoticeMsgBean bean = JsonBeanParser.parseBean(messageStr, CustomNoticeMsgBean.class);
            if (bean == null) {
                return "";
            }
            String noticeCode = bean.getNoticeCode();
            if (CommonUtil.isEmpty(noticeCode)) {
                return "";
            }
            // The code string is converted with CommonUtil.toRoundedInt before the switch, so only
            // a result of 300 reaches buildNoticeText.
            int code = CommonUtil.toRoundedInt(noticeCode);
            switch (code) {
                //会诊报告提交
                case 300:
                    text = buildNoticeText(bean, info);
                    break;
                default:
                    break;
            }
        }
        return text;
    }

    /**
     * 生成服务器传过来的消息（自定义消息）的文本
     *
     * @param bean    消息
     * @param info    会诊成员列表
     */
    private String buildNoticeText(CustomNoticeMsgBean bean, List<ConsultationMember> info) {
        String content = "";
        String senderId = bean.getSenderId();
        String receiveId = bean.getReceiveIds();
        // If the current user sent the report, a fixed first-person sentence is used. Otherwise
        // text is produced only when receiveIds is exactly "ALL"; any other value gives "".
        if (SessionCache.getUserId().equals(senderId)) {
            content = "您已经提交会诊报告。";
        } else {
            if (receiveId.equals("ALL")){
                String name = "";
                // The sender's name is taken from the last matching member. If none matches, the
                // name stays empty and the sentence begins with no name.
                for (ConsultationMember member:info) {
                    if (senderId.equals(member.getUserId())) {
                        name = member.getName();
                    }
                }
                content = name + "已经提交会诊报告，请您在会诊单中查看。";
            }
        }

        return content;
    }

    /***
     * 创建最近联系人的实体
     *
     * @param item   消息实体
     */
    public RecentItem toRecentItem(MessageItem item) {
        // A null item gives null, and nothing is saved.
        if (item == null) {
            return null;
        }
        RecentItem recentItem = new RecentItem();
        String personIdentify = item.getSessionId();
        int type = item.getChatType();
        String name = "";
        String iconUrl = "";
        // Sessions whose id contains either push or PC resource string, or "ANNETMONITOR", are
        // saved using the item's own icon, name and message with display type 1. The cache lookups
        // below are skipped for them.
        if (personIdentify.contains(CommonUtil.getStringRes(R.string.annet_push)) || personIdentify.contains(
                CommonUtil.getStringRes(R.string.annet_pc)) || personIdentify.contains("ANNETMONITOR")) {
            String m_iconUrl = item.getHeadIconUrl();
            String m_msgName = item.getMsgName();
            String m_message = item.getMessage();
            long m_date = item.getDate();
            recentItem = new RecentItem(personIdentify, m_iconUrl, m_msgName, m_message, m_date, 1, type);
            DaoManager daoManager = DaoManager.getInstance();
            if (daoManager != null) {
                RecentDao recentDao = daoManager.getRecentDao();
                if (recentDao != null) {
                    recentDao.save(recentItem);
                }
            }

        } else {
            // Only received messages keep the item's head icon; for sent ones it starts empty and
            // only a cache lookup can fill it.
            if (item.isComMeg()) {
                iconUrl = item.getHeadIconUrl();
            } else {
                iconUrl = "";
            }
            // For a one-to-one chat (type 0), the service cache is used when it knows the id, and
            // the friend cache otherwise. The name and icon are replaced only by non-empty values.
            if (type == 0) {
                UserBaseInfoDao serviceDao = CacheDaoManager.getInstance().getServiceDao();
                FriendsBaseInfoDao friendDao = CacheDaoManager.getInstance().getFriendDao();
                if (serviceDao.hasUserBaseInfoById(personIdentify)) {
                    UserBaseInfoBean mFriendsBaseInfoBean = serviceDao.queryUserBaseInfo(personIdentify);
                    if (mFriendsBaseInfoBean != null) {
                        if (!CommonUtil.isEmpty(mFriendsBaseInfoBean.getName())) {
                            name = mFriendsBaseInfoBean.getName(); //优先使用姓名作为聊天室的标题
                        }
                        if (!CommonUtil.isEmpty(mFriendsBaseInfoBean.getHeadIconUrl())) {
                            iconUrl = mFriendsBaseInfoBean.getHeadIconUrl();
                        }
                    }
                } else {
                    FriendsBaseInfoBean mFriendsBaseInfoBean = friendDao.getUserBaseInfoByUserId(personIdentify);
                    if (mFriendsBaseInfoBean != null) {
                        if (!CommonUtil.isEmpty(mFriendsBaseInfoBean.getName())) {
                            name = mFriendsBaseInfoBean.getName(); //优先使用姓名作为聊天室的标题
                        }
                        if (!CommonUtil.isEmpty(mFriendsBaseInfoBean.getHeadIconUrl())) {
                            iconUrl = mFriendsBaseInfoBean.getHeadIconUrl();
                        }
                    }
                }
            } else if (1 == type) {
                // Types 1 and 4 take the title from the group DAO and clear the icon. Types 2 and
                // 3 only log, so their name stays empty and falls back to the session id below.
                name = DaoManager.getInstance().getGroupDao().getGroupName(personIdentify);
                iconUrl = "";
            } else if (2 == type) {
                Logger.logInfo(ConsultationMessageHelper.class, "会诊暂时不做处理");
            } else if (3 == type) {
                Logger.logInfo(ConsultationMessageHelper.class, "转诊暂时不做处理");
            } else if (4 == type) {
                name = DaoManager.getInstance().getGroupDao().getGroupName(personIdentify);
                iconUrl = "";
            }

            // For example, an unknown contact "u9" with no cached name is listed under the title
            // "u9".
            if (CommonUtil.isEmpty(name)) {
                name = item.getSessionId();
            }

            // Message type 1 keeps the message text. Types 2, 3, 6, 4, 8 and 11 show a fixed
            // resource label and pass their own type number. Any other type, including 7 used for
            // consultation notices, keeps the empty RecentItem made above, and that item is what
            // gets saved and returned.
            if (1 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name, item.getMessage(), item.getDate(), 1,
                        type);
            } else if (2 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.image_msg_type), item.getDate(), 2, type);
            } else if (3 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.voice_msg_type), item.getDate(), 3, type);
            } else if (6 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.emr_msg_type), item.getDate(), 6, type);
            } else if (4 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.share_record_msg_type), item.getDate(), 4, type);
            } else if (8 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.web_info_msg_type), item.getDate(), 8, type);
            } else if (11 == item.getMsgType()) {
                recentItem = new RecentItem(item.getSessionId(), iconUrl, name,
                        CommonUtil.getStringRes(R.string.medical_consult_msg_type), item.getDate(), 11, type);
            }
            // The entry is saved only when both DaoManager and its RecentDao are available;
            // otherwise it is only returned.
            DaoManager daoManager = DaoManager.getInstance();
            if (daoManager != null) {
                RecentDao recentDao = daoManager.getRecentDao();
                if (recentDao != null) {
                    recentDao.save(recentItem);
                }
            }
        }
        return recentItem;
    }

    /**
     * 解析会诊记录单，展示某个成员的信息，用于展示成员详细的card。
     *
     * @param userCardList 存放解析出的成员信息的列表
     * @param info 总的记录单信息
     */
    public static void parseRecordUserCard(List<UserCardBean> userCardList, CustomRecordCardBean info) {
        // All three guards run before userCardList is cleared, so on any early return the caller's
        // existing cards stay as they were.
        if (info == null) {
            Logger.logInfo(ConsultationMessageHelper.class, "parseRecordUserCard ---- bean == null");
            return;
        }
        List<CustomRecordMemberBean> memberBeanList = info.getMembers();
        if (memberBeanList == null || memberBeanList.size() < 1) {
            Logger.logInfo(ConsultationMessageHelper.class, "parseRecordUserCard ---- members == null || members.size() < 1");
            return;
        }
        if (userCardList == null) {
            Logger.logInfo(ConsultationMessageHelper.class, "parseRecordUserCard ---- userCardList == null");
            return;
        }
        userCardList.clear();
        // Cards are added in the same order as the record card's members, one card per member.
        for (CustomRecordMemberBean memberBean : memberBeanList) {
            UserCardBean userCard = new UserCardBean();
            // The member's session id is stored as the card's consultation id, and the discussion
            // opinion becomes the consultation opinion.
            userCard.setCardSultationId(memberBean.getSessionId());
            userCard.setConsultationOpinion(memberBean.getDiscussionOpinion());
            userCard.setDepartmentName(memberBean.getDepartmentName());
            userCard.setDepartmentNo(memberBean.getDepartmentNo());
            userCard.setGender(memberBean.getGender());
            // No avatar URL or opinion time comes from the record card, so both are set to empty
            // strings here.
            userCard.setFaceUrl("");
            userCard.setName(memberBean.getName());
            userCard.setOpinionTime("");
            userCard.setOrgCode(memberBean.getOrgCode());
            userCard.setOrgName(memberBean.getOrgName());
            userCard.setRole(memberBean.getRole());
            userCard.setUserId(memberBean.getUserId());
            userCardList.add(userCard);
        }
    }
}
