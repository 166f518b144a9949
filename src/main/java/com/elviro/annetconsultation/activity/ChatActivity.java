/*
 * Runs one conversation screen around a single `messages` list that `ChatMessageAdapter` renders.
 * On creation, `initChatViews` builds the adapter, `readSession` resolves the session id, type and
 * optional consultation from the intent, and `loadHistory` fills the list from the consultation
 * DAO. This order matters because `readSession` hands members to the adapter, and the history
 * lookup is keyed by the session id. Every outgoing path (text, voice, picked images, record
 * share, custom record, referral) ends in `showSent`. Incoming messages arrive through the
 * EventBus subscriber, and send-status updates arrive through a static listener. Both
 * registrations are undone in `onDestroy`.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.patientlistnew.PatientListNewActivity;
import com.elviro.annetconsultation.adapter.ChatMessageAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.ConsultationMessageHelper;
import com.elviro.annetconsultation.engine.event.ResultBox;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.tencent.TimMessageSender;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMElemType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面：单聊(0)、群聊(1)、会诊(2)、转会诊(3)、病历讨论(4)。
 * 文字、图片、语音消息和病历分享经 TimMessageSender 发送，收到的消息经 EventBus 的 ResultBox 到达。
 */
public class ChatActivity extends IMBaseActivity implements View.OnClickListener {

    /**
     * Request codes for the four child screens handled in `onActivityResult`. `REQUEST_PATIENT` is
     * the first step of a chain that continues with `REQUEST_RECORD_CONFIRM`.
     */
    private static final int REQUEST_IMAGE = 14;
    private static final int REQUEST_PATIENT = 200;
    private static final int REQUEST_RECORD_CONFIRM = 300;
    private static final int REQUEST_REFERRAL = 500;

    /**
     * 根布局，消息操作弹窗以它为锚点
     */
    public View contentView;
    private ListView messageListView;
    private EditText messageInput;
    private Button recordVoiceButton;
    private View morePanel;

    /**
     * The activity owns this list and the adapter renders the same instance. `loadHistory`
     * therefore clears and refills it in place rather than replacing it.
     */
    private final List<MessageItem> messages = new ArrayList<>();
    private ChatMessageAdapter adapter;
    /**
     * The key for the DAO lookups, for every send call, and for filtering incoming events;
     * `onNewIntent` can change it.
     */
    private String sessionId;
    /**
     * Chooses where the title comes from and whether the group-info icon is shown.
     */
    private int sessionType;
    private Consultation consultation;
    /**
     * Keeps the record picker's selection across the `RecordConfirmActivity` round trip, because
     * it is re-attached to the confirm result before sharing.
     */
    private PatientBean sharePatient;
    private NewHospitalBean shareHospital;

    /**
     * Non-null only while a recording is in progress; `stopRecording` treats null as nothing to
     * stop.
     */
    private MediaRecorder mediaRecorder;
    private File voiceFile;
    private long recordStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setActivity(this);
        initChatViews();
        readSession(getIntent());
        loadHistory();
        EventBus.getDefault().register(this);
        // The listener is set through a static setter and cleared in `onDestroy`. `runOnUiThread`
        // makes the adapter update run on the main thread whichever thread the callback uses.
        TencentMessageManager.setStatusListener(message -> runOnUiThread(() -> {
            if (adapter != null && message.getMsgId() != null) {
                adapter.updateSendStatus(message.getMsgId(), message.getIsSuccessSend());
            }
        }));
        // Shares are handled only on first creation, so recreating the activity after a
        // configuration change does not send the same share again.
        if (savedInstanceState == null) {
            handleShareExtras(getIntent());
        }
    }

    private void initChatViews() {
        initViews();
        contentView = findViewById(R.id.ll_chat_root);
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        messageListView = (ListView) findViewById(R.id.lv_chat_messages);
        messageInput = (EditText) findViewById(R.id.et_chat_input);
        recordVoiceButton = (Button) findViewById(R.id.btn_chat_record_voice);
        morePanel = findViewById(R.id.ll_chat_more);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        findViewById(R.id.iv_chat_voice).setOnClickListener(this);
        findViewById(R.id.iv_chat_more).setOnClickListener(this);
        findViewById(R.id.tv_chat_more_image).setOnClickListener(this);
        findViewById(R.id.tv_chat_more_record).setOnClickListener(this);
        findViewById(R.id.tv_chat_more_referral).setOnClickListener(this);
        // Press starts recording, release stops and sends, and a cancelled gesture stops and
        // discards. Returning true consumes ACTION_DOWN, which the button needs in order to
        // receive the later UP or CANCEL.
        recordVoiceButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecording();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                stopRecording(true);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording(false);
            }
            return true;
        });
        // The adapter must exist before `readSession` runs, because that method passes
        // consultation members to it.
        adapter = new ChatMessageAdapter(messages, this);
        messageListView.setAdapter(adapter);
    }

    private void readSession(Intent intent) {
        sessionId = intent.getStringExtra("sessionId");
        // When the intent has no `sessionType` extra, the type is derived from the session id
        // instead.
        sessionType = intent.getIntExtra("sessionType", CommonUtil.getConversationTypeFromId(sessionId));
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        // The consultation's session id is used only when no explicit `sessionId` extra was given.
        if (consultation != null && CommonUtil.isEmpty(sessionId)) {
            sessionId = consultation.getSessionId();
        }
        titleText.setText(sessionTitle());
        // The group-info icon appears only for types 1 and 4. INVISIBLE rather than GONE keeps the
        // header layout unchanged.
        rightIcon.setVisibility(sessionType == 1 || sessionType == 4 ? View.VISIBLE : View.INVISIBLE);
        if (consultation != null && consultation.getMembers() != null) {
            adapter.setConsultationMembers(consultation.getMembers());
            new ConsultationMessageHelper().showChatMembers(consultation, consultation.getMembers(), this);
        }
    }

    /**
     * Falls back in order: consultation title, then a fixed title for one specific id, then the
     * cached friend name for type 0 or the stored group name for other types, then the raw id. For
     * example, a type 0 session with no cached friend is titled with its own id, and a null id
     * gives an empty title.
     */
    private String sessionTitle() {
        if (consultation != null && !CommonUtil.isEmpty(consultation.getTitle())) {
            return consultation.getTitle();
        }
        if ("200061".equals(sessionId)) {
            return CommonUtil.getStringRes(R.string.annet_anan);
        }
        if (sessionType == 0) {
            FriendsBaseInfoBean friend = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByUserId(sessionId);
            if (friend != null && !CommonUtil.isEmpty(friend.getName())) {
                return friend.getName();
            }
        } else {
            String groupName = DaoManager.getInstance().getGroupDao().getGroupName(sessionId);
            if (!CommonUtil.isEmpty(groupName)) {
                return groupName;
            }
        }
        return sessionId == null ? "" : sessionId;
    }

    /**
     * With an empty session id the list stays empty, but the adapter is still refreshed and
     * scrolled.
     */
    private void loadHistory() {
        messages.clear();
        if (!CommonUtil.isEmpty(sessionId)) {
            List<MessageItem> history = DaoManager.getInstance().getConsultationDao().getAllMsgs(sessionId);
            if (history != null) {
                messages.addAll(history);
            }
            // Resetting the unread count here marks the conversation as read when it is opened.
            DaoManager.getInstance().getConsultationDao().clearNewCount(sessionId);
        }
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * 处理其他界面带来的待发送内容：病历分享、自定义病历、检查报告、转诊说明
     */
    private void handleShareExtras(Intent intent) {
        PatientBean patient = (PatientBean) intent.getSerializableExtra("patient");
        NewHospitalBean hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        String token = intent.getStringExtra("shareRecordToken");
        // A record share is sent only when all four inputs are present: patient, hospital, a true
        // `confirm` flag and a non-empty token.
        if (patient != null && hospital != null && intent.getBooleanExtra("confirm", false) && !CommonUtil.isEmpty(token)) {
            // 本界面的病历确认返回毫秒数，病历讨论组转来的是时间段文字
            long validTime = intent.getLongExtra("selectTime", CommonUtil.getTimeRangeMillis(intent.getStringExtra("selectTime")));
            // `getLongExtra` returns its default when `selectTime` is missing or stored as text,
            // so the parsed text range is used only in that case.
            showSent(TimMessageSender.getInstance().sendShareRecord(patient, hospital, token, validTime, sessionId));
        }
        // Independent of the record share above, so one intent can produce both messages.
        MedicalRecordBean record = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        if (record != null) {
            showSent(TimMessageSender.getInstance().sendCustomRecord(record, sessionId));
        }
        String report = intent.getStringExtra("report");
        String conclusion = intent.getStringExtra("conclusion");
        // Report and conclusion are not sent; they are joined into the input box for the user to
        // edit. Report "A" with conclusion "B" gives "A\nB", while a conclusion alone gives "B"
        // with no leading newline.
        StringBuilder text = new StringBuilder();
        if (!CommonUtil.isEmpty(report)) {
            text.append(report);
        }
        if (!CommonUtil.isEmpty(conclusion)) {
            text.append(text.length() > 0 ? "\n" : "").append(conclusion);
        }
        if (text.length() > 0) {
            messageInput.setText(text);
            // Places the cursor after the inserted text.
            messageInput.setSelection(text.length());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newSessionId = intent.getStringExtra("sessionId");
        // Switches conversations only for a non-empty id that differs from the current one;
        // otherwise the loaded history stays. `setIntent` makes later `getIntent` calls see the
        // new session.
        if (!CommonUtil.isEmpty(newSessionId) && !newSessionId.equals(sessionId)) {
            setIntent(intent);
            readSession(intent);
            loadHistory();
        }
        // Runs whether or not the session changed, so any share goes to whichever session is
        // current after the check.
        handleShareExtras(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                openGroupInfo();
                break;
            case R.id.btn_chat_send:
                sendText();
                break;
            case R.id.iv_chat_voice:
                // Toggles between voice and text mode by swapping the visibility of the record
                // button and the input. The current mode is read from the button's visibility.
                boolean voiceMode = recordVoiceButton.getVisibility() != View.VISIBLE;
                recordVoiceButton.setVisibility(voiceMode ? View.VISIBLE : View.GONE);
                messageInput.setVisibility(voiceMode ? View.GONE : View.VISIBLE);
                break;
            case R.id.iv_chat_more:
                morePanel.setVisibility(morePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_chat_more_image:
                MatisseHelper.openPicker(this, REQUEST_IMAGE);
                break;
            case R.id.tv_chat_more_record:
                // The picker must answer with result code 200 for `onActivityResult` to continue
                // to the confirm step.
                startActivityForResult(new Intent(this, PatientListNewActivity.class).putExtra("isSelectRecord", true), REQUEST_PATIENT);
                break;
            case R.id.tv_chat_more_referral:
                startActivityForResult(new Intent(this, ReferralDialog.class), REQUEST_REFERRAL);
                break;
            default:
                break;
        }
    }

    /**
     * Passes the session id under both `id` and `session_id`, and passes the title currently
     * shown.
     */
    private void openGroupInfo() {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("id", sessionId);
        intent.putExtra("name", titleText.getText().toString());
        intent.putExtra("session_id", sessionId);
        startActivity(intent);
    }

    private void sendText() {
        String text = messageInput.getText().toString();
        // Whitespace-only input is ignored and left in the box. Other text is sent untrimmed.
        if (CommonUtil.isEmpty(text.trim())) {
            return;
        }
        messageInput.setText("");
        showSent(TimMessageSender.getInstance().sendTimMessage(this, sessionId, text, null));
    }

    /**
     * Every outgoing path funnels through here. A null item is dropped; otherwise the current
     * session id is stamped on it before it is appended and the list scrolls.
     */
    private void showSent(MessageItem item) {
        if (item == null) {
            return;
        }
        item.setSessionId(sessionId);
        adapter.addMessage(item);
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Skipping the empty case avoids selecting position -1.
        if (adapter.getCount() > 0) {
            messageListView.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * The output file is named by the current milliseconds with an `.amr` extension. The
     * `MediaRecorder` calls follow the order its state machine requires: source, format, output
     * file, encoder, prepare, start. On any failure the recorder is set back to null, so the
     * matching `stopRecording` does nothing.
     */
    private void startRecording() {
        File dir = new File(StorageDirs.voicePath);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.logInfo("无法创建语音目录：" + dir);
            return;
        }
        voiceFile = new File(dir, System.currentTimeMillis() + ".amr");
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The start time is taken after `start()` succeeds, so the measured duration covers
            // only actual recording.
            recordStartTime = System.currentTimeMillis();
            recordVoiceButton.setText(R.string.chat_release_to_send);
        } catch (Exception e) {
            Logger.logException(e);
            mediaRecorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (mediaRecorder == null) {
            return;
        }
        recordVoiceButton.setText(R.string.chat_press_to_talk);
        // Whole seconds, truncated: 1999 ms gives 1 and is sent, while 999 ms gives 0 and counts
        // as too short.
        int seconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
        try {
            // `stop()` throws a `RuntimeException` when no valid audio was captured. That case is
            // handled as a discard.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Logger.logException(e);
            send = false;
        }
        // The recorder is released whether or not `stop()` succeeded, and nulling it marks
        // recording as over.
        mediaRecorder.release();
        mediaRecorder = null;
        // Cancelled, failed and too-short recordings all delete the file. The toast appears only
        // for the too-short case.
        if (!send || seconds < 1) {
            if (seconds < 1) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.chat_voice_too_short));
            }
            voiceFile.delete();
            return;
        }
        // The measured seconds are sent as the sound message's duration.
        showSent(TimMessageSender.getInstance().sendTimFile(voiceFile.getAbsolutePath(), TIMElemType.Sound, sessionId, seconds, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns without data changes nothing here, whatever its result code.
        if (data == null) {
            return;
        }
        // Each picked image is sent as its own image message with duration 0, in the order the
        // picker returns them.
        if (requestCode == REQUEST_IMAGE) {
            morePanel.setVisibility(View.GONE);
            for (Uri uri : MatisseHelper.obtainResult(data)) {
                String path = MatisseHelper.getFilePath(this, uri);
                showSent(TimMessageSender.getInstance().sendTimFile(path, TIMElemType.Image, sessionId, 0, null));
            }
        } else if (requestCode == REQUEST_PATIENT && resultCode == 200) {
            sharePatient = (PatientBean) data.getSerializableExtra("selectPatient");
            shareHospital = (NewHospitalBean) data.getSerializableExtra("hospital");
            if (sharePatient != null && shareHospital != null) {
                Intent intent = new Intent(this, RecordConfirmActivity.class);
                intent.putExtra("selectPatient", sharePatient);
                intent.putExtra("hospital", shareHospital);
                startActivityForResult(intent, REQUEST_RECORD_CONFIRM);
            }
        } else if (requestCode == REQUEST_RECORD_CONFIRM && resultCode == 400) {
            morePanel.setVisibility(View.GONE);
            data.putExtra("patient", sharePatient);
            data.putExtra("hospital", shareHospital);
            handleShareExtras(data);
        } else if (requestCode == REQUEST_REFERRAL && resultCode == RESULT_OK) {
            morePanel.setVisibility(View.GONE);
            // A missing or empty referral text sends nothing but still hides the panel.
            String referral = data.getStringExtra("referralMessage");
            if (!CommonUtil.isEmpty(referral)) {
                showSent(TimMessageSender.getInstance().sendTimMessage(this, sessionId, referral, null));
            }
        }
    }

    /**
     * 收到本会话的新消息时加入列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultBox resultBox) {
        // `ThreadMode.MAIN` delivers this on the main thread. Only a `MessageItem` for the current
        // session is added; other values and sessions are ignored. Clearing the count keeps an
        // open conversation from accumulating unread messages.
        Object value = resultBox.getValue();
        if (value instanceof MessageItem && sessionId != null && sessionId.equals(((MessageItem) value).getSessionId())) {
            adapter.addMessage((MessageItem) value);
            DaoManager.getInstance().getConsultationDao().clearNewCount(sessionId);
            scrollToBottom();
        }
    }

    @Override
    protected void onGroupDismissed(String groupId) {
        // Closes only when the dismissed group is the conversation shown here.
        if (groupId != null && groupId.equals(sessionId)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.group_dismissed));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        TencentMessageManager.setStatusListener(null);
        // Frees the recorder if the screen is destroyed mid-recording, and frees the adapter's
        // player if voice playback created one.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (adapter.getMediaPlayer() != null) {
            adapter.getMediaPlayer().release();
        }
    }
}
