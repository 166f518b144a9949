/*
 * Collects a patient referral on one screen (target member, ICD10 code, purpose, up or down
 * direction, voice and image attachments, record authorization) and then submits it. onCreate
 * fills the form from the launching intent, or from saved state plus a cached image list, and
 * loads organization and VPN settings when the consultation has a token. Submit creates a chat
 * group, uploads attachments in onGroupDismissed, fetches an authorization token while
 * authorizeToken holds a marker, then sends the modified referral through ReferralManager. Static
 * control flags from the member selector decide whether the group stage runs, which state is sent
 * and which screen follows.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.adapter.AttachmentAdapter;
import com.elviro.annetconsultation.adapter.AttachmentAdapter2;
import com.elviro.annetconsultation.adapter.SelectContrastAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ReferralCenterBelong;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.AudioRecorder;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.BaseItemView1;
import com.elviro.annetconsultation.view.BaseItemView2;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.PatientInfoView;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.GsonBuilder;
import com.garsadex.ssl.GarsadexAuth;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description:申请转诊
 */
public class ApplyReferralActivity extends IMBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Shows the applying organization and department. The order of the two parts depends on
     * whether a hospital bean was passed in.
     */
    private TextView hospitalText;

    /**
     * Shows the time at which the screen was built, not a time stored on the consultation.
     */
    private TextView applyTimeText;

    private TextView upReferralText;

    private TextView downReferralText;

    /**
     * Container of the submit button. The layout listener in onCreate also hides it while the soft
     * keyboard appears to be open.
     */
    private View payButtonLayout;

    /**
     * Empty member picker row. It is hidden once setConsultationMembers receives at least one
     * member, and choiceDoctorFinish is shown in its place.
     */
    private View choiceDoctorContainer;

    private BaseItemView2 choiceDoctorFinish;

    private ListView membersListView;

    /**
     * Copy of the chosen members made in showMembersList. onSaveInstanceState stores this copy,
     * and onCreate feeds it back to setConsultationMembers on a restore.
     */
    private ArrayList<ConsultationMember> tempConsultationMembers;

    /**
     * Same object as this. Callbacks cast it to BaseActivity or ApplyReferralActivity for
     * DialogUtil calls.
     */
    private Context context = this;

    //转诊类型：
    private String transConsultationType = "1";

    private ListView voiceListView;

    private BaseItemView1 initialDiagnosisItem;

    /**
     * For consultation type 3, onCreate rebuilds this from the consultation's own fields and drops
     * any bean from the intent or saved state.
     */
    private PatientBean patientBean;

    private PatientInfoView patientInfoView;

    /**
     * Working copy sent to ReferralManager. submitConsultation writes the form values into it
     * before modifyReferral, and loadOrgConfig writes the organization's CDS and VPN settings into
     * it.
     */
    private Consultation consultation;
    private String transCode;   //疾病诊断编码
    private NewHospitalBean hospitalBean;

    private View rootView;

    /**
     * Starts with every section selected. toggleAuthorize, the authorize-record result and
     * submitConsultation replace it, and its section string is what fetchAuthorizeRecord sends.
     */
    private AuthorizeBean authorizeBean = new AuthorizeBean(true);

    /**
     * Sent unchanged as the consultation type on submit; nothing in this class changes it.
     */
    private String consultationType = "1";
    /**
     * Sent as the appointment time and left empty by this class.
     */
    private String appointmentTime = "";

    /**
     * Static state is shared by every instance and survives this activity. The control flags are
     * reset when a new member selection returns and taken back from the saved state on a restore;
     * centerSelect is also cleared on a fresh start, because the submit check reads it before any
     * member is picked.
     */
    private static String transConsultationId;

    /**
     * When true, submit creates the chat group first and getConsultationState returns "0". If the
     * selector omits the extra, onActivityResult defaults it to true.
     */
    private static boolean ignoreController = false;
    /**
     * When set without ignoreController, submit skips the chat group, the state sent is "3", and
     * the screen ends in a confirmation dialog instead of the chat.
     */
    private static boolean referralPreControl = false;
    private static boolean isAfterControl = false;
    /**
     * Lets submit pass the member check without any member ids. submitConsultation then blanks the
     * referral org name and sends an empty member list.
     */
    private static boolean centerSelect = false;

    private SelectContrastAdapter membersAdapter;

    private ImageView volumeLeftIcon;

    private ImageView volumeRightIcon;

    /**
     * Shows the elapsed recording time. Its base is reset to the current clock each time a
     * recording starts, so every recording counts from zero.
     */
    private Chronometer recordChronometer;

    /**
     * Session id handed over in onGroupDismissed. It is reused when group creation reports error
     * 10021 or 10025, and when a token fetch started by submit finishes.
     */
    private String referralSessionId;

    private View addImageLayout;
    /**
     * Its height is set explicitly from the attachment count through ViewUtils.setGridViewHeight
     * each time the image list changes.
     */
    private GridView imageGrid;

    /**
     * Tapping this opens the authorize-record screen with the current authorizeBean.
     */
    private View authorizeContainer;

    private static int unusedCounter = 0;

    /**
     * Request 100 opens the authorize-record screen. The image picker uses request code 14.
     */
    private final int authorizeRecordRequestCode = 100;
    /**
     * Each request code below selects a branch in onActivityResult. The record-time screen uses
     * request 300 and answers with result 400.
     */
    private final int icd10RequestCode = 200;
    /**
     * Modes for openMemberSelector. The click handlers in this class pass only DOCTOR_SELECT_MODE.
     */
    private final int DOCTOR_SELECT_MODE = 0;
    private final int CONTACT_SELECT_MODE = 1;
    /**
     * selectMemberCallbackCode is the result code the selector must return. Any other result code
     * leaves the member state and control flags unchanged.
     */
    private final int selectMemberRequestCode = 101;
    private final int selectMemberCallbackCode = 201;

    //记录所有的语音附件
    private ArrayList<Attachment> voiceAttachments = new ArrayList<>();
    //记录所有的图片附件
    private ArrayList<Attachment> imageAttachments = new ArrayList<>();

    /**
     * Rebuilt by buildReferralBelongs with one entry per chosen member, and attached to the
     * consultation on submit.
     */
    private ArrayList<ReferralCenterBelong> referralBelongs = new ArrayList<>();

    /**
     * User ids of the chosen members. It is null until a selection returns, and it is the account
     * set passed to group creation.
     */
    private ArrayList<String> memberIds;

    /**
     * Backed by the same list object as voiceAttachments, so adding or removing items and calling
     * notifyDataSetChanged refreshes the rows. Replacing the list object needs a new adapter,
     * which onCreate creates on restore.
     */
    private AttachmentAdapter voiceAdapter;
    private AttachmentAdapter2 imageAdapter;
    private TextView recordTimeText;

    private BaseItemView1 icd10Item;

    private TextView diagnosisText;
    private TextView diagnosisTitle;
    /**
     * Initial diagnosis shown read-only. onCreate takes it from the consultation, and
     * submitConsultation writes it back unchanged.
     */
    private String diagnosis = "";
    private TextView purposesTitle;
    /**
     * Voice and image attachments gathered in onGroupDismissed for the batch upload to the
     * referral.
     */
    private ArrayList<Attachment> allAttachments = new ArrayList<>();
    private BaseItemView1 purposesItem;
    private EditText purposeEdit;
    /**
     * Read from purposeEdit at submit and at save time. submitConsultation replaces an empty value
     * with "常规转诊".
     */
    private String purpose;
    private View purposesContainer;

    /**
     * Set by showMembersList. Together with a non-empty transCode it switches the submit button to
     * its ready look.
     */
    private boolean membersReady;
    private TextView icd10Text;
    private View icd10Container;
    private View choiceDoctorLine;
    /**
     * Collects the attachment lists returned by the authorize-record screen. Each result is
     * appended, not replaced.
     */
    private ArrayList<Attachment> authorizeAttachments = new ArrayList<>();
    //授权病历相关
    private boolean authorizeChecked = true;
    /**
     * Holds either the fetched token or a marker: "MARK" before any fetch, "MARkED" while
     * submitConsultation waits for a fetch, "GET_ORG_TOKEN_FAIL" after a failure, and "" after the
     * user unchecks authorization. submitConsultation fetches only on "MARK" or the failure
     * marker, so an empty value is sent as it is.
     */
    private String authorizeToken = "MARK";
    private LinearLayout topApplyLayout;
    /**
     * dataToken, dataAccount and cdsAccountKey are filled by loadOrgConfig. When the consultation
     * has no token they stay empty, and fetchAuthorizeRecord then sends empty strings in their
     * place.
     */
    private String dataToken = "";
    private String cdsAccountKey = "";
    /**
     * Millisecond span as text. It is set only when the record-time screen returns with confirm
     * true and is empty otherwise.
     */
    private String referralValidTime = "";
    private View authorizeCheckLayout;
    private String dataAccount = "";
    private GarsadexAuth garsadexAuth = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_referral);

        // A restore takes every value from the bundle. A fresh start takes hospital, patient and
        // consultation from the launching intent.
        if (savedInstanceState != null) {
            patientBean = (PatientBean) savedInstanceState.getSerializable("patient");
            hospitalBean = (NewHospitalBean) savedInstanceState.getSerializable("hospital");
            consultation = (Consultation) savedInstanceState.getSerializable("SaveConsultation");
            transConsultationId = consultation.getTransConsultationId();
            // Each flag falls back to its current static value when its key is absent from the
            // bundle.
            ignoreController = savedInstanceState.getBoolean("ignoreController", ignoreController);
            referralPreControl = savedInstanceState.getBoolean("referralPreControl", referralPreControl);
            centerSelect = savedInstanceState.getBoolean("centerSelect", centerSelect);
            tempConsultationMembers = (ArrayList<ConsultationMember>) savedInstanceState.getSerializable("tempConsultationMembers");
            voiceAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("VoiceAttachments");
            purpose = savedInstanceState.getString("purpose");
            diagnosis = savedInstanceState.getString("diagnosis");
            // The cache file is read twice: once to test it and once to load it. Its entries are
            // appended to the empty field list, so the image adapter built later in onCreate sees
            // them.
            if (CacheUtil.readObjectFromCache("ImageAttachments") != null) {
                ArrayList<Attachment> cacheAttachments = (ArrayList<Attachment>) CacheUtil.readObjectFromCache("ImageAttachments");
                imageAttachments.addAll(cacheAttachments);
                CacheUtil.deleteCacheFile("ImageAttachments");
            } else {
                ArrayList<Attachment> tempImage = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
                // A null or empty bundle list keeps the empty list created with the field, so
                // imageAttachments is never null after this branch.
                if (tempImage != null && tempImage.size() != 0) {
                    imageAttachments = (ArrayList<Attachment>) savedInstanceState.getSerializable("ImageAttachments");
                }
            }
            // Defaults to "1", the upward direction, when the key is missing.
            transConsultationType = savedInstanceState.getString("transConsultationType", "1");
            transCode = savedInstanceState.getString("transCode", transCode);
        } else {
            Intent applyIntent = getIntent();
            hospitalBean = (NewHospitalBean) applyIntent.getSerializableExtra("hospital");
            patientBean = (PatientBean) applyIntent.getSerializableExtra("patient");
            consultation = (Consultation) applyIntent.getSerializableExtra("consultation");
            // This field is static. It is assigned here and again from the restored consultation,
            // because it feeds the group id, the recording file name and the chat opened at the end.
            transConsultationId = consultation.getTransConsultationId();
            centerSelect = false;
            // Patient serial type "10" switches the consultation to type 3. In that type, patient
            // details come from the consultation itself, the authorization rows are hidden, and
            // submit skips the token fetch.
            if ("10".equals(consultation.getPatientSnoType())) {
                consultation.setCONSULTATION_TYPE(3);
            }
        }

        initViews();
        headBar = findViewById(R.id.include_base_head_reservation);

        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.GONE);
        emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(emrTitle, "申请转诊");
        // Type 3 fills the header from consultation fields and hides both authorization rows.
        // Other types read the patient bean, which must be non-null at this point.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            UiHelper.setTextViewValue(patientName, consultation.getPatientName());
            UiHelper.setBedNameText(patientBedId, "");
            UiHelper.setTextViewValue(patientAge, consultation.getPatientAge());
            findViewById(R.id.ll_authorize_text).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_authorize).setVisibility(View.INVISIBLE);
        } else {
            patientName.setText(patientBean.getPatientName());
            patientBedId.setText(patientBean.getBedNo());
            patientAge.setText(patientBean.getAge());
            emrSummaryLayout.setVisibility(View.VISIBLE);
        }

        backIcon.setOnClickListener(this);
        rootView = findViewById(R.id.rl_root_view);
        rootView = findViewById(R.id.rl_root_view);
        hospitalText = (TextView) findViewById(R.id.tv_consulation_hospital);
        applyTimeText = (TextView) findViewById(R.id.tv_consulation_apply_time);

        topApplyLayout = (LinearLayout) findViewById(R.id.ll_top_apply);

        authorizeCheckLayout = findViewById(R.id.ll_authorize_consultation_check);
        authorizeCheckLayout.setOnClickListener(this);

        payButtonLayout = findViewById(R.id.ll_pay_button);

        choiceDoctorContainer = findViewById(R.id.ll_choice_doctor);
        choiceDoctorFinish = (BaseItemView2) findViewById(R.id.view_choice_doctor_finish);
        purposesContainer = findViewById(R.id.ll_fill_consultation_purposes);
        purposesItem = (BaseItemView1) findViewById(R.id.view_consultation_purposes_finish);
        // Mode 0 is used for the purpose item, whose EditText is looked up below. The ICD10 and
        // diagnosis items use mode 1 and a TextView.
        purposesItem.setModle(0);
        purposeEdit = (EditText) purposesItem.findViewById(R.id.et_view_base_text);
        choiceDoctorLine = findViewById(R.id.view_line_choice_doctor);
        purposesTitle = (TextView) purposesItem.findViewById(R.id.tv_view_base_title);
        authorizeContainer = findViewById(R.id.ll_authorize_consultation);
        authorizeContainer.setOnClickListener(this);

        // The ICD10 item and its empty container both open the search screen. The container stays
        // visible until a code is chosen.
        icd10Item = ((BaseItemView1) findViewById(R.id.view_referral_icd10_finish));
        icd10Item.setModle(1);
        icd10Item.setOnClickListener(this);
        icd10Container = findViewById(R.id.ll_referral_icd10);
        icd10Container.setOnClickListener(this);
        icd10Text = (TextView) icd10Item.findViewById(R.id.tv_view_base_text);

        upReferralLayout = findViewById(R.id.ll_up_referral);
        upReferralLayout.setOnClickListener(this);
        upReferralText = (TextView) findViewById(R.id.tv_up_referral_text);
        upReferralIcon = (ImageView) findViewById(R.id.iv_up_referral);

        downReferralLayout = findViewById(R.id.ll_down_referral);
        downReferralLayout.setOnClickListener(this);
        downReferralText = (TextView) findViewById(R.id.tv_down_referral_text);
        downReferralIcon = (ImageView) findViewById(R.id.iv_down_referral);

        choiceDoctorContainer.setOnClickListener(this);
        purposesContainer.setOnClickListener(this);
        payButtonLayout.setOnClickListener(this);
        choiceDoctorFinish.setOnClickListener(this);

        // addVoiceLayout is the idle add button and addVoiceIngLayout is the recording panel;
        // toggleVoiceViews swaps the two.
        addVoiceLayout = findViewById(R.id.ll_add_record_voice);
        addVoiceIngLayout = findViewById(R.id.ll_add_record_voice_ing);
        addVoiceIngLayout.setOnClickListener(this);
        voiceListView = (ListView) findViewById(R.id.lv_voice);
        voiceListView.setOnItemLongClickListener(this);
        voiceConfirmButton = (TextView) findViewById(R.id.tv_record_voice_confirm);
        voiceConfirmButton.setOnClickListener(this);
        voiceCancelButton = (TextView) findViewById(R.id.tv_record_voice_cancel);
        voiceCancelButton.setOnClickListener(this);
        recordChronometer = (Chronometer) findViewById(R.id.record_cmt_time);
        volumeLeftIcon = (ImageView) findViewById(R.id.iv_record_voice_left);
        volumeRightIcon = (ImageView) findViewById(R.id.iv_record_voice_right);
        // The adapter also serves as the row click listener, so it handles taps on voice rows
        // itself.
        voiceAdapter = new AttachmentAdapter(voiceAttachments);

        voiceListView.setAdapter(voiceAdapter);
        voiceListView.setOnItemClickListener(voiceAdapter);

        addVoiceLayout.setOnClickListener(this);

        addImageLayout = findViewById(R.id.ll_add_record_image);
        addImageLayout.setOnClickListener(this);

        // With a hospital bean the text reads organization then department. Without one it reads
        // the consultation's department then organization.
        if (hospitalBean != null) {
            String section = hospitalBean.getUserDataAccount().getDeptName();
            String orgName = hospitalBean.getOrgName();
            UiHelper.setTextViewValue(hospitalText, "申请科室：" + orgName + "  " + section);
        } else {
            String orgName = consultation.getOrgName();
            String section = consultation.getDepartmentName();
            UiHelper.setTextViewValue(hospitalText, "申请科室：" + section + "  " + orgName);
        }

        String applyTime = DateUtil.formatDateTime(System.currentTimeMillis());
        applyTimeText.setText("申请时间：" + applyTime);


        // Runs after the restore branch, so the consultation's diagnosis replaces the value read
        // from the bundle.
        diagnosis = consultation.getDiagnosis();

        // Type 3 builds a fresh patient bean from the consultation so the info view has something
        // to show.
        if (consultation.getCONSULTATION_TYPE() == 3) {
            patientBean = new PatientBean();
            patientBean.setHospital("");
            patientInfoView = (PatientInfoView) findViewById(R.id.view_patient_info);
            patientBean.setPatientName(consultation.getPatientName());
            patientBean.setAge(consultation.getPatientAge());
            patientBean.setGender(consultation.getPatientGender());
            patientBean.setDeptName(consultation.getPatientDepartment());
            patientBean.setPatientSno(consultation.getPatientSno());
            patientBean.setHospital(consultation.getPatientHospital());
            patientInfoView.setPatientInfo(patientBean);
        } else {
            patientBean.setHospital(consultation.getOrgName());
            patientInfoView = (PatientInfoView) findViewById(R.id.view_patient_info);
            patientInfoView.setPatientInfo(patientBean);
        }


        initialDiagnosisItem = (BaseItemView1) findViewById(R.id.view_initial_diagnosis);
        initialDiagnosisItem.setContext(diagnosis);
        initialDiagnosisItem.setModle(1);
        diagnosisText = ((TextView) initialDiagnosisItem.findViewById(R.id.tv_view_base_text));
        diagnosisTitle = ((TextView) initialDiagnosisItem.findViewById(R.id.tv_view_base_title));
        initialDiagnosisItem.findViewById(R.id.im_view_base_icon).setVisibility(View.INVISIBLE);


        // Treats a gap above 100 pixels between the window's root and this view as an open
        // keyboard and hides the submit bar. For example, a 2000 px root over a 1300 px view gives
        // 700, so the bar is hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                            payButtonLayout.setVisibility(View.GONE);
                        } else {
                            payButtonLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });

        recordTimeText = ((TextView) findViewById(R.id.tv_record_time));
        recordTimeText.setOnClickListener(this);

        imageGrid = ((GridView) findViewById(R.id.gv_record_image));
        // The delete callback resizes the grid to the remaining count before refreshing it.
        imageAdapter = new AttachmentAdapter2(this, imageAttachments, R.layout.item_authorize_record_add_photo, new AttachmentAdapter2.OnDeleteListener() {
            @Override
            public void onDeleteRequested() {
                ViewUtils.setGridViewHeight(imageGrid, imageAttachments.size());
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(this);

        // Registers for StateWrapper events from the VPN login; onDestroy unregisters.
        registerEventBus();

        // Second restore pass, run now that the views exist: it pushes the restored values back
        // into the widgets.
        if (savedInstanceState != null) {
            Logger.logInfo("重新组织页面");
            if (patientBean != null) {
                Logger.logInfo("onSaveInstanceState----->载入病人信息");
            }
            if (hospitalBean != null) {
                Logger.logInfo("onSaveInstanceState----->载入医院信息");
            }
            if (consultation != null) {
                Logger.logInfo("onSaveInstanceState----->载入会诊信息");
            }
            if (tempConsultationMembers != null) {
                Logger.logInfo("onSaveInstanceState----->载入会诊成员信息");
                // Rebuilds memberIds, the member row and membersReady from the saved copy.
                setConsultationMembers(tempConsultationMembers);
            }
            if (voiceAttachments != null) {
                Logger.logInfo("onSaveInstanceState----->载入语音信息");
                // A new adapter is needed because voiceAttachments now points to the list read
                // from the bundle.
                voiceAdapter = new AttachmentAdapter(voiceAttachments);
                voiceListView.setAdapter(voiceAdapter);
                voiceListView.setOnItemClickListener(voiceAdapter);
                ViewUtils.setListViewHeight(voiceListView);
                voiceAdapter.notifyDataSetChanged();
            }
            if (imageAttachments != null) {
                Logger.logInfo("onSaveInstanceState----->载入图片附件信息");
                // Recreates the image adapter around the restored list and sizes the grid to its
                // count.
                imageGrid = ((GridView) findViewById(R.id.gv_record_image));
                ViewUtils.setGridViewHeight(imageGrid, imageAttachments.size());
                imageAdapter = new AttachmentAdapter2(this, imageAttachments, R.layout.item_authorize_record_add_photo, new AttachmentAdapter2.OnDeleteListener() {
                    @Override
                    public void onDeleteRequested() {
                        ViewUtils.setGridViewHeight(imageGrid, imageAttachments.size());
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                imageGrid.setAdapter(imageAdapter);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.setOnItemClickListener(this);
            }
            // A restored purpose opens the editable field, fills it, and then marks it
            // non-focusable. Tapping the purpose item calls showPurposeInput, which makes it
            // focusable again.
            if (!CommonUtil.isEmpty(purpose)) {
                Logger.logInfo("onSaveInstanceState----->载入会诊目的信息");
                showPurposeInput();
                purposeEdit.setText(purpose);
                purposeEdit.setFocusable(false);
            }
            if (!CommonUtil.isEmpty(diagnosis)) {
                Logger.logInfo("onSaveInstanceState----->载入初步诊断的信息");
                diagnosisText.setText(diagnosis);
            }
            // Mirrors the ICD10 branch of onActivityResult, so a restored code shows the same way
            // as a freshly chosen one.
            if (!CommonUtil.isEmpty(transCode)){
                Logger.logInfo("onSaveInstanceState----->载入ICD10的信息");
                icd10Container.setVisibility(View.GONE);
                icd10Text.setText(transCode);
                TextView title = (TextView) icd10Item.findViewById(R.id.tv_view_base_title);
                title.setText("诊断编码 ICD10");
                icd10Item.setVisibility(View.VISIBLE);
                updateSubmitButton();
            }
            // "1" selects the upward layout and "2" the downward one. Any other value leaves the
            // layout's default styling.
            if (!CommonUtil.isEmpty(transConsultationType)){
                Logger.logInfo("onSaveInstanceState----->载入转诊类型的信息");
                if ("1".equals(transConsultationType)) {
                    setReferralMode(upReferralMode);
                } else if ("2".equals(transConsultationType)) {
                    setReferralMode(downReferralMode);
                }
            }
        }

        // Organization settings load only when the consultation carries a token. Otherwise
        // dataAccount and the related fields stay empty.
        if (!CommonUtil.isEmpty(consultation.getToken())) {
            loadOrgConfig();
        }
    }

    @Override
    public void onClick(View v) {

        // Most actions are refused with a toast while a recording is in progress. The finished
        // member, purpose and ICD10 items, the direction buttons and the recording controls are
        // not guarded.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    confirmExit();
                }
                break;
            case R.id.ll_choice_doctor:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    openMemberSelector(DOCTOR_SELECT_MODE);
                }
                break;
            case R.id.view_choice_doctor_finish:
                openMemberSelector(DOCTOR_SELECT_MODE);
                break;
            case R.id.view_consultation_purposes_finish:
                showPurposeInput();
                break;
            case R.id.ll_fill_consultation_purposes:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    showPurposeInput();
                }
                break;
            case R.id.ll_authorize_consultation_check:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    toggleAuthorize();
                }
                break;
            case R.id.ll_authorize_consultation:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("consultationId", consultation.getTransConsultationId());
                    intent.putExtra("patient", patientBean);
                    intent.putExtra("isReferralMode", "isReferralMode");
                    intent.putExtra("hospital", hospitalBean);
                    //传递页面已有传递对象
                    Bundle b = new Bundle();
                    b.putSerializable("authorizeBean", authorizeBean);
                    intent.putExtras(b);
                    intent.setClass(ApplyReferralActivity.this, AuthorizeRecordActivity.class);
                    startActivityForResult(intent, authorizeRecordRequestCode);
                }
                break;
            case R.id.ll_pay_button:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    //提交申请，转会诊
                    purpose = purposeEdit.getText().toString();
                    if (memberIds != null && memberIds.size() > 0 || centerSelect) {

                        if (!CommonUtil.isEmpty(transCode)) {
                            boolean finished = checkAttachmentsUploaded();
                            if (!finished) {
                                ToastUtil.show("请等待附件上传完成");
                            } else {
                                if (recordingVoice) {
                                    ToastUtil.show("请先完成录音");
                                } else {
                                    // With ignoreController set, or with neither flag set, the
                                    // chat group is created first. With only referralPreControl
                                    // set, the referral is sent at once with an empty session id,
                                    // and getConsultationState returns "3".
                                    if (ignoreController) {
                                        submitReferral();
                                    } else if (referralPreControl){
                                        //直接生成转诊申请
                                        submitConsultation("");
                                    }else {
                                        submitReferral();
                                    }
                                }
                            }

                        } else {
                            ToastUtil.show("请填写诊断编码");
                        }
                    } else {
                        ToastUtil.show("请选择转诊医院");
                    }
                }
                break;
            case R.id.ll_referral_icd10:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    openIcd10Search();
                }
                break;
            case R.id.view_referral_icd10_finish:
                openIcd10Search();
                break;
            case R.id.ll_add_record_voice:
                // recordingVoice must be true before startVoiceRecord, because updateVolumeMeter
                // stops polling as soon as it reads false.
                recordingVoice = true;
                startVoiceRecord();
                break;
            case R.id.ll_add_record_image:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    openImagePicker();
                }
                break;
            case R.id.tv_record_voice_confirm:
                stopVoiceRecord();
                recordingVoice = false;
                break;
            case R.id.tv_record_voice_cancel:
                // Cancelling stops the clock, resets the silence counters and discards the
                // recording without creating an attachment.
                recordChronometer.stop();
                volumeSampleCount = 0;
                volumeSum = 0;
                voiceRecorder.cancel();
                toggleVoiceViews();
                recordingVoice = false;
                break;
            case R.id.ll_up_referral:
                setReferralMode(upReferralMode);
                break;
            case R.id.ll_down_referral:
                setReferralMode(downReferralMode);
                break;
            case R.id.tv_record_time:
                if (recordingVoice) {
                    ToastUtil.show("请先完成录音");
                } else {
                    Intent dataIntent = new Intent(this, RecordConfirmActivity.class);
                    dataIntent.putExtra("selectPatient", this.patientBean);
                    dataIntent.putExtra("hospital", this.hospitalBean);
                    dataIntent.putExtra("mMode", 100);
                    // The label text, minus the medical_power_time prefix string, is passed as the
                    // preselected time. The answer returns as request 300 with result 400.
                    String selectedTime = recordTimeText.getText().toString();
                    if (!CommonUtil.isEmpty(selectedTime)) {
                        dataIntent.putExtra("selectedTime", selectedTime.replace(CommonUtil.getStringRes(R.string.medical_power_time), ""));
                    }
                    startActivityForResult(dataIntent, 300);
                }
                break;
            default:
                break;
        }

    }

    private void submitReferral() {
        //提交转诊申请
        DialogUtil.showProgress((BaseActivity) context, "1/3.生成转诊…", true);
        // memberIds is copied into a set, which drops duplicate user ids before group creation.
        final Set<String> accounts = new HashSet<>(memberIds);
        String groupName = consultation.getPatientName() + "的转诊";
        groupName = groupName.replace(" ", "");
        // The group id is "$transconsultation$" followed by the referral id. The group name is the
        // patient name plus "的转诊" with every space removed, so "A B" gives "AB的转诊".
        TencentImHelper.createGroup("$transconsultation$" + transConsultationId, groupName, accounts, new TencentImHelper.GroupCreateCallback() {
            // Success does nothing here; the next stage, attachment upload and submit, starts in
            // onGroupDismissed.
            @Override
            public void onSuccess(String sessionId) {
            }

            @Override
            public void onError(int errCode, String errMsg) {
                DialogUtil.dismissProgress();
                // Error codes 10021 and 10025 go on to submitConsultation with the session id
                // already stored, but only when one exists. Any other code shows the message
                // followed by the code.
                if (errCode == 10021 || errCode == 10025) {
                    if (!CommonUtil.isEmpty(referralSessionId)) {

                        submitConsultation(referralSessionId);
                    }
                } else {
                    ToastUtil.show(errMsg + errCode);
                }
            }
        });
    }

    private void openImagePicker() {
        // Request code 14 brings the picked images back through MatisseHelper.obtainResult in
        // onActivityResult.
        MatisseHelper.openPicker(this, 14);
    }

    private void handleSelectedImages(List<Uri> imgUrl) {
        // The grid is sized for old plus new items before duplicates are filtered; 3 existing
        // images and 2 picked size it for 5.
        if (imageAttachments.size() != 0) {
            ViewUtils.setGridViewHeight(imageGrid, imgUrl.size() + imageAttachments.size());
        } else {
            ViewUtils.setGridViewHeight(imageGrid, imgUrl.size());
        }
        Random random = new Random();
        for (int i = 0; i < imgUrl.size(); i++) {
            String path = MatisseHelper.getFilePath(this, imgUrl.get(i));
            // An image whose local path is already attached is logged and skipped, so picking the
            // same file twice adds it once.
            if (new AttachmentManager().containsLocal(imageAttachments, path)) {
                Logger.logInfo(ReservationConsultationActivity.class, "isIncludeImage:" + path);
            } else {
                File file = new File(path);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String tempDate = sdf.format(new Date());
                String currTime = "" + System.currentTimeMillis();
                // The remote name drops the first five characters of the millisecond clock, which
                // keeps the last eight of a 13-digit value, and appends a random 0 to 98. It is
                // then prefixed with the consultation id and "_", so clock digits ending 12345678
                // with random 7 give "<consultationId>_123456787".
                String remoteName = currTime.substring(5, currTime.length()) + random.nextInt(99);
                remoteName = consultation.getConsultationId() + "_" + remoteName;
                // The upload path is "transConsultationAttachment/", the day folder in yyyyMMdd
                // form, then the remote name and the local file's extension.
                String filePath = "transConsultationAttachment/" + tempDate + "/" + remoteName + FileUtils.getFileExtension(file.getName());
                // Images are created with first argument "2" and voice recordings with "1". Both
                // carry flag "1", attribute "1", the current user as owner and the referral id.
                Attachment optionAttach = new Attachment("2", filePath, path, "", "");
                optionAttach.setConsultationId(consultation.getConsultationId());
                optionAttach.setFlag("1");
                optionAttach.setAttachmentOwner(SessionCache.getUserId());
                optionAttach.setAttachmentAttribute("1");
                optionAttach.setReferralId(consultation.getTransConsultationId());
                imageAttachments.add(optionAttach);
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.smoothScrollToPosition(imagePaths.size() - 1);
            }
        }
        ((AttachmentAdapter2) imageGrid.getAdapter()).setItems(imageAttachments);
        //缓存图片附件
        if (imageAttachments.size() != 0) {
            // The list is also kept in CacheUtil. onCreate prefers that copy over the saved bundle
            // when it restores, and removes it afterwards; onDestroy removes it when the screen
            // finishes.
            CacheUtil.writeObjectToCache(imageAttachments, "ImageAttachments");
        }


    }

    /**
     * Modes for setReferralMode; they map to transConsultationType "1" and "2".
     */
    private View upReferralLayout;
    private View downReferralLayout;
    private final int upReferralMode = 1;
    private final int downReferralMode = 2;

    /**
     * Any value other than upReferralMode selects the downward style and type "2".
     */
    private void setReferralMode(int applyReferralMode) {
        if (applyReferralMode == upReferralMode) {
            upReferralLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
            downReferralLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            upReferralText.setTextColor(getResources().getColor(R.color.common_font_blue));
            downReferralText.setTextColor(getResources().getColor(R.color.common_font_gray));
            upReferralIcon.setVisibility(View.VISIBLE);
            downReferralIcon.setVisibility(View.GONE);
            transConsultationType = "1";
        } else {
            upReferralLayout.setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            downReferralLayout.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
            upReferralText.setTextColor(getResources().getColor(R.color.common_font_gray));
            downReferralText.setTextColor(getResources().getColor(R.color.common_font_blue));
            upReferralIcon.setVisibility(View.GONE);
            downReferralIcon.setVisibility(View.VISIBLE);
            transConsultationType = "2";
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is consumed. Back is routed through the header back icon, so it goes
        // through the same recording check and exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backIcon.performClick();
        }
        return true;
    }


    private void confirmExit() {
        // Confirming deletes the referral on the server; cancelling only closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                deleteConsultation(consultation.getTransConsultationId());
                dialog.dismiss();
            }
        });
        builder.setCancelButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("提示");
        builder.setContent("转诊还未成功创建，确定要退出？");
        builder.createMessageDialog().show();

    }

    private void deleteConsultation(String transConsultationId) {
        // The screen closes whether the deletion succeeds or fails; a failure is only logged.
        ReferralManager.getInstance().deleteReferral(transConsultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                finish();
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("转诊删除失败");
                finish();
            }
        });

    }

    //---------------------------语音相关，开始

    private View addVoiceLayout;

    private View addVoiceIngLayout;

    private TextView voiceConfirmButton;

    private TextView voiceCancelButton;

    /**
     * A new recorder is created for each recording, writing to voiceFile.
     */
    private AudioRecorder voiceRecorder;

    private File voiceFile;

    /**
     * Guards the other actions while a recording runs, and keeps the volume poll rescheduling
     * itself.
     */
    private boolean recordingVoice = false;

    //录制语音代码块，开始-----------------------------------------------------------
    private void startVoiceRecord() {
        // The file name comes from AttachmentManager using the static referral id and gets an .mp3
        // extension in the upload directory.
        String tempName = new AttachmentManager().createRecordingPath(transConsultationId);
        voiceFile = new File(StorageDirs.getConsultationUploadDir(), tempName + ".mp3");
        voiceRecorder = new AudioRecorder(voiceFile);
        voiceRecorder.start();
        recordChronometer.setFormat("正在录音%s");
        recordChronometer.setBase(SystemClock.elapsedRealtime());
        recordChronometer.start();
        // The first volume sample is taken at once; updateVolumeMeter then reschedules itself
        // every 100 ms.
        updateVolumeMeter();
        toggleVoiceViews();
    }

    /**
     * Static counters for the silence check. The confirm, cancel, silent-failure and destroy paths
     * all reset both to zero.
     */
    private static int volumeSampleCount = 0;

    private static double volumeSum = 0;

    final Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            updateVolumeMeter();
        }
    };

    /**
     * Created with the activity, so the volume runnable runs on the main thread, where the icons
     * can be updated.
     */
    private Handler volumeHandler = new Handler();

    private void updateVolumeMeter() {
        if (voiceRecorder != null && recordingVoice) {
            double a = voiceRecorder.getAmplitude();
            volumeSum += a;
            volumeSampleCount++;
            // After more than ten samples, about one second at 100 ms each, a sum of zero means no
            // amplitude was ever read. The recording is then cancelled, the views swap back and a
            // tip dialog is shown.
            if (volumeSampleCount > 10 && volumeSum == 0) {
                recordChronometer.stop();
                volumeSampleCount = 0;
                volumeSum = 0;
                voiceRecorder.cancel();
                toggleVoiceViews();
                recordingVoice = false;
                PermissionUtil.showTipDialog(this, CommonUtil.getStringRes(R.string.record_fail_tip));
            } else {
                double ratio;
                // Amplitude is turned into decibels as 20·log10(a), and a tenth of that picks the
                // icon. a = 1000 gives 60, then 6, the fourth icon pair; an amplitude of 1 or less
                // gives 0.
                if (a > 1) {
                    ratio = 20 * Math.log10(a);
                } else {
                    ratio = 0;
                }
                setVolumeIcon(ratio / 10);
                // Keeps polling only while the recorder exists and recordingVoice is true, since
                // the next run checks both again.
                volumeHandler.postDelayed(volumeRunnable, 100);
            }
        }
    }

    private void setVolumeIcon(double volume) {
        // The value is truncated to an int, and each two steps share one icon pair: 0–1 the first
        // pair up to 10–11 the sixth, with 12 and above the seventh. 9.03 becomes 9, the fifth
        // pair.
        switch ((int) volume) {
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

    private void stopVoiceRecord() {
        recordChronometer.stop();
        volumeSampleCount = 0;
        volumeSum = 0;
        // The returned length is compared against 1000 and divided by 1000 below, so it is treated
        // as milliseconds.
        long millisCount = voiceRecorder.stop();
        // Under one second only a toast is shown and no attachment is created; the views still
        // swap back below.
        if (millisCount < 1000) {
            ToastUtil.show("录音时间太短");
        } else {
            // Duration in whole seconds, truncated, so 3500 becomes "3".
            String dateTaken = CommonUtil.toInt(String.valueOf(millisCount)) / 1000 + "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateFolder = sdf.format(new Date());
            // The remote path is the recorder's own file name under "transConsultationAttachment/"
            // and the day folder.
            String tempRemoteName = "transConsultationAttachment/" + dateFolder + "/" + voiceRecorder.getFileName();
            Attachment voiceAttachment = new Attachment("1", tempRemoteName, voiceRecorder.getFilePath(), dateTaken, "1");
            voiceAttachment.setAttachmentAttribute("1");
            voiceAttachment.setAttachmentOwner(SessionCache.getUserId());
            voiceAttachment.setFlag("1");
            voiceAttachment.setReferralId(consultation.getTransConsultationId());
            voiceAttachments.add(voiceAttachment);
            voiceAdapter.notifyDataSetChanged();
            ViewUtils.setListViewHeight(voiceListView);

            //上传附件
            new AttachmentManager().uploadAttachment(voiceAttachment, new AttachmentManager.UploadListener() {
                @Override
                public void onSuccess(Attachment context) {
                    context.setUpdateSuccess(true);
                    context.setUpdateFinish(true);
                }

                @Override
                public void onFailure(Attachment context) {
                    voiceAttachments.remove(context);
                    voiceAdapter.notifyDataSetChanged();
                }

                @Override
                public void onProgress(Attachment context, int progress) {

                }
            });

        }
        // Runs on both branches and returns from the recording panel to the add button.
        toggleVoiceViews();
    }

    private void toggleVoiceViews() {
        // The swap follows the add button's current visibility. An INVISIBLE button leaves both
        // views unchanged.
        int flag = addVoiceLayout.getVisibility();
        if (flag == View.VISIBLE) {
            addVoiceIngLayout.setVisibility(View.VISIBLE);
            addVoiceLayout.setVisibility(View.GONE);
        } else if (flag == View.GONE) {
            addVoiceIngLayout.setVisibility(View.GONE);
            addVoiceLayout.setVisibility(View.VISIBLE);
        }
    }
    //录制语音代码块，结束-----------------------------------------------------------

    //---------------------------语音相关，结束

    private void openIcd10Search() {
        Intent intent = new Intent(this, SearchICD10Activity.class);
        // The chosen code comes back in the "ICD10" extra under icd10RequestCode.
        startActivityForResult(intent, icd10RequestCode);
    }


    /**
     * 选择转诊成员
     * 0：从会诊成员选择页面选择
     * 1：从好友选择联系人
     */
    private void openMemberSelector(int type) {
        // Both modes share one request code, so onActivityResult cannot tell them apart.
        if (type == DOCTOR_SELECT_MODE) {
            // Doctor mode opens the member selector in single-select mode 1 with the consultation.
            // Contact mode opens the friend list in mode 6. Both expect result code 201 with the
            // members and control flags.
            Intent intent = new Intent(this, SelectConsultationMemberActivity.class);
            intent.putExtra("mode", 1);
            intent.putExtra("isConsultation", true);
            intent.putExtra("consultation", consultation);
            intent.putExtra("isSingleSelect", true);
            startActivityForResult(intent, selectMemberRequestCode);
        } else if (CONTACT_SELECT_MODE == type) {
            Intent intent = new Intent(this, OrgFriendActivity.class);
            intent.putExtra("mode", 6);
            intent.putExtra("isConsultation", true);
            intent.putExtra("isSingleSelect", true);
            startActivityForResult(intent, selectMemberRequestCode);
        }
    }


    private void toggleAuthorize() {
        // Unchecking shows the grey style and clears authorizeToken to "", so submit sends no
        // token. Checking restores the blue style, resets authorizeBean to every section and
        // fetches a token at once.
        if (authorizeChecked) {
            ToastUtil.show("授权病历已全部取消");
            authorizeBean = new AuthorizeBean(false);
            ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_check_circle_grey);
            findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
            findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));
            authorizeToken = "";
        } else {
            ToastUtil.show("授权病历已全选");
            authorizeBean = new AuthorizeBean(true);
            ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_general_check_blue);
            findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
            findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_line_blue);
            ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_blue));
            // This fetch only stores the token, because the marker is not "MARkED" here; it does
            // not submit.
            fetchAuthorizeRecord(AuthorizeRecordActivity.buildSectionString(authorizeBean));
        }
        // Flipped after the branch, which read the old value.
        authorizeChecked = !authorizeChecked;
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchAuthorizeRecord(String strSection) {
        // The CDS token request runs off the main thread and its result is handled on the main
        // thread. The dialog opened first is closed with dismissProgress for every outcome, a null
        // result included.
        new AsyncTask<String, Void, CDSRequestResult>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showLoading(ApplyReferralActivity.this);
            }

            @Override
            protected CDSRequestResult doInBackground(String... strings) {
                Logger.logInfo(ApplyReferralActivity.class, strings[0]);
                // Type 2 with the section string, the signed data token, "orgCode,patientSno" and the
                // valid-time span chosen on the record-time screen. The last three stay empty
                // unless loadOrgConfig or that screen filled them in.
                CDSRequestResult result = CdsRequester.getInstance().createDataToken(2, strings[0], CommonUtil.isEmpty(dataAccount) ? "" : CommonUtil.md5(dataAccount + ";" + dataToken + ";"), cdsAccountKey, referralValidTime);
                Logger.logInfo(ApplyReferralActivity.class, result.getData());
                return result;
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                DialogUtil.dismissProgress();
                if (result != null) {
                    if (result.getCode() == 0) {
                        String token = result.getData();
                        // A 32-character token counts as success. If submitConsultation started
                        // this fetch, the marker is "MARkED" and submission resumes with the
                        // stored session id. The stored token now matches neither marker, so that
                        // second call goes on to send the referral.
                        if (token.length() == 32) {
                            if ("MARkED".equals(authorizeToken)) {
                                authorizeToken = token;
                                submitConsultation(referralSessionId);
                                return;
                            } else {
                                authorizeToken = token;
                            }
                        } else {
                            // A token of any other length is still stored, but showErrorDialog
                            // then replaces it with the failure marker, so the next submit fetches
                            // again.
                            authorizeToken = token;
                            ToastUtil.show("病历授权失败");
                            String tip = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                            showErrorDialog(tip);
                        }
                    } else if (result.getCode() == 57) {
                        // Code 57 shows the server's message instead of the generic authorization
                        // error. Like any failure, it marks the token as not fetched, so the next
                        // submit fetches again.
                        authorizeToken = "GET_ORG_TOKEN_FAIL";
                        DialogUtil.showMessageDialog((ApplyReferralActivity) context, CommonUtil.getStringRes(R.string.annet_dialog_progress), result.getMessage(), hospitalBean, false);
                    } else {
                        // Other result codes also go through showErrorDialog and set the failure
                        // marker.
                        String tip = CommonUtil.getStringRes(R.string.get_record_authorize_fail);
                        showErrorDialog(tip);
                    }
                    Logger.logInfo(result.toString());
                }
            }
        }.execute(strSection);

    }


    private void switchLongConnection() {
        // Uses the org IP, port and code that loadOrgConfig wrote into the consultation, plus
        // dataAccount and dataToken. The port text is converted with CommonUtil.toRoundedInt.
        String orgIp = consultation.getOrgIP();
        int orgPort = CommonUtil.toRoundedInt(consultation.getOrgPort());
        String orgCode = consultation.getOrgCode();
        Logger.logAll("会诊列表发起完成会诊的转诊，切换长连接", orgIp, orgPort + "", orgCode, dataAccount, dataToken);
        CdrApi.startLongConn(orgIp, orgPort, orgCode, dataAccount, dataToken, null);
    }

    private void showErrorDialog(String tip) {
        // Every failure path ends here. It closes the progress dialog and sets the failure marker,
        // so the next submitConsultation fetches a token again. Both buttons only close the
        // dialog; retrying means pressing submit again.
        DialogUtil.dismissProgress();
        authorizeToken = "GET_ORG_TOKEN_FAIL";
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton("确定", (dialog, which) -> dialog.dismiss());
        builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setTitle("提示");
        builder.setContent(tip);
        builder.createMessageDialog().show();
    }


    private void showPurposeInput() {
        // Swaps the empty purpose row for the editable item, focuses it and toggles the soft
        // keyboard. updateSubmitButton is called here, but it depends only on members and the
        // ICD10 code.
        purposesContainer.setVisibility(View.GONE);
        purposesTitle.setText("转诊目的");
        purposesItem.setVisibility(View.VISIBLE);
        updateSubmitButton();
        choiceDoctorLine.setVisibility(View.VISIBLE);
        purposeEdit.setHint("请填写转诊目的，如果不填则默认为“常规转诊”");
        purposeEdit.setFocusable(true);
        purposeEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to VpnLoginManager first, before the null-data check.
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
        // A result without data is only logged, whatever its request code.
        if (data == null) {
            Logger.logInfo(ApplyReferralActivity.class, "data == null");
        } else if (requestCode == icd10RequestCode) {
            String icd10Code = data.getStringExtra("ICD10");
            if (!CommonUtil.isEmpty(icd10Code)) {
                icd10Container.setVisibility(View.GONE);
                icd10Text.setText(icd10Code);
                TextView title = (TextView) icd10Item.findViewById(R.id.tv_view_base_title);
                title.setText("诊断编码 ICD10");
                icd10Item.setVisibility(View.VISIBLE);
                transCode = icd10Code;
                updateSubmitButton();
            }
        } else if (requestCode == authorizeRecordRequestCode) {
            String strSection = data.getStringExtra("strSection");
            authorizeBean = (AuthorizeBean) data.getSerializableExtra("authorizeBean");
            // An empty section string means nothing was selected, so the unchecked style is used.
            // Any other string, null included, gets the checked style. fetchAuthorizeRecord then
            // runs with the returned string in both cases.
            if ("".equals(strSection)) {
                authorizeChecked = false;
                ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_check_circle_grey);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.drawable.shape_base_gray_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_button_line_gray);
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_gray));
            } else {
                authorizeChecked = true;
                ((ImageView) findViewById(R.id.iv_authorize_consultation_check)).setImageResource(R.drawable.annet_general_check_blue);
                findViewById(R.id.ll_authorize).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
                findViewById(R.id.view_authorize_consultation_line).setBackgroundResource(R.color.common_line_blue);
                ((TextView) findViewById(R.id.tv_authorize_consultation)).setTextColor(getResources().getColor(R.color.common_font_blue));
            }
            fetchAuthorizeRecord(strSection);
            List<Attachment> attachments = (List<Attachment>) data.getSerializableExtra("data");
            if (attachments != null && attachments.size() > 0) {
                authorizeAttachments.addAll(attachments);
            } else {
                Logger.logInfo("null or empty attachment list");
            }
        } else if (requestCode == selectMemberRequestCode && resultCode == selectMemberCallbackCode) {
            // Runs only for result code 201. The flags are stored before the member list is
            // checked, so an empty list still changes them.
            ArrayList<ConsultationMember> consultationMembers = (ArrayList<ConsultationMember>) data.getSerializableExtra("consultationMembers");
            isAfterControl = data.getBooleanExtra("isAfterControl", false);
            referralPreControl = data.getBooleanExtra("referralPreControl", false);
            ignoreController = data.getBooleanExtra("IgnoreController", true);
            centerSelect = data.getBooleanExtra("isCenterSelect", false);
            // At least one member is needed before memberIds, the member row and referralBelongs
            // are rebuilt.
            if (consultationMembers != null && consultationMembers.size() >= 1) {
                setConsultationMembers(consultationMembers);
                buildReferralBelongs(consultationMembers);
            } else {
                Logger.logInfo(ApplyReferralActivity.class, "consultationMembers == null || consultationMembers.size() < 1");
            }
        } else if (requestCode == 14) {
            handleSelectedImages(MatisseHelper.obtainResult(data));
        } else if (requestCode == 300 && resultCode == 400) {
            // Only result 400 is handled. The label and referralValidTime change only when confirm
            // is true, and the span comes from CommonUtil.getTimeRangeMillis on the returned text.
            String selectedTime = data.getStringExtra("selectTime");
            long validTimeSpan = CommonUtil.getTimeRangeMillis(selectedTime);
            data.getStringExtra("shareRecordToken");
            boolean confirm = data.getBooleanExtra("confirm", false);
            if (confirm) {
                recordTimeText.setText("病历有效时间：" + selectedTime);
                referralValidTime = validTimeSpan + "";
            }

        }
    }

    private void buildReferralBelongs(ArrayList<ConsultationMember> consultationMembers) {
        // Replaces referralBelongs with one entry per member: the applying org code and referral
        // id from the consultation, and the member's own org code as sender. Two members from orgs
        // A and B give two entries. Null or empty members, or a null consultation, leave the list
        // cleared.
        if (referralBelongs == null) {
            Logger.logInfo(ReservationConsultationActivity.class, "belongs == null");
        } else {
            referralBelongs.clear();
            if (consultationMembers == null || consultationMembers.size() < 1) {
                Logger.logInfo(ReservationConsultationActivity.class, "members == null || members.size() < 1");
            } else {
                if (consultation == null) {
                    Logger.logInfo(ReservationConsultationActivity.class, "consultation == null");
                } else {
                    for (ConsultationMember member : consultationMembers) {
                        ReferralCenterBelong tempBelong = new ReferralCenterBelong();
                        tempBelong.setApplyOrgCode(consultation.getOrgCode());
                        tempBelong.setReferralId(consultation.getTransConsultationId());
                        tempBelong.setSendOrgCode(member.getOrgCode());
                        referralBelongs.add(tempBelong);
                    }
                    // The list is also set again in submitConsultation, so the consultation
                    // carries the latest selection either way.
                    consultation.setReferralCenterBelongs(referralBelongs);
                }
            }
        }

    }


    public void updateSubmitButton() {
        // Switches the submit button to its ready look once members are chosen and an ICD10 code
        // exists. Nothing here switches it back.
        if (membersReady && !CommonUtil.isEmpty(transCode)) {
            TextView payText = (TextView) findViewById(R.id.tv_pay_button);
            findViewById(R.id.iv_check_button).setVisibility(View.VISIBLE);
            payText.setTextColor(getResources().getColor(R.color.common_font_blue));
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Long-pressing a voice row asks before removing it. Returning false leaves the long click
        // unconsumed.
        confirmDeleteVoice(position);
        return false;
    }

    private void confirmDeleteVoice(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Removes the attachment from the local list only and resizes the list view. No
                // server call is made here.
                voiceAttachments.remove(voiceAttachments.get(position));
                voiceAdapter.notifyDataSetChanged();
                ViewUtils.setListViewHeight(voiceListView);
                dialog.dismiss();
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_this_voice));
        builder.createMessageDialog().show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Full selected member list. submitConsultation takes its first entry as the referral target.
     */
    private ArrayList<ConsultationMember> consultationMembers;

    /**
     * 记录选中的转诊成员并显示
     *
     * @param consultationMembers 转诊成员
     */
    private void setConsultationMembers(ArrayList<ConsultationMember> consultationMembers) {
        // memberIds is rebuilt from scratch on each call. A non-empty list hides the picker row
        // and shows the chosen-member row.
        this.consultationMembers = consultationMembers;
        this.memberIds = new ArrayList<>();
        for (int i = 0; i < consultationMembers.size(); i++) {
            ConsultationMember member = consultationMembers.get(i);
            memberIds.add(member.getUserId());
        }
        if (memberIds != null && memberIds.size() > 0) {
            choiceDoctorContainer.setVisibility(View.GONE);
            showMembersList(consultationMembers);
        }
    }


    /**
     * 更新ListView高度
     */
    private void showMembersList(ArrayList<ConsultationMember> consultationMembers) {

        membersListView = (ListView) choiceDoctorFinish.findViewById(R.id.lv_members);
        // This clone is the copy onSaveInstanceState later stores in the bundle.
        tempConsultationMembers = (ArrayList<ConsultationMember>) ApplyReferralActivity.this.consultationMembers.clone();

        ArrayList<ConsultationMember> tempMembers = (ArrayList<ConsultationMember>) ApplyReferralActivity.this.consultationMembers.clone();
        tempMembers.remove(tempMembers.size() - 1);

        membersAdapter = new SelectContrastAdapter(this, tempConsultationMembers,
                R.layout.view_members_list);
        membersListView.setAdapter(membersAdapter);
        //按子项高度计算ListView的高度
        int totalHeight = 0;
        // Each row is built and measured with unspecified size. For example, three 60 px rows with
        // a 1 px divider give 180 + 2 = 182 px.
        for (int i = 0; i < membersAdapter.getCount(); i++) {
            View listItem = membersAdapter.getView(i, null, membersListView);
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = membersListView.getLayoutParams();
        //listView最后的高度为子项的总高度加上分割线的高度
        params.height = totalHeight + (membersListView.getDividerHeight() * (membersAdapter.getCount() - 1));
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        membersListView.setLayoutParams(params);
        membersListView.deferNotifyDataSetChanged();
        final View memberTopLine = findViewById(R.id.view_line_in_choice_doctor_top);
        memberTopLine.setVisibility(View.VISIBLE);

        choiceDoctorFinish.setVisibility(View.VISIBLE);
        // The member list itself is hidden. The row shows only the first member's organization
        // name, or nothing when that name is empty.
        membersListView.setVisibility(View.GONE);
        TextView nameLabel = (TextView) choiceDoctorFinish.findViewById(R.id.tv_view_base_name);
        nameLabel.setText("转诊医院");
        TextView memberCountTextView = (TextView) findViewById(R.id.tv_org_name);
        if (CommonUtil.isEmpty(tempConsultationMembers.get(0).getOrgName())) {
            memberCountTextView.setText("");
        } else {
            memberCountTextView.setText(tempConsultationMembers.get(0).getOrgName());
        }
        memberCountTextView.setVisibility(View.VISIBLE);
        // Together with an ICD10 code, this lets updateSubmitButton switch the button to its ready
        // look.
        membersReady = true;
        updateSubmitButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivity(this);
    }


    /////----------------------------消息监听代码，开始
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Receives VPN results on the main thread. A true value closes progress and opens the long
     * connection; false is only logged, and a non-Boolean payload is logged as a type error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper wrapper) {
        Object object = wrapper.getValue();
        if (object instanceof Boolean) {
            boolean result = (Boolean) object;
            Logger.logInfo("VPN连接：" + (result ? "成功！" : "失败！"));
            if (result) {
                DialogUtil.dismissProgress();
                switchLongConnection();
            }
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }


    /////----------------------------消息监听代码，结束

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus, drops any pending volume poll and cancels an unfinished
        // recording.
        EventBus.getDefault().unregister(this);
        volumeHandler.removeCallbacks(volumeRunnable);
        if (recordingVoice && voiceRecorder != null) {
            volumeSampleCount = 0;
            volumeSum = 0;
            voiceRecorder.cancel();
        }
        // A finished referral leaves no cached images for another referral screen's restore.
        if (isFinishing()) {
            CacheUtil.deleteCacheFile("ImageAttachments");
        }
        super.onDestroy();
    }

    @Override
    protected void onGroupDismissed(String sessionId) {
        referralSessionId = sessionId;
        DialogUtil.showProgress((BaseActivity) context, "2/3.获取病历授权…", true);
        allAttachments.addAll(voiceAttachments);
        allAttachments.addAll(imageAttachments);
        if (allAttachments.size() > 0) {
            uploadAttachments(allAttachments, referralSessionId);
        } else {
            submitConsultation(referralSessionId);
        }
        super.onGroupDismissed(referralSessionId);
    }

    private void uploadAttachments(ArrayList<Attachment> allAttachments, final String sessionId) {
        // Success closes progress and submits with the session id. Failure only shows a toast, and
        // the submit stage does not start.
        ReferralManager.getInstance().addReferralAttachments(allAttachments, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissProgress();
                submitConsultation(sessionId);
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissProgress();
                ToastUtil.show("附件上传失败");
            }
        });
    }


    private void submitConsultation(String sessionId) {
        // Types other than 3 need a token first. With the "MARK" or failure marker it sets
        // "MARkED", selects every section and fetches, and fetchAuthorizeRecord calls back here on
        // a 32-character token. Type 3, an empty token after unchecking, or an already fetched
        // token go straight to sending.
        if (consultation.getCONSULTATION_TYPE() != 3 && ("MARK".equals(authorizeToken) || "GET_ORG_TOKEN_FAIL".equals(authorizeToken))) {
            authorizeToken = "MARkED";
            authorizeBean = new AuthorizeBean(true);
            fetchAuthorizeRecord(AuthorizeRecordActivity.buildSectionString(authorizeBean));
        } else {
            DialogUtil.showProgress((BaseActivity) context, "3/3.准备转诊数据…", true);
            new GsonBuilder().serializeNulls().create().toJson(consultationMembers);
            purpose = purposeEdit.getText().toString();
            if (CommonUtil.isEmpty(purpose)) {
                purpose = "常规转诊";
            }
            // The title keeps inner spaces and only trims the ends, unlike the group name in
            // submitReferral.
            String consultationTitle = (consultation.getPatientName() + "的转诊").trim();
            consultation.setConsultationType(consultationType);
            consultation.setIgnoreController(ignoreController);
            consultation.setPurpose(purpose);
            // The state is "3" or "0" depending on the control flags; see getConsultationState.
            consultation.setState(getConsultationState());
            consultation.setAppointmentTime(appointmentTime);
            consultation.setSessionId(sessionId);
            consultation.setTitle(consultationTitle);
            consultation.setTransCode(transCode);
            consultation.setDiagnosis(diagnosis);
            consultation.setToken(authorizeToken);
            consultation.setTransConsultationType(transConsultationType);
            // The first chosen member supplies the referral org, department and user id.
            ConsultationMember referralDoctor = consultationMembers.get(0);
            consultation.setReferralOrgName(referralDoctor.getOrgName());
            consultation.setReferralOrgCode(referralDoctor.getOrgCode());
            consultation.setReferralDepartmentNo(referralDoctor.getDepartmentNo());
            consultation.setReferralDepartmentName(referralDoctor.getDepartmentName());
            consultation.setReferralUserId(referralDoctor.getUserId());

            // A center selection keeps the first member's org code, department and user, but
            // blanks the org name and sends an empty member list. The clear empties a copy, so
            // this activity keeps its own list for a submit after a failed modify.
            ArrayList<ConsultationMember> members = new ArrayList<>(consultationMembers);
            if (centerSelect) {
                consultation.setReferralOrgName("");
                members.clear();
            }

            consultation.setMembers(members);
            consultation.setReferralCenterBelongs(referralBelongs);


            // Success shows a toast and moves on through openConsultationChat. Failure goes
            // through showErrorDialog, which sets the failure marker, so the next submit fetches a
            // new token before sending again.
            ReferralManager.getInstance().modifyReferral(consultation, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    ToastUtil.show("转诊申请提交成功");
                    openConsultationChat(transConsultationId);
                }

                @Override
                public void onMessage(String message) {
                    String tip = "转诊信息上传失败，点击确定重新上传";
                    showErrorDialog(tip);
                }
            });

        }
    }

    private String getConsultationState() {
        // Returns "3" only when ignoreController is false and referralPreControl is true, the same
        // case in which submit skips the chat group. Every other combination gives "0".
        String state;
        if (ignoreController) {
            state = "0";
        } else {
            if (referralPreControl) {
                state = "3";
            } else {
                state = "0";
            }
        }
        return state;
    }

    private void openConsultationChat(String transConsultationId) {
        // Reloads the referral by id. In the group-creating cases it opens ChatActivity as session
        // type 2, with the fetched consultation forced to type 1, and finishes. With only
        // referralPreControl set it shows the confirmation dialog instead. A failed load only
        // closes progress and leaves this screen open.
        ReferralManager.getInstance().getReferralInfo(transConsultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (ignoreController || !referralPreControl) {
                    DialogUtil.dismissProgress();
                    consultation = (Consultation) result;
                    consultation.setCONSULTATION_TYPE(1);
                    Intent intent = new Intent(ApplyReferralActivity.this, ChatActivity.class);
                    intent.putExtra("sessionType", 2);
                    intent.putExtra("from", "ApplyReferralActivity");
                    Bundle b = new Bundle();
                    b.putSerializable("consultation", consultation);
                    intent.putExtras(b);
                    startActivity(intent);
                    DialogUtil.dismissProgress();
                    finish();
                } else {
                    DialogUtil.dismissProgress();
                    showSendSuccessDialog();

                }
            }

            @Override
            public void onMessage(String message) {
                DialogUtil.dismissProgress();
            }
        });

    }

    private void showSendSuccessDialog() {
        // The dialog has only a confirm button, and confirming closes this screen.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.setTitle("发起成功");
        builder.setContent("转诊申请已发送至会诊中心，请等待审核或分配。");
        builder.createMessageDialog().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<String> imgList = new ArrayList<>();
        for (Attachment attachment : imageAttachments) {
            imgList.add(attachment.getAttachmentLocal());  //载入图片地址
        }
        openBigImage(imgList, position);

    }

    private void openBigImage(ArrayList<String> imgUrlList, int position) {
        Intent intent = new Intent(this, ChatBigImgActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("imgUrl", imgUrlList);
        b.putInt("position", position);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Objects and strings are saved only when present. The control booleans and the referral
        // type are saved every time.
        if (patientBean != null) {
            outState.putSerializable("patient", this.patientBean);
            Logger.logInfo("onSaveInstanceState--->>>>保存病人信息");
        }
        if (hospitalBean != null) {
            outState.putSerializable("hospital", this.hospitalBean);
            Logger.logInfo("onSaveInstanceState--->>>>保存医院信息");
        }
        if (consultation != null) {
            outState.putSerializable("SaveConsultation", this.consultation);
            Logger.logInfo("onSaveInstanceState--->>>>保存会诊信息");
        }
        if (tempConsultationMembers != null) {
            outState.putSerializable("tempConsultationMembers", this.tempConsultationMembers);
            Logger.logInfo("onSaveInstanceState--->>>>保存参与人信息");
        }
        if (voiceAttachments != null) {
            outState.putSerializable("VoiceAttachments", this.voiceAttachments);
            Logger.logInfo("onSaveInstanceState--->>>>保存语音信息");
        }
        // purpose and transCode are read back from their views before saving, so the bundle holds
        // what is on screen.
        purpose = purposeEdit.getText().toString();
        if (!CommonUtil.isEmpty(purpose)) {
            outState.putString("purpose", purpose);
            Logger.logInfo("onSaveInstanceState--->>>>保存会诊目的信息");
        }
        if (!CommonUtil.isEmpty(diagnosis)) {
            outState.putString("diagnosis", diagnosis);
            Logger.logInfo("onSaveInstanceState--->>>>保存初步诊断的信息");
        }
        if (imageAttachments != null) {
            outState.putSerializable("ImageAttachments", imageAttachments);
            Logger.logInfo("onSaveInstanceState--->>>>保存图片的信息");
        }
        outState.putString("transConsultationType", transConsultationType);
        outState.putBoolean("ignoreController", ignoreController);
        outState.putBoolean("referralPreControl", referralPreControl);
        outState.putBoolean("centerSelect", centerSelect);
        Logger.logInfo("onSaveInstanceState--->>>>保存转诊类型信息");

        transCode = icd10Text.getText().toString();
        if (!CommonUtil.isEmpty(transCode)){
            outState.putString("transCode",transCode);
            Logger.logInfo("onSaveInstanceState--->>>>保存ICD10信息");
        }
        super.onSaveInstanceState(outState);
    }

    private boolean checkAttachmentsUploaded() {
        // Returns false while any voice or image attachment has not finished uploading; with no
        // attachments it returns true. Entries that finished but failed are removed from the
        // temporary combined list only, not from voiceAttachments or imageAttachments.
        boolean finished = true;  //所有附件是否都已上传完成
        ArrayList<Attachment> needUpAttachments = new ArrayList<>();
        if (voiceAttachments.size() != 0) {
            needUpAttachments.addAll(voiceAttachments);
        }
        if (imageAttachments.size() != 0) {
            needUpAttachments.addAll(imageAttachments);
        }
        Logger.logInfo("上传附件的信息：" + needUpAttachments.toString());
        for (int i = 0; i < needUpAttachments.size(); i++) {
            if (!needUpAttachments.get(i).getUpdateFinish()) {
                finished = false;
            } else if (needUpAttachments.get(i).getUpdateFinish() && !needUpAttachments.get(i).getUpdateSuccess()) {
                needUpAttachments.remove(i);
            }
        }
        return finished;
    }

    private ImageView upReferralIcon;
    private ImageView downReferralIcon;

    /**
     * 加载机构IP、PORT
     */
    public void loadOrgConfig() {
        // Loads the organization's data account by org code, then connects either through the VPN
        // or straight to the long connection.
        HospitalRepository.getInstance().loadDataAccount(consultation.getOrgCode(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                NewHospitalBean hospitalBean = (NewHospitalBean) result;
                // dataToken and dataAccount feed the signed value in fetchAuthorizeRecord and the
                // long connection. cdsAccountKey becomes "orgCode,patientSno", for example
                // "A01,123".
                dataToken = hospitalBean.getUserDataAccount().getDataToken();
                dataAccount = hospitalBean.getUserDataAccount().getDataAccount();
                cdsAccountKey = consultation.getOrgCode() + "," + consultation.getPatientSno();
                consultation.setOrgIP(hospitalBean.getOrganizationConfig().getCdsIp());
                consultation.setOrgPort(hospitalBean.getOrganizationConfig().getCdsPort() + "");
                consultation.setCdsVersion(hospitalBean.getOrganizationConfig().getCdsVersion() + "");
                // VPN settings are copied only when the organization reports VPN use; otherwise
                // the consultation keeps whatever VPN address it already had.
                if (hospitalBean.getOrganizationConfig().getIsVpn()) {
                    consultation.setIsVpn("1");
                    consultation.setVpnIp(hospitalBean.getOrganizationConfig().getVpnIp());
                    consultation.setVpnPassword(hospitalBean.getOrganizationConfig().getVpnPassword());
                    consultation.setVpnPort(hospitalBean.getOrganizationConfig().getVpnPort());
                    consultation.setVpnUser(hospitalBean.getOrganizationConfig().getVpnUsername());
                }

                // With a VPN address the long connection waits for onVPNCallBack after login;
                // without one it connects immediately.
                if (!CommonUtil.isEmpty(consultation.getVpnIp())) {
                    Logger.logInfo("申请转诊的页面，切换VPN");
                    VpnLoginManager.getInstance().login(ApplyReferralActivity.this,
                            consultation.getVpnIp(), consultation.getVpnPort(), consultation.getVpnUser(), consultation.getVpnPassword());
                } else {
                    //加载完机构数据，切换长连接
                    switchLongConnection();
                }

            }

            @Override
            public void onMessage(String message) {
                // A failure is only logged, and the data account fields stay empty.
                Logger.logInfo(message);
            }
        });
    }

}
