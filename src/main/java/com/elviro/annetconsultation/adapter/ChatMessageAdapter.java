/*
 * Drives a chat list view. Each MessageItem in the shared messages list is mapped by
 * getItemViewType to one of fifteen row layouts, chosen by direction (received rows on the left,
 * sent rows on the right) and by message type. getView inflates a layout, caches its child views
 * in a holder stored as the view's tag (or reads that holder back from a recycled view), then
 * calls the matching bind method to fill text, images, sender name and avatar, send status and the
 * time header. Row taps and long presses open detail screens, play voice files through one shared
 * MediaPlayer, resend failed messages, or open a forward popup. Sender names and user details come
 * first from consultation members, then from user cards, then from cached friend data, so
 * setConsultationMembers or setUserCards must run before rows bind for those sources to apply.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.av.activity.ReinviteActivity;
import com.elviro.annetconsultation.bean.AppointmentTimeBean;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomRecordBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCardBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.ConsultationMessageHelper;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TimMessageSender;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultation.view.xlistview.FontTagHandler;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's message list by reference, so addMessage, updateSendStatus and markVoiceRead
 * change the same list object the activity passed in, and every change is followed by
 * notifyDataSetChanged.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Forward popup that was last built. showTransmitPopup checks it so that a long press while it
     * is still showing does not stack a second popup on top.
     */
    private ActionPopup popupDialog;
    private List<MessageItem> messages;
    /**
     * One player is shared by every voice row. Starting any clip therefore stops and resets
     * whatever clip is already playing. getMediaPlayer exposes this same instance to the owner.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Icon animation of the clip that is playing now. It is kept across rows so that the next
     * playback, or this clip's completion or error, can stop it.
     */
    private AnimationDrawable voiceAnimation;
    /**
     * Starts as an empty list. It only takes part in name and detail lookups after
     * setConsultationMembers supplies a non-empty list. When it is non-empty it takes priority
     * over userCards in bindSenderInfo and openUserDetail.
     */
    private List<ConsultationMember> consultationMembers = new ArrayList<>();
    /**
     * Starts as an empty list and is replaced only through setUserCards with a non-empty list. It
     * is consulted only when consultationMembers is empty.
     */
    private List<UserCardBean> userCards = new ArrayList<>();
    private ChatActivity activity;
    /**
     * Consultation store used to delete stale audio/video invite records, to persist the read
     * state of voice messages, and to list a session's image URLs for the full-screen viewer.
     */
    private MessageDao messageStore;

    /**
     * The list must be non-null, because getCount, getItem and addMessage use it without a check.
     * The DAO is fetched once here and reused for the adapter's lifetime.
     */
    public ChatMessageAdapter(List<MessageItem> messages, ChatActivity activity) {
        this.messages = messages;
        messageStore = DaoManager.getInstance().getConsultationDao();
        this.activity = activity;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Appends to the end and refreshes. The new last row's time header is then decided by its gap
     * to the message before it in shouldShowTime.
     */
    public void addMessage(MessageItem message) {
        this.messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * Sets the send status of the message with this id and refreshes the list. The right-side
     * binders read the status: 0 shows the failure icon, 1 shows the progress spinner, and any
     * other value hides both. An empty list or an unknown id changes nothing.
     */
    public void updateSendStatus(String msgId, int status) {
        if (messages == null || messages.size() < 1) return;
        final int index = indexOfMessage(msgId);
        // indexOfMessage returns -1 when nothing matches, and this check turns that case into a
        // silent no-op.
        if (index < 0 || index >= messages.size()) {
            return;
        }
        final MessageItem tempMessage = messages.get(index);
        if (tempMessage == null) {
            Logger.logInfo("更新消息对象不能为空！");
            return;
        }
        tempMessage.setIsSuccessSend(status);
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first position whose message id equals msgId, or -1. msgId must be
     * non-null, because equals is called on it. An item whose own id is null simply never matches.
     * If ids repeat, only the earliest copy is found.
     */
    private int indexOfMessage(String msgId) {
        if (messages == null || messages.size() < 1) return -1;
        int result = -1;
        for (int i = 0; i < messages.size(); i++) {
            final MessageItem tempMessage = messages.get(i);
            if (msgId.equals(tempMessage.getMsgId())) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        // Row count follows the shared list directly, so any outside change to that list needs
        // notifyDataSetChanged before the list view lays out again.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts for every row below a message inserted ahead
        // of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row type is resolved before the view is touched. The list only hands back a
        // convertView created for the same type, since getViewTypeCount returns 15 and types run 0
        // to 14. That guarantee is what makes the holder casts in the recycled branch hold.
        final MessageItem message = messages.get(position);
        final int msgViewType = getItemViewType(position);
        // Only the holder for this row's type gets assigned below. All the others stay null and
        // are never read for this call.
        LeftTextHolder leftTextHolder = null;
        LeftImageHolder leftImageHolder = null;
        LeftVoiceHolder leftVoiceHolder = null;
        LeftRecordHolder leftRecordHolder = null;
        LeftShareRecordHolder leftShareRecordHolder = null;
        LeftWebInfoHolder leftWebInfoHolder = null;
        LeftMedicalConsultHolder leftMedicalConsultHolder = null;
        RightTextHolder rightTextHolder = null;
        RightImageHolder rightImageHolder = null;
        RightVoiceHolder rightVoiceHolder = null;
        RightRecordHolder rightRecordHolder = null;
        RightShareRecordHolder rightShareRecordHolder = null;
        RightWebInfoHolder rightWebInfoHolder = null;
        RightMedicalConsultHolder rightMedicalConsultHolder = null;
        CustomInfoHolder customInfoHolder = null;
        // Fresh view: inflate the layout for this type, then the init method looks up its children
        // once and stores the holder as the view's tag.
        if (convertView == null) {
            switch (msgViewType) {
                case 0:
                    customInfoHolder = new CustomInfoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_custom_info_item, null);
                    initCustomInfoHolder(customInfoHolder, convertView, message);
                    break;
                case 1:
                    leftTextHolder = new LeftTextHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_text_item, null);
                    initLeftTextHolder(leftTextHolder, convertView, message);
                    break;
                case 2:
                    leftImageHolder = new LeftImageHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_image_item, null);
                    initLeftImageHolder(leftImageHolder, convertView, message);
                    break;
                case 3:
                    leftVoiceHolder = new LeftVoiceHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_voice_item, null);
                    initLeftVoiceHolder(leftVoiceHolder, convertView, message);
                    break;
                case 4:
                    leftRecordHolder = new LeftRecordHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_record_item, null);
                    initLeftRecordHolder(leftRecordHolder, convertView, message);
                    break;
                case 5:
                    rightTextHolder = new RightTextHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_text_item, null);
                    initRightTextHolder(rightTextHolder, convertView, message);
                    break;
                case 6:
                    rightImageHolder = new RightImageHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_image_item, null);
                    initRightImageHolder(rightImageHolder, convertView, message);
                    break;
                case 7:
                    rightVoiceHolder = new RightVoiceHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_voice_item, null);
                    initRightVoiceHolder(rightVoiceHolder, convertView, message);
                    break;
                case 8:
                    rightRecordHolder = new RightRecordHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_record_item, null);
                    initRightRecordHolder(rightRecordHolder, convertView, message);
                    break;
                case 9:
                    leftShareRecordHolder = new LeftShareRecordHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_share_record_item, null);
                    initLeftShareRecordHolder(leftShareRecordHolder, convertView, message);
                    break;
                case 10:
                    rightShareRecordHolder = new RightShareRecordHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_share_record_item, null);
                    initRightShareRecordHolder(rightShareRecordHolder, convertView, message);
                    break;
                case 11:
                    leftWebInfoHolder = new LeftWebInfoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_web_info_item, null);
                    initLeftWebInfoHolder(leftWebInfoHolder, convertView, message);
                    break;
                case 12:
                    rightWebInfoHolder = new RightWebInfoHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_web_info_item, null);
                    initRightWebInfoHolder(rightWebInfoHolder, convertView, message);
                    break;
                case 13:
                    leftMedicalConsultHolder = new LeftMedicalConsultHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_left_medical_consult_item, null);
                    initLeftMedicalConsultHolder(leftMedicalConsultHolder, convertView, message);
                    break;
                case 14:
                    rightMedicalConsultHolder = new RightMedicalConsultHolder();
                    convertView = LayoutInflater.from(activity).inflate(R.layout.chating_right_medical_consult_item, null);
                    initRightMedicalConsultHolder(rightMedicalConsultHolder, convertView, message);
                    break;
            }
        } else {
            // Recycled view: reuse the holder that the init method stored as its tag when it was
            // inflated, so no findViewById lookups are repeated.
            switch (msgViewType) {
                case 0:
                    customInfoHolder = (CustomInfoHolder) convertView.getTag();
                    break;
                case 1:
                    leftTextHolder = (LeftTextHolder) convertView.getTag();
                    break;
                case 2:
                    leftImageHolder = (LeftImageHolder) convertView.getTag();
                    break;
                case 3:
                    leftVoiceHolder = (LeftVoiceHolder) convertView.getTag();
                    break;
                case 4:
                    leftRecordHolder = (LeftRecordHolder) convertView.getTag();
                    break;
                case 5:
                    rightTextHolder = (RightTextHolder) convertView.getTag();
                    break;
                case 6:
                    rightImageHolder = (RightImageHolder) convertView.getTag();
                    break;
                case 7:
                    rightVoiceHolder = (RightVoiceHolder) convertView.getTag();
                    break;
                case 8:
                    rightRecordHolder = (RightRecordHolder) convertView.getTag();
                    break;
                case 9:
                    leftShareRecordHolder = (LeftShareRecordHolder) convertView.getTag();
                    break;
                case 10:
                    rightShareRecordHolder = (RightShareRecordHolder) convertView.getTag();
                    break;
                case 11:
                    leftWebInfoHolder = (LeftWebInfoHolder) convertView.getTag();
                    break;
                case 12:
                    rightWebInfoHolder = (RightWebInfoHolder) convertView.getTag();
                    break;
                case 13:
                    leftMedicalConsultHolder = (LeftMedicalConsultHolder) convertView.getTag();
                    break;
                case 14:
                    rightMedicalConsultHolder = (RightMedicalConsultHolder) convertView.getTag();
                    break;
            }
        }
        // Binding runs for new and recycled views alike. A recycled view still carries the text,
        // visibility and listeners of whatever message it showed before, so every one must be set
        // again from the current message.
        switch (msgViewType) {
            case 0:
                bindCustomInfo(customInfoHolder, message, position);
                break;
            case 1:
                bindLeftText(leftTextHolder, message, position);
                break;
            case 2:
                bindLeftImage(leftImageHolder, message, position);
                break;
            case 3:
                bindLeftVoice(leftVoiceHolder, message, position);
                break;
            case 4:
                bindLeftRecord(leftRecordHolder, message, position);
                break;
            case 5:
                bindRightText(rightTextHolder, message, position);
                break;
            case 6:
                bindRightImage(rightImageHolder, message, position);
                break;
            case 7:
                bindRightVoice(rightVoiceHolder, message, position);
                break;
            case 8:
                bindRightRecord(rightRecordHolder, message, position);
                break;
            case 9:
                bindLeftShareRecord(leftShareRecordHolder, message, position);
                break;
            case 10:
                bindRightShareRecord(rightShareRecordHolder, message, position);
                break;
            case 11:
                bindLeftWebInfo(leftWebInfoHolder, message, position);
                break;
            case 12:
                bindRightWebInfo(rightWebInfoHolder, message, position);
                break;
            case 13:
                bindLeftMedicalConsult(leftMedicalConsultHolder, message, position);
                break;
            case 14:
                bindRightMedicalConsult(rightMedicalConsultHolder, message, position);
                break;
        }
        return convertView;
    }

    /**
     * Binds a sent medical news card. The record payload is parsed as ConsultBean JSON, and its
     * title and image URL fill the card. When parsing yields null, both stay empty strings and the
     * image call gets an empty URL with the placeholder.
     */
    private void bindRightMedicalConsult(RightMedicalConsultHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String senderId = message.getIdentify();
        String consultBeanStr = message.getRecordMessage();
        ConsultBean consultBean = JsonBeanParser.parseBean(consultBeanStr, ConsultBean.class);
        String title = "";
        String imgUrl = "";
        if (consultBean != null) {
            title = consultBean.getTitle();
            imgUrl = consultBean.getImgUrl();
        }
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.setTextViewValue(holder.urlView, title);
        UiHelper.loadImageWithPlaceholder(imgUrl, holder.imageView, R.drawable.annet_chat_male);
        loadSenderFace(message, holder.faceView);
        // Status 0 shows the failure icon, 1 shows the spinner, and every other value hides both.
        // The same three-way check repeats in each right-side binder.
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        // Tapping the failure icon sets status 1 through resendMessage, so the spinner appears,
        // and then hands the same MessageItem to the sender again.
        holder.failView.setOnClickListener(view -> resendMessage(message));
        // The parsed bean is captured by the click lambda. A null bean makes the tap a no-op,
        // because openMedicalNews checks for it.
        final ConsultBean finalConsultBean = consultBean;
        holder.bodyLayout.setOnClickListener(v -> {
            openMedicalNews(finalConsultBean);
        });
    }

    /**
     * Opens the article URL from the bean in the in-app web view under a fixed title meaning
     * "medical news". A null bean does nothing.
     */
    private void openMedicalNews(ConsultBean consultBean) {
        if (consultBean != null) {
            X5WebViewActivity.start(activity, consultBean.getUrl(), "医疗资讯");
        }
    }

    /**
     * Finds the card's child views once per inflated view and stores the holder as the tag that
     * getView casts back when recycling. The message argument is not read here.
     */
    private void initRightMedicalConsultHolder(RightMedicalConsultHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.urlView = convertView.findViewById(R.id.tv_msg_url);
        holder.imageView = convertView.findViewById(R.id.iv_msg_image);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Left variant of the medical news holder: it adds the sender name view and has no failure
     * icon or spinner, because received rows carry no send status.
     */
    private void initLeftMedicalConsultHolder(LeftMedicalConsultHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.urlView = convertView.findViewById(R.id.tv_msg_url);
        holder.imageView = convertView.findViewById(R.id.iv_msg_image);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        convertView.setTag(holder);
    }

    /**
     * Received counterpart of bindRightMedicalConsult. The card is filled the same way from the
     * parsed ConsultBean. The sender name and avatar come from bindSenderInfo, using a name
     * resolved by getDisplayName, and tapping the avatar opens user details.
     */
    private void bindLeftMedicalConsult(LeftMedicalConsultHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        // Resolution order: the message nickname if present, otherwise the cached friend name,
        // otherwise the sender id itself. An empty id yields an empty string.
        String name = getDisplayName(sessionId, nickName);
        String consultBeanStr = message.getRecordMessage();
        ConsultBean consultBean = JsonBeanParser.parseBean(consultBeanStr, ConsultBean.class);
        String title = "";
        String imgUrl = "";
        if (consultBean != null) {
            title = consultBean.getTitle();
            imgUrl = consultBean.getImgUrl();
        }
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.setTextViewValue(holder.urlView, title);
        UiHelper.loadImageWithPlaceholder(imgUrl, holder.imageView, R.drawable.annet_chat_male);
        bindSenderInfo(message, name, headIconUrl, holder.faceView, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.faceView.setOnClickListener(v -> openUserDetail(message));
        final ConsultBean finalConsultBean = consultBean;
        holder.bodyLayout.setOnClickListener(v -> {
            openMedicalNews(finalConsultBean);
        });
    }

    /**
     * The avatar ImageView is kept in the field named rightInfoHolder, which is the view
     * bindLeftWebInfo loads the face into and attaches the user-detail tap to.
     */
    private void initLeftWebInfoHolder(LeftWebInfoHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.rightInfoHolder =  convertView.findViewById(R.id.iv_msg_face);
        holder.textView = convertView.findViewById(R.id.tv_msg_text);
        holder.nameView =  convertView.findViewById(R.id.tv_msg_name);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        convertView.setTag(holder);
    }

    /**
     * Received web info row. The message body itself is used as the URL loaded by the in-app web
     * view on tap, under a fixed title meaning "cloud image retrieval".
     */
    private void bindLeftWebInfo(LeftWebInfoHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        final String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        String name = getDisplayName(sessionId, nickName);
        UiHelper.setTextViewValue(holder.timeView, time);
        bindSenderInfo(message,name,headIconUrl,holder.rightInfoHolder, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.rightInfoHolder.setOnClickListener(v -> openUserDetail(message));
        // textMsg is captured when the row is bound, so the URL opened is the one for the message
        // bound at that moment.
        holder.bodyLayout.setOnClickListener(v -> {
            X5WebViewActivity.start(activity, textMsg, "云取片");
        });
    }

    /**
     * Sent counterpart of bindLeftWebInfo. It adds the send-status indicators and the resend tap,
     * and takes its avatar from loadSenderFace instead of bindSenderInfo.
     */
    private void bindRightWebInfo(RightWebInfoHolder holder, MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        final String textMsg = message.getMessage();
        String senderId = message.getIdentify();
        UiHelper.setTextViewValue(holder.timeView, time);
        loadSenderFace(message, holder.faceView);
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.failView.setOnClickListener(view -> resendMessage(message));
        holder.bodyLayout.setOnClickListener(v -> {
            X5WebViewActivity.start(activity, textMsg, "云取片");
        });
    }

    /**
     * Right web info holder: the same lookups as the left one, plus the failure icon and spinner
     * used for send status.
     */
    private void initRightWebInfoHolder(RightWebInfoHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.textView = convertView.findViewById(R.id.tv_msg_text);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Binds a received shared patient record from ShareRecordBean JSON in the record payload. When
     * parsing fails, nothing beyond the time text is written for this row.
     */
    private void bindLeftShareRecord(LeftShareRecordHolder holder, MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String name = getDisplayName(sessionId, nickName);
        UiHelper.setTextViewValue(holder.timeView, time);
        String shareRecordBeanStr = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonBeanParser.parseBean(shareRecordBeanStr, ShareRecordBean.class);
        if (shareRecordBean != null) {
            UiHelper.setTextViewValue(holder.timeView, time);
            UiHelper.setTextViewValue(holder.patientNameView, shareRecordBean.getName());
            String bedNum = shareRecordBean.getBedNum();
            UiHelper.setBedNameText(holder.bedNumView, bedNum);
            // Gender "1" selects the male icon. Any other value, null included, selects the female
            // icon.
            holder.genderView.setImageResource("1".equals(shareRecordBean.getGender()) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
            UiHelper.setTextViewValue(holder.ageView, shareRecordBean.getAge());
            UiHelper.setTextViewValue(holder.deptView, shareRecordBean.getDeptName());
            // Treat type "1" prefixes the patient number with the outpatient_service_name label,
            // and every other value uses the patient_sno_name label. For example, type "1" with
            // number 123 shows that label followed by 123.
            if ("1".equals(shareRecordBean.getTreattype())) {
                UiHelper.setTextViewValue(holder.inHospitalNoView, CommonUtil.getStringRes(R.string.outpatient_service_name) + shareRecordBean.getPatientNo());
            } else {
                UiHelper.setTextViewValue(holder.inHospitalNoView, CommonUtil.getStringRes(R.string.patient_sno_name) + shareRecordBean.getPatientNo());
            }
            String orgName = shareRecordBean.getOrgName();
            // The org line is written only when the org name is non-empty. If the treat type
            // converts to 2, the on_hospital_record string is appended. For example, org "A" with
            // type "2" shows "A" plus that string, while type "1" shows just "A".
            if (!CommonUtil.isEmpty(shareRecordBean.getOrgName())) {
                orgName = 2 == CommonUtil.toInt(shareRecordBean.getTreattype()) ? orgName+activity.getResources().getString(R.string.on_hospital_record):orgName;
                UiHelper.setTextViewValue(holder.orgNameView, orgName);
            }
            bindSenderInfo(message,name,headIconUrl,holder.faceView, holder.nameView);
            holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
            holder.faceView.setOnClickListener(view -> openUserDetail(message));
            // Tap opens the shared record as a consultation. Long press offers forwarding with
            // type 0, which dispatchTransmit routes to forwardHospitalRecord.
            holder.boxLayout.setOnClickListener(view -> startConsultationFromRecord(message));
            holder.boxLayout.setOnLongClickListener(view -> showTransmitPopup(message, 0));
        }
    }

    /**
     * Sent counterpart of bindLeftShareRecord. The card fields are the same, the avatar comes from
     * loadSenderFace, and the send-status indicators and resend tap are added. When parsing fails,
     * even the time text is left as the recycled view had it.
     */
    private void bindRightShareRecord(RightShareRecordHolder holder, MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String shareRecordBeanStr = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonBeanParser.parseBean(shareRecordBeanStr, ShareRecordBean.class);
        if (shareRecordBean != null) {
            UiHelper.setTextViewValue(holder.timeView, time);
            UiHelper.setTextViewValue(holder.patientNameView, shareRecordBean.getName());
            String bedNum = shareRecordBean.getBedNum();
            UiHelper.setBedNameText(holder.bedNumView, bedNum);
            holder.genderView.setImageResource("1".equals(shareRecordBean.getGender()) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
            UiHelper.setTextViewValue(holder.ageView, shareRecordBean.getAge());
            UiHelper.setTextViewValue(holder.deptView, shareRecordBean.getDeptName());
            if ("1".equals(shareRecordBean.getTreattype())) {
                UiHelper.setTextViewValue(holder.inHospitalNoView, CommonUtil.getStringRes(R.string.outpatient_service_name) +
                        shareRecordBean.getPatientNo());
            } else {
                UiHelper.setTextViewValue(holder.inHospitalNoView, CommonUtil.getStringRes(R.string.patient_sno_name) +
                        shareRecordBean.getPatientNo());
            }
            String orgName = shareRecordBean.getOrgName();
            if (!CommonUtil.isEmpty(orgName)) {
                orgName = 2 == CommonUtil.toInt(shareRecordBean.getTreattype()) ? orgName+activity.getResources().getString(R.string.on_hospital_record) : orgName;
                UiHelper.setTextViewValue(holder.orgNameView, orgName);
            }
            loadSenderFace(message, holder.faceView);
            int sendStatus = message.getIsSuccessSend();
            if (sendStatus == 0) {
                holder.failView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            } else if (sendStatus == 1) {
                holder.failView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.failView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
            holder.failView.setOnClickListener(view -> resendMessage(message));
            holder.boxLayout.setOnClickListener(view -> startConsultationFromRecord(message));
            holder.boxLayout.setOnLongClickListener(view -> showTransmitPopup(message, 0));
        }
    }

    /**
     * Builds a Consultation from the shared record and opens the consultation screen. It checks
     * the record in order: expiry, presence of a patient token, then whether the record's org code
     * is on the allow list. The payload is parsed again here rather than reused from binding.
     */
    private void startConsultationFromRecord(MessageItem message) {
        String recordMessage = message.getRecordMessage();
        ShareRecordBean shareRecordBean = JsonBeanParser.parseBean(recordMessage, ShareRecordBean.class);
        if (shareRecordBean != null) {
            long startTime = CommonUtil.parseLongSafe(shareRecordBean.getCreateTime());
            long endTime = CommonUtil.parseLongSafe(shareRecordBean.getPowerTime());
            // Expiry applies only when both parsed values are non-zero. powerTime is treated as a
            // duration after createTime. For example, createTime 1,000,000 and powerTime 600,000
            // expire once the clock passes 1,600,000, which shows the toast "record expired".
            if (startTime != 0 && endTime != 0 && System.currentTimeMillis() - startTime > endTime) {
                ToastUtil.show("病历已过期");
                return;
            }
            String patientToken = shareRecordBean.getPatientToken();
            // Without a patient token the consultation cannot be identified, so the tap only logs
            // and returns.
            if (CommonUtil.isEmpty(patientToken)) {
                Logger.logInfo("查看的分享病历Token为空！");
                return;
            }
            // The operation is recorded before the allow-list check, so it is counted even when
            // the org is refused and no screen opens.
            UserBehaviorRecorder.recordOperation(24);
            String patientSno = shareRecordBean.getPatientSno();
            String patientName = shareRecordBean.getName();
            String patientAge = shareRecordBean.getAge();
            String bedName = shareRecordBean.getBedNum();
            String patientDepartment = shareRecordBean.getDeptName();
            String patientDeptCode = shareRecordBean.getDeptCode();
            String cdsVersion = shareRecordBean.getCdsVersion();
            String hospitalNo = shareRecordBean.getOrgCode();
            String orgIP = shareRecordBean.getOrgIP();
            String orgPort = shareRecordBean.getOrgPort();
            String token = shareRecordBean.getPatientToken();
            String vpnIp = shareRecordBean.getVpnIp();
            String vpnPassword = shareRecordBean.getVpnPassword();
            String vpnPort = shareRecordBean.getVpnPort();
            String vpnUser = shareRecordBean.getVpnUser();
            boolean isVpn = shareRecordBean.getIsVpn();
            // The patient token serves as both the consultation id and its token. The session id
            // is taken from the message, not from the record.
            Consultation consultation = new Consultation();
            consultation.setConsultationId(token);
            consultation.setPatientSnoType(shareRecordBean.getTreattype());
            consultation.setPatientSno(patientSno);
            consultation.setPatientNo(shareRecordBean.getPatientNo());
            consultation.setPatientName(patientName);
            consultation.setPatientAge(patientAge);
            consultation.setPatientBedNo(bedName);
            consultation.setPatientDepartment(patientDepartment);
            consultation.setPatientDeptCode(patientDeptCode);
            // The boolean VPN flag is stored as the string "1" or "0".
            consultation.setIsVpn(isVpn?"1":"0");
            consultation.setVpnIp(vpnIp);
            consultation.setVpnPassword(vpnPassword);
            consultation.setVpnPort(vpnPort);
            consultation.setVpnUser(vpnUser);
            consultation.setCdsVersion(cdsVersion);
            consultation.setSessionId(message.getSessionId());
            consultation.setOrgCode(hospitalNo);
            consultation.setOrgIP(orgIP);
            consultation.setOrgPort(orgPort);
            consultation.setToken(token);
            // These fixed numbers are passed unchanged: 3 for the same-screen setting and 1 for
            // consultationMode. The receiving screen interprets them.
            consultation.setInSameScreen(3);
            Intent intent = new Intent(activity, ConsultationMedicalMainActivity.class);
            intent.putExtra("consultationMode", 1);
            intent.putExtra("consultation", consultation);
            intent.putExtra("hospital",new NewHospitalBean(consultation));
            // Only orgs on the allow list may open. Otherwise the org name is logged and the
            // send_record_error string is shown.
            if (AllowList.isAllowed(hospitalNo)) {
                activity.startActivity(intent);
            } else {
                Logger.logInfo("您没有“" + shareRecordBean.getOrgName() + "”的病历权限！");
                ToastUtil.show(activity.getResources().getString(R.string.send_record_error));
            }
        }
    }

    /**
     * Left shared-record holder: it has a name view and no send-status views. Its ids match the
     * right holder except for those two.
     */
    private void initLeftShareRecordHolder(LeftShareRecordHolder holder, View convertView, MessageItem message) {

        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.boxLayout = convertView.findViewById(R.id.rl_share_record_msg_box);
        holder.patientNameView = convertView.findViewById(R.id.tv_record_name);
        holder.bedNumView = convertView.findViewById(R.id.tv_record_bed_num);
        holder.ageView = convertView.findViewById(R.id.tv_record_age);
        holder.genderView = convertView.findViewById(R.id.iv_record_gender);
        holder.deptView = convertView.findViewById(R.id.tv_record_dept);
        holder.inHospitalNoView = convertView.findViewById(R.id.tv_record_in_hospital_no);
        holder.orgNameView = convertView.findViewById(R.id.tv_record_orgName);
        convertView.setTag(holder);
    }

    /**
     * Right shared-record holder: it has the same card ids as the left holder, plus the failure
     * icon and spinner, and no name view.
     */
    private void initRightShareRecordHolder(RightShareRecordHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.boxLayout = convertView.findViewById(R.id.rl_share_record_msg_box);
        holder.patientNameView = convertView.findViewById(R.id.tv_record_name);
        holder.bedNumView = convertView.findViewById(R.id.tv_record_bed_num);
        holder.ageView = convertView.findViewById(R.id.tv_record_age);
        holder.genderView = convertView.findViewById(R.id.iv_record_gender);
        holder.deptView = convertView.findViewById(R.id.tv_record_dept);
        holder.inHospitalNoView = convertView.findViewById(R.id.tv_record_in_hospital_no);
        holder.orgNameView = convertView.findViewById(R.id.tv_record_orgName);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * The info row holds only the centred text and the time header.
     */
    private void initCustomInfoHolder(CustomInfoHolder holder, View convertView, MessageItem message) {
        holder.customInfoView = convertView.findViewById(R.id.tv_custom_info);
        holder.timeView = convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
    }

    /**
     * Binds centred info rows, used for message types 7, 9 and 12. The body is rendered as HTML.
     * For type 12 the body is first replaced by "<who> changed the consultation appointment time:
     * <time>", with the time taken from the AppointmentTimeBean in the record payload.
     */
    private void bindCustomInfo(CustomInfoHolder holder, MessageItem message, int position) {
        String textMsg = message.getMessage();
        if (12 == message.getMsgType()) {
            String recordMessage = message.getRecordMessage();
            AppointmentTimeBean appointmentTimeBean = JsonBeanParser.parseBean(recordMessage, AppointmentTimeBean.class);
            // A payload that does not parse gives 0, which is still formatted and shown as the
            // appointment time.
            long timeLong = appointmentTimeBean == null ? 0 : CommonUtil.parseLongSafe(appointmentTimeBean.getDateClock());
            String time = DateUtil.formatAppointmentTime(timeLong);
            String modifyUserName = "";
            // The modifier's name is looked up among the consultation member profiles. If
            // conversion yields no profiles, the method returns before any text, time or listener
            // is set.
            if (consultationMembers != null && consultationMembers.size() > 0) {
                List<TIMUserProfileBean> userProfileBeanList = ConsultationMessageHelper.convertToUserProfiles(consultationMembers);
                if (userProfileBeanList == null || userProfileBeanList.size() < 1) {
                    return;
                }
                for (TIMUserProfileBean userProfileBean : userProfileBeanList) {
                    // The loop does not break, so when several profiles share the sender id the
                    // last one wins. With no match the name stays empty and falls back to the
                    // message name on the next line.
                    modifyUserName = userProfileBean.getIdentifier().equals(message.getIdentify()) ? userProfileBean.getName() : modifyUserName;
                }
            }
            modifyUserName = CommonUtil.isEmpty(modifyUserName) ? message.getMsgName() : modifyUserName;
            // Received messages name the modifier. Sent ones use the word for "you".
            textMsg = (message.isComMeg() ? modifyUserName : "你") + "修改了会诊预约时间：" + time;
        }
        // Renames every "font" substring so that Html.fromHtml treats those tags as unknown and
        // passes them to FontTagHandler instead of its own font handling. The body must be
        // non-null here.
        textMsg = textMsg.replaceAll("font", "AnnetHtmlFont");
        holder.customInfoView.setText(Html.fromHtml(textMsg, null, new FontTagHandler()));
        String time = DateUtil.formatChatTime(message.getDate());
        UiHelper.setTextViewValue(holder.timeView, time);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        // Rows tied to an audio/video room whose invite is no longer valid make the store delete
        // that session's audio/video messages. This runs on every bind of such a row. getAvMsg and
        // its room id must be non-null.
        if (!message.getAvMsg().getAvRoomId().equals("")) {
            if (!message.getAvMsg().getAvMsgIsValid()) {
                messageStore.delAvMsgs(message.getSessionId());
            }
        }
        // Tapping an info row linked to a room hands the message to ReinviteActivity. Rows with an
        // empty room id ignore taps.
        holder.customInfoView.setOnClickListener(v -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ReinviteActivity.handleInviteMessage(message);
            }
        });
    }

    /**
     * Binds a sent medical record card. The title is the patient name followed by the ones_record
     * string, or the case_history string when no name is known. The name starts as the record
     * title and is replaced by the parsed CustomRecordBean's patient name when the payload parses.
     */
    private void bindRightRecord(RightRecordHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String  patientName= message.getRecordTitle();
        String consultFee = message.getRecordFee();
        CustomRecordBean customRecordBean = JsonBeanParser.parseBean(message.getRecordMessage(), CustomRecordBean.class);
        if (customRecordBean != null) {
            patientName = customRecordBean.getPatientName();
        } else {
            Logger.logInfo("showRightRecordViewHolder ---- customRecordBean == null");
        }
        UiHelper.setTextViewValue(holder.timeView, time);
        String fullName = CommonUtil.isEmpty( patientName) ? CommonUtil.getStringRes(R.string.case_history) :  patientName + CommonUtil.getStringRes(R.string.ones_record);
        UiHelper.setTextViewValue(holder.nameView, fullName);
        // An empty fee or "0" hides the fee and coin icon with INVISIBLE, which keeps their space
        // in the layout. A fee such as "12" shows "￥" followed by formatMoney's output.
        if (CommonUtil.isEmpty(consultFee) || "0".equals(consultFee)) {
            holder.feeView.setVisibility(View.INVISIBLE);
            holder.coinIconView.setVisibility(View.INVISIBLE);
        } else {
            holder.feeView.setVisibility(View.VISIBLE);
            holder.coinIconView.setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(holder.feeView, "￥" + CommonUtil.formatMoney(consultFee));
        }
        loadSenderFace(message, holder.faceView);
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.failView.setOnClickListener(view -> resendMessage(message));
        // Tap opens the record. Long press offers forwarding with type 1, which dispatchTransmit
        // routes to forwardMedicalRecord.
        holder.boxLayout.setOnClickListener(view -> openMedicalRecord(message));
        holder.boxLayout.setOnLongClickListener(view -> showTransmitPopup(message, 1));
    }

    // 第一条消息（非类型2的会话）、第二条类型7的消息始终显示时间，其余与上一条间隔超过3分钟才显示
    private boolean shouldShowTime(MessageItem message, int position) {
        boolean showTime = true;
        // When the chat type is 2, the first row does not take the forced path and lands in the
        // else branch below, so it shows no time.
        if ((position != 0 || 2 == message.getChatType()) && (1 != position || 7 != message.getMsgType())) {
            if (position != 0) {
                final MessageItem prevMessage = (MessageItem) getItem(position - 1);
                final long timeGap = message.getDate() - prevMessage.getDate();
                // Times are compared as millisecond differences with the previous row. A gap of
                // exactly 180,000 ms already shows the time, and 179,999 ms hides it. A row older
                // than the one before it gives a negative gap and hides the time.
                showTime = timeGap >= 3 * 60 * 1000;
            } else {
                showTime = false;
            }
        }
        return showTime;
    }

    /**
     * Sent voice row. The duration label is written only when a local file path exists, and a
     * duration of 0 hides it with GONE. Tapping the bubble plays the clip, and tapping the failure
     * icon resends.
     */
    private void bindRightVoice(final RightVoiceHolder holder, final MessageItem message, int position) {

        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String messageLocal = message.getMessageLocal();
        UiHelper.setTextViewValue(holder.timeView, time);
        if (!CommonUtil.isEmpty(messageLocal)) {
            int voiceTime = message.getVoiceTime();
            UiHelper.setTextViewValue(holder.voiceTimeView, voiceTime + "s");
            holder.voiceTimeView.setVisibility(voiceTime == 0 ? View.GONE : View.VISIBLE);
        }
        loadSenderFace(message, holder.faceView);
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.bodyLayout.setOnClickListener(view -> playRightVoice(holder, message));
        holder.failView.setOnClickListener(view -> resendMessage(message));
    }

    /**
     * Marks the message read, then plays its local file through the shared player. The icon
     * animation starts before the file loads. A clip already playing is stopped and the player
     * reset first, so setDataSource is always called on a player that was reset, whether here, in
     * the completion listener, or in the error listener.
     */
    private void playRightVoice(RightVoiceHolder holder, MessageItem message) {
        markVoiceRead(message);
        String filePath = message.getMessageLocal();
        if (!CommonUtil.isEmpty(filePath) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
            }
            // The play_right drawable must be an animation list, because the background is cast to
            // AnimationDrawable right after it is set.
            holder.voiceIconView.setBackgroundResource(R.drawable.translate_voice_play_right);
            voiceAnimation = (AnimationDrawable) holder.voiceIconView
                    .getBackground();
            voiceAnimation.setOneShot(false);
            voiceAnimation.start();
            // prepare is synchronous, so the file loads on the calling thread before start. Any
            // failure resets the player, stops the animation and restores the still icon.
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.reset();
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_right_zero);
            }
            // The listeners are replaced on each play and capture this row's holder. Completion
            // stops and resets the player so the next play can set a new data source.
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.stop();
                mp.reset();
                //播放结束后 播放动画停止
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_right_zero);
            });

            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener after it.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                //发生错误时重置播放器
                mp.reset();
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_right_zero);
                return true;
            });
        }
    }

    /**
     * Right voice holder: the icon view is where the animation drawable is set and the bubble
     * layout takes the play tap.
     */
    private void initRightVoiceHolder(RightVoiceHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.voiceIconView = convertView.findViewById(R.id.iv_msg_voice);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        holder.voiceTimeView = convertView.findViewById(R.id.tv_voice_time);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Sent image row. The image is loaded from the local file path with the male avatar as
     * placeholder, and tapping it opens the full-screen gallery of the session's images.
     */
    private void bindRightImage(RightImageHolder holder, MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String messageLocal = message.getMessageLocal();
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.loadImageWithPlaceholder(messageLocal, holder.imageView, R.drawable.annet_chat_male);
        loadSenderFace(message, holder.faceView);
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(view -> showBigImage(message));
        holder.failView.setOnClickListener(view -> resendMessage(message));
    }

    private void initRightImageHolder(RightImageHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.imageView = convertView.findViewById(R.id.iv_msg_image);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Sent text row: it sets the time, body text, own avatar and send status, and tapping the
     * failure icon resends.
     */
    private void bindRightText(final RightTextHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.setTextViewValue(holder.textView, textMsg);
        loadSenderFace(message, holder.faceView);
        int sendStatus = message.getIsSuccessSend();
        if (sendStatus == 0) {
            holder.failView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (sendStatus == 1) {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.failView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.failView.setOnClickListener(view -> resendMessage(message));
    }

    /**
     * Avatar for sent rows. An empty sender id gets the default avatar. If the sender is the
     * signed-in user, the URL comes from the cached user base info, which must exist for that id.
     * Any other id leaves the image view unchanged.
     */
    private void loadSenderFace(MessageItem message, ImageView imageView) {
        String sessionId = message.getIdentify();
        if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("setSelfFaceUrl ---- StringUtil.StringisEmpty(identify)");
            imageView.setImageResource(R.drawable.annet_chat_male);
        } else if (SessionCache.getUserId().equals(sessionId)) {
            loadFace(CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(sessionId).getHeadIconUrl(), imageView);
        }
    }

    /**
     * Right text holder: the views used by bindRightText for text, avatar and send status.
     */
    private void initRightTextHolder(RightTextHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.textView = convertView.findViewById(R.id.tv_msg_text);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Received medical record card. Unlike the sent card, the patient name starts empty rather
     * than from the record title, so an unparsable payload always shows the case_history string.
     */
    private void bindLeftRecord(LeftRecordHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String nickName = message.getMsgName();
        String name = getDisplayName(sessionId, nickName);
        String consultFee = message.getRecordFee();
        UiHelper.setTextViewValue(holder.timeView, time);
        String patientName = "";
        CustomRecordBean customRecordBean = JsonBeanParser.parseBean(message.getRecordMessage(), CustomRecordBean.class);
        if (customRecordBean != null) {
            patientName = customRecordBean.getPatientName();
        } else {
            Logger.logInfo("showLeftRecordViewHolder ---- customRecordBean == null");
        }
        String fullName = CommonUtil.isEmpty(patientName) ? CommonUtil.getStringRes(R.string.case_history) : patientName + CommonUtil.getStringRes(R.string.ones_record);
        UiHelper.setTextViewValue(holder.patientNameView, fullName);
        if (CommonUtil.isEmpty(consultFee) || "0".equals(consultFee)) {
            holder.feeView.setVisibility(View.INVISIBLE);
            holder.coinIconView.setVisibility(View.INVISIBLE);
        } else {
            holder.feeView.setVisibility(View.VISIBLE);
            holder.coinIconView.setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(holder.feeView, "￥" + CommonUtil.formatMoney(consultFee));
        }
        // Sets the name and avatar through bindSenderInfo, using the name already resolved by
        // getDisplayName as its fallback.
        bindSenderInfo(message,name,headIconUrl,holder.faceView, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.faceView.setOnClickListener(view -> openUserDetail(message));
        holder.boxLayout.setOnClickListener(view -> openMedicalRecord(message));
        holder.boxLayout.setOnLongClickListener(view -> showTransmitPopup(message, 1));
    }

    /**
     * Left record holder: the patient name is read from the tv_receive_msg_name id, the same id
     * the right holder stores as nameView.
     */
    private void initLeftRecordHolder(LeftRecordHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.boxLayout = convertView.findViewById(R.id.rl_record_msg_box);
        holder.patientNameView = convertView.findViewById(R.id.tv_receive_msg_name);
        holder.messageView = convertView.findViewById(R.id.tv_receive_msg_message);
        holder.feeView = convertView.findViewById(R.id.tv_receive_msg_fee);
        holder.coinIconView = convertView.findViewById(R.id.iv_coin_yen_small);
        convertView.setTag(holder);
    }

    /**
     * Received voice row. With a local file, the duration shows, hidden with INVISIBLE when it is
     * 0, and the unread dot shows until the message is marked read. Tapping the bubble plays the
     * clip.
     */
    private void bindLeftVoice(final LeftVoiceHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String messageLocal = message.getMessageLocal();
        String name = getDisplayName(sessionId, nickName);
        UiHelper.setTextViewValue(holder.timeView, time);
        if (!CommonUtil.isEmpty(messageLocal)) {
            int voiceTime = message.getVoiceTime();
            UiHelper.setTextViewValue(holder.voiceTimeView, message.getVoiceTime() + "s");
            holder.voiceTimeView.setVisibility(voiceTime == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.newTipView.setVisibility(message.isVread() ? View.INVISIBLE : View.VISIBLE);
        }
        bindSenderInfo(message,name,headIconUrl,holder.faceView, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.bodyLayout.setOnClickListener(view -> playLeftVoice(holder, message));
        holder.faceView.setOnClickListener(view -> openUserDetail(message));

    }

    /**
     * Sets the sender name and avatar of received rows. Name priority is: the one fixed identifier
     * tested first, which gets the annet_anan string; then the matching consultation member
     * profile, where no match leaves the text as it was; then the user cards; and finally the name
     * passed in.
     */
    private void bindSenderInfo(MessageItem message, String name, String headIconUrl, ImageView imageView, TextView nameTextView) {
        String sessionId = message.getIdentify();
        if ("200061".equals(sessionId)) {
            UiHelper.setTextViewValue(nameTextView, CommonUtil.getStringRes(R.string.annet_anan));
        } else if (consultationMembers != null && consultationMembers.size() > 0) {
            List<TIMUserProfileBean> userProfileBeanList = ConsultationMessageHelper.convertToUserProfiles(consultationMembers);
            // An empty converted profile list returns here, before the avatar is set.
            if (userProfileBeanList == null || userProfileBeanList.size() < 1) return;
            for (TIMUserProfileBean userProfileBean : userProfileBeanList) {
                if (userProfileBean.getIdentifier().equals(message.getIdentify())) {
                    UiHelper.setTextViewValue(nameTextView, userProfileBean.getName());
                }
            }
        } else if (userCards != null && userCards.size() > 0) {
            // For each card before the match, a fallback name is written, and the loop breaks on
            // the match, so the match's name remains. With no match the fallback remains: the
            // passed name, or the cached user's name when the passed name is empty.
            for (UserCardBean userCard : userCards) {
                if (sessionId.equals(userCard.getUserId())) {
                    UiHelper.setTextViewValue(nameTextView, userCard.getName());
                    break;
                } else {
                    if (CommonUtil.isEmpty(name)) {
                            UiHelper.setTextViewValue(nameTextView, CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(sessionId).getName());
                    } else {
                        UiHelper.setTextViewValue(nameTextView, name);
                    }
                }
            }
        } else {
            UiHelper.setTextViewValue(nameTextView, name);
        }
        // Avatar: the signed-in user uses the cached base info URL. Otherwise the message's URL is
        // used. When that is empty, the friend cache's URL is used, and the cache must hold an
        // entry for the id because its result is used directly. With no id either, the default
        // avatar is shown.
        if (SessionCache.getUserId().equals(message.getIdentify())) {
            loadFace(CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(sessionId).getHeadIconUrl(), imageView);
        } else {
            if (CommonUtil.isEmpty(headIconUrl)) {
                Logger.logInfo("setMessageFaceName ---- StringUtil.StringisEmpty(headIconUrl)");
                if (CommonUtil.isEmpty(sessionId)) {
                    Logger.logInfo("setMessageFaceName ---- StringUtil.StringisEmpty(sessionId)");
                    imageView.setImageResource(R.drawable.annet_chat_male);
                } else {
                    FriendsBaseInfoBean userBean = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(sessionId);
                    String userHeadIconUrl = userBean.getHeadIconUrl();
                    loadFace(userHeadIconUrl, imageView);
                }
            } else {
                loadFace(headIconUrl, imageView);
            }
        }
    }

    /**
     * An empty URL sets the default male avatar directly. Otherwise the URL loads with that avatar
     * as placeholder.
     */
    private void loadFace(String headIconUrl, ImageView imageView) {
        if (CommonUtil.isEmpty(headIconUrl)) {
            Logger.logInfo("showFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            imageView.setImageResource(R.drawable.annet_chat_male);
        } else {
            UiHelper.loadImageWithPlaceholder(headIconUrl, imageView, R.drawable.annet_chat_male);
        }
    }

    /**
     * Received image row: the image loads from the local path, tapping it opens the gallery, and
     * tapping the avatar opens user details.
     */
    private void bindLeftImage(LeftImageHolder holder, MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String sessionId = message.getIdentify();
        String name = getDisplayName(sessionId, nickName);
        String messageLocal = message.getMessageLocal();
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.loadImageWithPlaceholder(messageLocal, holder.imageView, R.drawable.annet_chat_male);
        bindSenderInfo(message,name,headIconUrl,holder.faceView, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(view -> showBigImage(message));
        holder.faceView.setOnClickListener(view -> openUserDetail(message));
    }

    /**
     * Received text row. Tapping the text of a message linked to an audio/video room shows a toast
     * meaning "restart audio/video" and hands the message to ReinviteActivity. getAvMsg must be
     * non-null.
     */
    private void bindLeftText(LeftTextHolder holder, final MessageItem message, int position) {
        String time = DateUtil.formatChatTime(message.getDate());
        String nickName = message.getMsgName();
        String headIconUrl = message.getHeadIconUrl();
        String textMsg = message.getMessage();
        String sessionId = message.getIdentify();
        String name = getDisplayName(sessionId, nickName);
        UiHelper.setTextViewValue(holder.timeView, time);
        UiHelper.setTextViewValue(holder.textView, textMsg);
        bindSenderInfo(message,name,headIconUrl,holder.faceView, holder.nameView);
        holder.timeView.setVisibility(shouldShowTime(message, position) ? View.VISIBLE : View.GONE);
        holder.faceView.setOnClickListener(view -> openUserDetail(message));
        holder.textView.setOnClickListener(e -> {
            if (!message.getAvMsg().getAvRoomId().equals("")) {
                ToastUtil.show("重新发起音视频");
                ReinviteActivity.handleInviteMessage(message);
            }
        });
    }

    /**
     * Right record holder: it maps the same card ids as the left holder, plus the failure icon and
     * spinner.
     */
    private void initRightRecordHolder(RightRecordHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.boxLayout = convertView.findViewById(R.id.rl_record_msg_box);
        holder.nameView = convertView.findViewById(R.id.tv_receive_msg_name);
        holder.messageView = convertView.findViewById(R.id.tv_receive_msg_message);
        holder.feeView = convertView.findViewById(R.id.tv_receive_msg_fee);
        holder.coinIconView = convertView.findViewById(R.id.iv_coin_yen_small);
        holder.failView = convertView.findViewById(R.id.iv_fail);
        holder.progressBar = convertView.findViewById(R.id.pb_progress);
        convertView.setTag(holder);
    }

    /**
     * Left voice holder: it includes the unread dot view that bindLeftVoice and playLeftVoice
     * toggle.
     */
    private void initLeftVoiceHolder(LeftVoiceHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.voiceIconView = convertView.findViewById(R.id.iv_msg_voice);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        holder.newTipView = convertView.findViewById(R.id.iv_new_tip);
        holder.voiceTimeView = convertView.findViewById(R.id.tv_voice_time);
        convertView.setTag(holder);
    }

    /**
     * Same playback sequence as playRightVoice, using the left drawables. The unread dot is also
     * hidden at once, before the refresh triggered by markVoiceRead rebinds the row.
     */
    private void playLeftVoice(final LeftVoiceHolder holder, MessageItem message) {
        markVoiceRead(message);
        String filePath = message.getMessageLocal();
        if (!CommonUtil.isEmpty(filePath) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (voiceAnimation != null) {
                    voiceAnimation.stop();
                }
            }
            holder.voiceIconView.setBackgroundResource(R.drawable.translate_voice_play_left);
            holder.newTipView.setVisibility(View.INVISIBLE);
            voiceAnimation = (AnimationDrawable) holder.voiceIconView
                    .getBackground();
            voiceAnimation.setOneShot(false);
            voiceAnimation.start();
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.reset();
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            }
            mediaPlayer.setOnCompletionListener(mp -> {
                mp.stop();
                mp.reset();
                //播放结束后 播放动画停止
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
            });

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                //发生错误时重置播放器
                mp.reset();
                voiceAnimation.stop();
                holder.voiceIconView
                        .setBackgroundResource(R.drawable.annet_volume_left_grey_zero);
                return true;
            });
        }
    }

    /**
     * Synchronized on the adapter. It finds the message by id, sets the read flag on the list's
     * entry, persists the read state by message and session id, then refreshes so that rebinding
     * left voice rows hides their unread dot. An id not in the list changes nothing and writes
     * nothing.
     */
    private synchronized void markVoiceRead(final MessageItem message) {
        int index = indexOfMessage(message.getMsgId());
        if (index < 0 || index >= messages.size()) {
            return;
        }
        final MessageItem tempMessage = messages.get(index);
        tempMessage.setVread(true);
        messageStore.updateReadState(message.getMsgId(), message.getSessionId());
        notifyDataSetChanged();
    }

    /**
     * Does nothing if no sender instance exists. Otherwise status 1 is set first, so the row shows
     * its spinner, and then the same MessageItem is dispatched again.
     */
    private void resendMessage(final MessageItem message) {
        TimMessageSender messageSender = TimMessageSender.getInstance();
        if (messageSender == null) return;
        updateSendStatus(message.getMsgId(), 1);
        messageSender.dispatchMessageItem(message);
    }

    /**
     * Left text holder: the body layout is stored, but taps are attached to the text view itself.
     */
    private void initLeftTextHolder(LeftTextHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.textView = convertView.findViewById(R.id.tv_msg_text);
        holder.bodyLayout = convertView.findViewById(R.id.ll_message_body);
        convertView.setTag(holder);
    }

    /**
     * Left image holder: it has no body layout, so taps attach to the image and avatar views.
     */
    private void initLeftImageHolder(LeftImageHolder holder, View convertView, MessageItem message) {
        holder.timeView = convertView.findViewById(R.id.tv_time);
        holder.nameView = convertView.findViewById(R.id.tv_msg_name);
        holder.faceView = convertView.findViewById(R.id.iv_msg_face);
        holder.imageView = convertView.findViewById(R.id.iv_msg_image);
        convertView.setTag(holder);
    }

    /**
     * Opens the detail screen for a row's sender. The profile comes from the consultation members
     * when that list is set, from the user cards otherwise, and as a last resort is fetched from
     * the IM service for anyone but the signed-in user. The first two loops do not break, so
     * duplicate ids start one activity per match.
     */
    private void openUserDetail(final MessageItem message) {
        if (consultationMembers != null && consultationMembers.size() > 0) {
            List<TIMUserProfileBean> userProfileBeanList = ConsultationMessageHelper.convertToUserProfiles(consultationMembers);
            if (userProfileBeanList == null || userProfileBeanList.size() < 1) return;
            for (TIMUserProfileBean userProfileBean : userProfileBeanList) {
                if (userProfileBean.getIdentifier().equals(message.getIdentify())) {
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    intent.putExtra("user", userProfileBean);
                    intent.putExtra("userBeanType", "TIMUserProfileBean");
                    activity.startActivity(intent);
                }
            }
        } else if (userCards != null && userCards.size() > 0) {
            String sessionId = message.getIdentify();
            for (UserCardBean userCard : userCards) {
                if (sessionId.equals(userCard.getUserId())) {
                    Intent intent = new Intent(activity, UserDetailActivity.class);
                    // The card in userCards is changed in place: its face URL becomes the
                    // message's avatar URL before it is passed in the intent.
                    userCard.setFaceUrl(message.getHeadIconUrl());
                    intent.putExtra("user", userCard);
                    intent.putExtra("userBeanType", "UserCardBean");
                    activity.startActivity(intent);
                }
            }
        } else if (!SessionCache.getUserId().equals(message.getIdentify())) {
            fetchUserDetail(message);
        }
    }

    /**
     * Asynchronously fetches the sender's IM profile by identifier. Only the first returned
     * profile is used, and errors are logged with their code and text.
     */
    private void fetchUserDetail(MessageItem message) {
        if (message == null) {
            Logger.logInfo("goToUserDetail ---- message == null");
            return;
        }
        // The callback runs when the IM service answers, after this method has already returned.
        TIMValueCallBack<List<TIMUserProfile>> callBack = new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                handleProfiles(timUserProfiles);
            }

            // An empty or null profile list ends the flow silently.
            public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
                if (timUserProfiles != null && timUserProfiles.size() > 0) {
                    TIMUserProfile userProfile = timUserProfiles.get(0);
                    showUserDetail(userProfile);
                }
            }

            @Override
            public void onError(int i, String s) {
                Logger.logInfo("错误码 = " + i + "描述 = " + s);
            }
        };
        TencentImHelper.fetchUserProfile(message.getIdentify(), callBack);
    }

    /**
     * Looks up the user's base info by identifier, passing an empty second argument. A null result
     * is replaced by a bean built from the IM profile's id, nickname and face URL. An empty avatar
     * is filled from the IM face URL. Then the detail screen opens with the type tag
     * "UserBaseInfoBean".
     */
    private void showUserDetail(final TIMUserProfile timUserProfile) {
        if (timUserProfile == null) {
            Logger.logInfo("getUserDetail ---- userProfile == null");
            return;
        }
        TencentImHelper.searchUserByPhone(timUserProfile.getIdentifier(), "", new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // The result is cast to UserBaseInfoBean, so the callback must deliver that type
                // or null.
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) result;
                if (userBaseInfoBean == null) {
                    Logger.logInfo("getUserDetail ---- userBaseInfoBean == null");
                    userBaseInfoBean = new UserBaseInfoBean();
                    userBaseInfoBean.setUserId(timUserProfile.getIdentifier());
                    userBaseInfoBean.setName(timUserProfile.getNickName());
                    userBaseInfoBean.setHeadIconUrl(timUserProfile.getFaceUrl());
                }
                if (CommonUtil.isEmpty(userBaseInfoBean.getHeadIconUrl())) {
                    userBaseInfoBean.setHeadIconUrl(timUserProfile.getFaceUrl());
                }
                Intent intent = new Intent(activity, UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                activity.startActivity(intent);
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("getUserDetail ---- failCallBack ---- " + message);
            }
        });
    }

    /**
     * Opens the full-screen gallery of all images in this message's session. Entries equal to the
     * message's remote source or local path are replaced by the remote source, and the index of
     * the last such entry becomes "position". If none match, no position is put. An empty remote
     * source does nothing.
     */
    private void showBigImage(MessageItem message) {
        String filePath = message.getMessageSrc();
        if (!CommonUtil.isEmpty(filePath)) {
            List<String> imgUrlList = messageStore.getImgUrls(message.getSessionId());
            if (imgUrlList == null || imgUrlList.size() < 1) {
                Logger.logInfo("showBigImage ---- imgUrlList == null || imgUrlList.size() < 1");
                return;
            }
            Bundle bundle = new Bundle();
            for (int i = 0; i < imgUrlList.size(); i++) {
                if (imgUrlList.get(i).equals(filePath) || imgUrlList.get(i).equals(message.getMessageLocal())) {
                    imgUrlList.set(i, filePath);
                    bundle.putInt("position", i);
                }
            }
            // The cast requires the store to return an ArrayList. The list is changed in place by
            // the loop above before being passed.
            bundle.putStringArrayList("imgUrl", (ArrayList<String>) imgUrlList);
            Intent intent = new Intent(activity, ChatBigImgActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * For example, an empty nickname with id "u1": when the friend cache has no entry, or its name
     * is empty, the result is "u1". When it has name "Li", the result is "Li". An empty id with an
     * empty nickname gives "".
     */
    private String getDisplayName(String sessionId, String showName) {
        String name;
        if (!CommonUtil.isEmpty(showName)) {
            name = showName;
        } else if (CommonUtil.isEmpty(sessionId)) {
            Logger.logInfo("getNameByUserId ---- StringUtil.StringisEmpty(sessionId) 返回 空字符串");
            name = "";
        } else {
            FriendsBaseInfoBean userBean = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(sessionId);
            if (userBean == null) {
                Logger.logInfo("getNameByUserId ---- userBean == null 返回 sessionId");
                name = sessionId;
            } else {
                name = userBean.getName();
                if (CommonUtil.isEmpty(name)) {
                    Logger.logInfo("getNameByUserId ---- StringUtil.StringisEmpty(name)");
                    name = sessionId;
                }
            }
        }
        return name;
    }

    // 收到的消息使用左侧布局，发出的消息使用右侧布局
    @Override
    public int getItemViewType(int position) {
        final MessageItem message = messages.get(position);
        final boolean isReceived = message.isComMeg();
        final int msgType = message.getMsgType();
        int msgViewType;
        // Types 7 and 12 always use the centred info row (type 0), whatever the direction.
        // Otherwise type 1 maps to the text layouts (1 received, 5 sent), 2 to image (2, 6), 3 to
        // voice (3, 7), 4 to shared record (9, 10), 6 to record (4, 8), 8 to web info (11, 12), 9
        // to the info row (0) and 11 to medical news (13, 14).
        if (7 == msgType || 12 == msgType) {
            msgViewType = 0;
        } else if (isReceived) {
            switch (msgType) {
                case 1:
                    msgViewType = 1;
                    break;
                case 2:
                    msgViewType = 2;
                    break;
                case 3:
                    msgViewType = 3;
                    break;
                case 4:
                    msgViewType = 9;
                    break;
                case 6:
                    msgViewType = 4;
                    break;
                case 8:
                    msgViewType = 11;
                    break;
                case 9:
                    msgViewType = 0;
                    break;
                case 11:
                    msgViewType = 13;
                    break;
                // Any unlisted message type falls to view type 7, the sent voice layout, even for
                // received messages.
                default:
                    msgViewType = 7;
                    break;
            }
        } else {
            switch (msgType) {
                case 1:
                    msgViewType = 5;
                    break;
                case 2:
                    msgViewType = 6;
                    break;
                case 3:
                    msgViewType = 7;
                    break;
                case 4:
                    msgViewType = 10;
                    break;
                case 6:
                    msgViewType = 8;
                    break;
                case 8:
                    msgViewType = 12;
                    break;
                case 9:
                    msgViewType = 0;
                    break;
                case 11:
                    msgViewType = 14;
                    break;
                default:
                    msgViewType = 7;
                    break;
            }
        }
        return msgViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at 15, one more than the highest type getItemViewType returns (14). Otherwise
        // the list cannot keep a recycling pool per type.
        return 15;
    }

    /**
     * A null or empty list is ignored, keeping the previous one. A non-empty list is stored by
     * reference, so later changes to it show up on the next bind.
     */
    public void setConsultationMembers(List<ConsultationMember> consultationMembers) {
        if (consultationMembers != null && consultationMembers.size() >= 1) {
            this.consultationMembers = consultationMembers;
        }
    }

    /**
     * Same rule as setConsultationMembers: only a non-empty list replaces the stored one, and a
     * null or empty one is just logged.
     */
    public void setUserCards(List<UserCardBean> userCardList) {
        if (userCardList != null && userCardList.size() >= 1) {
            userCards = userCardList;
        } else {
            Logger.logInfo("setUserCardMembers ---- userCardList == null || userCardList.size() < ");
        }
    }

    /**
     * View references for the centred info row, filled once by initCustomInfoHolder and read on
     * each bind.
     */
    private class CustomInfoHolder {
        TextView timeView;
        TextView customInfoView;
    }

    /**
     * View references for the sent web info row, including the send-status views toggled by its
     * binder.
     */
    private class RightWebInfoHolder {
        TextView timeView;
        ImageView faceView;
        TextView textView;
        RelativeLayout bodyLayout;
        ImageView failView;
        ProgressBar progressBar;
    }

    /**
     * View references for the sent medical news card.
     */
    private class RightMedicalConsultHolder {
        TextView timeView;
        ImageView faceView;
        TextView urlView;
        ImageView imageView;
        LinearLayout bodyLayout;
        ImageView failView;
        ProgressBar progressBar;
    }

    /**
     * View references for the received medical news card. It has a name view and no send-status
     * views.
     */
    private class LeftMedicalConsultHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        TextView urlView;
        ImageView imageView;
        LinearLayout bodyLayout;
    }

    private class LeftWebInfoHolder {
        TextView timeView;
        TextView nameView;
        /**
         * Holds the avatar view of a received web info row, despite its name.
         */
        ImageView rightInfoHolder;
        TextView textView;
        RelativeLayout bodyLayout;
    }

    /**
     * View references for the sent shared patient record card.
     */
    private class RightShareRecordHolder {
        TextView timeView;
        ImageView faceView;
        RelativeLayout boxLayout;
        TextView patientNameView;
        TextView bedNumView;
        ImageView genderView;
        TextView ageView;
        TextView deptView;
        TextView inHospitalNoView;
        ProgressBar progressBar;
        ImageView failView;
        TextView orgNameView;
    }

    /**
     * View references for the sent medical record card. nameView here shows the card title.
     */
    private class RightRecordHolder {
        TextView timeView;
        ImageView faceView;
        RelativeLayout boxLayout;
        TextView nameView;
        TextView messageView;
        TextView feeView;
        ImageView coinIconView;
        ProgressBar progressBar;
        ImageView failView;
    }

    /**
     * View references for the received shared patient record card.
     */
    private class LeftShareRecordHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        RelativeLayout boxLayout;
        TextView patientNameView;
        TextView bedNumView;
        TextView ageView;
        ImageView genderView;
        TextView deptView;
        TextView inHospitalNoView;
        TextView orgNameView;
    }

    /**
     * View references for the sent image row.
     */
    private class RightImageHolder {
        TextView timeView;
        ImageView faceView;
        ImageView imageView;
        ProgressBar progressBar;
        ImageView failView;
    }

    /**
     * View references for the sent voice row.
     */
    private class RightVoiceHolder {
        TextView timeView;
        ImageView faceView;
        ImageView voiceIconView;
        TextView voiceTimeView;
        LinearLayout bodyLayout;
        ProgressBar progressBar;
        ImageView failView;
    }

    /**
     * View references for the sent text row.
     */
    private class RightTextHolder {
        TextView timeView;
        ImageView faceView;
        TextView textView;
        LinearLayout bodyLayout;
        ProgressBar progressBar;
        ImageView failView;
    }

    /**
     * View references for the received medical record card.
     */
    private class LeftRecordHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        RelativeLayout boxLayout;
        TextView patientNameView;
        TextView messageView;
        TextView feeView;
        ImageView coinIconView;
    }

    /**
     * View references for the received image row.
     */
    private class LeftImageHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        ImageView imageView;
    }

    /**
     * View references for the received voice row, including the unread dot.
     */
    private class LeftVoiceHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        ImageView voiceIconView;
        ImageView newTipView;
        TextView voiceTimeView;
        LinearLayout bodyLayout;
    }

    /**
     * View references for the received text row.
     */
    private class LeftTextHolder {
        TextView timeView;
        TextView nameView;
        ImageView faceView;
        TextView textView;
        LinearLayout bodyLayout;
    }

    /**
     * Shows the forward popup for a record row, and returns true on every path so the long press
     * is consumed and no click follows. The popup fills the screen at the bottom of the activity's
     * content view with 0.8 dim. messageType 0 means shared record and 1 means medical record.
     */
    private boolean showTransmitPopup(MessageItem message, int messageType) {
        if (popupDialog != null && popupDialog.isShowing()) {
            return true;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.trans_popup_window, null);
        Button transmitButton = (Button) view.findViewById(R.id.btn_transmit);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        transmitButton.setText(R.string.trans_record);
        // Forwarding starts first and the popup is dismissed right after. Forward loading is
        // asynchronous, so the popup closes before the next screen opens.
        transmitButton.setOnClickListener(v -> {
            dispatchTransmit(message, messageType);
            dismissTransmitPopup();
        });
        cancelButton.setOnClickListener(view1 -> dismissTransmitPopup());
        popupDialog = new ActionPopup.Builder(activity)
                .setContentView(view)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f)
                .setAnimationStyle(R.style.AnimUp)
                .build();
        popupDialog.showAtLocation(activity.contentView, Gravity.BOTTOM, 0, 0);
        return true;
    }

    /**
     * Type 0 forwards a shared patient record and type 1 a medical record. Any other value does
     * nothing.
     */
    private void dispatchTransmit(MessageItem message, int type) {
        if (type == 0) {
            forwardHospitalRecord(message);
        } else if (1 == type) {
            forwardMedicalRecord(message);
        }
    }

    /**
     * Loads the hospital account for the record's org code. In the callback it copies the record's
     * patient fields into that hospital's focus patient, then opens member selection with mode 200
     * and both beans. A failure message is logged and shown as a toast.
     */
    private void forwardHospitalRecord(MessageItem message) {
        ShareRecordBean shareRecord = JsonBeanParser.parseBean(message.getRecordMessage(), ShareRecordBean.class);
        if (shareRecord != null) {
            HospitalRepository.getInstance().loadDataAccount(shareRecord.getOrgCode(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // The result is cast to NewHospitalBean, and its focus patient must be
                    // non-null because it is written to directly.
                    NewHospitalBean hospitalBean = (NewHospitalBean) result;
                    PatientBean focusPatient = hospitalBean.getFocusPatient();
                    focusPatient.setDeptName(shareRecord.getDeptName());
                    focusPatient.setPatientName(shareRecord.getName());
                    focusPatient.setGender(shareRecord.getGender());
                    focusPatient.setAge(shareRecord.getAge());
                    focusPatient.setBedNo(shareRecord.getBedNum());
                    focusPatient.setPatientSno(shareRecord.getPatientSno());
                    focusPatient.setPatientNo(shareRecord.getPatientNo());
                    focusPatient.setTreatType(shareRecord.getTreattype());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hospital", hospitalBean);
                    bundle.putSerializable("patient", focusPatient);
                    bundle.putInt("mode", 200);
                    intent.putExtras(bundle);
                    intent.setClass(activity, SelectGroupMemberActivity.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onMessage(String message) {
                    Logger.logInfo(message);
                    ToastUtil.show(message);
                }
            });
        }
    }

    /**
     * Loads the full medical record by the id in the CustomRecordBean payload and opens member
     * selection with mode 5 for a result under request code 123. A null record is ignored, and a
     * failure is logged and shown as a toast.
     */
    private void forwardMedicalRecord(MessageItem message) {
        CustomRecordBean customRecordBean = JsonBeanParser.parseBean(message.getRecordMessage(), CustomRecordBean.class);
        if (customRecordBean == null) {
            Logger.logInfo("getMedicalRedirectInfo ---- customRecordBean == null");
            return;
        }
        MedicalRecordRepository.getInstance().loadMedicalInfo(customRecordBean.getMedicalId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                MedicalRecordBean med = (MedicalRecordBean) result;
                if (med != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, SelectGroupMemberActivity.class);
                    intent.putExtra("mode", 5);
                    intent.putExtra("medicalRecordBean", med);
                    activity.startActivityForResult(intent, 123);
                }
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(message);
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Safe to call twice: it dismisses only while the popup is showing.
     */
    private void dismissTransmitPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    /**
     * Shows a loading dialog, loads the medical record by id, and opens it in the record screen
     * with record mode 3. The loading dialog closes when a MedicalRecordBean arrives or when a
     * failure message comes back, which is also shown as a toast.
     */
    private void openMedicalRecord(MessageItem message) {
        CustomRecordBean customRecordBean = JsonBeanParser.parseBean(message.getRecordMessage(), CustomRecordBean.class);
        if (customRecordBean == null) {
            Logger.logInfo("getMedicalRedirectInfo ---- customRecordBean == null");
            return;
        }
        DialogUtil.showLoading(activity);
        MedicalRecordRepository.getInstance().loadMedicalInfo(customRecordBean.getMedicalId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof MedicalRecordBean) {
                    DialogUtil.dismissLoading();
                    MedicalRecordBean bean = (MedicalRecordBean) result;
                    bean.setRECORD_MODE(3);

                    Intent intent = new Intent(activity, MedicalRecordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("medicalRecordBean", bean);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissLoading();
                ToastUtil.show(message);
            }
        });
    }
}
