/*
 * Shows a patient's clinical data (records, imaging, orders or prescriptions, lab results and a
 * supplementary page) as fragments that take turns in one container, and can mirror page changes
 * through a same-screen service. readIntent fixes the mode, consultation and CDS version from the
 * launching intent. initView then builds either the consultation top bar or a plain header that
 * opens one page at once. showPage hides every fragment, shows or creates the one for a page code,
 * and records it in currentPage. Tab clicks and the same-screen broadcast receiver both go through
 * showPage, and locally chosen pages are sent back to the bound service through onScreenTask.
 * EventBus delivers VPN login results, battery level and screen-capture URLs; background threads
 * load missing data and then post page codes to uiHandler.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.activity.writeopinion.WriteOpinionActivity;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.ShortNumBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.BatteryReceiver;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.ScreenServiceManager;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.ObjectBox;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.engine.event.ValueHolder;
import com.elviro.annetconsultation.fragment.ConsultationMedicalBaseFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalDoctorAdviceFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalEmrListPdfFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalLisExamineFragment;
import com.elviro.annetconsultation.fragment.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.fragment.LisExamineDetailFragment;
import com.elviro.annetconsultation.fragment.PrescriptionFragment;
import com.elviro.annetconsultation.fragment.customrecorddetail.CustomRecordDetailFragment;
import com.elviro.annetconsultation.fragment.holomedicalother.HoloMedicalOtherFragment;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.samescreen.SameScreenServer;
import com.elviro.annetconsultation.samescreen.SameScreenService;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ClinicalDataCache;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DeviceIdUtils;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.BatteryView;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.FloatButton;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 医疗数据展示
 */
public class ConsultationMedicalMainActivity extends BaseActivity implements View.OnClickListener, ConsultationMedicalBaseFragment.ScreenTaskCallback {

    /**
     * Root layout that the short-number popup is anchored to.
     */
    private LinearLayout mainLayout;
    /**
     * Consultation top bar. initCustomRecordView hides it for custom records,
     * onConfigurationChanged hides it in landscape, and hideMainHeader hides it with an animation.
     */
    private LinearLayout mainHeadLayout;

    /**
     * Plain header used when the consultation top bar is not shown; it holds the title, the back
     * icon and the right icon or text.
     */
    private LinearLayout baseHeadLayout;

    /**
     * Leaves the same-screen meeting; initView and onNewIntent set it to GONE.
     */
    private View exitAvView;
    /**
     * Starts the same-screen link, or toggles it once a service binder exists.
     */
    private View resumeAvView;
    /**
     * Icon and text beside it show whether same-screen mirroring is on or off.
     */
    private ImageView emrRightIcon;
    private TextView emrRightText;
    /**
     * Battery percentage text and gauge, found only in the consultation top-bar branch of initView
     * and updated by onMessageEvent(ValueHolder).
     */
    private TextView powerNumText;
    private BatteryView batteryView;
    /**
     * Floating buttons: write an opinion, open the last screen capture, and request a short
     * number.
     */
    private FloatButton floatButton;
    private FloatButton screenCaptureButton;
    private FloatButton shortNumButton;

    /**
     * Set by showPage; stays null until the first page is shown, which isLisExamineShowing and
     * toggleExamineMode both check.
     */
    private FragmentManager fragmentManager;
    /**
     * Shared by showPage, the page helpers and commitTransaction. showPage opens it, a helper adds
     * or shows one fragment on it, and commitTransaction commits it. fetchPatientData's completion
     * replaces it with its own transaction.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Rebuilt on every showPage. A fragment receives it only when it is first created, so later
     * changes to mode or consultation do not reach fragments that already exist.
     */
    private Bundle fragmentArgs;
    /**
     * Each fragment field below is created on first use and then reused. hideAllFragments hides
     * every one that is non-null.
     */
    private HoloMedicalEmrFragment emrFragment;
    private HoloMedicalEmrListFragment emrListFragment;
    private HoloMedicalEmrListPdfFragment emrListPdfFragment;

    /**
     * Image fragment; it receives this activity as its callback each time it is shown.
     */
    public HoloMedicalPacsFragment pacsFragment;

    /**
     * Doctor advice fragment; used instead of prescriptionFragment unless the patient type is "1".
     */
    private HoloMedicalDoctorAdviceFragment doctorAdviceFragment;
    private PrescriptionFragment prescriptionFragment;
    private HoloMedicalLisExamineFragment lisExamineFragment;
    /**
     * Second PDF list instance, used for exam reports (page 200702); emrListPdfFragment serves
     * records (page 200202).
     */
    private HoloMedicalEmrListPdfFragment examineListPdfFragment;
    private HoloMedicalOtherFragment otherFragment;

    /**
     * Hospital from the intent, or the one loaded by applyHospitalConfig. Its organization code
     * decides whether the record and exam tabs use the PDF list pages.
     */
    private NewHospitalBean hospitalBean;

    /**
     * Kept so showShortNumPopup can refuse to open a second popup while one is showing.
     */
    private ActionPopup shortNumPopup;

    /**
     * Non-null only between acquireWakeLock and releaseWakeLock, so at most one lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Used to register screenTaskReceiver once the same-screen service connects; onDestroy
     * unregisters it.
     */
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Bottom tabs: records, images, orders, lab and other. setClickListeners wires them to
     * onClick.
     */
    private LinearLayout emrLayout;
    private LinearLayout imageLayout;
    private LinearLayout medicalLayout;
    private LinearLayout ljLayout;
    private LinearLayout otherLayout;

    /**
     * Tab underline views that updateTabBackground colours from currentPage.
     */
    private View emrIndicator;
    private View imageIndicator;
    private View medicalIndicator;
    private View ljIndicator;
    private View otherIndicator;

    /**
     * Back arrow in the consultation top bar; it leads to onBackClick.
     */
    private ImageView backIcon3;

    /**
     * Entry type: 1001 records, 1002 images, 1003 lab, 1004 orders, 1005 consultation bar with
     * tabs. readIntent overwrites this value, with 1005 as its default.
     */
    private int medicalType = 1001;
    /**
     * Passed to fragments only in consultationMode 3 or 4.
     */
    private String orgName = "";
    /**
     * showPage also treats 3 and 4 as cloud image modes. readIntent forces 1 whenever a
     * consultation is passed.
     */
    private int consultationMode = 0;//0:mobilePatient展示  1:消息里面的consultation展示
    /**
     * The consultationMode value under which the record pages load patient data themselves through
     * fetchPatientData.
     */
    private static final int MESSAGE_CONSULTATION = 1;
    /**
     * Null when the activity shows the focus patient instead of a consultation; many handlers
     * dereference it only on consultation paths.
     */
    private Consultation consultation = null;
    /**
     * Page code currently shown; -1 before the first page. The record variants 200201 and 200202
     * store 2002, and the exam PDF page 200702 stores 2005, so currentPage only holds -1, 0, 2002,
     * 2004, 2005 or 2006.
     */
    private int currentPage = -1;
    /**
     * Set in onServiceConnected. A non-null value is what onDestroy, resumeScreenSync and
     * onScreenTask use to tell that same-screen is active.
     */
    private SameScreenService.ScreenBinder screenBinder = null;
    /**
     * Snapped slider position for the font dialog: 0, 33, 66 or 100. It starts at 33, the middle
     * size.
     */
    private int fontProgress = 33;
    /**
     * Activity reference used inside callbacks for resources and the loading dialog.
     */
    private Context context = this;
    /**
     * Registered only in the consultation top-bar branch of initView, so onDestroy checks it for
     * null before unregistering.
     */
    private BatteryReceiver batteryReceiver = null;
    /**
     * Decides which data and page variants are used: 2.0 or more selects the list-style record
     * page, and 2.1 or more selects the default lab list request.
     */
    private double cdsVersion = 1.0;
    /**
     * Set by setOrientation when landscape is requested. Cleared in onConfigurationChanged once
     * the orientation is back to portrait. Survives recreation through onSaveInstanceState.
     */
    private boolean fullScreenMode = false;

    /**
     * Last orientation requested through setOrientation; saved and restored with fullScreenMode.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * showPage sets this to true when the consultation's inSameScreen is positive; this class
     * never sets it back to false.
     */
    public static boolean sameScreenActive = false;     //是否处于同屏模式
    //是否学术会议
    private boolean isAcademic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before readIntent, as onCreate requires.
        super.onCreate(savedInstanceState);
        // Must run first: the full-screen flag, initView and the page choice all read
        // consultation, medicalType and cdsVersion.
        readIntent();

        if (null != consultation) {
            // Full screen is applied only when a consultation was passed. It is set before
            // setContentView, as the comment below requires.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 需要在setContentView 前初始化
        setContentView(R.layout.activity_consultation_medical_main);
        // Fetched before anything can bind the same-screen service, since onServiceConnected and
        // onDestroy use it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Restored before initView so the first page is built with the saved mode and
        // orientation.
        if (savedInstanceState != null) {
            // Keys must match the ones written in onSaveInstanceState, including the spelling
            // "isFullScreeMode".
            fullScreenMode = savedInstanceState.getBoolean("isFullScreeMode");
            orientation = savedInstanceState.getInt("mOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initView();

        // Relies on the views found in initView, and it also registers this activity on
        // EventBus exactly once.
        setClickListeners();
        // Runs after initView because it hides mainHeadLayout, which initView looks up.
        initCustomRecordView();
        // For patient type "1", the orders tab is relabelled as prescriptions, matching
        // showPrescriptionPage, which uses PrescriptionFragment for that type.
        if (consultation != null && "1".equals(consultation.getPatientSnoType())) {
            View r = medicalLayout.findViewById(R.id.tv_medicine);
            if (r != null) {
                if (r instanceof TextView) {
                    TextView t = (TextView) r;
                    t.setText("处方");
                }
            }
        }
    }


    /**
     * Called only from setClickListeners, once per onCreate; onDestroy is the matching unregister.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }


    /**
     * Receives the VPN login outcome that applyHospitalConfig waits for when it starts a VPN
     * login. On success it opens the record page with the same organization code and CDS version
     * choice as applyHospitalConfig. A false value is only logged and the loading dialog stays as
     * it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper wrapper) {
        Object value = wrapper.getValue();
        if (value instanceof Boolean) {
            boolean isVPN = (boolean) value;
            Logger.logInfo("VPN连接：" + (isVPN ? "成功！" : "失败！"));
            if (isVPN) {
                DialogUtil.dismissLoading();
                if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                    showPage(200202, true);
                } else if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode())) {
                    showPage(200202, true);
                } else {
                    // Example: cdsVersion 2.1 opens list page 200201; 1.0 opens the older record
                    // page 2002.
                    if (cdsVersion >= 2.0) {
                        showPage(200201, true);
                    } else {
                        showPage(2002, true);
                    }
                }
            }
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    /**
     * Tears down the state built during the session: the EventBus registration, the in-call flag,
     * the same-screen receiver and binding, the wake lock and the battery receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CCPApplication.getInstance().setInVideoCall(false);
        // screenBinder is non-null only after onServiceConnected, which is also where
        // screenTaskReceiver was registered, so unregistering and unbinding are paired with it.
        if (null != screenBinder) {
            localBroadcastManager.unregisterReceiver(screenTaskReceiver);
            unbindService(serviceConnection);
            //当app在同屏服务状态下退出时，直接退出会议
            SameScreenServer.getInstance().setMeetingState(false);
            SameScreenServer.getInstance().setResponseState(false);
        }

        // Does nothing when no lock is held.
        releaseWakeLock();

        // The battery receiver is registered only in the 1005 consultation branch of initView.
        if (null != batteryReceiver) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Returns true while the content container holds a LisExamineDetailFragment, and also when no
     * page has been shown yet, since fragmentManager is still null then. screenTaskReceiver drops
     * same-screen tasks while this is true.
     */
    private boolean isLisExamineShowing() {
        return null != fragmentManager
                ? fragmentManager.findFragmentById(R.id.fl_consultation_medical_content) instanceof LisExamineDetailFragment
                : true;
    }

    /**
     * Custom record consultations (patient type "10") bypass the tabbed pages and show
     * CustomRecordDetailFragment in the content container. Without a consultation it only logs.
     */
    private void initCustomRecordView() {
        if (null == consultation) {
            Logger.logInfo("initCustomRecordView ---- consultation == null");
            return;
        }
        String patientSnoType = consultation.getPatientSnoType();
        //自定义病历类别
        if ("10".equals(patientSnoType)) {
            mainHeadLayout.setVisibility(View.GONE);
            FragmentTransaction customRecordFt = getSupportFragmentManager().beginTransaction();
            CustomRecordDetailFragment customRecordDetailFragment = new CustomRecordDetailFragment();
            Intent intent = getIntent();
            if (null != intent) {
                Bundle args = intent.getExtras();
                if (null != args) {
                    // Reuses the launching intent's extras bundle as the fragment arguments, with
                    // the consultation added. If the intent has no extras, the fragment gets null
                    // arguments.
                    args.putSerializable("consultation", consultation);
                }
                // The fragment is added and committed only when getIntent returns an intent.
                customRecordFt.add(R.id.fl_consultation_medical_content, customRecordDetailFragment);
                customRecordDetailFragment.setArguments(args);
                customRecordFt.commit();
            }
        }
    }

    /**
     * 开启同屏
     */
    private void startSameScreen(Consultation consultation) {
        // Looks up the same-screen server by this device's id. A background task then connects to
        // that server and enters the consultation's room. On a success code it binds
        // SameScreenService, attaches this activity as callback to the record fragment in use,
        // switches the label to on and keeps the CPU awake. The consultation id is passed both as
        // room id and as room key.
        ScreenServiceManager.getInstance().getScreenInfo(DeviceIdUtils.getUniqueId(CCPApplication.getInstance()),
                new ResultCallback() {
                    @Override
                    @SuppressLint("StaticFieldLeak")
                    public void onResult(Object object) {
                        // A null result is only logged here; the instanceof check below then
                        // rejects it too, so a toast is shown in both cases.
                        if (null == object) {
                            Logger.logInfo("同屏服务信息为空 ---- object == null");
                        }
                        if (!(object instanceof ScreenServiceInfoBean)) {
                            Logger.logInfo("同屏服务信息为空 ---- !(object instanceof ScreenServiceInfoBean)");
                            ToastUtil.showToast("同屏服务启动失败");
                            return;
                        }
                        ScreenServiceInfoBean serviceInfo = (ScreenServiceInfoBean) object;
                        new WebServiceTask<Object, Object, String>() {
                            @Override
                            protected void onPreExecute() {
                                DialogUtil.showLoading(ConsultationMedicalMainActivity.this);
                            }

                            @Override
                            protected String doInBackground(Object... params) {
                                // "-1" becomes -1 in onPostExecute, which is treated as a failure.
                                if (null == params) {
                                    return "-1";
                                }
                                Consultation sameScreenConsultation = (Consultation) params[0];
                                Logger.logInfo("同屏会诊信息：" + sameScreenConsultation.toString());
                                SameScreenServer server = SameScreenServer.getInstance();
                                // If the connection fails, the room is never entered and "-1" is
                                // returned.
                                boolean connected = server.startConnectServer(serviceInfo.getIp(),
                                        CommonUtil.toInt(serviceInfo.getPort()), 30, 1000);
                                Logger.logInfo(connected ? "提示：开启同屏成功！" : "提示：开启同屏失败");
                                if (!connected) {
                                    return "-1";
                                }
                                String orgCode = sameScreenConsultation.getOrgCode();
                                String consultationId = sameScreenConsultation.getConsultationId();
                                Logger.logInfo("机构代码：" + orgCode + "\tstrUserID：" + SessionCache.getUserId()
                                        + "\tstrRoomID = strRoomKey ：" + consultationId);
                                int roomResult = server.EnterRemoteRoom(sameScreenConsultation.getOrgCode(),
                                        SessionCache.getUserId(), sameScreenConsultation.getConsultationId(),
                                        sameScreenConsultation.getConsultationId());
                                Logger.logInfo("room:isOk = " + roomResult);
                                // The room result is returned as a string so onPostExecute can
                                // parse it with CommonUtil.toInt.
                                return "" + roomResult;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                DialogUtil.dismissLoading();
                                int resultCode = CommonUtil.toInt(result);
                                // Codes 0, 2 and 3 count as entering the room. Example: a failed
                                // connection returns "-1", which gives -1, so the option_too_fast
                                // toast is shown and nothing is bound.
                                if (resultCode != 0 && 2 != resultCode && 3 != resultCode) {
                                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.option_too_fast));
                                    Logger.logInfo("错误码：" + resultCode);
                                    return;
                                }
                                // Marks the meeting on before binding, so the service sees an
                                // active meeting once onServiceConnected runs.
                                SameScreenServer.getInstance().setMeetingState(true);
                                Intent intent = new Intent(ConsultationMedicalMainActivity.this, SameScreenService.class);
                                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                                // The callback goes to whichever record fragment this hospital and
                                // CDS version use: the PDF list for the two hard-coded
                                // organization codes, the list fragment for CDS 2.0 or later,
                                // otherwise the older record fragment. A fragment not created yet
                                // gets no callback.
                                if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                                    if (null != emrListPdfFragment) {
                                        emrListPdfFragment.setCallback(ConsultationMedicalMainActivity.this);
                                    }
                                } else if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode())) {
                                    if (null != emrListPdfFragment) {
                                        emrListPdfFragment.setCallback(ConsultationMedicalMainActivity.this);
                                    }
                                } else if (null != emrListFragment && cdsVersion >= 2.0) {
                                    emrListFragment.setCallback(ConsultationMedicalMainActivity.this);
                                } else if (null != emrFragment) {
                                    emrFragment.setCallback(ConsultationMedicalMainActivity.this);
                                } else {
                                    Logger.logInfo("cdsVersion：" + cdsVersion);
                                }
                                emrRightIcon.setBackground(context.getResources().getDrawable(R.drawable.annet_display_on_switch_android));
                                emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
                                emrRightText.setTextColor(getResources().getColor(R.color.common_font_blue));
                                // Keeps the CPU awake while mirroring; toggleScreenSync or
                                // onDestroy releases the lock.
                                acquireWakeLock();
                            }
                        }.executeProxy(consultation);
                    }

                    @Override
                    public void onMessage(String msg) {
                        Logger.logInfo(msg);
                        ToastUtil.showToast("同屏服务启动失败，请稍后重试！！！");
                    }
                });
    }

    /**
     * Connects the activity to SameScreenService. On connect it stores the binder, keeps the
     * screen on and starts listening for the service's task broadcasts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logInfo("onServiceDisconnected" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logInfo("ServiceConnection onServiceConnected");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);           //连接上service保持屏幕亮屏
            // From here on screenBinder is non-null, so onScreenTask forwards tasks and
            // resumeScreenSync toggles instead of reconnecting.
            ConsultationMedicalMainActivity.this.screenBinder = (SameScreenService.ScreenBinder) service;
            IntentFilter filter = new IntentFilter();
            filter.addAction("SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE");
            // Unregistering first keeps the receiver from being registered twice if the service
            // connects again.
            ConsultationMedicalMainActivity.this.localBroadcastManager.unregisterReceiver(screenTaskReceiver);
            ConsultationMedicalMainActivity.this.localBroadcastManager.registerReceiver(screenTaskReceiver, filter);

            // Marks the server as responding, the state that toggleScreenSync and
            // refreshScreenSyncState read back.
            SameScreenServer.getInstance().setResponseState(true);
        }
    };
    /**
     * 接收来自同屏服务的指令
     */
    private BroadcastReceiver screenTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null != action && action.equals("SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE")) {
                // The task is read from the "TASK" extra and used without a null check.
                ScreenTask task = (ScreenTask) intent.getSerializableExtra("TASK");
                Logger.logInfo("同屏服务接收处 Tester：" + task.toString());

                // While a lab detail fragment fills the container, or before any page exists,
                // incoming tasks are dropped.
                if (isLisExamineShowing()) {
                    return;
                }

                if (task.getTaskLevel() <= 2) {     //在界面上执行
                    int page = task.getTaskActivityID();

                    // The service speaks in the base page codes, which are mapped to this
                    // hospital's variants. For either hard-coded organization code, 2002 becomes
                    // 200202. For the first of them, 2005 also becomes 200702. Otherwise, with a
                    // consultation and CDS 2.0 or later, 2002 becomes 200201.
                    if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                        if (page == 2002) {
                            page = 200202;
                        } else if (page == 2005) {
                            page = 200702;
                        }
                    } else if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode()) && page == 2002) {
                        page = 200202;
                    } else if (null != consultation && cdsVersion >= 2.0 && page == 2002) {
                        page = 200201;
                    }

                    // currentPage stores 2002 for every record variant, so a mapped 200202 or
                    // 200201 never equals it. showPage is called anyway and the page helper's own
                    // guard returns early. needUpdate is true so the page is not echoed back to
                    // the service.
                    if (currentPage != page) {
                        showPage(page, true);
                    }
                } else {
                    if (taskListeners.size() > 0) {
                        for (int i = 0; i < taskListeners.size(); i++) {
                            //告知需要执行指令的界面
                            taskListeners.get(i).onScreenTask(task);
                        }
                    }
                }
            }
        }
    };
    // 是否即时
    private boolean examineOnTime = true;
    /**
     * 字体大小监听的集合
     */
    private List<FontSizeListener> fontListeners = new ArrayList<>();
    /**
     * 存放监听的集合
     */
    public List<ScreenTaskListener> taskListeners = new ArrayList<>();
    /**
     * URL of the most recent screen capture; openBigImage opens it and stays empty until a capture
     * arrives.
     */
    private String imageUrl = "";

    /**
     * Worker threads started by the tab clicks post a page code here once their data request ends.
     * The page is then shown on the main thread with needUpdate false, so the switch is reported
     * to the same-screen service.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2004:
                    showPage(2004, false);
                    break;
                case 2005:
                    showPage(2005, false);
                    break;
                case 2006:
                    showPage(2006, false);
                    break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the full-screen flag and orientation are saved. Fragment fields start null after
        // recreation, which is why some page helpers remove stale tagged fragments.
        outState.putBoolean("isFullScreeMode", fullScreenMode);
        outState.putInt("mOrientation", orientation);
        super.onSaveInstanceState(outState);
    }

    /**
     * 获取Intent传值
     */
    private void readIntent() {
        // Default extras: medicalType 1005, consultationMode 0, isAcademic false. hospital,
        // consultation and orgName may come back null.
        Intent intent = getIntent();
        medicalType = intent.getIntExtra("medicalType", 1005);
        hospitalBean = (NewHospitalBean) intent.getSerializableExtra("hospital");
        consultationMode = intent.getIntExtra("consultationMode", 0);
        isAcademic = intent.getBooleanExtra("isAcademic", false);
        consultation = (Consultation) intent.getSerializableExtra("consultation");
        orgName = intent.getStringExtra("orgName");

        if (null != consultation) {
            // A passed consultation forces message mode whatever consultationMode was sent, and
            // marks the app as in a video call.
            consultationMode = 1;
            CCPApplication.getInstance().setInVideoCall(true);
            cdsVersion = consultation.getCdsVersion();
        } else {
            // This local shadows the field, so only cdsVersion is taken from the selected
            // hospital; the hospitalBean field keeps the intent value.
            NewHospitalBean hospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();

            if (null != hospitalBean) {
                cdsVersion = hospitalBean.getOrganizationConfig().getCdsVersion();
            }

            CCPApplication.getInstance().setInVideoCall(false);
        }
    }

    /**
     * 初始化底部按钮
     */
    private void setClickListeners() {

        // Only the consultation top-bar views and tabs are wired here. The base header's icons and
        // the floating buttons get their listeners in initView.
        backIcon3.setOnClickListener(this);

        emrLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        medicalLayout.setOnClickListener(this);
        ljLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        exitAvView.setOnClickListener(this);
        resumeAvView.setOnClickListener(this);
        registerEventBus();
    }

    /**
     * 初始化顶部标题栏和底部tabs
     */
    private void initView() {

        // Looks up views, then sets up one of two layouts. The consultation top bar is used for
        // medicalType 1005 with a non-custom consultation; the plain header is used for every
        // other case and shows the page for medicalType at once.
        backIcon3 = findViewById(R.id.iv_back);

        //底部tabs
        emrLayout = findViewById(R.id.ll_con_emr);
        imageLayout = findViewById(R.id.ll_con_image);
        medicalLayout = findViewById(R.id.ll_con_medicine);
        ljLayout = findViewById(R.id.ll_con_flask);
        otherLayout = findViewById(R.id.ll_con_other);
        exitAvView = findViewById(R.id.exit_av);
        resumeAvView = findViewById(R.id.resume_av);
        emrRightIcon = findViewById(R.id.iv_emr_right);
        emrRightText = findViewById(R.id.tv_emr_right);
        floatButton = findViewById(R.id.fb_float_bt);
        shortNumButton = findViewById(R.id.fb_float_short_num);
        // Both floating buttons are wired here regardless of which layout is chosen.
        floatButton.setOnClickListener(this);
        shortNumButton.setOnClickListener(this);

        //底部滑动tabs
        emrIndicator = findViewById(R.id.v_con_emr);
        imageIndicator = findViewById(R.id.v_con_image);
        medicalIndicator = findViewById(R.id.v_con_medicine);
        ljIndicator = findViewById(R.id.v_con_flask);
        otherIndicator = findViewById(R.id.v_con_other);

        initViews();

        mainHeadLayout = findViewById(R.id.ll_consultation_medical_main_head);
        baseHeadLayout = findViewById(R.id.ll_consultation_medical_base_head);
        mainLayout = findViewById(R.id.ll_medical_main);

        screenCaptureButton = findViewById(R.id.fb_float_screen_capture_bt);
        screenCaptureButton.setOnClickListener(this);


        // Patient type "10" is excluded because initCustomRecordView shows its own fragment.
        if (1005 == medicalType && null != consultation
                && !"10".equals(consultation.getPatientSnoType())) {    //底部tab栏
            // Without a hospital from the intent, the organization is loaded by code and
            // applyHospitalConfig runs in the callback. Either way, applyHospitalConfig chooses
            // the first page for this layout.
            if (null == hospitalBean) {
                HospitalRepository.getInstance().loadOrgInfo(consultation.getOrgCode(),
                        new ResultCallback() {
                            @Override
                            public void onResult(Object object) {
                                applyHospitalConfig((NewHospitalBean) object);
                            }

                            @Override
                            public void onMessage(String msg) {
                                Logger.logInfo("getOrgInfo ---- " + msg);
                            }
                        });
            } else {
                applyHospitalConfig(hospitalBean);
            }


            findViewById(R.id.ll_top_bar).setVisibility(View.VISIBLE);

            TextView patientInfo = findViewById(R.id.tv_patient_info);
            batteryView = findViewById(R.id.battery_view);
            powerNumText = findViewById(R.id.tv_power_num);

            // Header text is name, bed (with the suffix CommonUtil adds) and age, joined by
            // spaces.
            patientInfo.setText(consultation.getPatientName() + " " + CommonUtil.appendBedSuffix(consultation.getPatientBedNo()) + " " + consultation.getPatientAge());

            // onMessageEvent(ValueHolder) expects the battery level as an Integer percentage for
            // the views found above.
            batteryReceiver = new BatteryReceiver();
            registerReceiver(batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            exitAvView.setVisibility(View.GONE);
            // The resume button is hidden for consultation type 1 and for academic sessions;
            // otherwise it is shown.
            if (consultation.getCONSULTATION_TYPE() == 1) {
                resumeAvView.setVisibility(View.GONE);
            } else {
                resumeAvView.setVisibility(isAcademic ? View.GONE : View.VISIBLE);
            }
            updateFloatButtonVisibility();

            findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
        } else {
            // Plain header mode: the consultation top bar is hidden and the base header takes its
            // place.
            mainHeadLayout.setVisibility(View.GONE);
            baseHeadLayout.setVisibility(View.VISIBLE);

            baseHeadLayout.setBackgroundResource(R.color.common_bg_gray);
            backIcon.setImageResource(R.drawable.annet_nav_back_black);
            rightIcon.setImageResource(R.drawable.annet_nav_typesize);
            rightIcon.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.GONE);
            emrSummaryLayout.setVisibility(View.VISIBLE);

            backIcon.setOnClickListener(this);
            rightIcon.setOnClickListener(this);

            // Patient info source, in order: the custom-record consultation, else the selected
            // hospital's focus patient, else FocusPatientCache.
            if (null != consultation && "10".equals(consultation.getPatientSnoType())) {
                UiHelper.setTextViewValue(patientName, consultation.getPatientName());
                UiHelper.setBedNameText(patientBedId, consultation.getPatientBedNo());
                UiHelper.setTextViewValue(patientAge, consultation.getPatientAge());
            } else {
                NewHospitalBean hospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
                if (null != hospitalBean) {
                    PatientBean patientBean = hospitalBean.getFocusPatient();
                    if (null != patientBean) {
                        UiHelper.setTextViewValue(patientName, patientBean.getPatientName());
                        UiHelper.setBedNameText(patientBedId, patientBean.getBedNo());
                        UiHelper.setTextViewValue(patientAge, patientBean.getAge());
                    }
                } else {
                    UiHelper.setTextViewValue(patientName, FocusPatientCache.getPatientName());
                    UiHelper.setBedNameText(patientBedId, FocusPatientCache.getBedNo());
                    UiHelper.setTextViewValue(patientAge, FocusPatientCache.getAge());
                }
            }
            // The right icon opens the font dialog (see onBaseRightClick), so it is visible only
            // on the older record page 2002.
            if (1001 == medicalType) {       //会诊病历
                if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                    showPage(200202, true);
                    rightIcon.setVisibility(View.INVISIBLE);
                } else if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode())) {
                    showPage(200202, true);
                    rightIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (cdsVersion >= 2.0) {
                        showPage(200201, true);
                        rightIcon.setVisibility(View.INVISIBLE);
                    } else {
                        showPage(2002, true);
                        rightIcon.setVisibility(View.VISIBLE);
                    }
                }
                UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_emr));
            } else if (1002 == medicalType) {   //会诊影像
                // The image page hides the whole base header.
                showPage(2006, true);
                UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_pacs));
                baseHeadLayout.setVisibility(View.GONE);
            } else if (1004 == medicalType) {  //医嘱
                showPage(2004, true);
                UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_advice));
                setupDoctorAdviceButton();
            } else if (1003 == medicalType) {    //检验
                // For the first hard-coded organization code, lab results use the PDF page 200702.
                // Otherwise the live lab page is shown, and the right text toggles its on-time and
                // per-item views.
                if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                    showPage(200702, true);
                    rightIcon.setVisibility(View.INVISIBLE);
                    UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_examine));
                } else {
                    showPage(2005, true);
                    UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_examine));
                    UiHelper.setTextViewValue(rightText, CommonUtil.getStringRes(R.string.tv_examine_on_time));
                    UiHelper.setTextColorRes(rightText, R.color.common_font_blue);
                    rightText.setVisibility(View.VISIBLE);
                    rightIcon.setVisibility(View.GONE);
                    rightText.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * 应用医院配置
     *
     * @param hospitalBean
     */
    private void applyHospitalConfig(NewHospitalBean hospitalBean) {
        if (null == hospitalBean) {
            return;
        }

        this.hospitalBean = hospitalBean;

        // 设置重要参数
        consultation.setOrgIP(hospitalBean.getOrganizationConfig().getCdsIp());
        // Port and version are stored as strings; consultation.getCdsVersion is then read back as
        // a number.
        consultation.setOrgPort(hospitalBean.getOrganizationConfig().getCdsPort() + "");
        consultation.setCdsVersion(hospitalBean.getOrganizationConfig().getCdsVersion() + "");

        // 配置VPN
        if (hospitalBean.getOrganizationConfig().getIsVpn()) {
            // 如果是VPN网络
            consultation.setIsVpn("1");
            consultation.setVpnIp(hospitalBean.getOrganizationConfig().getVpnIp());
            consultation.setVpnPassword(hospitalBean.getOrganizationConfig().getVpnPassword());
            consultation.setVpnPort(hospitalBean.getOrganizationConfig().getVpnPort());
            consultation.setVpnUser(hospitalBean.getOrganizationConfig().getVpnUsername());
        }
        // 临时保存住CDS Version
        cdsVersion = consultation.getCdsVersion();

        // 切换会议需要清楚以前的数据
        ConsultationCache.reset();
        ClinicalDataCache.clear();

        // A VPN login is started only when this consultation's VPN settings differ from the
        // current ones. In that case the first page is shown later by onVPNCallBack, once the
        // login succeeds.
        if (consultation.getIsVpn() && !CommonUtil.isSameAppConfig(consultation.getVpnIp(), consultation.getVpnPort(),
                consultation.getVpnUser(), consultation.getVpnPassword())) {  //VPN处理
            Logger.logInfo("会诊数据页面切换不同VPN");
            VpnLoginManager.getInstance().login(this, consultation.getVpnIp(), consultation.getVpnPort(),
                    consultation.getVpnUser(), consultation.getVpnPassword());
        } else {
            // The same page choice as onEmrClick, but with needUpdate true, so the first page is
            // not announced to the same-screen service.
            if ("455861990-H".equals(hospitalBean.getOrgCode())) {
                showPage(200202, true);
            } else if ("455942045W".equals(hospitalBean.getOrgCode())) {
                showPage(200202, true);
            } else {
                if (cdsVersion >= 2.0) {
                    showPage(200201, true);
                } else {
                    showPage(2002, true);
                }
            }
        }
        Logger.logSeparator();
    }


    /**
     * 根据权限配置显示医嘱确认按钮
     */
    private void setupDoctorAdviceButton() {
        String isDoctorAdvice = "";
        if (null != hospitalBean) {
            NewHospitalBean.OrganizationConfigBean organizationConfigBean = hospitalBean.getOrganizationConfig();
            if (null != organizationConfigBean) {
                isDoctorAdvice = organizationConfigBean.getIsDoctorAdvice();
            }
        }

        rightText.setVisibility(View.GONE);
        rightIcon.setImageResource(R.drawable.add_press);
        rightIcon.setColorFilter(getResources().getColor(R.color.common_font_dark_gray));
        rightIcon.setVisibility("1".equals(isDoctorAdvice) ? View.VISIBLE : View.INVISIBLE);
        rightIcon.setOnClickListener(this);
    }

    /**
     * 根据需求更新写意见按钮
     */
    private void updateFloatButtonVisibility() {
        if (null == consultation) {
            floatButton.setVisibility(View.GONE);
            shortNumButton.setVisibility(View.GONE);
        } else {
            shortNumButton.setVisibility(View.GONE);
        }

        if (!consultation.isReferralMode()) {
            ArrayList<ConsultationMember> members = consultation.getMembers();
            String applicantUserId = consultation.getApplicant();
            String strOpinion;
            String memberUserId;

            // The applicant never gets the button. A user who is not in the member list keeps
            // whatever visibility the button already had.
            if (!SessionCache.getUserId().equals(applicantUserId)) {    //判断当前用户是不是申请人
                for (ConsultationMember member : members) {
                    memberUserId = member.getUserId();
                    strOpinion = member.getConsultationOpinion();
                    if (SessionCache.getUserId().equals(memberUserId)) {
                        if (CommonUtil.isEmpty(strOpinion)) {
                            floatButton.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            floatButton.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            } else {
                floatButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the battery views in the top bar. Values that are not Integer are ignored. Example:
     * 57 sets "57%" and the gauge to 57.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueHolder event) {
        if (null == event) {
            Logger.logInfo("event == null");
            return;
        }
        Object value = event.getValue();
        if (value instanceof Integer) {
            int power = (int) value;
            UiHelper.setTextViewValue(powerNumText, power + "%");
            if (null != batteryView) {
                batteryView.setPower(power);
            }
        }
    }

    /**
     * 显示页面（隐藏其他的Fragment）
     */
    private void showPage(int index, boolean needUpdate) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        fragmentArgs = new Bundle();
        int inSameScreenStatus = 0;
        if (null != consultation) {
            // Same-screen status for the fragments: 0 without a consultation, 1 for a consultation
            // not in same-screen, 2 when inSameScreen is positive. Example: inSameScreen 3 gives
            // 2.
            inSameScreenStatus = consultation.getInSameScreen() > 0 ? 2 : 1;
            if (consultation.getInSameScreen() > 0)
                sameScreenActive = true;
        }

        if (3 == consultationMode) { //判断是否是云影像
            fragmentArgs.putInt("CLOUD_IMAGE", 3);
            fragmentArgs.putString("orgName", orgName);
        } else if (4 == consultationMode) {
            fragmentArgs.putInt("CLOUD_IMAGE", 4);
            fragmentArgs.putString("orgName", orgName);
        }
        fragmentArgs.putInt("SAMESCREENMODE", inSameScreenStatus);
        fragmentArgs.putSerializable("consultation", consultation);

        // Each helper returns early when its page is already current. An unknown index commits
        // nothing, so the hidden state never takes effect.
        switch (index) {
            case 200201:
                showEmrListPage();
                break;
            case 2002:
                showEmrPage();
                break;
            case 2004:
                showPrescriptionPage();
                break;
            case 200202:
                showLabDetailPage();
                break;
            case 200702:
                showExamineEmrPage();
                break;
            case 2005:
                showLisExaminePage();
                break;
            case 2006:
                showPacsPage();
                break;
            case 0:
                showOtherPage();
                break;
            default:

                break;
        }

        // User-initiated switches pass false so the page reaches the service. Pages driven by the
        // service or first shown on setup pass true.
        if (null != consultation && !needUpdate) {
            sendCurrentTask();
        }
    }

    /**
     * 显示补充
     */
    private void showOtherPage() {
        if (currentPage == 0) {
            Logger.logInfo("已在其它界面，不做更新");
            return;
        }

        if (null == otherFragment) {
            otherFragment = new HoloMedicalOtherFragment();
            otherFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, otherFragment, "0");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(otherFragment);
        }
        commitTransaction();
        currentPage = 0;
        updateTabBackground();
    }

    /**
     * 显示PDF病历列表
     */
    private void showLabDetailPage() {
        if (2002 == currentPage) {
            Logger.logInfo("已在病历界面，不做更新");
            return;
        }

        if (null == emrListPdfFragment) {
            if (consultationMode == MESSAGE_CONSULTATION) { //只在会诊模式拉取数据
                DialogUtil.showLoading((ConsultationMedicalMainActivity) context);
                if (null != consultation) {
                    fetchPatientData();
                } else {
                    Logger.logInfo("会诊对象为空！");
                }
            }

            emrListPdfFragment = new HoloMedicalEmrListPdfFragment();


            // Besides the shared arguments, the PDF list gets the consultation mode and the
            // intent's "comeFrom" extra.
            fragmentArgs.putInt("ConsultationMode", consultationMode);
            Intent intent = getIntent();
            if (null != intent) {
                String comeFrom = intent.getStringExtra("comeFrom");
                fragmentArgs.putString("comeFrom", comeFrom);
            }
            emrListPdfFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListPdfFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrListPdfFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrListPdfFragment);
            commitTransaction();
        }

        currentPage = 2002;
        updateTabBackground();
    }

    /**
     * 填充检查检验报告详情
     */
    private void showExamineEmrPage() {
        if (2005 == currentPage) {
            Logger.logInfo("已在病历界面，不做更新");
            return;
        }

        if (null == examineListPdfFragment) {
            examineListPdfFragment = new HoloMedicalEmrListPdfFragment();


            fragmentArgs.putInt("ConsultationMode", consultationMode);
            Intent intent = getIntent();
            if (null != intent) {
                String comeFrom = intent.getStringExtra("comeFrom");
                fragmentArgs.putString("comeFrom", comeFrom);
            }
            examineListPdfFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, examineListPdfFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(examineListPdfFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(examineListPdfFragment);
            commitTransaction();
        }

        currentPage = 2005;
        updateTabBackground();
    }

    /**
     * 填充检验数据
     */
    private void showLisExaminePage() {
        if (2005 == currentPage) {
            Logger.logInfo("已在检验界面，不做更新");
            return;
        }

        if (null == lisExamineFragment) {
            lisExamineFragment = new HoloMedicalLisExamineFragment();

            fragmentArgs.putBoolean("isException", false);
            lisExamineFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, lisExamineFragment, "2005");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(lisExamineFragment);
        }

        commitTransaction();

        currentPage = 2005;
        updateTabBackground();
    }

    /**
     * 显示医嘱/处方
     */
    private void showPrescriptionPage() {
        if (2004 == currentPage) {
            Logger.logInfo("已在医嘱界面，不做更新");
            return;
        }

        if (null != consultation && "1".equals(consultation.getPatientSnoType())) {
            if (null == prescriptionFragment) {
                prescriptionFragment = new PrescriptionFragment();

                fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("2004");
                if (null != fragment) {
                    fragmentTransaction.remove(fragment);
                }
                fragmentTransaction.add(R.id.fl_consultation_medical_content, prescriptionFragment, "2004");
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.show(prescriptionFragment);
            }
        } else {
            if (null == doctorAdviceFragment) {
                doctorAdviceFragment = new HoloMedicalDoctorAdviceFragment();
                doctorAdviceFragment.setArguments(fragmentArgs);

                fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("2004");
                if (null != fragment) {
                    fragmentTransaction.remove(fragment);
                }
                fragmentTransaction.add(R.id.fl_consultation_medical_content, doctorAdviceFragment, "2004");
                fragmentTransaction.addToBackStack(null);
            } else {
                fragmentTransaction.show(doctorAdviceFragment);
            }
        }

        commitTransaction();

        currentPage = 2004;
        updateTabBackground();
    }

    /**
     * 显示影像资料
     */
    private void showPacsPage() {
        if (2006 == currentPage) {
            Logger.logInfo("已在影像界面，不做更新");
            return;
        }

        if (null == pacsFragment) {
            pacsFragment = new HoloMedicalPacsFragment();
            pacsFragment.setCallback(this);
            pacsFragment.setArguments(fragmentArgs);


            fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("2006");
            if (null != fragment) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.add(R.id.fl_consultation_medical_content, pacsFragment, "2006");
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.show(pacsFragment);

            if (null != pacsFragment) {
                pacsFragment.setCallback(this);
            }
        }

        commitTransaction();

        currentPage = 2006;
        updateTabBackground();
    }

    /**
     * 显示病历
     */
    private void showEmrListPage() {
        if (2002 == currentPage) {
            Logger.logInfo("已在病历界面，不做更新");
            return;
        }

        if (null == emrListFragment) {
            if (consultationMode == MESSAGE_CONSULTATION) { //只在会诊模式拉取数据
                DialogUtil.showLoading((ConsultationMedicalMainActivity) context);
                if (null != consultation) {
                    fetchPatientData();
                } else {
                    Logger.logInfo("会诊对象为空！");
                }
            }

            emrListFragment = new HoloMedicalEmrListFragment();
            emrListFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrListFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrListFragment);
            commitTransaction();
        }

        currentPage = 2002;
        updateTabBackground();
    }

    /**
     * 显示电子病历
     */
    private void showEmrPage() {
        if (2002 == currentPage) {
            Logger.logInfo("已在病历界面，不做更新");
            return;
        }

        if (null == emrFragment) {
            if (consultationMode == MESSAGE_CONSULTATION) { //只在会诊模式拉取数据
                DialogUtil.showLoadingMessage(this, CommonUtil.getStringRes(R.string.commandtools_waiting), true);
                if (null != consultation) {
                    fetchPatientData();
                } else {
                    Logger.logInfo("会诊对象为空！");
                }
            }
            emrFragment = new HoloMedicalEmrFragment();
            emrFragment.setArguments(fragmentArgs);
            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.show(emrFragment);
            commitTransaction();
        } else {
            fragmentTransaction.show(emrFragment);
            commitTransaction();
        }

        currentPage = 2002;
        updateTabBackground();
    }

    /**
     * 提交transaction
     */
    private void commitTransaction() {
        try {
            if (null != fragmentTransaction) {
                fragmentTransaction.commitAllowingStateLoss();
                DialogUtil.dismissLoading();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 拉取病历数据
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchPatientData() {
        // 建立和CDR服务器连接
        CdrApi.startConsultationConn(consultation, null);
        ConsultationCache.loadConsultation(consultation);

        new WebServiceTask<Object, Object, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtil.showLoadingMessage(ConsultationMedicalMainActivity.this,
                        CommonUtil.getStringRes(R.string.on_getting_patient_data));
            }

            @Override
            protected String doInBackground(Object... params) {
                if (null == params) {
                    return "";
                }
                Consultation consultation = (Consultation) params[0];
                // The patient type string becomes an int for the CDS requests.
                int pt = CommonUtil.toInt(consultation.getPatientSnoType());
                int syncCount = loadSyncCount(pt);
                // One retry when none of the four requests succeeded. Example: 0 then 2 returns
                // "2".
                if (syncCount == 0) {
                    syncCount = loadSyncCount(pt);
                }
                return syncCount + "";
            }

            @Override
            protected void onPostExecute(String result) {
                handleResult(result);
            }

            protected void handleResult(String result) {
                int errorCode = CommonUtil.toInt(result);
                // The result is the number of successful requests, 0 to 4, so this branch is taken
                // for every count loadSyncCount can return. 0 shows the load-failed toast but
                // still shows the page.
                if (errorCode < 5) {
                    if (errorCode == 0) {
                        // 失败
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.data_load_fail));
                    } else {
                        // 成功
                        Logger.logInfo("数据加载成功");
                    }
                    // The record tab is made current directly, without going through showPage.
                    emrIndicator.setBackgroundColor(getResources().getColor(R.color.common_bg_blue));
                    currentPage = 2002;
                    // A new transaction replaces the shared field, since the one from showPage was
                    // already committed.
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    hideAllFragments(fragmentTransaction);

                    // The same fragment choice as the record tab: PDF list for the two hard-coded
                    // organization codes, the list fragment for CDS 2.0 or later, else the older
                    // record fragment. Each is created here only if the page helper has not
                    // already done so.
                    if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode())
                            || null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
                        if (null == emrListPdfFragment) {
                            emrListPdfFragment = new HoloMedicalEmrListPdfFragment();


                            fragmentArgs.putInt("ConsultationMode", consultationMode);
                            Intent intent = getIntent();
                            if (null != intent) {
                                String comeFrom = intent.getStringExtra("comeFrom");
                                fragmentArgs.putString("comeFrom", comeFrom);
                            }
                            emrListPdfFragment.setArguments(fragmentArgs);
                            fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListPdfFragment);
                            fragmentTransaction.addToBackStack(null);
                        }
                    } else {
                        if (cdsVersion >= 2.0) {
                            if (null == emrListFragment) {
                                emrListFragment = new HoloMedicalEmrListFragment();
                                emrListFragment.setArguments(fragmentArgs);
                                fragmentTransaction.add(R.id.fl_consultation_medical_content, emrListFragment);
                                fragmentTransaction.addToBackStack(null);
                            }
                        } else {
                            if (null == emrFragment) {
                                emrFragment = new HoloMedicalEmrFragment();
                                emrFragment.setArguments(fragmentArgs);
                                fragmentTransaction.add(R.id.fl_consultation_medical_content, emrFragment);
                                fragmentTransaction.addToBackStack(null);
                            }
                        }
                    }

                    try {
                        // Shows the first non-null of PDF list, list and older record fragment.
                        // Only one is created for a given hospital and version, so this is the one
                        // just chosen.
                        fragmentTransaction.show(null != emrListPdfFragment ? emrListPdfFragment
                                : null != emrListFragment ? emrListFragment : emrFragment);
                        commitTransaction();
                        updateTabBackground();
                    } catch (Exception e) {
                        Logger.logInfo("commitAllowingStateLoss Exception=" + e.getMessage());
                        e.printStackTrace();
                    }
                    DialogUtil.dismissLoading();
                } else {
                    ToastUtil.showToast("enter sameScreen Room fail..." + errorCode);
                }
            }
        }.executeProxy(consultation);
    }

    /**
     * 加载病历、检验、医嘱、PACS数据，返回请求成功的项数
     *
     * @param patientType 患者类型
     */
    protected int loadSyncCount(int patientType) {
        String starTime = "";
        CdsRequester cdsRequester = CdsRequester.getInstance();

        CDSRequestResult resultEmr = null;
        // CDS 2.0 or later requests the record list; older versions request all records for the
        // patient type.
        if (cdsVersion >= 2.0)
            resultEmr = cdsRequester.getEmrList(starTime, 1);
        else
            resultEmr = cdsRequester.getAllEmr(patientType, starTime, 1);
        boolean flagEmr = resultEmr.isRequestSuccess();

        CDSRequestResult resultLisAllInfo = null;
        // CDS 2.1 or later requests the default lab list instead of the older lab data call.
        if (cdsVersion >= 2.1) {
            resultLisAllInfo = cdsRequester.getLabListDefault(1);
        } else
            resultLisAllInfo = cdsRequester.getLisData(patientType, starTime, 1);
        boolean flagLisAllInfo = resultLisAllInfo.isRequestSuccess();

        CDSRequestResult resultDoctorAdvice = cdsRequester.getDoctorAdvice(patientType, starTime, 1);
        boolean flagDoctorAdvice = resultDoctorAdvice.isRequestSuccess();

        CDSRequestResult resultPacsReport = cdsRequester.getPacsReport(patientType, starTime, 1);
        boolean flagPacsReport = resultPacsReport.isRequestSuccess();

        int ret = 0;
        // 电子病历
        if (flagEmr) {
            ret += 1;
        } else
            Logger.logInfo("获取电子病历数据失败！！！");
        // 检验数据
        if (flagLisAllInfo) {
            ret += 1;
        } else
            Logger.logInfo("获取检验数据失败！！！");
        // 医嘱
        if (flagDoctorAdvice) {
            ret += 1;
        } else
            Logger.logInfo("获取医嘱数据失败！！！");
        // PACS
        if (flagPacsReport) {
            ret += 1;
        } else
            Logger.logInfo("获取PACS数据失败！！！");

        return ret;
    }


    /**
     * onScreenTaskListener of sameScreenService
     */
    public interface ScreenTaskListener {
        void onScreenTask(ScreenTask task);
    }

    /**
     * 通知字体大小监听
     *
     * @param size 字体大小
     */
    public void notifyFontSize(final int size) {
        for (FontSizeListener fontSizeListener : fontListeners) {
            fontSizeListener.onFontSizeChanged(size);
        }
    }


    /**
     * 告知当前的同屏布局
     */
    private void sendCurrentTask() {
        String[] keys = new String[]{consultation.getPatientSno()};
        ScreenTask currentTask = new ScreenTask(0, 2, keys, currentPage, 0);
        onScreenTask(currentTask);  //发送给同屏服务
    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    public void hideAllFragments(FragmentTransaction transaction) {
        if (null != emrFragment) {
            transaction.hide(emrFragment);
        }
        if (null != emrListFragment) {
            transaction.hide(emrListFragment);
        }
        if (null != pacsFragment) {
            transaction.hide(pacsFragment);
        }
        if (null != doctorAdviceFragment) {
            transaction.hide(doctorAdviceFragment);
        }
        if (null != lisExamineFragment) {
            transaction.hide(lisExamineFragment);
        }
        if (null != examineListPdfFragment) {
            transaction.hide(examineListPdfFragment);
        }
        if (null != prescriptionFragment) {
            transaction.hide(prescriptionFragment);
        }
        if (null != emrListPdfFragment) {
            transaction.hide(emrListPdfFragment);
        }
        if (null != otherFragment) {
            transaction.hide(otherFragment);
        }
    }

    /**
     * Single click handler for the tabs, the floating buttons, the top-bar back arrow and the base
     * header's back icon, right icon and right text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_con_emr:
                onEmrClick();
                break;
            case R.id.ll_con_image:
                onImageClick();
                break;
            case R.id.ll_con_medicine:
                onMedicineClick();
                break;
            case R.id.ll_con_flask:
                onFlaskClick();
                break;
            case R.id.ll_con_other:
                onOtherTabClick();
                break;
            case R.id.exit_av:
                onExitAvClick();
                break;
            case R.id.resume_av:
                resumeScreenSync();
                break;

            case R.id.fb_float_bt:
                writeOpinion();
                break;
            case R.id.fb_float_screen_capture_bt:
                openBigImage();
                break;
            case R.id.fb_float_short_num:
                requestShortNum();
                break;
            case R.id.iv_back:
                onBackClick();
                break;
            case R.id.iv_basehead_back:
                onBaseBackClick();
                break;
            case R.id.iv_basehead_right:
                onBaseRightClick();
                break;
            case R.id.tv_basehead_right_text:    // 检验即时/非即时显示切换
                toggleExamineMode();
                break;
            default:
                break;
        }
    }

    /**
     * 申请短码
     */
    private void requestShortNum() {
        ConsultationManager.getInstance().saveShortNumber(consultation.getConsultationId(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object instanceof ShortNumBean) {
                    ShortNumBean shortNumBean = (ShortNumBean) object;
                    // 显示短码
                    showShortNumPopup(shortNumBean.getId());
                }
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo(msg);
                ToastUtil.showToast("获取短码失败，请稍后重试！");
            }
        });
    }

    /**
     * 显示短码
     *
     * @param shortNum
     */
    private void showShortNumPopup(String shortNum) {
        if (null != shortNumPopup && shortNumPopup.isShowing()) {
            return;
        }

        if (CommonUtil.isEmpty(shortNum)) {
            return;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.short_num_popup_window, null);
        RelativeLayout rlRoot = (RelativeLayout) contentView.findViewById(R.id.rl_short_num_root);
        TextView tvShortNum = (TextView) contentView.findViewById(R.id.tv_short_num);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        UiHelper.setTextViewValue(tvShortNum, shortNum);
        UiHelper.setTextViewValue(tvShortNum, shortNum);
        shortNumPopup = new ActionPopup.Builder(context).setContentView(contentView).setSize(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT).setDimAmount(0.8f).setAnimationStyle(R.style.AnimUp).build();

        shortNumPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);

        rlRoot.setOnClickListener((v) -> shortNumPopup.dismiss());
    }

    /**
     * 恢复同屏
     */
    private void resumeScreenSync() {
        // 如果有同屏连接，则切换状态
        if (null != screenBinder) {
            toggleScreenSync();
        } else {
            // 如果没有同屏连接，则开启同屏
            startSameScreen(consultation);
        }
    }

    /**
     * 退出同屏
     */
    private void onExitAvClick() {
        if (3 == consultation.getInSameScreen()) {
            //关闭会议
            SameScreenServer.getInstance().setMeetingState(false);
            finish();
        } else {
            if (CCPApplication.getInstance().isAvActivityShowing()) {
                showExitDialog();
            } else {
                finish();
            }
        }
        //暂停同屏
        SameScreenServer.getInstance().setResponseState(false);
    }

    /**
     * 历史检验
     */
    private void onFlaskClick() {
        UserBehaviorRecorder.recordOperation(28);

        if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
            showPage(200702, false);
        } else {
            //判断是否请求过获取检验数据
            if (CommonUtil.isEmpty(ClinicalDataCache.getExamineList()) &&
                    CommonUtil.isEmpty(ClinicalDataCache.getLisReport())) {
                DialogUtil.showLoadingMessage(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), true);
                //请求检验数据
                new Thread(() -> {
                    CdsRequester cdsRequester = CdsRequester.getInstance();
                    CDSRequestResult resultLisAllInfo = null;
                    if (cdsVersion >= 2.1)
                        resultLisAllInfo = cdsRequester.getLabListDefault(1);
                    else
                        resultLisAllInfo = cdsRequester.getLisData(2, "", 1);
                    // The page is queued before the success flag is stored; both run on the worker
                    // thread.
                    uiHandler.sendEmptyMessage(2005);
                    ClinicalDataCache.setFlagM(resultLisAllInfo.isRequestSuccess());
                }).start();
            } else {
                showPage(2005, false);
            }
        }
    }

    /**
     * 显示补充
     */
    private void onOtherTabClick() {
        showPage(0, false);
    }

    /**
     * 医嘱
     */
    private void onMedicineClick() {
        //判断是否请求过获取医嘱数据
        if (CommonUtil.isEmpty(ClinicalDataCache.getDoctorAdvice())) {
            DialogUtil.showLoadingMessage(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), true);
            //请求医嘱数据
            new Thread(() -> {
                UserBehaviorRecorder.recordOperation(27);
                CDSRequestResult cdsRequestResult = CdsRequester.getInstance().getDoctorAdvice(2, "", 1);
                uiHandler.sendEmptyMessage(2004);
                ClinicalDataCache.setFlagL(cdsRequestResult.isRequestSuccess());
            }).start();
        } else {
            showPage(2004, false);
        }
    }

    /**
     * 影像检查
     */
    private void onImageClick() {
        //判断是否请求过获取pacs数据
        if (CommonUtil.isEmpty(ClinicalDataCache.getPacsReport())) {
            DialogUtil.showLoadingMessage(ConsultationMedicalMainActivity.this, CommonUtil.getStringRes(R.string.commandtools_waiting), true);
            //请求pacs数据
            new Thread(() -> {
                UserBehaviorRecorder.recordOperation(26);
                CDSRequestResult cdsRequestResult = CdsRequester.getInstance().getPacsReport(2, "", 1);
                uiHandler.sendEmptyMessage(2006);
                ClinicalDataCache.setFlagK(cdsRequestResult.isRequestSuccess());
            }).start();
        } else {
            showPage(2006, false);
            ClinicalDataCache.setFlagK(true);

        }
    }

    /**
     * 全景病历（电子病历）
     */
    private void onEmrClick() {
        UserBehaviorRecorder.recordOperation(25);
        if (null != hospitalBean && "455861990-H".equals(hospitalBean.getOrgCode())) {
            showPage(200202, false);
        } else if (null != hospitalBean && "455942045W".equals(hospitalBean.getOrgCode())) {
            showPage(200202, false);
        } else if (cdsVersion >= 2.0) {
            showPage(200201, false);
        } else {
            showPage(2002, false);
        }
    }

    /**
     * Ends the meeting and pauses responses. In message mode, for a same-screen consultation
     * outside an academic session, it opens ChatActivity for the consultation's session before
     * finishing, with that consultation's inSameScreen set to 2.
     */
    private void onBackClick() {
        SameScreenServer.getInstance().setMeetingState(false);
        //暂停同屏
        SameScreenServer.getInstance().setResponseState(false);

        if (consultationMode == 1) {
            if (consultation.getInSameScreen() > 0) {
                if (null != consultation) {
                    // 回到会话列表
                    if (!isAcademic) {
                        Intent intent = new Intent();
                        intent.setClass(this, ChatActivity.class);
                        // 传入上下文
                        Consultation sessionInfo = (Consultation) getIntent().getSerializableExtra("consultation");
                        intent.putExtra("consultation", sessionInfo);
                        // 消息类型
                        intent.putExtra("sessionType", 2);
                        intent.putExtra("sessionId", sessionInfo.getSessionId());
                        // 修改同屏标签回聊天界面
                        sessionInfo.setInSameScreen(2);
                        startActivity(intent);
                    }
                }
            }
        }
        finish();
    }

    /**
     * Back from the plain header: ends the meeting, pauses responses and closes, with no chat
     * navigation.
     */
    private void onBaseBackClick() {
        SameScreenServer.getInstance().setMeetingState(false);
        //暂停同屏
        SameScreenServer.getInstance().setResponseState(false);

        finish();
    }

    /**
     * Right header icon: records open the font dialog, orders open advice confirmation, and other
     * types do nothing.
     */
    private void onBaseRightClick() {
        if (1001 == medicalType) {   //字体修改
            showFontSizeDialog();
        } else if (1004 == medicalType) {  //确认医嘱
            openConfirmAdvice();
        }
    }

    /**
     * 打开医嘱确认界面
     */
    private void openConfirmAdvice() {
        Intent intent = new Intent(this, ConfirmAdviceActivity.class);
        intent.putExtra("hospitalBean", hospitalBean);
        intent.putExtra("showAddAdvice", true);
        startActivity(intent);
    }

    /**
     * Switches the live lab page between its on-time and per-item views and relabels the header
     * text to match. It does nothing before any page has been shown or while no fragment holds tag
     * "2005".
     */
    private void toggleExamineMode() {
        if (null == fragmentManager) {
            return;
        }

        HoloMedicalLisExamineFragment examineFragment = (HoloMedicalLisExamineFragment)
                fragmentManager.findFragmentByTag("2005");
        if (null == examineFragment) {
            return;
        }

        // 切换显示模式
        examineFragment.toggleListVisibility();

        // 更新按钮
        examineOnTime = !examineOnTime;
        UiHelper.setTextViewValue(rightText, examineOnTime
                ? CommonUtil.getStringRes(R.string.tv_examine_on_time)
                : CommonUtil.getStringRes(R.string.tv_examine_on_item));
    }

    /**
     * Opens opinion writing only for consultations that are not in referral mode.
     */
    private void writeOpinion() {
        if (!consultation.isReferralMode()) {
            Intent intent = new Intent(this, WriteOpinionActivity.class);
            intent.putExtra("consultationId", consultation.getConsultationId());
            startActivity(intent);
        } else {
            Logger.logInfo("writeOpinion ---- 会诊才保存会诊意见 ---- " + consultation.toString());
        }
    }

    /**
     * Asks the bound service to flip the server's responding state. The UI changes only if the
     * service accepts. The label, icon and wake lock then follow the server flag, read again after
     * the call. Example: serving true asks for false; if accepted and the flag is now false, the
     * label shows off and the wake lock is released.
     */
    private void toggleScreenSync() {
        Boolean isServing = SameScreenServer.getInstance().getIsSameScreenServerIng();

        if (null == screenBinder || screenBinder.setResponseState(!isServing)) {
            if (SameScreenServer.getInstance().getIsSameScreenServerIng()) {
                // 显示同屏
                UserBehaviorRecorder.recordOperation(37, "全景病历");
                emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
                emrRightText.setTextColor(getResources().getColor(R.color.common_font_blue));
                emrRightIcon.setBackground(context.getResources().getDrawable(R.drawable.annet_display_on_switch_android));
                acquireWakeLock();
            } else {
                // 取消同屏,指令发送成功
                UserBehaviorRecorder.recordOperation(38, "全景病历");
                emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_close));
                emrRightText.setTextColor(getResources().getColor(R.color.common_font_gray));
                emrRightIcon.setBackground(context.getResources().getDrawable(R.drawable.annet_display_off_switch_android));
                releaseWakeLock();
            }
        }
    }

    /**
     * 点亮 屏幕 保持屏幕一直亮着
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (null != pm) {
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getCanonicalName());
                    if (null != wakeLock) {
                        wakeLock.acquire();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e);
        }
    }

    /**
     * 释放 允许屏幕进入休眠状态
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Brings the label and wake lock in line with the server's current state without changing that
     * state; the icon is left as it is. onNewIntent calls it before performing the resume click.
     */
    private void refreshScreenSyncState() {
        if (SameScreenServer.getInstance().getIsSameScreenServerIng()) {
            // 显示同屏 或者 取消同屏发送失败
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_open));
            emrRightText.setTextColor(getResources().getColor(R.color.common_font_blue));
            acquireWakeLock();
        } else {
            // 取消同屏,指令发送成功
            emrRightText.setText(CommonUtil.getStringRes(R.string.screen_sync_state_close));
            emrRightText.setTextColor(getResources().getColor(R.color.common_font_gray));
            releaseWakeLock();
        }
    }

    /**
     * display fontSize dialog
     */
    private void showFontSizeDialog() {
        int grayColor = getResources().getColor(R.color.common_font_gray);
        int blueColor = getResources().getColor(R.color.common_bg_blue);
        final Dialog dialog = new Dialog(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View fontSizeView = layoutInflater.inflate(R.layout.dialog_font_size, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(fontSizeView);

        final TextView tvFontSml = (TextView) fontSizeView.findViewById(R.id.tv_font_sml);
        final TextView tvFontBig = (TextView) fontSizeView.findViewById(R.id.tv_font_big);
        final TextView tvFontMid = (TextView) fontSizeView.findViewById(R.id.tv_font_mid);
        final TextView tvFontVerrBig = (TextView) fontSizeView.findViewById(R.id.tv_font_verybig);
        final Set<TextView> fontSet = new HashSet<>();
        fontSet.add(tvFontSml);
        fontSet.add(tvFontMid);
        fontSet.add(tvFontBig);
        fontSet.add(tvFontVerrBig);

        final SeekBar sbFontSize = (SeekBar) fontSizeView.findViewById(R.id.sb_font_size);

        View.OnClickListener clickListener = (view) -> {
            switch (view.getId()) {
                case R.id.tv_font_sml:
                    sbFontSize.setProgress(0);
                    break;
                case R.id.tv_font_mid:
                    sbFontSize.setProgress(33);
                    break;
                case R.id.tv_font_big:
                    sbFontSize.setProgress(66);
                    break;
                case R.id.tv_font_verybig:
                    sbFontSize.setProgress(100);
                    break;
            }
        };

        for (TextView f : fontSet) {
            f.setOnClickListener(clickListener);
        }

        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Moves the thumb back onto the stored snap point when the drag ends.
                seekBar.setProgress(fontProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                TextView tf = null;
                int newFontAttr = 0;
                int newProgress = fontProgress;
                if (progress < 16) {
                    tf = tvFontSml;
                    newFontAttr = 14;
                    newProgress = 0;
                } else if (progress < 50) {
                    tf = tvFontMid;
                    newFontAttr = 16;
                    newProgress = 33;
                } else if (progress < 83) {
                    tf = tvFontBig;
                    newFontAttr = 18;
                    newProgress = 66;
                } else {
                    tf = tvFontVerrBig;
                    newFontAttr = 20;
                    newProgress = 100;
                }

                // Only a change of bucket recolours the labels and notifies listeners. Example:
                // moving from 40 to 45 stays in the 33 bucket and does nothing.
                if (newProgress != fontProgress) {
                    for (TextView f : fontSet) {
                        if (f != tf) {
                            f.setTextColor(grayColor);
                        } else {
                            f.setTextColor(blueColor);
                        }
                    }
                    notifyFontSize(newFontAttr);
                    fontProgress = newProgress;
                }
            }
        });

        // Highlights the label of the stored size when the dialog opens. Setting the slider to the
        // same snap point stays in the current bucket, so no listener is notified.
        switch (fontProgress) {
            case 0:
                tvFontSml.setTextColor(blueColor);
                break;
            case 33:
                tvFontMid.setTextColor(blueColor);
                break;
            case 66:
                tvFontBig.setTextColor(blueColor);
                break;
            case 100:
                tvFontVerrBig.setTextColor(blueColor);
                break;
        }
        sbFontSize.setProgress(fontProgress);
        dialog.show();
    }

    /**
     * 退出会议对话框
     */
    private void showExitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            SameScreenServer.getInstance().setMeetingState(false);
            CCPApplication.getInstance().exitVideoRoom();
            finish();
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which)
                -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setContent(CommonUtil.getStringRes(R.string.on_av_meeting_ensure_quit));
        CustomDialog dialog = builder.createMessageDialog();
        dialog.show();
    }

    // 改变底部滑动按钮的背景
    private void updateTabBackground() {
        int blueColor = CCPApplication.getInstance().getResources().getColor(R.color.common_bg_blue);
        int headColor = CCPApplication.getInstance().getResources().getColor(R.color.common_base_head);
        emrIndicator.setBackgroundColor(2002 == currentPage ? blueColor : headColor);
        imageIndicator.setBackgroundColor(2006 == currentPage ? blueColor : headColor);
        medicalIndicator.setBackgroundColor(2004 == currentPage ? blueColor : headColor);
        ljIndicator.setBackgroundColor(2005 == currentPage ? blueColor : headColor);
        otherIndicator.setBackgroundColor(0 == currentPage ? blueColor : headColor);
    }

    /**
     * On re-entry to a same-screen consultation in message mode, it shows the resume button, hides
     * the back icon, refreshes the sync label and performs the resume click, which toggles the
     * link or connects it. The new intent's extras are not read, and consultation stays the one
     * from the first launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (consultationMode == MESSAGE_CONSULTATION && consultation.getInSameScreen() > 0) {
            exitAvView.setVisibility(View.GONE);
            resumeAvView.setVisibility(isAcademic ? View.GONE : View.VISIBLE);
            updateFloatButtonVisibility();
            backIcon.setVisibility(View.GONE);
            refreshScreenSyncState();

            resumeAvView.performClick();
        }
        super.onNewIntent(intent);
    }

    /**
     * In full-screen mode back only requests portrait. Otherwise the activity closes unless
     * fragments tagged "2008" and "2005" are both present. In that case the back stack is popped
     * and the lab page is shown again. Every key-up returns true except back in full-screen mode.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {// 拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (fullScreenMode) {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            } else {
                fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(2008 + "");
                Fragment isPdfFragmentShowing = fragmentManager.findFragmentByTag(2005 + "");
                if ((null == fragment) || (null == isPdfFragmentShowing)) {
                    // Both branches close the activity; custom records get no separate handling.
                    if (consultation != null && "10".equals(consultation.getPatientSnoType())) {
                        //自定义病历类拦截返回键
                        finish();
                    } else {
                        finish();
                    }
                } else {
                    fragmentManager.popBackStack();
                    mainHeadLayout.setVisibility(View.VISIBLE);
                    showPage(2005, true);
                    UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.medical_examine));
                }
            }
        }
        return true;
    }

    /**
     * Fragments report their screen tasks here. Tasks are posted to the bound service with the
     * second argument true; while unbound they are dropped.
     */
    @Override
    public void onScreenTask(ScreenTask task) {
        if (null != screenBinder) {
            screenBinder.postTask(task, true);
        }
    }

    /**
     * 添加字体大小监听
     *
     * @param listener listener of fontSize changed listener
     */
    public void addFontSizeListener(FontSizeListener listener) {
        fontListeners.add(listener);
    }

    /**
     * 字体大小变化监听
     */
    public interface FontSizeListener {
        /**
         * 字体大小变化
         *
         * @param fontAttr fontAttr of size
         */
        void onFontSizeChanged(int fontAttr);
    }

    /**
     * Every activity result is passed on to the VPN login manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VpnLoginManager.getInstance().handleActivityResult(requestCode, resultCode);
    }

    /**
     * 以动画隐藏顶部栏
     */
    public void hideMainHeader() {
        Animation animationOut = AnimationUtils.makeOutAnimation(this, false);
        animationOut.setDuration(800);
        mainHeadLayout.startAnimation(animationOut);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainHeadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 获取当前会诊
     *
     * @return
     */
    public Consultation getConsultation() {
        return consultation;
    }

    /**
     * Shows the capture button with the given image and stores the URL for openBigImage; the
     * bitmap argument is not used.
     */
    public void showScreenCapture(final Bitmap bitmap, final String imageUrl) {
        this.imageUrl = imageUrl;
        screenCaptureButton.setVisibility(View.VISIBLE);
        UiHelper.loadImage(imageUrl, screenCaptureButton);
    }

    /**
     * 接收截屏图片消息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ObjectBox event) {
        if (null == event) {
            Logger.logInfo("event == null");
            return;
        }

        if (consultationMode == 0) {
            Logger.logInfo("当前关注病人，不显示截屏消息！！！");
            return;
        }

        Object value = event.getValue();
        if (!(value instanceof String)) {
            return;
        }

        String imageUrl = (String) value;
        if (!CommonUtil.isEmpty(imageUrl)) {
            this.imageUrl = imageUrl;
            screenCaptureButton.setVisibility(View.VISIBLE);
            screenCaptureButton.setScaleType(ImageView.ScaleType.FIT_XY);
            UiHelper.loadImage(imageUrl, screenCaptureButton);
        }
    }

    /**
     * 打开大图
     */
    public void openBigImage() {
        List<String> urls = new ArrayList<>();
        urls.add(imageUrl);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", (ArrayList<String>) urls);

        Intent intent = new Intent();
        intent.setClass(this, ChatBigImgActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * When not in full screen, locks portrait. In full screen, portrait leaves full-screen mode
     * and landscape keeps the full-screen flag; for medicalType 1005 the top bar is shown in
     * portrait and hidden in landscape. Afterwards the image page is requested, which does nothing
     * if it is already current.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logInfo("onConfigurationChanged");

        if (!fullScreenMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                fullScreenMode = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (1005 == medicalType) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mainHeadLayout.setVisibility(View.VISIBLE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mainHeadLayout.setVisibility(View.GONE);
                }
            }
        }

        showPage(2006, true);
    }

    /**
     * Only landscape turns full-screen mode on. Portrait leaves it on until onConfigurationChanged
     * sees the new orientation and clears it.
     */
    public void setOrientation(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullScreenMode = true;
        }
        this.orientation = orientation;
        setRequestedOrientation(orientation);
    }

    /**
     * Chooses the PDF procedure name from the entry type and current page. Example: medicalType
     * 1005 with currentPage 2005 gives the lab detail name; 1004, or 1005 on page 2004, gives the
     * orders name; anything else gives the records name.
     */
    public String getPdfProcName() {
        if (1003 == medicalType ||
                (1005 == medicalType && 200702 == currentPage) ||
                (1005 == medicalType && 2005 == currentPage)) {
            return "PROC_GET_PDF_LABDETAIL";
        } else if (1004 == medicalType ||
                (1005 == medicalType && 2004 == currentPage)) {
            return "PROC_GET_PDF_ZYORDERS";
        } else {
            return "PROC_GET_PDF_EMR";
        }
    }

    /**
     * Back key-down closes any loading dialog and is not passed to the superclass; onKeyUp decides
     * what back does. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.dismissLoading();
            Logger.logInfo("按下了back键   onKeyDown()");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
