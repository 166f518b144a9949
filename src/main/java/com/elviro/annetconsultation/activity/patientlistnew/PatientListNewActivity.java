package com.elviro.annetconsultation.activity.patientlistnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity;
import com.elviro.annetconsultation.adapter.DepartmentListAdapter;
import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter2;
import com.elviro.annetconsultation.adapter.HospitalAdapter;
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
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.fragment.patientlist.PatientListNewFragment;
import com.elviro.annetconsultation.fragment.searchpatient.SearchContract;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientPresenter;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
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
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 病人列表界面
 */
public class PatientListNewActivity extends MVPBaseActivity<PatientListNewContract.PatientListNewView, PatientListNewPresenter> implements PatientListNewContract.PatientListNewView {

    private LinearLayout searchLayout;
    private ImageView ivFilterPatient;
    private LinearLayout llChangeSearchFilter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter2 pagerAdapter;
    /**
     * The three tab fragments in tab order: index 0 is in hospital, 1 outpatient, 2 discharged.
     * Other methods reach them by these fixed indices, so the order built in initTabs must not
     * change.
     */
    private List<PatientListNewFragment> fragments = new ArrayList<>();
    /**
     * Hospital that was selected in the database when the screen opened; finish compares the
     * database against it to decide whether to put it back.
     */
    private NewHospitalBean savedHospital;
    /**
     * Patient cached in preferences at creation time; its treat type chooses the first tab, and
     * finish re-broadcasts it when it restores savedHospital.
     */
    private PatientBean patientBean;
    /**
     * Hospital whose data is on screen. It starts as the database selection, and an intent extra,
     * an org code lookup or a confirmed choice in the popup can replace it. Many methods use it
     * without a null check.
     */
    private NewHospitalBean currentHospital;
    /**
     * Department chosen in the popup or restored from cache. While it is null, the department code
     * falls back to the focus patient's dept number.
     */
    private PatientDepartmentBean patientDepartment;
    /**
     * Read from the intent. When true, the next ensureHospitalsLoaded call that gets past its
     * first check skips opening the hospital popup once and resets the flag.
     */
    private boolean isBindHospital;

    HospitalPopupHelper popupHelper;
    private View rootView;
    private ImageView ivMore;
    private LinearLayout llSelectMoreDepartment;
    private TextView tvSelectDepartment;
    private ImageView ivChangeViewMode;

    /**
     * Filtered view of allPatients that the first tab shows. Item clicks on that tab index into
     * this list, so it is only ever refilled in place, never replaced.
     */
    private List<PatientBean> patients = new ArrayList<>();
    /**
     * Unfiltered in-hospital patients from the presenter. filterPatients only reads it, so
     * changing the filter never loses data.
     */
    private List<PatientBean> allPatients = new ArrayList<>();
    // 门诊、出院tab的病人
    private List<PatientBean> outPatients = new ArrayList<>();
    /**
     * Discharged-tab patients, loaded with source "2"; the fragment at index 2 holds this same
     * list object.
     */
    private List<PatientBean> leftPatients = new ArrayList<>();
    /**
     * Set from the intent. When true, a patient click returns the patient to the caller instead of
     * switching the focus patient, and the chosen department is not written to cache.
     */
    private boolean isSelectRecord = false;
    /**
     * Filter toggles edited by the filter popup. They take effect on the list only when
     * filterPatients runs.
     */
    private FilterPatientBean filterPatient = new FilterPatientBean();

    // 默认是在院tab的位置（0），缓存的病人treatType为"1"时使用门诊tab（1）
    private int currentTab = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters below: initViews must find rootView before loadPatients posts to it, and
        // initTabs must fill fragments before bindFragmentCallbacks reads them by index.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list_new);
        // 注册EventBus
        EventBus.getDefault().register(this);
        // 获取当前医院 、 病人信息
        savedHospital = DaoManager.getInstance().getHospitalDao().getSelected();
        // Treat type "1" opens the outpatient tab; any other value keeps the in-hospital tab, and
        // with no cached patient the default of 0 stays.
        patientBean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        if (patientBean != null) {
            if ("1".equals(patientBean.getTreatType())) {
                currentTab = 1;
            } else {
                currentTab = 0;
            }
        }

        // 初始化弹出窗口
        popupHelper = new HospitalPopupHelper(this);
        // 初始化组件
        initViews();
        // 初始化布局
        initTabs();
        // 加载数据
        loadPatients();
        // 绑定回调
        bindFragmentCallbacks();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate so onVPNCallBack is no longer delivered to a destroyed
        // activity; the popups are dismissed as well.
        EventBus.getDefault().unregister(this);
        // 关闭弹出窗口
        popupHelper.dismissAllPopups();
    }

    @Override
    public void finish() {
        // When the database selection changed while this screen was open and no patient is now
        // cached (clearHospitalCache removes the cached patient when a hospital is switched), the
        // old hospital is saved back and the patient from creation is re-broadcast. For example,
        // if the user opens hospital B from the popup but leaves without choosing a patient,
        // hospital A and its patient become current again. selectPatient caches a patient first,
        // so a completed choice is kept.
        if (savedHospital != null) {
            NewHospitalBean current = DaoManager.getInstance().getHospitalDao().getSelected();
            if (!savedHospital.equals(current)) {
                PatientBean patient = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
                if (patient == null) {
                    // 手动更换了当前医院，则重新保存之前的医院
                    DaoManager.getInstance().getHospitalDao().save(savedHospital);
                    if (patientBean != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PATIENT", patientBean);
                        bundle.putBoolean("isAssociated", true);
                        EventBus.getDefault().post(new ResultWrapper(bundle));
                    }
                }
            }
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the VPN manager. Request code 200 comes from openSearch;
        // the patient and hospital chosen there are forwarded unchanged to this screen's caller
        // with result 200, the same shape openRecordFromPatient returns, and this screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        // 处理VPN登陆返回的结果
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
        if (data != null && requestCode == 200) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("selectPatient", data.getSerializableExtra("selectPatient"));
            intent.putExtra("hospital", data.getSerializableExtra("hospital"));
            setResult(200, intent);
            finish();
        }
    }

    /**
     * 初始化组件
     */
    protected void initViews() {
        // 根布局
        rootView = findViewById(R.id.root_view);
        // 返回按钮
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        // The back button goes through the overridden finish so the hospital restore logic runs.
        ivBack.setOnClickListener(v -> finish());
        // 切换医院
        ivMore = (ImageView) findViewById(R.id.iv_more);
        // Passing false always gets past the first check in ensureHospitalsLoaded, so this either
        // opens the hospital popup and loads hospitals, or just uses up a pending isBindHospital
        // flag.
        ivMore.setOnClickListener(v -> ensureHospitalsLoaded(false));
        llSelectMoreDepartment = (LinearLayout) findViewById(R.id.ll_select_more_department);
        // Reopens the department popup for the current hospital and reloads its departments;
        // onHospitalSwitched returns at once when no hospital is known yet.
        llSelectMoreDepartment.setOnClickListener(v -> onHospitalSwitched(currentHospital));
        tvSelectDepartment = (TextView) findViewById(R.id.tv_select_department);
        // 切换卡片形式
        ivChangeViewMode = (ImageView) findViewById(R.id.iv_change_patient_view_mode);
        // Flips the stored list or card mode; setViewMode saves it and applies it to every tab.
        ivChangeViewMode.setOnClickListener(v -> setViewMode(!CommonUtil.getPatientListType()));
        // 搜索病人
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_patient);
        searchLayout.setOnClickListener(v -> openSearch());
        // 筛选病人
        ivFilterPatient = (ImageView) findViewById(R.id.iv_filter_patient);
        ivFilterPatient.setOnClickListener(v -> showFilterPopup());
        // 切换查询方式
        llChangeSearchFilter = (LinearLayout) findViewById(R.id.ll_change_search_filter);
        tabLayout = (TabLayout) findViewById(R.id.tl_search_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_patient_list);

    }


    private void initTabs() {
        // Fixed tab mode keeps the three titles at equal width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(PatientListNewFragment.newInstance());
        fragmentList.add(PatientListNewFragment.newInstance());
        fragmentList.add(PatientListNewFragment.newInstance());
        for (Fragment f: fragmentList) {
            // The pager adapter takes Fragment, while the rest of the class needs the concrete
            // type, so the same instances are kept in both lists.
            fragments.add((PatientListNewFragment) f);
        }
        List<String> titles = new ArrayList<>();
        titles.add("在院");
        titles.add("门诊");
        titles.add("出院");
        // The adapter is created only once; a second call would reuse it with the old fragment
        // list.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragmentList, titles);
        }
        // With three pages, an offscreen limit of 2 keeps every tab's fragment attached whichever
        // page is shown, so hidden tabs can receive setPatients calls.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // currentTab was set in onCreate from the cached patient's treat type.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Kept current so the shared item listener knows which tab's list a clicked index
                // belongs to.
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void bindFragmentCallbacks() {
        // Must run after initTabs, because it reads the fragments by index.
        PatientListNewFragment inHospitalPatientListFragment = fragments.get(0);
        inHospitalPatientListFragment.setRefreshListener(() -> {
            // Pull-to-refresh on the first tab empties both lists before reloading.
            patients.clear();
            allPatients.clear();
            // 加载病人列表
            loadPatientsByDepartment(currentHospital, patientDepartment == null ? (currentHospital == null || currentHospital.getFocusPatient() == null ? "" : currentHospital.getFocusPatient().getDeptNo()) : patientDepartment.getDepCode());
            // The fragment is handed the allPatients object itself, not the filtered list.
            inHospitalPatientListFragment.setPatients(allPatients);
            // The refresh spinner stops after a fixed second whether or not the load has finished.
            rootView.postDelayed(inHospitalPatientListFragment::stopRefreshing, 1000);
        });
        PatientListNewFragment mzPatientListFragment = fragments.get(1);
        mzPatientListFragment.setRefreshListener(() -> {
            // The outpatient and discharged tabs reload their own kind of patients.
            loadTabPatients(currentHospital, mzPatientListFragment, outPatients, "1");
            rootView.postDelayed(mzPatientListFragment::stopRefreshing, 1000);
        });
        PatientListNewFragment ovPatientListFragment = fragments.get(2);
        ovPatientListFragment.setRefreshListener(() -> {
            loadTabPatients(currentHospital, ovPatientListFragment, leftPatients, "2");
            rootView.postDelayed(ovPatientListFragment::stopRefreshing, 1000);
        });

        OnItemActionListener listener = index -> {
            // index refers to the list of the tab shown: the filtered `patients` list (not
            // `allPatients`) on the first tab. All three tabs share this listener.
            PatientBean patientBean = (currentTab == 1 ? outPatients : currentTab == 2 ? leftPatients : patients).get(index);
            // The clicked index is stored on the bean before it is returned or saved.
            patientBean.setPosition(index);
            if (isSelectRecord) {
                openRecordFromPatient(patientBean);
            } else {
                selectPatient(patientBean);
            }
        };
        inHospitalPatientListFragment.setItemClickListener(listener);
        mzPatientListFragment.setItemClickListener(listener);
        ovPatientListFragment.setItemClickListener(listener);
    }

    /**
     * 选择病历病人，返回聊天界面
     */
    private void openRecordFromPatient(PatientBean patientBean) {
        if (patientBean == null) {
            Logger.logInfo("select2Record ---- patientBean == null");
            return;
        }
        // The chosen patient's department is written into the hospital's focus info so the
        // hospital sent back carries it. Unlike selectPatient, nothing is saved to the database or
        // preferences and no cache is cleared.
        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        if (currentHospital.getFocusPatient() == null) { // a hospital switched to here, with no patient chosen yet
            currentHospital.setFocusPatient(new PatientBean());
        }
        // Only the patient serial number is copied into the hospital's focus patient; the full
        // bean travels separately in the result.
        currentHospital.getFocusPatient().setPatientSno(patientBean.getPatientSno());

        Logger.logInfo("选择病历病人：" + patientBean.toString());
        Intent intent = new Intent(PatientListNewActivity.this, ChatActivity.class);
        intent.putExtra("selectPatient", patientBean);
        intent.putExtra("hospital", currentHospital);
        setResult(200, intent);
        // finish also runs the hospital restore check, so a hospital switched here without a saved
        // patient may be put back in the database.
        finish();
    }

    /**
     * 选择病人
     */
    private void selectPatient(PatientBean patientBean) {
        if (patientBean == null) {
            Logger.logInfo("selectPatient ---- patientBean == null");
            return;
        }

        Logger.logInfo("选择病人：" + patientBean.toString());
        // Records the choice with operation code 6 before any state changes.
        UserBehaviorRecorder.recordOperation(6, patientBean.toString());
        // 切换病人，清空病人缓存
        FocusPatientCache.clear();
        SessionCache.reset();
        // 重置科室信息
        currentHospital.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        currentHospital.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        // 重置病人信息
        currentHospital.setFocusPatient(patientBean);
        // The hospital is marked selected and then saved, so the patient and department just set
        // are stored with it.
        currentHospital.setIsSelected(true);
        // 保存数据
        DaoManager.getInstance().getHospitalDao().save(currentHospital);
        // Cached under the key that onCreate, loadPatients and finish read; a cached patient here
        // also makes finish skip its hospital restore.
        JsonBeanParser.saveObjectToPrefs("patientBean", patientBean);

        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);
        bundle.putBoolean("isAssociated", true);
        // Same bundle shape as the one finish posts, so subscribers handle both the same way.
        EventBus.getDefault().post(new ResultWrapper(bundle));
        // 关闭多余Activity
        ActivityStack.getInstance().finishAllExceptMain();
    }

    /**
     * 加载病人列表
     */
    public void loadPatients() {
        // Posted through rootView so the dialog is shown from the message queue rather than during
        // onCreate itself.
        rootView.post(() -> DialogUtil.showLoading(PatientListNewActivity.this, "正在加载病人列表，请稍后！"));
        // 获取当前医院
        currentHospital = DaoManager.getInstance().getHospitalDao().getSelected();
        // 500 ms后开始加载信息
        new Handler().postDelayed(() -> {
            // 加载信息，获取传参
            readIntent();
            // 加载医院列表
            ensureHospitalsLoaded(true);
            // 加载科室列表
            PatientBean bean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
            // For a cached outpatient, the department saved by onDepartmentClicked is restored.
            // filterPatients here mainly shows the department name; the patients themselves arrive
            // later through showPatients.
            if (bean != null && "1".equals(bean.getTreatType())) {
                Object o = CacheUtil.readObjectFromCache("show_patient_department");
                if (o != null && o instanceof PatientDepartmentBean) {
                    patientDepartment = (PatientDepartmentBean) o;
                    // 刷新显示列表
                    filterPatients();
                    // 加载病人列表
                    loadPatientsByDepartment(currentHospital, patientDepartment == null ? "" : patientDepartment.getDepCode());
                } else {
                    // An outpatient with no cached department loads nothing; only the loading
                    // dialog is closed.
                    DialogUtil.dismissLoading();
                }
            } else {
                // 直接加载列表
                loadPatientsByDepartment(currentHospital, currentHospital == null || currentHospital.getFocusPatient() == null ? "" : currentHospital.getFocusPatient().getDeptNo());
            }
        }, 500);

    }

    /**
     * 设置页面的显示模式
     */
    private void setViewMode(boolean type) {
        // The choice is saved before it is applied, so toggling reads back the new value next
        // time; the icon reflects the saved mode.
        CommonUtil.savePatientListType(type);
        ivChangeViewMode.setImageResource(type ? R.drawable.annet_list_card : R.drawable.annet_list_label);
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setListMode(type);
        }
    }

    /**
     * 打开搜索
     */
    private void openSearch() {
        // currentHospital must be set here; its org code is read without a null check.
        Intent intent;
        // 特定医院机构编码使用另一个搜索界面
        if ("12440000455350680K".equals(currentHospital.getOrgCode())) {
            intent = new Intent(PatientListNewActivity.this, SearchPatientActivity.class);
        } else {
            intent = new Intent(PatientListNewActivity.this, com.elviro.annetconsultation.activity.SearchPatientActivity.class);
        }
        Bundle bundle = new Bundle();
        intent.putExtra("isSelectRecord", isSelectRecord);
        bundle.putSerializable("hospitalInfo", currentHospital);
        intent.putExtras(bundle);
        // Request code 200 is the value onActivityResult looks for to forward the chosen patient.
        startActivityForResult(intent, 200);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 加载医院列表
     */
    private void ensureHospitalsLoaded(boolean forceLoad) {
        // loadPatients calls this with true: when a hospital is already known nothing happens, so
        // the popup opens by itself only when no hospital is selected. For example, a first launch
        // with no saved hospital opens the list; a later launch with hospital A does not.
        if (forceLoad && currentHospital != null) {
            return;
        }

        // A pending bind flag is consumed on the first call that reaches it, without showing the
        // popup.
        if (isBindHospital) {
            isBindHospital = false;
        } else {
            // The popup is shown first so the hospital adapter exists before showHospitals fills
            // it from the presenter's result.
            popupHelper.showHospitalPopup();
            // 打开loading框
            DialogUtil.showLoading(this, "正在加载医院列表，请稍后！");
            presenter.loadHospitals();
        }

    }

    /**
     * 读取传参
     */
    private void readIntent() {
        Intent intent = getIntent();
        // 选择的是病历页面
        isSelectRecord = intent.getBooleanExtra("isSelectRecord", false);
        // 绑定医院
        isBindHospital = intent.getBooleanExtra("isBindHospital", false);
        // An explicit hospital in the intent replaces the database selection.
        NewHospitalBean hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        if (hospital != null) {
            currentHospital = hospital;
        }
        // For the "meeting" data account the long connection is started at once; that connection
        // goes on to open the department popup.
        if (currentHospital != null && "meeting".equals(currentHospital.getUserDataAccount().getDataAccount())) {
            switchLongConnection(currentHospital);
        }

        String orgCode = intent.getStringExtra("orgCode");
        // An org code in the intent starts an asynchronous lookup that may replace currentHospital
        // again.
        if (!CommonUtil.isEmpty(orgCode)) {
            loadHospitalByOrgCode(orgCode);
        }
    }

    private void loadHospitalByOrgCode(String orgCode) {
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo("医院机构编码不能为空！");
            return;
        }
        // 打开loading框
        DialogUtil.showLoading(this, "正在加载医院数据，请稍后！");
        // Loads every data account of the signed-in user and looks for the requested org code.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof List) {
                    List<NewHospitalBean> list = (List<NewHospitalBean>) result;
                    if (list.size() > 0) {
                        for (NewHospitalBean h: list) {
                            // The loop does not stop at a match, so when several entries share the
                            // org code the last one wins. With no match, currentHospital keeps its
                            // previous value and the switch below still runs for it.
                            if (orgCode.equals(h.getOrgCode())) {
                                currentHospital = h;
                            }
                        }
                    }
                    // Caches are cleared whenever a list came back, even when nothing matched.
                    clearHospitalCache();
                    if (currentHospital != null) {
                        switchToHospital(currentHospital);
                    }
                }
                // The dialog is dismissed for every result, including a result that is not a list.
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
     * VPN登陆返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper wrapper) {
        // Delivered on the main thread after the VPN login started in switchToHospital; the
        // connection target is read from currentHospital, so it must already hold the chosen
        // hospital.
        Object value = wrapper.getValue();
        if (value instanceof Boolean) {
            Boolean result = (Boolean) value;
            Logger.logInfo("VPN连接：" + (result ? "成功！" : "失败！"));
            // A failed login is only logged; the long connection starts only on success.
            if (result) {
                DialogUtil.dismissLoading();
                switchLongConnection(currentHospital);
            }

        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    /**
     * 切换长连接
     */
    private void switchLongConnection(NewHospitalBean hospital) {
        // The loading dialog is shown before the null check.
        DialogUtil.showLoading(this, "正在加载医院数据，请稍后！");
        if (hospital == null) {
            Logger.logInfo("医院信息不能为空");
            return;
        }

        // On success the hospital popup closes and onHospitalSwitched opens the department step;
        // on failure the user is told to choose a hospital again.
        CdrApi.startLongConn(hospital, new ResultCallback() {
            @Override
            public void onResult(Object result) {

                if (result instanceof String) {
                    Logger.logInfo((String) result);
                }
                // 记录切换长连接操作
                UserBehaviorRecorder.recordOperation(4, hospital.toString());
                popupHelper.dismissHospitalPopup();
                onHospitalSwitched(hospital);
                DialogUtil.dismissLoading();
            }

            @Override
            public void onMessage(String errInfo) {
                Logger.logInfo("长连接切换失败，请重新选择医院：" + errInfo);
                ToastUtil.showToast("长连接切换失败，请重新选择医院");
                DialogUtil.dismissLoading();
            }
        });
    }

    /**
     * 病人筛选
     */
    private void showFilterPopup() {
        // filterPatients can read currentHospital, so the filter is only offered once a hospital
        // is known.
        if (currentHospital != null) {
            popupHelper.showFilterPopup();
        }
    }

    /**
     * 清空医院缓存
     */
    private void clearHospitalCache() {
        // 清除医院的数据库缓存
        DaoManager.getInstance().getHospitalDao().clear();
        // 清除病人Fragment的缓存
        FocusPatientCache.clear();
        // 清空临床记录缓存
        ClinicalRecordCache.clear();
        // 清空之前选择科室缓存的病人信息
        SharedPreferences sharedPre = CCPApplication.getInstance().getSharedPreferences("patientBean", Context.MODE_PRIVATE);
        // Removes the cached patient bean, so finish's restore check and loadPatients' outpatient
        // branch see no patient afterwards.
        sharedPre.edit().remove("patientBean").apply();

    }

    /**
     * 切换医院
     */
    private void switchToHospital(NewHospitalBean hospital) {

        // Empties every tab, the department list, the search history and the patient history
        // before any connection starts, so no data from the previous hospital stays visible.
        clearPatientLists();
        // 清空科室列表
        popupHelper.clearDepartments();
        // 清除搜索病人的搜索历史
        com.elviro.annetconsultation.activity.SearchPatientActivity.clearSearchHistory();
        // 清除病人历史缓存
        PatientHistoryCache.clearAll();

        // Marked selected before being saved later in onHospitalSwitched.
        hospital.setIsSelected(true);
        // 设置VPN
        if (hospital.getOrganizationConfig().getIsVpn()) {
            Logger.logInfo("切换医院VPN：" + hospital.getOrganizationConfig().getVpnIp() + ":" + hospital.getOrganizationConfig().getVpnPort());
            VpnLoginManager.getInstance().login(this,
                    hospital.getOrganizationConfig().getVpnIp(),
                    hospital.getOrganizationConfig().getVpnPort(),
                    hospital.getOrganizationConfig().getVpnUsername(),
                    hospital.getOrganizationConfig().getVpnPassword()
            );
        } else {
            VpnLoginManager.getInstance().logout();
            // 切换长连接
            switchLongConnection(hospital);
        }
    }

    /**
     * 切换医院
     */
    private void onHospitalSwitched(NewHospitalBean hospital) {
        if (hospital == null) {
            return;
        }
        // The department popup is shown right away with its current list; showDepartments or
        // showDepartmentError fills it once loadDepartments returns.
        popupHelper.showDepartmentPopup(hospital);
        // 保存数据
        DaoManager.getInstance().getHospitalDao().save(hospital);

        // 加载科室信息
        loadDepartments(hospital);
    }

    /**
     * 更新科室信息
     */
    private void loadDepartments(NewHospitalBean hospital) {
        if (hospital == null) {
            Logger.logInfo("获取医院科室信息，医院对象不能为空！");
            return;
        }
        // Only a String result continues to the department request; any other result type does
        // nothing and leaves the loading dialog open.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof String) {
                    Logger.logInfo("切换科室长连接：" + result);
                    // 登陆长连接成功，使用医院对象获取科室列表
                    presenter.loadDepartments(hospital);
                }
            }

            @Override
            public void onMessage(String errInfo) {
                Logger.logInfo("长连接切换失败，请重新选择科室：" + errInfo);
                ToastUtil.showToast("长连接切换失败，请重新选择科室");
                DialogUtil.dismissLoading();
            }
        };

        DialogUtil.showLoading(this, "正在加载科室列表，请稍后！");
        // The connection is opened for currentHospital while departments are requested for the
        // argument; in every caller in this class the argument is currentHospital at the time of
        // the call.
        CdrApi.startLongConn(currentHospital, callback);
    }


    /**
     * 清空病人列表
     */
    private void clearPatientLists() {
        if (patients == null || allPatients == null) {
            return;
        }
        // The emptied lists are pushed to the tabs so they stop showing the old patients.
        patients.clear();
        allPatients.clear();
        outPatients.clear();
        leftPatients.clear();
        fragments.get(0).setPatients(patients);
        fragments.get(1).setPatients(outPatients);
        fragments.get(2).setPatients(leftPatients);
    }

    /**
     * 获取科室病人信息
     */
    private void loadPatientsByDepartment(NewHospitalBean hospitalBean, String deptCode) {
        // Callers have shown a loading dialog, so each early return dismisses it.
        if (hospitalBean == null) {
            Logger.logInfo("医院信息不能为空！");
            DialogUtil.dismissLoading();
            return;
        }
        if (CommonUtil.isEmpty(deptCode)) {
            Logger.logInfo("科室信息不能为空");
            DialogUtil.dismissLoading();
            return;
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {

                // Any result opens the way. The department code filters only the first tab, whose
                // answer comes back through showPatients; the other two tabs load hospital-wide
                // with the same hospital.
                presenter.loadPatients(hospitalBean, deptCode);
                loadTabPatients(hospitalBean, fragments.get(1), outPatients, "1");
                loadTabPatients(hospitalBean, fragments.get(2), leftPatients, "2");
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoading();
                Logger.logInfo("获取病人列表，切换长连接失败" + errInfo);
            }
        };

        CdrApi.startLongConn(hospitalBean, callback);
    }

    /**
     * 获取门诊(source "1")、出院(source "2")病人，与病人搜索的门诊、出院查询相同：不带条件，时间范围半年
     */
    private void loadTabPatients(NewHospitalBean hospitalBean, PatientListNewFragment fragment, List<PatientBean> tabPatients, String source) {
        if (hospitalBean == null) {
            return;
        }
        // Source "1" runs an outpatient search; any other value runs a discharged search. A new
        // presenter is made for every call.
        SearchPatientPresenter search = new SearchPatientPresenter("1".equals(source) ? SearchPatientFragment.SearchType.Outpatient
                : SearchPatientFragment.SearchType.LeaveHospital, hospitalBean);
        // The anonymous view writes straight into the list passed in, so the tab's list object
        // stays the same and only its contents change.
        search.attachView(new SearchContract.SearchView() {
            @Override
            public void showPatients(List<PatientBean> list) {
                // A null result leaves the tab empty instead of keeping the old patients.
                tabPatients.clear();
                if (list != null) {
                    tabPatients.addAll(list);
                }
                fragment.setPatients(tabPatients);
            }

            @Override
            public BaseActivity_ getBaseActivity() {
                return PatientListNewActivity.this;
            }
        });
        // Results come back through the view attached above.
        search.searchPatients("", source, "", "1");
    }

    /**
     * 过滤显示病人
     */
    private void filterPatients() {
        boolean nurseLevelOne = filterPatient.isNurseLevelOne();
        boolean nurseLevelTwo = filterPatient.isNurseLevelTwo();
        boolean nurseLevelThree = filterPatient.isNurseLevelThree();
        boolean nurseLevelSpecial = filterPatient.isNurseLevelSpecial();
        boolean isOnlyTodayNew = filterPatient.isOnlyTodayNew();
        boolean isBedsidPatient = filterPatient.isBedsidPatient();

        // 用carePatientList实现护理等级的并集过滤
        List<PatientBean> carePatientList = new ArrayList();
        // Nursing level checks are a union: a patient stays when its grade matches any level that
        // is turned on, and every patient stays when none is on. For example, with levels One and
        // Three on, grades "1" and "3" stay while "0", "2" and a missing grade are dropped.
        for (PatientBean patient : allPatients) {
            String nursingGrade = patient.getNursingGrade();
            if (nurseLevelSpecial && "0".equals(nursingGrade)) {
                carePatientList.add(patient);
            } else if (nurseLevelOne && "1".equals(nursingGrade)) {
                carePatientList.add(patient);
            } else if (nurseLevelTwo && "2".equals(nursingGrade)) {
                carePatientList.add(patient);
            } else if (nurseLevelThree && "3".equals(nursingGrade)) {
                carePatientList.add(patient);
            } else {
                if (!nurseLevelSpecial && !nurseLevelOne && !nurseLevelTwo && !nurseLevelThree) {
                    carePatientList.add(patient);
                }
            }
        }

        // 过滤当日病人
        if (isOnlyTodayNew) {
            Iterator<PatientBean> iteratorTodayNewList = carePatientList.iterator();
            while (iteratorTodayNewList.hasNext()) {
                PatientBean patient = iteratorTodayNewList.next();
                if (!"1".equals(patient.getOnHospitalDays())) {
                    iteratorTodayNewList.remove();
                }
            }
        }

        // 过滤管床病人
        if (isBedsidPatient) {
            Iterator<PatientBean> iteratorBedsideList = carePatientList.iterator();
            while (iteratorBedsideList.hasNext()) {
                PatientBean patient = iteratorBedsideList.next();
                String patientManagedDoctorCode = patient.getDoctorCode();
                Logger.logInfo("DataAccount: " + SessionCache.getDataAccount() + "||管床医生：" + patientManagedDoctorCode);
                if (!SessionCache.getDataAccount().equals(patientManagedDoctorCode)) {
                    iteratorBedsideList.remove();
                }
            }
        }

        // Refilled in place because the item listener and the first fragment hold this list
        // object.
        patients.clear();
        patients.addAll(carePatientList);
        // The heading shows the chosen department, else the focus patient's department, else an
        // empty string; with no department chosen, currentHospital must be non-null.
        UiHelper.setTextViewValue(tvSelectDepartment, CommonUtil.unescapeNewlines(patientDepartment != null ? patientDepartment.getDepartmentName() : (currentHospital.getFocusPatient() != null ? currentHospital.getFocusPatient().getDeptName() : "")));

        fragments.get(0).setPatients(patients);

    }

    @Override
    public void showHospitals(List<NewHospitalBean> hospitals) {
        // The popup's list is refilled in place; the hospital adapter was created when
        // ensureHospitalsLoaded showed the popup before this presenter call.
        popupHelper.hospitals.clear();
        if (hospitals.size() > 0) {
            popupHelper.hospitals.addAll(hospitals);
        }
        popupHelper.hospitalAdapter.setItems(popupHelper.hospitals);
        DialogUtil.dismissLoading();
    }

    @Override
    public void showError(String errInfo) {
        DialogUtil.dismissLoading();
        // 显示错误信息
        Logger.logInfo("获取医院列表 errInfo：" + errInfo);
        popupHelper.hospitals.clear();
        popupHelper.hospitalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDepartments(List<PatientDepartmentBean> departmentBeanList, NewHospitalBean hospitalBean) {
        // The department adapter exists because onHospitalSwitched shows the popup before
        // requesting departments.
        popupHelper.setDepartments(departmentBeanList, hospitalBean);
        DialogUtil.dismissLoading();
    }

    @Override
    public void showDepartmentError(String errInfo, NewHospitalBean hospitalBean) {
        Logger.logInfo("获取科室列表 errInfo：" + errInfo);
        // The list is emptied first so the popup never shows the previous hospital's departments.
        popupHelper.setDepartments(null, hospitalBean);

        // Errors are matched by exact message text: an unbound account opens the re-authentication
        // popup, wrong credentials are shown as sent, and anything else becomes the generic
        // timeout message.
        if ("当前账号已经被解绑".equals(errInfo)) {
            // 显示 再次认证界面
            popupHelper.dismissDepartmentPopup();
            popupHelper.showReAssociatePopup(hospitalBean);
        } else if ("账号或密码错误，请重新关联".equals(errInfo)) {
            DialogUtil.showMessage(PatientListNewActivity.this, "提示", errInfo);
        } else {
            DialogUtil.showMessage(PatientListNewActivity.this, "提示", CommonUtil.getStringRes(R.string.server_outtime_err));
        }
        DialogUtil.dismissLoading();
    }

    @Override
    public void showPatients(List<PatientBean> patientBeanList) {
        patients.clear();
        allPatients.clear();
        // Both lists are filled, but filterPatients then rebuilds patients from allPatients, so
        // the current filter is applied to new data too.
        if (patientBeanList.size() > 0) {
            patients.addAll(patientBeanList);
            allPatients.addAll(patientBeanList);
        }

        filterPatients();
        DialogUtil.dismissLoading();
    }

    @Override
    public void showPatientsError(String errInfo) {
        DialogUtil.dismissLoading();
        // 显示错误信息
        Logger.logInfo("加载病人列表 errInfo：" + errInfo);
        // Empties both lists; filterPatients pushes the empty list to the first tab and keeps the
        // department heading current.
        patients.clear();
        allPatients.clear();
        filterPatients();
        fragments.get(0).setPatients(patients);
    }

    /**
     * Builds and holds every popup on this screen: hospital list, disclaimer, departments,
     * re-authentication and filter. It reads and writes the outer activity's fields directly. The
     * department and filter popups are built once and reused; the hospital, disclaimer and
     * re-authentication popups are rebuilt each time they open.
     */
    private class HospitalPopupHelper {
        private Activity activity;
        /**
         * Created once and bound to hospitals, which showHospitals and showError refill in place.
         */
        HospitalAdapter hospitalAdapter;
        private ActionPopup hospitalPopup;
        List<NewHospitalBean> hospitals = new ArrayList<>();

        private ActionPopup disclaimerPopup;
        private TextView okDisclaimerText;
        private TextView cancelDisclaimerText;
        private ImageView disclaimerCheck;
        /**
         * Disclaimer checkbox state, reset whenever a new disclaimer popup is built. Only when
         * true does accepting record on the server that the disclaimer was read.
         */
        private boolean agreed = false;
        /**
         * Hospital waiting for the disclaimer to be accepted; onDisclaimerAccepted makes it the
         * current hospital.
         */
        private NewHospitalBean disclaimerHospital;

        private ActionPopup departmentPopup;
        private TextView hospitalTitle;
        private DepartmentListAdapter departmentAdapter;
        /**
         * Shared with departmentAdapter; it is only cleared and refilled in place.
         */
        private List<PatientDepartmentBean> departments = new ArrayList<>();

        private ActionPopup reAuthPopup;
        private TextView titleTip;
        private EditText passwordInput;

        private ActionPopup filterPopup;
        private ImageView filterCancel;
        private TextView level1Text;
        private TextView level2Text;
        private TextView level3Text;
        private TextView specialText;
        private TextView onlyTodayText;
        private TextView bedsideText;
        private TextView resetText;
        private TextView okText;

        // 医院列表ListView
        private ListView hospitalList;
        private ListView departmentList;

        HospitalPopupHelper(Activity activity) {
            this.activity = activity;
        }

        /**
         * 展示 医院列表
         */
        void showHospitalPopup() {
            // A new layout and popup are built on every call; hospitalPopup then points at the
            // newest one, which is the one dismissHospitalPopup can close.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.hospital_popup_window, null);
            ImageView ivHospitalBack = (ImageView) contentView.findViewById(R.id.iv_hospital_back);
            hospitalList = (ListView) contentView.findViewById(R.id.lv_hospital_list);
            LinearLayout noContextView = (LinearLayout) contentView.findViewById(R.id.ll_hospital_list_no_context_view);
            LinearLayout llReadRecord = (LinearLayout) contentView.findViewById(R.id.ll_read_my_create_record);
            LinearLayout llTabAddBindHospital = (LinearLayout) contentView.findViewById(R.id.ll_tab_add_bind_hospital);
            LinearLayout llTabCreateRecord = (LinearLayout) contentView.findViewById(R.id.ll_tab_create_record);

            ivHospitalBack.setOnClickListener(v -> dismissHospitalPopup());
            llReadRecord.setOnClickListener(v -> openCustomRecordList());
            llTabAddBindHospital.setOnClickListener(v -> openAssociatedHospital());
            llTabCreateRecord.setOnClickListener(v -> openMedicalRecord());

            hospitalList.setEmptyView(noContextView);
            hospitalList.setOnItemClickListener((parent, view, position, id) -> onHospitalClicked(position));
            // The adapter is reused so hospitals loaded earlier still show when the popup is built
            // again.
            if (hospitalAdapter == null) {
                hospitalAdapter = new HospitalAdapter(activity, hospitals, R.layout.item_bind_hospital);
            }

            hospitalList.setAdapter(hospitalAdapter);

            hospitalPopup = new ActionPopup.Builder(activity)
                    .setContentView(contentView)
                    .setSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();
            // Activity未结束时才显示
            if (!activity.isFinishing()) {
                // Showing a popup on a finishing activity would fail, so it is skipped then.
                hospitalPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

            }
        }

        /**
         * 医院列表点击事件
         */
        private void onHospitalClicked(int position) {
            // currentHospital is assigned only once the user confirms. onVPNCallBack reads
            // currentHospital rather than a parameter, so it must hold the chosen hospital by then.
            confirmSelectHospital(hospitals.get(position));
        }

        /**
         * 选中医院
         */
        private void confirmSelectHospital(NewHospitalBean hospital) {
            if (hospital == null) {
                Logger.logInfo("confirmSelectHospital ---- hospital == null");
                return;
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setLayoutId(R.layout.view_base_dialog);
            builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
                dialog.dismiss();
                // Disclaimer flag "1" with the account already marked "1" switches directly; flag
                // "1" with the account not yet marked opens the disclaimer; any other flag
                // switches directly. Each direct path sets currentHospital before switching,
                // because the VPN callback reads it.
                if ("1".equals(hospital.getOrganizationConfig().getDisclaimer())) {
                    if ("1".equals(hospital.getUserDataAccount().getIsReadDisclaimer())) {
                        // 已阅读声明，直接切换医院
                        currentHospital = hospital;
                        clearHospitalCache();
                        switchToHospital(hospital);

                    } else {
                        // 显示声明页面
                        disclaimerHospital = hospital;
                        showDisclaimerDialog(hospital);
                    }
                } else {
                    // 清空病人缓存
                    currentHospital = hospital;
                    clearHospitalCache();
                    switchToHospital(hospital);
                }
            });
            builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
            builder.setTitle(CommonUtil.getStringRes(R.string.change_current_hospital));
            builder.setContent(CommonUtil.getStringRes(R.string.change_to) + hospital.getOrgName());
            builder.createMessageDialog().show();
        }

        /**
         * 创建病历
         */
        private void openMedicalRecord() {
            // A blank record in state "0" for the current user is created on the server first.
            MedicalRecordBean record = new MedicalRecordBean();
            record.setUserId(SessionCache.getUserId());
            record.setState("0");
            DialogUtil.showLoading(activity);
            MedicalRecordRepository.getInstance().createMedical(record, new ResultCallback() {

                @Override
                public void onResult(Object object) {
                    DialogUtil.dismissLoading();
                    MedicalRecordBean m = (MedicalRecordBean) object;
                    // The server's new medical id is copied onto the local record, which opens in
                    // creator mode.
                    record.setMedicalId(m.getMedicalId());
                    record.setRECORD_MODE(MedicalRecordBean.CREATER_MODE);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("medicalRecordBean", record);
                    intent.putExtras(bundle);
                    intent.setClass(activity, MedicalRecordActivity.class);
                    activity.startActivity(intent);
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
         * 打开关联医院
         */
        private void openAssociatedHospital() {
            Intent intent = new Intent();
            intent.setClass(activity, AssociatedHospitalActivity.class);
            activity.startActivity(intent);
            // This activity finishes after starting the next one, so the hospital restore check in
            // finish runs.
            activity.finish();
        }

        /**
         * 打开自定义病历列表
         */
        private void openCustomRecordList() {
            Intent intent = new Intent();
            intent.setClass(activity, CustomRecordListActivity.class);
            activity.startActivity(intent);
        }

        /**
         * 关闭弹出框
         */
        private void dismissHospitalPopup() {
            if (hospitalPopup != null && hospitalPopup.isShowing()) {
                hospitalPopup.dismiss();
            }
        }

        /**
         * 显示声明界面
         */
        private void showDisclaimerDialog(NewHospitalBean hospital) {
            if (hospital == null) {
                Logger.logInfo("showDisclaimerDialog ---- hospital == null");
                return;
            }
            View contentView = LayoutInflater.from(activity).inflate(R.layout.disclaimer_popup_window, null);
            TextView disclaimer = (TextView) contentView.findViewById(R.id.tv_disclaimer);
            disclaimerCheck = (ImageView) contentView.findViewById(R.id.iv_read_disclaimer);
            cancelDisclaimerText = (TextView) contentView.findViewById(R.id.tv_cancel_disclaimer);
            okDisclaimerText = (TextView) contentView.findViewById(R.id.tv_ok_disclaimer);

            // 设置内容
            String disclaimerContent = hospital.getOrganizationConfig().getDisclaimerContent();
            // Falls back to the built-in disclaimer text when the hospital has none configured.
            if (CommonUtil.isEmpty(disclaimerContent)) {
                UiHelper.setTextViewValue(disclaimer, CommonUtil.getStringRes(R.string.hospital_declare_str));
            } else {
                UiHelper.setTextViewValue(disclaimer, disclaimerContent);
            }
            // 绑定点击事件
            disclaimerCheck.setOnClickListener(v -> toggleDisclaimerRead());
            cancelDisclaimerText.setOnClickListener(v -> dismissDisclaimer());
            okDisclaimerText.setOnClickListener(v -> onDisclaimerAccepted());

            // A new popup is built only when none is showing, and only then is the checkbox state
            // reset.
            if (disclaimerPopup == null || !disclaimerPopup.isShowing()) {
                agreed = false;
                disclaimerPopup = new ActionPopup.Builder(activity)
                        .setContentView(contentView)
                        .setSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        .setDimAmount(0.0f)
                        .setAnimationStyle(R.style.AnimUp)
                        .build();
                disclaimerPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }

        /**
         * 点击同意
         */
        private void onDisclaimerAccepted() {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            }
            // Follows the same switch order as the direct path in confirmSelectHospital, and the
            // read flag is saved after the switch starts.
            currentHospital = disclaimerHospital;
            clearHospitalCache();
            switchToHospital(currentHospital);
            // 保存医院同意声明
            saveDisclaimerRead(currentHospital);
        }

        /**
         * 保存医院同意声明
         */
        private void saveDisclaimerRead(NewHospitalBean hospital) {
            String userId = hospital.getUserDataAccount().getUserId();
            String orgCode = hospital.getOrgCode();
            // When the box was not ticked, the hospital is still switched but nothing is saved, so
            // the disclaimer appears again on the next choice of this hospital.
            if (agreed) {
                HospitalRepository.getInstance().modifyDataAccount(
                        userId,
                        orgCode,
                        "1"
                );
            }
        }

        /**
         * 切换是否已阅读声明
         */
        private void toggleDisclaimerRead() {
            // A new disclaimer popup starts with `agreed` false, as it shows the box. The OK button
            // is enabled only while it is true.
            agreed = !agreed;
            // The checkbox icon, the OK button's enabled state and its color all follow the one
            // flag.
            disclaimerCheck.setImageResource(agreed ? R.drawable.ic_check_blue_12 : R.drawable.ic_circle_grey_12);
            okDisclaimerText.setEnabled(agreed);
            UiHelper.setTextColorRes(okDisclaimerText, agreed ? R.color.common_font_blue : R.color.common_font_gray);
        }

        /**
         * 关闭声明界面
         */
        private void dismissDisclaimer() {
            if (disclaimerPopup != null && disclaimerPopup.isShowing()) {
                disclaimerPopup.dismiss();
            }
        }

        /**
         * 展示 科室列表
         */
        private void showDepartmentPopup(NewHospitalBean hospital) {
            // Built only once, so the logo and heading come from the first hospital passed here;
            // later hospitals reuse them until updateDepartmentTitle rewrites the heading when
            // departments arrive.
            if (departmentPopup == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.department_popup_window, null);
                ImageView hospitalIcon = (ImageView) contentView.findViewById(R.id.iv_hospital_logo);
                hospitalTitle = (TextView) contentView.findViewById(R.id.tv_hospital_title);
                ImageView departmentBack = (ImageView) contentView.findViewById(R.id.iv_department_back);
                departmentList = (ListView) contentView.findViewById(R.id.lv_dept_popup_list);
                LinearLayout noContextView = (LinearLayout) contentView.findViewById(R.id.ll_department_list_no_context_view);

                departmentList.setEmptyView(noContextView);
                departmentBack.setOnClickListener(v -> dismissDepartmentPopup());
                departmentList.setOnItemClickListener((parent, view, position, id) -> onDepartmentClicked(position));

                if (departmentAdapter == null) {
                    departmentAdapter = new DepartmentListAdapter(activity, departments, R.layout.item_department);
                }
                departmentList.setAdapter(departmentAdapter);

                String logoUrl = hospital.getLogoUrl();
                if (!CommonUtil.isEmpty(logoUrl)) {
                    UiHelper.loadImageWithPlaceholder(logoUrl, hospitalIcon, R.drawable.ic_hospital_defalut);
                } else {
                    hospitalIcon.setImageResource(R.drawable.ic_hospital_defalut);
                }
                UiHelper.setTextViewValue(hospitalTitle, hospital.getOrgName());
                departmentPopup = new ActionPopup.Builder(activity)
                        .setContentView(contentView)
                        .setSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        .setDimAmount(0.8f)
                        .setAnimationStyle(R.style.AnimUp)
                        .build();

            }
            // Shown only when not already showing, so repeated clicks do not stack popups.
            if (!departmentPopup.isShowing()) {
                departmentPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }

        /**
         * 科室列表点击事件
         */
        private void onDepartmentClicked(int position) {

            // Every tab is emptied first so the previous department's patients disappear at once.
            clearPatientLists();
            patientDepartment = departments.get(position);
            // 缓存选中的科室
            if (!isSelectRecord) {
                CacheUtil.writeObjectToCache(patientDepartment, "show_patient_department");
            }
            // Logged with operation code 5.
            UserBehaviorRecorder.recordOperation(5, patientDepartment.toString());
            dismissDepartmentPopup();
            // Run on the empty lists to update the department heading before the new patients
            // load.
            filterPatients();

            // 加载病人列表
            loadPatientsByDepartment(currentHospital, patientDepartment == null ? "" : patientDepartment.getDepCode());

        }

        /**
         * 关闭科室列表
         */
        private void dismissDepartmentPopup() {
            if (departmentPopup != null && departmentPopup.isShowing()) {
                departmentPopup.dismiss();
            }

        }

        /**
         * 清空科室列表
         */
        private void clearDepartments() {
            // Emptied in place so the adapter sees the change without being rebound.
            if (departments != null) {
                departments.clear();
                if (departmentAdapter != null) {
                    departmentAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * 设置科室信息
         */
        public void setDepartments(List<PatientDepartmentBean> list, NewHospitalBean hospitalBean) {
            // Empty or null input leaves the current-department flags and the heading unchanged
            // and only empties the list.
            departments.clear();
            if (list != null && list.size() > 0) {
                departments.addAll(list);
                updateCurrentDepartmentFlags();
                updateDepartmentTitle(hospitalBean, list);
            } else {
                Logger.logInfo("加载科室列表，返回数据为空");
            }

            // departmentAdapter must exist already, since showDepartmentPopup creates it.
            departmentAdapter.setItems(departments);

        }

        /**
         * 标记当前选中的科室
         */
        private void updateCurrentDepartmentFlags() {
            // Nothing is marked until a department has been chosen.
            if (departments == null || departments.size() < 1 || patientDepartment == null) {
                return;
            }
            for (PatientDepartmentBean department : departments) {
                // The chosen department gets "1" and every other department gets "0", so only one
                // row is marked current.
                if (patientDepartment.getDepCode().equals(department.getDepCode())) {
                    department.setIsCurrentDepartment("1");
                } else {
                    department.setIsCurrentDepartment("0");
                }
            }
        }

        /**
         * 设置标题
         */
        private void updateDepartmentTitle(NewHospitalBean hospitalBean, List<PatientDepartmentBean> departmentBeanList) {
            int depSum = 0;
            int patientSum = 0;
            for (PatientDepartmentBean departmentBean : departmentBeanList) {
                String deptCode = departmentBean.getDepCode();
                // Only departments with a non-empty code not starting with "GZBR" count. For
                // example, codes A with 12 patients, B with 3, GZBR01 with 5 and an empty code
                // with 2 give 2 departments and 15 patients.
                if (!CommonUtil.isEmpty(deptCode) && !deptCode.startsWith("GZBR")) {
                    depSum++;
                    patientSum += departmentBean.getPatientNum();
                }
            }

            // Built as org name, four spaces, department count with "科室", two spaces, patient
            // count with "人".
            String title = hospitalBean.getOrgName() + "    " + depSum + "科室" + "  " + patientSum + "人";
            UiHelper.setTextViewValue(hospitalTitle, title);
        }

        /**
         * 显示需要重新认证的弹出框
         */
        private void showReAssociatePopup(NewHospitalBean hospital) {

            View contentView = LayoutInflater.from(activity).inflate(R.layout.re_associated_hospital, null);
            ImageView associatedClose = (ImageView) contentView.findViewById(R.id.iv_associated_close);
            ImageView hospitalIcon = (ImageView) contentView.findViewById(R.id.iv_hospital_icon);
            titleTip = (TextView) contentView.findViewById(R.id.tv_title_tip);
            TextView hospitalName = (TextView) contentView.findViewById(R.id.tv_hospital_name);
            TextView account = (TextView) contentView.findViewById(R.id.tv_account);
            TextView tvConfig = (TextView) contentView.findViewById(R.id.tv_config);
            passwordInput = (EditText) contentView.findViewById(R.id.et_hospital_password);

            hospitalName.setText(hospital.getOrgName());
            account.setText("账号：" + hospital.getUserDataAccount().getDataAccount());
            associatedClose.setOnClickListener(v -> dismissReAssociatePopup());

            // An empty password only shows a toast; otherwise the password is checked against
            // currentHospital, not against the hospital this popup was built for.
            tvConfig.setOnClickListener(v -> {
                if (CommonUtil.isEmpty(passwordInput.getText().toString())) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
                } else {
                    verifyCdsPassword(currentHospital);
                }
            });

            String logoUrl = hospital.getLogoUrl();
            if (!CommonUtil.isEmpty(logoUrl)) {
                UiHelper.loadImageWithPlaceholder(logoUrl, hospitalIcon, R.drawable.ic_hospital_defalut);
            } else {
                hospitalIcon.setImageResource(R.drawable.ic_hospital_defalut);
            }
            reAuthPopup = new ActionPopup.Builder(activity)
                    .setContentView(contentView)
                    .setSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();
            // Activity未结束时才显示
            if (!activity.isFinishing()) {
                reAuthPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }

        }

        /**
         * 验证密码
         */
        private void verifyCdsPassword(NewHospitalBean hospitalBean) {
            // The loading dialog opens before the null checks.
            DialogUtil.showLoading(activity, CommonUtil.getStringRes(R.string.on_identify_account));
            if (hospitalBean == null) {
                Logger.logInfo("hospitalBean == null");
                return;
            }
            NewHospitalBean.OrganizationConfigBean organizationConfig = hospitalBean.getOrganizationConfig();
            if (organizationConfig == null) {
                Logger.logInfo("organizationConfig == null");
                return;
            }

            String cdsIp = organizationConfig.getCdsIp();
            int cdsPort = organizationConfig.getCdsPort();
            Boolean thirdParty = organizationConfig.getIsThirdPartyValidation();
            String password = passwordInput.getText().toString();
            String dataAccount = hospitalBean.getUserDataAccount().getDataAccount();
            // Binds the account again against the hospital's CDS address with the typed password;
            // the answer may arrive off the main thread, so the nested callbacks switch back with
            // runOnUiThread.
            CdsManager.getInstance().bindHospital(dataAccount, password, cdsIp, cdsPort, true, thirdParty, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    DialogUtil.dismissLoading();
                    // Only a DoctorBean result goes on. A hospital using third-party validation is
                    // only logged; otherwise the password strength check must pass before the
                    // popup closes and the department step reopens.
                    if (result instanceof DoctorBean) {
                        // 第三方认证，不允许绑定
                        if (thirdParty) {
                            Logger.logInfo("第三方认证，不允许绑定");
                        } else {
                            // 校验密码强度
                            CdsManager.getInstance().checkPasswordStrength(password, new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    Logger.logInfo(result + "");
                                    activity.runOnUiThread(() -> {
                                        Logger.logInfo("校验CDS密码成功");
                                        dismissReAssociatePopup();
                                        onHospitalSwitched(hospitalBean);
                                    });
                                }

                                @Override
                                public void onMessage(String errInfo) {
                                    // A failed strength check is only logged; the
                                    // re-authentication popup stays open.
                                    Logger.logInfo(errInfo);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onMessage(String errInfo) {
                    DialogUtil.dismissLoading();
                    activity.runOnUiThread(() -> {
                        Logger.logInfo("CDS绑定失败提示" + errInfo);
                        titleTip.setTextColor(activity.getResources().getColor(R.color.common_bg_red));
                        // The tip turns red; a message containing "55" is replaced by a fixed
                        // wrong-password prompt, and any other message is shown as it came.
                        if (!errInfo.contains("55")) {
                            titleTip.setText(errInfo);
                        } else {
                            titleTip.setText("请输入正确密码");
                        }
                    });
                }
            });
        }

        /**
         * 关闭弹出框
         */
        private void dismissReAssociatePopup() {
            if (reAuthPopup != null && reAuthPopup.isShowing()) {
                reAuthPopup.dismiss();
            }
        }

        /**
         * 展示筛选界面
         */
        public void showFilterPopup() {
            // Built once and reused, so filter state and button styles persist between openings.
            if (filterPopup == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_window_filter_patient, null);
                filterCancel = (ImageView) contentView.findViewById(R.id.iv_filter_patient_cancel);
                level1Text = (TextView) contentView.findViewById(R.id.tv_filter_patient_level_1);
                level2Text = (TextView) contentView.findViewById(R.id.tv_filter_patient_level_2);
                level3Text = (TextView) contentView.findViewById(R.id.tv_filter_patient_level_3);
                specialText = (TextView) contentView.findViewById(R.id.tv_filter_patient_level_special);
                bedsideText = (TextView) contentView.findViewById(R.id.tv_patient_nursing_bedside);
                onlyTodayText = (TextView) contentView.findViewById(R.id.tv_filter_patient_only_show_today);
                resetText = (TextView) contentView.findViewById(R.id.tv_filter_patient_reset);
                okText = (TextView) contentView.findViewById(R.id.tv_filter_patient_ok);

                filterCancel.setOnClickListener(v -> dismissFilterPopup());
                level1Text.setOnClickListener(v -> {
                    // Each toggle changes filterPatient at once but only restyles the buttons; the
                    // list is filtered again only when OK is pressed, and closing with the cancel
                    // icon keeps the toggled state for next time.
                    filterPatient.setNurseLevelOne(!filterPatient.isNurseLevelOne());
                    refreshFilterButtons();
                });
                level2Text.setOnClickListener(v -> {
                    filterPatient.setNurseLevelTwo(!filterPatient.isNurseLevelTwo());
                    refreshFilterButtons();
                });
                level3Text.setOnClickListener(v -> {
                    filterPatient.setNurseLevelThree(!filterPatient.isNurseLevelThree());
                    refreshFilterButtons();
                });
                specialText.setOnClickListener(v -> {
                    filterPatient.setNurseLevelSpecial(!filterPatient.isNurseLevelSpecial());
                    refreshFilterButtons();
                });
                bedsideText.setOnClickListener(v -> {
                    filterPatient.setBedsidPatient(!filterPatient.isBedsidPatient());
                    refreshFilterButtons();
                });
                onlyTodayText.setOnClickListener(v -> {
                    filterPatient.setOnlyTodayNew(!filterPatient.isOnlyTodayNew());
                    refreshFilterButtons();
                });
                resetText.setOnClickListener(v -> {
                    // Reset also only clears the flags; OK is still needed to show the unfiltered
                    // list.
                    filterPatient.reSetAll();
                    refreshFilterButtons();
                });
                okText.setOnClickListener(v -> {
                    filterPatients();
                    dismissFilterPopup();
                });
                // Styles the buttons from the current filter state before the popup is shown.
                refreshFilterButtons();
                filterPopup = new ActionPopup.Builder(activity)
                        .setContentView(contentView)
                        .setSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        .setDimAmount(0.8f)
                        .setAnimationStyle(R.style.AnimUp)
                        .build();


            }
            if (!filterPopup.isShowing()) {
                filterPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }

        /**
         * 关闭筛选框
         */
        private void dismissFilterPopup() {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
        }

        private void refreshFilterButtons() {
            // A turned-on option gets the blue background and a turned-off option the white one.
            level1Text.setBackgroundResource(filterPatient.isNurseLevelOne() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);
            level2Text.setBackgroundResource(filterPatient.isNurseLevelTwo() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);
            level3Text.setBackgroundResource(filterPatient.isNurseLevelThree() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);
            specialText.setBackgroundResource(filterPatient.isNurseLevelSpecial() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);
            onlyTodayText.setBackgroundResource(filterPatient.isOnlyTodayNew() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);
            bedsideText.setBackgroundResource(filterPatient.isBedsidPatient() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blank_solid_white_stroke);

            // Reset is enabled, and drawn light rather than dark, only while
            // filterPatient.isSelected() is true.
            resetText.setEnabled(filterPatient.isSelected());
            resetText.setTextColor(ContextCompat.getColor(activity, filterPatient.isSelected() ? R.color.common_font_dark_gray: R.color.common_font_white));
            resetText.setBackgroundResource(filterPatient.isSelected() ? R.drawable.shape_white_solid_white_stroke: R.drawable.shape_dark_solid_dark_stroke);
            okText.setBackgroundResource(filterPatient.isSelected() ? R.drawable.shape_blue_solid_blue_stroke: R.drawable.shape_blue_solid_blue_stroke);
        }

        void dismissAllPopups() {
            // Each dismiss method checks for null and for showing, so this works even when some
            // popups were never built.
            dismissReAssociatePopup();
            dismissDepartmentPopup();
            dismissDisclaimer();
            dismissFilterPopup();
            dismissHospitalPopup();
        }


    }
}
