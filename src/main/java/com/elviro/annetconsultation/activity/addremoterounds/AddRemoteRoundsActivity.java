/*
 * Builds and submits a remote ward-round record for the patient held in FocusPatientCache. The
 * user can type text, dictate it, record voice clips and pick images, and each clip or image is
 * uploaded as soon as it is added. Tapping the header's right text collects the voice and image
 * attachments into remoteAttachments. If there is text or at least one attachment, it then opens
 * the handwriting screen. When that screen returns an attachment, it is appended and
 * submitRemoteRound posts the whole record, marks the patient and closes the screen. Recording
 * state (isRecording, recorder and the self-reposting volumeUpdater) must be torn down by
 * stopRecording, cancelRecording or onDestroy, and speech results arrive through EventBus between
 * onCreate and onDestroy.
 */
package com.elviro.annetconsultation.activity.addremoterounds;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalPresenter;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.RecordImageTypeAdapter2;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.bean.RemoteRoundAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.BigImageNavigator;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.AudioRecorder;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Serves as its own click and item listener and as the MVP view; the presenter type argument is
 * Object.
 */
public class AddRemoteRoundsActivity extends MVPBaseActivity<AddRemoteRoundsView,Object> implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,AddRemoteRoundsView{

    private EditText contentEdit;
    private LinearLayout voiceLayout;
    private LinearLayout recordingLayout;
    private ListView voiceList;
    private LinearLayout imageLayout;
    private GridView imageGrid;
    /**
     * Created with the activity, so it posts volumeUpdater back onto the thread that built the
     * activity.
     */
    private Handler handler = new Handler();
    private ImageView volumeLeft;
    private ImageView volumeRight;
    private TextView cancelText;
    private TextView confirmText;
    /**
     * Set true when recording starts and cleared on confirm or cancel; while it is true, speech
     * input and image picking refuse to start.
     */
    private boolean isRecording = false; //是否在录音
    private LinearLayout	speechLayout;

    private Chronometer recordTimer;
    /**
     * Rebuilt by every startRecording call, so it only ever names the clip currently being
     * recorded.
     */
    private File audioFile;         // 录音文件

    private AudioRecorder recorder;         // 录音控制类
    /**
     * Each run calls updateVolume, which posts this runnable again, so the loop continues until
     * removeCallbacks is called in stopRecording, cancelRecording or onDestroy.
     */
    private Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            updateVolume();
        }
    };
    private AttachmentAdapter voiceAdapter;
    private RecordImageTypeAdapter2 imageTypeAdapter;
    /**
     * Image groups shown by imageTypeAdapter; picker results are added here, and openHandWritten
     * sends only the first group.
     */
    private List<RecordImageTypeBean> imageTypes = new ArrayList<>();

    /**
     * This field is never assigned anywhere in the class, so onCreate does not call
     * loadExistingAttachments.
     */
    private Boolean loadExisting = false;           // 是否需要加载已有附件
    private Boolean isSubmitted = false;

    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    private NestListView imageTypeList;
    /**
     * openHandWritten rebuilds this list from scratch, onActivityResult adds the handwritten
     * attachment to it, and submitRemoteRound sends it.
     */
    private List<RemoteRoundAttachment> remoteAttachments=new ArrayList<>();
    /**
     * Request codes 100 and 101 belong to the image picker; this separate code routes the
     * handwriting screen's result in onActivityResult.
     */
    private int handWrittenRequestCode = 103;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_rounds);
        // Views and adapters must exist before loadExistingAttachments, which rebinds voiceList.
        initView();

        if (loadExisting) {
            loadExistingAttachments();
        }
        // Pairs with the unregister in onDestroy; onMessageEvent receives nothing until this runs.
        registerEventBus();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // Base-class setup runs before the inherited header views below are styled and given
        // listeners.
        super.initViews();
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(CommonUtil.getStringRes(R.string.submit_str));
        emrSummaryLayout.setVisibility(View.VISIBLE);
        emrTitle.setVisibility(View.GONE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.remote_rounds));
        UiHelper.setTextViewValue(patientName, FocusPatientCache.getPatientName());
        String tempBedName = FocusPatientCache.getBedNo();
        UiHelper.setBedNameText(patientBedId, tempBedName);
        UiHelper.setTextViewValue(patientAge, FocusPatientCache.getAge());
        backIcon.setOnClickListener(this);
        // The right text acts as the submit button; onClick routes it to openHandWritten.
        rightText.setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_remote_rounds);
        contentEdit.setOnClickListener(this);

        volumeLeft = (ImageView) findViewById(R.id.iv_record_voice_left);
        volumeLeft.setOnClickListener(this);
        recordTimer = (Chronometer) findViewById(R.id.record_cmt_time);
        recordTimer.setOnClickListener(this);
        volumeRight = (ImageView) findViewById(R.id.iv_record_voice_right);
        volumeRight.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.tv_record_voice_cancel);
        cancelText.setOnClickListener(this);
        confirmText = (TextView) findViewById(R.id.tv_record_voice_confirm);
        confirmText.setOnClickListener(this);
        recordingLayout = (LinearLayout) findViewById(R.id.ll_add_record_voice_ing);
        recordingLayout.setOnClickListener(this);
        speechLayout =(LinearLayout) findViewById(R.id.ll_remote_round_speech);
        speechLayout.setOnClickListener(this);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_add_record_voice);
        voiceLayout.setOnClickListener(this);
        imageGrid = (GridView) findViewById(R.id.gv_record_image);
        imageLayout = (LinearLayout) findViewById(R.id.ll_add_record_image);
        imageLayout.setOnClickListener(this);

        // 加载已有音频
        voiceList = (ListView) findViewById(R.id.lv_record_voice);
        // stopRecording adds clips to voiceAttachments and then calls notifyDataSetChanged on this
        // adapter, so the list and the adapter must stay paired, as handleLoadedAttachments keeps
        // them by replacing both together.
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceList.setAdapter(voiceAdapter);
        voiceList.setOnItemLongClickListener(this);
        // Item taps go to the adapter itself, whose MediaPlayer is released in onDestroy.
        voiceList.setOnItemClickListener(voiceAdapter);

        //加载影像
        imageTypeList = (NestListView) findViewById(R.id.lv_record_image_type_lst);

        // The guard keeps one adapter; later results are pushed to it through setItems instead of
        // by rebinding.
        if (imageTypeAdapter == null) {
            imageTypeAdapter = new RecordImageTypeAdapter2(AddRemoteRoundsActivity.this, imageTypes, R.layout.item_remote_images_type_gridview);
            imageTypeList.setAdapter(imageTypeAdapter);
        }
    }

    /**
     * Splits the attachments into voice and image groups, then starts a download. For each
     * downloaded item, it copies medicalAttachmentId from the listed entry with the same URL
     * before refreshing the matching list.
     */
    private void loadExistingAttachments() {
        final AttachmentManager attachmentManager = new AttachmentManager();
        final ArrayList<Attachment> attachments = null;
        if (attachments.size() != 0) {
            handleLoadedAttachments(attachmentManager, attachments);
            attachmentManager.startDownload(null,1, new AttachmentManager.DownloadCallback() {
                @Override
                public void onDownloaded(Attachment attachment) {
                    for (int i=0; i<attachments.size(); i++) {
                        if (attachment.getAttachmentUrl().equals(attachments.get(i).getAttachmentUrl())) {
                            attachment.setMedicalAttachmentId(attachments.get(i).getMedicalAttachmentId());
                        }
                    }
                    onAttachmentLoaded(attachmentManager, attachment);
                }
            });
        }
    }

    /**
     * Type code 0 selects voice and 1 selects images, matching the codes tested in
     * onAttachmentLoaded; the voice list is rebound and resized only when there is at least one
     * clip.
     */
    private void handleLoadedAttachments(AttachmentManager attachmentManager, ArrayList<Attachment> attachments) {
        int voiceCount = attachmentManager.countVoice(attachments);
        int imageCount = attachmentManager.countImages(attachments);
        voiceAttachments = AttachmentManager.splitByType(attachments, 0);
        imageAttachments = AttachmentManager.splitByType(attachments, 1);
        if (voiceCount > 0) {
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            ViewUtils.setListViewHeight(voiceList);
        }
        if (imageCount > 0) {
            imageTypes = buildImageTypes(imageAttachments);
        }
    }

    /**
     * Groups images by attachmentAttribute in the order each value first appears. For example,
     * attributes A, B, A give group A with two images, then group B with one.
     */
    private List<RecordImageTypeBean> buildImageTypes(ArrayList<Attachment> attachments) {
        List<RecordImageTypeBean> result = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (Attachment att : attachments) {
            String type = att.getAttachmentAttribute();
            // The list lookup keeps first-seen order; since contains is linear, grouping costs
            // grows with the square of the image count.
            if (!types.contains(type)) {
                types.add(type);
            }
        }
        for (String type : types) {
            RecordImageTypeBean imageType = new RecordImageTypeBean();
            imageType.setImageType(type);
            for (Attachment att : attachments) {
                if (type.equals(att.getAttachmentAttribute())) {
                    imageType.getImageAttachments().add(att);
                }
            }
            result.add(imageType);
        }
        for (RecordImageTypeBean recordImageTypeBean : result) {
            // Placeholders are appended only after grouping, so each group gets its own.
            MedicalRecordImageManager.appendPlaceholders(recordImageTypeBean.getImageAttachments());
        }
        return result;
    }

    /**
     * Looks up a downloaded attachment by type code. For voice (0), it redraws the list only when
     * the item is still in voiceAttachments, a lookup that depends on Attachment equality.
     */
    private void onAttachmentLoaded(AttachmentManager attachmentManager, Attachment attachment) {
        int type = attachmentManager.getTypeCode(attachment);
        if (type == 0) {
            int index = voiceAttachments.indexOf(attachment);
            if (index != -1) {
                voiceAdapter.notifyDataSetChanged();
            }
        } else if (type == 1) {
            int index = imageAttachments.indexOf(attachment);
            if (index != -1) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.ll_remote_round_speech:
                onSpeechClick();
                break;
            // Submission begins by collecting attachments and opening the handwriting screen; the
            // network post happens only after that screen returns a result.
            case R.id.tv_basehead_right_text:
                onHeadRightClick();
                openHandWritten();
                break;
            case R.id.ll_add_record_image:
                pickImage();
                break;
            // isRecording is set only after startRecording has set up the recorder and panel;
            // confirm clears it here after stopRecording, and cancelRecording clears it itself.
            case R.id.ll_add_record_voice:
                startRecording();
                isRecording = true;
                break;
            case R.id.tv_record_voice_cancel:
                cancelRecording();
                break;
            case R.id.tv_record_voice_confirm:
                stopRecording();
                isRecording = false;
                break;
        }
    }

    /**
     * Refuses dictation while a clip is recording; otherwise it opens the VoiceInput dialog, and
     * speech results are handled in onMessageEvent.
     */
    private void onSpeechClick() {
        if (isRecording) {
            ToastUtil.showToast("请先完成录音");
            return;
        }
        final VoiceInput input = new VoiceInput(this);
        input.configure(true);
        input.showDialog();
    }

    /**
     * Runs on the main thread so it can touch the EditText. Only the final result (isLast) is
     * considered, and only text containing full-width sentence punctuation is inserted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamWrapper wrapper) {
        if (wrapper == null) {
            Logger.logInfo(ChatActivity.class, "event == null");
            return;
        }
        Object event = wrapper.getValue();
        if (event instanceof SpeechResultBean) {
            SpeechResultBean bean = (SpeechResultBean) event;
            if (bean.isLast()) {
                contentEdit.requestFocus();
                String word = bean.getResult();
                if (isSentenceEnd(word)) {
                    insertText(word);
                }
            }
        }
    }

    /**
     * Checks for a full-width question mark, full stop or exclamation mark; for example, "好的。"
     * passes, while text with no such mark is dropped by the caller.
     */
    private boolean isSentenceEnd(String word) {
        return !CommonUtil.isEmpty(word) && word.contains("？") || word.contains("。") || word.contains("！");
    }

    /**
     * Inserts at the cursor when it lies inside the text, and appends otherwise. For example, with
     * "abc" and the cursor at 1, "X" gives "aXbc". A cursor at 3, which equals the length, or at
     * -1 with no selection, appends instead.
     */
    public void insertText(String text) {
        int p = getCursorPosition();
        if (p >= 0 && p < getContent().length()) {

            contentEdit.getEditableText().insert(p, text);
        } else {
            contentEdit.append(text);
        }
    }

    public int getCursorPosition() {
        return contentEdit.getSelectionStart();
    }

    public String getContent() {
        return contentEdit.getText().toString();
    }

    /**
     * 提交标题栏点击事件
     */
    private void onHeadRightClick() {

    }

    /**
     * Request code 100 makes onActivityResult build a new image group, unlike 101, which adds to
     * the selected group.
     */
    private void pickImage() {
        if (isRecording) {
            ToastUtil.showToast("请先完成录音");
            return;
        }
        MatisseHelper.openPicker(this, 100);
    }

    /**
     * Names the clip with createRecordingPath plus ".mp3" in the upload directory. It resets the
     * timer base to now so it counts from zero, starts the 100 ms volume polling and swaps in the
     * recording panel.
     */
    private void startRecording() {
        AttachmentManager attachmentManager = new AttachmentManager();
        String baseName = attachmentManager.createRecordingPath("remote");
        audioFile = new File(StorageDirs.getConsultationUploadDir(), baseName + ".mp3");
        recorder = new AudioRecorder(audioFile);
        recorder.start();
        recordTimer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
        recordTimer.setBase(SystemClock.elapsedRealtime());
        recordTimer.start();
        updateVolume();
        toggleRecordPanel();
    }

    /**
     * Converts amplitude to decibels as 20·log10(amplitude), and values of 1 or less count as 0.
     * For example, amplitude 1000 gives 60 dB, which becomes 6 and then the level-4 icons; 32767
     * gives about 90.3, which becomes 9 and then level 5.
     */
    private void updateVolume() {
        if (recorder != null) {
            double e = recorder.getAmplitude();
            double db = 0;
            // 获取振幅大小
            if (e > 1) {
                db = 20 * Math.log10(e);
            }
            // Dividing by 10 turns decibels into the switch values of updateVolumeIcon.
            updateVolumeIcon(db / 10);
            // Reposts only while recorder is non-null, so nulling recorder without removeCallbacks
            // still stops the loop at its next run.
            handler.postDelayed(volumeUpdater, 100);
        }
    }

    /**
     * Chooses the branch from voiceLayout's current visibility, so calls must stay paired: one at
     * start, and one at stop or cancel. A voiceLayout set to INVISIBLE would match neither branch.
     */
    private void toggleRecordPanel() {
        int visibility = voiceLayout.getVisibility();
        if (visibility == View.VISIBLE){
            recordingLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.GONE);
        }else if (visibility == View.GONE){
            recordingLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a live recorder from startRecording; recorder is nulled at the end, so a second
     * confirm without a new start would fail.
     */
    private void stopRecording() {
        recordTimer.stop();
        long time = recorder.stop();  //单位为ms
        handler.removeCallbacks(volumeUpdater);
        // Clips shorter than one second only trigger a toast and are never listed or uploaded, but
        // the panel still swaps back below.
        if(time<1000){
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.voice_time_too_short));
        }else {
            // Whole seconds, truncated by integer division; for example, a value of 2500 ms
            // becomes "2".
            String audioTime = CommonUtil.toInt(String.valueOf(time)) /1000+"";
            // Server-side folder built from a fixed prefix and the current local date as yyyyMMdd,
            // followed by the recorder's file name.
            String remotePaths = "remoteRoundAttachment/"+new SimpleDateFormat("yyyyMMdd").format(new Date())+"/";
            final Attachment attachment = new Attachment("1", remotePaths+recorder.getFileName(),recorder.getFilePath(), audioTime, "1");
            attachment.setAttachmentAttribute("1");
            attachment.setAttachmentOwner(SessionCache.getUserId());
            attachment.setFlag("1");
            // The clip is listed before its upload finishes, and onFailure removes it again.
            voiceAttachments.add(attachment);
            voiceAdapter.notifyDataSetChanged();
            ViewUtils.setListViewHeight(voiceList);
            AttachmentManager attachmentManager = new AttachmentManager();
            attachmentManager.uploadAttachment(attachment, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attInfo) {
                    attInfo.setUpdateSuccess(true);
                }

                @Override
                public void onProgress(Attachment attInfo, int percent) {

                }

                @Override
                public void onFailure(Attachment attInfo) {
                    // Dropping failed clips here keeps them out of the list openHandWritten sends.
                    voiceAttachments.remove(attInfo);
                    voiceAdapter.notifyDataSetChanged();
                }
            });
        }
        // Runs for both accepted and too-short clips, to restore the idle voice button.
        toggleRecordPanel();
        recorder = null;
    }

    /**
     * The integer part picks one of seven icon levels, two values per level: 0–1 is level 1, and
     * so on up to 10–11 for level 6; anything above 11 shows level 7.
     */
    private void updateVolumeIcon(double db) {
        switch ((int) db) {
            case 0:
            case 1:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_1);
                volumeRight.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_2);
                volumeRight.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_3);
                volumeRight.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_4);
                volumeRight.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_5);
                volumeRight.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_6);
                volumeRight.setImageResource(R.drawable.annet_volume_right_6);
                break;
            default:
                volumeLeft.setImageResource(R.drawable.annet_volume_left_7);
                volumeRight.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    /**
     * Unlike stopRecording, this creates no attachment; it discards the recording and clears
     * isRecording itself.
     */
    private void cancelRecording() {
        recordTimer.stop();
        recorder.cancel();
        handler.removeCallbacks(volumeUpdater);
        recorder = null;
        toggleRecordPanel();
        isRecording = false;
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * The text is trimmed only to test whether it is empty. remoteAttachments is rebuilt from
     * scratch on each tap, so tapping submit again does not duplicate entries.
     */
    private void openHandWritten() {
        String tempcontc = contentEdit.getText().toString().trim();
        remoteAttachments=new ArrayList<>();
        //加载语音
        if (voiceAttachments.size()!=0){
            for (Attachment attachment:voiceAttachments) {
                RemoteRoundAttachment remoteAttachment=new RemoteRoundAttachment();//对应后台附件bean
                remoteAttachment.setAttachmentAttribute(attachment.getAttachmentAttribute());
                remoteAttachment.setAttachmentType(attachment.getAttachmentType());
                remoteAttachment.setAttachmentUrl(attachment.getAttachmentUrl());
                remoteAttachments.add(remoteAttachment);
            }
        }
        //加载图片
        if (imageTypes.size()!=0&&imageTypes.get(0).getImageAttachments()!=null){
            // imageAttachments is overwritten with the first image group's contents; any later
            // groups in imageTypes are not sent.
            imageAttachments.clear();
            imageAttachments.addAll(imageTypes.get(0).getImageAttachments());
            for (Attachment attachment:imageAttachments) {
                RemoteRoundAttachment remoteAttachment=new RemoteRoundAttachment();//对应后台附件bean
                remoteAttachment.setAttachmentAttribute(attachment.getAttachmentAttribute());
                remoteAttachment.setAttachmentType(attachment.getAttachmentType());
                remoteAttachment.setAttachmentUrl(attachment.getAttachmentUrl());
                // Image entries whose attachmentType is empty are skipped.
                if (!CommonUtil.isEmpty(attachment.getAttachmentType())){
                    remoteAttachments.add(remoteAttachment);

                }
            }
        }

        // Needs text or at least one attachment; otherwise it shows a toast and does not navigate.
        if (CommonUtil.isEmpty(tempcontc)&&remoteAttachments.size()==0) {
            ToastUtil.showToast("请添加远程查房信息");
        }else {
            Intent intent = new Intent();
            intent.setClass(AddRemoteRoundsActivity.this, HandWrittenActivity.class);
            intent.putExtra("isReMoteRound",true);
            startActivityForResult(intent,handWrittenRequestCode);
        }

    }

    /**
     * The doctor name comes from the selected hospital's account when one is stored, and from the
     * session user otherwise. The body carries the patient and department keys from
     * FocusPatientCache, the untrimmed text, remoteAttachments and state "1".
     */
    public void submitRemoteRound() {
        List<RemoteRoundAttachment> attachments=new ArrayList<>();
        String doctorName;
        NewHospitalBean mHospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
        if (mHospitalBean != null) {
            doctorName = mHospitalBean.getUserDataAccount().getName();
        } else {
            doctorName = SessionCache.getUserName();//获取用户名
        }
        HashMap<String, Object> param = new HashMap<>();
        String remoteRoundContent=contentEdit.getText().toString();
        //写入参数
        param.put("orgCode", FocusPatientCache.getOrgCode());
        param.put("patientSno", FocusPatientCache.getFocusPatientSno());
        param.put("officeId", FocusPatientCache.getDeptNo());
        param.put("userId", SessionCache.getUserId());
        param.put("attachments",remoteAttachments);
        param.put("content",remoteRoundContent);
        param.put("name", doctorName);
        param.put("state","1");
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/remoteRound/createRemoteRound", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.logInfo(ControlHospitalPresenter.class, response.toString());
                ResponseMessage<Object> roomsList = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
                }.getType());
                // Success needs both the code "OK" and the message "success"; any other reply
                // dismisses the loading dialog and shows a failure toast.
                if (roomsList.getCode().equals("OK") && "success".equals(roomsList.getMessage())) {
                    ToastUtil.showToast("已保存");
                    // The patient is marked and the screen closed only after a successful save.
                    markRemoteRound();
                    finish();
                } else {
                    DialogUtil.dismissLoading();
                    ToastUtil.showToast("提交失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.handleVolleyError(BigImageNavigator.class, error);
                DialogUtil.dismissLoading();
                ToastUtil.showToast("提交失败");
            }
        }, param);
    }

    /**
     * Stops volume polling, cancels any unfinished recording, releases the adapter's player and
     * unregisters from EventBus, matching the setup done in onCreate and startRecording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(volumeUpdater);
        if (recorder != null) {
            recorder.cancel();
            recorder = null;
        }
        if (voiceAdapter != null) {
            MediaPlayer player = voiceAdapter.getPlayer();
            if (player != null) {
                player.release();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data returns before refreshImageVisibility, so the image area is left
        // unchanged.
        if (data == null) {
            Logger.logInfo(AddRemoteRoundsActivity.class, "intent == null---- requestCode ---- " + requestCode + "---- resultCode ----" + resultCode);
            return;
        }
        if (requestCode == 100) {
            List<Uri> result = MatisseHelper.obtainResult(data);
            // Picks from code 100 become one new group with type "2", and the group is appended to
            // imageTypes before uploading.
            List<Attachment> tempList = MedicalRecordImageManager.buildAttachmentsFromUris(result, "2", "id");
            RecordImageTypeBean bean = MedicalRecordImageManager.attachmentToTypeBean(tempList);
            imageTypes.add(bean);
            imageTypeAdapter.setItems(imageTypes);
            MedicalRecordImageManager.uploadAttachments(tempList);

        } else if (101 == requestCode) {
            final List<Uri> result = MatisseHelper.obtainResult(data);
            List<Attachment> tempList =
                    MedicalRecordImageManager.buildAttachmentsFromUris(result, imageTypeAdapter.getSelectedType().getImageType(), "id");
            MedicalRecordImageManager.addAttachmentsToType(tempList, imageTypes);
            imageTypeAdapter.setItems(imageTypes);
            MedicalRecordImageManager.uploadAttachments(tempList);
        } else if(requestCode == handWrittenRequestCode){
            Attachment handWrittenAttachment = (Attachment) data.getSerializableExtra("attachment");
            if (handWrittenAttachment!=null){
                // The loading dialog shown here is dismissed by submitRemoteRound's failure paths;
                // on success the activity finishes.
                DialogUtil.showLoading(AddRemoteRoundsActivity.this, "正在加载数据...");
                RemoteRoundAttachment remoteAttachment=new RemoteRoundAttachment();//对应后台附件bean
                remoteAttachment.setAttachmentAttribute(handWrittenAttachment.getAttachmentAttribute());
                remoteAttachment.setAttachmentType(handWrittenAttachment.getAttachmentType());
                remoteAttachment.setAttachmentUrl(handWrittenAttachment.getAttachmentUrl());
                remoteAttachments.add(remoteAttachment);
                submitRemoteRound();
            }
        }
        // Runs for every result that carries data, including the handwriting result.
        refreshImageVisibility();
    }
    /**
     * 对当前患者进行标记
     */
    private void markRemoteRound() {
        CdrApi cdrApi = new CdrApi();
        String codeNo = FocusPatientCache.getOrgCode();
        String deptNo = FocusPatientCache.getDeptNo();
        String patientSno = FocusPatientCache.getFocusPatientSno();
        // Marks the patient by organisation code and patient number; both callbacks only log.
        cdrApi.markPatient(codeNo, patientSno, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Logger.logInfo("标记失败：");
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("标记失败：" + message);
            }
        });
    }
    /**
     * Shows the image group list when there is at least one image, and the add-image button
     * otherwise. For example, a total of 0 hides the list and shows the button.
     */
    private void refreshImageVisibility() {
        int total = MedicalRecordImageManager.flattenAttachments(imageTypes).size();
        imageTypeList.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        imageLayout.setVisibility(total <= 0 ? View.VISIBLE : View.GONE);
    }

}
