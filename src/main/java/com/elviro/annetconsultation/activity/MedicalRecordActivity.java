/*
 * Shows one medical record and lets the user create, edit, view or answer it. The screen layout
 * follows the RECORD_MODE value the caller puts in the intent. onCreate reads the record and binds
 * the views through initRecordViews. In consultation or answer mode it also splits the record's
 * attachments into voice and image lists and starts downloading them. Form input stays in the
 * widgets and in the gender and hospitalOrgCode fields until collectFormData copies it into
 * medicalRecordBean, just before saveRecord sends it through MedicalRecordRepository. New voice
 * clips and images upload at once, and submitRecord only saves after each one has an attachment id
 * or an upload success flag.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.searchnethospital.SearchNetHospitalActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.RecordImageTypeAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NetHospltalBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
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
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.annetconsultation.view.ProgressImageViewNew;
import com.elviro.annetconsultation.view.RecordMenuPopup;
import com.elviro.annetconsultationszxyyl.R;
import com.bigkoo.pickerview.TimePickerView;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** 病历详情和新增编辑界面 */
public class MedicalRecordActivity extends BaseActivity
        implements View.OnClickListener,
                View.OnTouchListener,
                AdapterView.OnItemClickListener,
                AdapterView.OnItemLongClickListener {

    private View recordTypeLayout;
    private View recordTimeLayout;
    private View recordSexLayout;
    private View recordAgeLayout;
    private Button createRecordButton;
    private Button shareRecordButton;
    private Button answerRecordButton;
    private Button shareRecordButton2;
    private TextView sexText;
    private TextView ageText;
    private TextView typeText;
    private TextView timeText;
    private TextView hospitalText;
    private TextView caseDetailsSwitchTip;
    private EditText nameEdit;
    private EditText departmentsEdit;
    private EditText descriptionEdit;
    private EditText diagnosisEdit;
    private EditText detailedDescriptionEdit;
    private ListView voiceListView;
    private TextView voiceConfirmText;
    private TextView voiceCancelText;
    private ImageView voiceLeftImage;
    private ImageView voiceRightImage;
    /**
     * The record being shown or edited. loadRecordFromIntent reads it from the intent,
     * startConsultation replaces it with the copy from loadMedicalInfo, and collectFormData fills
     * it from the form before every save.
     */
    private MedicalRecordBean medicalRecordBean;
    /**
     * Read from the intent and passed unchanged to the success screen that saveRecord opens after
     * a full save.
     */
    private LeagueMemberBean leagueMemberBean;
    /**
     * Gender code sent with the record. showGenderPicker sets it to "1" or "2", and fillFromRecord
     * sets it to the record's own code. The sex text view shows the readable label, not this code.
     */
    private String gender;
    /**
     * A new popup is built each time showMoreMenu runs; menuClickListener dismisses it before
     * acting on the chosen item.
     */
    private RecordMenuPopup recordMenuPopup;
    /**
     * Target file of the clip being recorded, created in startVoiceRecording inside the
     * consultation upload directory.
     */
    private File voiceFile;
    private Chronometer recordChronometer;
    private AttachmentAdapter voiceAdapter;
    /**
     * Set only while a clip is being recorded. finishVoiceRecording and cancelVoiceRecording clear
     * it, and updateAmplitude stops rescheduling itself once it is null.
     */
    private AudioRecorder audioRecorder;
    private NestListView imageTypeListView;
    /**
     * Created once in initRecordViews over imageTypes; later changes to the grouped images reach
     * it through setItems.
     */
    private RecordImageTypeAdapter imageTypeAdapter;
    private TextView answerNameText;
    private TextView answerText;
    private ListView answerVoiceListView;
    private AttachmentAdapter answerVoiceAdapter;
    private TextView admissionTimeText;
    private TextView dischargeTimeText;
    private TextView timeLabelText;
    private Context context;
    private View caseDetailsSwitch;
    private View caseDetailsLayout;
    private View addVoiceLayout;
    private View addVoiceIngLayout;
    private View addImageLayout;
    /**
     * Shared option list for both OptionsPickerView dialogs. showGenderPicker and showTypePicker
     * clear and refill it, and their select listeners index into it, so it holds the options of
     * whichever picker was opened last.
     */
    ArrayList<String> genderOptions = new ArrayList();
    /**
     * loadRecordFromIntent sets one of these flags for RECORD_MODE 0 to 3, and any other value
     * leaves all four false. switchToEdit later sets create mode and clears the consultation and
     * answer flags.
     */
    private Boolean isCreateMode = false;
    private Boolean isDraftMode = false;
    private Boolean isConsultationMode = false;
    private Boolean isAnswerMode = false;
    /**
     * Voice clips listed in voiceListView. setupAttachmentLists replaces the list object, and when
     * clips exist it builds a new adapter over the new list.
     */
    private ArrayList<Attachment> voiceAttachments = new ArrayList();
    /**
     * Backs answerVoiceAdapter. initAnswerSection checks its size together with the answer text to
     * decide whether the answer block is shown.
     */
    private ArrayList<Attachment> answerAttachments = new ArrayList();
    /**
     * Flat list of the record's image attachments, split off in setupAttachmentLists. onItemClick
     * builds the viewer's path list from it.
     */
    private ArrayList<Attachment> imageAttachments = new ArrayList();
    /**
     * Images grouped by attachment attribute, one RecordImageTypeBean per group. The image adapter
     * shows this list, and submitRecord checks and uploads it.
     */
    private List<RecordImageTypeBean> imageTypes = new ArrayList();
    private final int initialMode = 0;
    /**
     * True from the start of a voice recording until it is confirmed or cancelled. While it is
     * set, back, submit and image picking are refused with a toast.
     */
    private boolean isRecordingVoice = false;
    private final int defaultRequestCode = 1001;
    /**
     * Org code saved with the treating hospital. It starts at a default, fillFromRecord clears it
     * when the record already names a hospital, and the hospital search result sets it.
     */
    private String hospitalOrgCode = "ANNET2.2";
    /**
     * Handles the items of the popup opened from the header's more icon. The popup is dismissed
     * first so it does not stay on top of whatever the item opens.
     */
    private View.OnClickListener menuClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordMenuPopup.dismiss();
                    switch (view.getId()) {
                        case R.id.tv_record_edit:
                            switchToEdit();

                            break;
                        case R.id.tv_record_discuss:
                            shareToGroupMembers();
                            break;
                        case R.id.tv_record_delete:
                            deleteRecord();
                            break;
                        case R.id.tv_record_start_consultation:
                            startConsultation();
                            break;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_record);
        context = this;
        loadRecordFromIntent();
        initRecordViews();
        if (isAnswerMode || isConsultationMode) {
            initAttachments();
            initAnswerSection();
        }
        refreshImageVisibility();
    }

    /**
     * Splits the record's attachments into voice and image lists, then starts downloading them. An
     * empty attachment list skips both steps. getAttachments() is read without a null check, so
     * the record must carry a list.
     */
    private void initAttachments() {
        final ArrayList<Attachment> attachments = medicalRecordBean.getAttachments();
        AttachmentManager attachmentManager = new AttachmentManager();
        if (attachments.size() != 0) {
            setupAttachmentLists(attachments);
            attachmentManager.startDownload(
                    attachments,
                    1,
                    new AttachmentManager.DownloadCallback() {
                        @Override
                        public void onDownloaded(Attachment attachment) {
                            // Matches the downloaded attachment to the record's list by URL and
                            // copies that entry's attachment id onto it. If several entries share
                            // a URL, the last match wins.
                            for (int i = 0; i < attachments.size(); i++) {
                                if (attachment
                                        .getAttachmentUrl()
                                        .equals(attachments.get(i).getAttachmentUrl())) {
                                    attachment.setMedicalAttachmentId(
                                            attachments.get(i).getMedicalAttachmentId());
                                }
                            }
                            // refreshAttachment posts its adapter update through runOnUiThread, so
                            // the lists are only redrawn on the UI thread whatever thread this
                            // callback runs on.
                            refreshAttachment(attachment);
                        }
                    });
        }
    }

    /**
     * The answer block is hidden when there is neither answer text nor an answer attachment.
     * Otherwise it shows the answer. The responder name comes from the user profile that
     * TencentImHelper fetches for the record's receiver in consultation mode, or from the
     * signed-in user in answer mode.
     */
    private void initAnswerSection() {
        String answer = medicalRecordBean.getAnswer();
        if (CommonUtil.isEmpty(answer) && answerAttachments.size() <= 0) {
            findViewById(R.id.ll_record_answer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_record_answer).setVisibility(View.VISIBLE);
            if (!CommonUtil.isEmpty(answer)) {
                answerText.setText(answer);
                answerText.setVisibility(View.VISIBLE);
            } else {
                answerText.setVisibility(View.VISIBLE);
            }
            if (isConsultationMode) {
                TencentImHelper.fetchUserProfile(
                        medicalRecordBean.getReceiverId(),
                        new TIMValueCallBack() {
                            @Override
                            public void onSuccess(Object o) {

                                // The untyped callback result is cast to a list of profiles.
                                // showNickName reads only the first entry, and an empty nickname
                                // keeps the name view's current text.
                                List<TIMUserProfile> profiles = (List<TIMUserProfile>) o;
                                showNickName(profiles);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                Logger.logInfo("错误码 = " + code + "描述 = " + msg);
                            }

                            public void showNickName(List<TIMUserProfile> nick) {
                                String nickName = nick.get(0).getNickName();
                                if (!CommonUtil.isEmpty(nickName)) {
                                    answerNameText.setText(nickName);
                                }
                            }
                        });
            } else if (isAnswerMode) {
                answerNameText.setText(SessionCache.getUserName());
            }
        }
        // Whether the answer voice list is shown depends only on the record's answer attachment
        // info, not on the answer block visibility decided above.
        if (!CommonUtil.isEmpty(medicalRecordBean.getAnswerAttachmentInfo())) {
            answerVoiceListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * splitByType takes type code 0 for voice and 1 for images, the same codes refreshAttachment
     * compares against getTypeCode. The voice adapter and the image groups are rebuilt only when
     * the matching count is positive. A record without voice therefore keeps the empty adapter
     * made in initRecordViews.
     */
    private void setupAttachmentLists(ArrayList<Attachment> attachments) {
        int voiceCount = AttachmentManager.countVoice(attachments);
        int imageCount = AttachmentManager.countImages(attachments);
        voiceAttachments = AttachmentManager.splitByType(attachments, 0);
        imageAttachments = AttachmentManager.splitByType(attachments, 1);
        if (voiceCount > 0) {
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceListView.setAdapter(voiceAdapter);
            voiceListView.setOnItemClickListener(voiceAdapter);
            ViewUtils.fitListHeight(voiceListView);
        }
        if (imageCount > 0) {
            imageTypes = groupImagesByType(imageAttachments);
        }
    }

    /**
     * Groups images by attachment attribute in first-seen order. For attributes A, B, A the result
     * is two beans: A with two images and B with one. A first pass collects the distinct keys so
     * the groups keep that order. Each image is then scanned once per key, and every group gets
     * MedicalRecordImageManager placeholders appended.
     */
    private List<RecordImageTypeBean> groupImagesByType(ArrayList<Attachment> imageAttachments) {
        List<RecordImageTypeBean> result = new ArrayList();
        List<String> typeKeys = new ArrayList();
        for (Attachment attachment : imageAttachments) {
            String type = attachment.getAttachmentAttribute();
            if (!typeKeys.contains(type)) {
                typeKeys.add(type);
            }
        }
        for (String key : typeKeys) {
            RecordImageTypeBean typeBean = new RecordImageTypeBean();
            typeBean.setImageType(key);
            for (Attachment attachment : imageAttachments) {
                if (key.equals(attachment.getAttachmentAttribute())) {
                    typeBean.getImageAttachments().add(attachment);
                }
            }
            result.add(typeBean);
        }
        for (RecordImageTypeBean typeBean : result) {
            MedicalRecordImageManager.appendPlaceholders(typeBean.getImageAttachments());
        }
        return result;
    }

    /**
     * Only voice attachments (type code 0) that indexOf finds in voiceAttachments cause a redraw.
     * Both voice adapters are notified together on the UI thread.
     */
    private void refreshAttachment(final Attachment attachment) {
        int typeCode = AttachmentManager.getTypeCode(attachment);
        if (typeCode == 0) {
            int index = voiceAttachments.indexOf(attachment);
            if (index != -1) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                voiceAdapter.notifyDataSetChanged();
                                answerVoiceAdapter.notifyDataSetChanged();
                            }
                        });
            }
        } else if (typeCode == 1) {
            int index = imageAttachments.indexOf(attachment);
            if (index != -1) {}
        }
    }

    /**
     * The caller must put a serializable MedicalRecordBean under the "medicalRecordBean" key,
     * because its mode is read without a null check. "leagueMemberBean" may be absent; it is only
     * passed on.
     */
    private void loadRecordFromIntent() {
        medicalRecordBean =
                (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        leagueMemberBean = (LeagueMemberBean) getIntent().getSerializableExtra("leagueMemberBean");
        // A mode outside 0 to 3 leaves every flag false, so none of the mode branches in
        // initRecordViews apply.
        if (medicalRecordBean.getRECORD_MODE() == 1) { //草稿 RECORD_MODE 0,新增 1,草稿 2,预会诊 3,应答
            isDraftMode = true;
        } else if (medicalRecordBean.getRECORD_MODE() == 2) {
            isConsultationMode = true;
        } else if (medicalRecordBean.getRECORD_MODE() == 3) {
            isAnswerMode = true;
        } else if (medicalRecordBean.getRECORD_MODE() == 0) {
            isCreateMode = true;
        }
        Logger.logInfo("病历的模式" + medicalRecordBean.getRECORD_MODE());
    }

    /**
     * Binds every view, registers this activity as its click listener, then adjusts visibility and
     * listeners for the current mode. switchToEdit runs it again, which is why the create branch
     * re-registers the picker rows that the read-only branches unhooked with
     * setOnClickListener(null).
     */
    private void initRecordViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.GONE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.homepage_create_medical_record));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        rightText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(rightText, CommonUtil.getStringRes(R.string.record_template));
        UiHelper.setTextColorRes(rightText, R.color.common_font_blue);
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        caseDetailsSwitch = findViewById(R.id.ll_case_details_switch);
        caseDetailsSwitch.setOnClickListener(this);
        caseDetailsLayout = findViewById(R.id.ll_case_details);
        caseDetailsSwitchTip = (TextView) findViewById(R.id.tv_case_details_switch_tip);
        createRecordButton = (Button) findViewById(R.id.bt_create_record);
        createRecordButton.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_record_sex);
        recordSexLayout = findViewById(R.id.ll_record_sex);
        recordSexLayout.setOnClickListener(this);
        ageText = (TextView) findViewById(R.id.tv_record_age);
        recordAgeLayout = findViewById(R.id.ll_record_age);
        recordAgeLayout.setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.tv_record_type);
        recordTypeLayout = findViewById(R.id.ll_record_type);
        recordTypeLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_record_time);
        recordTimeLayout = findViewById(R.id.ll_record_time);
        recordTimeLayout.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_record_name);
        nameEdit.setOnClickListener(this);
        hospitalText = (TextView) findViewById(R.id.tv_record_hospital);
        hospitalText.setOnClickListener(this);
        departmentsEdit = (EditText) findViewById(R.id.et_record_departments);
        departmentsEdit.setOnClickListener(this);
        descriptionEdit = (EditText) findViewById(R.id.et_record_description);
        descriptionEdit.setOnClickListener(this);
        diagnosisEdit = (EditText) findViewById(R.id.et_record_diagnosis);
        diagnosisEdit.setOnClickListener(this);
        detailedDescriptionEdit = (EditText) findViewById(R.id.et_record_detailed_description);
        detailedDescriptionEdit.setOnClickListener(this);
        addVoiceLayout = findViewById(R.id.ll_add_record_voice);
        addVoiceLayout.setOnClickListener(this);
        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(this);
        addVoiceIngLayout = findViewById(R.id.ll_add_record_voice_ing);
        addVoiceIngLayout.setOnClickListener(this);
        shareRecordButton = (Button) findViewById(R.id.bt_share_record);
        shareRecordButton.setOnClickListener(this);
        answerRecordButton = (Button) findViewById(R.id.bt_answer_record);
        answerRecordButton.setOnClickListener(this);
        shareRecordButton2 = (Button) findViewById(R.id.bt_share_record2);
        shareRecordButton2.setOnClickListener(this);
        imageTypeListView = (NestListView) findViewById(R.id.lv_record_image_type_lst);
        // The null check keeps the adapter from the first pass when switchToEdit rebuilds the
        // views, so the image list is not handed a new adapter.
        if (imageTypeAdapter == null) {
            imageTypeAdapter =
                    new RecordImageTypeAdapter(
                            this, imageTypes, R.layout.item_record_images_type_gridview);
            imageTypeAdapter.setMedicalRecord(medicalRecordBean);
            imageTypeListView.setAdapter(imageTypeAdapter);
        }
        voiceListView = (ListView) findViewById(R.id.lv_record_voice);
        voiceListView.setOnItemLongClickListener(this);
        voiceConfirmText = (TextView) findViewById(R.id.tv_record_voice_confirm);
        voiceConfirmText.setOnClickListener(this);
        voiceCancelText = (TextView) findViewById(R.id.tv_record_voice_cancel);
        voiceCancelText.setOnClickListener(this);
        recordChronometer = (Chronometer) findViewById(R.id.record_cmt_time);
        voiceLeftImage = (ImageView) findViewById(R.id.iv_record_voice_left);
        voiceRightImage = (ImageView) findViewById(R.id.iv_record_voice_right);
        // The voice adapter, unlike the image adapter, is rebuilt on every pass over the current
        // voiceAttachments list.
        voiceAdapter = new AttachmentAdapter(voiceAttachments);
        voiceListView.setAdapter(voiceAdapter);
        voiceListView.setOnItemClickListener(voiceAdapter);
        answerNameText = (TextView) findViewById(R.id.tv_record_answer_name);
        answerText = (TextView) findViewById(R.id.tv_record_answer);
        answerVoiceListView = (ListView) findViewById(R.id.lv_record_answer_voice);
        answerVoiceAdapter = new AttachmentAdapter(answerAttachments);
        answerVoiceListView.setAdapter(answerVoiceAdapter);
        hospitalizationTimeLayout = findViewById(R.id.ll_record_hospitalization_time);
        admissionTimeLayout = findViewById(R.id.ll_record_admission_time);
        dischargeTimeLayout = findViewById(R.id.ll_record_discharge_time);
        admissionTimeText = (TextView) findViewById(R.id.tv_record_admission_time);
        dischargeTimeText = (TextView) findViewById(R.id.tv_record_discharge_time);
        timeLabelText = (TextView) findViewById(R.id.tv_record_time_text);
        admissionTimeLayout.setOnClickListener(this);
        dischargeTimeLayout.setOnClickListener(this);
        // Consultation mode is read-only and puts the more-menu icon in the header in place of the
        // template link. The title is the patient name plus a suffix, or a generic title when the
        // name is empty.
        if (isConsultationMode) {
            String patientName = medicalRecordBean.getPatientName();
            String title =
                    CommonUtil.isEmpty(patientName)
                            ? CommonUtil.getStringRes(R.string.pepple_record)
                            : patientName + CommonUtil.getStringRes(R.string.ones_record);
            UiHelper.setTextViewValue(titleText, title);
            setFieldsEditable(false);
            fillFromRecord(medicalRecordBean);
            createRecordButton.setVisibility(View.GONE);
            shareRecordButton.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.GONE);
            addVoiceIngLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            shareRecordButton2.setVisibility(View.GONE);
            answerRecordButton.setVisibility(View.GONE);
            recordSexLayout.setOnClickListener(null);
            recordAgeLayout.setOnClickListener(null);
            recordTypeLayout.setOnClickListener(null);
            recordTimeLayout.setOnClickListener(null);
            rightIcon.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            rightIcon.setImageResource(R.drawable.annet_nav_more_grey);
            rightIcon.setOnClickListener(this);
        } else if (isAnswerMode) {
            String patientName = medicalRecordBean.getPatientName();
            String title =
                    CommonUtil.isEmpty(patientName)
                            ? CommonUtil.getStringRes(R.string.pepple_record)
                            : patientName + CommonUtil.getStringRes(R.string.ones_record);
            UiHelper.setTextViewValue(titleText, title);
            setFieldsEditable(false);
            fillFromRecord(medicalRecordBean);
            createRecordButton.setVisibility(View.GONE);
            shareRecordButton.setVisibility(View.GONE);
            shareRecordButton2.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.GONE);
            addVoiceIngLayout.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.GONE);
            answerRecordButton.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            recordSexLayout.setOnClickListener(null);
            recordAgeLayout.setOnClickListener(null);
            recordTypeLayout.setOnClickListener(null);
            recordTimeLayout.setOnClickListener(null);
        } else if (isCreateMode) {
            recordSexLayout.setOnClickListener(this);
            recordAgeLayout.setOnClickListener(this);
            recordTypeLayout.setOnClickListener(this);
            recordTimeLayout.setOnClickListener(this);
            rightText.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.VISIBLE);
            addImageLayout.setVisibility(View.VISIBLE);
            createRecordButton.setVisibility(View.VISIBLE);
            createRecordButton.setText("保存");
            setFieldsEditable(true);
            fillFromRecord(medicalRecordBean);
        }
    }

    /**
     * Editable modes append placeholders to each image group and hide the separate add-image row
     * once any group exists. Read-only modes remove the placeholders that groupImagesByType
     * appended. With no groups the loop does nothing, and the adapter still receives the current
     * list.
     */
    private void refreshImageVisibility() {
        for (RecordImageTypeBean typeBean : imageTypes) {
            if ((isDraftMode || isCreateMode)) {
                MedicalRecordImageManager.appendPlaceholders(typeBean.getImageAttachments());
                addImageLayout.setVisibility(imageTypes.size() > 0 ? View.GONE : View.VISIBLE);
            } else if ((isConsultationMode || isAnswerMode)) {
                MedicalRecordImageManager.removePlaceholders(typeBean.getImageAttachments());
            }
        }
        imageTypeAdapter.setItems(imageTypes);
    }

    /**
     * Copies only non-empty record values into the form, so empty values keep the layout's text.
     * Gender "1" shows the men label, "2" the women label, and any other code is shown as is.
     * Treat types "1", "2" and "3" show examine, hospitalized and clinic, and any other type
     * leaves the type text unchanged.
     */
    private void fillFromRecord(MedicalRecordBean bean) {
        if (!CommonUtil.isEmpty(bean.getPatientName())) {
            nameEdit.setText(bean.getPatientName());
        }
        if (!CommonUtil.isEmpty(bean.getPatientGender())) {
            String genderVal = bean.getPatientGender();
            gender = genderVal;
            if ("1".equals(genderVal)) {
                genderVal = CommonUtil.getStringRes(R.string.gender_men);
            } else if ("2".equals(genderVal)) {
                genderVal = CommonUtil.getStringRes(R.string.gender_women);
            }
            sexText.setText(genderVal);
        }
        if (!CommonUtil.isEmpty(bean.getPatientAge())) {
            ageText.setText(bean.getPatientAge());
        }
        // getDetail() is dereferenced without a check, so the record must carry a detail object.
        if (!CommonUtil.isEmpty(bean.getDetail().getTreatHospital())) {
            hospitalText.setText(bean.getDetail().getTreatHospital());
            // Dropping the default code here means collectFormData keeps the code already stored
            // with the record's hospital until the user picks another one.
            hospitalOrgCode = null;
        }
        if (!CommonUtil.isEmpty(bean.getDetail().getTreatDepart())) {
            departmentsEdit.setText(bean.getDetail().getTreatDepart());
        }
        if (!CommonUtil.isEmpty(bean.getTreatType())) {
            if ("1".equals(bean.getTreatType())) {
                typeText.setText(CommonUtil.getStringRes(R.string.examine));
            } else if ("2".equals(bean.getTreatType())) {
                typeText.setText(CommonUtil.getStringRes(R.string.hospitalized));
            } else if ("3".equals(bean.getTreatType())) {
                typeText.setText(CommonUtil.getStringRes(R.string.clinic));
            }
        }
        if (!CommonUtil.isEmpty(bean.getDetail().getTreatTime())) {
            timeText.setText(bean.getDetail().getTreatTime());
        }
        if (!CommonUtil.isEmpty(bean.getDetail().getDiagnosis())) {
            diagnosisEdit.setText(bean.getDetail().getDiagnosis());
        }
        if (!CommonUtil.isEmpty(bean.getDetail().getSelfNote())) {
            descriptionEdit.setText(bean.getDetail().getSelfNote());
        }
        if (!CommonUtil.isEmpty(bean.getOverView())) {
            detailedDescriptionEdit.setText(bean.getOverView());
        }
    }

    /**
     * Picker rows get plain focusability, while text fields get touch-mode focusability, which
     * controls whether a tap focuses them for typing.
     */
    private void setFieldsEditable(boolean enabled) {
        recordSexLayout.setFocusable(enabled);
        recordAgeLayout.setFocusable(enabled);
        recordTypeLayout.setFocusable(enabled);
        recordTimeLayout.setFocusable(enabled);
        nameEdit.setFocusableInTouchMode(enabled);
        hospitalText.setFocusableInTouchMode(enabled);
        departmentsEdit.setFocusableInTouchMode(enabled);
        descriptionEdit.setFocusableInTouchMode(enabled);
        diagnosisEdit.setFocusableInTouchMode(enabled);
        detailedDescriptionEdit.setFocusableInTouchMode(enabled);
    }

    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                handleBackClick();
                break;
            case R.id.iv_basehead_right:
                showMoreMenu();
                break;
            case R.id.tv_basehead_right_text:
                openTemplate();
                break;
            case R.id.ll_case_details_switch:
                toggleCaseDetails();
                break;
            case R.id.bt_create_record:
                submitRecord();
                break;
            case R.id.ll_record_sex:
                showGenderPicker();
                break;
            case R.id.ll_record_age:
                showAgePicker();
                break;
            case R.id.ll_record_type:
                showTypePicker();
                break;
            case R.id.ll_record_time:
                selectTreatTime();
                break;
            case R.id.tv_record_hospital:
                searchHospital();
                break;
            case R.id.ll_add_record_voice:
                startVoiceRecording();
                isRecordingVoice = true;
                break;
            case R.id.tv_record_voice_cancel:
                cancelVoiceRecording();
                break;
            case R.id.tv_record_voice_confirm:
                finishVoiceRecording();
                isRecordingVoice = false;
                break;
            case R.id.ll_add_record_image:
                pickImages();
                break;
            case R.id.bt_share_record:
            case R.id.bt_share_record2:
                shareRecord();
                break;
            case R.id.bt_answer_record:
                {
                    // Reuses this activity's own intent, with the record extras, and points it at
                    // AnswerRecordActivity. Request code 222 matches no branch in
                    // onActivityResult, which then only refreshes image visibility.
                    Intent intent = getIntent();
                    intent.setClass(context, AnswerRecordActivity.class);
                    startActivityForResult(intent, 222);
                    break;
                }
            // The admission and discharge rows pass the in-hospital and out-hospital label strings
            // as the picker type, which showDatePicker compares against.
            case R.id.ll_record_admission_time:
                showDatePicker(CommonUtil.getStringRes(R.string.in_hospital));
                break;
            case R.id.ll_record_discharge_time:
                showDatePicker(CommonUtil.getStringRes(R.string.out_hospital));
                break;
        }
    }

    /**
     * Opens the case template page in the in-app web view, with the signed-in user's id as a query
     * parameter and the template label as the title.
     */
    private void openTemplate() {
        String itemUrl =
                "http://203.0.113.10:9876"
                        + "//templateMedical/caseMould?userId="
                        + SessionCache.getUserId();
        X5WebViewActivity.start(context, itemUrl, CommonUtil.getStringRes(R.string.record_template));
    }

    /**
     * The treat type must be chosen first because it decides which time rows are shown and where
     * the date goes. The type label itself becomes the picker type, so examine and clinic write to
     * the single time field.
     */
    private void selectTreatTime() {
        if (typeText.length() == 0) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.select_course_type));
        } else {
            String type = typeText.getText().toString();
            updateTimeFields(type);
            showDatePicker(type);
        }
    }

    /**
     * A record with no voice clips and no image groups is saved at once with state "1", the
     * non-draft state ("0" is used for drafts). Otherwise every attachment must finish uploading
     * first; then uploadPendingAttachments registers those without an id and saves when that
     * succeeds. Groups are counted here, not images, so a group with no images still takes the
     * attachment path.
     */
    private void submitRecord() {
        if (isRecordingVoice) {
            ToastUtil.show("请先完成录音");
        } else if (voiceAttachments.size() == 0 && imageTypes.size() == 0) {
            saveRecord("1");
        } else if (allAttachmentsUploaded()) {
            uploadPendingAttachments();
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.waiting_attachment_upload_complete));
        }
    }

    /**
     * Stops the timer, discards the recording and removes pending amplitude updates before
     * dropping the recorder. toggleVoiceButtons then brings back the add-voice row. audioRecorder
     * must be non-null, which holds only while recording.
     */
    private void cancelVoiceRecording() {
        recordChronometer.stop();
        audioRecorder.cancel();
        handler.removeCallbacks(amplitudeRunnable);
        audioRecorder = null;
        toggleVoiceButtons();
        isRecordingVoice = false;
    }

    /**
     * Hospital search opens only in editable modes. Its result comes back under request code 0,
     * where onActivityResult reads the "hospital" extra.
     */
    private void searchHospital() {
        if (isDraftMode || isCreateMode) {
            Intent intent = new Intent();
            intent.setClass(this, SearchNetHospitalActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Editable modes ask whether to keep a draft before leaving. Read-only modes close directly.
     */
    private void handleBackClick() {
        if (isRecordingVoice) {
            ToastUtil.show("请先完成录音");
        } else if (isDraftMode || isCreateMode) {
            showSaveDraftDialog();
        } else {
            finish();
        }
    }

    /**
     * A new popup is created on every open and anchored at the bottom centre of the main layout.
     */
    private void showMoreMenu() {
        recordMenuPopup = new RecordMenuPopup(this, menuClickListener);
        recordMenuPopup.showAtLocation(
                (View) findViewById(R.id.ll_custom_record_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0,
                0);
    }

    /**
     * The screen closes only when the repository answers with the string "success". Any other
     * result leaves it open without a message. Error messages from the repository are shown as
     * toasts.
     */
    private void deleteRecord() {
        MedicalRecordRepository.getInstance()
                .deleteMedical(
                        medicalRecordBean.getMedicalId(),
                        new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                if ("success".equals((String) o)) {
                                    finish();
                                }
                            }

                            @Override
                            public void onMessage(String s) {
                                ToastUtil.show(s);
                            }
                        });
    }

    /**
     * Turns a read-only record into an editable one in place. The bean's mode becomes 0 so a later
     * save carries create mode, the flags follow, and the views are rebuilt.
     * refreshImageVisibility then appends placeholders to the image groups again.
     */
    private void switchToEdit() {
        medicalRecordBean.setRECORD_MODE(0);
        isCreateMode = true;
        isAnswerMode = false;
        isConsultationMode = false;
        initRecordViews();
        refreshImageVisibility();
    }

    /**
     * Reloads the full record by id and replaces the local copy, then asks the repository to
     * create a consultation from it. On success the consultation is marked type 3 and handed to
     * ReservationConsultationActivity both as an id string and as the serialized object, and this
     * screen closes. Failures at either step are shown and logged. If only the second step fails,
     * the local record stays replaced.
     */
    private void startConsultation() {
        MedicalRecordRepository.getInstance()
                .loadMedicalInfo(
                        medicalRecordBean.getMedicalId(),
                        new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                medicalRecordBean = (MedicalRecordBean) o;
                                MedicalRecordRepository.getInstance()
                                        .createConsultation(
                                                medicalRecordBean,
                                                new ResultCallback() {
                                                    @Override
                                                    public void onResult(Object o) {
                                                        Consultation consultation = (Consultation) o;
                                                        Intent intent = new Intent();
                                                        Bundle bundle = new Bundle();
                                                        consultation.setCONSULTATION_TYPE(3);
                                                        bundle.putString(
                                                                "consultationId",
                                                                consultation.getConsultationId());
                                                        bundle.putSerializable(
                                                                "consultation", consultation);
                                                        intent.putExtras(bundle);
                                                        intent.setClass(
                                                                MedicalRecordActivity.this,
                                                                ReservationConsultationActivity
                                                                        .class);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onMessage(String s) {
                                                        ToastUtil.show(s);
                                                        Logger.logInfo(s);
                                                    }
                                                });
                            }

                            @Override
                            public void onMessage(String s) {
                                ToastUtil.show(s);
                                Logger.logInfo(s);
                            }
                        });
    }

    /**
     * Opens member selection in mode 5 with multiple selection, passing the current record along.
     * This screen closes right after starting it.
     */
    private void shareToGroupMembers() {
        Intent intent = new Intent();
        intent.setClass(this, SelectGroupMemberActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecordBean);
        intent.putExtra("mode", 5);
        intent.putExtra("isSingleSelect", false);
        startActivityForResult(intent, 123);
        finish();
    }

    /**
     * Rows for the hospitalized date range and its two ends; initRecordViews binds them.
     */
    private View hospitalizationTimeLayout;
    private View admissionTimeLayout;
    private View dischargeTimeLayout;

    /**
     * Hospitalized shows the admission and discharge pair and hides the single time row. Clinic
     * and examine show the single row with a matching label. Any other label leaves visibility as
     * it was.
     */
    private void updateTimeFields(String type) {
        if (CommonUtil.getStringRes(R.string.hospitalized).equals(type)) {
            hospitalizationTimeLayout.setVisibility(View.VISIBLE);
            recordTimeLayout.setVisibility(View.GONE);
        } else if (CommonUtil.getStringRes(R.string.clinic).equals(type)) {
            hospitalizationTimeLayout.setVisibility(View.GONE);
            recordTimeLayout.setVisibility(View.VISIBLE);
            timeLabelText.setText(CommonUtil.getStringRes(R.string.clinic_time));
        } else if (CommonUtil.getStringRes(R.string.examine).equals(type)) {
            hospitalizationTimeLayout.setVisibility(View.GONE);
            recordTimeLayout.setVisibility(View.VISIBLE);
            timeLabelText.setText(CommonUtil.getStringRes(R.string.examine_time));
        }
    }

    /**
     * An attachment counts as done when it already has an attachment id or its upload success flag
     * is set. One pending item makes the result false, and no attachments at all gives true.
     * Example: a stored image with an id plus a new clip still uploading gives false until the
     * clip's onSuccess sets the flag.
     */
    private boolean allAttachmentsUploaded() {
        ArrayList<Attachment> allAttachments = new ArrayList();
        List<Attachment> flattenedImages =
                MedicalRecordImageManager.flattenAttachments(imageTypes);
        if (voiceAttachments.size() != 0) {
            allAttachments.addAll(voiceAttachments);
        }
        if (flattenedImages.size() != 0) {
            allAttachments.addAll(flattenedImages);
        }
        boolean allUploaded = true;
        for (int i = 0; i < allAttachments.size(); i++) {
            if (!CommonUtil.isEmpty(allAttachments.get(i).getMedicalAttachmentId())) {
            } else if (allAttachments.get(i).getUpdateSuccess()) {
            } else {
                allUploaded = false;
            }
        }
        return allUploaded;
    }

    private void finishVoiceRecording() {
        recordChronometer.stop();
        long duration = audioRecorder.getDuration();
        if (duration < 1000) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
        } else {
            String durationText = CommonUtil.toInt(String.valueOf(duration)) / 1000 + "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateFolder = sdf.format(new Date());
            String serverPath = "medicalRecordAttachment/" + dateFolder + "/" + audioRecorder.getFileName();
            Attachment attachment =
                    new Attachment(
                            "1",
                            serverPath,
                            audioRecorder.getLocalPath(),
                            durationText,
                            "1");
            // The clip is tied to this record's id and owned by the signed-in user, which the
            // server registration in uploadPendingAttachments carries along.
            attachment.setAttachmentAttribute("1");
            attachment.setAttachmentOwner(SessionCache.getUserId());
            attachment.setFlag("1");
            attachment.setMedicalId(medicalRecordBean.getMedicalId());
            // The clip is listed before its upload starts. A failed upload removes it again, and a
            // successful one sets the flag that allAttachmentsUploaded checks.
            voiceAttachments.add(attachment);
            voiceAdapter.notifyDataSetChanged();
            ViewUtils.fitListHeight(voiceListView);
            AttachmentManager manager = new AttachmentManager();
            manager.uploadAttachment(
                    attachment,
                    new AttachmentManager.UploadListener() {
                        @Override
                        public void onProgress(Attachment attachment, int progress) {}

                        @Override
                        public void onSuccess(Attachment attachment) {
                            attachment.setUpdateSuccess(true);
                        }

                        @Override
                        public void onFailure(Attachment attachment) {
                            voiceAttachments.remove(attachment);
                            voiceAdapter.notifyDataSetChanged();
                        }
                    });
        }
        // On both the rejected and the kept path, pending amplitude updates are removed and the
        // recorder reference is cleared, which ends the updateAmplitude loop.
        handler.removeCallbacks(amplitudeRunnable);
        audioRecorder = null;
        toggleVoiceButtons();
    }

    /**
     * Collects the image and voice attachments that have no attachment id yet, registers them
     * through addMedicalAttachments, and saves with state "1" once that succeeds. After each
     * removal the index steps back so the element shifted into the freed slot is still checked.
     * The serialized JSON is only tested for null. When it is null, nothing is sent and the record
     * is not saved.
     */
    private void uploadPendingAttachments() {
        ArrayList<Attachment> pendingAttachments = new ArrayList();
        List<Attachment> imageAttachments =
                MedicalRecordImageManager.flattenAttachments(imageTypes);
        for (int i = 0; i < imageAttachments.size(); i++) {
            if (!CommonUtil.isEmpty(imageAttachments.get(i).getMedicalAttachmentId())) {
                imageAttachments.remove(i);
                i--;
            }
        }
        if (imageAttachments.size() != 0) {
            pendingAttachments.addAll(imageAttachments);
        }
        // Voices are copied first so that removing entries does not shrink voiceAttachments, which
        // the voice list still shows.
        ArrayList<Attachment> pendingVoices = new ArrayList<>(voiceAttachments);
        for (int i = 0; i < pendingVoices.size(); i++) {
            if (!CommonUtil.isEmpty(pendingVoices.get(i).getMedicalAttachmentId())) {
                pendingVoices.remove(i);
                i--;
            }
        }
        if (pendingVoices.size() != 0) {
            pendingAttachments.addAll(pendingVoices);
        }
        // The id filter runs once more over the merged list, so only attachments without an id are
        // registered.
        for (int i = 0; i < pendingAttachments.size(); i++) {
            if (!CommonUtil.isEmpty(pendingAttachments.get(i).getMedicalAttachmentId())) {
                pendingAttachments.remove(i);
                i--;
            }
        }
        String attachmentsJson = JsonBeanParser.serializeAttachments(pendingAttachments);
        if (attachmentsJson != null) {
            MedicalRecordRepository.getInstance()
                    .addMedicalAttachments(
                            pendingAttachments,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object o) {
                                    saveRecord("1");
                                }

                                @Override
                                public void onMessage(String s) {
                                    Logger.logInfo(s);
                                    ToastUtil.show(
                                            CommonUtil.getStringRes(R.string.attachment_upload_fail));
                                }
                            });
        }
    }

    /**
     * Opens the success dialog screen in share mode with the current record. It uses the bean as
     * it stands, without collecting the form first.
     */
    private void shareRecord() {
        ToastUtil.show(CommonUtil.getStringRes(R.string.trans_record));
        Intent intent = new Intent();
        intent.setClass(context, CreateRecordSucessDialog.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicalRecordBean", medicalRecordBean);
        intent.putExtras(bundle);
        intent.putExtra("isShareMode", true);
        context.startActivity(intent);
    }

    /**
     * The date picker covers the current year and the two before it and opens on today. The type
     * string picks the title and the target field. Admission and discharge labels write to their
     * own fields after a range check, and any other type writes to the single time field.
     */
    private void showDatePicker(final String type) {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar selectedDate = Calendar.getInstance();
        pvTime.setRange(selectedDate.get(Calendar.YEAR) - 2, selectedDate.get(Calendar.YEAR));
        Date selectedData = new Date();
        pvTime.setTime(selectedData);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        String title = "";
        if (CommonUtil.getStringRes(R.string.in_hospital).equals(type)) {
            title = CommonUtil.getStringRes(R.string.in_hospital_time);
        } else if (CommonUtil.getStringRes(R.string.out_hospital).equals(type)) {
            title = CommonUtil.getStringRes(R.string.out_hospital_time);
        } else if (CommonUtil.getStringRes(R.string.examine).equals(type)) {
            title = CommonUtil.getStringRes(R.string.examine_time);
        } else if (CommonUtil.getStringRes(R.string.clinic).equals(type)) {
            title = CommonUtil.getStringRes(R.string.clinic_time);
        }
        pvTime.setTitle(title);

        pvTime.setOnTimeSelectListener(
                date -> {
                    // A new admission date is accepted at once if discharge is empty or still
                    // shows its placeholder label. Otherwise it must be before the discharge date.
                    // The parsed discharge date is midnight of that day, so picking the discharge
                    // day itself is rejected.
                    if (CommonUtil.getStringRes(R.string.in_hospital).equals(type)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String time = sdf.format(date);
                        String outHospitalTime = dischargeTimeText.getText().toString();
                        if (CommonUtil.isEmpty(outHospitalTime)
                                || CommonUtil.getStringRes(R.string.out_hospital)
                                        .equals(outHospitalTime)) {
                            admissionTimeText.setText(time);
                            UiHelper.setTextColorRes(
                                    admissionTimeText, R.color.common_font_black);
                        } else {
                            String outTime = dischargeTimeText.getText().toString();
                            Date outDate = null;
                            try {
                                outDate = sdf.parse(outTime);
                                Logger.logInfo("入院时间在出院时间之后："+outDate.after(date)+"||入院："+date+"出院："+outDate);
                                if (outDate.after(date)) {
                                    admissionTimeText.setText(time);
                                    UiHelper.setTextColorRes(
                                            admissionTimeText, R.color.common_font_black);
                                } else {
                                    ToastUtil.show(
                                            CommonUtil.getStringRes(R.string.in_hospital_time_tip));
                                    // A rejected pick resets the field to its placeholder label,
                                    // which the discharge branch then treats as empty.
                                    admissionTimeText.setText(
                                            CommonUtil.getStringRes(R.string.in_hospital));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (CommonUtil.getStringRes(R.string.out_hospital).equals(type)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String time = sdf.format(date);
                        // A discharge date must come after the admission date, which parses to
                        // midnight of its day. An empty or placeholder admission field accepts any
                        // pick.
                        String inHospitalTime = admissionTimeText.getText().toString();
                        if (CommonUtil.isEmpty(inHospitalTime)
                                || CommonUtil.getStringRes(R.string.in_hospital)
                                        .equals(inHospitalTime)) {
                            dischargeTimeText.setText(time);
                            UiHelper.setTextColorRes(
                                    dischargeTimeText, R.color.common_font_black);
                        } else {
                            String inTime = admissionTimeText.getText().toString();
                            Date inDate = null;
                            try {
                                inDate = sdf.parse(inTime);
                                Logger.logInfo("出院时间在入院时间之后："+inDate.after(date)+"||入院："+date+"出院："+inDate);
                                if (date.after(inDate)) {
                                    dischargeTimeText.setText(time);
                                    UiHelper.setTextColorRes(
                                            dischargeTimeText, R.color.common_font_black);
                                } else {
                                    ToastUtil.show(
                                            CommonUtil.getStringRes(R.string.out_hospital_time_tip));
                                    dischargeTimeText.setText(
                                            CommonUtil.getStringRes(R.string.out_hospital));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Examine, clinic or any other type lands in the single treat-time field
                        // without a range check.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String time = sdf.format(date);
                        timeText.setText(time);
                    }
                });

        pvTime.show();
    }

    /**
     * Stores "1" when the men label is picked and "2" for the other choice, while the label itself
     * is shown. These are the codes fillFromRecord decodes and collectFormData sends.
     */
    private void showGenderPicker() {
        com.bigkoo.pickerview.OptionsPickerView<String> pvOptions = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        genderOptions.clear();
        genderOptions.add(CommonUtil.getStringRes(R.string.gender_men));
        genderOptions.add(CommonUtil.getStringRes(R.string.gender_women));
        pvOptions.setPicker(genderOptions);
        pvOptions.setCyclic(false);
        pvOptions.setTitle(CommonUtil.getStringRes(R.string.select_gender));
        pvOptions.setOnoptionsSelectListener(
                (options1, option2, options3) -> {
                    gender = genderOptions.get(options1);
                    if (CommonUtil.getStringRes(R.string.gender_men).equals(gender)) {
                        gender = "1";
                    } else {
                        gender = "2";
                    }
                    sexText.setText(genderOptions.get(options1));
                });
        pvOptions.show();
    }

    /**
     * The birth year-and-month picker covers the last 120 years. Age is the plain difference of
     * years, ignoring the month. If the current year is Y, any month of year Y-30 gives 30, and
     * any month of last year gives 1. The age text is the number followed by the age suffix
     * string.
     */
    private void showAgePicker() {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH);
        Calendar selectedDate = Calendar.getInstance();
        pvTime.setRange(selectedDate.get(Calendar.YEAR) - 120, selectedDate.get(Calendar.YEAR));
        Date selectedData = new Date();
        pvTime.setTime(selectedData);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setTitle(CommonUtil.getStringRes(R.string.select_birth_date));

        pvTime.setOnTimeSelectListener(
                date -> {
                    Calendar birthDate = Calendar.getInstance();
                    birthDate.setTime(date);
                    int age = selectedDate.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
                    // A picked year later than the current one, which would give a negative age,
                    // is refused with a toast and leaves the age text unchanged.
                    if (age < 0) {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.time_error));
                    } else {
                        ageText.setText(
                                age + CommonUtil.getStringRes(R.string.patient_age_name));
                    }
                });
        pvTime.show();
    }

    /**
     * Reuses genderOptions for the three treat types, in the order examine, hospitalized, clinic.
     * The chosen label goes into the type text, and collectFormData later maps it to codes "1",
     * "2" and "3".
     */
    private void showTypePicker() {
        com.bigkoo.pickerview.OptionsPickerView<String> pvOptions = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        genderOptions.clear();
        genderOptions.add(CommonUtil.getStringRes(R.string.examine));
        genderOptions.add(CommonUtil.getStringRes(R.string.hospitalized));
        genderOptions.add(CommonUtil.getStringRes(R.string.clinic));
        pvOptions.setPicker(genderOptions);
        pvOptions.setCyclic(false);
        pvOptions.setTitle(CommonUtil.getStringRes(R.string.select_course_type));
        pvOptions.setOnoptionsSelectListener(
                (options1, option2, options3) -> {
                    String type = genderOptions.get(options1);
                    typeText.setText(type);
                    updateTimeFields(type);
                });
        pvOptions.show();
    }

    /**
     * Saving a draft stores the record with state "0", and saveRecord closes the screen when that
     * succeeds. Not saving deletes an existing draft, which closes the screen once deletion
     * reports success. A record that was never a draft just closes.
     */
    private void showSaveDraftDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(
                CommonUtil.getStringRes(R.string.save_draft),
                (dialog, which) -> {
                    dialog.dismiss();
                    saveRecord("0");
                });
        builder.setCancelButton(
                CommonUtil.getStringRes(R.string.no_save),
                (dialog, which) -> {
                            dialog.dismiss();
                            if (isDraftMode) {
                                deleteRecord();
                            } else {
                                finish();
                            }
                        });
        builder.setTitle(CommonUtil.getStringRes(R.string.save_draft_tip));
        builder.setContent(CommonUtil.getStringRes(R.string.record_promppt));
        CustomDialog dialog = builder.createMessageDialog();
        dialog.show();
    }

    /**
     * Picked images come back under request code 100, where onActivityResult puts them in a new
     * group with attribute "21".
     */
    private void pickImages() {
        if (isRecordingVoice) {
            ToastUtil.show("请先完成录音");
        } else {
            MatisseHelper.openPicker(this, 100);
        }
    }

    /**
     * AttachmentManager builds the clip name from the record id, and the clip is stored as .mp3 in
     * the consultation upload directory. The chronometer base is set to the current elapsed time
     * so it counts from zero. updateAmplitude starts the 100 ms polling loop, and
     * toggleVoiceButtons swaps in the in-progress row.
     */
    private void startVoiceRecording() {
        AttachmentManager manager = new AttachmentManager();
        String caseId = medicalRecordBean.getMedicalId();
        String fileName = manager.createRecordingPath(caseId);
        File voiceDir = StorageDirs.getConsultationUploadDir();
        voiceFile = new File(voiceDir, fileName + ".mp3");
        audioRecorder = new AudioRecorder(voiceFile);

        audioRecorder.start();
        recordChronometer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
        recordChronometer.setBase(SystemClock.elapsedRealtime());
        recordChronometer.start();
        updateAmplitude();
        toggleVoiceButtons();
    }

    /**
     * Used only for the amplitude loop. cancelVoiceRecording, finishVoiceRecording and onDestroy
     * each remove amplitudeRunnable from it.
     */
    private Handler handler = new Handler();
    private Runnable amplitudeRunnable =
            new Runnable() {
                @Override
                public void run() {
                    updateAmplitude();
                }
            };

    /**
     * Converts the recorder amplitude to decibels and divides by ten to get a level. An amplitude
     * of 1000 gives 20·log10(1000) = 60, so level 6 selects the fourth icon pair. Amplitudes of 1
     * or less give level 0, so log10 never sees zero. The method reschedules itself every 100 ms
     * until audioRecorder is cleared.
     */
    private void updateAmplitude() {
        if (audioRecorder != null) {
            double amplitude = audioRecorder.getAmplitude();
            double volume = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            volume /= 10;
            updateVolumeIcon(volume);
            handler.postDelayed(amplitudeRunnable, 100);
        }
    }

    /**
     * Truncates the level and maps each pair of levels, 0–1 up to 10–11, to one of six icon pairs.
     * Level 12 and above, which needs 120 dB, uses the seventh pair.
     */
    private void updateVolumeIcon(final double volume) {
        switch ((int) volume) {
            case 0:
            case 1:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_1);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_2);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_3);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_4);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_5);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_6);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_6);
                break;
            default:
                voiceLeftImage.setImageResource(R.drawable.annet_volume_left_7);
                voiceRightImage.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    /**
     * Swaps the add-voice row and the in-progress row based on the add row's current visibility;
     * if the add row is INVISIBLE, neither row changes. Starting and then finishing or cancelling
     * each call it once, so the rows flip there and back.
     */
    private void toggleVoiceButtons() {
        int visibility = addVoiceLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            addVoiceIngLayout.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.GONE);
        } else if (visibility == View.GONE) {
            addVoiceIngLayout.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            Logger.logInfo("intent == null---- requestCode ---- " + requestCode + "---- resultCode ----" + resultCode);
        } else {
            // New picks form their own group with attribute "21" and start uploading at once.
            // Progress is moved to the UI thread, and the per-item result is not used here.
            if (requestCode == 100) {
                List<Attachment> newImages =
                        MedicalRecordImageManager.buildAttachmentsFromUris(
                                MatisseHelper.obtainResult(data),
                                "21",
                                medicalRecordBean.getMedicalId());
                RecordImageTypeBean typeBean = MedicalRecordImageManager.attachmentToTypeBean(newImages);
                imageTypes.add(typeBean);
                imageTypeAdapter.setItems(imageTypes);
                MedicalRecordImageManager.uploadAttachmentsWithCallback(
                        newImages,
                        new MedicalRecordImageManager.AttachmentUploadListener() {
                            @Override
                            public void onProgress(final Attachment attachment, final int progress) {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                updateUploadProgress(attachment, progress);
                                            }
                                        });
                            }

                            @Override
                            public void onResult(Attachment attachment, boolean success) {}
                        });
            } else if (101 == requestCode) {
                // The selected group's attribute is given to the new attachments, so
                // addAttachmentsToType can file them under that group.
                List<Attachment> newImages =
                        MedicalRecordImageManager.buildAttachmentsFromUris(
                                MatisseHelper.obtainResult(data),
                                imageTypeAdapter.getSelectedType().getImageType(),
                                medicalRecordBean.getMedicalId());
                MedicalRecordImageManager.addAttachmentsToType(newImages, imageTypes);
                imageTypeAdapter.setItems(imageTypes);
                MedicalRecordImageManager.uploadAttachmentsWithCallback(
                        newImages,
                        new MedicalRecordImageManager.AttachmentUploadListener() {
                            @Override
                            public void onProgress(final Attachment attachment, final int progress) {
                                runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                updateUploadProgress(attachment, progress);
                                            }
                                        });
                            }

                            @Override
                            public void onResult(Attachment attachment, boolean success) {}
                        });
            } else if (102 == requestCode) {
                List<RecordImageTypeBean> updatedTypes =
                        (List<RecordImageTypeBean>) data.getSerializableExtra("allBean");
                MedicalRecordImageManager.replaceAllBeans(imageTypes, updatedTypes);
                imageTypeAdapter.setItems(imageTypes);
            } else if (requestCode == 0) {
                NetHospltalBean selectedHospital =
                        (NetHospltalBean) data.getSerializableExtra("hospital");
                String hospitalName = selectedHospital.getHospitalName();
                hospitalOrgCode = selectedHospital.getOrgCode();
                // A hospital without an org code falls back to the default code, so
                // collectFormData always has a code to send after a search.
                if (CommonUtil.isEmpty(hospitalOrgCode)) {
                    hospitalOrgCode = "ANNET2.2";
                }
                hospitalText.setText(hospitalName);
            }
            updateImageListVisibility();
        }
    }

    /**
     * Only every tenth percent is drawn, so 37 is skipped and 40 updates. The method finds the
     * group by attribute and the item by URL, stores the progress on the item, then updates the
     * on-screen view directly. It expects group i and item j to be child i of the list and child j
     * of its grid. It returns after the first view it updates.
     */
    public void updateUploadProgress(Attachment attachment, int progress) {
        if (progress % 10 == 0) {
            final List<RecordImageTypeBean> types = imageTypeAdapter.getTypes();
            for (int i = 0; i < types.size(); i++) {
                RecordImageTypeBean type = types.get(i);
                if (type.getImageType().equals(attachment.getAttachmentAttribute())) {
                    final List<Attachment> list = type.getImageAttachments();
                    for (int j = 0; j < list.size(); j++) {
                        Attachment item = list.get(j);
                        if (item.getAttachmentUrl().equals(attachment.getAttachmentUrl())) {
                            item.setProgress(progress);
                            View typeView = imageTypeListView.getChildAt(i);
                            View recyclerView =
                                    typeView.findViewById(R.id.nest_grid_view_record_images);
                            if (recyclerView != null && recyclerView instanceof RecyclerView) {
                                View imageView = ((RecyclerView) recyclerView).getChildAt(j);
                                View progressImageView =
                                        imageView.findViewById(R.id.progress_img_view);
                                if (progressImageView != null
                                        && progressImageView instanceof ProgressImageViewNew) {
                                    ((ProgressImageViewNew) progressImageView).setProgress(progress);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The image list and the add-image row never show together: at least one entry from
     * flattenAttachments shows the list and hides the add row.
     */
    private void updateImageListVisibility() {
        int attachmentCount = MedicalRecordImageManager.flattenAttachments(imageTypes).size();
        imageTypeListView.setVisibility(attachmentCount > 0 ? View.VISIBLE : View.GONE);
        addImageLayout.setVisibility(attachmentCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Copies the form into the bean, sets the state the caller passes ("0" for a draft, "1"
     * otherwise), and sends it only if checkRecordDefault passes; otherwise a toast says the
     * record cannot be created. A draft save closes this screen. A full save opens the success
     * dialog screen with the record and league member and leaves this screen open. The loading
     * dialog is dismissed on both callback paths.
     */
    public void saveRecord(final String state) {
        collectFormData();
        medicalRecordBean.setState(state);
        if (medicalRecordBean.checkRecordDefault()) {
            DialogUtil.showLoading(this);
            MedicalRecordRepository.getInstance()
                    .modifyMedical(
                            medicalRecordBean,
                            new ResultCallback() {
                                @Override
                                public void onResult(Object o) {
                                    DialogUtil.dismissLoading();
                                    if ("0".equals(state)) {
                                        ToastUtil.show(
                                                CommonUtil.getStringRes(
                                                        R.string.record_draft_save_success));
                                        finish();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(context, CreateRecordSucessDialog.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable(
                                                "medicalRecordBean", medicalRecordBean);
                                        bundle.putSerializable("leagueMemberBean", leagueMemberBean);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void onMessage(String s) {
                                    DialogUtil.dismissLoading();
                                    Logger.logInfo(s);
                                    ToastUtil.show(s);
                                }
                            });
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.can_not_create_record));
        }
    }

    /**
     * Only non-empty widgets overwrite the bean, so emptying a field in the form does not clear
     * the stored value.
     */
    private void collectFormData() {
        if (nameEdit.length() != 0) {
            medicalRecordBean.setPatientName(nameEdit.getText().toString());
        }
        if (sexText.length() != 0) {
            medicalRecordBean.setPatientGender(gender);
        }
        if (ageText.length() != 0) {
            medicalRecordBean.setPatientAge(ageText.getText().toString());
        }
        if (hospitalText.length() != 0) {
            medicalRecordBean.getDetail().setTreatHospital(hospitalText.getText().toString());
        }
        // This is empty only while an existing record's hospital is kept, so its stored code
        // stays. Any empty org code from the hospital search is replaced with the default.
        if (!CommonUtil.isEmpty(hospitalOrgCode)) {
            medicalRecordBean.getDetail().setTreatHospitalCode(hospitalOrgCode);
        }
        if (departmentsEdit.length() != 0) {
            medicalRecordBean.getDetail().setTreatDepart(departmentsEdit.getText().toString());
        }
        if (typeText.length() != 0) {
            // The label is stored first and then replaced by its code, so a label that matches
            // none of the three types is kept as the label.
            medicalRecordBean.setTreatType(typeText.getText().toString());
            if (CommonUtil.getStringRes(R.string.examine).equals(typeText.getText().toString())) {
                medicalRecordBean.setTreatType("1");
            } else if (CommonUtil.getStringRes(R.string.hospitalized)
                    .equals(typeText.getText().toString())) {
                medicalRecordBean.setTreatType("2");
            } else if (CommonUtil.getStringRes(R.string.clinic)
                    .equals(typeText.getText().toString())) {
                medicalRecordBean.setTreatType("3");
            }
        }
        // The treat time follows the selected type. Examine and clinic use the single field.
        // Hospitalized joins admission and discharge with "至", so dates a and b become "a至b". With
        // no matching type, nothing is written.
        if (timeText.length() != 0 || admissionTimeText.length() != 0 || dischargeTimeText.length() != 0) {
            if (CommonUtil.getStringRes(R.string.examine).equals(typeText.getText().toString())) {
                medicalRecordBean.getDetail().setTreatTime(timeText.getText().toString());
            } else if (CommonUtil.getStringRes(R.string.hospitalized)
                    .equals(typeText.getText().toString())) {
                String treatTime =
                        admissionTimeText.getText().toString()
                                + "至"
                                + dischargeTimeText.getText().toString();
                medicalRecordBean.getDetail().setTreatTime(treatTime);
            } else if (CommonUtil.getStringRes(R.string.clinic)
                    .equals(typeText.getText().toString())) {
                medicalRecordBean.getDetail().setTreatTime(timeText.getText().toString());
            }
        }
        if (diagnosisEdit.length() != 0) {
            medicalRecordBean.getDetail().setDiagnosis(diagnosisEdit.getText().toString());
        }
        if (descriptionEdit.length() != 0) {
            medicalRecordBean.getDetail().setSelfNote(descriptionEdit.getText().toString());
        }
        if (detailedDescriptionEdit.length() != 0) {
            medicalRecordBean.setOverView(detailedDescriptionEdit.getText().toString());
        }
    }

    /**
     * Shows or hides the case detail section and sets the switch tip to the action the next tap
     * will perform.
     */
    private void toggleCaseDetails() {
        if (caseDetailsLayout.getVisibility() == View.VISIBLE) {
            caseDetailsLayout.setVisibility(View.GONE);
            caseDetailsSwitchTip.setText(CommonUtil.getStringRes(R.string.deploy));
        } else {
            caseDetailsLayout.setVisibility(View.VISIBLE);
            caseDetailsSwitchTip.setText(CommonUtil.getStringRes(R.string.retract));
        }
    }

    /**
     * A back-key release is sent to the header back icon, so it goes through the recording and
     * draft checks in handleBackClick. Every key release, back or not, is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backIcon.performClick();
            return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        confirmDeleteVoice(position);
        return true;
    }

    /**
     * A clip with an attachment id is deleted through the repository first and leaves the list
     * only when that call succeeds. A clip without an id is only removed locally. The dialog
     * closes right away in both cases, and the position is read again in the callback, so the list
     * must not change while the call is pending.
     */
    private void confirmDeleteVoice(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(
                CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> {
                    if (!CommonUtil.isEmpty(voiceAttachments.get(position).getMedicalAttachmentId())) {
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        attachments.add(voiceAttachments.get(position));
                        MedicalRecordRepository.deleteMedicalAttachments(
                                attachments,
                                new ResultCallback() {
                            @Override
                            public void onResult(Object o) {
                                voiceAttachments.remove(voiceAttachments.get(position));
                                voiceAdapter.notifyDataSetChanged();
                                ViewUtils.fitListHeight(voiceListView);
                            }

                            @Override
                            public void onMessage(String msg) {
                                Logger.logInfo(msg);
                                ToastUtil.show("附件删除失败");
                            }
                        });
                    } else {
                        voiceAttachments.remove(voiceAttachments.get(position));
                        voiceAdapter.notifyDataSetChanged();
                        ViewUtils.fitListHeight(voiceListView);
                    }
                    dialog.dismiss();
                        });
        builder.setCancelButton(
                CommonUtil.getStringRes(R.string.annet_cancel),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_this_voice));
        CustomDialog customDialog = builder.createMessageDialog();
        customDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> urls = new ArrayList<>();
        for (Attachment att : imageAttachments) {
            if (!isDraftMode && !isCreateMode) {
                urls.add(att.getAttachmentUrl());
            } else {
                urls.add(att.getAttachmentLocal());
            }
        }
        Intent intent = new Intent(context, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", urls);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(amplitudeRunnable);
        if (isRecordingVoice && audioRecorder != null) {
            audioRecorder.cancel();
        }
        if (voiceAdapter != null) {
            MediaPlayer mp = voiceAdapter.getPlayer();
            if (mp != null) {
                mp.release();
            }
        }
    }
}
