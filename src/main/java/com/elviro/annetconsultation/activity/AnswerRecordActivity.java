/*
 * Lets a doctor type an answer to the record from the "medicalRecordBean" extra and attach voice
 * clips. A recording runs from startRecording until the confirm or cancel click. Meanwhile a
 * handler polls the recorder's amplitude every 100 ms to pick volume icons, and setVisibility
 * swaps the idle and recording panels. Each kept clip becomes an Attachment in the list the
 * adapter shows, and its file is uploaded at once. Submitting first posts the attachment JSON to
 * service 10606 when the list is non-empty. Only if that succeeds does it post the answer to
 * service 10610, which returns the updated bean and list with RESULT_OK.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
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
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 回答病历页面activity
 */
public class AnswerRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {


    private EditText etAnswer;
    private TextView tvConfirm;
    private TextView tvCancel;
    private Chronometer cmtTime;
    private ImageView ivRecordLeft;
    private ImageView ivRecordRight;
    private AttachmentAdapter attachmentAdapter;
    /**
     * True from the start-recording click until confirm or cancel. While it is set, the back icon
     * and the submit button only show a toast, and onDestroy cancels the recorder.
     */
    private boolean isRecording = false;
    private Button btAnswerRecord;
    private AudioRecorder recorder;
    /**
     * Target file of the current recording, rebuilt by each startRecording call.
     */
    private File recordFile;
    private Handler handler = new Handler();
    /**
     * Calls updateMicStatus, which posts this same runnable again after 100 ms while a recorder
     * exists. The loop therefore ends only when removeCallbacks runs in confirm, cancel or
     * onDestroy.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            updateMicStatus();
        }
    };
    private Context context;
    private View llAddRecordVoice;
    private View llAddRecordVoice_ing;
    private ListView lvRecordVoice;
    /**
     * Shared by the adapter, uploadAttachments and the result bundle. stopRecording adds clips
     * here, and a clip is removed again if its file upload fails.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private MedicalRecordBean medicalRecordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_record);
        context = this;
        // Read before initView, which needs it at once for the title; the later requests also take
        // their medical ids from it.
        medicalRecordBean = (MedicalRecordBean) this.getIntent().getSerializableExtra("medicalRecordBean");
        initView();
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        // The generic answer title is replaced just below by the patient's name, or by a plain
        // record title when the name is empty.
        UiHelper.setTextViewValue(titleText, "回答病历");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        String patientName = medicalRecordBean.getPatientName();
        if (CommonUtil.isEmpty(patientName))
            UiHelper.setTextViewValue(titleText, "病历");
        else
            UiHelper.setTextViewValue(titleText, patientName + "的病历");

        backIcon.setOnClickListener(this);

        etAnswer = (EditText) findViewById(R.id.et_record_answer);
        btAnswerRecord = (Button) findViewById(R.id.bt_answer_record);
        btAnswerRecord.setOnClickListener(this);

        llAddRecordVoice = findViewById(R.id.ll_add_record_voice);
        llAddRecordVoice.setOnClickListener(this);
        llAddRecordVoice_ing = findViewById(R.id.ll_add_record_voice_ing);
        llAddRecordVoice_ing.setOnClickListener(this);
        btAnswerRecord = (Button) findViewById(R.id.bt_answer_record);
        btAnswerRecord.setOnClickListener(this);
        lvRecordVoice = (ListView) findViewById(R.id.lv_record_voice);
        lvRecordVoice.setOnItemLongClickListener(this);
        tvConfirm = (TextView) findViewById(R.id.tv_record_voice_confirm);
        tvConfirm.setOnClickListener(this);
        tvCancel = (TextView) findViewById(R.id.tv_record_voice_cancel);
        tvCancel.setOnClickListener(this);
        cmtTime = (Chronometer) findViewById(R.id.record_cmt_time);
        ivRecordLeft = (ImageView) findViewById(R.id.iv_record_voice_left);
        ivRecordRight = (ImageView) findViewById(R.id.iv_record_voice_right);
        // The adapter gets this same list instance, so notifyDataSetChanged after changing
        // attachments is enough to redraw. The adapter also handles item clicks and owns the
        // MediaPlayer released in onDestroy.
        attachmentAdapter = new AttachmentAdapter(attachments);
        lvRecordVoice.setAdapter(attachmentAdapter);
        lvRecordVoice.setOnItemClickListener(attachmentAdapter);

    }

    /**
     * 按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_basehead_back:
                if (isRecording) {
                    ToastUtil.show("请先完成录音");
                } else {
                    finish();
                }
                break;
            case R.id.ll_add_record_voice:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                startRecording();
                isRecording = true;

                break;
            case R.id.tv_record_voice_confirm:
                stopRecording();
                isRecording = false;
                break;
            case R.id.tv_record_voice_cancel:
                // Cancel stops the chronometer and the amplitude polling before discarding the
                // recording. No Attachment is created, and setVisibility restores the idle panel.
                cmtTime.stop();
                handler.removeCallbacks(runnable);
                recorder.cancel();
                setVisibility();
                isRecording = false;
                break;
            case R.id.bt_answer_record:
                if (isRecording) {
                    ToastUtil.show("请先完成录音");
                } else {
                    // 判断医生是否有填写回答病历的内容
                    if (etAnswer.length() == 0) {
                        ToastUtil.show("回答不能为空");
                    } else {//通过判断是否有附件，有附件先上传
                        // With attachments, submitAnswer runs only from the 10606 callback after a
                        // successful upload; without them the answer is posted directly. Both
                        // paths show the loading dialog that the response handlers dismiss.
                        if (attachments.size() != 0) {
                            DialogUtil.showLoading((BaseActivity) context);
                            uploadAttachments();

                        } else {
                            DialogUtil.showLoading((BaseActivity) context);
                            submitAnswer();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /*
    * 上传附件
    * */
    private void uploadAttachments() {
        ArrayList<Attachment> records = new ArrayList<>();
        //判断是否有附件需要上传，有附件一起上传
        if (attachments.size() != 0) {
            // Copies the attachments into a new list, which JsonBeanParser.attachmentsToJson turns
            // into the attachmentJson parameter.
            records.addAll(attachments);
        }
        Logger.logInfo("上传附件的信息：" + records.toString());
        String attachmentJson = JsonBeanParser.attachmentsToJson(records);
        // When serialization returns null, no request is sent.
        if (attachmentJson != null) {
            // Keys and values are matched by position: the record's medical id goes with
            // userMedicalId and the JSON with attachmentJson.
            String[] uploadKeys = {"userMedicalId", "attachmentJson"};
            String[] uploadDates = {medicalRecordBean.getMedicalId(),
                    attachmentJson};
            new WebServiceTask() {
                @Override
                protected void onPostExecute(Object resultJson) {
                    // On a parsed, successful response the chain continues into submitAnswer.
                    // Otherwise a failure toast ends it and the answer is not sent.
                    handleResponse((String) resultJson);
                }

                protected void handleResponse(String resultJson) {
                    DialogUtil.dismissLoading();
                    RequestNetDataBean data = JsonBeanParser
                            .parseRequestNetData(resultJson);
                    if (data != null && data.checkRequestSucces()) {
                        submitAnswer();
                    } else {
                        ToastUtil.show("附件上传失败");
                    }
                }
            }.executeProxy(10606, uploadKeys, uploadDates);
        }

    }

    /*
    *开始录音
    * */
    private void startRecording() {

        AttachmentManager attachmentManager = new AttachmentManager();
        // AttachmentManager derives the recording name from the medical id. The file goes into the
        // consultation upload directory with an ".mp3" suffix.
        String recordPath = attachmentManager.createRecordingPath(medicalRecordBean.getMedicalId());
        //录音的文件
        recordFile = new File(StorageDirs.getConsultationUploadDir(), recordPath + ".mp3");
        // A new AudioRecorder is made for each recording. stopRecording and the cancel branch use
        // this field, so they rely on startRecording having run first.
        recorder = new AudioRecorder(recordFile);
        recorder.start();

        cmtTime.setFormat("正在录音%s");
        // Setting the base to the current elapsedRealtime makes the chronometer count from zero
        // inside the format string.
        cmtTime.setBase(android.os.SystemClock.elapsedRealtime());
        cmtTime.start();

        // The first call draws the icons immediately and starts the 100 ms polling loop.
        updateMicStatus();
        setVisibility();
    }

    /*
    * 动态设置录音时的音量大小图片
    * */
    private void updateMicStatus() {
        // The null check keeps the loop idle before the first recording. After that recorder stays
        // non-null, so only removeCallbacks stops the polling.
        if (recorder != null) {
            // 获取当前音频资源的振幅
            double ratio = recorder.getAmplitude();
            // 定义一个变量，记录分贝数
            double db = 0;// 分贝
            // 分贝换算为音量等级的除数
            double maxVolume = 10;
            // 判断振幅是音量的多少倍，倍数越大，说明声音越大，分贝越高
            if (ratio > 1) {
                // Amplitude becomes decibels as 20·log10(ratio). Amplitudes at or below 1 stay at
                // 0 dB, so the value never goes negative; for example, amplitude 1000 gives 60 dB.
                db = 20 * Math.log10(ratio);
            }
            //将分贝换算为音量等级
            double volume = (db / maxVolume);
            //设置不同分贝值对应的其它图片

            updateVolumeIcon(volume);
            handler.postDelayed(runnable, 100);
        }
    }

    /*
    *隐藏和开始录音或者取消或录音时View的显示和隐藏
    * */
    private void setVisibility() {
        // The branch is chosen by the idle panel's current visibility: VISIBLE means recording is
        // starting, GONE means it has ended, and INVISIBLE changes nothing. Starts and stops must
        // therefore alternate.
        int voiceVisibility = llAddRecordVoice.getVisibility();
        if (voiceVisibility == View.VISIBLE) {
            //开始录音
            llAddRecordVoice_ing.setVisibility(View.VISIBLE);
            llAddRecordVoice.setVisibility(View.GONE);
        } else if (voiceVisibility == View.GONE) {//点击取消或者完成后回复图片
            llAddRecordVoice_ing.setVisibility(View.GONE);
            llAddRecordVoice.setVisibility(View.VISIBLE);

        }
    }

    /*
    *  根据声音的分贝，动态设置音量
    * */
    private void updateVolumeIcon(double volume) {
        // The cast truncates, so 5.9 becomes 5. Levels share icons in pairs: 0–1 gives the first
        // pair and 10–11 the sixth, while 12 and up (120 dB or more) fall through to the seventh.
        switch ((int) volume) {
            case 0:
            case 1:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_1);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_2);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_3);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_4);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_5);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_6);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_6);
                break;
            default:
                ivRecordLeft.setImageResource(R.drawable.annet_volume_left_7);
                ivRecordRight.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    private void submitAnswer() {
        // Final so the callback can store exactly the submitted text into the bean after success.
        final String et_answer = etAnswer.getText().toString();
        String doctorId = SessionCache.getUserId();
        String medicalRedirectId = medicalRecordBean.getMedicalRedirectId();
        // Parallel arrays carry the record's redirect id, the current user's id as receiverId, and
        // the answer text.
        String[] keys = {"medicalRedirectId",
                "receiverId",
                "answer"};
        String[] params = {medicalRedirectId,
                doctorId,
                et_answer};

        new WebServiceTask() {

            @Override
            protected void onPostExecute(Object jsonStr) {
                handleResponse((String) jsonStr);
            }

            protected void handleResponse(String jsonStr) {
                DialogUtil.dismissLoading();
                RequestNetDataBean data = JsonBeanParser.parseRequestNetData(jsonStr);
                // On success the bean gets the answer and is returned with the attachment list
                // under "attachment" and "medicalRecordBean". The activity then closes, so the
                // caller sees RESULT_OK.
                if (data != null && data.checkRequestSucces()) {
                    Intent intent = new Intent();
                    medicalRecordBean.setAnswer(et_answer);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("attachment", attachments);
                    bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Null means the response could not be parsed, so only the generic message is
                    // shown. Otherwise the server's status message is appended.
                    if (data == null) {
                        ToastUtil.show("回答失败");
                    } else {
                        ToastUtil.show("回答失败:" + data.getStatusMsg());
                    }
                }
            }
        }.executeProxy(10610, keys, params);

    }

    /*
    * 停止录音
    * */
    private void stopRecording() {
        // The chronometer and polling stop before the duration is read, so the icons freeze.
        cmtTime.stop();
        handler.removeCallbacks(runnable);
        long length = recorder.getDuration();
        // Clips under one second are not added, but setVisibility at the end still restores the
        // idle panel.
        if (length < 1000) {
            ToastUtil.show("录音时间太短");
        } else {
            // Milliseconds become whole seconds by integer division; for example, 4500 ms gives
            // "4".
            String intString = CommonUtil.toInt(String.valueOf(length)) / 1000 + "";
            String familyName = new SimpleDateFormat("yyyyMMdd").format(
                    new Date()).toString();
            // The upload path is "medicalRecordAttachment/", then the current date as yyyyMMdd,
            // then the recorder's file name. The Attachment also keeps the local file path and the
            // seconds string.
            String upUrl = "medicalRecordAttachment"
                    + "/" + familyName + "/" + recorder.getFileName();
            //新建一个录音的attachment
            Attachment audioAttachment = new Attachment("1", upUrl, recorder.getFilePath(),
                    intString, "1");
            audioAttachment.setAttachmentAttribute("2");
            audioAttachment.setAttachmentOwner(SessionCache.getUserId());
            audioAttachment.setFlag("1");

            //添加到附件中
            attachments.add(audioAttachment);
            // The clip is listed before its upload finishes. refreshListView is called after the
            // adapter is notified.
            attachmentAdapter.notifyDataSetChanged();
            ViewUtils.refreshListView(lvRecordVoice);
            AttachmentManager attachmentManager = new AttachmentManager();
            attachmentManager.uploadAttachment(audioAttachment, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment attachment) {
                    // Success only sets the flags; the list entry stays as it is.
                    attachment.setUpdateSuccess(true);
                    attachment.setUpdateFinish(true);
                }

                @Override
                public void onFailure(Attachment attachment) {
                    // A failed clip is flagged finished and unsuccessful, then removed from the
                    // list and the adapter refreshed. It is then neither shown nor sent with the
                    // answer.
                    attachment.setUpdateSuccess(false);
                    attachment.setUpdateFinish(true);
                    attachments.remove(attachment);
                    attachmentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onProgress(Attachment attachment, int progressCount) {

                }
            });
        }
        setVisibility();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the amplitude polling so the runnable no longer touches views. An unfinished
        // recording is cancelled, and the adapter's player is released.
        handler.removeCallbacks(runnable);
        if (isRecording && recorder != null) {
            recorder.cancel();
        }
        if (attachmentAdapter != null) {
            MediaPlayer mp = attachmentAdapter.getPlayer();
            if (mp != null) {
                mp.release();
            }
        }
    }


}
