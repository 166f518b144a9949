/*
 * Drives the patient list screen: it picks a hospital, connects to it, lists its departments, then
 * loads, filters and shows one department's patients, and passes the chosen patient on to the rest
 * of the app. The activity calls initViews() and then loadInitialData(). After that the user works
 * through full-screen popups for hospitals, departments, filters, re-association and disclaimers,
 * and every popup click goes through the single onClick or onItemClick. A hospital switch runs
 * confirmSelectHospital, the disclaimer if one is needed, clearSessionData and switchHospital, and
 * then either connectHospital or a VPN login that ends in onVpnConnected. The shared state is
 * currentHospital, currentDepartment, the filter flags and two patient lists: allPatients holds
 * the download, and patients holds the filtered subset the adapter shows.
 */
package com.elviro.annetconsultation.activity.patientlist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.CardPatientItemAdapter;
import com.elviro.annetconsultation.adapter.DepartmentListAdapter;
import com.elviro.annetconsultation.adapter.GridPatientItemAdapter;
import com.elviro.annetconsultation.adapter.HospitalAdapter;
import com.elviro.annetconsultation.adapter.LoadMoreAdapter;
import com.elviro.annetconsultation.adapter.OnItemActionListener;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.FilterPatientBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.CdsManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.ClinicalRecordCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PatientHistoryCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself as the click and item-click listener for the screen and for every popup it
 * inflates. For that reason, each view id it handles must be unique across the screen layout and
 * the popup layouts.
 */
public class PatientListPresenter extends BasePresenter<PatientListContract.PatientListView> implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in initViews(). Every method that inflates or shows a popup depends on it, so
     * initViews() must run before loadInitialData() or any click.
     */
    private PatientListActivity aty;

    /********************** 所有view控件 ******************************/
    private TextView titleView;
    private ImageView backButton;
    private LinearLayout topBar;
    private LinearLayout noContextLayout;
    private LinearLayout searchPatientLayout;
    private LinearLayout moreDepartmentLayout;
    private LinearLayout moreHospitalLayout;
    private ImageView filterButton;
    private ImageView viewModeButton;
    private LinearLayout searchFilterLayout;
    private RecycleEmptyView recyclerView;
    private CoordinatorLayout viewRoot;
    private ActionPopup hospitalPopup;
    /**
     * Holds the list view from the most recent hospital popup. onItemClick compares the clicked
     * parent against it to route the click to selectHospital.
     */
    private ListView hospitalListView;
    private ActionPopup departmentPopup;
    /**
     * Holds the list view from the most recent department popup. onItemClick compares against it
     * to route the click to selectDepartment.
     */
    private ListView departmentListView;
    private ActionPopup filterPopup;
    /**
     * Rebound each time the department popup is inflated. updateDepartmentTitle writes the
     * department and patient totals into whichever popup was inflated last.
     */
    private TextView hospitalTitleView;
    private ImageView filterCancelButton;
    /**
     * The filter popup views are assigned only in showFilterPopup. refreshFilterButtons uses them,
     * so it runs only after that popup has been built.
     */
    private TextView level1View;
    private TextView level2View;
    private TextView level3View;
    private TextView levelSpecialView;
    private TextView bedsideView;
    private TextView todayNewView;
    private TextView resetView;
    private TextView okView;
    private SwipeRefreshLayout refreshLayout;

    private ActionPopup associatedHospitalPopup;

    /**
     * Comes from the re-association popup. The tv_config click reads it to check for an empty
     * password, and verifyCdsPassword reads the typed password from it.
     */
    private EditText passwordEdit;
    /**
     * Turns red and shows the error text when the password check in verifyCdsPassword fails.
     */
    private TextView titleTipView;

    private ActionPopup disclaimerPopup;
    /**
     * Whether the disclaimer checkbox is ticked. It is reset to false each time a new disclaimer
     * popup is built, and only a true value makes setHospitalDisclaimerRead report the disclaimer
     * as read.
     */
    private boolean disclaimerAgreed = false;
    private ImageView disclaimerCheck;
    private TextView cancelDisclaimerView;
    private TextView okDisclaimerView;

    /***********************业务逻辑字段***************************/
    private NewHospitalBean currentHospital;
    /**
     * The hospital waiting on its disclaimer. confirmDisclaimer copies it into currentHospital
     * only when the user presses OK.
     */
    private NewHospitalBean disclaimerHospital;
    /**
     * The department whose patients are listed. When it is null, titles and refreshes fall back to
     * the focus patient's department in currentHospital.
     */
    private PatientDepartmentBean currentDepartment;
    /**
     * The filter flags persist across openings of the filter popup. They change the shown list
     * only when applyFilter runs.
     */
    private FilterPatientBean filter = new FilterPatientBean();
    private HospitalAdapter bindHospitalAdapter;
    /**
     * The same list instance is given to HospitalAdapter. loadBindHospitals refills it in place
     * rather than replacing it.
     */
    private List<NewHospitalBean> hospitalList = new ArrayList<>();
    private DepartmentListAdapter departmentAdapter;
    /**
     * Shared with DepartmentListAdapter in the same way, and refilled in place by loadDepartments
     * and clearDepartments.
     */
    private List<PatientDepartmentBean> departmentList = new ArrayList<>();
    /**
     * Replaced with a new wrapper on every view-mode switch. Each wrapper still wraps an adapter
     * over the same patients list.
     */
    private LoadMoreAdapter patientAdapter;
    /**
     * The filtered subset that the adapters display. Only applyFilter decides what it holds.
     */
    private List<PatientBean> patients = new ArrayList<>();
    /**
     * The unfiltered result of the last patient download. applyFilter recomputes patients from it.
     */
    private List<PatientBean> allPatients = new ArrayList<>();

    /**
     * Taken from the "isSelectRecord" intent extra. It makes a patient tap return that patient to
     * the caller as an activity result instead of switching the focus patient.
     */
    private boolean selectRecordMode = false;
    /**
     * A one-shot flag from the "isBindHospital" extra. The first showHospitalPopup call that gets
     * past its isCheck test clears it and returns without showing the popup.
     */
    private boolean bindHospitalMode = false;

    /**
     * Binds the screen's views and listeners. It returns early while no view is attached, and then
     * aty stays null.
     */
    public void initViews() {
        if (view == null) {
            return;
        }
        // The attached view's context is assumed to be the PatientListActivity itself, so the cast
        // fails for any other context.
        aty = (PatientListActivity) view.getContext();

        viewRoot = aty.findViewById(R.id.mViewRoot);
        backButton = aty.findViewById(R.id.iv_patient_list_back);
        titleView = aty.findViewById(R.id.tv_patient_list_title);
        searchFilterLayout = aty.findViewById(R.id.ll_change_search_filter);
        topBar = aty.findViewById(R.id.ll_patient_list_top_bar);
        moreDepartmentLayout = aty.findViewById(R.id.ll_select_more_department);
        moreHospitalLayout = aty.findViewById(R.id.ll_select_more_hospital);
        viewModeButton = aty.findViewById(R.id.iv_change_patient_view_mode);
        searchPatientLayout = aty.findViewById(R.id.ll_search_patient);
        noContextLayout = aty.findViewById(R.id.ll_no_context);
        filterButton = aty.findViewById(R.id.iv_filter_patient);
        recyclerView = aty.findViewById(R.id.recycler_view);
        refreshLayout = aty.findViewById(R.id.swipe_refresh_layout);

        // Must run after the lookups above, because it uses refreshLayout, recyclerView and
        // viewModeButton, and it creates patientAdapter through switchViewMode.
        setupRefresh();

        backButton.setOnClickListener(this);
        moreDepartmentLayout.setOnClickListener(this);
        moreHospitalLayout.setOnClickListener(this);
        viewModeButton.setOnClickListener(this);
        searchPatientLayout.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }

    /**
     * 添加下拉刷新支持
     * */
    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        // The no-content layout stands in for the recycler when the list is empty.
        recyclerView.setEmptyViewAndMode(noContextLayout, true);

        // Restores the saved card or grid choice. switchViewMode also builds the first
        // patientAdapter, which the refresh listener and applyFilter later rely on.
        boolean cardMode = CommonUtil.getPatientListType();
        switchViewMode(cardMode);

        // Pull to refresh reloads the same department. With no department chosen it uses the focus
        // patient's department. With no hospital or focus patient the code is "", and
        // loadPatientList returns without loading.
        refreshLayout.setOnRefreshListener(() -> {
            // Both lists are emptied at once, so the screen shows empty until the reload's result
            // arrives.
            patients.clear();
            allPatients.clear();

            PatientDepartmentBean department = currentDepartment;
            String departmentCode = null;
            if (department == null) {
                departmentCode = currentHospital == null || currentHospital.getFocusPatient() == null ? "" : currentHospital.getFocusPatient().getDeptNo();
            } else {
                departmentCode = department.getDepCode();
            }
            loadPatientList(currentHospital, departmentCode);
            // Redraws the now-empty list straight away. The load result redraws it again through
            // applyFilter.
            patientAdapter.notifyDataSetChanged();
            // Stops the spinner after one second whether or not the load has finished. The null
            // and isRefreshing checks make a late run harmless.
            refreshLayout.postDelayed(() -> {
                if (null != refreshLayout && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    /**
     * Reads the hospital from the database, then after a 500 ms delay reads the intent extras, may
     * offer the hospital popup, and loads the first patient list. The loading dialog shown here is
     * dismissed on every path through loadPatientList.
     */
    public void loadInitialData() {
        // Posted to viewRoot so that the dialog is shown once the root view can run its queued
        // work, not during the current call.
        viewRoot.post(() -> DialogUtil.showLoading(aty, "正在加载病人列表，请稍后！"));

        // Runs before the delay. readIntentExtras can later overwrite currentHospital from the
        // "hospital" extra or from an orgCode lookup.
        loadCurrentHospital();

        // A Handler built with no looper argument uses the calling thread's looper, so the block
        // runs on that thread 500 ms later.
        new Handler().postDelayed(() -> {
            readIntentExtras();

            // Passing true means the popup appears only when no hospital has been chosen yet.
            showHospitalPopup(true);

            // A saved patient with treat type "1" restores the cached department. Otherwise the
            // focus patient's department is loaded (none while no patient was picked).
            PatientBean patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
            if (patientBean != null && "1".equals(patientBean.getTreatType())) {
                // 刷新科室缓存的时候，这个缓存可能是空
                Object cacheObj = CacheUtil.readObjectFromCache("show_patient_department");
                // instanceof is false for null, so the null test before it adds nothing. An empty
                // or foreign cache entry lands in the else branch.
                if (cacheObj != null && cacheObj instanceof PatientDepartmentBean) {
                    currentDepartment = (PatientDepartmentBean) cacheObj;
                    // Runs while allPatients is still empty. With no filter flag set and the
                    // cached department being currentDepartment itself, the title shows that
                    // cached count: a cached count of 12 gives "name    12" before any download.
                    applyFilter();
                    loadPatientList(currentHospital, currentDepartment == null ? "" : currentDepartment.getDepCode());
                } else {
                    // Nothing is loaded in this branch, so the dialog from the start of
                    // loadInitialData is closed here.
                    DialogUtil.dismissLoading();
                }
            } else {
                loadPatientList(currentHospital, currentHospital == null || currentHospital.getFocusPatient() == null ? "" : currentHospital.getFocusPatient().getDeptNo());
            }
        }, 500);
    }

    /**
     * 更新当前医院
     */
    private void loadCurrentHospital() {
        // Whatever hospital the database marks as selected. It may be null on a first run, which
        // later makes showHospitalPopup(true) show the picker.
        currentHospital = DaoManager.getInstance().getHospitalDao().getSelected();
    }

    private void readIntentExtras() {
        Intent intent = aty.getIntent();
        selectRecordMode = intent.getBooleanExtra("isSelectRecord", false);
        bindHospitalMode = intent.getBooleanExtra("isBindHospital", false);
        // A hospital passed in the intent overrides the one read from the database.
        NewHospitalBean extraHospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        if (extraHospital != null) {
            currentHospital = extraHospital;
        }
        // A hospital whose data account is "meeting" is connected straight away. That leads to the
        // department popup without asking the user to pick a hospital.
        if (null != currentHospital && "meeting".equals(currentHospital.getUserDataAccount().getDataAccount())) {
            connectHospital(currentHospital);
        }

        // An org code in the intent triggers an asynchronous lookup that may replace
        // currentHospital again and switch to it.
        String orgId = intent.getStringExtra("orgCode");
        if (!CommonUtil.isEmpty(orgId)) {
            loadHospitalByOrgCode(orgId);
        }
    }

    /**
     * If no account matches orgId, currentHospital keeps its previous value. If several match, the
     * last one wins. Any List result clears the session and switches when a current hospital
     * exists, even without a match.
     */
    private void loadHospitalByOrgCode(String orgId) {
        // Guards direct calls. readIntentExtras already checks the code before calling.
        if (CommonUtil.isEmpty(orgId)) {
            Logger.logInfo("医院机构编码不能为空！");
            return;
        }
        DialogUtil.showLoading(aty, "正在加载医院数据，请稍后！");
        // Fetches every data account bound to the signed-in user and searches it for the org code.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof List) {
                    List<NewHospitalBean> hospitalBeans = (List<NewHospitalBean>) result;
                    if (hospitalBeans.size() > 0) {
                        for (NewHospitalBean hospitalBean: hospitalBeans) {
                            // There is no break, so with two accounts sharing the code the later
                            // one in the list ends up current.
                            if (orgId.equals(hospitalBean.getOrgCode())) {
                                currentHospital = hospitalBean;
                            }
                        }
                    }
                    if (currentHospital != null) {
                        // clearSessionData runs before switchHospital, so the database and caches
                        // hold nothing of the previous hospital when the new connection starts.
                        clearSessionData();
                        switchHospital(currentHospital);
                    }
                }
                DialogUtil.dismissLoading();
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoading();
                Logger.logInfo("获取医院列表 errInfo：" + errInfo);
            }
        });

    }

    /**
     * Saves the hospital, builds and shows the department popup, then fetches its departments in
     * the background. It does nothing with no hospital, no view, or a department popup already on
     * screen.
     */
    private void showDepartmentPopup(NewHospitalBean hospital) {
        if (hospital == null || view == null) {
            return;
        }

        if (departmentPopup != null && departmentPopup.isShowing()) {
            return;
        }

        // Saves the hospital through the hospital DAO before its departments are shown.
        DaoManager.getInstance().getHospitalDao().save(hospital);

        // The layout is inflated on each call, so the title and list fields point at this popup's
        // views from here on.
        View contentView = LayoutInflater.from(aty).inflate(R.layout.department_popup_window, null);
        ImageView hospitalLogoView = contentView.findViewById(R.id.iv_hospital_logo);
        hospitalTitleView = contentView.findViewById(R.id.tv_hospital_title);
        ImageView backButton = contentView.findViewById(R.id.iv_department_back);
        departmentListView = contentView.findViewById(R.id.lv_dept_popup_list);
        LinearLayout noHospitalListView = contentView.findViewById(R.id.ll_department_list_no_context_view);
        departmentListView.setEmptyView(noHospitalListView);


        backButton.setOnClickListener(this);
        departmentListView.setOnItemClickListener(this);

        // Created once and reused across popups. Every copy shows the same departmentList.
        if (departmentAdapter == null) {
            departmentAdapter = new DepartmentListAdapter(aty, departmentList, R.layout.item_department);
        }
        departmentListView.setAdapter(departmentAdapter);

        String logoUrl = hospital.getLogoUrl();
        if (!CommonUtil.isEmpty(logoUrl)) {
            UiHelper.loadImageWithPlaceholder(logoUrl, hospitalLogoView, R.drawable.ic_hospital_defalut);
        } else {
            hospitalLogoView.setImageResource(R.drawable.ic_hospital_defalut);
        }

        UiHelper.setTextViewValue(hospitalTitleView, hospital.getOrgName());

        // Full screen, an 80% dim behind it, and the slide-up animation, the same settings as the
        // hospital and filter popups.
        departmentPopup = new ActionPopup.Builder(aty).setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f).setAnimationStyle(R.style.AnimUp).build();
        departmentPopup.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);

        // The popup opens empty or with stale departments. loadDepartments refreshes the shared
        // list when the server answers.
        loadDepartments(hospital);
    }

    /**
     * Shows the hospital picker and loads the user's bound hospitals. isCheck=true limits it to
     * the no-hospital case. A pending bindHospitalMode swallows one call, and an open picker is
     * not opened twice.
     */
    private void showHospitalPopup(boolean isCheck) {
        if (isCheck && currentHospital != null) {
            return;
        }

        if (bindHospitalMode) {
            bindHospitalMode = false;
            return;
        }
        if (view == null) {
            return;
        }
        if (hospitalPopup != null && hospitalPopup.isShowing()) {
            return;
        }

        // Besides the hospital list, this popup carries entries for viewing the user's own
        // records, binding another hospital, and creating a new record, all handled in onClick.
        View contentView = LayoutInflater.from(aty).inflate(R.layout.hospital_popup_window, null);

        ImageView backButton = contentView.findViewById(R.id.iv_hospital_back);
        hospitalListView = contentView.findViewById(R.id.lv_hospital_list);
        LinearLayout noHospitalListView = contentView.findViewById(R.id.ll_hospital_list_no_context_view);
        LinearLayout manageHospital = contentView.findViewById(R.id.ll_read_my_create_record);
        LinearLayout addBindHospital = contentView.findViewById(R.id.ll_tab_add_bind_hospital);
        LinearLayout addMedicalRecord = contentView.findViewById(R.id.ll_tab_create_record);

        backButton.setOnClickListener(this);
        manageHospital.setOnClickListener(this);
        addBindHospital.setOnClickListener(this);
        addMedicalRecord.setOnClickListener(this);

        hospitalListView.setEmptyView(noHospitalListView);
        hospitalListView.setOnItemClickListener(this);

        // Built once and reused, like the department adapter. It is bound to hospitalList, which
        // loadBindHospitals refills.
        if (bindHospitalAdapter == null) {
            bindHospitalAdapter = new HospitalAdapter(aty, hospitalList, R.layout.item_bind_hospital);

        }
        hospitalListView.setAdapter(bindHospitalAdapter);

        hospitalPopup = new ActionPopup.Builder(aty).setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f).setAnimationStyle(R.style.AnimUp).build();
        // Skips showing the popup while the activity is finishing. The list is still loaded in
        // that case.
        if (!aty.isFinishing()) {
            hospitalPopup.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
        }

        loadBindHospitals();
    }

    // 重新关联第三方弹窗
    private void showAssociatedHospitalPopup(NewHospitalBean hospital) {
        View contentView = LayoutInflater.from(aty).inflate(R.layout.re_associated_hospital, null);
        ImageView closeBtn = contentView.findViewById(R.id.iv_associated_close);
        ImageView hospitalIcon = contentView.findViewById(R.id.iv_hospital_icon);
        titleTipView = contentView.findViewById(R.id.tv_title_tip);
        TextView nameView = contentView.findViewById(R.id.tv_hospital_name);
        TextView accountView = contentView.findViewById(R.id.tv_account);
        TextView configView = contentView.findViewById(R.id.tv_config);
        passwordEdit = contentView.findViewById(R.id.et_hospital_password);

        nameView.setText(hospital.getOrgName());
        // Shows the data account that will be checked. The user can change only the password.
        accountView.setText("账号：" + hospital.getUserDataAccount().getDataAccount());

        closeBtn.setOnClickListener(this);
        configView.setOnClickListener(this);
        String logoUrl = hospital.getLogoUrl();
        if (!CommonUtil.isEmpty(logoUrl)) {
            UiHelper.loadImageWithPlaceholder(logoUrl, hospitalIcon, R.drawable.ic_hospital_defalut);
        } else {
            hospitalIcon.setImageResource(R.drawable.ic_hospital_defalut);
        }

        associatedHospitalPopup = new ActionPopup.Builder(aty).setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f).setAnimationStyle(R.style.AnimUp).build();
        if (!aty.isFinishing()) {
            associatedHospitalPopup.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
        }
    }

    // 验证CDS账号的密码
    private void verifyCdsPassword(NewHospitalBean hospital) {
        String loadingTip = CommonUtil.getStringRes(R.string.on_identify_account);
        DialogUtil.showLoading(aty, loadingTip);
        if (hospital == null) {
            Logger.logInfo("hospitalBean == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfigBean = hospital.getOrganizationConfig();
        if (organizationConfigBean == null) {
            Logger.logInfo("organizationConfig == null");
            return;
        }
        // The CDS address comes from the hospital's organization config. Without that config the
        // method returns before contacting the server.
        String cdsIp = organizationConfigBean.getCdsIp();
        int cdsPort = organizationConfigBean.getCdsPort();

        final Boolean thirdPartyValidation = organizationConfigBean.getIsThirdPartyValidation();
        final String password = passwordEdit.getText().toString();
        final String loginName = hospital.getUserDataAccount().getDataAccount();
        CdsManager.getInstance().bindHospital(loginName, password, cdsIp, cdsPort, true, thirdPartyValidation, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoading();
                // Only a DoctorBean counts as a successful bind. Any other result just closes the
                // loading dialog.
                if (result instanceof DoctorBean) {
                    // A hospital with third-party validation stops here after logging, and the
                    // re-association popup stays open.
                    if (thirdPartyValidation) {
                      Logger.logInfo("第三方认证，不允许绑定");
                      return;
                    }
                    // The department popup appears only after the strength check reports a result.
                    // A strength-check message is only logged, and the re-association popup stays
                    // up.
                    CdsManager.getInstance().checkPasswordStrength(password, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            Logger.logInfo("" + result);
                            // The popups are changed inside runOnUiThread because they are view
                            // operations.
                            aty.runOnUiThread(() -> {
                                Logger.logInfo("校验CDS密码成功");
                                dismissAssociatedPopup();
                                showDepartmentPopup(hospital);
                            });
                        }

                        @Override
                        public void onMessage(String errInfo) {
                            Logger.logInfo(errInfo);
                        }
                    });
                }
            }

            @Override
            public void onMessage(final String errInfo) {
                DialogUtil.dismissLoading();
                aty.runOnUiThread(() -> {
                    Logger.logInfo("CDS绑定失败提示" + errInfo);
                    titleTipView.setTextColor(aty.getResources().getColor(R.color.common_bg_red));
                    // Any error text containing "55" is replaced by a plain request to enter the
                    // correct password. Other texts are shown unchanged.
                    if (!errInfo.contains("55")) {
                        titleTipView.setText(errInfo);
                    } else {
                        titleTipView.setText("请输入正确密码");
                    }
                });
            }
        });
    }

    // 获取所有的已绑定的第三方医院
    private void loadBindHospitals() {
        DialogUtil.showLoading(aty, "正在加载医院列表，请稍后！");
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof List) {
                    List<NewHospitalBean> hospitalBeans = (List<NewHospitalBean>) result;
                    // Cleared before filling, so an empty server list also empties the picker.
                    hospitalList.clear();
                    if (hospitalBeans.size() > 0) {
                        hospitalList.addAll(hospitalBeans);
                    }
                    // Hands the refilled list to the adapter so that the picker redraws.
                    bindHospitalAdapter.setItems(hospitalList);
                }
                DialogUtil.dismissLoading();
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoading();
                Logger.logInfo("获取医院列表 errInfo：" + errInfo);
                hospitalList.clear();
                bindHospitalAdapter.notifyDataSetChanged();
            }
        });
    }

    // 获取医院科室列表
    private void loadDepartments(NewHospitalBean hospital) {

        if (hospital == null) {
            Logger.logInfo("获取医院科室信息，医院对象不能为空！");
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof String) {
                    Logger.logInfo("切换科室长连接：" + result);
                    CdrApi cdrApi = new CdrApi();
                    cdrApi.getDeptInfo(hospital, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            if (result instanceof List) {
                                List<PatientDepartmentBean> departmentBeans = (List<PatientDepartmentBean>) result;
                                departmentList.clear();
                                if (departmentBeans.size() > 0) {
                                    departmentList.addAll(departmentBeans);
                                    // Marks the current department before the adapter sees the new
                                    // items.
                                    markCurrentDepartment();
                                    // Runs only for a non-empty list. An empty reply leaves the
                                    // popup title at the bare hospital name set earlier.
                                    updateDepartmentTitle(hospital, departmentBeans);
                                } else {
                                    Logger.logInfo("加载科室列表，返回数据为空");
                                }
                                // The adapter gets the list even when it is empty, so the popup's
                                // empty view shows.
                                departmentAdapter.setItems(departmentList);
                            } else {
                                Logger.logInfo("加载科室列表返回类型错误");
                            }

                            DialogUtil.dismissLoading();
                        }

                        @Override
                        public void onMessage(String errInfo) {
                            DialogUtil.dismissLoading();
                            Logger.logInfo("获取科室列表 errInfo：" + errInfo);
                            departmentList.clear();
                            departmentAdapter.notifyDataSetChanged();
                            // The error text chooses the next step. An unbound account swaps this
                            // popup for the password popup, a wrong credential shows the server's
                            // message, and any other error shows the generic timeout message.
                            if ("当前账号已经被解绑".equals(errInfo)) {
                                dismissDepartmentPopup();
                                showAssociatedHospitalPopup(hospital);
                            } else if ("账号或密码错误，请重新关联".equals(errInfo)) {
                                DialogUtil.showMessage(aty, "提示", errInfo);
                            } else {
                                DialogUtil.showMessage(aty, "提示", CommonUtil.getStringRes(R.string.server_outtime_err));
                            }
                        }
                    });
                }
            }

            @Override
            public void onMessage(String errInfo) {
                Logger.logInfo("长连接切换失败，请重新选择科室：" + errInfo);
                ToastUtil.showToast("长连接切换失败，请重新选择科室");
                DialogUtil.dismissLoading();
            }
        };
        // Shown before the connection starts. Each callback that finishes the work closes it.
        DialogUtil.showLoading(aty, "正在加载科室列表，请稍后！");
        CdrApi.startLongConn(currentHospital, callback);
    }

    // 标记当前科室
    private void markCurrentDepartment() {
        if (departmentList == null || departmentList.size() < 1) {
            return;
        }
        if (currentDepartment == null) {
            return;
        }
        for (PatientDepartmentBean b : departmentList) {
            if (currentDepartment.getDepCode().equals(b.getDepCode())) {
                b.setIsCurrentDepartment("1");
            } else {
                b.setIsCurrentDepartment("0");
            }
        }
    }

    /**
     * Counts departments and patients for the popup title, skipping empty codes and codes starting
     * with "GZBR". For example, "A" with 5 patients, "GZBR1" with 2 and an empty code with 4 give
     * "name    1科室  5人".
     */
    private void updateDepartmentTitle(NewHospitalBean hospital, List<PatientDepartmentBean> list) {
        int departmentCount = 0;
        int patientCount = 0;
        for (PatientDepartmentBean b : list) {
            String code = b.getDepCode();
            if (CommonUtil.isEmpty(code)) {
                continue;
            }
            if (code.startsWith("GZBR")) {
                // 以 GZBR 开头的科室不统计
                continue;
            }
            departmentCount += 1;
            patientCount += b.getPatientNum();
        }
        String title = hospital.getOrgName() + "    " + departmentCount + "科室  " + patientCount + "人";
        UiHelper.setTextViewValue(hospitalTitleView, title);
    }

    /**
     * 切换
     */
    private void switchViewMode(boolean isCardMode) {
        if (isCardMode) {
            CommonUtil.savePatientListType(true);
            // Both inner adapters get patientClickListener. It is a field initializer, so it
            // already exists before initViews runs this method.
            CardPatientItemAdapter adapter = new CardPatientItemAdapter(aty, patients, patientClickListener);
            patientAdapter = new LoadMoreAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(aty));
            viewModeButton.setImageResource(R.drawable.annet_list_card);
        } else {
            CommonUtil.savePatientListType(false);
            GridPatientItemAdapter adapter = new GridPatientItemAdapter(patients, patientClickListener);
            patientAdapter = new LoadMoreAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(aty, 3));
            viewModeButton.setImageResource(R.drawable.annet_list_label);
        }

        // The recycler is given the new wrapper each time. No other adapter reference is kept, so
        // patientAdapter always means the one on screen.
        recyclerView.setAdapter(patientAdapter);
        patientAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes the filtered patients list, not allPatients.
     */
    private OnItemActionListener patientClickListener = position -> {
        PatientBean patientBean = patients.get(position);
        // Stores the patient's index in the shown list on the bean before it is handed on.
        patientBean.setPosition(position);
        if (selectRecordMode) {
            selectPatientForRecord(patientBean);
        } else {
            selectPatient(patientBean);
        }
    };

    // 选择病人，选择用于绑定创建病历的病人
    private void selectPatientForRecord(PatientBean patientBean) {
        if (patientBean == null) {
            Logger.logInfo("select2Record ---- patientBean == null");
            return;
        }

        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        currentHospital.getFocusPatient().setPatientSno(patientBean.getPatientSno());

        Logger.logInfo("选择病历病人：" + patientBean.toString());
        Intent intent = new Intent(aty, ChatActivity.class);
        intent.putExtra("selectPatient", patientBean);
        intent.putExtra("hospital", currentHospital);
        aty.setResult(200, intent);
        aty.finish();
    }

    /**
     * Order matters here. The focus caches and session are cleared first, then the new focus
     * patient is written, the hospital is saved, the bundle is sent, and every activity on the
     * stack but the main one is finished.
     */
    private void selectPatient(PatientBean patientBean) {
        if (patientBean == null) {
            Logger.logInfo("selectPatient ---- patientBean == null");
            return;
        }
        Logger.logInfo("选择病人：" + patientBean.toString());
        // Records operation type 6 with the patient's text form.
        UserBehaviorRecorder.recordOperation(6, patientBean.toString());

        FocusPatientCache.clear();

        SessionCache.reset();

        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());

        // 只更新当前医院的病人信息
        currentHospital.setFocusPatient(patientBean);
        currentHospital.setIsSelected(true);
        DaoManager.getInstance().getHospitalDao().save(currentHospital);

        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);
        bundle.putBoolean("isAssociated", true);
        // Other screens receive the patient through EventBus in a ResultWrapper. The
        // "isAssociated" flag travels with it.
        EventBus.getDefault().post(new ResultWrapper(bundle));
        ActivityStack.getInstance().finishAllExceptMain();
    }

    /**
     * Opens patient search for the current hospital with request code 200. It does nothing when no
     * hospital is chosen.
     */
    private void openSearchPatient() {
        if (currentHospital == null) {
            return;
        }
        Intent intent;
        // This one org code opens the SearchPatientActivity from this package. Every other
        // hospital opens the one in the activity package.
        if ("12440000455350680K".equals(currentHospital.getOrgCode())) {
            intent = new Intent(aty, SearchPatientActivity.class);
        } else {
            intent = new Intent(aty, com.elviro.annetconsultation.activity.SearchPatientActivity.class);
        }
        Bundle hospitalBundle = new Bundle();
        // Passes record-selection mode on, so the search screen can behave the same way as this
        // one.
        intent.putExtra("isSelectRecord", selectRecordMode);
        hospitalBundle.putSerializable("hospitalInfo", currentHospital);
        intent.putExtras(hospitalBundle);
        aty.startActivityForResult(intent, 200);
        aty.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Builds and shows the filter popup for the current hospital. It needs a hospital and does not
     * stack a second copy.
     */
    private void showFilterPopup() {
        if (currentHospital == null || view == null) {
            return;
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            return;
        }

        View contentView = LayoutInflater.from(aty).inflate(R.layout.popup_window_filter_patient, null);
        filterCancelButton = contentView.findViewById(R.id.iv_filter_patient_cancel);
        level1View = contentView.findViewById(R.id.tv_filter_patient_level_1);
        level2View = contentView.findViewById(R.id.tv_filter_patient_level_2);
        level3View = contentView.findViewById(R.id.tv_filter_patient_level_3);
        levelSpecialView = contentView.findViewById(R.id.tv_filter_patient_level_special);
        bedsideView = contentView.findViewById(R.id.tv_patient_nursing_bedside);
        todayNewView = contentView.findViewById(R.id.tv_filter_patient_only_show_today);
        resetView = contentView.findViewById(R.id.tv_filter_patient_reset);
        okView = contentView.findViewById(R.id.tv_filter_patient_ok);

        filterCancelButton.setOnClickListener(this);
        level1View.setOnClickListener(this);
        level2View.setOnClickListener(this);
        level3View.setOnClickListener(this);
        levelSpecialView.setOnClickListener(this);
        bedsideView.setOnClickListener(this);
        todayNewView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        okView.setOnClickListener(this);

        // The filter object survives between openings, so the buttons are painted from its current
        // flags before the popup appears.
        refreshFilterButtons();

        filterPopup = new ActionPopup.Builder(aty).setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f).setAnimationStyle(R.style.AnimUp).build();
        filterPopup.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
    }

    /**
     * A single dispatcher for the screen, the hospital, department, filter, re-association and
     * disclaimer popups, keyed by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_patient_list_back:
                aty.finish();
                break;
            case R.id.ll_select_more_hospital:
                showHospitalPopup(false);
                break;
            case R.id.ll_select_more_department:
                showDepartmentPopup(currentHospital);
                break;
            case R.id.iv_hospital_back:
                dismissHospitalPopup();
                break;
            case R.id.ll_read_my_create_record:
                openCustomRecordList();
                break;
            case R.id.ll_tab_add_bind_hospital:
                openAssociatedHospitalActivity();
                break;
            case R.id.ll_tab_create_record:
                createMedicalRecord();
                break;
            case R.id.iv_department_back:
                dismissDepartmentPopup();
                break;
            case R.id.iv_change_patient_view_mode:
                // Flips the saved mode rather than a field, so the choice also holds the next time
                // the screen opens.
                boolean newMode = !CommonUtil.getPatientListType();
                switchViewMode(newMode);
                break;
            case R.id.ll_search_patient:
                openSearchPatient();
                break;
            case R.id.iv_filter_patient:
                showFilterPopup();
                break;
            case R.id.iv_filter_patient_cancel:
                dismissFilterPopup();
                break;
            case R.id.tv_filter_patient_level_1:
                // The filter toggles only change the flags and the button look. The patient list
                // changes only when OK runs applyFilter.
                filter.setNurseLevelOne(!filter.isNurseLevelOne());
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_level_2:
                filter.setNurseLevelTwo(!filter.isNurseLevelTwo());
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_level_3:
                filter.setNurseLevelThree(!filter.isNurseLevelThree());
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_level_special:
                filter.setNurseLevelSpecial(!filter.isNurseLevelSpecial());
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_only_show_today:
                filter.setOnlyTodayNew(!filter.isOnlyTodayNew());
                refreshFilterButtons();
                break;
            case R.id.tv_patient_nursing_bedside:
                filter.setBedsidPatient(!filter.isBedsidPatient());
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_reset:
                filter.reSetAll();
                refreshFilterButtons();
                break;
            case R.id.tv_filter_patient_ok:
                applyFilter();
                dismissFilterPopup();
                break;
            case R.id.iv_associated_close:
                dismissAssociatedPopup();
                break;
            case R.id.tv_config:
                // An empty password is refused here, before any server call.
                if (CommonUtil.isEmpty(passwordEdit.getText().toString())) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
                    return;
                }
                verifyCdsPassword(currentHospital);
                break;
            case R.id.iv_read_disclaimer:
                toggleDisclaimerRead();
                break;
            case R.id.tv_cancel_disclaimer:
                dismissDisclaimerPopup();
                break;
            case R.id.tv_ok_disclaimer:
                confirmDisclaimer();
                break;
        }
    }

    /**
     * Paints a chosen flag with the blue background and an unchosen one with the white background.
     * Reset is enabled and light only while filter.isSelected() is true, and dark and disabled
     * otherwise.
     */
    private void refreshFilterButtons() {
        level1View.setBackgroundResource(filter.isNurseLevelOne() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        level2View.setBackgroundResource(filter.isNurseLevelTwo() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        level3View.setBackgroundResource(filter.isNurseLevelThree() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        levelSpecialView.setBackgroundResource(filter.isNurseLevelSpecial() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        todayNewView.setBackgroundResource(filter.isOnlyTodayNew() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);
        bedsideView.setBackgroundResource(filter.isBedsidPatient() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blank_solid_white_stroke);

        resetView.setEnabled(filter.isSelected());
        resetView.setTextColor(ContextCompat.getColor(aty, filter.isSelected() ? R.color.common_font_dark_gray : R.color.common_font_white));
        resetView.setBackgroundResource(filter.isSelected() ? R.drawable.shape_white_solid_white_stroke : R.drawable.shape_dark_solid_dark_stroke);

        okView.setBackgroundResource(filter.isSelected() ? R.drawable.shape_blue_solid_blue_stroke : R.drawable.shape_blue_solid_blue_stroke);
    }

    // 筛选病人
    private void applyFilter() {

        // Rebuilds patients from allPatients. A patient passes the level step if its grade matches
        // any chosen level, or when no level is chosen at all. The today and bedside flags then
        // narrow that result further, and the title is set from it.
        boolean levelOne = filter.isNurseLevelOne();
        boolean levelTwo = filter.isNurseLevelTwo();
        boolean levelThree = filter.isNurseLevelThree();
        boolean levelSpecial = filter.isNurseLevelSpecial();
        boolean onlyTodayPatient = filter.isOnlyTodayNew();
        boolean bedsidePatient = filter.isBedsidPatient();

        // This local list shadows the filter field. From here to the end of the method, "filter"
        // means this list.
        List<PatientBean> filter = new ArrayList<>();
        // Grades "0", "1", "2" and "3" match the special, first, second and third levels. With
        // levels one and three chosen, grades "1" and "3" are kept and grades "0" and "2" are
        // dropped.
        for (PatientBean b: allPatients) {
            final String nurseLevel = b.getNursingGrade();
            if (levelSpecial && "0".equals(nurseLevel)) {
                filter.add(b);
            } else if (levelOne && "1".equals(nurseLevel)) {
                filter.add(b);
            } else if (levelTwo && "2".equals(nurseLevel)) {
                filter.add(b);
            } else if (levelThree && "3".equals(nurseLevel)) {
                filter.add(b);
            } else if(!(levelSpecial || levelOne || levelTwo || levelThree)){
                filter.add(b);
            }
        }
        // Keeps only patients whose on-hospital days value is exactly "1".
        if (onlyTodayPatient) {
            Iterator<PatientBean> iter = filter.iterator();
            while (iter.hasNext()) {
                PatientBean p = iter.next();
                if (!"1".equals(p.getOnHospitalDays())) {
                    iter.remove();
                }
            }
        }
        // Keeps only patients whose doctor code equals the signed-in data account.
        if (bedsidePatient) {
            Iterator<PatientBean> iter = filter.iterator();
            while (iter.hasNext()) {
                PatientBean p = iter.next();
                Logger.logInfo("DataAccount: " + SessionCache.getDataAccount() + "||管床医生：" + p.getDoctorCode());
                if (!SessionCache.getDataAccount().equals(p.getDoctorCode())) {
                    iter.remove();
                }
            }
        }
        // The list is refilled in place because the adapters hold this same instance.
        patients.clear();
        patients.addAll(filter);

        // A cached department's patient count takes priority over the filtered size when it is the
        // current department and no filter is set, and -1 marks "no usable cached count".
        Object cacheObj = CacheUtil.readObjectFromCache("show_patient_department");
        int count = -1;
        boolean anyFilter = levelOne || levelTwo || levelThree || levelSpecial || onlyTodayPatient || bedsidePatient;
        if (!anyFilter && currentDepartment != null && cacheObj instanceof PatientDepartmentBean) {
            PatientDepartmentBean departmentBean = (PatientDepartmentBean) cacheObj;
            if (currentDepartment.getDepCode().equals(departmentBean.getDepCode())) {
                count = departmentBean.getPatientNum();
            }
        }
        if (count == -1) {
            count = filter.size();
        }
        // The department name comes from currentDepartment, or else from the focus patient, or is
        // "" when neither exists. It is unescaped, then followed by four spaces and the count.
        String title = CommonUtil.unescapeNewlines((currentDepartment == null ? (currentHospital.getFocusPatient() == null ? "" : currentHospital.getFocusPatient().getDeptName()) :
                currentDepartment.getDepartmentName())) + "    " + count;
        UiHelper.setTextViewValue(titleView, title);
        // Redraws through the current wrapper adapter, which works in both card and grid mode.
        patientAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the agreement flag and updates the tick icon. The OK button is enabled and turned blue
     * only while the box is ticked.
     */
    private void toggleDisclaimerRead() {
        disclaimerAgreed = !disclaimerAgreed;
        disclaimerCheck.setImageResource(disclaimerAgreed ? R.drawable.ic_check_blue_12 : R.drawable.ic_circle_grey_12);
        okDisclaimerView.setEnabled(disclaimerAgreed);
        UiHelper.setTextColorRes(okDisclaimerView, disclaimerAgreed ? R.color.common_font_blue : R.color.common_font_gray);
    }

    /**
     * Makes the hospital whose disclaimer was shown current and switches to it. The read flag is
     * sent afterwards.
     */
    private void confirmDisclaimer() {
        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            disclaimerPopup.dismiss();
        }
        // Uses the hospital stored when the disclaimer was shown. It becomes current only here,
        // once the user confirms.
        currentHospital = disclaimerHospital;
        clearSessionData();
        switchHospital(currentHospital);
        setHospitalDisclaimerRead(currentHospital);
    }

    /**
     * Sends the read flag "1" for this user and org code, but only when the box was ticked.
     */
    private void setHospitalDisclaimerRead(NewHospitalBean hospital) {
        String userId = hospital.getUserDataAccount().getUserId();
        String orgCode = hospital.getOrgCode();
        if (disclaimerAgreed) { // 用户选择了同意才需要调用接口修改
            HospitalRepository.getInstance().modifyDataAccount(userId, orgCode, "1");
        }
    }

    /**
     * Each dismiss helper checks for null and for showing, so it can be called before its popup
     * has ever been built.
     */
    private void dismissHospitalPopup() {
        if (hospitalPopup != null && hospitalPopup.isShowing()) {
            hospitalPopup.dismiss();
        }
    }

    private void dismissDepartmentPopup() {
        if (departmentPopup != null && departmentPopup.isShowing()) {
            departmentPopup.dismiss();
        }
    }

    private void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    private void dismissAssociatedPopup() {
        if (associatedHospitalPopup != null && associatedHospitalPopup.isShowing()) {
            associatedHospitalPopup.dismiss();
        }
    }

    private void dismissDisclaimerPopup() {
        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            disclaimerPopup.dismiss();
        }
    }

    /**
     * 跳转到查看我创建病历的页面
     */
    private void openCustomRecordList() {
        // Opens the list of records the user created. This screen stays open underneath.
        Intent intent = new Intent();
        intent.setClass(aty, CustomRecordListActivity.class);
        aty.startActivity(intent);
    }

    /**
     * 跳转到单独绑定医院页面
     */
    private void openAssociatedHospitalActivity() {
        // Opens the bind-hospital screen and finishes this one, so returning does not land back on
        // this list.
        Intent intent = new Intent();
        intent.setClass(aty, AssociatedHospitalActivity.class);
        aty.startActivity(intent);
        aty.finish();
    }

    /**
     * 发起写病历的动作
     */
    private void createMedicalRecord() {
        // Creates a draft record on the server first. The editor opens only with the medicalId the
        // server returns.
        MedicalRecordBean record = new MedicalRecordBean();
        record.setUserId(SessionCache.getUserId());
        record.setState("0"); //新建草稿
        DialogUtil.showProgress(aty);
        MedicalRecordRepository.getInstance().createMedical(record, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoading();
                // The result is cast without a check, so it must be a MedicalRecordBean.
                MedicalRecordBean m = (MedicalRecordBean) result;
                record.setMedicalId(m.getMedicalId());
                // Opens the record in creator mode, using the local record that now carries the
                // server's id.
                record.setRECORD_MODE(MedicalRecordBean.CREATER_MODE);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("medicalRecordBean", record);
                intent.putExtras(bundle);
                intent.setClass(aty, MedicalRecordActivity.class);
                aty.startActivity(intent);
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoading();
                Logger.logInfo(errInfo);
                ToastUtil.showToast(errInfo);
            }
        });
    }

    /**
     * Routes by which list view was clicked. Each field holds the list view from the latest popup
     * of that kind.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(hospitalListView)) {
            selectHospital(position);
        } else if (parent.equals(departmentListView)) {
            selectDepartment(position);
        }
    }

    /**
     * Clears the old patients, switches to the tapped department, caches it unless in
     * record-selection mode, closes the popup, sets the title and loads the new patients.
     */
    private void selectDepartment(int position) {
        clearPatientList();
        PatientDepartmentBean departmentBean = departmentList.get(position);
        currentDepartment = departmentBean;
        // 选择病历病人时不缓存所选科室
        if (!selectRecordMode) {
            // loadInitialData and applyFilter both read this key, so the choice is restored on the
            // next start and its cached count is used for the title.
            CacheUtil.writeObjectToCache(currentDepartment, "show_patient_department");
        }

        // Records operation type 5 with the department's text form.
        UserBehaviorRecorder.recordOperation(5, departmentBean.toString());

        dismissDepartmentPopup();
        // Runs with empty lists, so the title shows the department's cached count at once. Once
        // the download arrives, applyFilter runs again on the real list.
        applyFilter();
        loadPatientList(currentHospital, currentDepartment == null ? "" : currentDepartment.getDepCode());
    }

    // 切换科室的时候 清空老病人
    private void clearPatientList() {
        if (patients == null || allPatients == null) {
            return;
        }
        patients.clear();
        allPatients.clear();
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
            UiHelper.setTextViewValue(titleView, "请选择科室");
        }
    }

    /**
     * Needs a hospital and a non-empty department code. Otherwise it dismisses loading, so a
     * dialog shown by loadInitialData() or a refresh does not hang.
     */
    private void loadPatientList(NewHospitalBean hospital, String deptId) {
        // A null hospital or an empty department code ends the call here with the dialog closed.
        if (hospital == null) {
            Logger.logInfo("医院信息不能为空！");
            DialogUtil.dismissLoading();
            return;
        }
        if (CommonUtil.isEmpty(deptId)) {
            Logger.logInfo("科室信息不能为空");
            DialogUtil.dismissLoading();
            return;
        }
        // Runs in two steps like loadDepartments: the long connection first, then the patient
        // list. Any result of the first step, not only a String, starts the second.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {

                CdrApi cdrApi = new CdrApi();
                // The patient list is requested by the hospital's org code and the department
                // code.
                cdrApi.getPatientList(hospital.getOrgCode(), deptId, hospital, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (result instanceof List) {
                            List<PatientBean> patientBeans = (List<PatientBean>) result;
                            // Both lists are cleared first, so an empty reply shows the empty
                            // view.
                            patients.clear();
                            allPatients.clear();
                            if (patientBeans.size() > 0) {
                                patients.addAll(patientBeans);
                                allPatients.addAll(patientBeans);
                            }

                            // applyFilter rebuilds patients from allPatients, so the addAll into
                            // patients above is replaced by the filtered copy.
                            applyFilter();

                        }
                        DialogUtil.dismissLoading();
                    }

                    @Override
                    public void onMessage(String errInfo) {
                        DialogUtil.dismissLoading();
                        Logger.logInfo("获取医院列表 errInfo：" + errInfo);
                        // On failure the lists are emptied and the title recomputed. The title
                        // then shows the cached department count, or 0 when no usable count is
                        // cached.
                        patients.clear();
                        allPatients.clear();
                        applyFilter();
                        patientAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoading();
                Logger.logInfo("获取病人列表，切换长连接失败" + errInfo);
            }
        };
        // Unlike loadDepartments and connectHospital, this uses the hospital passed in.
        CdrApi.startLongConn(hospital, callback);
    }

    private void selectHospital(int position) {
        // currentHospital changes only once the user confirms the switch.
        confirmSelectHospital(hospitalList.get(position));
    }

    /**
     * Public so that the activity can close every popup at once. Each helper tolerates a popup
     * that was never built.
     */
    public void dismissAllPopups() {
        dismissAssociatedPopup();
        dismissDepartmentPopup();
        dismissDisclaimerPopup();
        dismissFilterPopup();
        dismissHospitalPopup();
    }

    // 切换医院的时候 清空老科室；
    private void clearDepartments() {
        if (departmentList == null) {
            return;
        }
        departmentList.clear();
        if (departmentAdapter != null) {
            departmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the user to confirm the switch. On OK, a hospital whose config has disclaimer "1" and
     * whose account has not read it ("1") is parked in disclaimerHospital behind the disclaimer.
     * Every other hospital becomes current and is switched to at once.
     */
    private void confirmSelectHospital(final NewHospitalBean hospital) {
        if (hospital == null) {
            Logger.logInfo("confirmSelectHospital ---- hospital == null");
            return;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(aty);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            // disclaimer "1" with isReadDisclaimer "1" switches directly. disclaimer "1" with any
            // other read value shows the disclaimer. Any other disclaimer value switches directly.
            if ("1".equals(hospital.getOrganizationConfig().getDisclaimer())) {
                if ("1".equals(hospital.getUserDataAccount().getIsReadDisclaimer())) {
                    currentHospital = hospital;
                    clearSessionData();
                    switchHospital(hospital);
                } else {
                    disclaimerHospital = hospital;
                    showDisclaimerDialog(hospital);
                }
            } else {
                currentHospital = hospital;
                clearSessionData();
                switchHospital(hospital);
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.change_current_hospital));
        builder.setContent(CommonUtil.getStringRes(R.string.change_to) + hospital.getOrgName());
        builder.createMessageDialog().show();

    }

    /**
     * Builds the disclaimer popup with the hospital's own text, or the built-in declaration when
     * that text is empty. Its tick, cancel and OK views go through onClick.
     */
    private void showDisclaimerDialog(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            Logger.logInfo("showDisclaimerDialog ---- hospital == null");
            return;
        }

        View contentView = LayoutInflater.from(aty).inflate(R.layout.disclaimer_popup_window, null);
        TextView disclaimerTextView = contentView.findViewById(R.id.tv_disclaimer);
        disclaimerCheck = contentView.findViewById(R.id.iv_read_disclaimer);
        cancelDisclaimerView = contentView.findViewById(R.id.tv_cancel_disclaimer);
        okDisclaimerView = contentView.findViewById(R.id.tv_ok_disclaimer);

        String disclaimerContent = hospitalBean.getOrganizationConfig().getDisclaimerContent();
        if (CommonUtil.isEmpty(disclaimerContent)) {
            UiHelper.setTextViewValue(disclaimerTextView, CommonUtil.getStringRes(R.string.hospital_declare_str));
        } else {
            UiHelper.setTextViewValue(disclaimerTextView, disclaimerContent);
        }

        disclaimerCheck.setOnClickListener(this);
        cancelDisclaimerView.setOnClickListener(this);
        okDisclaimerView.setOnClickListener(this);

        if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
            return;
        }
        // Each new disclaimer starts unticked, so setHospitalDisclaimerRead reports it only after
        // a fresh tick.
        disclaimerAgreed = false;
        disclaimerPopup = new ActionPopup.Builder(aty).setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.0f).setAnimationStyle(R.style.AnimUp).build();
        disclaimerPopup.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Clears the current hospital in the DAO, the focus and clinical caches, and the "patientBean"
     * preference that loadInitialData() reads to restore a department. Mode 0 is MODE_PRIVATE.
     */
    private void clearSessionData() {

        DaoManager.getInstance().getHospitalDao().clear();
        FocusPatientCache.clear();
        ClinicalRecordCache.clear();
        SharedPreferences sp = CCPApplication.getInstance().getSharedPreferences("patientBean", Context.MODE_PRIVATE);
        sp.edit().remove("patientBean").apply();
    }

    /**
     * Clears the old hospital's lists, search history and patient history. A VPN hospital only
     * logs in to the VPN here and is connected by onVpnConnected(). Any other hospital logs out
     * of the VPN and connects at once.
     */
    private void switchHospital(NewHospitalBean hospital) {
        // The old hospital's patients, departments, search history and patient history are cleared
        // before the new connection, so nothing from it shows under the new one.
        clearPatientList();
        clearDepartments();
        com.elviro.annetconsultation.activity.SearchPatientActivity.clearSearchHistory();
        PatientHistoryCache.clearAll();
        // Marks the hospital selected in memory. showDepartmentPopup saves it through the DAO
        // later in the flow.
        hospital.setIsSelected(true);
        if (hospital.getOrganizationConfig().getIsVpn()) {
            Logger.logInfo("切换医院VPN：" + hospital.getOrganizationConfig().toString());
            // The VPN address, port and credentials all come from the organization config. Nothing
            // connects until onVpnConnected is called.
            VpnLoginManager.getInstance().login(aty, hospital.getOrganizationConfig().getVpnIp(), hospital.getOrganizationConfig().getVpnPort(), hospital.getOrganizationConfig().getVpnUsername(), hospital.getOrganizationConfig().getVpnPassword());
        } else {
            VpnLoginManager.getInstance().logout();
            connectHospital(hospital);
        }
    }

    /**
     * Finishes a VPN switch by closing the dialog and connecting currentHospital. Every
     * switchHospital caller sets currentHospital to the switched hospital first.
     */
    public void onVpnConnected() {
        DialogUtil.dismissLoading();
        connectHospital(currentHospital);
    }

    /**
     * Starts the long connection and, when it returns a String, closes the hospital picker and
     * opens the department popup. Failure shows a toast asking the user to pick a hospital again.
     */
    private void connectHospital(NewHospitalBean hospital) {
        if (hospital == null) {
            Logger.logInfo("医院信息不能为空");
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof String) {
                    Logger.logInfo((String) result);
                    // Records operation type 4 with the hospital's text form.
                    UserBehaviorRecorder.recordOperation(4, hospital.toString());
                    dismissHospitalPopup();
                    // The department popup saves the hospital, so the connected hospital becomes
                    // the one in the database.
                    showDepartmentPopup(hospital);
                }
                DialogUtil.dismissLoading();
            }

            @Override
            public void onMessage(String errInfo) {
                Logger.logInfo("长连接切换失败，请重新选择医院：" + errInfo);
                ToastUtil.showToast("长连接切换失败，请重新选择医院");
                DialogUtil.dismissLoading();
            }
        };
        DialogUtil.showLoading(aty, "正在加载医院数据，请稍后！");
        // Connects currentHospital rather than the argument. readIntentExtras, onVpnConnected and
        // switchHospital each pass currentHospital here, so both are the same hospital.
        CdrApi.startLongConn(currentHospital, callback);
    }
}
