/*
 * Shows the incoming audio/video call screen: it reads the caller and call type from the launching
 * intent, fills in the name, avatar and tip text, then rings and vibrates according to the
 * chatMsgOption preferences while a one-second timer counts toward a timeout. The profile lookup
 * and the timer both post to messageHandler, which updates the name on the main thread or ends the
 * screen after about a minute. Accept, reject, Back, leaving the screen and the timeout all stop
 * the timer, ringtone and vibration before finishing. Accept opens the chat for the session and
 * may enter the AV room, and reject sends a busy message to the sessionId account.
 */
package com.elviro.annetconsultation.av.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.ui.AudioPlayer;
import com.elviro.annetconsultation.ui.PrefsUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.NetworkUtils;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 有两个功能，一个是屏蔽home键，另外是播放振铃
 *
 */
public class CallInVedioLodingWindows extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView acceptButton, rejectButton;
    private TextView userNameView, waitTipView, avTypeView;
    private ImageView userFaceView;
    /**
     * Daemon timer created in onCreate that drives ringTask once per second; it is cancelled by
     * onClick, by the timeout branch and by onUserLeaveHint.
     */
    private Timer waitTimer;
    /**
     * Ticks counted since the timer started; it is only changed on the handler, so the timer
     * thread never writes it directly.
     */
    private int waitSeconds;
    private QavsdkControl avControl;
    private String roomNum = "";
    /**
     * Selects the tip text and the sessionType passed to the chat. Values 0, 1 and 2 are handled,
     * and 2 also takes the caller name from the consultation extra instead of a profile lookup.
     */
    private int callType;
    private String sessionId;
    private View rootView;
    /**
     * Assigned only when the shake preference is on, so it stays null otherwise, and stopVibration
     * checks for that.
     */
    private Vibrator vibrator;
    private String senderId;
    private FriendsBaseInfoBean friendInfo;

    /**
     * Created while the activity is constructed on the main thread, so the IM callback and the
     * timer thread hand their UI work to it. Message what 0 carries a TIMUserProfile to display,
     * and what 1 is one timer tick.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                TIMUserProfile timUserProfile = (TIMUserProfile) msg.obj;
                if (userNameView == null) {
                    userNameView = (TextView) findViewById(R.id.tv_user_name);
                }
                String nickName = timUserProfile.getNickName();
                String name = friendInfo.getName();
                // The name falls back from the profile nickname to the locally cached friend name,
                // then to the raw senderId; an empty nickname with a cached name shows the cached
                // name.
                if (CommonUtil.isEmpty(nickName)) {
                    if (!CommonUtil.isEmpty(name)) {
                        nickName = name;
                    } else {
                        nickName = senderId;
                    }
                }
                UiHelper.setTextViewValue(userNameView, nickName);
            } else if (1 == msg.what) {
                waitSeconds++;
                // The first tick comes one second after onCreate, so the 61st tick, about 61
                // seconds in, is the first with waitSeconds above 60. It ends the screen without
                // sending anything to the caller.
                if (waitSeconds > 60) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.time_out_no_people));
                    waitTimer.cancel();
                    AudioPlayer.stopPlayback();
                    stopVibration();
                    finish();
                }
            }
        }
    };


    /**
     * Runs on the Timer's background thread, so it only posts a what=1 message instead of touching
     * views.
     */
    TimerTask ringTask = new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);
        }
    };

    /**
     * 加载界面，只负责界面加载工作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_in_answer_reject_layout);
        // loadCallInfo below must run before initView, which reads the callType, senderId,
        // sessionId and friendInfo that it sets.
        context = this;
        //加载呼叫信息
        loadCallInfo();
        //初始化各个按钮
        initView();
        // 在屏蔽home键的同时提亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 开始播放来电铃声
        SharedPreferences perferences = PrefsUtils.getPreferences(CCPApplication.getInstance(), "chatMsgOption");
        // Both preferences default to true, so a missing setting still rings and vibrates. If the
        // call_in.aac asset cannot be opened, the IOException is only printed and the call
        // continues without sound.
        if (perferences.getBoolean("sound", true)) {
            AssetManager mgr = getAssets();
            AssetFileDescriptor callinMusic;
            try {
                callinMusic = mgr.openFd("call_in.aac");
                AudioPlayer.playAsset(callinMusic);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        if (perferences.getBoolean("shake", true)) {
            vibrator = (Vibrator) getSystemService(CallInVedioLodingWindows.this.VIBRATOR_SERVICE);
            // The pattern in milliseconds alternates off and on and starts with a 200 ms pause.
            // Repeat index 2 loops from the second pause, giving an 800 ms buzz every second until
            // it is cancelled; the timer below then fires first after 1000 ms and every 1000 ms
            // after that.
            long[] patter = {200, 800, 200, 800};
            vibrator.vibrate(patter, 2);
        }
        waitTimer = new Timer(true);
        waitTimer.schedule(ringTask, 1000L, 1000L);
    }

    /**
     * 停止振动
     */
    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 从意图获取到参数，取出其中的呼叫信息
     */
    private void loadCallInfo() {
        // The extras are read as strings; callType is converted with CommonUtil.toInt instead of
        // being read as an int extra.
        Intent intent = getIntent();
        roomNum = intent.getStringExtra("roomNum");
        sessionId = intent.getStringExtra("sessionId");
        callType = CommonUtil.toInt(intent.getStringExtra("callType"));
        senderId = intent.getStringExtra("senderId");
        friendInfo = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(senderId);
        // The remote profile lookup is skipped for consultation calls (type 2), whose name comes
        // from the consultation in initView, and for an empty senderId.
        if (!CommonUtil.isEmpty(senderId) && callType != 2) {
            TIMValueCallBack<List<TIMUserProfile>> valueCallBack = new TIMValueCallBack<List<TIMUserProfile>>() {

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    handleProfiles(timUserProfiles);
                }

                // Runs from the IM SDK callback. Each profile becomes its own what=0 message, so
                // with several profiles the last one handled sets the displayed name.
                public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
                    for (TIMUserProfile timUserProfile : timUserProfiles) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = timUserProfile;
                        messageHandler.sendMessage(message);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Logger.logInfo("错误码 = " + i + "描述 = " + s);
                }
            };
            TencentImHelper.fetchUserProfile(senderId, valueCallBack);
        }
    }

    /**
     * 初始化各个按钮
     */
    private void initView() {
        rootView = findViewById(R.id.rl_call_in_answer);
        rejectButton = (ImageView) findViewById(R.id.iv_callin_reject);
        acceptButton = (ImageView) findViewById(R.id.iv_callin_accept);
        avTypeView = (TextView) findViewById(R.id.tv_av_type);
        rejectButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        userFaceView = (ImageView) findViewById(R.id.iv_user_face);
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        waitTipView = (TextView) findViewById(R.id.tv_wait_answer);
        // For type 2 the caller's display name comes from the consultation passed in the intent,
        // and sessionId is used when that lookup is empty.
        if (callType == 2) {
            Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
            String userNameById = consultation.getUserNameById(senderId);
            if (CommonUtil.isEmpty(userNameById)) {
                userNameById = sessionId;
            }
            userNameView.setText(userNameById);
        }

        if (callType == 1) {
            waitTipView.setText(R.string.typeGroupTip);
        } else if (callType == 2) {
            waitTipView.setText(R.string.typeConsultationTip);
            avTypeView.setVisibility(View.VISIBLE);
        } else if (callType == 0) {
            waitTipView.setText(R.string.typeSingleTip);
        }
        // The avatar comes from the cached friend record. An empty URL shows the default drawable
        // directly; otherwise the same drawable serves as the placeholder while the image loads.
        String headIconUrl = friendInfo.getHeadIconUrl();
        if (CommonUtil.isEmpty(headIconUrl))
            userFaceView.setImageResource(R.drawable.annet_chat_male);
        else
            UiHelper.loadImageWithPlaceholder(headIconUrl, userFaceView, R.drawable.annet_chat_male);
    }

    @Override
    public void onClick(View v) {
        // Ringing stops before the branch, so it ends for both buttons, including a reject
        // triggered by Back.
        waitTimer.cancel();
        AudioPlayer.stopPlayback();
        stopVibration();
        switch (v.getId()) {
            case R.id.iv_callin_accept:
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.answer_av));
                // Leaves any current video room and asks ActivityStack to finish open ChatActivity
                // and ConsultationMedicalMainActivity screens before the new chat is started.
                CCPApplication.getInstance().exitVideoRoom();
                ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
                ActivityStack.getInstance().finishActivity(ConsultationMedicalMainActivity.class.getSimpleName());
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("sessionId", sessionId);
                // sessionType mirrors callType; any other callType starts the chat with no
                // sessionType extra.
                if (callType == 1) {
                    intent.putExtra("sessionType", 1);
                } else if (callType == 2) {
                    Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
                    intent.putExtra("consultation", consultation);
                    consultation.setInSameScreen(2);
                    intent.putExtra("sessionType", 2);
                } else if (callType == 0) {
                    intent.putExtra("sessionType", 0);
                }
                startActivity(intent);
                // The room is entered only with a network connection and a roomNum that converts
                // to a non-zero int; otherwise the chat opens without the video screen.
                avControl = ((CCPApplication) getApplication()).getAvSession();
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    int roomId = CommonUtil.toInt(roomNum);
                    if (roomId != 0) {
                        // The TRAE start is skipped when any link of the AV context chain is
                        // missing, but the invite and the video screen still go ahead.
                        if (avControl != null && avControl.getAvContext() != null && avControl.getAvContext().getAudioCtrl() != null) {
                            // 启动trae服务
                            avControl.getAvContext().getAudioCtrl().startTRAEService();
                        }
                        // An empty id enters the room oneself; the video screen then opens over the chat.
                        avControl.inviteMember(roomId, "");
                        ((CCPApplication) getApplication()).startAvActivity(sessionId);
                    }
                }
                finish();
                break;

            case R.id.iv_callin_reject:
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.refuse_answer));
                // 主动发送拒绝接听通道
                sendRejectMessage();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 发送拒绝接听消息
     */
    private void sendRejectMessage() {
        // sessionId is used as the C2C peer account whatever the callType, so the reject always
        // goes to a one-to-one conversation with that account.
        String peer = sessionId;
        final TIMConversation con = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                peer);                      //会话对方账号
        //多条消息组合成一条消息发送
        TIMMessage msg = new TIMMessage();
        //添加自定义内容
        TIMCustomElem elem = new TIMCustomElem();
        TIMCustomElem elem2 = new TIMCustomElem();
        // Elements keep the order in which they are added: the marker comes first, then the busy
        // status.
        elem.setData("ConsultationVideoOrAudio".getBytes());
        elem2.setData("video.busy".getBytes());
        msg.addElement(elem);
        msg.addElement(elem2);
        TencentMessageManager.getInstance().sendMessage(con, msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                Logger.logErrorCode(code, desc);
            }

            @Override
            public void onSuccess(TIMMessage TIMMessage) {//发送消息成功
                handleSendSuccess(TIMMessage);
            }

            public void handleSendSuccess(TIMMessage message) {
                Logger.logInfo("发送拒绝接听消息成功！");
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back acts as a reject and sends the busy message. Returning true consumes every key-up,
        // so Back never reaches the default handler that would simply finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            rejectButton.performClick();
        }
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        Logger.logInfo(CallInVedioLodingWindows.class, "onUserLeaveHint");
        super.onUserLeaveHint();
        waitTimer.cancel();
        AudioPlayer.stopPlayback();
        stopVibration();
        finish();
    }
}
