/*
 * Shows a medical-history home screen for either a focused patient or a custom medical record,
 * with a header for the patient and hospital and two grids of function cards. initData runs from
 * onActivityCreated and again on every ResultWrapper event. It reads the arguments, the selected
 * hospital and the cached patient, rebuilds the card map and asks the presenter to load data. The
 * presenter is created in onCreate, and this fragment is its view. The set*Ready callbacks raise
 * dimmed cards (alpha 40, gray) to full (255, black) and record flags in the shared FlagHolder.
 * Card taps go through onItemSelected to the open* methods, which check hasDataError and those
 * flags before starting another activity.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.HoloMedicalSummaryActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.applycheck.ApplyCheckActivity;
import com.elviro.annetconsultation.activity.applysurgery.ApplySurgeryActivity;
import com.elviro.annetconsultation.activity.baseinfo.BaseInfoActivity;
import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.activity.customrecordphoto.CustomRecordPhotoActivity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.prescription.PrescriptionActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.MedicalMainCardAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.fragment.BaseFragment;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ClinicalRecordCache;
import com.elviro.annetconsultation.session.FlagHolder;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 全景病历界面
 */
public class MedicalHistoryFragment extends BaseFragment implements MedicalMainCardAdapter.OnItemSelectListener, MedicalHistoryContract.MedicalHistoryView {


    /**
     * Holds the focused patient's number from FocusPatientCache, refreshed in refreshData and
     * updateEmptyState; an empty value is what makes those methods treat the screen as having no
     * patient.
     */
    private String currentUserId;
    /**
     * Filled from the "medicalRecordBean" argument, and replaced by the reloaded record inside
     * startCustomConsultation, so later custom actions use the newest copy.
     */
    private MedicalRecordBean customRecord;

    /**
     * Built once in onCreate; onPause, refreshData and onDestroy all call destroy() on it, and
     * updateEmptyState is the only place here that calls loadData().
     */
    private MedicalHistoryContract.MedicalHistoryPresenter presenter;

    /**
     * Kept across onCreateView calls so the layout is inflated and the view fields are bound only
     * once per fragment instance.
     */
    private View rootView;
    // 自定义病历状态下为true
    private boolean customRecordMode = false;
    // 记录首页各个card的数据
    private LinkedHashMap<String, MedicalMainBean> medicalMainItems = new LinkedHashMap<>();
    // 为 false 时始终显示无病人布局
    private boolean dataLoaded = true;
    /**
     * Readiness flags written by the set*Ready callbacks, cleared by resetState, and read by the
     * open* methods to decide between launching a screen and showing the no-data toast.
     */
    private FlagHolder medicalPermissions = new FlagHolder();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a single presenter attached to this view for the life of the
        // fragment instance.
        boolean hasInit = presenter != null;
        if (!hasInit) {
            presenter = new MedicalHistoryPresenterImpl();
            presenter.attach(MedicalHistoryFragment.this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before updateTopViewStyle, which uses refreshButton, topView and
        // homeHeadLayout; a reused rootView skips both because its views are already bound and
        // styled.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_medical_history, container, false);
            initViews(rootView);

            StatusBarUtil.setStatusBar(getActivity(), topView);
            updateTopViewStyle(customRecordMode);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The isRegistered guard inside registerEventBus lets this run again without a double
        // registration; initData then reads the fragment arguments.
        registerEventBus();
        initData(getArguments());
    }

    private View topView;
    private ImageView moreButton;
    private ImageView refreshButton;
    private LinearLayout homeHeadLayout;
    private LinearLayout noPatientLayout;
    private LinearLayout headLayout;
    private ImageView hospitalIcon;
    private TextView hospitalName;
    private TextView patientName;
    private TextView patientSex;
    private TextView patientAge;
    private TextView patientDept;
    private TextView patientNo;
    private TextView demoRecordView;
    private TextView launchConsultationView;
    private TextView discussionView;
    private RecyclerView basicFunctionList;
    private RecyclerView extendedFunctionList;
    private MedicalMainCardAdapter basicAdapter;
    private MedicalMainCardAdapter extendedAdapter;
    private TextView refreshTimeView;

    @Override
    public void onPause() {
        // Stopping the presenter here means loading restarts only through updateEmptyState (via
        // initData, refreshData or an event), not on resume.
        super.onPause();
        presenter.destroy();
        stopRefreshAnimation();
    }

    /**
     * Custom mode hides refresh and uses the green background; patient mode shows refresh and uses
     * blue. updatePatientInfo and startRefreshAnimation can change refresh visibility again
     * afterwards.
     */
    private void updateTopViewStyle(boolean isCustomeMode) {
        if (!isCustomeMode) {
            refreshButton.setVisibility(View.VISIBLE);
            topView.setBackground(getResources().getDrawable(R.drawable.shap_blue_gradient_ramp));
            homeHeadLayout.setBackground(getResources().getDrawable(R.drawable.shap_blue_gradient_ramp));
        } else {
            refreshButton.setVisibility(View.GONE);
            topView.setBackground(getResources().getDrawable(R.drawable.shap_green_gradient_ramp));
            homeHeadLayout.setBackground(getResources().getDrawable(R.drawable.shap_green_gradient_ramp));
        }
    }

    /**
     * Binds every view once; both grids use four columns, and both adapters report taps back to
     * onItemSelected.
     */
    private void initViews(View parentView) {
        // 基础View
        topView = parentView.findViewById(R.id.top_view);
        moreButton = (ImageView) parentView.findViewById(R.id.iv_more);

        refreshButton = (ImageView) parentView.findViewById(R.id.iv_basehead_refresh);
        // A tap re-runs the loading path in refreshData.
        refreshButton.setOnClickListener(view -> refreshData());

        homeHeadLayout = (LinearLayout) parentView.findViewById(R.id.ll_home_head);
        noPatientLayout = (LinearLayout) parentView.findViewById(R.id.ll_homepage_no_patient);
        // Tapping the empty-state layout opens the patient list, as the goto_patient_list view
        // does below.
        noPatientLayout.setOnClickListener(view -> startActivity(new Intent(getAttachedActivity(), PatientListActivity.class)));
        headLayout = (LinearLayout) parentView.findViewById(R.id.ll_head);
        hospitalIcon = (ImageView) parentView.findViewById(R.id.iv_hospital_icon);
        hospitalName = (TextView) parentView.findViewById(R.id.tv_hospital_name);

        parentView.findViewById(R.id.goto_patient_list).setOnClickListener(view -> startActivity(new Intent(getAttachedActivity(), PatientListActivity.class)));

        patientName = (TextView) parentView.findViewById(R.id.tv_patient_name);
        patientSex = (TextView) parentView.findViewById(R.id.tv_patient_sex);
        patientAge = (TextView) parentView.findViewById(R.id.tv_patient_age);
        patientDept = (TextView) parentView.findViewById(R.id.tv_patient_dep);
        patientNo = (TextView) parentView.findViewById(R.id.tv_patient_no);

        // demo 病例模块
        demoRecordView = (TextView) parentView.findViewById(R.id.tv_homepage_demo_record);
        launchConsultationView = (TextView) parentView.findViewById(R.id.tv_launched_consultation);
        launchConsultationView.setOnClickListener(v -> launchConsultation());

        discussionView = (TextView) parentView.findViewById(R.id.tv_apply_records_discussion);
        discussionView.setOnClickListener(v -> onDiscussionClick());

        // 基础信息渲染
        basicFunctionList = (RecyclerView) parentView.findViewById(R.id.rv_basic_function);
        // 防止自动上移
        basicFunctionList.setNestedScrollingEnabled(false);
        // With four columns, the six basic cards lay out as one row of four and one row of two.
        basicFunctionList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        basicAdapter = new MedicalMainCardAdapter();
        basicAdapter.setListener(this);
        basicFunctionList.setAdapter(basicAdapter);

        // 更多的功能
        extendedFunctionList = (RecyclerView) parentView.findViewById(R.id.rv_extended_function);
        // 防止自动上移
        extendedFunctionList.setNestedScrollingEnabled(false);
        extendedFunctionList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        extendedAdapter = new MedicalMainCardAdapter();
        extendedAdapter.setListener(this);
        extendedFunctionList.setAdapter(extendedAdapter);

        refreshTimeView = (TextView) parentView.findViewById(R.id.tv_refresh_time);


    }

    /**
     * Does nothing unless the selected hospital has an org code. When a focused patient number
     * exists, it reloads the hospital from the database and resets the page; the reset ends in
     * updateEmptyState, which starts presenter.loadData. It then redraws the header from the
     * current patient field. The spinner starts whenever the hospital check passes, even without a
     * patient.
     */
    private void refreshData() {
        if (hospital != null && !CommonUtil.isEmpty(hospital.getOrgCode())) {

            currentUserId = FocusPatientCache.getFocusPatientSno();
            if (!CommonUtil.isEmpty(currentUserId)) {
                // The presenter is destroyed before resetState, whose updateEmptyState calls
                // loadData again.
                presenter.destroy();
                //重新加载本地数据库医院数据
                loadHospital();
                // 重置页面状态
                resetState();

                // 重绘患者和医院信息
                updatePatientInfo(patient);
                updateHospitalInfo(hospital);
            }

            // startRefreshAnimation may hide the button instead, depending on department code and
            // treat type.
            startRefreshAnimation();
        }
    }

    /**
     * Custom mode skips every hospital check. Otherwise the hospital needs an org code, a patient
     * must be set, and the hospital's focus patient must have a non-empty first course. Each
     * failed check shows its own toast. The loading dialog opened here is dismissed in
     * startConsultation's callback.
     */
    private void launchConsultation() {
        if (this.customRecordMode) {
            this.startCustomConsultation();
        } else if (hospital != null && !CommonUtil.isEmpty(hospital.getOrgCode())) {
            if (patient != null) {
                // The first course is read from the hospital's focus patient, not from the patient
                // field.
                if (!CommonUtil.isEmpty(hospital.getFocusPatient().getFirstCourse())) {
                    DialogUtil.showLoading(getActivity(), CommonUtil.getStringRes(R.string.on_create_consultation_list));
                    startConsultation();
                } else {
                    ToastUtil.show("正在准备病例数据，请稍后再试。");
                }
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.please_select_patient));
            }
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.data_load_fail));
        }

    }

    /**
     * The callback always dismisses the loading dialog. A null consultation is only logged.
     * Otherwise the org code is stamped on the consultation, and it goes with the hospital and its
     * focus patient to ReservationConsultationActivity.
     */
    private void startConsultation() {
        UserBehaviorRecorder.recordOperation(8, "准备发起全景病历会诊");
        ConsultationManager.getInstance().createConsultationForOrg(hospital, new ConsultationManager.ConsultationCallback() {
            @Override
            public void onConsultation(Consultation consultation) {
                DialogUtil.dismissLoading();
                if (consultation == null) {
                    Logger.logInfo("consultation == null");
                } else {
                    // Set before bundling, so the serialized consultation carries the org code.
                    consultation.setOrgCode(hospital.getOrgCode());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("consultationId", consultation.getConsultationId());
                    bundle.putSerializable("consultation", consultation);
                    bundle.putSerializable("hospital", hospital);
                    bundle.putSerializable("patient", hospital.getFocusPatient());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ReservationConsultationActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Chains two asynchronous calls: first reload the record by medical id, then create a
     * consultation from the reloaded record. A failure at either step arrives through onMessage,
     * which shows a toast and logs. A null record only logs and shows a toast.
     */
    private void startCustomConsultation() {
        if (this.customRecord == null) {
            Logger.logInfo("自定义病历数据不能为空！");
            ToastUtil.show("自定义病历数据不能为空");
        } else {
            UserBehaviorRecorder.recordOperation(8, "准备发起自定义病历会诊");
            MedicalRecordRepository.getInstance().loadMedicalInfo(customRecord.getMedicalId(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // Overwrites the field, so the created consultation and any later custom
                    // action use the reloaded record.
                    customRecord = (MedicalRecordBean) result;
                    MedicalRecordRepository.getInstance().createConsultation(customRecord, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            Consultation consultation = (Consultation) result;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The type is set before putSerializable, so the bundled consultation
                            // carries it.
                            consultation.setCONSULTATION_TYPE(3);
                            bundle.putString("consultationId", consultation.getConsultationId());
                            bundle.putSerializable("consultation", consultation);
                            intent.putExtras(bundle);
                            intent.setClass(getAttachedActivity(), ReservationConsultationActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onMessage(String message) {
                            ToastUtil.show(message);
                            Logger.logInfo(message);
                        }
                    });
                }

                @Override
                public void onMessage(String message) {
                    ToastUtil.show(message);
                    Logger.logInfo(message);
                }
            });
        }
    }

    /**
     * Same gating as launchConsultation, except that no first-course check is made before opening
     * the global discussion.
     */
    private void onDiscussionClick() {
        if (customRecordMode) {
            this.startCustomDiscussion();
        } else if (hospital != null && !CommonUtil.isEmpty(hospital.getOrgCode())) {
            if (patient != null) {
                startGlobalDiscussion();
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.please_select_patient));
            }

        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.data_load_fail));
        }
    }

    /**
     * Silent when there is no custom record; otherwise opens member selection with mode 5 and the
     * record, using request code 123.
     */
    private void startCustomDiscussion() {
        if (customRecord != null) {
            UserBehaviorRecorder.recordOperation(7, "自定义病历讨论");
            Intent intent = new Intent();
            intent.setClass(getContext(), SelectGroupMemberActivity.class);
            intent.putExtra("mode", 5);
            intent.putExtra("medicalRecordBean", customRecord);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * Passes hospital, patient and mode 200 in one bundle to member selection.
     */
    private void startGlobalDiscussion() {
        UserBehaviorRecorder.recordOperation(7, "全景病历讨论");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hospital", hospital);
        bundle.putSerializable("patient", patient);
        bundle.putInt("mode", 200);
        intent.putExtras(bundle);
        intent.setClass(getAttachedActivity(), SelectGroupMemberActivity.class);
        startActivity(intent);
    }

    /**
     * A null hospital leaves the header unchanged, and an empty logo URL leaves the previous icon
     * in place; the name is always written when a hospital exists.
     */
    private void updateHospitalInfo(NewHospitalBean hospital) {
        if (hospital != null) {
            String orgLogo = hospital.getLogoUrl();
            String oName = hospital.getOrgName();

            if (!CommonUtil.isEmpty(orgLogo)) {
                UiHelper.loadImage(orgLogo, hospitalIcon);
            }

            UiHelper.setTextViewValue(hospitalName, oName);
        }
    }

    /**
     * A null patient switches to the empty layout and hides the header and refresh button.
     * Otherwise the header is shown, and refresh stays hidden in custom mode.
     */
    @SuppressLint("SetTextI18n")
    private void updatePatientInfo(PatientBean patient) {
        if (patient == null) {
            noPatientLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        } else {
            noPatientLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            if (this.customRecordMode) {
                refreshButton.setVisibility(View.GONE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
            }

            String pName = patient.getPatientName();
            String pSex = patient.getGender();
            String pAge = patient.getAge();
            String pDept = patient.getDeptName();
            String pNo = patient.getPatientNo();
            String treatType = patient.getTreatType();
            // Each optional field is hidden when empty, so a patient without a department shows no
            // department label at all.
            if (!CommonUtil.isEmpty(pName)) {
                patientName.setVisibility(View.VISIBLE);
                patientName.setText(pName);
            } else {
                patientName.setVisibility(View.GONE);
            }
            // Sex "1" shows 男 and "2" shows 女. Any other non-empty value leaves the previous text
            // visible.
            if (!CommonUtil.isEmpty(pSex)) {
                patientSex.setVisibility(View.VISIBLE);
                if ("1".equals(pSex)) {
                    patientSex.setText("男");
                } else if ("2".equals(pSex)) {
                    patientSex.setText("女");
                }

            } else {
                patientSex.setVisibility(View.GONE);
            }
            if (!CommonUtil.isEmpty(pAge)) {
                patientAge.setVisibility(View.VISIBLE);
                patientAge.setText(pAge);
            } else {
                patientAge.setText(pAge + "岁");
            }
            if (!CommonUtil.isEmpty(pDept)) {
                patientDept.setVisibility(View.VISIBLE);
                patientDept.setText(pDept);
            } else {
                patientDept.setVisibility(View.GONE);
            }
            // treatType "1" labels the number "门诊号："; any other treat type uses the string
            // resource prefix.
            if (!CommonUtil.isEmpty(pNo)) {
                patientNo.setVisibility(View.VISIBLE);
                if ("1".equals(treatType)) {
                    patientNo.setText("门诊号：" + pNo);
                } else {
                    patientNo.setText(getString(R.string.tab_homepage_patientsno) + pNo);
                }
            } else {
                patientNo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * patient comes from the "PATIENT" argument or the "patientBean" preference; hospital is the
     * row selected in the local database.
     */
    private PatientBean patient;
    private NewHospitalBean hospital;

    /**
     * The order matters. Arguments are read first, then the hospital is loaded and the long
     * connection started, and the focus cache is cleared. After that a patient argument is saved
     * and the page reset, while with no patient argument the patient is taken from preferences
     * when a hospital exists. Only then is the card map rebuilt, which replaces the beans
     * resetState just dimmed, and the header and custom-record flag are redrawn.
     */
    private void initData(Bundle bundle) {
        this.restoreArguments(bundle);
        loadHospital();
        this.initConfig();
        // Because the cache is cleared first, age, gender, name and bed number are filled back
        // only on the patient-argument path.
        FocusPatientCache.clear();
        if (patient != null) {
            savePatientToCache(patient);
            // 重置页面状态
            resetState();
            // These cache writes happen after resetState, so the updateEmptyState call inside it
            // runs before they are set.
            FocusPatientCache.setAge(patient.getAge());
            FocusPatientCache.setGender(patient.getGender());
            FocusPatientCache.setPatientName(patient.getPatientName());
            FocusPatientCache.setBedNo(patient.getBedNo());
        } else if (this.hospital != null) {
            // With neither a patient argument nor a hospital, the patient field keeps whatever
            // restoreArguments left, and no load is started here.
            loadPatientFromCache();
            this.updateEmptyState();
        }

        initMedicalMainItems();
        startRefreshAnimation();
        updatePatientInfo(this.patient);
        updateHospitalInfo(hospital);
        onCustomRecordChanged(this.customRecord);
    }

    /**
     * True only for a non-null record with at least one attachment; a record with zero attachments
     * makes openCustomRecordPhoto show the no-data toast.
     */
    private void onCustomRecordChanged(MedicalRecordBean mrb) {
        // 自定义病历有附件时病历照片可查看
        medicalPermissions.recordPhotosViewable = mrb != null && !mrb.getAttachments().isEmpty();
    }

    /**
     * Rebuilds every card from scratch. LinkedHashMap keeps insertion order, and that order
     * becomes each grid's display order. Alpha 40 with gray marks a dimmed card and 255 with black
     * an active one. The first six data cards always start dimmed and are raised later by the
     * set*Ready callbacks.
     */
    private void initMedicalMainItems() {
        medicalMainItems.clear();

        MedicalMainBean emrItem = new MedicalMainBean(
                "电子病历", R.drawable.annet_homepage_emr, 40,
                R.color.common_line_gray, "MEDICAL_EMR");
        medicalMainItems.put("MEDICAL_EMR", emrItem);

        MedicalMainBean summaryItem = new MedicalMainBean(
                "病情摘要", R.drawable.annet_homepage_summary, 40,
                R.color.common_line_gray, "MEDICAL_SUMMARY");
        medicalMainItems.put("MEDICAL_SUMMARY", summaryItem);

        MedicalMainBean medAdvItem;
        // Treat type 1 labels the advice card "处方", all others "医嘱"; the key stays the same, and
        // openAdvice branches on the same type.
        if (this.getPatientType() == 1) {
            medAdvItem = new MedicalMainBean(
                    "处方", R.drawable.annet_homepage_medicine, 40,
                    R.color.common_line_gray, "MEDICAL_ADVICE");
        } else {
            medAdvItem = new MedicalMainBean(
                    "医嘱", R.drawable.annet_homepage_medicine, 40,
                    R.color.common_line_gray, "MEDICAL_ADVICE");
        }
        medicalMainItems.put("MEDICAL_ADVICE", medAdvItem);

        MedicalMainBean medExamItem = new MedicalMainBean(
                "检验", R.drawable.annet_homepage_flask, 40,
                R.color.common_line_gray, "MEDICAL_EXAMINE");
        medicalMainItems.put("MEDICAL_EXAMINE", medExamItem);

        MedicalMainBean pacsItem = new MedicalMainBean(
                "医学影像", R.drawable.annet_homepage_image, 40,
                R.color.common_line_gray, "MEDICAL_PACS");
        medicalMainItems.put("MEDICAL_PACS", pacsItem);

        MedicalMainBean baseInfoItem = new MedicalMainBean(
                "基本信息", R.drawable.annet_homepage_personal_info, 40, R.color.common_line_gray, "MEDICAL_BASE_INFO");
        medicalMainItems.put("MEDICAL_BASE_INFO", baseInfoItem);

        // 有病人时会诊/转诊、病情照片和远程查房可用
        if (patient != null) {
            MedicalMainBean medicalRecordItem = new MedicalMainBean(
                    "会诊/转诊", R.drawable.annet_homepage_consultation_record, 255,
                    R.color.common_font_black, "MEDICAL_CON_TRAN");
            medicalMainItems.put("MEDICAL_CON_TRAN", medicalRecordItem);
            addCameraAndRoundsItems(true);
        } else {
            MedicalMainBean medicalRecordItem = new MedicalMainBean(
                    "会诊/转诊", R.drawable.annet_homepage_consultation_record, 40,
                    R.color.common_line_gray, "MEDICAL_CON_TRAN");
            medicalMainItems.put("MEDICAL_CON_TRAN", medicalRecordItem);
            addCameraAndRoundsItems(false);
        }

        // The key includes a trailing space, and the map key, the onItemSelected case and the
        // resetItemStyles comparison must all use that exact string.
        MedicalMainBean meetingItem = new MedicalMainBean(
                "检查申请单", R.drawable.btn_homepage_check, 255,
                R.color.common_font_black, "CHECK_APPLICATION ");
        medicalMainItems.put("CHECK_APPLICATION ", meetingItem);

        MedicalMainBean surgeryItem = new MedicalMainBean(
                "手术申请单", R.drawable.annet_homepage_consultation_record, 255,
                R.color.common_font_black, "OPERATION_APPLICATION");
        medicalMainItems.put("OPERATION_APPLICATION", surgeryItem);

        // 自定义病历的病历详情和病历照片
        if (customRecordMode) {
            medicalMainItems.put("CUSTOM_RECORD_SUMMARY", new MedicalMainBean(
                    "病历详情", R.drawable.annet_homepage_summary, 255,
                    R.color.common_font_black, "CUSTOM_RECORD_SUMMARY"));
            medicalMainItems.put("CUSTOM_RECORD_IMAGE", new MedicalMainBean(
                    "病历照片", R.drawable.annet_homepage_photos, 255,
                    R.color.common_font_black, "CUSTOM_RECORD_IMAGE"));
        }

        refreshMainAdapters();
    }

    /**
     * 将medicalMainItems中的数据刷新到adapter
     * 通过设定集合将数据分到基础功能和更多功能两个列表
     */
    private void refreshMainAdapters() {
        // Keys in this set go to the basic grid and all others to the extended grid, both in map
        // order. In patient mode the basic grid gets EMR, summary, examine, PACS, base info and
        // consultation/transfer (six cards). The extended grid gets advice, camera, rounds, check
        // and surgery (five cards), or seven in custom mode.
        Set<String> basicSet = new HashSet<>();
        basicSet.add("MEDICAL_EMR");
        basicSet.add("MEDICAL_SUMMARY");
        basicSet.add("MEDICAL_EXAMINE");
        basicSet.add("MEDICAL_BASE_INFO");
        basicSet.add("MEDICAL_CON_TRAN");
        basicSet.add("MEDICAL_PACS");
        List<MedicalMainBean> basicItems = new ArrayList<>();
        List<MedicalMainBean> extendedItems = new ArrayList<>();
        for (Map.Entry<String, MedicalMainBean> entry : medicalMainItems.entrySet()) {
            String key = entry.getKey();
            MedicalMainBean value = entry.getValue();
            if (basicSet.contains(key)) {
                basicItems.add(value);
            } else {
                extendedItems.add(value);
            }

        }
        // Both adapters get new lists and a full rebind. Callers here run on the main thread, from
        // onActivityCreated or a MAIN-mode event.
        basicAdapter.setItems(basicItems);
        basicAdapter.notifyDataSetChanged();
        extendedAdapter.setItems(extendedItems);
        extendedAdapter.notifyDataSetChanged();
    }

    /**
     * 添加病情照片和远程查房项
     *
     * @param status true表示开启
     */
    private void addCameraAndRoundsItems(boolean status) {
        MedicalMainBean cameraItem = new MedicalMainBean(
                "病情照片", R.drawable.annet_homepage_photos, status ? 255 : 40,
                status ? R.color.common_font_black : R.color.common_line_gray, "CAMERA_MODE");
        medicalMainItems.put("CAMERA_MODE", cameraItem);

        MedicalMainBean roundsItem = new MedicalMainBean(
                "远程查房", R.drawable.ic_homepage_door, status ? 255 : 40,
                status ? R.color.common_font_black : R.color.common_line_gray, "REMOTE_ROUNDS");
        medicalMainItems.put("REMOTE_ROUNDS", roundsItem);
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.refreshByKey("CAMERA_MODE");
            extendedAdapter.refreshByKey("CAMERA_MODE");
        });
    }

    /**
     * Shows the empty layout when dataLoaded is false or no focused patient number is cached. Only
     * when a patient is present does it show the header and ask the presenter to load, which later
     * drives the set*Ready callbacks.
     */
    private void updateEmptyState() {
        currentUserId = FocusPatientCache.getFocusPatientSno();
        if (!dataLoaded || CommonUtil.isEmpty(currentUserId)) {
            noPatientLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);

        } else {
            noPatientLayout.setVisibility(View.GONE);
            headLayout.setVisibility(View.VISIBLE);
            presenter.loadData();
        }
    }

    private void loadHospital() {
        // May return null; refreshData, launchConsultation and hasDataError each check the
        // hospital before using it.
        hospital = DaoManager.getInstance().getHospitalDao().getSelected();
    }

    private void loadPatientFromCache() {
        long start = System.currentTimeMillis();
        // Reads the same "patientBean" preference key that savePatientToCache writes; the elapsed
        // milliseconds are logged.
        patient = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        Logger.logInfo("获取病人本地SP数据耗时：" + (System.currentTimeMillis() - start) + "毫秒");
    }

    private void savePatientToCache(PatientBean patient) {
        long start = System.currentTimeMillis();
        JsonBeanParser.saveObjectToPrefs("patientBean", patient);
        Logger.logInfo("保存病人本地SP数据耗时：" + (System.currentTimeMillis() - start) + "毫秒");
    }

    /**
     * Clears the clinical record cache, dims the data cards and clears the readiness flags before
     * updateEmptyState can start a new load. In this order, callbacks from the new load set fresh
     * flags instead of leaving stale ones.
     */
    private void resetState() {
        ClinicalRecordCache.clear();
        resetItemStyles();
        medicalPermissions.resetFlags();
        updateEmptyState();
    }

    private void resetItemStyles() {
        for (Map.Entry<String, MedicalMainBean> entry : medicalMainItems.entrySet()) {
            MedicalMainBean item = entry.getValue();
            String key = entry.getKey();
            // Only EMR, summary, advice, examine, PACS and base info get dimmed; every other key
            // listed here keeps its style. A new card that should stay lit needs to be added to
            // this list.
            if (item != null && !"MEDICAL_CON_TRAN".equals(key) && !key.contains("CUSTOM_RECORD") && !key.contains("MEETING") && !"REMOTE_ROUNDS".equals(key) && !"CHECK_APPLICATION ".equals(key) && !"OPERATION_APPLICATION".equals(key) && !"CAMERA_MODE".equals(key)) {
                item.setImageAlpha(40);
                item.setTextColor(R.color.common_line_gray);
            }
        }
        UiHelper.setTextColorRes(refreshTimeView, R.color.common_line_gray);
        // The rebind is posted to the UI thread; the refresh-time text is grayed directly.
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.notifyDataSetChanged();
            extendedAdapter.notifyDataSetChanged();
        });
    }

    //用会话配置建立长连接
    private static void initConfig() {
        // Session values are read at call time, and initData calls this on every run; being
        // static, it touches no fragment state.
        CdrApi.startLongConn(SessionCache.getCdsHost(), SessionCache.getCdsPort(), SessionCache.getOrgCode(), SessionCache.getDataAccount(), SessionCache.getDataToken(), null);
    }

    /**
     * 从传入数据中载入需要的数据
     *
     * @param args Bundle 类型，用来填充 patient customRecord 数据
     */
    private void restoreArguments(Bundle args) {
        // A present bundle overwrites both fields, even with null when a key is missing. A patient
        // takes priority and forces patient mode; a record alone forces custom mode; with neither,
        // the previous mode stays. A null bundle leaves everything as it was.
        if (args != null) {
            this.patient = (PatientBean) args.getSerializable("PATIENT");
            this.customRecord = (MedicalRecordBean) args.getSerializable("medicalRecordBean");
            if (this.patient != null) {
                this.customRecordMode = false;
            } else if (this.customRecord != null) {
                this.customRecordMode = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tears down in sequence: the presenter's work, the event subscription, then the
        // presenter's link to this view.
        super.onDestroy();
        presenter.destroy();
        unregisterEventBus();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private void registerEventBus() {
        // Guarded so repeated onActivityCreated calls do not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Guarded so unregistering an instance that was never registered is skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultWrapper message) {
        this.initData((Bundle) message.getValue());
    }

    @Override
    public PatientBean getPatient() {
        return patient;
    }

    @Override
    public NewHospitalBean getHospital() {
        return hospital;
    }

    // 获得影像数据的回调，判断影像数据是否存在
    @Override
    public void setImagingReady(boolean ready) {
        // When ready, raises the PACS card and the summary card. The full rebind then runs whether
        // or not the data is ready, and the flag is stored either way.
        if (ready) {
            MedicalMainBean pacsItem = medicalMainItems.get("MEDICAL_PACS");
            if (pacsItem != null) {
                pacsItem.setImageAlpha(255);
                pacsItem.setTextColor(R.color.common_font_black);
                // Putting an existing key back into a LinkedHashMap keeps its original position,
                // so the card order does not change.
                medicalMainItems.put("MEDICAL_PACS", pacsItem);
            }
            this.onFirstCourseLoaded();
        }
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.notifyDataSetChanged();
            extendedAdapter.notifyDataSetChanged();
        });
        medicalPermissions.setImagingReady(ready);
    }

    // 获得基本信息数据的回调，判断基本信息是否存在
    @Override
    public void setCdsReady(boolean ready) {
        // Unlike the imaging, lab, EMR and order callbacks, this one does not raise the summary
        // card.
        if (ready) {
            MedicalMainBean baseInfoItem = medicalMainItems.get("MEDICAL_BASE_INFO");
            if (baseInfoItem != null) {
                baseInfoItem.setImageAlpha(255);
                baseInfoItem.setTextColor(R.color.common_font_black);
                medicalMainItems.put("MEDICAL_BASE_INFO", baseInfoItem);
            }
        }
        // Only base-info cards are rebound; the key is refreshed on both adapters because the
        // caller need not know which grid holds it.
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.refreshByKey("MEDICAL_BASE_INFO");
            extendedAdapter.refreshByKey("MEDICAL_BASE_INFO");
        });
        medicalPermissions.setCdsReady(ready);
    }

    // 获得检验数据的回调，判断检验数据是否存在
    @Override
    public void setLabReady(boolean ready) {
        // When ready, raises the examine card and the summary card; only the examine key is
        // rebound afterwards.
        if (ready) {
            MedicalMainBean medExamItem = medicalMainItems.get("MEDICAL_EXAMINE");
            if (medExamItem != null) {
                medExamItem.setImageAlpha(255);
                medExamItem.setTextColor(R.color.common_font_black);
                medicalMainItems.put("MEDICAL_EXAMINE", medExamItem);
            }
            this.onFirstCourseLoaded();
        }
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.refreshByKey("MEDICAL_EXAMINE");
            extendedAdapter.refreshByKey("MEDICAL_EXAMINE");
        });
        medicalPermissions.setLabReady(ready);
    }

    // 获得emr数据的回调，判断电子病历是否存在
    @Override
    public void setEmrReady(boolean ready) {
        // When ready, raises the EMR card and the summary card; only the EMR key is rebound here.
        if (ready) {
            MedicalMainBean emrItem = medicalMainItems.get("MEDICAL_EMR");
            if (emrItem != null) {
                emrItem.setImageAlpha(255);
                emrItem.setTextColor(R.color.common_font_black);
                medicalMainItems.put("MEDICAL_EMR", emrItem);
            }
            this.onFirstCourseLoaded();
        }
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.refreshByKey("MEDICAL_EMR");
            extendedAdapter.refreshByKey("MEDICAL_EMR");
        });
        medicalPermissions.setEmrReady(ready);
    }

    @Override
    public void onFirstCourseLoaded() {
        // Changes only the bean. The grid shows it the next time the summary card is rebound, for
        // example after setImagingReady's full notifyDataSetChanged.
        MedicalMainBean summaryItem = medicalMainItems.get("MEDICAL_SUMMARY");
        if (summaryItem != null) {
            summaryItem.setImageAlpha(255);
            summaryItem.setTextColor(R.color.common_font_black);
            medicalMainItems.put("MEDICAL_SUMMARY", summaryItem);
        }
    }

    // 获得医嘱数据回调，判断医嘱是否可用
    @Override
    public void setOrderReady(boolean ready) {
        // When ready, raises the advice card and the summary card; the flag stored here is what
        // openAdvice checks.
        if (ready) {
            MedicalMainBean medAdvItem = medicalMainItems.get("MEDICAL_ADVICE");
            if (medAdvItem != null) {
                medAdvItem.setImageAlpha(255);
                medAdvItem.setTextColor(R.color.common_font_black);
                medicalMainItems.put("MEDICAL_ADVICE", medAdvItem);
            }
            this.onFirstCourseLoaded();
        }
        getAttachedActivity().runOnUiThread(() -> {
            basicAdapter.refreshByKey("MEDICAL_ADVICE");
            extendedAdapter.refreshByKey("MEDICAL_ADVICE");
        });
        medicalPermissions.setOrderReady(ready);
    }

    @Override
    public void refreshDocuments() {
        // Stops the spinner on the UI thread, since the caller may be on another thread.
        getAttachedActivity().runOnUiThread(this::stopRefreshAnimation);
    }

    public int getPatientType() {
        // Returns 1 only when treatType is exactly "1". A null patient, an empty treat type or any
        // other value gives 2.
        int patientType = 2;
        if (patient != null) {
            String tType = patient.getTreatType();
            if (!CommonUtil.isEmpty(tType)) {
                if (tType.equals("1")) patientType = 1;
            }
        }
        return patientType;
    }

    private boolean hasDataError() {
        // Returns true at the first missing piece, checked as context, then hospital, then
        // patient. A missing context is only logged, while the other two also show a toast.
        if (getContext() == null) {
            Logger.logInfo("上下文不能为空！");
        } else if (hospital == null) {
            Logger.logInfo("医院数据不能为空，请先选择医院，并关注一个病人！");
            ToastUtil.show("请先选择医院，并关注一个病人");
        } else if (this.patient == null) {
            Logger.logInfo("病人数据不能为空！");
            ToastUtil.show(CommonUtil.getStringRes(R.string.first_follow_one_patient));
        } else {
            return false;
        }
        return true;
    }

    public void startRefreshAnimation() {
        String departmentCode = SessionCache.getDepartmentCode();
        String treatType = patient == null ? "" : patient.getTreatType();
        // The button spins when the department code is non-empty and starts with neither
        // "meetingDept" nor "XSHY", or when the treat type is "1". For example, "XSHY01" with
        // treat type "2" hides it, and the same code with treat type "1" spins it. Without a
        // patient the treat type is "", so only the department decides.
        if (!(CommonUtil.isEmpty(departmentCode) || departmentCode.startsWith("meetingDept") || departmentCode.startsWith("XSHY")) || treatType.equals("1")) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setAnimation(rotateAnimation);
            refreshButton.startAnimation(rotateAnimation);
        } else {
            refreshButton.setVisibility(View.GONE);
        }
    }

    public void stopRefreshAnimation() {
        // Clears the animation only; visibility stays as last set.
        refreshButton.clearAnimation();
    }

    @Override
    public void onItemSelected(String key) {
        // Keys come from the tapped card's bean. An unmatched key falls to default and does
        // nothing. The check and surgery forms launch without hasDataError.
        switch (key) {
            case "MEDICAL_EMR":
                this.openEmr();
                break;
            case "MEDICAL_SUMMARY":
                this.openSummary();
                break;
            case "MEDICAL_ADVICE":
                this.openAdvice();
                break;
            case "MEDICAL_EXAMINE":
                this.openExamine();
                break;
            case "MEDICAL_PACS":
                this.openPacs();
                break;
            case "MEDICAL_BASE_INFO":
                this.openBaseInfo();
                break;
            case "MEDICAL_CON_TRAN":
                this.openConsultationTransfer();
                break;
            case "MEDICAL_DISEASE_ROUND":
                this.openDiseaseRound();
                break;
            case "CUSTOM_RECORD_SUMMARY":
                this.openCustomRecordSummary();
                break;
            case "CUSTOM_RECORD_IMAGE":
                this.openCustomRecordPhoto();
                break;
            case "CUSTOM_RECORD_CON_TRAN":
                this.openCustomConsultationList();
                break;
            case "CAMERA_MODE":
                this.openCameraMode();
                break;
            case "REMOTE_ROUNDS":
                this.openRemoteRounds();
                break;
            case "CHECK_APPLICATION ":
                Intent recrodsIntent = new Intent(getAttachedActivity(), ApplyCheckActivity.class);
                startActivity(recrodsIntent);
                break;
            case "OPERATION_APPLICATION":
                Intent surgeryIntent = new Intent(getAttachedActivity(), ApplySurgeryActivity.class);
                startActivity(surgeryIntent);
                break;
            default:
                break;

        }
    }


    /**
     * Opens lab results only when the data checks pass and labReady is set; otherwise the no-data
     * toast appears.
     */
    private void openExamine() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            if (medicalPermissions.labReady) {
                UserBehaviorRecorder.recordOperation(12);
                Intent detailIntent = new Intent();
                detailIntent.putExtra("medicalType", 1003);
                detailIntent.setClass(getAttachedActivity(), ConsultationMedicalMainActivity.class);
                startActivity(detailIntent);
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }
    }

    /**
     * No readiness flag is needed. The patient's hospital is set to the org code before the
     * patient is placed in the intent, so the extra carries it.
     */
    private void openRemoteRounds() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            Intent intent = new Intent(getActivity(), RemoteRoundsActivity.class);
            UserBehaviorRecorder.recordOperation(17);
            patient.setHospital(hospital.getOrgCode());
            intent.putExtra("patientBean", patient);
            startActivity(intent);
        }

    }

    /**
     * Treat type 1 opens the prescription screen with no behavior record. Other types record the
     * operation and open the main detail screen with the hospital attached.
     */
    private void openAdvice() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            if (medicalPermissions.orderReady) {
                if (getPatientType() == 1) {
                    Intent intent = new Intent(getContext(), PrescriptionActivity.class);
                    startActivity(intent);

                } else {
                    UserBehaviorRecorder.recordOperation(11);
                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("medicalType", 1004);
                    detailIntent.putExtra("hospital", hospital);
                    detailIntent.setClass(getAttachedActivity(), ConsultationMedicalMainActivity.class);
                    startActivity(detailIntent);
                }
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }

    }

    /**
     * Same patient preparation as remote rounds, without recording the operation.
     */
    private void openCameraMode() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            Intent intent = new Intent(getActivity(), CameraModeActivity.class);
            patient.setHospital(hospital.getOrgCode());
            intent.putExtra("patientBean", patient);
            startActivity(intent);
        }
    }

    /**
     * Needs a custom record; passes it with "from" set to "MedicalRecordConsultation" so the list
     * screen can tell where it was opened from.
     */
    private void openCustomConsultationList() {
        if (this.customRecord == null) {
            Logger.logInfo("自定义病历数据不能为空！");
            ToastUtil.show("自定义病历数据不能为空");
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("medicalRecordBean", this.customRecord);
            intent.putExtras(bundle);
            intent.putExtra("from", "MedicalRecordConsultation");
            intent.setClass(getAttachedActivity(), PatientConsultationListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The operation is recorded before the permission check, so taps that end in the no-data toast
     * are recorded too.
     */
    private void openCustomRecordPhoto() {
        if (this.customRecord == null) {
            Logger.logInfo("自定义病历数据不能为空！");
            ToastUtil.show("自定义病历数据不能为空");
        } else {
            UserBehaviorRecorder.recordOperation(16);
            if (medicalPermissions.recordPhotosViewable) {
                Intent intent = new Intent(getContext(), CustomRecordPhotoActivity.class);
                intent.putExtra("medicalRecordBean", customRecord);
                startActivity(intent);
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }
    }

    /**
     * Reloads the record by id before showing it and switches it to SHOW_MODE. A result of any
     * other type is ignored without a message, and load errors show as a toast.
     */
    private void openCustomRecordSummary() {
        if (this.customRecord == null) {
            Logger.logInfo("自定义病历数据不能为空！");
            ToastUtil.show("自定义病历数据不能为空");
        } else {
            MedicalRecordRepository.getInstance().loadMedicalInfo(customRecord.getMedicalId(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result instanceof MedicalRecordBean) {
                        MedicalRecordBean medicalRecordBean = (MedicalRecordBean) result;
                        medicalRecordBean.setRECORD_MODE(MedicalRecordBean.SHOW_MODE);
                        Intent intent = new Intent(getContext(), MedicalRecordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicalRecordBean", medicalRecordBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void onMessage(String message) {
                    ToastUtil.show(message);
                }
            });
        }
    }

    /**
     * Builds the web page URL from the department code of the hospital's user data account, then
     * opens it in the web view titled "慢病查房".
     */
    private void openDiseaseRound() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            String url = CdsRequester.getInstance().getDoctorNdcUrl(hospital.getUserDataAccount().getDepCode());
            X5WebViewActivity.start(getContext(), url, "慢病查房");
        }

    }

    /**
     * Needs only hospital and patient. The "from" extra set to "TabHoloMedicalFragment" tells the
     * list screen where it was opened from.
     */
    private void openConsultationTransfer() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            UserBehaviorRecorder.recordOperation(15);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("hospital", hospital);
            bundle.putSerializable("patient", patient);
            intent.putExtras(bundle);
            intent.putExtra("from", "TabHoloMedicalFragment");
            intent.setClass(getAttachedActivity(), PatientConsultationListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens base info only when cdsReady was set by setCdsReady; otherwise the no-data toast
     * appears.
     */
    private void openBaseInfo() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            if (medicalPermissions.cdsReady) {
                UserBehaviorRecorder.recordOperation(14);
                Intent intent = new Intent();
                intent.setClass(getAttachedActivity(), BaseInfoActivity.class);
                startActivity(intent);
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }

    }

    /**
     * Opens imaging only when imagingReady is set; otherwise the no-data toast appears.
     */
    private void openPacs() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            if (medicalPermissions.imagingReady) {
                UserBehaviorRecorder.recordOperation(13);
                Intent detailIntent = new Intent();
                detailIntent.putExtra("medicalType", 1002);
                detailIntent.setClass(getAttachedActivity(), ConsultationMedicalMainActivity.class);
                startActivity(detailIntent);
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }
    }

    /**
     * Opens the EMR only when emrReady is set, passing the hospital and "comeFrom" set to "home".
     */
    private void openEmr() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            if (medicalPermissions.emrReady) {
                UserBehaviorRecorder.recordOperation(9);
                Intent detailIntent = new Intent();
                detailIntent.putExtra("medicalType", 1001);
                detailIntent.putExtra("hospital", hospital);
                detailIntent.putExtra("comeFrom", "home");
                // At most one format flag is added: one specific org code gets isPDFEmr, any other
                // hospital with a CDS version of 2.0 or higher gets isNewEmr, and the rest get
                // neither.
                if (hospital != null && "455942045W".equals(hospital.getOrgCode())) {
                    detailIntent.putExtra("isPDFEmr", true);
                } else if (hospital != null && (hospital.getOrganizationConfig().getCdsVersion() >= 2.0)) {
                    detailIntent.putExtra("isNewEmr", true);
                }
                detailIntent.setClass(getAttachedActivity(), ConsultationMedicalMainActivity.class);
                startActivity(detailIntent);
            } else {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            }
        }
    }

    private void openSummary() {
        if (hasDataError()) {
            Logger.logInfo("数据不能为空！");
        } else {
            // Opens when any of the EMR, order, lab or imaging flags is set; cdsReady is not
            // considered. For example, only labReady set is enough to open the summary.
            if (!medicalPermissions.emrReady && !medicalPermissions.orderReady && !medicalPermissions.labReady && !medicalPermissions.imagingReady) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.consultation_main_medical_no_data));
            } else {
                UserBehaviorRecorder.recordOperation(10);
                Intent detailIntent = new Intent();
                detailIntent.setClass(getAttachedActivity(), HoloMedicalSummaryActivity.class);
                startActivity(detailIntent);
            }

        }
    }
}
