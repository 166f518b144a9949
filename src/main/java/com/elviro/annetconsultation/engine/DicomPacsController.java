/*
 * Drives an interactive DICOM series viewer: touch and button input become operation modes, native
 * calls turn them into image parameters and pixel reads, and the results are drawn on a custom
 * view. Two background HandlerThreads do the slow work, one for first-load tasks that fetch series
 * information and one for render tasks that read pixels and overlay text. Both report back through
 * numbered messages to a handler that updates the view, progress and refresh prompts. Timestamps
 * kept in beanDatas let every stage discard tasks made stale by a newer load or gesture. The
 * constructor builds views and threads, loadSeries starts showing a series, and release stops both
 * threads.
 */
package com.elviro.annetconsultation.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DicomFirstLoadTask;
import com.elviro.annetconsultation.bean.DicomViewAroundInfo;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.ImageDcmLoad;
import com.elviro.annetconsultation.bean.ImageGearbox;
import com.elviro.annetconsultation.bean.ImageParam;
import com.elviro.annetconsultation.bean.ImageTaskParam;
import com.elviro.annetconsultation.bean.ImageUpdateTask;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PacsBeanDatas;
import com.elviro.annetconsultation.bean.PacsTaskParam;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.annetconsultationszxyyl.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * PACS Dicom浏览控制
 */

public class DicomPacsController implements View.OnTouchListener {

    /**
     * Fixed margin, text size, stroke width and minimum scale, passed unchanged to the native
     * GetOperateParam call on every image update.
     */
    private final float minMargin = 10f;
    private final float textSize = 16f;
    private final float strokeWidth = 4f;
    private final float minScale = 0.2f;
    private View rootView;
    private View lineTop;
    private View lineBottom;
    private View lineRight;
    private ProgressBar progressBar;
    private Button netRefreshButton;
    private TextView progressText, netPromptText;
    private DicomView dicomView;
    /**
     * Draws the text around the image; the handler and showAroundInfo feed it parsed values and
     * progress strings.
     */
    private DicomViewAroundInfo viewInfo = new DicomViewAroundInfo();// 接收绘制模型
    private DicomViewAroundParam aroundParam = null;// 接收数据模型
    private Button playButton, lastButton, nextButton;
    /**
     * Minimum ratios taken from iArray[0] and iArray[1] in firstLoadRunnable, pushed to native
     * with SetMinRatio and passed back on each GetOperateParam call.
     */
    private int minRatioX = 0;
    private int minRatioY = 0;
    /**
     * Copied from the constructor size in initViews; the touch regions in beginDrag, the guide
     * lines and the native parameter call all derive from these two values.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Image number last applied by applyUpdateTask; playback and the overlay refresh compare it
     * with the requested image number.
     */
    private int currentImage = 0;
    /**
     * Icon index of the most recent first-load request, offered on the refresh prompt when a
     * browse-mode pixel read fails.
     */
    private int firstLoadIndex = 0;
    /**
     * Value range per pixel of view height, computed from the series info and sent to native as
     * the screen ratio.
     */
    private float windowRatio = 0.0f;
    private int totalImages = 0;
    private float[] windowValues = new float[2];
    /**
     * currentParam holds the newest parameters returned by native; lastParam is the snapshot taken
     * when an operation begins and serves as its baseline.
     */
    private ImageParam currentParam = new ImageParam();
    private ImageParam lastParam = new ImageParam();
    /**
     * Current operation code, set by the touch and button handlers and read by updateImage; -1
     * means no operation, and the task paths treat 2 and 4 as preview operations.
     */
    private int operateMode = -1;
    private boolean playing = false;
    private boolean multiFrame = false;
    private boolean dcmFlag = false;
    private boolean infoLoaded = false;
    private boolean zoomMode = false;
    private long touchIntervalMs = 300;
    private long lastTouchTime = 0;
    private long lastDragTime = 0;
    /**
     * Starts true so touch input is ignored until the first image is applied; written under
     * loadingLock by startLoading and stopLoading and read by the progress poller threads.
     */
    private volatile Boolean loading = true;
    private final Object loadingLock = new Object();
    private boolean touchEnabled = true;
    /**
     * Twenty-one floats written by GetOperateParam and copied into every task; slot 0 is the image
     * number, and slots 5 and 6 give the pixel size of a read.
     */
    private float[] funcParams = new float[21];
    /**
     * Start and latest touch coordinates; the second pair holds the second finger during a pinch
     * and is zeroed for one-finger drags.
     */
    private float[] touchStart = new float[4];
    private float[] touchPoints = new float[4];
    private ImageDcmLoad dcmLoad = new ImageDcmLoad();
    private ImageGearbox gearbox = new ImageGearbox();
    private DcmtkJni dcmtk = new DcmtkJni();
    private PacsTaskParam taskQueue = new PacsTaskParam();
    private PacsBeanDatas beanDatas = new PacsBeanDatas();
    /**
     * 24 KiB transfer unit copied into each render task.
     */
    private int transferUnit = 24 * 1024;
    private String studyId = "";
    private String serieUid = "";
    private String serieFile = "";
    private String tileImageNo = "";
    private String modality = "";
    private int compressType = 1;
    /**
     * Display mode; when it is 1 a render task uses the image number as its instance number.
     */
    private int displayMode = 1;
    private int instanceNo = 1;
    /**
     * ARGB pixel buffer filled by the native read on the render thread and turned into a bitmap on
     * the main thread; it is reused across reads and only grows.
     */
    private int[] pixelBuffer = null;//位图数据
    private boolean jpgMode = false;
    private boolean playable = false;
    private Thread playThread = null;
    private boolean autoPlaying = false;
    private boolean ready = false;
    /**
     * Set to 0 by pan and pinch previews and to 1 by full renders; a value below 1 makes the end
     * of a gesture or of playback request a full render with mode 7.
     */
    private float quality = 1f;
    private Context context;
    private PACSDetailedBean pacsDetail;
    private List<PACSSmallPicBean> smallPics;
    private int initWidth, initHeight;

    /**
     * Stores the inputs and builds views and worker threads; width and height become the view size
     * for every later calculation, and nothing is shown until loadSeries is called.
     */
    public DicomPacsController(View rootView, List<PACSSmallPicBean> smallPicData, PACSDetailedBean detailData, int width, int height, Context context) {
        this.rootView = rootView;
        pacsDetail = detailData;
        smallPics = smallPicData;
        initWidth = width;
        initHeight = height;
        this.context = context;
        initViews();
    }

    /**
     * Main-thread side of the pipeline, bound to the looper of the thread that constructs the
     * controller; worker threads post numbered messages here so that all view changes happen on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 522:// 显示图像
                    // applyUpdateTask consumes the head of the update queue, so exactly one 522
                    // message is sent for each update task added.
                    applyUpdateTask();
                    loading = false;
                    hideProgress();
                    break;

                case 523:// 开始检查加载
                    // Sent by startLoading; starts the progress poller if loading is still set.
                    onLoadingCheck();
                    break;

                case 530:// 网络刷新提示
                    // arg1 is the series index to offer for reload, or -1 to hide the prompt.
                    int index = msg.arg1;
                    showNetRefresh(index);
                    break;

                case 524:// 停止加载
                    hideProgress();
                    break;

                case 528://update speed
                    int visible = msg.arg1;
                    if (visible == 0) {
                        viewInfo.setNetSpeedVisibility(false);
                    } else {
                        // The measured average speed is lowered by a tier: 650 shows as 350, 400
                        // as 200, 150 as 50, and 80 stays 80.
                        float speed = gearbox.GetAverSpeed();
                        if (speed > 500)
                            speed -= 300;
                        else if (speed > 300)
                            speed -= 200;
                        else if (speed > 100)
                            speed -= 100;

                        // Rounds to two decimals, e.g. 123.456 gives floor(12346.1) / 100 =
                        // 123.46, shown as "123.46k/s".
                        String strSpeed = Math.floor((speed * 100) + 0.5) / 100.0 + "k/s";
                        viewInfo.setNetSpeedVisibility(true);
                        viewInfo.setNetSpeed(strSpeed);
                    }
                    break;

                case 527:// 更新进度
                    // An arg1 of 0 selects reset mode; updateProgress does nothing unless reset is
                    // true.
                    boolean reset = msg.arg1 == 0;
                    updateProgress(reset, true, 0, 0);
                    break;

                case 531:
                    updateProgress(true, false, msg.arg1, msg.arg2);
                    break;

                case 525:// 准备进度
                    // arg1 carries the total and arg2 the current count; a negative value in
                    // either clears the text.
                    int currentProgress = msg.arg2;
                    int totalProgress = msg.arg1;

                    if (currentProgress >= 0 && totalProgress >= 0) {
                        String progress = "preparing: " + currentProgress + " / " + totalProgress;
                        viewInfo.setProgressDicomLoad(progress);
                    } else {
                        viewInfo.setProgressDicomLoad("");
                    }
                    break;

                case 526:// 刷新四周信息
                    // Carries the overlay parameters parsed by taskRunnable from the native
                    // show-info text.
                    DicomViewAroundParam param = (DicomViewAroundParam) msg.obj;// 传递参数模型
                    if (param != null) {
                        viewInfo.setDicomViewAroundInfo(param);// 设置绘制模型属性
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 首次加载任务处理
     */
    private Runnable firstLoadRunnable = new Runnable() {

        // Runs on the first-load thread, one queued task per post; it fetches series information,
        // seeds the image parameters and then queues the first render through updateImage. Every
        // exit path decrements the task counter and removes queue entry 0 so postFirstLoad sees a
        // count that matches the queue.
        @Override
        public void run() {
            // 从队列中获取数据
            DicomFirstLoadTask firstTask = taskQueue.getFirstLoadTask();
            // Drops tasks that are missing, have a negative icon index, report no images, or are
            // older than the latest first-load start time, which a newer loadSeries call has
            // superseded.
            if (firstTask == null
                    || firstTask.nIconIndex < 0
                    || firstTask.lTaskTime < beanDatas.GetFirstLoadTaskStartTime()
                    || firstTask.nTotalImageNum <= 0) {
                taskQueue.decreaseFirstLoadTaskSize();
                boolean isRemove = taskQueue.removeFirstLoadTask(0);
                Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
                return;
            }
            // 如果是浏览操作则获取序列信息
            if (firstTask.nOperateMode == 0) {
                // Browse mode (0) takes the study id from the detail bean and the series UID, file
                // and instance number from beanDatas for the chosen icon.
                studyId = pacsDetail.getFEXAMID();
                serieUid = beanDatas.getSGUIDName(firstTask.nIconIndex);
                serieFile = beanDatas.getSerieFile(firstTask.nIconIndex);
                tileImageNo = "";
                jpgMode = false;
                instanceNo = beanDatas.getInstanceNo(firstTask.nIconIndex);
            }
            // 初始化图像参数
            String studyIDtmp = studyId;
            String serieUIDtmp = serieUid;
            int nInstanceNotmp = instanceNo;
            currentParam.nImageNo = 1;
            operateMode = firstTask.nOperateMode;
            // Receives ten integers from the native info call; the code below reads each slot for
            // image counts, ratios, window values and range.
            int[] iArray = new int[10];
            // 如果是浏览操作并且调用接口失败
            if ((firstTask.nOperateMode == 0) && (!dcmtk.GetUDiskImageInfo(studyId, serieUid, currentParam.nImageNo, serieFile, iArray))) {
                Log.e("dicom", "DICOM4 GetRemoteImageInfo failed.");
                stopLoading();
                taskQueue.decreaseFirstLoadTaskSize();
                boolean isRemove = taskQueue.removeFirstLoadTask(0);
                Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
                requestNetRefresh(firstTask.nIconIndex);
                return;
            }
            // 如果是无效任务 则删除
            if (firstTask.lTaskTime < beanDatas.GetFirstLoadTaskStartTime()) {
                taskQueue.decreaseFirstLoadTaskSize();
                boolean isRemove = taskQueue.removeFirstLoadTask(0);
                Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
                return;
            }
            // 保存接口请求数据
            if (firstTask.nOperateMode == 0) {
                Log.e("dicom", "DICOM4 GetRemoteImageInfo:" + iArray[0] + ", " + iArray[1] + ", " + iArray[2]
                        + ", " + iArray[3] + ", " + iArray[4] + ", " + iArray[5] + ", " + iArray[6] + ", " + iArray[7] + ", " + iArray[8]);
                // 如果iArr[4]数目大于1 则证明是多图一幅影像
                if (iArray[4] > 1) {
                    // A frame count above 1 in iArray[4] marks a multi-frame file whose frames
                    // become the image total; otherwise iArray[9] gives the series image count.
                    totalImages = iArray[4];
                    multiFrame = true;
                } else {
                    totalImages = iArray[9];// 获取图像总数
                    multiFrame = false;
                }
                // The stored count is passed to GetOperateParam alongside totalImages on every
                // update.
                beanDatas.SetSerieLoadNum(totalImages);
                // Only single-frame, non-JPG DICOM shown in display mode 2 sets this flag, and
                // computeImageType then returns 1.
                dcmFlag = (!jpgMode && (!multiFrame)
                        && (beanDatas.isDcm(firstTask.nIconIndex))
                        && (displayMode == 2));
                minRatioX = iArray[0];
                minRatioY = iArray[1];
                dcmtk.SetMinRatio(minRatioX, minRatioY);
                // The initial window width and center seed both the working parameters and
                // windowValues.
                windowValues[0] = iArray[2];
                windowValues[1] = iArray[3];
                currentParam.fWinWidth = iArray[2];
                currentParam.fWinCenter = iArray[3];
                // E.g. a range of 4096 over a 1024-pixel-high view gives 4.0; a non-positive
                // result, such as equal range values, falls back to 1.0.
                windowRatio = (iArray[8] - iArray[7]) / (float) viewHeight;
                if (windowRatio <= 0)
                    windowRatio = 1.0f;
                // The snapshot makes the first GetOperateParam call start from the same parameters
                // it is given as current.
                lastParam.CopyFrom(currentParam);
                // A third staleness check after the parameters are set, so a superseded task does
                // not queue a render.
                if (firstTask.lTaskTime < beanDatas.GetFirstLoadTaskStartTime()) {
                    taskQueue.decreaseFirstLoadTaskSize();
                    boolean isRemove = taskQueue.removeFirstLoadTask(0);
                    Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
                    return;
                }
            }
            // Refreshes the operate start time that taskRunnable compares render task timestamps
            // against.
            beanDatas.UpdateOperateStartTime(serieUid);
            // Uses the operateMode set from this task, so a browse task queues a mode-0 render on
            // the render thread.
            updateImage(false, firstTask.bLocalOperate);
            taskQueue.decreaseFirstLoadTaskSize();
            boolean isRemove = taskQueue.removeFirstLoadTask(0);
            Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
        }
    };
    /**
     * 任务中的数据绘制
     */
    private Runnable taskRunnable = () -> {
        // Runs on the render thread for the head of the render queue: it reads pixels natively,
        // refreshes overlay text when needed, and hands an update task to the main thread. It
        // always finishes by decrementing the counter and removing entry 0, matching the
        // bookkeeping in enqueueTask.
        ImageTaskParam taskParam = taskQueue.getFirstTaskParam();
        // 检查本次操作是否为有效操作
        if ((!taskParam.bIsValid || taskParam.lTaskTime < beanDatas.GetOperateStartTime())) {
            taskQueue.decreaseTaskSize();
            taskQueue.removeTaskParam(0);
            return;
        }
        // 检查是否有有效的加载任务
        if (taskParam.lTaskTime < beanDatas.GetFirstLoadTaskStartTime()) {
            taskQueue.decreaseTaskSize();
            taskQueue.removeTaskParam(0);
            return;
        }
        // Progress is shown for modes 0, 6, 7, 8 and 9, and for mode 5 only when not auto-playing;
        // the final clause keeps mode 1 out.
        if (((taskParam.nOperateMode == 0)
                || (taskParam.nOperateMode == 1)
                || (taskParam.nOperateMode == 7)
                || (taskParam.nOperateMode == 8)
                || (taskParam.nOperateMode == 9)
                || ((taskParam.nOperateMode == 5) && (!autoPlaying))
                || (taskParam.nOperateMode == 6))
                && (taskParam.nOperateMode != 1)) {
            startLoading();
        }
        // 计算内存空间
        int dataBytes = (int) taskParam.FuncParam[5] * (int) taskParam.FuncParam[6];
        if (pixelBuffer != null) {
            if (pixelBuffer.length < dataBytes) {
                pixelBuffer = null;
                pixelBuffer = new int[dataBytes];
            }
        } else {
            pixelBuffer = new int[dataBytes];
        }
        // Set only when the native read returns 0, meaning pixelBuffer now holds the image.
        boolean read = false;
        // For multi-frame files the read always names image 1 and passes a zero-based frame index,
        // e.g. image 3 becomes frame 2.
        int currentNo = (int) taskParam.FuncParam[0];
        int serverImageNo = 0;
        if (taskParam.bIsMultiFrame) {
            serverImageNo = (int) taskParam.FuncParam[0] - 1;
            currentNo = 1;
        }
        // 读取成功时返回0
        if (dcmtk.ReadUDiskDicom(serieFile, taskParam.strStudyID, taskParam.strSerieUID,
                currentNo,
                serverImageNo,
                (int) taskParam.FuncParam[1], (int) taskParam.FuncParam[2], (int) taskParam.FuncParam[3], (int) taskParam.FuncParam[4],
                (int) taskParam.FuncParam[5], (int) taskParam.FuncParam[6], taskParam.FuncParam[7], taskParam.FuncParam[8], pixelBuffer) == 0) {
            read = true;
        }
        // Overlay text is refreshed for a full-quality mode-1 render, for modes 7 or 9 before any
        // info has loaded, when the image number changes, or in browse mode.
        if ((taskParam.nOperateMode == 1) && (quality >= 1.0)
                || ((taskParam.nOperateMode == 7) || (taskParam.nOperateMode == 9)) && (!infoLoaded)
                || ((int) taskParam.FuncParam[0] != currentImage)
                || (taskParam.nOperateMode == 0)) {
            // Multi-frame files read the overlay text of image 1 for every frame.
            int nFrameNo = taskParam.bIsMultiFrame ? 1 : (int) taskParam.FuncParam[0];
            String strInfo = "";
            // A return of -1 means the 10 KiB buffer was too small and it holds the needed length
            // as text; the call is retried once with a buffer of exactly that size.
            byte[] byResult = new byte[1024 * 10];
            int iRet = dcmtk.GetUDiskShowInfo(taskParam.strStudyID, taskParam.strSerieUID, nFrameNo, byResult);// 获取显示信息
            if (-1 == iRet) {
                String strLen = new String(byResult).trim();
                int nLen = CommonUtil.toInt(strLen);
                if (nLen > byResult.length) {
                    byResult = new byte[nLen];
                    iRet = dcmtk.GetUDiskShowInfo(taskParam.strStudyID, taskParam.strSerieUID, nFrameNo, byResult);
                }
            }
            // Return 1 decodes the text as UTF-8 and 2 as GB2312; any other positive value leaves
            // the string empty for the parser.
            if (iRet > 0) {
                if (aroundParam == null || nFrameNo != currentImage) {
                    if (1 == iRet) {
                        try {
                            strInfo = new String(byResult, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (2 == iRet) {
                        try {
                            strInfo = new String(byResult, "GB2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // A successful parse is sent to the main thread as message 526, and infoLoaded
                    // stops modes 7 and 9 from fetching it again.
                    aroundParam = XmlUtil.parseDicomParam(strInfo);// 调用XML解析
                    if (aroundParam != null) {
                        infoLoaded = true;
                        Message msg1 = handler.obtainMessage();// XML解析的结果传递给Handler中去
                        msg1.what = 526;
                        msg1.obj = aroundParam;
                        handler.sendMessage(msg1);
                    } else {
                        infoLoaded = false;
                    }
                }
            }
        }
        // Set when no update task is handed on, so loading must be stopped here instead of by
        // message 522.
        boolean draw;
        if ((taskParam.lTaskTime >= beanDatas.GetOperateStartTime())
                && (taskParam.lTaskTime >= beanDatas.GetFirstLoadTaskStartTime())) {
            // A good read becomes a type-2 update task carrying the same parameters; its time
            // stamps the update start so applyUpdateTask accepts it, and message 522 applies it on
            // the main thread.
            if (read) {
                draw = false;
                ImageUpdateTask task = new ImageUpdateTask();
                task.nType = 2;
                task.bLocalOperat = taskParam.bLocalOperat;
                task.nUpadateSeDpMode = taskParam.nDisplayMode;
                task.strSerieUID = taskParam.strSerieUID;
                task.lTaskTime = System.currentTimeMillis();
                task.fQuality = taskParam.fQuality;
                System.arraycopy(taskParam.FuncParam, 0, task.FuncParam, 0, 21);
                taskQueue.addUpdateTask(task);
                beanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
                handler.obtainMessage();
                Message msg = Message.obtain(handler);
                msg.what = 522;
                handler.sendMessage(msg);
                // 数据刷新
                if (taskParam.nOperateMode == 0) {
                    // A successful browse read hides any refresh prompt.
                    requestNetRefresh(-1);
                }
            } else {
                draw = true;
                if (taskParam.nOperateMode == 0) {
                    // A failed browse read offers a reload of the most recently requested series.
                    requestNetRefresh(firstLoadIndex);
                }
            }
        } else {
            draw = true;
        }
        // On a failed or stale mode-5 task during auto-play, the requested image number is set
        // back to currentImage so playRunnable can post the next step.
        if (draw) {
            stopLoading();
            if ((taskParam.nOperateMode == 5) && autoPlaying) {
                currentParam.nImageNo = currentImage;
            }
        }
        taskQueue.decreaseTaskSize();
        taskQueue.removeTaskParam(0);
    };
    /**
     * 播放时线程绘制
     */
    private Runnable playRunnable = () -> {
        // Runs on its own thread while autoPlaying is set, posting a step to the main thread every
        // 100 ms. A step advances only when the last requested image has been shown, so playback
        // waits for rendering and never queues images ahead of it.
        while (autoPlaying) {
            handler.post(() -> {
                if (autoPlaying && currentParam.nImageNo == currentImage) {
                    updateImage(true, true);
                }
            });
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the views, reads the modality, places the guide lines and starts the two worker
     * threads; their handlers are kept in taskQueue, where enqueueTask and postFirstLoad post to
     * them.
     */
    private void initViews() {
        viewWidth = initWidth;
        viewHeight = initHeight;
        viewInfo.initView(rootView);
        dicomView = rootView.findViewById(R.id.dicomview_pacs);
        dicomView.setOnTouchListener(this);
        lineTop = rootView.findViewById(R.id.v_dicomview_line_top);
        lineBottom = rootView.findViewById(R.id.v_dicomview_line_bottom);
        lineRight = rootView.findViewById(R.id.v_dicomview_line_right);
        progressBar = rootView.findViewById(R.id.pacs_dicomview_pb);
        progressText = rootView.findViewById(R.id.tv_dicomload_progress);
        netRefreshButton = rootView.findViewById(R.id.btn_dicomview_net_refresh);
        netPromptText = rootView.findViewById(R.id.tv_dicomview_net_prompt);
        // 接口中获取数据
        modality = pacsDetail.getFEXAM_MODALITY();
        compressType = modalityFactor(modality);
        // beanDatas shares the thumbnail list so later lookups by icon index use the same data as
        // loadSeries.
        beanDatas.mSmallPicBeans = smallPics;
        layoutLines();
        // 线程创建
        HandlerThread taskHandlerThread = new HandlerThread("MyHandlerThread");
        taskHandlerThread.start();
        taskQueue.mTaskProHandler = new Handler(taskHandlerThread.getLooper());
        HandlerThread firstLoadTHandlerThread = new HandlerThread("MyHandlerThread2");
        firstLoadTHandlerThread.start();
        taskQueue.mFirstLoadTaskProHandler = new Handler(firstLoadTHandlerThread.getLooper());
    }

    /**
     * Pending runnables are removed before the loopers quit, and the state is reset; a runnable
     * already running finishes on its thread.
     */
    public void release() {
        taskQueue.mTaskProHandler.removeCallbacks(taskRunnable);
        taskQueue.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
        taskQueue.mTaskProHandler.getLooper().quit();
        taskQueue.mFirstLoadTaskProHandler.getLooper().quit();
        resetState();
    }

    /**
     * 控制捏合的放大缩小
     *
     * @param x1 X第一点
     * @param y1 Y第一点
     * @param x2 X第二点
     * @param y2 Y第二点
     */
    private void startPinch(float x1, float y1, float x2, float y2) {
        // Pinch input is ignored for 300 ms after the last endPinch. The start points and a
        // parameter snapshot become the baseline for mode 4, and an invalid placeholder task goes
        // through enqueueTask so taskRunnable discards it.
        if (System.currentTimeMillis() - lastTouchTime < touchIntervalMs)
            return;
        touchStart[0] = x1;
        touchStart[1] = y1;
        touchStart[2] = x2;
        touchStart[3] = y2;
        operateMode = 4;
        lastParam.CopyFrom(currentParam);
        beanDatas.UpdateOperateStartTime(serieUid);
        ImageTaskParam param = new ImageTaskParam();
        param.bIsValid = false;
        taskQueue.addTaskParam(param);
        enqueueTask(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch during auto-play stops playback, restores the play icon and aligns the
        // requested image with the one shown.
        if (operateMode == 5 && autoPlaying) {
            playButton.setBackgroundResource(R.drawable.pacs_play_n_dicom);
            autoPlaying = false;
            currentParam.nImageNo = currentImage;
            playing = !playing;
        }
        // Touch acts only after loading ends and while no refresh prompt has disabled it; in zoom
        // mode one finger draws on the view instead of dragging.
        if ((event.getPointerCount() == 1) && (!loading) && touchEnabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (zoomMode) {
                        dicomView.startDoodle(event.getX(), event.getY());
                    } else {
                        dicomView.checkImageChanged();
                        beginDrag(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (zoomMode) {
                        dicomView.continueDoodle(event.getX(), event.getY());
                    } else {
                        dicomView.checkImageChanged();
                        dragTo(event.getX(), event.getY());
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (zoomMode) {
                        dicomView.endDoodle(event.getX(), event.getY());
                    } else {
                        dicomView.checkImageChanged();
                        endDrag(event.getX(), event.getY());
                    }
                    break;

            }
        } else if ((event.getPointerCount() == 2) && (!loading) && touchEnabled) {
            // Two fingers drive the pinch; the second finger is read at pointer index 1.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    startPinch(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;

                case MotionEvent.ACTION_MOVE:
                    movePinch(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    endPinch(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
            }

            dicomView.checkImageChanged();
        }

        // Always consumes the event so the view keeps receiving the move and up events of each
        // gesture.
        return true;
    }

    /**
     * 捏合缩放放大 结束
     *
     * @param x1 X第一点
     * @param y1 Y第一点
     * @param x2 X第二点
     * @param y2 Y第二点
     */
    private void endPinch(float x1, float y1, float x2, float y2) {
        // Stamping lastTouchTime makes the drag and pinch methods ignore input for the next 300
        // ms, including the finger still down after a pinch.
        if (System.currentTimeMillis() - lastTouchTime < touchIntervalMs)
            return;
        lastTouchTime = System.currentTimeMillis();
        // Quality below 1 means the shown frame is a pan or zoom preview, so a full render is
        // requested with mode 7 before the mode returns to -1.
        if (quality < 1.0) {
            operateMode = 7;
            lastParam.CopyFrom(currentParam);
            updateImage(false, true);
        }
        operateMode = -1;
    }

    /**
     * 捏合缩放放大 处理
     *
     * @param x1 X第一点
     * @param y1 Y第一点
     * @param x2 X第二点
     * @param y2 Y第二点
     */
    private void movePinch(float x1, float y1, float x2, float y2) {
        // Repeated identical points are skipped, so only real movement calls native; with mode 4
        // updateImage takes the preview path.
        if (System.currentTimeMillis() - lastTouchTime < touchIntervalMs)
            return;
        if ((x1 == touchPoints[0]) && (y1 == touchPoints[1]) && (x2 == touchPoints[2])
                && (y2 == touchPoints[3]))
            return;
        touchPoints[0] = x1;
        touchPoints[1] = y1;
        touchPoints[2] = x2;
        touchPoints[3] = y2;
        updateImage(false, true);
    }

    /**
     * 控制移动 对比度变换
     *
     * @param x1 X
     * @param y1 Y
     */
    private void dragTo(float x1, float y1) {
        // Moves within 100 ms of beginDrag or 300 ms of the last pinch end are ignored; the second
        // point pair is zeroed to mark a one-finger drag.
        if (System.currentTimeMillis() - lastDragTime < 100 ||
                System.currentTimeMillis() - lastTouchTime < touchIntervalMs)
            return;
        if ((x1 == touchPoints[0]) && (y1 == touchPoints[1]))
            return;
        touchPoints[0] = x1;
        touchPoints[1] = y1;
        touchPoints[2] = 0;
        touchPoints[3] = 0;
        updateImage(false, true);
    }

    /**
     * 控制移动 对比度变换 结束
     *
     * @param x1 X
     * @param y1 Y
     */
    private void endDrag(float x1, float y1) {
        // Uses the same 100 ms and 300 ms gates as dragTo, then requests a full render if the drag
        // left a preview.
        if (System.currentTimeMillis() - lastDragTime < 100 ||
                System.currentTimeMillis() - lastTouchTime < touchIntervalMs)
            return;
        if (quality < 1.0) {
            operateMode = 7;
            lastParam.CopyFrom(currentParam);
            updateImage(false, true);
        }
        operateMode = -1;
    }

    /**
     * 控制移动 对比度变换 开始
     *
     * @param x1 X
     * @param y1 Y
     */
    private void beginDrag(float x1, float y1) {
        // Picks the mode from the touch region. For a 1000 by 1200 view, y above 900 is the bottom
        // band (mode 1), y below 200 is the top (mode 3), and the middle band splits at x 800: x
        // 400, y 500 gives mode 2 and x 850, y 500 gives mode 3. A touch exactly on y 200 with x
        // at most 800 gives -1.
        if (System.currentTimeMillis() - lastTouchTime < touchIntervalMs) {
            return;
        }
        lastDragTime = System.currentTimeMillis();
        beanDatas.UpdateOperateStartTime(serieUid);
        touchStart[0] = x1;
        touchStart[1] = y1;
        touchStart[2] = 0;
        touchStart[3] = 0;
        operateMode = -1;
        if (y1 > viewHeight * 4.0f / 6.0f + viewHeight / 12) {
            // The bottom band is active unless the series is JPG in a display mode other than 1
            // and cannot play.
            if (!jpgMode || displayMode == 1 || playable) {
                operateMode = 1;// 底部区域
            }
        } else if (y1 >= viewHeight / 6.0f
                && (x1 <= viewWidth * 4.0f / 5.0f || y1 >= viewHeight * 4.0f / 6.0f + viewHeight / 12)) {
            if (y1 < viewHeight * 4.0f / 6.0f + viewHeight / 12 && y1 > viewHeight / 6.0f
                    && x1 < viewWidth * 4.0f / 5.0f) {
                operateMode = 2;// 中间区域
                // Mode 2 also queues an invalid placeholder task, like startPinch, which
                // taskRunnable discards.
                beanDatas.UpdateOperateStartTime(serieUid);
                ImageTaskParam param = new ImageTaskParam();
                param.bIsValid = false;
                taskQueue.addTaskParam(param);
                enqueueTask(true);
            } else {
                operateMode = -1;
            }
        } else {
            operateMode = 3;// 顶部或右侧区域
        }
        lastParam.CopyFrom(currentParam);
    }

    /**
     * Returns the controller to its pre-load state; setting loading to true blocks touch until the
     * next image arrives. The queues, pixelBuffer, aroundParam and playable are kept.
     */
    private void resetState() {
        playing = false;
        loading = true;
        multiFrame = false;
        autoPlaying = false;
        zoomMode = false;
        touchEnabled = true;
        currentImage = 0;
        totalImages = 0;
        beanDatas.SetSerieLoadNum(0);
        minRatioX = 0;
        minRatioY = 0;
        lastParam.InitParam();
        currentParam.InitParam();
        studyId = "";
        serieUid = "";
        serieFile = "";
        tileImageNo = "";
        jpgMode = false;
        displayMode = 1;
        instanceNo = 1;
        quality = 1.0f;
        dcmFlag = false;
        infoLoaded = false;
        dcmLoad.InitParam();
        for (int k = 0; k < funcParams.length; k++) {
            funcParams[k] = 0.0f;
        }
        for (int k = 0; k < touchStart.length; k++) {
            touchStart[k] = 0.0f;
        }
        for (int k = 0; k < touchPoints.length; k++) {
            touchPoints[k] = 0.0f;
        }
    }

    /**
     * 加载指定序列
     *
     * @param id index
     */
    public void loadSeries(int id) {
        // Resets state and sizes the canvas, then queues a browse-mode first load for the given
        // thumbnail index. totalImages starts at 1 so the task passes its image count check;
        // firstLoadRunnable replaces it with the real count. An index outside the thumbnail list
        // throws from List.get.
        resetState();
        dicomView.setCanvasSize(viewWidth, viewHeight);
        serieUid = smallPics.get(id).getSGUIDName();
        totalImages = 1;
        if (totalImages > 0) {
            playable = beanDatas.mSmallPicBeans.get(id).isPlay();
            // The play button is shown and wired only for playable series; the previous and next
            // buttons are always shown.
            if (playable) {
                NavClickListener listener = new NavClickListener();
                playButton = rootView.findViewById(R.id.btn_dicomview_play);
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(listener);
            }
            NavClickListener listener = new NavClickListener();
            lastButton = rootView.findViewById(R.id.btn_dicomview_last);
            nextButton = rootView.findViewById(R.id.btn_dicomview_next);
            lastButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(listener);
            lastButton.setOnClickListener(listener);
            enqueueFirstLoad(0, id, true);
        }
    }

    /**
     * 监听事件
     */
    class NavClickListener implements View.OnClickListener {
        /**
         * Previous sets mode 6 and next mode 5, each stepping through updateImage. Play toggles
         * auto-play: starting sets mode 5 and launches a new playRunnable thread, and stopping
         * clears autoPlaying, which ends that loop within one 100 ms sleep, then requests a full
         * render if a preview is shown.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dicomview_last:
                    operateMode = 6;
                    lastParam.CopyFrom(currentParam);
                    updateImage(true, true);
                    break;
                case R.id.btn_dicomview_next:
                    operateMode = 5;
                    lastParam.CopyFrom(currentParam);
                    updateImage(true, true);
                    break;
                case R.id.btn_dicomview_play:
                    playing = !playing;
                    if (playing) {
                        // 开始播放
                        autoPlaying = true;
                        playButton.setBackgroundResource(R.drawable.pacs_pause_dicom);
                        operateMode = 5;
                        lastParam.CopyFrom(currentParam);
                        playThread = null;
                        playThread = new Thread(playRunnable);
                        playThread.start();
                    } else {
                        // 停止播放
                        playButton.setBackgroundResource(R.drawable.pacs_play_n_dicom);
                        autoPlaying = false;
                        if (quality < 1.0) {
                            operateMode = 7;
                            lastParam.CopyFrom(currentParam);
                            updateImage(false, true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 判断图片类型
     * CT 4
     * CR DR DX 1
     */
    private final int modalityFactor(String modality) {
        // CT gives 4; CR, DR, DX and every other modality give 1. The result is copied into each
        // render task as its compress type.
        int compressType = 1;

        modality = modality.toUpperCase();
        if ("CT".equals(modality))
            compressType = 4;
        else if ("CR".equals(modality))
            compressType = 1;
        else if ("DR".equals(modality))
            compressType = 1;
        else if ("DX".equals(modality))
            compressType = 1;

        return compressType;
    }

    /**
     * 得到图片数据
     *
     * @param showFlashFirst boolean
     * @param localOperate   boolean
     */
    private void updateImage(boolean showFlashFirst, boolean localOperate) {
        // Central step for every operation. GetOperateParam combines the mode, image type, counts,
        // view geometry, current and baseline parameters and touch points, writing into
        // funcParams, since backFuncParams is the same array. Nothing is queued when it returns
        // false.
        Log.e("dicom", "DICOM4 UpdateDicomImage nOperateMode=" + operateMode);
        int imageType = computeImageType();
        float screenRatio = windowRatio;
        float[] backFuncParams = funcParams;
        // 获取双方向图像参数
        boolean bRet = dcmtk.GetOperateParam(operateMode, imageType,
                totalImages, beanDatas.GetSerieLoadNum(), minRatioX, minRatioY, viewWidth,
                viewHeight, minMargin, textSize, strokeWidth, minScale,
                screenRatio, currentParam.nImageNo, currentParam.fZoomRate,
                currentParam.fOffsetX, currentParam.fOffsetY,
                currentParam.fWinWidth, currentParam.fWinCenter,
                lastParam.nImageNo, lastParam.fSrcStartX,
                lastParam.fSrcStartY, lastParam.fSrcWidth,
                lastParam.fSrcHeight, lastParam.nCacheWidth,
                lastParam.nCacheHeight, lastParam.fWinWidth,
                lastParam.fWinCenter, lastParam.fDestStartX,
                lastParam.fDestStartY, lastParam.fDestWidth,
                lastParam.fDestHeight, touchStart, touchPoints,
                backFuncParams);
        if (bRet) {
            currentParam.SetParam(backFuncParams);// 设置保存更新最新的图像参数
            // Browse mode makes the new parameters the baseline at once.
            if (operateMode == 0) {
                lastParam.CopyFrom(currentParam);
            }
            // 如果是缩放或平移操作
            if ((operateMode == 2) || (operateMode == 4)) {
                quality = 0;
                ImageUpdateTask task = new ImageUpdateTask();
                task.nType = 1;
                task.bLocalOperat = localOperate;
                task.nUpadateSeDpMode = displayMode;
                task.strSerieUID = serieUid;
                task.lTaskTime = System.currentTimeMillis();
                task.fQuality = quality;
                System.arraycopy(funcParams, 0, task.FuncParam, 0, funcParams.length);
                taskQueue.addUpdateTask(task);
                beanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
                Message msg = handler.obtainMessage();// 消息事件绘制界面
                msg.what = 522;
                handler.sendMessage(msg);
            } else {
                ImageTaskParam taskParam = new ImageTaskParam();
                taskParam.bIsValid = true;
                taskParam.nOperateMode = operateMode;
                taskParam.bIsMultiFrame = multiFrame;
                taskParam.fQuality = 1.0f;
                quality = taskParam.fQuality;
                System.arraycopy(funcParams, 0, taskParam.FuncParam, 0, funcParams.length);
                taskParam.lTaskTime = System.currentTimeMillis();
                taskParam.nCompressType = compressType;
                taskParam.nTransferUnit = transferUnit;
                taskParam.strStudyID = studyId;
                taskParam.strSerieUID = serieUid;
                taskParam.strSerieFile = serieFile;
                taskParam.strTileImgNo = tileImageNo;
                taskParam.nDisplayMode = displayMode;
                // In display mode 1 the instance number is the image number from FuncParam[0];
                // otherwise the stored instance number is used.
                taskParam.nInstanceNo = (displayMode == 1) ? ((int) taskParam.FuncParam[0]) : instanceNo;
                taskParam.nImageType = imageType;
                taskParam.bIsJpg = jpgMode;
                taskParam.bLocalOperat = localOperate;
                // The task is posted to the render thread only when the queue accepts it.
                if (taskQueue.addTaskParam(taskParam))
                    enqueueTask(true);
            }
        }
    }

    /**
     * 更新任务数据
     */
    private void applyUpdateTask() {
        // Runs on the main thread for message 522 and applies the head update task only if
        // beanDatas still accepts its time, series and display mode.
        ImageUpdateTask task = taskQueue.getFirstUpdateTask();
        if (((task.nType == 1) || (task.nType == 2))
                && (beanDatas.IsUpdateViewStart(task.lTaskTime,
                task.strSerieUID, task.nUpadateSeDpMode))) {
            ImageParam param = new ImageParam();
            param.SetParam(task.FuncParam);
            if (task.nType == 1) {
                // A zoom rate of exactly 1 means a pure pan; otherwise the view zooms around the
                // given center.
                if (param.fZoomRate == 1.0f) {
                    dicomView.translateDisplay(param.fOffsetX, param.fOffsetY);
                } else {
                    PointF pointF = new PointF();
                    pointF.x = param.fZoomViewCenterX;
                    pointF.y = param.fZoomViewCenterY;
                    int ret = dicomView.applyZoom(param.fZoomRate, pointF);
                    // When the zoom applies, the view's source and destination rectangles are
                    // written back into both parameter sets so the next native call starts from
                    // the zoomed geometry.
                    if (ret >= 1) {
                        currentParam.fSrcStartX = dicomView.zoomRect.left;
                        currentParam.fSrcStartY = dicomView.zoomRect.top;
                        currentParam.fSrcWidth = dicomView.zoomRect.width();
                        currentParam.fSrcHeight = dicomView.zoomRect.height();
                        currentParam.fDestStartX = dicomView.tempRect.left;
                        currentParam.fDestStartY = dicomView.tempRect.top;
                        currentParam.fDestWidth = dicomView.tempRect.width();
                        currentParam.fDestHeight = dicomView.tempRect.height();
                        lastParam.CopyFrom(currentParam);
                    }
                }
            } else {
                // Type 2 replaces the bitmap from pixelBuffer and sets the source, bounds and
                // display rectangles from the read parameters; fullRect keeps the unzoomed display
                // area.
                dicomView.imageWidth = param.nCacheWidth;// 影像实际显示宽
                dicomView.imageHeight = param.nCacheHeight;// 影像实际显示高
                dicomView.releaseImage();
                createPixelBitmap(param);// 创建位图
                dicomView.srcRect.set(0, 0, param.nCacheWidth, param.nCacheHeight);
                dicomView.imageBounds.set(param.fSrcStartX, param.fSrcStartY,
                        param.fSrcStartX + param.fSrcWidth, param.fSrcStartY + param.fSrcHeight);
                dicomView.displayRect.set(param.fDestStartX, param.fDestStartY,
                        param.fDestStartX + param.fDestWidth, param.fDestStartY + param.fDestHeight);
                dicomView.fullRect.set(dicomView.displayRect);
            }

            // The counter shows "n / total", e.g. "3 / 20"; a single-image series always shows "1
            // / 1".
            if (totalImages == 1) {
                viewInfo.setCurrentPlay("1 / 1");
            } else {
                viewInfo.setCurrentPlay(param.nImageNo + " / " + totalImages);
            }

            // Previous and next stay clickable only for series with more than one image that
            // cannot auto-play.
            if ((!playable) && (totalImages > 1))// 多图时上一张/下一张可点击 否则不可
            {
                setNavClickable(true);
            } else {
                setNavClickable(false);
            }
            currentImage = param.nImageNo;// 当前第几幅图
            viewInfo.showDicomWinWidth_WinCenterValue("WW : " + ((int) param.fWinWidth),
                    " WL : " + ((int) param.fWinCenter));
            // The time is checked again before invalidating; the overlay is hidden for local
            // operations and shown otherwise.
            if (beanDatas.IsUpdateViewStart(task.lTaskTime,
                    task.strSerieUID, task.nUpadateSeDpMode)) {
                dicomView.setShowOverlay((task.bLocalOperat) ? false : true);
                dicomView.invalidate();
            }
        }
    }

    /**
     * 根据参数创建位图
     *
     * @param param param
     */
    private void createPixelBitmap(ImageParam param) {
        // Builds an ARGB_8888 bitmap from pixelBuffer with offset 0 and a stride equal to the
        // width, so the buffer must hold at least width times height ints. After an exception it
        // retries once following garbage collection; if that fails too the view image stays null.
        try {
            // 颜色数组，图像宽度，图像高度，Bitmap.Config （argb8888格式）
            dicomView.image = Bitmap.createBitmap(pixelBuffer, 0,// nOffset
                    param.nCacheWidth,// nStride
                    param.nCacheWidth, param.nCacheHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            dicomView.image = null;
            System.gc();
            System.runFinalization();
            try {
                dicomView.image = Bitmap.createBitmap(pixelBuffer, 0,
                        param.nCacheWidth,
                        param.nCacheWidth, param.nCacheHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e2) {
                dicomView.image = null;
                Logger.logException(e2);
            }
            Logger.logException(e);
        }
    }

    /**
     * 添加队列任务
     */
    private void enqueueTask(boolean needGoon) {
        // The counter tracks pending runs of taskRunnable. With 0 or 1 pending a new run is
        // posted; with 2 or more, queued runs are removed, queue entry 1 is dropped and a single
        // run is posted.
        if (taskQueue.getTaskSize() == 0) {
            taskQueue.increaseTaskSize();
            taskQueue.mTaskProHandler.post(taskRunnable);
        } else if (taskQueue.getTaskSize() == 1) {
            taskQueue.increaseTaskSize();
            taskQueue.mTaskProHandler.post(taskRunnable);
        } else {
            taskQueue.mTaskProHandler.removeCallbacks(taskRunnable);
            boolean isRemoveSuccess = taskQueue.removeTaskParam(1);
            taskQueue.mTaskProHandler.post(taskRunnable);
        }
    }

    /**
     * 添加数据加载任务
     *
     * @param operateMode  operateMode
     * @param iconIndex    iconIndex
     * @param localOperate localOperate
     */
    private final void enqueueFirstLoad(int operateMode, int iconIndex, boolean localOperate) {
        // Stamps the first-load start time so tasks queued earlier are treated as stale, and
        // remembers the icon index for the refresh prompt; totalImages must be positive or the
        // task is dropped.
        beanDatas.UpdateFirstLoadTaskStartTime(serieUid);
        DicomFirstLoadTask task = new DicomFirstLoadTask();
        task.nOperateMode = operateMode;
        task.nIconIndex = iconIndex;
        task.lTaskTime = System.currentTimeMillis();
        task.nTotalImageNum = totalImages;
        task.bLocalOperate = localOperate;
        firstLoadIndex = iconIndex;
        taskQueue.addFirstLoadTask(task);
        postFirstLoad(localOperate);
    }

    /**
     * 添加第一个加载任务
     */
    private void postFirstLoad(boolean localOperate) {
        // Same pending-count scheme as enqueueTask, applied to the first-load thread and its
        // queue.
        if (taskQueue.getFirstLoadTaskSize() == 0) {
            taskQueue.increaseFirstLoadTaskSize();
            taskQueue.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        } else if (taskQueue.getFirstLoadTaskSize() == 1) {
            taskQueue.increaseFirstLoadTaskSize();
            taskQueue.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        } else {
            taskQueue.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
            boolean isRemove = taskQueue.removeFirstLoadTask(1);
            Logger.logInfo("移除第一个影像加载任务：" + (isRemove ? "成功" : "失败"));
            taskQueue.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        }
    }

    /**
     * 计算最终显示图片类型
     */
    private int computeImageType() {
        // Returns 0 by default, 1 for CR, DR, DX or when dcmFlag is set, and 2 for single-frame
        // JPG or US, which overrides 1; e.g. single-frame US gives 2 and multi-frame US gives 0.
        int imageType = 0;
        String modality = this.modality.toUpperCase();
        if (("CR".equals(modality)) || ("DR".equals(modality))
                || ("DX".equals(modality)) || dcmFlag) {
            imageType = 1;
        }
        if (((jpgMode) || ("US".equals(modality))) && (!multiFrame)) {
            imageType = 2;
        }

        return imageType;
    }

    /**
     * 停止加载
     */
    private void stopLoading() {
        // Callable from worker threads; the flag is cleared under the lock, and message 524 hides
        // the progress on the main thread.
        synchronized (loadingLock) {
            loading = false;
        }
        Message msg = Message.obtain(handler);
        msg.what = 524;
        handler.sendMessage(msg);
    }

    /**
     * 请求网络刷新
     *
     * @param index index
     */
    private void requestNetRefresh(int index) {
        // Moves the prompt change to the main thread; an index of -1 hides it.
        Message msg = Message.obtain(handler);
        msg.what = 530;
        msg.arg1 = index;
        handler.sendMessage(msg);
    }

    /**
     * 隐藏加载进度
     */
    private void hideProgress() {
        // Touches views, so it must run on the main thread; it also zeroes the shared native
        // progress counter.
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        DcmtkJni.nProgress = 0;
        progressText.setText("");
    }

    /**
     * 正在加载
     */
    private void onLoadingCheck() {
        // Runs on the main thread from message 523; it starts a poller only if loading has not
        // already been cleared by then.
        synchronized (loadingLock) {
            if (loading) {
                new Thread(new ProgressPollTask()).start();
            } else {
                hideProgress();
            }
        }
    }

    /**
     * 向Handler消息 更新进度条
     *
     * @param infRec info recents
     */
    private void sendProgressDelayed(int infRec) {
        // Sleeps 50 ms on the calling poller thread before posting 527, so each poller sends about
        // 20 progress messages per second.
        try {
            Thread.sleep(50);
            Message msg = Message.obtain(handler);
            msg.what = 527;
            msg.arg1 = infRec;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * An index of -1 hides the prompt. Otherwise touch is disabled and the prompt shown; its click
     * hides the prompt, re-enables touch, starts loading and reloads that series. Each call
     * installs a new listener bound to the latest index.
     */
    private void showNetRefresh(final int index) {
        if (netRefreshButton != null) {
            if (index < 0) {
                if (netRefreshButton.getVisibility() == View.VISIBLE) {
                    netRefreshButton.setVisibility(View.GONE);
                    netPromptText.setVisibility(View.GONE);
                }
            } else {
                touchEnabled = false;
                netRefreshButton.setVisibility(View.VISIBLE);
                netPromptText.setVisibility(View.VISIBLE);
                netRefreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (index >= 0) {
                            netRefreshButton.setVisibility(View.GONE);
                            netPromptText.setVisibility(View.GONE);
                            touchEnabled = true;
                            startLoading();
                            loadSeries(index);
                        }
                    }
                });
            }
        }
    }

    /**
     * 显示进度条
     */
    private void startLoading() {
        // Stamps the loading start for the one-second delay in updateProgress. When loading is
        // already set another poller starts at once; otherwise the flag is set and message 523
        // starts one from the main thread.
        beanDatas.UpdateStartLoadingTime();
        synchronized (loadingLock) {
            if (loading) {
                new Thread(new ProgressPollTask()).start();
            } else {
                loading = true;
                Message msg = Message.obtain(handler);
                msg.what = 523;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 设置进度更新
     *
     * @param reset  reset
     * @param recent recent
     * @param starRc starRc
     * @param endRc  endRc
     */
    private void updateProgress(boolean reset, boolean recent, int starRc, int endRc) {
        // Nothing is shown until loading has lasted over one second; after that the bar and the
        // percent from the native counter appear, and the text is not updated once it reaches 100.
        if (reset && progressText != null) {
            if (loading) {
                if (System.currentTimeMillis() - beanDatas.GetStartLoadingTime() > 1000) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (progressText.getVisibility() != View.VISIBLE) {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    if (DcmtkJni.nProgress < 100) {
                        String textInfo = Integer.toString(DcmtkJni.nProgress) + "%";
                        progressText.setText(textInfo);
                    }
                }
            } else {
                hideProgress();
            }
        }
    }

    /**
     * 实现控制条线
     */
    private void layoutLines() {
        // Places the guides on the boundaries beginDrag uses. For a 1200-high view the top line
        // sits at 200 and the bottom line at 800 + 100 = 900; the right line starts at 4/5 of the
        // width from 200 down, with a bottom margin of 400 - 100 = 300, ending at the bottom line.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, (viewHeight / 6), 0, 0);
        lineTop.setLayoutParams(params);
        int lineHeight = (viewHeight * 2 / 6) - (viewHeight / 12);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.setMargins(((viewWidth * 4) / 5), (viewHeight / 6), 0, lineHeight);
        lineRight.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        params2.setMargins(0, ((viewHeight * 4) / 6) + (viewHeight / 12), 0, 0);
        lineBottom.setLayoutParams(params2);
    }

    /**
     * 加载进度线程
     */
    private class ProgressPollTask implements Runnable {
        /**
         * Loops while loading, one 50 ms pause per message, and zeroes the native progress counter
         * on exit; more than one poller can run at a time.
         */
        @Override
        public void run() {
            while (loading) {
                sendProgressDelayed(1);
            }
            DcmtkJni.nProgress = 0;
        }
    }

    /**
     * 控制线显示
     *
     * @param visible visible
     */
    public void setLinesVisible(boolean visible) {
        // INVISIBLE keeps the lines' layout space, so hiding them does not move other views.
        if (!visible) {
            lineTop.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.INVISIBLE);
            lineRight.setVisibility(View.INVISIBLE);
        } else {
            lineTop.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
            lineRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示或隐藏影像四周信息
     *
     * @param isShow isShow
     */
    public void showAroundInfo(boolean isShow) {
        // Does nothing until overlay information has been parsed at least once.
        if (aroundParam != null) {
            viewInfo.showDicomViewAroundInfo(isShow, aroundParam);// 对绘制模型进行操作处理
        }
    }

    /**
     * 设置点击事件生效失效
     *
     * @param clickable boolean
     */
    private void setNavClickable(boolean clickable) {
        // The buttons are found in loadSeries, so this runs only after a series has been loaded.
        lastButton.setClickable(clickable);// 前一图
        nextButton.setClickable(clickable);// 后一图
    }
}
