/*
 * Drives the screen that fills in and sends a consultation request for one patient. It loads the
 * consultation, patient and hospital from the intent or from saved state, then lets the user pick
 * members, record voice notes, add images, choose an immediate or appointed time and set
 * record-access rights. Submitting runs a chain of callbacks: depending on the flags returned by
 * member selection, it either creates an IM group first or goes straight to uploading attachments.
 * Then updateConsultation, which may first fetch an access token, saves the consultation, reloads
 * it and opens the chat screen or a sent notice. The recording flag blocks most actions while a
 * voice note is being made, and a 100 ms handler loop polls the microphone level. A referral path
 * can replace the request with a new referral screen.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.AttachmentAdapter2;
import com.elviro.annetconsultation.adapter.SelectContrastAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBelong;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.engine.event.ItemHolder;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tips.TipHelper;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.BaseItemView1;
import com.elviro.annetconsultation.view.BaseItemView2;
import com.elviro.annetconsultation.view.ClickListener;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.PatientInfoView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约会诊界面
 */

public class ReservationConsultationActivity extends IMBaseActivity implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Latest member list handed to applyMembers. updateConsultation serializes it into memberInfo,
     * counts it into memberCount and stores it on the consultation. It is reassigned rather than
     * copied, so it is the same list object the caller passed in.
     */
    private ArrayList<ConsultationMember> members = new ArrayList<>();
    /**
     * Per-member center-belong records, rebuilt by setConsultationMembers after each member
     * selection and attached to the consultation when it is saved.
     */
    private ArrayList<ConsultationCenterBelong> belongs = new ArrayList<>();
    /**
     * allAttachments gathers voice and image attachments just before they are uploaded and
     * serialized into the consultation. Each gathering first takes out the ones gathered before,
     * so a retry holds each attachment once.
     */
    private ArrayList<Attachment> allAttachments = new ArrayList<>();

    private NewHospitalBean hospital;
    private PatientBean patient;
    private Consultation consultation;

    /**
     * Id of the IM group for this consultation. It starts empty and is set only in
     * onGroupDismissed; the token-retry paths and the group-creation error path read it.
     */
    private String sessionId = "";
    private String diagnosis = "";
    private String purpose = "";
    private String voiceFileName;
    /**
     * Record validity span in milliseconds, kept as text. It is set only when the record-time
     * screen returns a confirmed choice, and every access-token request sends it.
     */
    private String validTime = "";
    /**
     * Empty for an immediate consultation. After a confirmed appointment it holds text in
     * yyyy-MM-dd HH:mm form, and selectNow clears it again.
     */
    private String appointmentTime = "";
    /**
     * "1" at start and after selectNow, "2" after a confirmed appointment; written into the
     * consultation on save.
     */
    private String consultationType = "1";
    private String applyTime;
    /**
     * True from startRecording until the stop, cancel or silence path ends the take. Most click
     * handlers and submit refuse to act while it is set.
     */
    private boolean recording = false;
    /**
     * Gate for onMessageEvent; while it is false, incoming group events are ignored.
     */
    private boolean awaitingGroupResult = false;

    /**
     * Seconds of the last finished recording, from integer division of the millisecond duration by
     * 1000, so any remainder is dropped.
     */
    private int voiceDuration;
    /**
     * Number of level samples taken in the current take. Together with amplitudeSum it detects a
     * silent microphone, and releaseRecorder, finishRecording and the silence branch of
     * updateAmplitude all reset both.
     */
    private static int amplitudeSamples = 0;

    private static double amplitudeSum = 0.0D;

    //控件定义
    private View rootView;
    private View addImageLayout;
    private View choiceDoctorLine;
    private View appointmentLayout;
    private View nowLayout;
    private View authorizeLayout;
    private View authorizeCheckLayout;
    private View choiceDoctorView;
    private View purposeLayout;
    private View payLayout;
    private View recordTopLayout;

    private ImageView appointmentIcon;
    private ImageView nowIcon;
    private ImageView volumeLeftIcon;
    private ImageView volumeRightIcon;

    private LinearLayout addVoiceLayout;
    private LinearLayout addVoiceButtonLayout;
    private LinearLayout topApplyLayout;

    private EditText purposeInput;//会诊目的

    private TextView hospitalText;
    private TextView applyTimeText;
    private TextView recordTimeText;
    private TextView purposeTitle;
    private TextView diagnosisTitle;
    private TextView diagnosisText;
    private TextView closeRecordButton;
    private TextView appointmentText;
    private TextView nowText;
    private TextView appointmentTimeText;
    private TextView stopRecordButton;
    private TextView appointmentTimeView;
    private TextView appointmentDateView;
    private TextView appointmentConfirm;

    private GridView imageGrid;
    private Chronometer recordChronometer;
    private SelectContrastAdapter membersAdapter;
    private BaseItemView1 purposeItem;
    private BaseItemView1 diagnosisView;
    private BaseItemView2 choiceDoctorItem;
    private AttachmentAdapter2 imageAdapter;
    private AttachmentAdapter voiceAdapter;
    private MediaRecorder mediaRecorder;
    /**
     * Appointment date and time popup, made anew on each showAppointmentPicker call and dismissed
     * by its confirm or close button.
     */
    private PopupWindow timePopup;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private ImageView appointmentClose;
    private ListView voiceList;
    private ListView membersList;
    private PatientInfoView patientInfoView;
    /**
     * The activity itself, kept so anonymous callbacks can pass it where a Context is needed or
     * cast it to BaseActivity for the progress dialog.
     */
    private Context context = this;

    /**
     * These flags are static, so within the process they outlive a single instance of this screen.
     * ignoreController, preControl, afterControl and centerSelect are written from the
     * member-selection result, and centerSelect is also cleared on a fresh start. memberSelected
     * is written only by showMembers.
     */
    private static Boolean memberSelected = false;
    private static Boolean hasPurposeText = false;
    private static boolean ignoreController = false;
    private static boolean preControl = false;
    private static boolean afterControl = false;
    private static boolean controlFlag = false;
    private static boolean centerSelect = false;

    /**
     * Members kept for saving. showMembers replaces it with a shallow copy of its input, and
     * onSaveInstanceState stores it so reorganizePage can apply it again.
     */
    private ArrayList<ConsultationMember> tempMembers = new ArrayList<>();
    /**
     * User ids of the current members in list order, rebuilt by applyMembers. submit treats null
     * or empty as no member chosen, and createMeetingGroup turns it into a set, so duplicate ids
     * collapse.
     */
    private ArrayList<String> memberUserIds;
    /**
     * Recorded voice notes. finishRecording appends to it; a failed upload or deleteVoice removes
     * from it; the voice ListView's adapter wraps this same list.
     */
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    /**
     * Picked images. addImages appends to it, and a restore refills it from the cache file or from
     * the bundle.
     */
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();
    private ArrayList<String> pendingImagePaths = new ArrayList<>();
    /**
     * Temporary file the recorder writes into; finishRecording takes its absolute path for the
     * attachment.
     */
    private File voiceFile;

    /**
     * Holds the start time in milliseconds while recording; finishRecording overwrites it with the
     * elapsed duration.
     */
    private long recordStartTime; //实时录音时长
    /**
     * consultationId is static. Recording file names, attachments, members and the IM group id all
     * read it. getContent sets it from the intent on a fresh start; getSaveData sets it from the
     * same intent on restore.
     */
    private static String consultationId;
    /**
     * Record sections the user grants, where true selects all. toggleAuthorize and the authorize
     * screen's result replace it, and it is sent to that screen when it opens.
     */
    private AuthorizeBean authorizeBean = new AuthorizeBean(true);
    private final int authorizeRequestCode = 100;
    /**
     * State of the record-access token. It is "MARK" before any request, "" after deselecting all,
     * and "MARkED" while updateConsultation waits for a token. It is "GET_ORG_TOKEN_FAIL" after a
     * failure, and otherwise the value the token service returned. updateConsultation asks for a
     * new token when it finds "MARK" or "GET_ORG_TOKEN_FAIL".
     */
    private String authorizeToken = "MARK";
    /**
     * Whether all record sections are granted. toggleAuthorize flips it, and the authorize result
     * sets it from whether the returned section string is empty.
     */
    private boolean authorizeAll = true;
    /**
     * Modes for chooseMember: 0 opens the consultation-member picker and 1 the organization friend
     * picker. The click handler passes only 0.
     */
    private final int choiceDoctorMode = 0;
    private final int choiceOrgMode = 1;
    /**
     * Request code shared by both member pickers; a result is taken only when the picker answers
     * with memberSelectResultCode.
     */
    private final int memberSelectRequestCode = 101;
    private final int memberSelectResultCode = 201;

    /**
     * Drives the level poll. updateAmplitude posts amplitudeTask again after 100 ms until the
     * recorder is gone or silence is detected, and onDestroy removes any pending post.
     */
    private Handler amplitudeHandler = new Handler();
    private Runnable amplitudeTask = new Runnable() {
        public void run() {
            updateAmplitude();
        }
    };
    private LeagueMemberBean leagueMember;

    /**
     * Single click handler for the header and form views, dispatching on view id. Several ids
     * share a target: both member views open the doctor picker in mode 0, and both purpose views
     * open the purpose input.
     */
    public ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            int id = view.getId();
            switch (id) {
                //取消录音
                case R.id.iv_volume_close:
                    cancelRecording();
                    break;
                //停止录音
                case R.id.iv_volume_stop:
                    stopRecording();
                    break;
                //退出界面
                case R.id.iv_basehead_back:
                    handleBack();
                    break;
                //跳转到重新授权界面
                case R.id.ll_authorize_consultation:
                    openAuthorize();
                    break;
                //全选或取消全选数据权限
                case R.id.ll_authorize_consultation_check:
                    toggleAuthorize();
                    break;
                //发起会诊
                case R.id.ll_pay_button:
                    submit();
                    break;
                //转诊
                case R.id.tv_basehead_right_text:
                    transferConsultation();
                    break;
                //添加图片
                case R.id.ll_add_record_image:
                    pickImage();
                    break;
                //选择会诊医生
                case R.id.ll_choice_doctor:
                    chooseMember(0);
                    break;
                //选择会诊目的
                case R.id.ll_fill_consultation_purposes:
                    showPurposeInput();
                    break;
                //选择生效时间
                case R.id.tv_record_time:
                    pickRecordTime();
                    break;
                //点击切换到现在会诊
                case R.id.ll_now:
                    selectNow();
                    break;
                //点击切换到预约会诊
                case R.id.ll_appointment:
                    showAppointmentPicker(patientName);
                    break;
                //成员选择完成
                case R.id.view_choice_doctor_finish:
                    chooseMember(0);
                    break;
                //启动录音
                case R.id.ll_add_voice:
                    startRecording();
                    break;
                //会诊目的结束
                case R.id.view_consultation_purposes_finish:
                    showPurposeInput();
                    break;
            }
        }
    };

    public ReservationConsultationActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation_consultation);
        // Saved state must be loaded before initView, because that method reads consultation,
        // patient and hospital. reorganizePage runs afterwards because it needs the views. The
        // EventBus registration below is balanced in onDestroy.
        if (savedInstanceState != null) {
            getSaveData(savedInstanceState);
        } else {
            getContent();
        }

        initView();
        if (savedInstanceState != null) {
            reorganizePage();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 重新组织页面
     */
    private void reorganizePage() {
        // Rebuilds the members, voice list, image grid and purpose from restored state. New
        // adapters replace the ones made in initView so they point at the restored lists.
        Logger.logInfo("重新组织页面");
        if (patient != null) {
            Logger.logInfo("onSaveInstanceState----->载入病人信息");
        }
        if (hospital != null) {
            Logger.logInfo("onSaveInstanceState----->载入医院信息");
        }
        if (consultation != null) {
            Logger.logInfo("onSaveInstanceState----->载入会诊信息");
        }
        if (tempMembers != null) {
            Logger.logInfo("onSaveInstanceState----->载入会诊成员信息");
            // applyMembers refreshes members and memberUserIds and shows the list, so submit sees
            // the restored selection.
            applyMembers(tempMembers);
        }
        if (voiceAttachments != null) {
            Logger.logInfo("onSaveInstanceState----->载入语音信息");
            // The voice adapter is rebuilt over the restored list, and the ListView is resized to
            // fit every row.
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            fitListHeight(voiceList);
            voiceAdapter.notifyDataSetChanged();
        }
        if (imageAttachments != null) {
            Logger.logInfo("onSaveInstanceState----->载入图片附件信息");
            imageGrid = (GridView) findViewById(R.id.gv_record_image);
            ViewUtils.fitGridHeight(imageGrid, imageAttachments.size());
            // Deleting an image in the adapter calls back here to resize the grid to the remaining
            // count.
            imageAdapter = new AttachmentAdapter2(this, imageAttachments, R.layout.item_authorize_record_add_photo, () -> {
                ViewUtils.fitGridHeight(imageGrid, imageAttachments.size());
                imageAdapter.notifyDataSetChanged();
            });
            imageGrid.setAdapter(imageAdapter);
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setOnItemClickListener(this);
        }
        if (!CommonUtil.isEmpty(purpose)) {
            Logger.logInfo("onSaveInstanceState----->载入会诊目的信息");
            // Opens the inline purpose editor so the restored purpose section is visible; this
            // also toggles the soft keyboard.
            showPurposeInput();
        }
        if (!CommonUtil.isEmpty(diagnosis)) {
            Logger.logInfo("onSaveInstanceState----->载入初步诊断的信息");
            diagnosisView.setContext(diagnosis);
        }
    }

    /**
     * 获取保存的数据
     *
     * @param savedInstanceState
     */
    private void getSaveData(Bundle savedInstanceState) {
        patient = (PatientBean) savedInstanceState.getSerializable("patient");
        hospital = (NewHospitalBean) savedInstanceState.getSerializable("hospital");
        consultation = (Consultation) savedInstanceState.getSerializable("SaveConsultation");
        tempMembers = (ArrayList<ConsultationMember>) savedInstanceState.getSerializable("tempConsultationMembers");
        voiceAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("VoiceAttachments");
        purpose = savedInstanceState.getString("purpose");
        diagnosis = savedInstanceState.getString("diagnosis");
        // The id is read from the intent, not the bundle; a re-created activity receives the same
        // intent.
        consultationId = getIntent().getStringExtra("consultationId");
        // The cache file written by addImages wins over the bundle copy and is deleted once read,
        // so it serves a single restore.
        if (CacheUtil.readObjectFromCache("ImageAttachments") != null) {
            ArrayList<Attachment> imageAttachments = (ArrayList<Attachment>) CacheUtil.readObjectFromCache("ImageAttachments");
            this.imageAttachments.addAll(imageAttachments);
            CacheUtil.deleteCacheFile("ImageAttachments");
        } else {
            // A missing or empty bundle list leaves the field as it is.
            ArrayList<Attachment> imageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            if (imageAttachments == null || imageAttachments.size() == 0) {
            } else {
                this.imageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
            }
        }
    }

    /**
     * 获取数据
     */
    private void getContent() {
        Intent intent = getIntent();
        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        leagueMember = (LeagueMemberBean) intent.getSerializableExtra("leagueMemberBean");
        // Stored into the static field, replacing any value left by an earlier instance.
        consultationId = intent.getStringExtra("consultationId");
        centerSelect = false;
        // A consultation whose patient serial type is "10" is switched to type 3, and initView,
        // the save and the referral paths take their type-3 branches from this. Type 3 draws
        // patient and organization details from the consultation instead of from patient and
        // hospital.
        if ("10".equals(consultation.getPatientSnoType())) {
            consultation.setCONSULTATION_TYPE(3);
        } else if (hospital != null && patient != null && consultation != null && CommonUtil.isEmpty(consultationId)) {
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initViews();
        headBar = findViewById(R.id.include_base_head_reservation);//返回、标题、编辑、右浮动按钮
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);//返回图样
        rightIcon.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(rightText, getString(R.string.trans_consultation1));
        emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(emrTitle, getString(R.string.initiated_consultation));
        // Type 3 takes name and age from the consultation and shows no bed. Other types read them
        // from patient, which must be non-null at this point.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            UiHelper.setTextViewValue(patientName, consultation.getPatientName());
            UiHelper.setBedNameText(patientBedId, "");
            UiHelper.setTextViewValue(patientAge, consultation.getPatientAge());
        } else {
            UiHelper.setTextViewValue(patientName, patient.getPatientName());
            String bedId = patient.getBedNo();
            UiHelper.setBedNameText(patientBedId, bedId);
            UiHelper.setTextViewValue(patientAge, patient.getAge());
        }
        emrSummaryLayout.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(clickListener);
        rightText.setOnClickListener(clickListener);
        rootView = findViewById(R.id.rl_root_view);
        hospitalText = findViewById(R.id.tv_consulation_hospital);//申请医院、科室
        applyTimeText = findViewById(R.id.tv_consulation_apply_time);//申请时间
        addVoiceLayout = findViewById(R.id.ll_add_voice);//布局和按钮
        voiceList = findViewById(R.id.lv_voice);//语音列表
        voiceList.setOnItemLongClickListener(this);
        addVoiceButtonLayout = findViewById(R.id.ll_add_voice_bt);
        stopRecordButton = findViewById(R.id.iv_volume_stop);
        recordTopLayout = findViewById(R.id.rl_top_record);
        volumeLeftIcon = findViewById(R.id.iv_volume_left);
        recordChronometer = findViewById(R.id.cmt_time);
        volumeRightIcon = findViewById(R.id.iv_volume_right);
        closeRecordButton = findViewById(R.id.iv_volume_close);
        topApplyLayout = findViewById(R.id.ll_top_apply);
        appointmentText = findViewById(R.id.tv_appointment_text);
        nowText = findViewById(R.id.tv_now_text);
        appointmentIcon = findViewById(R.id.iv_consulation_type_appointment);
        appointmentTimeText = findViewById(R.id.tv_consulation_appointment_time);
        nowIcon = findViewById(R.id.iv_consulation_type_now);
        addVoiceLayout.setOnClickListener(clickListener);
        stopRecordButton.setOnClickListener(clickListener);//停止录音
        closeRecordButton.setOnClickListener(clickListener);//取消录音
        authorizeCheckLayout = findViewById(R.id.ll_authorize_consultation_check);//数据权限全选按钮
        authorizeCheckLayout.setOnClickListener(clickListener);//选择或取消数据权限
        nowLayout = findViewById(R.id.ll_now);//立即会诊
        payLayout = findViewById(R.id.ll_pay_button);//发起预约会诊按钮
        choiceDoctorView = findViewById(R.id.ll_choice_doctor);//邀请会诊医生按钮
        choiceDoctorItem = findViewById(R.id.view_choice_doctor_finish);//成员选择结束按钮
        purposeLayout = findViewById(R.id.ll_fill_consultation_purposes);//会诊目的布局
        purposeItem = findViewById(R.id.view_consultation_purposes_finish);//会诊目的布局
        purposeItem.setModle(0);
        purposeInput = purposeItem.findViewById(R.id.et_view_base_text);//会诊目的输入框
        purposeInput.addTextChangedListener(this);
        choiceDoctorLine = findViewById(R.id.view_line_choice_doctor);
        appointmentLayout = findViewById(R.id.ll_appointment);//预约会诊按钮
        purposeTitle = purposeItem.findViewById(R.id.tv_view_base_title);
        authorizeLayout = findViewById(R.id.ll_authorize_consultation);//重新授权按钮
        authorizeLayout.setOnClickListener(clickListener);
        nowLayout.setOnClickListener(clickListener);
        appointmentLayout.setOnClickListener(clickListener);
        payLayout.setOnClickListener(clickListener);
        choiceDoctorView.setOnClickListener(clickListener);
        choiceDoctorItem.setOnClickListener(clickListener);
        purposeLayout.setOnClickListener(clickListener);
        purposeItem.setOnClickListener(clickListener);

        String orgName;
        String deptName;
        // For type 3 the organization comes from the consultation and both authorization rows are
        // hidden. Other types need hospital and its user data account.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            orgName = consultation.getOrgName();
            deptName = consultation.getDepartmentName();
            findViewById(R.id.ll_authorize_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_authorize).setVisibility(View.INVISIBLE);
        } else {
            orgName = hospital.getOrgName();
            deptName = hospital.getUserDataAccount().getDeptName();
        }
        hospitalText.setText(String.format(CommonUtil.getStringRes(R.string.request_dept), orgName, deptName));

        // The apply time is fixed when the views are built and sent unchanged on save, however
        // long the form stays open.
        applyTime = DateUtil.formatTime(System.currentTimeMillis());
        applyTimeText.setText(String.format(CommonUtil.getStringRes(R.string.request_time), applyTime));

        // The initial diagnosis comes from the consultation, is shown with its edit icon hidden
        // and is written back unchanged on save.
        diagnosis = consultation.getDiagnosis();

        //刷新病人信息
        if (consultation.getCONSULTATION_TYPE() == 3) {
            patient = new PatientBean();
            patientInfoView = findViewById(R.id.view_patient_info);
            patient.setPatientName(consultation.getPatientName());
            patient.setAge(consultation.getPatientAge());
            patient.setGender(consultation.getPatientGender());
            patient.setDeptName(consultation.getPatientDepartment());
            patient.setPatientSno(consultation.getPatientSno());
            patient.setHospital(consultation.getPatientHospital());
            patientInfoView.setPatientInfo(patient);
        } else {
            // Other types keep the intent patient and copy onto it the hospital of the hospital's
            // focus patient before display.
            patient.setHospital(hospital.getFocusPatient().getHospital());
            patientInfoView = findViewById(R.id.view_patient_info);
            patientInfoView.setPatientInfo(patient);
        }

        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(clickListener);
        recordTimeText = findViewById(R.id.tv_record_time);
        recordTimeText.setOnClickListener(clickListener);

        diagnosisView = findViewById(R.id.view_initial_diagnosis);
        diagnosisView.setContext(diagnosis);
        diagnosisView.setModle(1);
        diagnosisText = diagnosisView.findViewById(R.id.tv_view_base_text);
        diagnosisTitle = diagnosisView.findViewById(R.id.tv_view_base_title);
        diagnosisView.findViewById(R.id.im_view_base_icon).setVisibility(View.INVISIBLE);

        // Detects the soft keyboard by comparing the window root height with this layout's height;
        // a gap above 100 px hides the pay button. For example, 1920 − 1180 = 740 hides it, while
        // 1920 − 1860 = 60 shows it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int keypadHeight = rootView.getRootView().getHeight() - rootView.getHeight();
                if (keypadHeight > 100) {
                    payLayout.setVisibility(View.GONE);
                } else {
                    payLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        //会诊附件图片列表
        imageGrid = findViewById(R.id.gv_record_image);
        // The grid adapter wraps imageAttachments itself; its delete callback resizes the grid to
        // the remaining count.
        imageAdapter = new AttachmentAdapter2(this, imageAttachments, R.layout.item_authorize_record_add_photo, new AttachmentAdapter2.OnDeleteListener() {
            @Override
            public void onDeleteRequested() {
                ViewUtils.fitGridHeight(imageGrid, imageAttachments.size());
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);

        // Runs last because it may add a member and needs choiceDoctorItem and the member list
        // views already bound.
        computeConsultationState();
    }

    /**
     * 预先加入联盟成员
     */
    private void computeConsultationState() {
        // With a league member from the intent, that member is added up front using the static
        // consultationId set earlier. The chosen-members view is then disabled and its change icon
        // hidden.
        if (leagueMember != null) {
            View changeImage = choiceDoctorItem.findViewById(R.id.iv_select_contrast);
            changeImage.setVisibility(View.GONE);
            choiceDoctorItem.setEnabled(false);
            ConsultationMember member = new ConsultationMember(leagueMember, consultationId);
            tempMembers.add(member);
            applyMembers(tempMembers);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, closes any dialog, stops the level poll and frees the
        // recorder and the voice player, so none keeps running after the activity is gone.
        EventBus.getDefault().unregister(this);
        DialogUtil.dismiss();
        amplitudeHandler.removeCallbacks(amplitudeTask);
        releaseRecorder();
        if (voiceAdapter != null) {
            MediaPlayer player = voiceAdapter.getPlayer();
            if (player != null) {
                player.release();
            }
        }
        // A finished booking leaves no cached images for another booking or referral screen's
        // restore.
        if (isFinishing()) {
            CacheUtil.deleteCacheFile("ImageAttachments");
        }
    }

    /**
     * 点击Back实体键退出界面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through handleBack, which refuses while recording and otherwise asks before
        // leaving. Returning true for every key consumes all key-up events here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemHolder event) {
        // Delivered on the main thread; it continues to enterChat with the current consultation
        // only while awaitingGroupResult is set.
        if (awaitingGroupResult) {
            enterChat(consultation);
        }
    }

    /**
     * 跳转到授权界面
     */
    private void openAuthorize() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            Intent intent = new Intent();
            // The id comes from the intent extra, the same source getContent used for the static
            // field.
            intent.putExtra("consultationId", getIntent().getStringExtra("consultationId"));
            intent.putExtra("patient", patient);
            intent.putExtra("hospital", hospital);
            Bundle bundle = new Bundle();
            bundle.putSerializable("authorizeBean", authorizeBean);
            intent.putExtras(bundle);
            intent.setClass(this, AuthorizeRecordActivity.class);
            // REORDER_TO_FRONT brings an existing AuthorizeRecordActivity in the task forward
            // instead of starting a second one. The result arrives in onActivityResult under
            // authorizeRequestCode.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, authorizeRequestCode);
        }
    }

    /**
     * 切换为现在会诊
     */
    private void selectNow() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Clearing appointmentTime and setting type "1" is what the save reads; the remaining
            // lines only restyle the two options.
            appointmentTime = "";
            appointmentTimeText.setVisibility(View.GONE);
            appointmentIcon.setVisibility(View.GONE);
            nowIcon.setVisibility(View.VISIBLE);
            nowLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
            appointmentLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);//灰色
            appointmentText.setTextColor(getResources().getColor(R.color.common_font_black));
            appointmentTimeText.setTextColor(getResources().getColor(R.color.common_font_black));
            nowText.setTextColor(getResources().getColor(R.color.common_font_blue));
            consultationType = "1";
        }
    }

    /**
     * 发起会诊
     */
    private void submit() {
        // The purpose is read from the input at submit time, and an empty entry falls back to the
        // general-consultation string. updateConsultation reads it again the same way.
        purpose = purposeInput.getText().toString();
        if (CommonUtil.isEmpty(purpose)) {
            purpose = CommonUtil.getStringRes(R.string.general_consultation);
        }

        // Checks run in order: a member must be chosen unless the center was selected, every voice
        // and image upload must be finished, and recording must be stopped. Only the first failing
        // check shows its toast.
        if ((null == memberUserIds || memberUserIds.size() <= 0) && !centerSelect) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_select_consultation_doctor));
        } else if (!allUploadsFinished()) {
            ToastUtil.show("请等待附件上传完成");
        } else if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // The member-picker flags choose the route. With ignoreController set, or with neither
            // flag set, an IM group is created first. With preControl alone no group is made:
            // attachments are uploaded and saved against sessionId, or, when there are none, the
            // consultation is saved with an empty group id.
            if (ignoreController) {
                createMeetingGroup();
            } else if (preControl) {
                allAttachments.removeAll(voiceAttachments);
                allAttachments.removeAll(imageAttachments);
                allAttachments.addAll(voiceAttachments);
                allAttachments.addAll(imageAttachments);
                if (allAttachments.size() > 0) {
                    uploadAttachments(allAttachments, sessionId);
                } else {
                    updateConsultation("");
                }
            } else {
                createMeetingGroup();
            }
        }
    }

    /**
     * 取消录音，录音停止，控制条隐藏
     */
    private void cancelRecording() {
        // Unlike stopRecording, this discards the take: the recorder is released and no attachment
        // is made.
        recordChronometer.stop();
        releaseRecorder();
        recordTopLayout.setVisibility(View.GONE);
        addVoiceButtonLayout.setVisibility(View.VISIBLE);
        addVoiceLayout.setClickable(true);
        recording = false;
    }

    /**
     * 停止录音，时间停止，控制条隐藏
     */
    private void stopRecording() {
        recordChronometer.stop();
        // finishRecording runs before the UI is reset. It stops the recorder and, for takes of at
        // least one second, adds and uploads the voice attachment.
        finishRecording();
        addVoiceButtonLayout.setVisibility(View.VISIBLE);
        recordTopLayout.setVisibility(View.GONE);
        addVoiceLayout.setClickable(true);
        recording = false;
    }

    /**
     * 开始录音，时间进行，控制条出现
     */
    private void startRecording() {
        addVoiceButtonLayout.setVisibility(View.GONE);
        recordTopLayout.setVisibility(View.VISIBLE);
        // prepareRecorder creates the file and starts the recorder before the chronometer starts.
        // The first updateAmplitude call then begins the 100 ms level loop.
        prepareRecorder();
        recordChronometer.setFormat(CommonUtil.getStringRes(R.string.on_record_voice));
        recordChronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
        recordChronometer.start();//开始计时
        updateAmplitude();
        // Disabling the add-voice layout and setting recording prevent a second take and block the
        // other actions until stop or cancel.
        addVoiceLayout.setClickable(false);
        recording = true;
    }

    /**
     * 检查是否录音中
     */
    private void handleBack() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            showQuitDialog();
        }
    }

    /**
     * 创建会诊群
     */
    private void createMeetingGroup() {
        // This progress dialog is closed by enterChat, by refreshConsultation's failure branch or
        // by onError below; updateConsultation shows its own step.
        DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_1_3), true);
        // The set removes duplicate member ids before the group call.
        HashSet<String> memberIds = new HashSet<>(memberUserIds);
        // The group name is the patient name plus a suffix, with every space removed; "A B"
        // becomes "AB" followed by the suffix.
        String groupName = patient.getPatientName() + CommonUtil.getStringRes(R.string.people_consultation);
        groupName = groupName.replace(" ", "");
        // The group id is "$consultation$" followed by the static consultationId. Success only
        // logs; the chain continues from onGroupDismissed or from onError.
        TencentImHelper.createGroup("$consultation$" + consultationId, groupName, memberIds, new TencentImHelper.GroupCreateCallback() {
            @Override
            public void onSuccess(String s) {
                Logger.logInfo(s);
            }

            @Override
            public void onError(int code, String error) {
                DialogUtil.dismiss();
                // For codes 10021 and 10025, and only when sessionId is already set, the
                // attachments are gathered and uploaded against that existing id, or the
                // consultation is saved directly. With sessionId empty, the flow stops once the
                // dialog closes.
                if (code == 10021 || code == 10025) {
                    if (!CommonUtil.isEmpty(sessionId)) {
                        allAttachments.removeAll(voiceAttachments);
                        allAttachments.removeAll(imageAttachments);
                        allAttachments.addAll(voiceAttachments);
                        allAttachments.addAll(imageAttachments);
                        if (allAttachments.size() > 0) {
                            uploadAttachments(allAttachments, sessionId);
                        } else {
                            updateConsultation(sessionId);
                        }
                    }
                } else {
                    // Any other code ends the attempt with a log line and a toast.
                    Logger.logInfo("createConsultationGroup ---- " + error + code);
                    ToastUtil.show("创建会诊群组失败，请重启App再次创建");
                }
            }
        });
    }

    /**
     * 选择病历生效时间
     */
    private void pickRecordTime() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Opens the record-confirm screen in mode 100 with the patient and hospital. Request
            // 300 is handled in onActivityResult only when the result code is 400.
            Intent intent = new Intent(this, RecordConfirmActivity.class);
            intent.putExtra("selectPatient", patient);
            intent.putExtra("hospital", hospital);
            intent.putExtra("mMode", 100);
            String recordTime = recordTimeText.getText().toString();
            // A time shown earlier is sent back as the preselection after the label string is
            // removed from it.
            if (!CommonUtil.isEmpty(recordTime)) {
                intent.putExtra("selectedTime", recordTime.replace(CommonUtil.getStringRes(R.string.medical_power_time), ""));
            }
            startActivityForResult(intent, 300);
        }
    }

    private void transferConsultation() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Only the failure callbacks close this loading dialog; success finishes the activity.
            // Type 3 sends the existing consultation to referral, while other types build a new
            // referral record.
            DialogUtil.showLoading(this, CommonUtil.getStringRes(R.string.on_create_trans_list));
            if (consultation.getCONSULTATION_TYPE() == 3) {
                referConsultation();
            } else {
                transferToReferral();//转诊
            }
        }
    }

    /**
     * 上传附件
     *
     * @param attachments
     * @param groupSessionId
     */
    private void uploadAttachments(ArrayList<Attachment> attachments, String groupSessionId) {
        // On success the save continues with the given group id. On failure only a toast is shown
        // and nothing is saved, so the user must submit again.
        new AttachmentManager().uploadAttachments(attachments, new ResultCallback() {
            @Override
            public void onResult(Object successful) {
                updateConsultation(groupSessionId);
            }

            @Override
            public void onMessage(String fail) {
                ToastUtil.show("上传附件失败");
            }
        });
    }

    private void pickImage() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Request code 14 returns through onActivityResult to addImages.
            MatisseHelper.openPicker(this, 14);
        }
    }

    /**
     * 选择图片
     *
     * @param takePhotoPathList
     */
    private void addImages(List<Uri> takePhotoPathList) {
        // The grid height is set for the existing count plus every newly picked item before the
        // loop filters duplicates.
        if (imageAttachments.size() != 0) {
            ViewUtils.fitGridHeight(imageGrid, takePhotoPathList.size() + imageAttachments.size());
        } else {
            ViewUtils.fitGridHeight(imageGrid, takePhotoPathList.size());
        }
        Random random = new Random();
        for (int i = 0; i < takePhotoPathList.size(); i++) {
            String path = MatisseHelper.getFilePath(this, takePhotoPathList.get(i));
            // A path already present among the images is skipped and only logged, so picking the
            // same photo twice adds it once.
            boolean isIncludeImage = new AttachmentManager().containsLocal(imageAttachments, path);
            if (isIncludeImage) {
                Logger.logInfo("isIncludeImage:" + path);
            } else {
                File file = new File(path);

                //创建附件
                String sdf = new SimpleDateFormat("yyyyMMdd").format(new Date());
                // The remote key is consultationAttachment/<today as
                // yyyyMMdd>/<consultationId>_<millis without its first five digits><random 0 to
                // 98><suffix>. A 13-digit millisecond count keeps its last eight digits, so
                // 1234567890123 gives 67890123.
                String timestamp = "" + System.currentTimeMillis();
                timestamp = timestamp.substring(5, timestamp.length());
                String url = consultation.getConsultationId() + "_" + timestamp + random.nextInt(99);
                String strPath = "consultationAttachment/" + sdf + "/" + url + FileUtils.getSuffix(file.getName());
                // The attachment carries the remote key, the local path and the current user as
                // owner, and is tied to the consultation's id.
                Attachment attachment = new Attachment("2", strPath, path, "", "");
                attachment.setConsultationId(consultation.getConsultationId());
                attachment.setFlag("1");
                attachment.setAttachmentOwner(SessionCache.getUserId());
                attachment.setAttachmentAttribute("1");

                //保存附件，刷新页面
                imageAttachments.add(attachment);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.smoothScrollToPosition(imageAttachments.size() - 1);
            }
        }
        ((AttachmentAdapter2) imageGrid.getAdapter()).setItems(imageAttachments);
        if (imageAttachments.size() != 0) {
            // The list is also parked in CacheUtil so getSaveData can restore it ahead of the
            // bundle copy; onDestroy removes it when the screen finishes.
            CacheUtil.writeObjectToCache(imageAttachments, "ImageAttachments");
        }
    }

    private void chooseMember(int mode) {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else if (mode == choiceDoctorMode) {
            // Mode 0 passes the consultation to SelectConsultationMemberActivity. Both pickers
            // answer under memberSelectRequestCode and are handled together in onActivityResult.
            Intent intent = new Intent(this, SelectConsultationMemberActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("isConsultation", true);
            intent.putExtra("consultation", consultation);
            startActivityForResult(intent, memberSelectRequestCode);
        } else if (choiceOrgMode == mode) {
            Intent intent = new Intent(this, OrgFriendActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("isConsultation", true);
            startActivityForResult(intent, memberSelectRequestCode);
        }
    }

    /**
     * 点击back键-->退出对话框
     */
    private void showQuitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        // Confirm deletes the draft consultation on the server and closes the screen; cancel only
        // closes the dialog.
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteConsultation(consultationId);
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.consultation_not_create_confirm_quit));
        builder.createMessageDialog().show();
    }

    private void deleteConsultation(String consultationId) {
        ConsultationManager.getInstance().deleteConsultation(consultationId, new ResultCallback() {
            @Override
            public void onResult(Object successful) {
                Logger.logInfo("deleteConsultation ---- successCallBack：" + successful.toString());
            }

            @Override
            public void onMessage(String fail) {
                Logger.logInfo("deleteConsultation ---- failCallBack：" + fail);
            }
        });
        // finish runs right after the request is sent, without waiting for its result; the
        // callbacks only log.
        finish();
    }

    /**
     * 重新授权
     */
    private void toggleAuthorize() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Deselecting all grants nothing and sets the token to an empty string.
            // updateConsultation then sends it as is, since only "MARK" and "GET_ORG_TOKEN_FAIL"
            // trigger a new request.
            if (authorizeAll) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.record_all_cancel));
                authorizeBean = new AuthorizeBean(false);
                ImageView imageView = findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_check_circle_grey);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                View lineView = findViewById(R.id.view_authorize_consultation_line);
                lineView.setBackgroundResource(R.color.common_button_line_gray);
                TextView textView = findViewById(R.id.tv_authorize_consultation);
                textView.setTextColor(getResources().getColor(R.color.common_font_gray));
                authorizeToken = "";
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.record_all_select));
                authorizeBean = new AuthorizeBean(true);
                ImageView imageView = findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_general_check_blue);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_line_blue);
                TextView textView = findViewById(R.id.tv_authorize_consultation);
                textView.setTextColor(getResources().getColor(R.color.common_font_blue));
                // Selecting all rebuilds the full section string and requests a new token at once.
                String strSection = AuthorizeRecordActivity.buildSectionString(authorizeBean);
                fetchAuthorizeToken(strSection);
            }
            authorizeAll = !authorizeAll;
        }
    }

    private void releaseRecorder() {
        amplitudeSamples = 0;
        amplitudeSum = 0.0D;
        if (this.mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            // stop can throw when the recorder never started or is stopped too early. The
            // exception is dropped, and release still runs in finally, after which the field is
            // set to null.
            try {
                mediaRecorder.stop();
            } catch (Exception ex) {
            } finally {
                if (mediaRecorder != null) {
                    this.mediaRecorder.release();
                    this.mediaRecorder = null;
                }
            }
        }
    }

    /**
     * 更新最新数据到数据库
     */
    private void updateConsultation(String groupId) {
        // For non-type-3 consultations without a usable token, the save is deferred: the token is
        // marked "MARkED", full access is set and a token is requested. handleTokenResult resumes
        // the save with sessionId once a 32-character token arrives. Type 3 skips this step and
        // saves with whatever token is held.
        if (consultation.getCONSULTATION_TYPE() != 3 && ("MARK".equals(authorizeToken) || "GET_ORG_TOKEN_FAIL".equals(authorizeToken))) {
            authorizeToken = "MARkED";
            authorizeBean = new AuthorizeBean(true);
            String strSection = AuthorizeRecordActivity.buildSectionString(authorizeBean);
            fetchAuthorizeToken(strSection);
        } else {
            DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_3_3), true);
            // Attachments are gathered here again, so this path holds each voice and image
            // attachment once even when it is reached directly.
            allAttachments.removeAll(voiceAttachments);
            allAttachments.removeAll(imageAttachments);
            allAttachments.addAll(voiceAttachments);
            allAttachments.addAll(imageAttachments);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only member fields marked with @Expose are written to memberInfo.
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            String memberInfo = gsonBuilder.create().toJson(members);
            // When the center was chosen, the member JSON is blanked and the list emptied, so
            // memberCount becomes "1".
            if (centerSelect) {
                memberInfo = "";
                if (members != null) {
                    members.clear();
                }
            }
            JsonBeanParser.serializeAttachments(allAttachments);
            purpose = purposeInput.getText().toString();
            if (CommonUtil.isEmpty(purpose)) {
                purpose = CommonUtil.getStringRes(R.string.general_consultation);
            }

            String consultationTitle = patient.getPatientName() + CommonUtil.getStringRes(R.string.people_consultation);
            consultationTitle = consultationTitle.replace(" ", "");

            consultation.setMembers(members);
            consultation.setConsultationType(consultationType);
            consultation.setApplyTime(applyTime);
            consultation.setPurpose(purpose);
            consultation.setState(computeState());
            consultation.setIgnoreController(ignoreController);
            consultation.setAppointmentTime(appointmentTime);
            consultation.setConsultationId(consultationId);
            consultation.setTitle(consultationTitle);
            consultation.setConsultationType(consultationType);
            consultation.setPurpose(purpose);
            consultation.setMemberInfo(memberInfo);
            // Integer addition happens before string concatenation, so 1 plus two members gives
            // "3".
            consultation.setMemberCount(1 + members.size() + "");

            // The group id argument is stored, not the sessionId field; the preControl route
            // passes an empty string here.
            consultation.setSessionId(groupId);
            consultation.setDiagnosis(diagnosis);
            consultation.setToken(authorizeToken);
            consultation.setConsultationCenterBelongs(belongs);
            // On success the consultation is reloaded and the screen moves on, and type 3 also
            // sets the patient's medical record state to "2". On failure the token-fail dialog is
            // reused, which sets the token to "GET_ORG_TOKEN_FAIL" and offers a retry.
            ConsultationManager.getInstance().modifyConsultation(consultation, new ConsultationManager.ModifyCallback() {
                @Override
                public void onSuccess() {
                    Logger.logInfo("修改会诊成功！");
                    refreshConsultation(consultationId);
                    if (consultation.getCONSULTATION_TYPE() == 3) {
                        MedicalRecordRepository.getInstance().modifyMedicalState(consultation.getPatientSno(), "2", new ResultCallback() {
                            @Override
                            public void onResult(Object successful) {
                                Logger.logInfo("修改病历状态成功！");
                            }

                            @Override
                            public void onMessage(String fail) {
                                Logger.logInfo(fail);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    Logger.logInfo("修改会诊失败！");
                    String cdsFailMessage = CommonUtil.getStringRes(R.string.consultation_info_upload_fail);
                    showTokenFailDialog(cdsFailMessage);
                }
            });
        }
    }

    /**
     * 获取会诊状态
     */
    private String computeState() {
        // Worked cases: ignoreController gives "50"; otherwise preControl gives "10", afterControl
        // alone gives "" and neither gives "50".
        String state = "";
        if (ignoreController) {
            state = "50";
        } else {
            if (preControl) {
                state = "10";
            }
            if (afterControl || preControl) {
            } else {
                state = "50";
            }
        }
        return state;
    }

    private void refreshConsultation(String consultationId) {
        // Reloads the saved consultation, then queries its pay state and copies pay status and
        // price onto it. Every outcome of the pay query, including a null result or a failure,
        // still calls enterChat; only a failed reload stops, with a toast.
        ConsultationManager.getInstance().getConsultationInfo(consultationId, new ResultCallback() {
            @Override
            public void onResult(Object consultationObject) {
                if (consultationObject instanceof Consultation) {
                    consultation = (Consultation) consultationObject;
                }
                ConsultationManager.getInstance().queryPayState(consultationId, new ResultCallback() {
                    @Override
                    public void onResult(Object consultationObject) {
                        Consultation consultation = (Consultation) consultationObject;
                        if (consultation == null) {
                            enterChat(ReservationConsultationActivity.this.consultation);
                        } else {
                            String payStatus = consultation.getPayStatus();
                            String price = consultation.getPrice();
                            ReservationConsultationActivity.this.consultation.setPayStatus(payStatus);
                            ReservationConsultationActivity.this.consultation.setPrice(price);
                            enterChat(ReservationConsultationActivity.this.consultation);
                        }
                    }

                    @Override
                    public void onMessage(String fail) {
                        Logger.logInfo(fail);
                        enterChat(ReservationConsultationActivity.this.consultation);
                    }
                });
            }

            @Override
            public void onMessage(String fail) {
                ToastUtil.show(fail);
                DialogUtil.dismiss();
            }
        });
    }

    private void enterChat(Consultation consultation) {
        // With preControl set and ignoreController not set, the sent notice is shown and the
        // screen closes instead of opening chat.
        if (!ignoreController && preControl) {
            showSentDialog();
        } else {
            // Otherwise the consultation is fetched again by id, and ChatActivity opens with
            // session type 2 and the group id from the fetched copy before this screen finishes. A
            // failed fetch closes the dialog and stays here.
            ConsultationManager.getInstance().getConsultationInfo(consultation.getConsultationId(), new ResultCallback() {
                @Override
                public void onResult(Object consultationObject) {
                    DialogUtil.dismiss();
                    Consultation consultation = (Consultation) consultationObject;
                    Intent intent = new Intent(ReservationConsultationActivity.this, ChatActivity.class);
                    intent.putExtra("sessionType", 2);
                    intent.putExtra("from", "ReservationConsultationActivity");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("consultation", consultation);
                    bundle.putString("sessionId", consultation.getSessionId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onMessage(String fail) {
                    DialogUtil.dismiss();
                    Logger.logInfo(fail);
                }
            });
        }
    }

    private void prepareRecorder() {
        SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
        String timestamp = sdf.format(new Date());
        try {
            // The file prefix is the consultation id and the time as HHmmss; voiceFileName keeps
            // this prefix for the upload key.
            voiceFileName = consultationId + "_" + timestamp;
            File f = new File(voiceFileName + ".mp3");
            if (f.exists()) {
                f.delete();
            }
            // createTempFile inserts a random part between prefix and suffix, so the local file
            // name differs from voiceFileName while the remote key does not.
            voiceFile = File.createTempFile(voiceFileName, ".mp3", StorageDirs.getVoiceDir());
            // A recorder is configured only when none exists. releaseRecorder and finishRecording
            // set the field back to null, so each take gets a fresh recorder writing to the new
            // file.
            if (mediaRecorder == null) {

                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Records microphone audio as AAC in a 3GPP container.
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.prepare();
            }
            recordStartTime = System.currentTimeMillis();
            // A recorder error ends the take through finishRecording, which keeps the take as an
            // attachment if it lasted at least one second.
            mediaRecorder.setOnErrorListener((mr, what, extra) -> {
                finishRecording();
                ToastUtil.show(CommonUtil.getStringRes(R.string.record_voice_error));
            });
            mediaRecorder.start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 录音结束 保存并上传到服务器
     */
    protected boolean finishRecording() {
        boolean isOk = true;
        amplitudeSamples = 0;
        amplitudeSum = 0.0D;
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.stop();
            } catch (Exception ex) {
                isOk = false;
            } finally {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }
        // recordStartTime now becomes the elapsed milliseconds. Under 1000 ms the take is rejected
        // with a toast and no attachment is added.
        recordStartTime = System.currentTimeMillis() - recordStartTime;
        if (recordStartTime < 1000) {
            isOk = false;
            ToastUtil.show(CommonUtil.getStringRes(R.string.voice_time_too_short));
        } else {
            // For example, 2600 ms gives a duration of 2 seconds.
            voiceDuration = CommonUtil.toInt(recordStartTime + "");
            voiceDuration /= 1000;
            String sdf = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // The remote key uses today's date and voiceFileName, not the name of the temporary
            // file.
            String strPath = "consultationAttachment/" + sdf + "/" + voiceFileName + ".mp3";
            Attachment attachment = new Attachment("", consultationId, "1", strPath,
                    voiceFile.getAbsolutePath(), voiceDuration + "", "1");
            attachment.setAttachmentOwner(SessionCache.getUserId());
            attachment.setAttachmentAttribute("1");
            voiceAttachments.add(attachment);
            // The upload starts at once and runs in the background of the form; submit refuses
            // until allUploadsFinished reports every upload done.
            String voiceUrl = uploadVoice(attachment);
            // A new adapter is built over the same list each time, and the list is resized to show
            // every row.
            voiceAdapter = new AttachmentAdapter(voiceAttachments);
            voiceList.setAdapter(voiceAdapter);
            voiceList.setOnItemClickListener(voiceAdapter);
            fitListHeight(voiceList);
            voiceAdapter.notifyDataSetChanged();
        }
        return isOk;
    }

    private String uploadVoice(Attachment attachment) {
        String voiceUrl = attachment.getAttachmentUrl();
        String absolutePath = attachment.getAttachmentLocal();
        // Uploads the file under the remote key through AvatarManager.uploadImage, with an empty
        // progress callback. Success marks the attachment as uploaded and failure removes it from
        // the voice list. The key is returned at once, before the upload completes.
        AvatarManager.uploadImage(voiceUrl, absolutePath,
                (request, currentSize, totalSize) -> {
                }, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result) { // 上传成功
                        attachment.setUpdateSuccess(true);
                        Logger.logInfo(AuthorizeRecordActivity.class, "上传成功" + result.toString());
                    }

                    @Override
                    public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) { // 上传失败
                        voiceAttachments.remove(attachment);
                        ((BaseAdapter) voiceList.getAdapter()).notifyDataSetChanged();
                        Logger.logInfo(AuthorizeRecordActivity.class, "上传失败" + clientException);
                    }
                });
        return voiceUrl;
    }

    /**
     * Sets a ListView's height to the sum of its rows, each measured with unspecified size, plus
     * the dividers between them. Three 120 px rows with 2 px dividers give 364. The layout params
     * are cast to MarginLayoutParams to set 10 px margins.
     */
    public void fitListHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        lv.setLayoutParams(params);
    }

    /**
     * 录音时，振幅变化
     */
    private void updateAmplitude() {
        double amplitude = 0d;
        // getMaxAmplitude reports the peak since the previous call. Once the recorder is released
        // no new post is made, so the poll stops.
        if (mediaRecorder != null) {
            amplitude = mediaRecorder.getMaxAmplitude();
            amplitudeSum += amplitude;
            amplitudeSamples++;
            // If more than ten samples, about a second at 100 ms each, all read zero, the
            // microphone is treated as failed. Recording stops, the UI resets and a tip is shown,
            // with no attachment made.
            if (amplitudeSamples > 10 && amplitudeSum == 0) {
                recordChronometer.stop();
                releaseRecorder();
                amplitudeSamples = 0;
                amplitudeSum = 0.0D;
                recording = false;
                addVoiceButtonLayout.setVisibility(View.VISIBLE);
                recordTopLayout.setVisibility(View.GONE);
                addVoiceLayout.setClickable(true);
                TipHelper.showTip(this, CommonUtil.getStringRes(R.string.record_fail_tip));
            } else {
                // The peak is converted to decibels with 20·log10 and divided by ten for the icon
                // level; a peak of 1000 gives 60 dB and level 6. Peaks of 1 or less map to level
                // 0.
                if (amplitude > 1) {
                    amplitude = 20 * Math.log10(amplitude);
                } else {
                    amplitude = 0d;
                }
                updateVolumeIcon(amplitude / 10);
                amplitudeHandler.postDelayed(amplitudeTask, 100);
            }
        }
    }

    /**
     * 弹出时间选择框
     */
    private void showAppointmentPicker(View parentView) {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_time_picker, null);
            appointmentTimeView = contentView.findViewById(R.id.tv_appointment_time);
            appointmentDateView = contentView.findViewById(R.id.tv_appointment_date);
            appointmentConfirm = contentView.findViewById(R.id.tv_appointment_define);
            appointmentClose = contentView.findViewById(R.id.iv_appointment_close_black);
            datePicker = contentView.findViewById(R.id.date_picker);
            timePicker = contentView.findViewById(R.id.time_picker);

            // 当前系统时间
            Calendar calendar = Calendar.getInstance();
            // The picker starts at the current date and time. Calendar months are zero-based,
            // hence the +1 for display.
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            appointmentDateView.setText(String.format(CommonUtil.getStringRes(R.string.date_y_m_d), currentYear, currentMonth + 1, currentDay));

            timePicker.getContext();
            // The time text is hour:minute without padding, such as 9:5, which the parser below
            // still reads.
            appointmentTimeView.setText(currentHour + ":" + currentMinute);

            datePicker.init(currentYear, currentMonth, currentDay, (view, year, month, day) -> {
                appointmentDateView.setText(String.format(CommonUtil.getStringRes(R.string.date_y_m_d), year, month + 1, day));
            });

            timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                appointmentTimeView.setText(hourOfDay + ":" + minute);
            });

            appointmentConfirm.setOnClickListener(v -> {
                // The date and time texts are joined, and the year, month and day markers are
                // replaced by "-", "-" and " " to give text for yyyy-MM-dd HH:mm.
                appointmentTime = appointmentDateView.getText().toString() + appointmentTimeView.getText().toString();
                appointmentTime = appointmentTime.replace(CommonUtil.getStringRes(R.string.date_year), "-");
                appointmentTime = appointmentTime.replace(CommonUtil.getStringRes(R.string.date_month), "-");
                appointmentTime = appointmentTime.replace(CommonUtil.getStringRes(R.string.date_day), " ");

                try {
                    SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    // The current time is formatted and parsed back so both sides lose seconds.
                    // The chosen time must be strictly after the current minute, so picking the
                    // current minute is refused.
                    boolean result = dff.parse(appointmentTime).after(dff.parse(dff.format(new Date())));
                    if (!result) {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.appointment_time_tip));
                        return;
                    }
                } catch (ParseException exp) {
                    // If parsing fails, the exception is printed and the code goes on to apply the
                    // choice.
                    System.out.println(exp.getMessage());
                }


                appointmentLayout.setSelected(true);
                appointmentTimeText.setText(appointmentTime);
                appointmentTimeText.setVisibility(View.VISIBLE);
                appointmentIcon.setVisibility(View.VISIBLE);
                nowIcon.setVisibility(View.GONE);
                nowLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);//灰色
                appointmentLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);//蓝色
                appointmentText.setTextColor(getResources().getColor(R.color.common_font_blue));
                appointmentTimeText.setTextColor(getResources().getColor(R.color.common_font_blue));
                nowText.setTextColor(getResources().getColor(R.color.common_font_black));
                // Type "2" and appointmentTime are what the save reads. Dismissing the popup also
                // restores the window alpha.
                consultationType = "2";
                timePopup.dismiss();
            });

            appointmentClose.setOnClickListener(v -> timePopup.dismiss());
            // A full-width, wrap-content, focusable popup. The window behind it is dimmed to 0.4
            // alpha while it shows, and the dismiss listener sets it back to 1.0.
            timePopup = new PopupWindow(contentView, -1, -2, true);
            timePopup.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0F;
                getWindow().setAttributes(lp);
            });

            // 设置PopupWindow的View点击事件
            timePopup.setTouchable(true);
            timePopup.setAnimationStyle(R.style.mypopwindow_anim_style);//popupwindow动画
            timePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.sharp_guide_normal_indicator));
            timePopup.showAtLocation((View) findViewById(R.id.ll_appointment), Gravity.BOTTOM, 0, 0);
            ColorDrawable dw = new ColorDrawable(0X00000000);
            timePopup.setBackgroundDrawable(dw);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4F;
            getWindow().setAttributes(lp);

        }
    }

    /**
     * 删除录音
     *
     * @param position
     */
    private void deleteVoice(int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            // After confirmation, the long-pressed row is removed, the adapter refreshed and the
            // list shrunk to fit.
            voiceAttachments.remove(voiceAttachments.get(position));
            ((BaseAdapter) voiceList.getAdapter()).notifyDataSetChanged();
            fitListHeight(voiceList);
            dialog.dismiss();
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_this_voice));
        builder.createMessageDialog().show();
    }

    private void showSentDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        // Confirm closes the screen; this dialog has no cancel button.
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            finish();
            dialog.dismiss();
        });
        builder.setTitle("发起成功");
        builder.setContent("会诊申请已发送至会诊中心，请等待审核或分配。");
        builder.createMessageDialog().show();
    }

    /**
     * 显示会诊目的
     */
    private void showPurposeInput() {
        if (recording) {
            ToastUtil.show("请先完成录音");
        } else {
            // Swaps the purpose button for the inline editor, gives it focus and toggles the soft
            // keyboard.
            purposeLayout.setVisibility(View.GONE);
            purposeTitle.setText(CommonUtil.getStringRes(R.string.consultation_purposes));
            purposeItem.setVisibility(View.VISIBLE);
            refreshPayButton();
            choiceDoctorLine.setVisibility(View.VISIBLE);
            purposeInput.setFocusable(true);
            purposeInput.requestFocus();
            InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (ims != null) {
                ims.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void updateVolumeIcon(double voice) {
        switch ((int) voice) {
            case 0:
            case 1:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_1);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_1);
                break;
            case 2:
            case 3:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_2);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_2);
                break;
            case 4:
            case 5:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_3);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_3);
                break;
            case 6:
            case 7:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_4);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_4);
                break;
            case 8:
            case 9:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_5);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_5);
                break;
            case 10:
            case 11:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_6);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_6);
                break;

            default:
                volumeLeftIcon.setImageResource(R.drawable.annet_volume_left_7);
                volumeRightIcon.setImageResource(R.drawable.annet_volume_right_7);
                break;
        }
    }

    /**
     * 显示会诊成员
     *
     * @param belongs
     */
    private void showMembers(ArrayList<ConsultationMember> belongs) {
        membersList = (ListView) choiceDoctorItem.findViewById(R.id.lv_members);
        // tempMembers keeps a shallow copy of the full list, including the current user, for
        // saving; the displayed list leaves the current user out.
        tempMembers = (ArrayList<ConsultationMember>) belongs.clone();

        ArrayList<ConsultationMember> members = new ArrayList<>();
        for (ConsultationMember member : belongs) {
            if (!(SessionCache.getUserId().equals(member.getUserId()))) {
                members.add(member);
            }
        }
        membersAdapter = new SelectContrastAdapter(this, members, R.layout.view_members_list);
        membersList.setAdapter(membersAdapter);
        // The list height is computed the same way as in fitListHeight, so every member row is
        // visible.
        int totalHeight = 0;
        for (int i = 0; i < membersAdapter.getCount(); i++) {
            View listItem = membersAdapter.getView(i, null, membersList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = membersList.getLayoutParams();
        params.height = totalHeight + membersList.getDividerHeight() * (membersAdapter.getCount() - 1);
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        membersList.setLayoutParams(params);
        membersList.deferNotifyDataSetChanged();
        findViewById(R.id.view_line_in_choice_doctor_top).setVisibility(View.VISIBLE);
        choiceDoctorItem.setVisibility(View.VISIBLE);
        // memberSelected is static and set true only here, which turns the pay text green.
        memberSelected = true;
        refreshPayButton();
    }

    @Override
    protected void onGroupDismissed(String groupId) {
        // The base class receives the sessionId value from before the update. The new group id is
        // then stored, and the attachment upload and save chain runs against it.
        super.onGroupDismissed(sessionId);
        sessionId = groupId;
        DialogUtil.showProgress((BaseActivity) context, CommonUtil.getStringRes(R.string.create_meeting_room_2_3), true);
        allAttachments.removeAll(voiceAttachments);
        allAttachments.removeAll(imageAttachments);
        allAttachments.addAll(voiceAttachments);
        allAttachments.addAll(imageAttachments);
        if (allAttachments.size() > 0) {
            uploadAttachments(allAttachments, sessionId);
        } else {
            updateConsultation(sessionId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An empty section string from the authorize screen means nothing is granted, and the row
        // turns grey; otherwise it turns blue. A token is requested in both cases.
        if (requestCode == authorizeRequestCode && data != null) {
            String strSection = data.getStringExtra("strSection");
            authorizeBean = (AuthorizeBean) data.getSerializableExtra("authorizeBean");
            if ("".equals(strSection)) {
                authorizeAll = false;
                ImageView imageView = findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_check_circle_grey);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                View lineView = findViewById(R.id.view_authorize_consultation_line);
                lineView.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                lineView = findViewById(R.id.view_authorize_consultation_line);
                lineView.setBackgroundResource(R.color.common_button_line_gray);
                TextView textView = findViewById(R.id.tv_authorize_consultation);
                textView.setTextColor(getResources().getColor(R.color.common_font_gray));
            } else {
                authorizeAll = true;
                ImageView imageView = (ImageView) findViewById(R.id.iv_authorize_consultation_check);
                imageView.setImageResource(R.drawable.annet_general_check_blue);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                View lineView = findViewById(R.id.view_authorize_consultation_line);
                lineView.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                lineView = findViewById(R.id.view_authorize_consultation_line);
                lineView.setBackgroundResource(R.color.common_line_blue);
                TextView textView = (TextView) findViewById(R.id.tv_authorize_consultation);
                textView.setTextColor(getResources().getColor(R.color.common_font_blue));
            }
            fetchAuthorizeToken(strSection);
            // Records returned by the authorize screen go straight into allAttachments. They are
            // in neither the voice nor the image list, so the later gathering steps keep them.
            List<Attachment> list = (List<Attachment>) data.getSerializableExtra("data");
            if (list == null || list.size() <= 0) {
                Logger.logInfo("null or empty attachment list");
            } else {
                allAttachments.addAll(list);
            }
        } else if (requestCode == memberSelectRequestCode && resultCode == memberSelectResultCode) {
            ArrayList<ConsultationMember> members = (ArrayList<ConsultationMember>) data.getSerializableExtra("consultationMembers");
            // The flags are taken only when at least one member is returned. IgnoreController
            // defaults to true when the picker omits it, while the other flags default to false.
            if (members != null && members.size() >= 1) {
                afterControl = data.getBooleanExtra("isAfterControl", false);
                preControl = data.getBooleanExtra("isPreControl", false);
                ignoreController = data.getBooleanExtra("IgnoreController", true);
                centerSelect = data.getBooleanExtra("isCenterSelect", false);
                // applyMembers updates the shown list and the user ids, then
                // setConsultationMembers rebuilds belongs from the same list.
                applyMembers(members);
                setConsultationMembers(members);
            }
        } else if (requestCode == 14 && null != data) {//选择图片
            addImages(MatisseHelper.obtainResult(data));
        } else if (requestCode == 300 && resultCode == 400) {
            String timeString = data.getStringExtra("selectTime");
            long validTime = CommonUtil.getTimeRangeMillis(timeString);
            String shareRecordToken = data.getStringExtra("shareRecordToken");
            boolean isConfirm = data.getBooleanExtra("confirm", false);
            if (isConfirm) {
                recordTimeText.setText("病历有效时间：" + timeString);
                this.validTime = validTime + "";
            }
        }
    }

    private void setConsultationMembers(ArrayList<ConsultationMember> members) {
        if (belongs == null) {
            Logger.logInfo("belongs == null");
        } else {
            // belongs is cleared first, so a later selection replaces the records instead of
            // extending them. Each member gets one record pairing the consultation's org code with
            // the member's org code.
            belongs.clear();
            if (members == null || members.size() < 1) {
                Logger.logInfo("members == null || members.size() < 1");
            } else if (consultation == null) {
                Logger.logInfo("consultation == null");
            } else {
                for (ConsultationMember member : members) {
                    ConsultationCenterBelong belong = new ConsultationCenterBelong();
                    belong.setApplyOrgCode(consultation.getOrgCode());
                    belong.setConsultationId(consultation.getConsultationId());
                    belong.setSendOrgCode(member.getOrgCode());
                    belongs.add(belong);
                }
                consultation.setConsultationCenterBelongs(belongs);
            }
        }
    }

    /**
     * 选中所有数据权限标签，获取动态口令
     *
     * @param strSection 选中的标签数据
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchAuthorizeToken(String strSection) {
        // Runs the token request on a background thread through AsyncTask. onPreExecute shows a
        // loading dialog, and handleTokenResult runs on the main thread afterwards.
        new AsyncTask<String, Void, CDSRequestResult>() {
            @Override
            protected CDSRequestResult doInBackground(String... strArray) {
                return requestToken(strArray);
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                handleTokenResult(result);
            }

            @Override
            protected void onPreExecute() {
                DialogUtil.showDefaultLoading(ReservationConsultationActivity.this);
            }

            protected CDSRequestResult requestToken(String... strArray) {
                String strSection = strArray[0];
                Logger.logInfo("选择的数据权限：" + strSection);
                // Sends request type 2, the chosen sections and validTime, with the two empty
                // arguments passed as they are.
                return CdsRequester.getInstance().createDataToken(2, strSection, "", "", validTime);
            }

            protected void handleTokenResult(CDSRequestResult result) {
                String strToken = "";
                DialogUtil.dismiss();
                // A null result only closes the loading dialog and leaves authorizeToken
                // unchanged.
                if (result != null) {
                    Logger.logInfo(result.toString());
                    if (result.getCode() == 0) {
                        strToken = result.getData();
                        // A token is accepted only at exactly 32 characters. If updateConsultation
                        // had set "MARkED", the save resumes with sessionId; otherwise the token
                        // is just kept for the next save.
                        if (strToken.length() == 32) {
                            if ("MARkED".equals(authorizeToken)) {
                                authorizeToken = strToken;
                                updateConsultation(sessionId);
                            } else {
                                authorizeToken = strToken;
                            }
                        } else {
                            // A value of the wrong length is stored briefly, then
                            // showTokenFailDialog replaces it with "GET_ORG_TOKEN_FAIL".
                            authorizeToken = strToken;
                            ToastUtil.show(CommonUtil.getStringRes(R.string.record_authorize_fail));
                            Logger.logInfo("strToken.length() != 32");
                            String cdsFailMessage = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                            showTokenFailDialog(cdsFailMessage);
                        }
                    } else if (result.getCode() == 57) {
                        Logger.logInfo("cds新增错误码，数据账号已经被后台删除 ---- CDS_ERROR_CODE_OUTLINE");
                        // Like any failure, marks the token as not fetched, so the next submit
                        // fetches again instead of sending "MARkED".
                        authorizeToken = "GET_ORG_TOKEN_FAIL";
                        DialogUtil.showOutlineDialog(ReservationConsultationActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress),
                                result.getMessage(), hospital, false);
                    } else {
                        Logger.logInfo(CommonUtil.getErrorMessage(result.getCode()));
                        String cdsFailMessage = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                        showTokenFailDialog(cdsFailMessage);
                    }
                }
            }
        }.execute(strSection);
    }

    private void showTokenFailDialog(String cdsFailMessage) {
        DialogUtil.dismiss();
        // Marks the token as failed, so the next updateConsultation for a non-type-3 consultation
        // requests a token again. Confirm calls updateConsultation(sessionId) at once, while
        // cancel leaves the form for another submit.
        authorizeToken = "GET_ORG_TOKEN_FAIL";
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            updateConsultation(sessionId);
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(cdsFailMessage);
        builder.createMessageDialog().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        deleteVoice(position);
        return true;
    }

    /**
     * pay按钮刷新状态
     */
    public void refreshPayButton() {
        // Turns the pay text green once a member list has been shown; nothing in this class turns
        // it back.
        if (memberSelected) {
            TextView payText = findViewById(R.id.tv_pay_button);
            payText.setTextColor(getResources().getColor(R.color.common_font_green));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Tracks whether the purpose input has text; the pay button colour itself depends only on
        // memberSelected.
        hasPurposeText = purposeInput.length() == 0 ? false : true;
        refreshPayButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onGlobalLayout() {
    }

    private void applyMembers(ArrayList<ConsultationMember> members) {
        this.members = members;
        memberUserIds = new ArrayList<>();
        // Each member is stamped with the static consultationId, and its user id is collected in
        // list order.
        for (int i = 0; i < members.size(); i++) {
            ConsultationMember member = members.get(i);
            members.get(i).setConsultationId(consultationId);
            memberUserIds.add(member.getUserId());
        }
        // With at least one member, the invite button is hidden and the chosen list shown; an
        // empty list changes nothing on screen.
        if (memberUserIds != null && memberUserIds.size() > 0) {
            choiceDoctorView.setVisibility(View.GONE);
            showMembers(members);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys must match those in getSaveData. Purpose is saved trimmed and only when it is
        // non-empty. The image list also has the cache-file copy written by addImages, which a
        // restore prefers.
        if (patient != null) {
            outState.putSerializable("patient", patient);
        }
        if (hospital != null) {
            outState.putSerializable("hospital", hospital);
        }
        if (consultation != null) {
            outState.putSerializable("SaveConsultation", consultation);
        }
        if (tempMembers != null) {
            outState.putSerializable("tempConsultationMembers", tempMembers);
        }
        if (voiceAttachments != null) {
            outState.putSerializable("VoiceAttachments", voiceAttachments);
        }
        purpose = purposeInput.getText().toString().trim();
        if (!CommonUtil.isEmpty(purpose)) {
            outState.putString("purpose", purpose);
        }
        if (!CommonUtil.isEmpty(diagnosis)) {
            outState.putString("diagnosis", diagnosis);
        }
        if (imageAttachments != null) {
            outState.putSerializable("ImageAttachments", imageAttachments);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getSaveData runs here again with the same bundle that onCreate already passed to it.
            getSaveData(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the image viewer at the tapped position, with every image's local path in grid
        // order.
        ArrayList<String> imgUrlList = new ArrayList<>();
        for (Attachment attachment : imageAttachments) {
            imgUrlList.add(attachment.getAttachmentLocal());
        }

        openImageViewer(imgUrlList, position);
    }

    private void openImageViewer(ArrayList<String> imgUrlList, int position) {
        Intent intent = new Intent(this, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", imgUrlList);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns false if any voice or image attachment reports its upload as not finished; with both
     * lists empty it returns true.
     */
    private boolean allUploadsFinished() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (voiceAttachments.size() != 0) {
            attachments.addAll(voiceAttachments);
        }

        if (imageAttachments.size() != 0) {
            attachments.addAll(imageAttachments);
        }
        Logger.logInfo("上传附件的信息：" + attachments.toString());
        boolean isALlFinished = true;
        for (int i = 0; i < attachments.size(); i++) {
            if (!(attachments.get(i)).getUpdateFinish()) {
                isALlFinished = false;
            } else if ((attachments.get(i)).getUpdateFinish() && !(attachments.get(i)).getUpdateSuccess()) {

            }
        }
        return isALlFinished;
    }

    /**
     * 转诊
     */
    private void transferToReferral() {
        Consultation referralConsultation = new Consultation();
        String diagnosis = RecordLoader.getInstance().getInitialDiagnosis().getContent();
        String applicant = SessionCache.getUserId();
        String title = CommonUtil.getStringRes(R.string.consultation_title);
        CacheDaoManager cacheDaoManager = CacheDaoManager.getInstance();
        // Everything below runs only when the cache DAO manager exists. It supplies the current
        // user's base info for the organization and department names.
        if (cacheDaoManager != null) {
            FriendsBaseInfoBean info = cacheDaoManager.getFriendDao().getUserBaseInfoByOrgCodeAndUserId(SessionCache.getOrgCode(), SessionCache.getUserId());
            String orgCode = hospital.getOrgCode();

            // The org name falls back from the user's cached info to the hospital, then to the
            // session, then to the hospital again.
            String orgName = info.getOrgName();
            if (CommonUtil.isEmpty(orgName)) {
                orgName = hospital.getOrgName();
                if (CommonUtil.isEmpty(orgName)) {
                    orgName = SessionCache.getOrgName();
                }
                if (CommonUtil.isEmpty(orgName)) {
                    orgName = hospital.getOrgName();
                }
            }

            String departmentNo = hospital.getFocusInfo().getDepartmentCode();
            // The department name falls back from the cached info to the session, then to the
            // hospital's focus department, then to the user data account.
            String departmentName = info.getDepartmentName();
            if (CommonUtil.isEmpty(departmentName)) {
                departmentName = SessionCache.getDepartmentName();
                if (CommonUtil.isEmpty(departmentName)) {
                    departmentName = hospital.getFocusInfo().getDepartmentName();
                }
                if (CommonUtil.isEmpty(departmentName)) {
                    departmentName = hospital.getUserDataAccount().getDeptName();
                }
            }
            String patientSno = hospital.getFocusPatient().getPatientSno();
            String patientHospital = hospital.getOrgName();
            String patientDepartment = hospital.getFocusInfo().getDepartmentName();
            String patientName = patient.getPatientName();
            String patientGender = patient.getGender();
            String patientAge = patient.getAge();
            String patientBedNo = patient.getBedNo();
            String patientNo = patient.getPatientNo();

            // The new referral starts with serial type "2", consultation type "1", no appointment
            // or purpose, state "0" and one member. Its diagnosis comes from the current
            // consultation.
            String snoType = "2";
            String consultationType = "1";
            String appointmentTime = "";
            String purpose = "";
            String state = "0";
            int members = 1;
            String memberCount = "" + members;

            String diagnosis1 = consultation.getDiagnosis();

            String cdsUrl = hospital.getOrganizationConfig().getCdsAddress();
            int separateIndex = cdsUrl.indexOf(':');
            String cdsIp = cdsUrl.substring(0, separateIndex);
            String cdsPort = cdsUrl.substring(separateIndex + 1, cdsUrl.length());
            // VPN connection details are copied only when the hospital's configuration enables
            // VPN.
            if (hospital.getOrganizationConfig().getIsVpn()) {
                String vpnIp = hospital.getOrganizationConfig().getVpnIp();
                String vpnPort = hospital.getOrganizationConfig().getVpnPort();
                String vpnUser = hospital.getOrganizationConfig().getVpnUsername();
                String vpnPassword = hospital.getOrganizationConfig().getVpnPassword();
                referralConsultation.setVpnIp(vpnIp);
                referralConsultation.setVpnPort(vpnPort);
                referralConsultation.setVpnUser(vpnUser);
                referralConsultation.setVpnPassword(vpnPassword);
            }

            referralConsultation.setApplicant(applicant);
            referralConsultation.setTitle(title);
            referralConsultation.setOrgCode(orgCode);
            referralConsultation.setOrgName(orgName);
            referralConsultation.setDepartmentNo(departmentNo);
            referralConsultation.setDepartmentName(departmentName);
            referralConsultation.setPatientHospital(patientHospital);
            referralConsultation.setPatientDepartment(patientDepartment);
            referralConsultation.setPatientName(patientName);
            referralConsultation.setPatientGender(patientGender);
            referralConsultation.setPatientAge(patientAge);
            referralConsultation.setPatientBedNo(patientBedNo);
            referralConsultation.setPatientSno(patientSno);
            referralConsultation.setPatientSnoType(snoType);
            referralConsultation.setConsultationType(consultationType);
            referralConsultation.setAppointmentTime(appointmentTime);
            referralConsultation.setPurpose(purpose);
            referralConsultation.setState(state);
            referralConsultation.setMemberCount(memberCount);
            referralConsultation.setDiagnosis(diagnosis1);
            referralConsultation.setPatientNo(patientNo);
            // On success the returned id becomes transConsultationId, the record is set to type 1
            // and ApplyReferralActivity opens with it, the hospital and the patient, and this
            // screen finishes. On failure the loading dialog closes and a retry dialog appears.
            ReferralManager.getInstance().createReferral(referralConsultation, new ResultCallback() {
                @Override
                public void onResult(Object referralId) {
                    String transConsultationId = (String) referralId;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    referralConsultation.setCONSULTATION_TYPE(1);
                    referralConsultation.setTransConsultationId(transConsultationId);
                    bundle.putString("transConsultationId", transConsultationId);
                    bundle.putSerializable("consultation", referralConsultation);
                    bundle.putSerializable("hospital", hospital);
                    bundle.putSerializable("patient", patient);
                    intent.putExtras(bundle);
                    intent.setClass(ReservationConsultationActivity.this, ApplyReferralActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onMessage(String fail) {
                    DialogUtil.dismiss();
                    boolean isAlert = true;
                    showReferralFailDialog();

                }
            });
        }

    }

    private void referConsultation() {
        // Type-3 path: the current consultation itself is sent. On success it carries the new
        // transConsultationId to ApplyReferralActivity, without hospital or patient extras.
        ReferralManager.getInstance().createReferral(consultation, new ResultCallback() {
            @Override
            public void onResult(Object referralId) {
                String transConsultationId = (String) referralId;
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                consultation.setTransConsultationId(transConsultationId);
                bundle.putString("transConsultationId", transConsultationId);
                bundle.putSerializable("consultation", consultation);
                intent.putExtras(bundle);
                intent.setClass(ReservationConsultationActivity.this, ApplyReferralActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onMessage(String fail) {
                DialogUtil.dismiss();
                boolean isAlert = true;

                showReferralFailDialog();

            }
        });
    }

    private void showReferralFailDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming reopens the loading dialog and retries through the same path as
                // transferConsultation.
                DialogUtil.showLoading(ReservationConsultationActivity.this, CommonUtil.getStringRes(R.string.on_create_trans_list));
                if (consultation.getCONSULTATION_TYPE() == 3) {
                    referConsultation();
                } else {
                    transferToReferral();
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog and leaves the user on the form.
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.trans_create_fail));
        builder.createMessageDialog().show();
    }
}
