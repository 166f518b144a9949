/*
 * Shows a patient's imaging exams as a modality-grouped exam list, a thumbnail strip whose first
 * slot is the report, and a DICOM viewer run by PacsDicomController. When the activity is created,
 * the exam map for the current pacsMode is loaded and ordered by a preferred modality list. The
 * newest exam of the first modality is then selected and its thumbnails are fetched. Each
 * thumbnail load or series pick resets the toggles and builds a new engine through resetPanels and
 * initEngine. When taskCount is 2, selections are mirrored to the other side of a same-screen
 * consultation as ScreenTask objects; incoming tasks replay the same selection paths with posting
 * turned off. Popups handle type and exam switching, downloads, AI analysis behind a simulated
 * upload bar, and screen capture, which is either saved as a patient photo attachment or sent into
 * the consultation chat.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.PacsSmallPicAdapter;
import com.elviro.annetconsultation.adapter.PacsTypeAdapter;
import com.elviro.annetconsultation.adapter.PacsTypeAdapter2;
import com.elviro.annetconsultation.bean.AIDicom;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PACSTopMoreBean;
import com.elviro.annetconsultation.bean.PacsReportInfo;
import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.AiDicomService;
import com.elviro.annetconsultation.engine.PacsDicomController;
import com.elviro.annetconsultation.engine.PhotoApi;
import com.elviro.annetconsultation.engine.event.ObjectBox;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TimMessageSender;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultation.view.ai.AiAnalyzePopup;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HoloMedicalPacsFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {

    private ImageView learnButton;              //学习
    private ImageView commCaptureButton;        //截屏
    private ImageView moreButton;               //更多按钮

    private ActionPopup morePopup;           //更多操作弹窗
    private ImageView moreLineIcon;
    private ImageView moreInfoIcon;
    /**
     * Records the HD-loading state that the cached download popup was built for, so
     * showDownloadPopup can tell when the engine's state has changed and rebuild the popup.
     */
    private boolean downloadPopupHd = false;
    private ActionPopup downloadPopup;       //下载原图弹窗
    private ActionPopup typePopup;           //影像检查弹窗
    private ActionPopup uploadPopup;         //AI上传弹窗
    private ActionPopup capturePopup;        //截屏确认弹窗
    private Bitmap captureBitmap;
    /**
     * Each of the two work handlers posts onto its own HandlerThread, created in initHandlers.
     * Both stay null until onActivityCreated, and their loopers are quit in onDestroyView.
     */
    public Handler workHandler;
    public Handler secondWorkHandler;
    private View rootView;                     //当前fragment的视图

    private ImageView downloadButton;          //大图-下载原图
    private ImageView showLineButton;          //大图-显示定位线
    private ImageView showInfoButton;          //大图-显示图像信息
    private ImageView scrawlButton;            //大图-涂鸦标记
    private ImageView captureButton;           //大图-截屏按钮

    private LinearLayout upLayout;  //上面的布局
    private ImageView backButton;    //返回
    private HorizontalListView bottomListView;//底部小图列表
    private PacsSmallPicAdapter smallPicAdapter;//底部小图适配器
    private LinearLayout headLayout;

    private LinearLayout centerLayout;
    private LinearLayout loadingLayout;
    private ImageView bottomAiModeButton;
    private TextView errorInfoText;

    /**
     * AI nodes keyed by slice index, filled from the asset parse or the inference popup. The map
     * outlives engine rebuilds, and refreshAiNodes hands each new engine a copy of it.
     */
    private LinkedHashMap<Integer, Node> sliceNodes = new LinkedHashMap<>();

    //顶部操作按钮流
    private ImageView aiModeButton;               // 顶部按钮-AI智能
    private LinearLayout topTypeLayout;           // 顶部按钮-弹出影像类别
    private LinearLayout pacsDownScrawlLayout;    // 顶部按钮-下载和涂鸦
    private View divisionView;                    // 顶部按钮-分割线
    private TextView selectItemText;              // 顶部按钮-选中检查名称
    private TextView itemDateText;                // 顶部按钮-选中检查时间
    private TextView itemTimeText;                // 顶部按钮-选中检查时间
    private ImageView switchTypeImage;            // 顶部按钮-切换影像类别

    /**
     * This same list object backs detailAdapter, so the type popup and selections change it in
     * place (clear, then addAll) instead of replacing it.
     */
    private List<PACSDetailedBean> currentExams = new ArrayList<>();   // 流程组件-切换影像类型弹窗-当前展示的 检查和序列
    /**
     * Shared by reference with smallPicAdapter and with every PacsDicomController built in
     * initEngine; loadSmallPics clears and refills it, and findSmallPicIndex locks on it.
     */
    private List<PACSSmallPicBean> smallPics = new ArrayList<>();   // 流程组件-当前检查的小图序列
    /**
     * One entry per modality with its exam count, appended in initLoadData in the iteration order
     * of the loaded map.
     */
    private List<PACSTopMoreBean> topTypes = new ArrayList<>();
    private PacsReportInfo reportInfo = new PacsReportInfo(); //检查报告


    private HorizontalListView typeListView;//检查影像类型列表
    private ListView typeDetailList;        //每一个检查
    private PacsTypeAdapter2 typeAdapter;
    private PacsTypeAdapter detailAdapter;

    /**
     * After prepareExams, examsByType keeps only the modalities missing from the preferred order,
     * while examsByTypeTemp holds every modality in display order; the type popup and
     * orderExamsByType read the temp map.
     */
    private LinkedHashMap<String, List<PACSDetailedBean>> examsByType = new LinkedHashMap<>();  // 流程组件-当前所有的 检查和序列
    private LinkedHashMap<String, List<PACSDetailedBean>> examsByTypeTemp = new LinkedHashMap<>();  // 流程组件-当前所有的 检查和序列

    private PACSDetailedBean currentExam;  // 流程组件-当前的 检查
    private PacsDicomController pacsEngine;//PACS引擎

    //进度条
    private ProgressBar uploadProgressBar;   // AI上传进度条
    private View dicomView;                    // 流程组件-显示检查的 视图

    private boolean showLine = false;         // 大图-实时界面-是否展示参考线，默认不展示
    private boolean showDicomInfo = true;     // 大图-实时界面-是否展示影像信息，默认展示
    private boolean scrawlMode = false;       // 大图-实时界面-是否开启涂鸦模式，默认不展示

    /**
     * Mode 1 binds the download, scrawl and capture buttons. Mode 4 hides the thumbnail strip, the
     * line and info buttons and the upper layout. The value is also passed to RecordLoader and to
     * report initialisation.
     */
    private int pacsMode = 0;                 // pacs模式  0默认 1会诊 3、4云影像

    private String orgName = "";              //组织名称

    private ConsultationMedicalMainActivity mainActivity;
    /**
     * Read from the consultation or session cache in onCreateView and handed to every engine built
     * in initEngine.
     */
    private double zoomScale = 1.0;
    private ImageParam imageParam = new ImageParam();

    private boolean aiAnalyzed = false;     //是否已经Ai分析过
    private boolean isChestSurgery = false;  //是否是胸外科（AI分析使用）

    private boolean useWebReport = false;    //是否使用影像报告web

    /**
     * Message 1 clicks the scrawl button from this handler's queue, so sendScreenTask only posts
     * the toggle and does not run it inside the send.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scrawlButton.performClick();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onCreateView");
        // Cleared on each view creation, so AI flags handed to new engines start off until an
        // analysis succeeds again.
        aiAnalyzed = false;
        DisplayMetrics metric = new DisplayMetrics();
        getAttachedActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        rootView = inflater.inflate(R.layout.fragment_consultation_pacs_new, container, false);

        // Kept for listener registration in onResume/onPause and for inflating the selection menu
        // in initEngine.
        mainActivity = (ConsultationMedicalMainActivity) getActivity();

        Bundle bundle = getArguments();
        if (null != bundle) {
            // taskCount is inherited from the base fragment; a missing argument gives 0, which the
            // block below treats as non-consultation.
            taskCount = bundle.getInt("SAMESCREENMODE", 0);
            int cloudImage = bundle.getInt("CLOUD_IMAGE", 0);
            // Only CLOUD_IMAGE values 3 and 4 change the mode; any other value leaves pacsMode at
            // its initial 0.
            if (3 == cloudImage) {
                pacsMode = 3;
            } else if (4 == cloudImage) {
                pacsMode = 4;
            }
            orgName = bundle.getString("orgName");
        }

        // Any same-screen value above 0 means consultation, and pacsMode becomes 1; otherwise it keeps a cloud mode (3, 4) or becomes 0.
        // initViews reads pacsMode, so it must run after this block.
        if (taskCount > 0) {
            //会诊
            zoomScale = ConsultationCache.getCdsVersion();
            // Only this org code turns on the web report in consultation mode; applyDepartment
            // applies the same check on both paths.
            if (ConsultationCache.getOrgCode().equals("126101004372027054")) { //仅限某个院区
                useWebReport = true;
            }
            pacsMode = 1;
        } else {
            //非会诊
            zoomScale = SessionCache.getCdsVersion();
            if (3 != pacsMode && 4 != pacsMode) {
                pacsMode = 0;
            }
        }
        initViews(rootView);

        return rootView;
    }

    /**
     * 创建并初始化PACS视图相关的视图组件
     */
    private void initViews(View view) {
        bottomListView = view.findViewById(R.id.hl_pacs_bottom);
        pacsDownScrawlLayout = view.findViewById(R.id.ll_pacs_down_scrawl);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading_pacs);
        pacsDownScrawlLayout.setVisibility(View.GONE);

        errorInfoText = view.findViewById(R.id.tv_pacs_err_info);

        // Inflated without a parent so that showSmallPic can attach it to centerLayout. The same
        // instance is snapshotted by captureScreen and handed to every new engine.
        dicomView = getAttachedActivity().getLayoutInflater().inflate(R.layout.pacs_dicomview, null, false);
        centerLayout = view.findViewById(R.id.ll_pacs_center_content);

        bottomListView.setOnItemClickListener(this);

        // Both AI buttons must be looked up before applyDepartment runs below, because it sets
        // their visibility.
        aiModeButton = view.findViewById(R.id.iv_ai_mode);
        bottomAiModeButton = view.findViewById(R.id.iv_bottom_ai_mode);
        if (1 == pacsMode) {
            // Consultation mode takes the department from the consultation, and other modes take
            // it from the hospital selected in the local database. When neither is available, the
            // AI buttons keep their layout visibility.
            Consultation consultation = ((ConsultationMedicalMainActivity)getAttachedActivity()).getConsultation();
            if (consultation != null) {
                applyDepartment(consultation.getOrgCode(), consultation.getPatientDepartment(), consultation.getPatientDeptCode());
            }
        } else {
            //非会诊
            NewHospitalBean newHospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
            if (newHospitalBean != null) {
                applyDepartment(newHospitalBean.getOrgCode(),newHospitalBean.getFocusPatient().getDeptName(),newHospitalBean.getFocusPatient().getDeptNo());
            }
        }

        learnButton = view.findViewById(R.id.iv_learn);
        commCaptureButton = view.findViewById(R.id.iv_comm_capture_screen);
        moreButton = (ImageView) view.findViewById(R.id.iv_more);

        aiModeButton.setOnClickListener(this);
        bottomAiModeButton.setOnClickListener(this);
        learnButton.setOnClickListener(this);
        commCaptureButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        //头部功能区
        topTypeLayout = view.findViewById(R.id.ll_pacs_top_type);
        divisionView = view.findViewById(R.id.v_pacs_division);
        selectItemText = view.findViewById(R.id.tv_pacs_select_item);
        itemDateText = view.findViewById(R.id.tv_pacs_item_date);
        itemTimeText = view.findViewById(R.id.tv_pacs_item_time);
        switchTypeImage = view.findViewById(R.id.iv_switch_type);
        topTypeLayout.setOnClickListener(this);
        headLayout = view.findViewById(R.id.ll_pacs_head);
        upLayout = view.findViewById(R.id.ll_pacs_up);


        backButton = (ImageView) view.findViewById(R.id.iv_pacs_back);
        backButton.setOnClickListener(this);

        showLineButton = (ImageView) view.findViewById(R.id.iv_show_line);
        showLineButton.setOnClickListener(this);

        showInfoButton = (ImageView) view.findViewById(R.id.iv_show_dicom_info);
        showInfoButton.setOnClickListener(this);

        // 进入时，只有会诊模式下才有下载和涂鸦
        if (1 == pacsMode) {
            headLayout.setVisibility(View.GONE);
            pacsDownScrawlLayout.setVisibility(View.GONE);

            // These three buttons are bound only in mode 1 and stay null in every other mode,
            // which is why resetPanels null-checks scrawlButton.
            downloadButton = (ImageView) view.findViewById(R.id.iv_download_image_c);
            downloadButton.setOnClickListener(this);
            scrawlButton = (ImageView) view.findViewById(R.id.iv_scrawl_image_c);
            captureButton = (ImageView) view.findViewById(R.id.iv_capture_screen);
            scrawlButton.setOnClickListener(this);
            captureButton.setOnClickListener(this);
        }

        // Cloud mode 4 shows only the report/viewer area, without the thumbnail strip, the line
        // and info toggles, or the upper layout.
        if (4 == pacsMode) {
            bottomListView.setVisibility(View.GONE);
            showLineButton.setVisibility(View.GONE);
            showInfoButton.setVisibility(View.GONE);
            upLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 仅针对胸外科才有AI功能
     * @param orgCode
     * @param department
     * @param deptCode
     */
    private void applyDepartment(String orgCode, String department, String deptCode) {
        // With an empty orgCode, the AI buttons keep their layout visibility and isChestSurgery
        // stays false. deptCode may be null and is compared null-safely below.
        if (CommonUtil.isEmpty(orgCode) || CommonUtil.isEmpty(orgCode)) return;

        // deptCode "10000" or the exact department "胸外科2" marks chest surgery, which runAiAnalysis
        // and initEngine read to take the local-node AI path.
        isChestSurgery = "10000".equals(deptCode) || "胸外科2".equals(department);
        // Example: orgCode "ANNET2.2" with deptCode "XWK" shows both AI buttons but leaves
        // isChestSurgery false; any other orgCode hides both buttons.
        if ((orgCode.equals("ANNET2.2")) && ("XWK".equals(deptCode) || "10000".equals(deptCode) || department.contains("胸外科"))) {
            aiModeButton.setVisibility(View.VISIBLE);
            bottomAiModeButton.setVisibility(View.VISIBLE);
        } else {
            aiModeButton.setVisibility(View.GONE);
            bottomAiModeButton.setVisibility(View.GONE);
        }

        if (orgCode.equals("126101004372027054")) {
            useWebReport = true;
        }
    }

    /**
     * 初始化PACS引擎
     */
    private void initEngine() {
        // The center area's current size becomes the viewer size of each new engine, so this size
        // is re-read on every rebuild.
        int width = centerLayout.getWidth();
        int height = centerLayout.getHeight();
        RelativeLayout relativeLayout = rootView.findViewById(R.id.download_msg);
        View selMenuLayout = mainActivity.getLayoutInflater().inflate(R.layout.layout_pacs_dcm_selmenu, null);

        // The engine receives smallPics by reference, the same-screen flag taskCount == 2, and
        // reportHandler for its progress and info messages.
        pacsEngine = new PacsDicomController(dicomView, smallPics, currentExam, width, height, relativeLayout, selMenuLayout, this, taskCount == 2,
                reportHandler, imageParam, zoomScale);

        // A new engine starts without AI nodes, so for chest surgery the nodes already held in
        // sliceNodes are applied to it again.
        if (isChestSurgery) {
            refreshAiNodes();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment    onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The work threads are started here rather than in onCreateView, and initHandlers then
        // loads the exam data, which needs the views built there.
        initHandlers();
    }

    private void initHandlers() {
        HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
        handlerThread.start();
        // Each HandlerThread must be started before getLooper is called, because its looper only
        // exists once the thread is running.
        workHandler = new Handler(handlerThread.getLooper());

        HandlerThread handlerThread2 = new HandlerThread("MyHandlerThread2");
        handlerThread2.start();
        secondWorkHandler = new Handler(handlerThread2.getLooper());

        //初始化数据
        initLoadData();
    }

    private void initLoadData() {
        // Copies rather than aliases the loaded map, because prepareExams later removes keys from
        // examsByType. The lists inside are still shared and get sorted in place.
        Map<String, List<PACSDetailedBean>> mapVar = RecordLoader.getInstance().getPacsDetailsByModality(pacsMode);
        examsByType.clear();
        if (mapVar != null && mapVar.size() > 0) {
            examsByType.putAll(mapVar);
        }

        // Records each modality with its exam count, in the order of the loaded map, before
        // prepareExams reorders anything.
        Set<Map.Entry<String, List<PACSDetailedBean>>> map = examsByType.entrySet();
        Iterator<Map.Entry<String, List<PACSDetailedBean>>> iterator = map.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<PACSDetailedBean>> entry = iterator.next();
            String type = entry.getKey();
            List<PACSDetailedBean> list = entry.getValue();
            PACSTopMoreBean popTypeBean = new PACSTopMoreBean();
            popTypeBean.setPacsType(type);
            popTypeBean.setPacsCount(list.size());
            topTypes.add(popTypeBean);
        }

        smallPicAdapter = new PacsSmallPicAdapter(smallPics, getAttachedActivity(), 0);
        bottomListView.setAdapter(smallPicAdapter);

        String[] types = getSortTypes();
        // With no exams, nothing is selected and no thumbnails are requested, but initEngine below
        // still builds an engine over the empty smallPics.
        if (examsByType.size() > 0) {
            prepareExams(types);
        }

        initEngine();
    }


    /**
     * 取得检查类型的排序
     *
     * @return
     */
    private String[] getSortTypes() {
        String[] types = new String[]{"CT", "MR", "US", "DR"};

        // Consultation mode always uses the built-in CT, MR, US, DR order; other modes use a
        // cached list when it has at least one entry.
        if (1 != pacsMode) {
            Object ret = CacheUtil.readObjectFromCache("paceSortFileName");
            // Each element of the cached list is cast to String, so the cache must hold a List of
            // modality names.
            if (null != ret && ret instanceof List) {
                List typeList = (List) ret;
                if (typeList.size() >= 1) {
                    types = new String[typeList.size()];
                    for (int i = 0; i < typeList.size(); i++) {
                        types[i] = (String) typeList.get(i);
                    }
                }
            }
        }

        return types;
    }

    /**
     * 封装选择指定检查 跟 取得所有检查两个操作 会更新检查数据
     *
     * @param pacsId
     */
    private void orderExamsByType(String pacsId) {
        if (examsByTypeTemp == null) {
            Logger.logInfo(HoloMedicalPacsFragment.class, "orderExamByType mPacsMapTemp == null ");
            return;
        }

        // "-1" keeps examsByTypeTemp as prepareExams built it. Any other id rebuilds the temp map
        // from examsByType, which by then holds only the modalities left out of the preferred
        // order.
        if (!"-1".equals(pacsId)) {
            examsByTypeTemp.clear();
            currentExams.clear();
            examsByTypeTemp.putAll(examsByType);
        }
        // Null, empty, "ALL" and "-1" all walk topTypes; "ALL" skips its last entry. Each type's
        // list is sorted in place to highest-first and appended.
        if (CommonUtil.isEmpty(pacsId) || "ALL".equals(pacsId) || "-1".equals(pacsId)) {
            int length = topTypes.size();
            if ("ALL".equals(pacsId)) {
                length = length - 1;
            }

            for (int i = 0; i < length; i++) {
                PACSTopMoreBean pacsTypeInfo = topTypes.get(i);
                if (pacsTypeInfo != null) {
                    String pacsType = pacsTypeInfo.getPacsType();
                    List<PACSDetailedBean> pacsInfoDetails = examsByTypeTemp.get(pacsType);
                    if (pacsInfoDetails != null) {
                        // 同类检查按照时间由大到小进行排序
                        Collections.sort(pacsInfoDetails);
                        Collections.reverse(pacsInfoDetails);// 逆序
                        currentExams.addAll(currentExams.size(), pacsInfoDetails);
                    }
                }
            }
        } else {
            // A specific modality id takes just that type's list and sorts the combined list to
            // highest-first.
            List<PACSDetailedBean> lists = examsByTypeTemp.get(pacsId);
            currentExams.addAll(lists);
            Collections.sort(currentExams);
            Collections.reverse(currentExams);
        }

        // 按类型顺序重新取得所有检查
        currentExams.clear();
        Set<Map.Entry<String, List<PACSDetailedBean>>> map = examsByTypeTemp.entrySet();
        Iterator<Map.Entry<String, List<PACSDetailedBean>>> iterator = map.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<PACSDetailedBean>> entry = iterator.next();
            List<PACSDetailedBean> list = entry.getValue();
            currentExams.addAll(list);
        }

        // With at least one exam, the first one becomes current, gets the org name when one was
        // passed in, and has its report built with the web or native renderer.
        if (currentExams.size() > 0) {
            currentExam = currentExams.get(0);
            currentExam.setSelected(1);
            if (!CommonUtil.isEmpty(orgName) && currentExam != null) {
                currentExam.setORGNAME(orgName);
            }
            showExamInfo(currentExam);
            if (useWebReport) {
                reportInfo.initWebReport(currentExam, rootView, getActivity(), pacsMode);
            } else {
                reportInfo.initReport(currentExam, rootView, getActivity(), pacsMode);
            }
            // showFirstExam selects currentExams.get(0) again and starts the thumbnail fetch for
            // it.
            showFirstExam();
        }
    }


    /**
     * 准备会诊影像数据，并找出最新的一个检查，将该检查置为选择
     *
     * @param pacsVars 检查类型的排序，排在前面的类型先放入
     */
    private void prepareExams(String... pacsVars) {
        // Preferred modalities go into the LinkedHashMap first, each list sorted in place to
        // highest-first by its natural ordering. Example: types CT, MR, US, DR with loaded {MR,
        // XA, CT} give the temp order CT, MR, then XA.
        for (String modality : pacsVars) {
            if (examsByType.containsKey(modality)) {
                List<PACSDetailedBean> lists = examsByType.get(modality);
                // 同类检查按照时间由大到小进行排序
                Collections.sort(lists);
                Collections.reverse(lists);// 逆序
                examsByTypeTemp.put(modality, lists);
            }
            // Removing every preferred key, whether present or not, leaves examsByType holding
            // only the unlisted modalities, which are then sorted and appended after the preferred
            // ones.
            examsByType.remove(modality);
        }

        CommonUtil.sortPacsDetailMap(examsByType);
        examsByTypeTemp.putAll(examsByType);
        // "-1" tells orderExamsByType to use the temp map just built instead of rebuilding it.
        orderExamsByType("-1");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            // The fragment receives screen tasks only while resumed; onPause removes the same
            // listener.
            mainActivity.taskListeners.add(this);
        } else {
            Logger.logInfo(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onResume()  consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.taskListeners.remove(this);
        } else {
            Logger.logInfo(HoloMedicalPacsFragment.class, "HoloMedicalPacsFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the toggles to their initial values so that a recreated view starts from the
        // defaults that resetPanels also uses.
        showLine = false;
        showDicomInfo = true;
        scrawlMode = false;
        if (pacsEngine != null) {
            pacsEngine.reset();
            pacsEngine = null;
        }
        // Quitting the loopers ends both HandlerThreads started in initHandlers.
        if (workHandler != null) {
            workHandler.getLooper().quit();
        }
        if (secondWorkHandler != null) {
            secondWorkHandler.getLooper().quit();
        }
        super.onDestroyView();
    }

    /**
     * Set in onDestroy so that late network callbacks such as showSaveSuccessDialog can skip
     * showing UI.
     */
    boolean destroyed = false;

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pacs_top_type:     //点击顶部类型文字，弹窗
                showTypePopup();
                break;
            case R.id.iv_learn:     //如何查看PACS图像
                showDicomGuide();
                break;
            case R.id.iv_ai_mode:
            case R.id.iv_bottom_ai_mode:     //PACS AI
                startAiAnalysis();
                break;
            case R.id.iv_pacs_back:
                getAttachedActivity().finish();
                break;
            case R.id.iv_download_image_c:  //下载原图
                showDownloadPopup();
                break;
            case R.id.iv_scrawl_image_c:    //涂鸦标识
                // Scrawl toggles only once an engine exists; the flag, the engine state and the
                // icon change together.
                if (pacsEngine != null) {
                    scrawlMode = !scrawlMode;
                    pacsEngine.setScrawlMode(scrawlMode);
                    setScrawlIcon(scrawlMode);
                }
                break;
            case R.id.iv_capture_screen:    //截屏
                // The mode-1 capture button sends the capture to chat (saveMode false), while the
                // common capture button below saves it (saveMode true).
                captureScreen(false);
                break;
            case R.id.iv_comm_capture_screen:    //截屏
                captureScreen(true);
                break;
            case R.id.iv_show_line:
                toggleLine();
                break;
            case R.id.iv_show_dicom_info:
                toggleDicomInfo();
                break;
            case R.id.iv_more:
                showMorePopup();
                break;
            case R.id.tv_cancel_capture_screen:
                cancelCapture();
                break;
            case R.id.tv_confirm_capture_screen:
                confirmCapture();
                break;
            default:
        }
    }

    /**
     * 显示和隐藏影像信息
     */
    private void toggleDicomInfo() {
        if (pacsEngine != null) {
            // The flag is flipped only when an engine exists, so the flag and the engine's overlay
            // stay in step.
            showDicomInfo = !showDicomInfo;
            pacsEngine.setDicomInfoVisible(showDicomInfo);
            setInfoIcon(showDicomInfo);
        }
    }

    /**
     * 显示和隐藏参考线
     */
    private void toggleLine() {
        if (pacsEngine != null) {
            showLine = !showLine;
            pacsEngine.setReferenceLineVisible(showLine);
            setLineIcon(showLine);
        }
    }

    /**
     * 更多
     */
    private void showMorePopup() {
        // The popup is built once and reused; a second tap while it is showing does nothing.
        if (morePopup != null && morePopup.isShowing()) {
            return;
        }

        // The icon views are kept in moreLineIcon/moreInfoIcon so each later show can refresh them
        // without inflating the popup again.
        if (morePopup == null) {
            LayoutInflater inflater = LayoutInflater.from(getAttachedActivity());
            View contentView = inflater.inflate(R.layout.pacs_more_option_popup_window, null);
            RelativeLayout rlPacsMoreOption = contentView.findViewById(R.id.rl_pacs_more_option);
            LinearLayout llPacsMoreReferenceLineView = contentView.findViewById(R.id.ll_pacs_more_reference_line);
            LinearLayout llPacsMoreImageInfoView = contentView.findViewById(R.id.ll_pacs_more_image_info);
            LinearLayout llPacsMoreDownSourceImage = contentView.findViewById(R.id.ll_pacs_more_down_source_image);
            ImageView ivPacsMoreReferenceLine = contentView.findViewById(R.id.iv_pacs_more_reference_line);
            moreLineIcon = ivPacsMoreReferenceLine;
            if (showLine) {
                ivPacsMoreReferenceLine.setImageResource(R.drawable.annet_nav_guide_fill);
            } else {
                ivPacsMoreReferenceLine.setImageResource(R.drawable.annet_nav_guide_grey);
            }

            ImageView ivPacsMoreImageInfo = contentView.findViewById(R.id.iv_pacs_more_image_info);
            moreInfoIcon = ivPacsMoreImageInfo;
            if (showDicomInfo) {
                ivPacsMoreImageInfo.setImageResource(R.drawable.annet_nav_info_fill);
            } else {
                ivPacsMoreImageInfo.setImageResource(R.drawable.annet_nav_info_grey);
            }

            rlPacsMoreOption.setOnClickListener(v -> {
                dismissMorePopup();
            });

            llPacsMoreReferenceLineView.setOnClickListener(v -> {
                toggleLine();
                dismissMorePopup();
            });
            llPacsMoreImageInfoView.setOnClickListener(v -> {
                toggleDicomInfo();
                dismissMorePopup();
            });
            // The download row leaves closing to onMoreDownloadClick, which dismisses after
            // deciding what to show.
            llPacsMoreDownSourceImage.setOnClickListener(v -> {
                onMoreDownloadClick();
            });

            morePopup = new ActionPopup.Builder(getAttachedActivity())
                    .setContentView(contentView)
                    .setDimAmount(0.8f)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.AnimDown)
                    .setOutsideTouchable(true)
                    .build();
        }

        // Refreshed on every show because the top-bar toggles can change showLine or showDicomInfo
        // while the popup is hidden.
        moreLineIcon.setImageResource(showLine ? R.drawable.annet_nav_guide_fill : R.drawable.annet_nav_guide_grey);
        moreInfoIcon.setImageResource(showDicomInfo ? R.drawable.annet_nav_info_fill : R.drawable.annet_nav_info_grey);

        // 下拉弹出
        morePopup.showAsDropDown(moreButton);
    }

    private void onMoreDownloadClick() {
        // A JPG that has finished HD loading shows the "已下载" toast. A JPG still HD-loading and a
        // non-JPG image both open the download popup.
        if (pacsEngine.isJpg()) {
            if (pacsEngine.isHdLoading) {
                showDownloadPopup();
            } else {
                ToastUtil.showToast("已下载");
            }
        } else {
            showDownloadPopup();
        }
        dismissMorePopup();
    }


    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * 下载原图弹窗
     */
    private void showDownloadPopup() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            return;
        }

        // The popup is rebuilt when none exists or when the engine's HD state differs from the
        // cached one. Example: built while not loading (false), later opened while loading (true),
        // the states differ and it is rebuilt.
        if (downloadPopup == null || downloadPopupHd != (pacsEngine != null && pacsEngine.isHdLoading)) {
            downloadPopupHd = pacsEngine != null && pacsEngine.isHdLoading;
            LayoutInflater inflater = LayoutInflater.from(getAttachedActivity());
            View contentView = inflater.inflate(R.layout.pacs_download_image_popup_window, null);
            TextView tvDownloadCurrentImage = contentView.findViewById(R.id.tv_download_current_image);
            TextView tvDownloadSeriesImage = contentView.findViewById(R.id.tv_download_series_image);
            TextView tvDownloadHdImage = contentView.findViewById(R.id.tv_download_hd_image);
            TextView tvDownloadCancel = contentView.findViewById(R.id.tv_download_image_cancel);

            // While HD loading, only the HD option is visible; otherwise only the current-image
            // and whole-series options are visible.
            tvDownloadCurrentImage.setVisibility(pacsEngine != null && pacsEngine.isHdLoading ? View.GONE : View.VISIBLE);
            tvDownloadSeriesImage.setVisibility(pacsEngine != null && pacsEngine.isHdLoading ? View.GONE : View.VISIBLE);
            tvDownloadHdImage.setVisibility(pacsEngine != null && pacsEngine.isHdLoading ? View.VISIBLE : View.GONE);

            tvDownloadCurrentImage.setOnClickListener(v -> downloadCurrentImage());
            tvDownloadSeriesImage.setOnClickListener(v -> downloadSeriesImage());
            tvDownloadHdImage.setOnClickListener(v -> downloadHdImage());
            tvDownloadCancel.setOnClickListener(v -> dismissDownloadPopup());

            downloadPopup = new ActionPopup.Builder(getAttachedActivity())
                    .setContentView(contentView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();
        }

        // 从底部弹起
        downloadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void downloadHdImage() {
        if (pacsEngine != null) {
            pacsEngine.downloadHdImage();
        }
        dismissDownloadPopup();
    }

    private void downloadSeriesImage() {
        if (pacsEngine != null) {
            pacsEngine.downloadSeriesImage();
        }
        dismissDownloadPopup();
    }

    private void downloadCurrentImage() {
        if (pacsEngine != null) {
            pacsEngine.downloadCurrentImage();
        }
        dismissDownloadPopup();
    }

    private void dismissDownloadPopup() {
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        }
    }

    private void showDicomGuide() {
        String url = "http://203.0.113.10:9876/v1/guide/dicomGuide";
        // The response is parsed into a list of help items, and the first non-null item is opened
        // in the web view activity. Request errors are only logged.
        VolleyClient.getInstance().post(url, response -> {
            ResponseMessage<List<HelpItemBean>> ret = (ResponseMessage<List<HelpItemBean>>) JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
                    }.getType());
            // Success requires code "OK" together with message "success"; anything else shows the
            // retry toast.
            if (ret.getCode().equals("OK") && "success".equals(ret.getMessage())) {
                List<HelpItemBean> helpItemBeans = ret.getData();
                if (helpItemBeans != null && helpItemBeans.size() > 0) {
                    HelpItemBean item = helpItemBeans.get(0);
                    if (item != null) {
                        X5WebViewActivity.start(getAttachedActivity(), item.getUrl(), item.getTitle());
                    }
                }
            } else {
                ToastUtil.showToast("数据异常，请稍后重试");
            }
        }, Logger::logException);
    }

    /**
     * 检查类型
     */
    private void showTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            return;
        }

        // Unlike the more popup, this popup is inflated and built again on each call, so
        // typeListView and typeDetailList point at the newest views.
        LayoutInflater inflater = LayoutInflater.from(getAttachedActivity());
        View contentView = inflater.inflate(R.layout.pacs_type_popup_window, null);
        typeListView = contentView.findViewById(R.id.hlv_pacs_type);
        ImageView ivPacsTypeBack = contentView.findViewById(R.id.iv_pacs_type_back);
        typeDetailList = contentView.findViewById(R.id.lv_pacs_type_popup_list);
        LinearLayout emptyView = contentView.findViewById(R.id.ll_pacs_type_list_no_context_view);
        typeDetailList.setEmptyView(emptyView);

        ivPacsTypeBack.setOnClickListener(v -> {
            dismissTypePopup();
        });

        typeListView.setOnItemClickListener(this);
        typeDetailList.setOnItemClickListener(this);

        // Read from examsByTypeTemp so that the popup lists every modality in display order.
        List<PacsTypeBean> pacsTypeBeans = buildPacsTypeBeans(examsByTypeTemp);
        pacsTypes.clear();
        if (pacsTypeBeans != null && pacsTypeBeans.size() > 0) {
            pacsTypes.addAll(pacsTypeBeans);
        }

        // The adapters are created once and bound to pacsTypes and currentExams; later calls
        // refill those same lists.
        if (typeAdapter == null) {
            typeAdapter = new PacsTypeAdapter2(getAttachedActivity(), pacsTypes, R.layout.item_pacs_type);
        }
        typeListView.setAdapter(typeAdapter);

        // Index 0 is always the "全部" entry added by buildPacsTypeBeans, so the popup opens on all
        // exams.
        PacsTypeBean firstItem = pacsTypes.get(0);
        if (firstItem != null) {
            clearTypeSelection(pacsTypes);
            firstItem.setSelect(true);
            typeAdapter.notifyDataSetChanged();

            // currentExams is replaced by the all-exams list, which is the list that selectExam
            // indexes into.
            List<PACSDetailedBean> item = firstItem.getPacsTypeData();
            currentExams.clear();
            if (item != null && pacsTypes.size() > 0) {
                currentExams.addAll(item);
            }

            if (detailAdapter == null) {
                detailAdapter = new PacsTypeAdapter(getAttachedActivity(), currentExams, R.layout.item_pacs_detail);
            }
            typeDetailList.setAdapter(detailAdapter);
        }

        typePopup = new ActionPopup.Builder(getAttachedActivity())
                .setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f)
                .setAnimationStyle(R.style.AnimUp)
                .build();

        // 从底部弹起
        typePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private List<PacsTypeBean> buildPacsTypeBeans(Map<String, List<PACSDetailedBean>> items) {
        List<PacsTypeBean> itemTypes = new ArrayList<>();

        List<PACSDetailedBean> allExams = new ArrayList<>();

        Set<Map.Entry<String, List<PACSDetailedBean>>> entrySet = items.entrySet();
        Iterator<Map.Entry<String, List<PACSDetailedBean>>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<PACSDetailedBean>> entry = iterator.next();
            String type = entry.getKey();
            List<PACSDetailedBean> exams = entry.getValue();
            // Modalities with a blank name or no exams are left out of both the per-type entries
            // and the combined list.
            if (CommonUtil.isEmpty(type) || exams == null || exams.size() < 1)
                continue;
            PacsTypeBean typeBean = new PacsTypeBean();
            typeBean.setPacsType(type);
            typeBean.setPacsTypeData(exams);
            itemTypes.add(typeBean);

            allExams.addAll(exams);
        }

        // The combined entry goes first. Example: {CT:[c1,c2], MR:[], XA:[x]} gives [全部:[c1,c2,x],
        // CT:[c1,c2], XA:[x]].
        PacsTypeBean allBean = new PacsTypeBean();
        allBean.setPacsType("全部");
        allBean.setPacsTypeData(allExams);
        itemTypes.add(0, allBean);
        return itemTypes;
    }

    /**
     * Receives the confirmation dialog's outcome: onResult marks the analysis as started and opens
     * the upload animation, and onMessage clears the flag.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object data) {
            aiAnalyzed = true;
            showUploadPopup();
        }

        @Override
        public void onMessage(String msg) {
            aiAnalyzed = false;
            Logger.logInfo(msg);
        }
    };

    /**
     * 开始AI分析，入口地方
     */
    private void startAiAnalysis() {
        // Only the dialog is shown here; the analysis itself runs from runUploadProgress after the
        // simulated upload finishes.
        DialogUtil.showConfirmDialog(getContext(), "影像AI分析", getString(R.string.pacs_ai_analyze_str), resultCallback);
    }

    /**
     * 真正AI分析入口
     */
    private void runAiAnalysis() {
        // There are three paths: this exam id opens the interactive inference popup, chest surgery
        // reads nodes from the bundled asset, and any other exam asks AiDicomService by its
        // trimmed exam id.
        if ("100100".equals(currentExam.getFEXAMID())) {
            startAiInference();
        } else if (isChestSurgery) {
            // 加载本地纵隔AI识别结果
            loadAiNodesFromAsset();
        } else {
            String examId = currentExam.getFEXAMID().trim();
            // 加载常规AI检测结果
            AiDicomService.getInstance().loadAiResult(examId, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // The result is applied only when the engine and adapter exist, and refreshing
                    // the adapter redraws the thumbnails with their AI marks.
                    if (data != null) {
                        AIDicom aiDicom = (AIDicom) data;
                        if (pacsEngine != null && smallPicAdapter != null) {
                            aiAnalyzed = true;
                            pacsEngine.setAiFlags(true, isChestSurgery);
                            pacsEngine.setAiDicom(aiDicom);
                            smallPicAdapter.setItems(smallPics);
                        }
                    }
                }

                @Override
                public void onMessage(String msg) {
                    aiAnalyzed = false;
                    Logger.logInfo(msg);
                }
            });
        }
    }

    /**
     * 开始AI识别
     */
    private void startAiInference() {
        dismissUploadPopup();  // 关闭上传弹窗

        AiAnalyzePopup popup = new AiAnalyzePopup(getActivity());

        // The listener receives the popup's choice: mediastinum results arrive as an AIDicom,
        // other results as an ImageParseBean of slice nodes.
        popup.setListener((isMediastinum, data) -> {
            // isChestSurgery is overwritten by this choice, and the current viewer content is
            // recycled before the new AI data is applied.
            isChestSurgery = !isMediastinum;
            pacsEngine.recycleDicomView();
            if (isMediastinum) {
                AIDicom aiDicom = (AIDicom) data;
                if (pacsEngine != null && smallPicAdapter != null) {
                    pacsEngine.setAiFlags(aiAnalyzed, isChestSurgery);
                    pacsEngine.setAiDicom(aiDicom);
                    smallPicAdapter.setItems(smallPics);
                }
            } else {
                // Nodes are keyed by slice index, so a later node with the same index replaces the
                // earlier one, and refreshAiNodes pushes the map to the engine.
                ImageParseBean imageParseBean = (ImageParseBean) data;
                ImageParseBean bean = ImageNodeUtil.parseImageParseBean(imageParseBean);
                List<Node> items = bean.getNodeList();
                for (Node item : items) {
                    sliceNodes.put(item.getSliceIndex(), item);
                }
                refreshAiNodes();
            }
        });

        // The popup's image data comes from the bundled asset before the popup opens; the AIDicom
        // for the fixed id is filled in when its callback arrives.
        ImageParseBean imageParseBean = JsonBeanParser.parseBean(CommonUtil.readAssetText("ImageAiParse.json"), ImageParseBean.class);
        popup.setImageBean(imageParseBean);

        AiDicomService.getInstance().loadAiResult("45877", new ResultCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null) {
                    AIDicom aiDicom = (AIDicom) data;
                    popup.setDicom(aiDicom);
                }
            }

            @Override
            public void onMessage(String msg) {

            }
        });
        // The popup is shown without waiting for loadAiResult, so the DICOM result may reach it
        // after it is already visible.
        popup.show();
    }

    /**
     * 解析Asset的文件
     */
    private void loadAiNodesFromAsset() {
        ImageParseBean imageParseBean = JsonBeanParser.parseBean(CommonUtil.readAssetText("ImageAiParse.json"), ImageParseBean.class);
        ImageParseBean bean = ImageNodeUtil.parseImageParseBean(imageParseBean);
        List<Node> items = bean.getNodeList();
        // A LinkedHashMap keeps the first insertion position for a key while taking the latest
        // node for it.
        for (Node item : items) {
            sliceNodes.put(item.getSliceIndex(), item);
        }
        refreshAiNodes();
    }

    /**
     * 纵隔加载完毕结束后，刷新小图的AI标识
     */
    private void refreshAiNodes() {
        // Each guard returns quietly: with no thumbnails, no engine or adapter, or no nodes,
        // nothing is marked.
        if (smallPics == null || smallPics.size() < 1) return;
        if (pacsEngine == null || smallPicAdapter == null) return;
        if (sliceNodes == null || sliceNodes.size() < 1) return;

        // The engine gets its own map copy, so later puts into sliceNodes do not change what an
        // existing engine holds; the Node objects themselves are shared.
        LinkedHashMap<Integer, Node> temp = new LinkedHashMap<>();
        for (Map.Entry<Integer, Node> entry : sliceNodes.entrySet()) {
            temp.put(entry.getKey(), entry.getValue());
        }

        pacsEngine.setAiFlags(aiAnalyzed, isChestSurgery);
        pacsEngine.setSliceNodes(temp);
        // Every thumbnail is marked as carrying new AI results, not just the ones whose slice has
        // a node.
        for (PACSSmallPicBean item : smallPics) {
            item.setNewAI(true);
        }
        smallPicAdapter.setItems(smallPics);
    }

    /**
     * 显示上传中动画
     */
    private void showUploadPopup() {
        if (uploadPopup != null && uploadPopup.isShowing()) {
            return;
        }

        // The popup is rebuilt on each call; tapping anywhere on its root closes it without
        // stopping the progress task.
        LayoutInflater inflater = LayoutInflater.from(getAttachedActivity());
        View contentView = inflater.inflate(R.layout.upload_dicom_view, null);
        RelativeLayout rootLayout = contentView.findViewById(R.id.rl_pacs_ai_upload_root);
        uploadProgressBar = contentView.findViewById(R.id.progressbar);

        rootLayout.setOnClickListener(v -> {
            dismissUploadPopup();
        });

        // The progress task is scheduled before the popup is built and shown; it writes to
        // uploadProgressBar, which is assigned above.
        scheduleUploadProgress();

        uploadPopup = new ActionPopup.Builder(getAttachedActivity())
                .setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f)
                .setAnimationStyle(R.style.AnimUp)
                .build();

        // 从底部弹起
        uploadPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void scheduleUploadProgress() {
        // 获取一个可使用的线程池
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(1);
        // The progress loop runs on the pool's single worker after 500 ms.
        pool.schedule(() -> {
            runUploadProgress();
        }, 500, TimeUnit.MILLISECONDS);
        // shutdown stops new submissions but, under the executor's default policy, still runs the
        // delayed task already scheduled.
        pool.shutdown();
    }

    private void runUploadProgress() {
        try {
            int progress = 0;
            // The loop adds DateUtil.randomInRange(10, -3, 3) to the progress every 50 ms until it
            // reaches at least 100.
            while (progress < 100) {
                Thread.sleep(50);
                progress += DateUtil.randomInRange(10, -3, 3);
                uploadProgressBar.setProgress(progress);
            }

            // Once the bar is full, the analysis and the popup dismissal are posted back to the UI
            // thread.
            getAttachedActivity().runOnUiThread(() -> {
                runAiAnalysis();
                dismissUploadPopup();
            });

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void dismissUploadPopup() {
        if (uploadPopup != null && uploadPopup.isShowing()) {
            uploadPopup.dismiss();
        }
    }

    private void confirmCapture() {
        // capturePopup is always set here, because the confirm and cancel buttons exist only
        // inside it.
        capturePopup.dismiss();

        // Save mode needs a selected hospital; without one it returns quietly after the popup has
        // closed.
        if (saveMode) {
            if (DaoManager.getInstance().getHospitalDao().getSelected() == null)
                return;

            DialogUtil.showLoading(getActivity(), "正在保存中...");
            final PhotoModeAttachment attachment = new PhotoModeAttachment();
            attachment.setLocalPath(capturePath);
            fillAttachmentUrl(attachment);
            uploadAttachment(attachment);
            // The patient mark request starts right after the upload request, without waiting for
            // the upload result.
            markPhotoTag();
        } else {
            // Send mode forwards the bitmap and file that captureScreen produced.
            sendCaptureToChat(captureBitmap, capturePath);
        }
    }

    private void fillAttachmentUrl(PhotoModeAttachment attachment) {
        @SuppressLint("SimpleDateFormat") String dateTag = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The millisecond timestamp loses its first five digits. Example: "1234567890123" becomes
        // "photo_67890123", giving photoAttachment/<yyyyMMdd>/photo_67890123 plus the extension
        // FileUtils derives from capturePath.
        String fileName = "" + System.currentTimeMillis();
        fileName = "photo_" + fileName.substring(5, fileName.length());
        String url = "photoAttachment" + "/" + dateTag + "/" + fileName + FileUtils.getFileExtension(capturePath);
        attachment.setAttachmentUrl(url);
    }

    private void uploadAttachment(final PhotoModeAttachment attachment) {
        // Saving the record is chained after a successful upload; a failed upload closes the
        // loading dialog and shows the network toast.
        PhotoApi.getInstance().uploadAttachment(attachment, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                saveAttachment(attachment);
            }

            @Override
            public void onMessage(String msg) {
                DialogUtil.dismissLoading();
                ToastUtil.showToast("上传失败，请检查网络");
            }
        });
    }

    private void saveAttachment(PhotoModeAttachment attachment) {
        // Org, patient and owner come from the focus-patient and session caches at the time of the
        // call, not from the consultation.
        attachment.setOrgCode(FocusPatientCache.getOrgCode());
        attachment.setPatientSno(FocusPatientCache.getFocusPatientSno());
        attachment.setAttachmentOwner(SessionCache.getUserId());

        // 需要添加标签
        ArrayList<PhotoLabel> labels = new ArrayList<>();
        PhotoLabel label = new PhotoLabel();
        // Every saved capture carries this single label, marked public with "1".
        label.setId("65");
        label.setIsPublic("1");
        labels.add(label);
        attachment.setPhotoLabels(labels);

        PhotoApi.getInstance().createPhotoAttachment(attachment, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                DialogUtil.dismissLoading();
                showSaveSuccessDialog();
            }

            @Override
            public void onMessage(String msg) {
                DialogUtil.dismissLoading();
                ToastUtil.showToast("上传失败，请检查网络");
            }
        });
    }

    private void showSaveSuccessDialog() {
        // The callback can arrive after the fragment is destroyed, and in that case no dialog is
        // built.
        if (destroyed) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAttachedActivity());
        builder.setTitle(CommonUtil.getStringRes(R.string.upload_success));
        builder.setMessage(CommonUtil.getStringRes(R.string.pacs_image_update_tip));
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * 标记照片
     */
    private void markPhotoTag() {
        CdrApi cdrApi = new CdrApi();
        String orgCode = FocusPatientCache.getOrgCode();
        String deptNo = FocusPatientCache.getDeptNo();
        String patientSno = FocusPatientCache.getFocusPatientSno();
        // Both outcomes are only logged, so the capture flow does not depend on this request.
        cdrApi.markPatient(orgCode, patientSno, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                Logger.logInfo("标记失败：");
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo("标记失败：" + msg);
            }
        });
    }

    private void cancelCapture() {
        capturePopup.dismiss();
    }

    // 截屏后的操作：true-保存，false-发送
    private boolean saveMode = false;
    /**
     * Written by captureScreen and read when the capture popup is confirmed: the saved PNG path
     * used for preview, upload and chat.
     */
    private String capturePath = "";

    /**
     * 直接截屏
     *
     * @param saveMode true-保存，false-发送
     */
    private void captureScreen(boolean saveMode) {
        // The mode is stored in the field so that confirmCapture, reached later through onClick,
        // knows whether to save or send.
        this.saveMode = saveMode;
        View view = dicomView;

        try {
            // 开启View的cache，并且通过View.getDrawingCache()方法获取到View的cache
            view.setDrawingCacheEnabled(true);    // 开启cache
            view.buildDrawingCache();             // 访问buildDrawingCache()方法才真正创建cache
            // The copy is made while the drawing cache is enabled, before the cache is switched
            // off below.
            captureBitmap = Bitmap.createBitmap(view.getDrawingCache());
            // The name combines the user id and the current millis, so repeated captures in the
            // same session do not overwrite each other.
            capturePath = StorageDirs.imagePath + SessionCache.getUserId() + '_' + System.currentTimeMillis() + ".png";
            FileUtils.saveBitmap(captureBitmap, capturePath);
            view.setDrawingCacheEnabled(false);   // 关闭cache
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logException(HoloMedicalPacsFragment.class, ex);
        }

        // The image is captured and written even when a confirmation popup is already showing;
        // only the popup is not rebuilt.
        if (capturePopup != null && capturePopup.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.capture_screen_confirm, null);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel_capture_screen);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm_capture_screen);
        ImageView ivCapture = contentView.findViewById(R.id.iv_confirm_capture_screen);

        // The confirm label follows the mode, "保存" when saving and "发送" when sending, and both
        // buttons route through onClick.
        UiHelper.setTextViewValue(tvConfirm, saveMode ? "保存" : "发送");
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        capturePopup = new ActionPopup.Builder(getContext())
                .setContentView(contentView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setDimAmount(0.8f)
                .setAnimationStyle(R.style.AnimUp)
                .build();

        // 从底部弹起
        capturePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // 显示截屏图片
        UiHelper.loadImage(capturePath, ivCapture);
    }

    private void sendCaptureToChat(Bitmap bitmap, String fullPath) {
        ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) getAttachedActivity();
        activity.showScreenCapture(bitmap, fullPath);

        // The message is posted on EventBus wrapped in ObjectBox only when the sender returns one.
        MessageItem item = TimMessageSender.getInstance().sendCaptureScreen(fullPath, activity.getConsultation().getSessionId());
        if (null != item) {
            EventBus.getDefault().post(new ObjectBox(item));
        }
    }

    private void setLineIcon(boolean open) {
        if (open) {
            showLineButton.setImageResource(R.drawable.annet_nav_guide_fill);
        } else {
            showLineButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
    }

    private void setInfoIcon(boolean open) {
        if (open) {
            showInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        } else {
            showInfoButton.setImageResource(R.drawable.annet_nav_info_grey);
        }
    }

    private void setScrawlIcon(boolean openMode) {
        scrawlButton.setImageResource(openMode ? R.drawable.annet_image_mark_fill_red : R.drawable.annet_image_mark_line);
    }

    /**
     * Called with true once a series image is showing and with false for the report slot or an
     * exam switch.
     */
    public void setToolsVisible(boolean flag) {
        if (flag) {
            commCaptureButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);

            // Only in mode 1 does the download/scrawl row take the place of the date text, with
            // the divider shown between them.
            if (pacsDownScrawlLayout != null && 1 == pacsMode) {
                pacsDownScrawlLayout.setVisibility(View.VISIBLE);
                itemDateText.setVisibility(View.GONE);
                divisionView.setVisibility(View.VISIBLE);
            }
        } else {
            commCaptureButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

            if (pacsDownScrawlLayout != null && 1 == pacsMode) {
                pacsDownScrawlLayout.setVisibility(View.GONE);
                itemDateText.setVisibility(View.VISIBLE);
                divisionView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the same-screen sender (taskCount 2) posts tasks from user clicks; screen-task
        // handlers call the selection methods with post false.
        boolean post = (2 == taskCount);
        if (parent.equals(bottomListView)) {
            selectBottomItem(position, post);
        } else if (parent.equals(typeListView)) {
            selectType(position, post);
        } else if (parent.equals(typeDetailList)) {
            selectExam(position, post);
        }
    }


    private void selectBottomItem(int position, boolean post) {
        int smallPicsCount = smallPics.size();
        // Position 0 is the report slot and positions 1..n map to smallPics[position - 1].
        // Example: with 3 thumbnails, positions 0 to 3 are accepted and position 2 shows
        // smallPics[1].
        if (position < 0 || position > smallPicsCount) {
            return;
        }

        // The report slot needs at least one exam; it shows the current exam's report and rebuilds
        // the engine through resetPanels.
        if (position == 0) {
            imageParam.InitParam();
            if (currentExams.size() > 0) {
                UserBehaviorRecorder.recordOperation(75);

                reportInfo.setReportViewVisibility(true);
                reportInfo.setReportData(currentExam);
                smallPicAdapter.setSelectedIndex(position);
                resetPanels();

                // 同屏显示检查报告
                sendSeriesTask(post);
            }
        } else {
            // The image parameters are reset before showSmallPic builds the new engine for this
            // series.
            PACSSmallPicBean largePicInfo = smallPics.get(position - 1);
            if (largePicInfo == null) {
                return;
            }

            UserBehaviorRecorder.recordOperation(76, largePicInfo.toString());
            imageParam.InitParam();
            // 显示本地大图
            showSmallPic(position);
            sendSmallPicTask(post, largePicInfo);
        }
        // The viewer tools are visible only while a series image is selected.
        setToolsVisible(position > 0);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(hidden ? "隐藏" : "显示");
    }

    /**
     * 发送序列同屏
     *
     * @param post
     * @param largePicInfo
     */
    private void sendSmallPicTask(boolean post, PACSSmallPicBean largePicInfo) {
        if (post) {
            // 选择序列
            String[] params = new String[]{ConsultationCache.getPatientSno(), currentExam.getFEXAMID(),
                    largePicInfo.getSGUIDName(), largePicInfo.getInstanceNo() + ""};
            // These values match what handleLocateTask reads on the receiving side: level 4 with
            // action 0, then exam id, series name and instance number at params[1..3].
            ScreenTask task = new ScreenTask(0, 4, params, 2006, 0);
            sendScreenTask(task);
        }
    }


    /**
     * 发送检查同屏
     *
     * @param post
     */
    private void sendSeriesTask(boolean post) {
        if (post) {
            String[] params = new String[]{ConsultationCache.getPatientSno(), currentExam.getFEXAMID()};
            // Action 106 on the receiving side maps to position 0, the report slot.
            ScreenTask task = new ScreenTask(0, 4, params, 2006, 106);
            sendScreenTask(task);
        }
    }

    /**
     * 选择检查
     */
    private void selectExam(int position, boolean post) {
        // The position indexes currentExams, which is the list shown by detailAdapter in the type
        // popup.
        PACSDetailedBean item = currentExams.get(position);
        if (item != null) {
            errorInfoText.setVisibility(View.GONE);
            UserBehaviorRecorder.recordOperation(78, item.toString());
            currentExam = item;
            clearExamSelection(currentExams);
            item.setSelected(1);
            detailAdapter.notifyDataSetChanged(); //item listView
            dismissTypePopup(); //popup窗口
            //查询小图
            loadSmallPics(item);
            showExamInfo(item);
            //报告展示
            reportInfo.setReportData(item);
            // 选择默认第一个序列检查
            smallPicAdapter.setSelectedIndex(0);
            resetPanels();

            /**
             * 会诊
             * 选择检查
             */
            if (post) {
                // 选择检查
                String[] params = new String[]{ConsultationCache.getPatientSno(), currentExam.getFEXAMID()};
                // Level 3 with action 104 is what handleSelectTask accepts; it finds the exam by
                // params[1].
                ScreenTask task = new ScreenTask(0, 3, params, 2006, 104);
                sendScreenTask(task);
            }

            // A new exam opens on the report slot, so the viewer tools are hidden.
            setToolsVisible(false);
        }
    }

    /**
     * 显示检查影像编号和时间
     *
     * @param item
     */
    private void showExamInfo(PACSDetailedBean item) {
        if (item != null) {
            // The header shows modality and body part separated by two tabs, with the exam time in
            // the date field.
            UiHelper.setTextViewValue(selectItemText, item.getFEXAM_MODALITY() + "\t\t" + item.getFEXAM_PART());
            UiHelper.setTextViewValue(itemDateText, item.getFEXAM_TIME());
        }
    }

    /**
     * 隐藏检查选择窗口
     */
    private void dismissTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    /**
     * 取消原有的选择
     */
    private void clearExamSelection(List<PACSDetailedBean> items) {
        for (PACSDetailedBean item : items) {
            item.setSelected(0);
        }
    }

    /**
     * Backs typeAdapter; showTypePopup refills it on each call, with the combined "全部" entry at
     * index 0.
     */
    private List<PacsTypeBean> pacsTypes = new ArrayList<>();
    /**
     * 选择类型
     *
     * @param position
     * @param post
     */
    private void selectType(int position, boolean post) {
        // Clearing the old exam selection before emptying currentExams removes the selected flag
        // from exams that are about to leave the list.
        PacsTypeBean item = pacsTypes.get(position);
        clearExamSelection(currentExams); //取消原有的选择
        currentExams.clear();
        if (item != null) {
            clearTypeSelection(pacsTypes);
            item.setSelect(true);
            typeAdapter.notifyDataSetChanged();

            List<PACSDetailedBean> listData = item.getPacsTypeData();
            currentExams.clear();
            if (listData != null && pacsTypes.size() > 0) {
                currentExams.addAll(listData);
            }
        }
        // detailAdapter is bound to currentExams, so notifying it shows the chosen type's exams.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * 取消原有的检查类型的选择
     */
    private void clearTypeSelection(List<PacsTypeBean> items) {
        for (PacsTypeBean item : items) {
            item.setSelect(false);
        }
    }


    /**
     * 发送同屏任务，仅在同屏模式下发送
     *
     * @param task
     */
    @Override
    public void sendScreenTask(ScreenTask task) {
        // Tasks are sent only in same-screen mode 2; in every other mode this method does nothing.
        if (2 == taskCount) {
            // A level-5 task while scrawl is on queues a click that turns scrawl off, matching
            // what a receiver does in handleLevelFiveSix.
            if (task.getTaskLevel() == 5) {
                if (scrawlMode) {
                    mainHandler.sendEmptyMessage(1);
                }
            }
            super.sendScreenTask(task);
        }
    }

    /**
     * 显示本地大图
     *
     * @param position
     */
    private void showSmallPic(int position) {
        smallPicAdapter.setSelectedIndex(position);
        //报告
        reportInfo.setReportViewVisibility(false);
        reportInfo.cleanPacsReport();
        // Removing all views first detaches dicomView from any earlier parent, because a view with
        // a parent cannot be added again.
        centerLayout.removeAllViews();
        centerLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        centerLayout.addView(dicomView, layoutParams);

        // The engine is rebuilt before the AI flags and the series selection are applied, because
        // resetPanels replaces pacsEngine.
        resetPanels();
        pacsEngine.setAiFlags(aiAnalyzed, isChestSurgery);
        pacsEngine.selectSeries(position - 1);
    }

    /**
     * 重置按钮状态，并重新创建引擎
     */
    private void resetPanels() {
        // The toggles and icons go back to their field defaults: line off, info on, scrawl off.
        showLine = false;
        showDicomInfo = true;
        scrawlMode = false;
        if (showInfoButton != null) {
            showInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        }
        if (showLineButton != null) {
            showLineButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
        if (scrawlButton != null) {
            scrawlButton.setImageResource(R.drawable.annet_image_mark_line);
        }

        // The old engine is reset before a new one is built over the current smallPics,
        // currentExam and size.
        if (pacsEngine != null) {
            pacsEngine.reset();
        }
        initEngine();
    }

    /**
     * 选中第一个检查项，并显示检查报告信息和小图
     */
    private void showFirstExam() {
        commCaptureButton.setVisibility(View.GONE);
        pacsDownScrawlLayout.setVisibility(View.GONE);

        clearExamSelection(currentExams);
        // Requires a non-empty currentExams; orderExamsByType checks this before calling.
        currentExam = currentExams.get(0);
        currentExam.setSelected(1);

        reportInfo.setReportViewVisibility(true);
        reportInfo.setReportData(currentExam);

        // The old thumbnails are cleared before the asynchronous fetch, so the strip never shows
        // the previous exam's series.
        smallPics.clear();
        smallPicAdapter.setItems(smallPics);
        smallPicAdapter.setSelectedIndex(0);

        moreButton.setVisibility(View.GONE);

        loadSmallPics(currentExam);
    }

    /**
     * 加载检查的小图数据
     *
     * @param exam
     */
    private void loadSmallPics(PACSDetailedBean exam) {
        String examId = exam.getFEXAMID();
        CdrApi cdrApi = new CdrApi();
        // The loading view stays up until the callback; the list is emptied and the adapter told,
        // so the old exam's thumbnails go away at once.
        loadingLayout.setVisibility(View.VISIBLE);
        smallPics.clear();
        smallPicAdapter.notifyDataSetChanged();
        cdrApi.getSmallPicPaths(examId, new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // The result is handled on the UI thread, because it touches views and the list
                // shared with the adapter and engine.
                getAttachedActivity().runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    errorInfoText.setVisibility(View.GONE);
                    // A non-list result only hides the loading and error views; the strip stays
                    // empty and the engine is not rebuilt.
                    if (data instanceof List) {
                        List<PACSSmallPicBean> result = (List<PACSSmallPicBean>) data;
                        if (result.size() > 0) {
                            smallPics.addAll(result);
                        }
                        imageParam.InitParam();
                        assignLocalPaths(examId);
                        reportInfo.setReportViewVisibility(true);
                        reportInfo.setReportData(currentExam);
                        smallPicAdapter.setSelectedIndex(0);
                        smallPicAdapter.notifyDataSetChanged();
                        // The engine is rebuilt so that it starts on the newly loaded series.
                        resetPanels();
                    }
                });
            }

            @Override
            public void onMessage(String msg) {
                getAttachedActivity().runOnUiThread(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    // The error text is shown only when no thumbnails are present; an empty
                    // message falls back to "加载数据失败".
                    if (smallPics == null || smallPics.size() <= 0) {
                        errorInfoText.setVisibility(View.VISIBLE);
                    } else {
                        errorInfoText.setVisibility(View.GONE);
                    }
                    if (CommonUtil.isEmpty(msg)) {
                        errorInfoText.setText("加载数据失败");
                    } else {
                        errorInfoText.setText(msg);
                    }

                    Logger.logInfo(msg);
                });
            }
        });
    }

    /**
     * 分配本地文件的路径
     *
     * @param examId
     */
    private void assignLocalPaths(String examId) {
        String examDir = FileUtils.buildPatientDir(FocusPatientCache.getOrgCode(), FocusPatientCache.getFocusPatientSno(), examId);
        for (PACSSmallPicBean item : smallPics) {
            String serieDir = FileUtils.buildSeriesDir(examDir, item.getSerieFile());
            // Example: with image number 12, the local path becomes <series dir>/12.Icon.sml under
            // the patient and exam directory built from the focus-patient cache.
            String imagePath = serieDir + File.separator + item.getImageNo() + ".Icon.sml";
            item.setLocalPATH(imagePath);
        }
    }

    /**
     * 同屏任务
     *
     * @param myTask
     */
    @Override
    public void onScreenTask(ScreenTask myTask) {
        if (myTask == null) {
            Logger.logInfo("task == null");
        } else {
            String msg = "Pacs页面接收到同屏任务：";
            msg += myTask.toString();
            Logger.logInfo(msg);
            // Only tasks for activity 2006 whose patient matches the consultation's patient are
            // handled; all others are logged or dropped.
            if (2006 == myTask.getTaskActivityID()) {
                if (!ConsultationCache.getPatientSno().equals(myTask.getPatientSno())) {
                    Logger.logInfo("同屏任务不是当前会诊病人");
                    return;
                }
                dispatchScreenTask(myTask);
            }
        }
    }

    /**
     * 处理同屏任务
     *
     * @param myTask
     */
    private void dispatchScreenTask(ScreenTask myTask) {
        int nLevel = myTask.getTaskLevel();
        // Level 3 switches exams, level 4 moves within the current exam, levels 5 and 6 sync
        // scrawl; other levels are ignored.
        switch (nLevel) {
            /**
             * 切换检查
             */
            case 3:
                handleSelectTask(myTask);
                break;
            case 4:
                handleLocateTask(myTask);
                break;
            case 5:
            case 6:
                handleLevelFiveSix(myTask);
                break;
        }
    }

    /**
     * 同步涂鸦模式，并交给引擎处理
     *
     * @param task
     */
    private void handleLevelFiveSix(ScreenTask task) {
        if (pacsEngine != null) {
            int level = task.getTaskLevel();
            // Level 5 forces scrawl off and level 6 forces it on, by clicking only when the local
            // state differs, before the engine replays the task.
            if (5 == level) {
                if (scrawlMode) {
                    scrawlButton.performClick();
                }
            } else if (6 == level) {
                if (!scrawlMode) {
                    scrawlButton.performClick();
                }
            }
            pacsEngine.handleScreenTask(task);
        }
    }

    /**
     * 切换序列
     *
     * @param task
    nAction == 106  显示检查报告
     */
    private void handleLocateTask(ScreenTask task) {
        String[] params = task.getParams();
        int nAction = task.getMnAction();

        if (params.length < 2 || currentExam == null) {
            return;
        }

        // A locate task for an exam other than the current one is ignored.
        if (!params[1].equals(currentExam.getFEXAMID())) {
            return;
        }

        int index = 0;
        if (nAction == 106){
            index = 0;
        } else if (nAction == 0) {
            if (params.length < 4) {
                return;
            }
            // Example: a series found at smallPics index 2 maps to strip position 3; a missing
            // series gives -1 + 1 = 0, the report slot.
            index = findSmallPicIndex(params[2], params[3]) + 1;
        } else {
            return;
        }
        // post is false so that a received task is not sent back out.
        selectBottomItem(index, false);
        // The strip is scrolled by position multiplied by the adapter's item width.
        bottomListView.scrollToPosition(index * smallPicAdapter.getItemWidth());
    }

    /**
     * 切换检查、切换影像类别
     *
     * @param task
     */
    private void handleSelectTask(ScreenTask task) {
        String[] params = task.getParams();
        int nAction = task.getMnAction();
        if (params.length < 2) {
            return;
        }

        /**
         * 选择检查
         * 影像类别对应的所有检查
         */
        if (nAction == 104) {  //选择ALL所有检查列表
            Logger.logInfo("nAction == 104 选择ALL所有检查列表");
        } else if (nAction == 105) {
            Logger.logInfo("nAction == 105 选择某一类检查");
        } else {
            return;
        }

        // Only exams in the current list can match, so a task for an exam outside the type
        // currently listed changes nothing.
        for (PACSDetailedBean exam : currentExams) {
            if (params[1].equals(exam.getFEXAMID())) {
                currentExam = exam;
                clearExamSelection(currentExams);
                exam.setSelected(1);
                loadSmallPics(exam);
                showExamInfo(exam);
                reportInfo.setReportData(exam);
            }
        }
    }

    /**
     * 找到同屏任务序列的位置
     *
     * @param serie    同屏任务序列名称
     * @param patOrser 实例号
     * @return
     */
    public int findSmallPicIndex(String serie, String patOrser) {
        // Locks on smallPics while scanning it by index.
        synchronized (smallPics) {
            int size = smallPics.size();
            for (int i = 0; i < size; i++) {
                // A thumbnail matches on series GUID name and on the instance number rounded from
                // the task's string.
                if (serie.equals(smallPics.get(i).getSGUIDName()) &&
                        CommonUtil.toRoundedInt(patOrser) == smallPics.get(i).getInstanceNo()) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Handler that receives messages from the thread
     */
    public class EngineMessageHandler extends Handler {
        //弱引用的使用保证引擎使用完后能够释放内存
        WeakReference<PacsDicomController> engineRef = null;

        private EngineMessageHandler() {
        }

        /**
         * The engine is held weakly, so a reset or replaced engine can be collected; messages
         * arriving after that are logged and dropped.
         */
        public void setEngine(PacsDicomController holoDcmEngine) {
            engineRef = new WeakReference<>(holoDcmEngine);
        }

        @Override
        public void handleMessage(Message msg) {
            if (engineRef == null) {
                Logger.logInfo(HoloMedicalPacsFragment.class, "handleMessage ---- sReference == null");
                return;
            }

            PacsDicomController engine = engineRef.get();
            if (engine == null) {
                Logger.logInfo(HoloMedicalPacsFragment.class, "handleMessage ---- engine == null");
                return;
            }

            switch (msg.what) {
                //隐藏加载转圈
                case 522:
                    engine.updateView();
                    engine.loading = false;
                    engine.hideLoadProgress();
                    break;
                case 523:
                    engine.startProgressPolling();
                    break;
                case 524:
                    engine.hideLoadProgress();
                    break;
                case 525:
                    // A negative loaded or total count clears the text; otherwise it shows
                    // "preparing: arg2 / arg1".
                    if (msg.arg2 < 0 || msg.arg1 < 0) {
                        engine.viewAroundInfo.setProgressDicomLoad("");
                    } else {
                        String val = "preparing: " + msg.arg2 + " / " + msg.arg1;
                        engine.viewAroundInfo.setProgressDicomLoad(val);
                    }
                    break;
                case 526:
                    DicomViewAroundParam param = (DicomViewAroundParam) msg.obj;
                    if (param != null) {
                        engine.viewAroundInfo.setDicomViewAroundInfo(param);
                    }
                    break;
                case 527:
                    // arg1 == 0 is passed as the first flag, and the counts are zero.
                    engine.updateProgress(msg.arg1 == 0, true, 0, 0);
                    break;
                case 528:
                    if (msg.arg1 != 0) {
                        float speed = engine.speedGearbox.GetAverSpeed();
                        // The average speed is lowered stepwise: above 500 by 300, above 300 by
                        // 200, above 100 by 100. Example: 420 gives 220, 650 gives 350, and 80
                        // stays 80.
                        speed = speed > 500 ? speed - 300 : speed > 300 ? speed - 200 : speed > 100 ? speed - 100 : speed;
                        // Rounds to two decimals. Example: 220.456 × 100 + 0.5 floors to 22046,
                        // giving "220.46k/s".
                        String strSpeed = Math.floor(speed * 100 + 0.5) / 100 + "k/s";
                        engine.viewAroundInfo.setNetSpeedVisibility(true);
                        engine.viewAroundInfo.setNetSpeed(strSpeed);
                    } else {
                        engine.viewAroundInfo.setNetSpeedVisibility(false);
                    }
                    break;
                case 529:
                    engine.setLoadProgressVisible(false);
                    break;
                case 530:
                    engine.showNetPrompt(msg.arg1);
                    break;
                case 531:
                    engine.updateProgress(true, false, msg.arg1, msg.arg2);
                    break;
                case 534:
                    // arg1 == 1 means success, and msg.obj carries the accompanying string.
                    engine.onOriginalDownloadResult(msg.arg1 == 1, (String) msg.obj);
                    break;
            }
        }
    }

    /**
     * One handler instance is passed to every engine that initEngine builds.
     */
    private EngineMessageHandler reportHandler = new EngineMessageHandler();

}
