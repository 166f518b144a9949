/*
 * Drives a DICOM viewer. A first-load runnable on the fragment's second work handler polls the
 * server by heartbeat until a series has images, reads its image info and issues the first
 * request. Touch, button and play input pass through DcmtkJni.GetOperateParam into either an image
 * task, read locally or remotely into imageCache, or a view-only update. Both end as
 * ImageUpdateTask entries that updateView applies after a handler message. Task times are compared
 * with start times in PacsBeanDatas so stale work is dropped. Download threads fetch dcm files,
 * and reset ends loops through running.
 */
package com.elviro.annetconsultation.engine;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AIDicom;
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
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.bean.image.Node;
import com.elviro.annetconsultation.fragment.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DiskCache;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.view.DicomView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holographic medical PACS imaging data engine
 */
public class PacsDicomController implements View.OnTouchListener {

    /**
     * Static, so every controller instance shares it; setAiFlags sets both flags. When true, the
     * next and last buttons jump between AI-marked images or node slices instead of paging, and
     * showAiShapes draws shapes for each shown image.
     */
    private static Boolean aiEnabled = false;
    /**
     * While aiEnabled is set, chooses node-slice navigation from sliceNodes over the marked images
     * of the current series, and turns on node drawing in showNode.
     */
    private static Boolean sliceNavigation = false;

    /**
     * rootView supplies every view looked up in initView; the three line views below mark the
     * touch zones that onDown tests.
     */
    private View rootView;
    private DicomView dicomView;
    private View lineTop;
    private View lineBottom;
    private View lineRight;
    private Button lastButton;
    private Button playButton;
    private Button nextButton;
    /**
     * Optional download panel; every use checks it for null, and initData takes sizeText and
     * progressRateText from it, so those two stay null without it.
     */
    private RelativeLayout loadProgressLayout;
    private ProgressBar progressBar;
    private TextView loadProgressText;
    private TextView aiResultText;
    private TextView progressRateText;
    private TextView sizeText;
    private Button netRefreshButton;
    private TextView netPromptText;

    /**
     * Constructor size of the image area; initView copies it into viewWidth and viewHeight, which
     * define the touch zones and the layout lines.
     */
    private int initialWidth;
    private int initialHeight;
    /**
     * Passed unchanged to every series and single-image heartbeat call in firstLoadRunnable.
     */
    private double heartBeatParam;

    /**
     * Around-info parsed from the XML that GetShowImageInfo returns; taskRunnable parses it again
     * only while it is null or the image number changed, and setDicomInfoVisible shows it.
     */
    private DicomViewAroundParam dicomViewAroundParam;
    public DicomViewAroundInfo viewAroundInfo = new DicomViewAroundInfo();

    private PACSDetailedBean pacsDetail;
    private List<PACSSmallPicBean> smallPicBeans;

    /**
     * 4 for CT and 1 otherwise, from getCompressType; copied into each image task.
     */
    private int compressType = 1;
    /**
     * Holds the image task queue, the first-load queue and the update queue with their counters,
     * plus the two handlers that run taskRunnable and firstLoadRunnable.
     */
    private PacsTaskParam taskParam = new PacsTaskParam();
    /**
     * Series data plus the start times of the latest operation, first load, update and series
     * download; tasks compare their own time against these to drop work that a newer action has
     * superseded.
     */
    private PacsBeanDatas pacsBeanDatas = new PacsBeanDatas();

    /**
     * Identity of the shown series; firstLoadRunnable fills these for a mode 0 task, resetState
     * clears them, and handleScreenTask compares studyId and seriesUid with incoming parameters.
     */
    private String studyId = "";
    private String seriesUid = "";
    private String serieFile = "";
    private String tileImageNo = "";
    /**
     * Keyed by image number; showNode looks up the node for the shown image and the next and last
     * buttons walk the sorted slice indexes.
     */
    private LinkedHashMap<Integer, Node> sliceNodes;
    private String modality = "";
    /**
     * Display mode of the series from PacsBeanDatas, 1 or 2 as used here: 1 uses series heartbeats
     * and Record.inf totals, 2 the single-image heartbeat and a tmp file named by tile number.
     */
    private int displayMode = 1;
    private int instanceNo = 1;
    private boolean isJpg = false;
    /**
     * True when the selected series reports isPlay; it shows the play button instead of next and
     * last and allows paging in the bottom band even for jpg images.
     */
    private boolean canPlay = false;
    private boolean isPlaying = false;
    /**
     * fQuality of the latest request; below 1 a reduced image is shown, so ending a gesture or
     * playback re-requests the image with mode 7 at full quality. View-only updates set it to 0
     * for the same reason.
     */
    private float qualityRatio = 1.0F;

    private final float operateConstA = 10.0F;
    private final float operateConstB = 16.0F;
    private final float operateConstC = 4.0F;
    private final float operateConstD = 0.2F;
    /**
     * Source image size from GetRemoteImageInfo, given to the native operate, min-ratio and
     * relative-data calls.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Image number of the last update applied by updateView; playRunnable and the play stop
     * compare currentParam.nImageNo with it to tell whether the requested frame has appeared.
     */
    private int currentImageNo = 0;
    /**
     * Series icon index of the latest first-load task; used to look up series data and as the
     * failure argument of sendIconLoadedMessage.
     */
    private int iconIndex = 0;
    /**
     * Source span per view pixel, from imageInfo[8] minus imageInfo[7] over viewHeight, and 1 when
     * that is zero or negative; for example 1012 minus 500 over a 1024 high view gives 0.5.
     */
    private float srcRatio = 0.0F;
    private int serieImageCount = 0;
    /**
     * ARGB pixel buffer shared between the work handler, which fills it through the native reads,
     * and setImageBitmap, which copies it into a bitmap; taskRunnable replaces it only when it is
     * smaller than the requested cache size.
     */
    private int[] imageCache = null;
    // default window width and window center of the current series
    private float[] winParams = new float[2];

    /**
     * currentParam is the target state fed to GetOperateParam, lastParam the state at gesture
     * start that the native call measures from, and shownParam the parameters of the last bitmap
     * built, which screen sharing and window gestures read.
     */
    private ImageParam currentParam = new ImageParam();
    private ImageParam lastParam = new ImageParam();
    private ImageParam shownParam = new ImageParam();
    /**
     * Optional parameters from the caller; when present and not empty, its image number becomes
     * the first image requested.
     */
    private ImageParam initialParam = null;

    /**
     * -1 when idle. The code sets 0 for a first load, 1 for the bottom band, 2 for a drag, 3 for
     * window adjustment, 4 for a pinch, 5 for next and play, 6 for last, 7 for a jump or
     * full-quality refresh, 8 for the HD load and 9 for a screen-share update.
     */
    private int operateMode = -1;
    private boolean autoPlayToggle = false;
    /**
     * Set when GetRemoteImageInfo reports more than one frame; image numbers then select frames of
     * a single file and series downloads fetch one file.
     */
    private boolean isMultiFrame = false;
    /**
     * A single non-jpg, single-frame dcm image in display mode 2; its window can change only once
     * the dcm is local, and its file is checked on disk only for modes 0, 3, 7 and 9.
     */
    private boolean isSingleDcm = false;
    private boolean hasAroundInfo = false;
    /**
     * True once Record.inf shows every image loaded or a download finished; while false,
     * requestOperate may ask for reduced quality.
     */
    private boolean localComplete = false;
    /**
     * True while SeriesDicomDownloadRunnable downloads; requestOperate then keeps the download
     * running when paging, and taskRunnable does not overwrite dcmLoadParam.
     */
    private boolean seriesLoading = false;
    /**
     * Cleared when taskRunnable removes its finished task from the head of the queue;
     * handleScreenTask passes its negation to drawDoodle.
     */
    private boolean taskBusy = false;
    private boolean drawingEnabled = false;
    /**
     * After a pinch ends, further pinch and single-finger events are ignored for this many
     * milliseconds, so lifting the second finger is not read as a drag.
     */
    private long touchIntervalMs = 300L;
    private long lastPinchTime = 0L;
    private long lastDownTime = 0L;
    /**
     * A tap within 400 ms and 80 px of the stored tap keeps the stored one as reference in
     * onTouch; otherwise the new tap replaces it.
     */
    private long doubleTapIntervalMs = 400L;
    private float touchDistanceThreshold = 80.0F;
    private float[] lastTapPoint = new float[2];
    private long lastTapTime = 0L;
    /**
     * Set while images come from the network; the timer clears it once it is older than one
     * second, and each change is posted to the handler.
     */
    private boolean heartbeatPending = false;
    private long lastHeartbeatTime = 0L;
    private Timer timer = new Timer();
    /**
     * Guarded by loadingLock, so the UI and task threads see a consistent value.
     */
    public Boolean loading = true;
    /**
     * Lock for loading; onLoadFinished, startLoading and startProgressPolling read or write it
     * under this lock.
     */
    private final Object loadingLock = new Object();
    /**
     * False while the network prompt is shown, which blocks all touch handling.
     */
    private boolean touchEnabled = true;
    /**
     * 21 values written by GetOperateParam and copied into each task's FuncParam. The code reads
     * index 0 as the image number, 1 to 4 as the source rectangle, 5 and 6 as cache width and
     * height, 7 and 8 as window width and center, and 19 and 20 as a further size passed to remote
     * reads.
     */
    private float[] operateParams = new float[21];
    /**
     * Points at touch down or pinch start; the second pair is zero for one finger.
     */
    private float[] touchStartPoints = new float[4];
    /**
     * Latest points handed to GetOperateParam; move events with the same points are skipped.
     */
    private float[] gestureLastPoints = new float[4];
    // original file download param
    private ImageDcmLoad dcmLoadParam = new ImageDcmLoad();
    /**
     * Keeps average load speeds; it picks the quality for reduced requests and turns cache size
     * into an estimated time for local reads.
     */
    public ImageGearbox speedGearbox = new ImageGearbox();
    private DcmtkJni dcmtk = new DcmtkJni();
    private Thread playThread = null;
    /**
     * Set when an image of type 2 lacks its full local file and the HD download is offered.
     */
    public boolean isHdLoading = false;
    /**
     * Index of the selected series in smallPicBeans; AI shapes, marks and results read this entry.
     */
    private int currentIndex = 0;
    /**
     * Download the current image still offers; taskRunnable sets it and posts whether it differs
     * from Load_null, while onOriginalDownloadResult and resetState clear it.
     */
    private LoadType loadType = LoadType.Load_null;
    private boolean screenShareEnabled = false;
    /**
     * Set false only by reset; each background loop checks it, and messages about load end and
     * icon results are posted only while it is true.
     */
    private Boolean running = true;
    // the next displayed image is sent to the screen share
    private boolean shareNextImage = false;
    /**
     * Set when downloadHdImage queues the HD task; while true, further calls only show the toast.
     */
    private boolean hdRequested = false;

    private HoloMedicalPacsFragment pacsFragment;
    /**
     * Receives every message code this class posts; the constructor binds it to this controller.
     */
    private HoloMedicalPacsFragment.EngineMessageHandler messageHandler;

    /**
     * Runs on the second work handler for the head of the first-load queue. A mode 0 task loads a
     * new series: it checks the local cache, polls the server until images exist, reads image
     * size, window and frame count, then issues the first request and may keep polling to report
     * progress. A mode 8 task skips the info step and re-requests the shown image. Each exit
     * removes the head task and lowers the counter.
     */
    private Runnable firstLoadRunnable = new Runnable() {
        @Override
        public void run() {
            DicomFirstLoadTask firstLoadTask = taskParam.getFirstLoadTask();
            // A task runs only with a valid icon index, images in the series, and a time not older
            // than the latest first-load start; otherwise it is just removed at the end.
            if (firstLoadTask != null && firstLoadTask.nIconIndex >= 0
                    && firstLoadTask.lTaskTime >= pacsBeanDatas.GetFirstLoadTaskStartTime()
                    && firstLoadTask.nTotalImageNum > 0) {
                // Only a new-series task takes identity from the icon; the HD task keeps the shown
                // series.
                if (firstLoadTask.nOperateMode == 0) {
                    studyId = pacsDetail.getFEXAMID();
                    seriesUid = pacsBeanDatas.getSGUIDName(firstLoadTask.nIconIndex);
                    serieFile = pacsBeanDatas.getSerieFile(firstLoadTask.nIconIndex);
                    tileImageNo = pacsBeanDatas.getImageNo(firstLoadTask.nIconIndex);
                    isJpg = pacsBeanDatas.isJpg(firstLoadTask.nIconIndex);
                    instanceNo = pacsBeanDatas.getInstanceNo(firstLoadTask.nIconIndex);
                }
                // Copies fixed for the heartbeat calls of this task.
                String loadStudyId = studyId;
                String loadSeriesUid = seriesUid;
                int loadInstanceNo = instanceNo;
                // loadDisplayMode keeps the series value for choosing the heartbeat, while
                // displayMode may change below.
                int loadDisplayMode = displayMode = pacsBeanDatas.getDisplayMode(firstLoadTask.nIconIndex);
                int imageCount = pacsBeanDatas.getImageCount(firstLoadTask.nIconIndex);
                // A one-image jpg series in mode 1 is shown as a single image: imageCount 1 with
                // isJpg switches displayMode to 2, but the heartbeat stays the series one.
                if (displayMode == 1 && isJpg && imageCount == 1) {
                    displayMode = 2;
                }
                // Image number reported by the single-image heartbeat; -1 until a beat succeeds.
                int singleImageNo = -1;
                // In mode 2 with a tile number the file is named after it, otherwise after the
                // instance number; tile "12" gives "12.tmp", instance 1 gives "1.tmp".
                String fileName = !tileImageNo.isEmpty() && displayMode != 1 ? tileImageNo + ".tmp" : instanceNo + ".tmp";
                String serieDir = FileUtils.getSerieDir(FileUtils.getStudyDir(ConsultationCache.getCacheRoot(),
                        FocusPatientCache.getPatientKey(), studyId), serieFile) + File.separator;
                String imagePath = serieDir + fileName;
                int failCount = 0;
                int loadedCount = 0;
                boolean waitForServer = true;
                // Record.inf as this class writes it: [0] the series image count and [1] the
                // number loaded.
                int[] record = FileUtils.readRecord(serieDir + "Record.inf");
                // Whether to keep polling after the first image is shown, to report load progress.
                boolean trackProgress;
                // Series mode: a record like {40, 40, ...} counts as complete and skips the wait;
                // {40, 12, ...} keeps waiting for the server. Once any image is recorded, image
                // info is read from 1.dcm.
                if (displayMode == 1) {
                    if (record != null && record.length >= 3) {
                        localComplete = record[0] == record[1] && record[0] >= 0;
                        waitForServer = !localComplete;
                        if (record[1] > 0) {
                            imagePath = serieDir + "1.dcm";
                        }
                    } else {
                        waitForServer = true;
                    }
                    // waitForServer is false here only when the record branch ran, so record is
                    // not null.
                    if (!waitForServer) {
                        pacsBeanDatas.SetSerieLoadNum(record[1]);
                    }
                    trackProgress = false;
                } else if (displayMode == 2) {
                    boolean[] imageFlags = {false};
                    boolean imageExists = dcmtk.IsImageExist(imagePath, imageFlags) > 0;
                    if (imageFlags[0]) {
                        if (record != null && record.length >= 3) {
                            localComplete = record[0] == record[1] && record[0] >= 0;
                            waitForServer = !(localComplete && imageExists);
                        }
                        trackProgress = false;
                    } else {
                        waitForServer = !imageExists;
                        if (!waitForServer) {
                            if (record != null && record.length >= 3) {
                                localComplete = record[0] == record[1] && record[0] >= 0;
                                trackProgress = !localComplete;
                            } else {
                                trackProgress = true;
                            }
                        } else {
                            trackProgress = false;
                        }
                    }
                } else {
                    trackProgress = false;
                }
                // [0] total count, [1] loaded count, [2] load finished
                int[] beatInfo = new int[3];
                // Polls the server every 500 ms until it reports at least one loaded image. More
                // than 5 failed calls (about 3 s) end the task. A successful beat with nothing
                // loaded counts as neither success nor failure; in that case the loop stops on
                // supersession, release, a finished reply or after more than 30 such beats.
                while (waitForServer && running) {
                    // A newer first-load task has started: drop this one without ending the
                    // loading state, which the newer task now owns. The log records whether
                    // removal worked.
                    if (firstLoadTask.lTaskTime < pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                        taskParam.decreaseFirstLoadTaskSize();
                        boolean removed = taskParam.removeFirstLoadTask(0);
                        Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                        return;
                    }
                    // Cleared before every beat so values from the last reply do not carry over.
                    beatInfo[2] = 0;
                    beatInfo[1] = 0;
                    beatInfo[0] = 0;
                    int beatResult;
                    if (loadDisplayMode == 1) {
                        beatResult = dcmtk.GetHeartBeat("", "", loadStudyId, loadSeriesUid,
                                CommonUtil.getServerParam(), beatInfo, heartBeatParam);
                        Logger.logInfo("\u96c6\u4e2d\u663e\u793a\uff1a" + CommonUtil.getErrorMessage(beatResult) + "\t"
                                + Arrays.toString(beatInfo) + "\t\u603b\u5f20\u6570\uff1a" + beatInfo[0]
                                + "\t\u5f53\u524d\u52a0\u8f7d\u4e86\u591a\u5c11\u5f20\uff1a" + beatInfo[1]
                                + "\t\u52a0\u8f7d" + (beatInfo[2] == 1 ? "\u5b8c\u6210" : "\u672a\u5b8c\u6210"));
                    } else if (loadDisplayMode == 2) {
                        beatResult = dcmtk.GetSingleImageHeartBeat("", "", loadStudyId, loadSeriesUid, loadInstanceNo,
                                CommonUtil.getServerParam(), beatInfo, heartBeatParam);
                        Logger.logInfo("\u96c6\u4e2d\u663e\u793a\uff1a" + CommonUtil.getErrorMessage(beatResult) + "\t"
                                + Arrays.toString(beatInfo) + "\t\u603b\u5f20\u6570\uff1a" + beatInfo[0]
                                + "\t\u5f53\u524d\u52a0\u8f7d\u4e86\u591a\u5c11\u5f20\uff1a" + beatInfo[1]
                                + "\t\u52a0\u8f7d" + (beatInfo[2] == 1 ? "\u5b8c\u6210" : "\u672a\u5b8c\u6210"));
                        // Reshapes the single-image reply into the series form. A reply {1, 7, x}
                        // gives singleImageNo 7 and {1, 1, 1}; a reply {3, 0, x} gives {1, 0, 0}.
                        if (beatResult == 0) {
                            singleImageNo = beatInfo[1];
                            beatInfo[2] = beatInfo[0] == 1 && singleImageNo > 0 ? 1 : 0;
                            beatInfo[0] = 1;
                            beatInfo[1] = singleImageNo > 0 ? 1 : 0;
                        }
                    } else {
                        beatResult = -1;
                    }
                    if (beatResult == 0) {
                        // Counts successful beats; with one beat every 500 ms, 31 beats take about
                        // 15.5 s.
                        loadedCount++;
                        if (loadedCount > 30) {
                            onLoadFinished();
                            taskParam.decreaseFirstLoadTaskSize();
                            boolean removed = taskParam.removeFirstLoadTask(0);
                            Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                    + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                            sendIconLoadedMessage(firstLoadTask.nIconIndex);
                            return;
                        }
                        // Checked again after the blocking heartbeat call, since a new series may
                        // have been chosen meanwhile.
                        if (firstLoadTask.lTaskTime < pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                            taskParam.decreaseFirstLoadTaskSize();
                            boolean removed = taskParam.removeFirstLoadTask(0);
                            Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                    + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                            return;
                        }
                        // A finished server load posts 525 with -1 arguments.
                        if (beatInfo[2] == 1) {
                            Message message = messageHandler.obtainMessage();
                            message.what = 525;
                            message.arg1 = -1;
                            message.arg2 = -1;
                            messageHandler.sendMessage(message);
                        }
                        // Finished with no image loaded: nothing can be shown, so the load ends
                        // and the icon is reported.
                        if (beatInfo[2] == 1 && beatInfo[1] < 1) {
                            onLoadFinished();
                            taskParam.decreaseFirstLoadTaskSize();
                            boolean removed = taskParam.removeFirstLoadTask(0);
                            Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                    + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                            sendIconLoadedMessage(firstLoadTask.nIconIndex);
                            return;
                        }
                        // Images exist, so the wait ends. For example 40 total and 5 loaded turns
                        // on progress tracking and records 5 as loaded.
                        if (beatInfo[1] > 0) {
                            trackProgress = beatInfo[0] > beatInfo[1] || trackProgress;
                            pacsBeanDatas.SetSerieLoadNum(beatInfo[1]);
                            break;
                        }
                    } else {
                        failCount++;
                    }
                    // The sixth failed beat ends the task.
                    if (failCount > 5) {
                        onLoadFinished();
                        taskParam.decreaseFirstLoadTaskSize();
                        boolean removed = taskParam.removeFirstLoadTask(0);
                        Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                        sendIconLoadedMessage(firstLoadTask.nIconIndex);
                        return;
                    }
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
                // Starts at the reported single image, else at the first image.
                currentParam.nImageNo = singleImageNo > 0 ? singleImageNo : 1;
                if (displayMode == 1) {
                    tileImageNo = "";
                }
                // Lets requestOperate compute a first-load request for mode 0 or the HD request
                // for mode 8.
                operateMode = firstLoadTask.nOperateMode;
                // The code reads [0] and [1] as image size, [2] and [3] as default window, [4] as
                // frame count, and [7] and [8] for srcRatio.
                int[] imageInfo = new int[9];
                if (firstLoadTask.nOperateMode == 0
                        && dcmtk.GetRemoteImageInfo(studyId, seriesUid, currentParam.nImageNo, imagePath, imageInfo) != 0) {
                    onLoadFinished();
                    taskParam.decreaseFirstLoadTaskSize();
                    boolean removed = taskParam.removeFirstLoadTask(0);
                    Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                            + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                    sendIconLoadedMessage(firstLoadTask.nIconIndex);
                    return;
                }
                // Checked again after the info call, which may block.
                if (firstLoadTask.lTaskTime < pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                    taskParam.decreaseFirstLoadTaskSize();
                    boolean removed = taskParam.removeFirstLoadTask(0);
                    Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                            + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                    return;
                }
                if (firstLoadTask.nOperateMode == 0) {
                    // More than one frame makes the frame count the image count and the loaded
                    // count, so every frame can be paged.
                    if (imageInfo[4] > 1) {
                        serieImageCount = imageInfo[4];
                        pacsBeanDatas.SetSerieLoadNum(serieImageCount);
                        isMultiFrame = true;
                    } else {
                        isMultiFrame = false;
                    }
                    isSingleDcm = !isJpg && !isMultiFrame && pacsBeanDatas.isDcm(firstLoadTask.nIconIndex)
                            && displayMode == 2;
                    imageWidth = imageInfo[0];
                    imageHeight = imageInfo[1];
                    dcmtk.SetMinRatio(imageWidth, imageHeight);
                    // winParams keeps the default window for the HD preview pass in taskRunnable.
                    winParams[0] = imageInfo[2];
                    winParams[1] = imageInfo[3];
                    currentParam.fWinWidth = imageInfo[2];
                    currentParam.fWinCenter = imageInfo[3];
                    // In series mode the window is -1, so the first read uses the file's window
                    // and taskRunnable writes the returned values back into FuncParam.
                    if (displayMode == 1) {
                        currentParam.fWinWidth = -1.0F;
                        currentParam.fWinCenter = -1.0F;
                    }
                    srcRatio = (float) (imageInfo[8] - imageInfo[7]) / viewHeight;
                    if (srcRatio <= 0.0F) {
                        srcRatio = 1.0F;
                    }
                    // requestOperate measures from lastParam, so it starts equal to the new state.
                    lastParam.CopyFrom(currentParam);
                    if (firstLoadTask.lTaskTime < pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                        taskParam.decreaseFirstLoadTaskSize();
                        boolean removed = taskParam.removeFirstLoadTask(0);
                        Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                        return;
                    }
                }
                // Marks a new operation; image tasks stamped earlier are skipped by taskRunnable.
                pacsBeanDatas.UpdateOperateStartTime(seriesUid);
                if (initialParam != null && !initialParam.isEmpty()) {
                    currentParam.setnImageNo(initialParam.nImageNo);
                }
                // The first image request; it is not shared to the screen.
                requestOperate(false, firstLoadTask.bLocalOperate);
                // Progress polling after display: up to 200 beats 500 ms apart, about 100 s,
                // stopping on a finished reply, six failures, supersession or release.
                if (firstLoadTask.nOperateMode == 0 && trackProgress) {
                    int tries = 0;
                    int errors = 0;
                    while (running && ++tries <= 200) {
                        if (firstLoadTask.lTaskTime < pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                            taskParam.decreaseFirstLoadTaskSize();
                            boolean removed = taskParam.removeFirstLoadTask(0);
                            Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                                    + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
                            return;
                        }
                        int beatResult = -1;
                        beatInfo[2] = 0;
                        beatInfo[1] = 0;
                        beatInfo[0] = 0;
                        if (loadDisplayMode == 1) {
                            beatResult = dcmtk.GetHeartBeat("", "", loadStudyId, loadSeriesUid,
                                    CommonUtil.getServerParam(), beatInfo, heartBeatParam);
                        } else if (loadDisplayMode == 2) {
                            beatResult = dcmtk.GetSingleImageHeartBeat("", "", loadStudyId, loadSeriesUid,
                                    loadInstanceNo, CommonUtil.getServerParam(), beatInfo, heartBeatParam);
                            if (beatResult == 0) {
                                beatInfo[2] = beatInfo[0] == 1 && beatInfo[1] > 0 ? 1 : 0;
                                beatInfo[0] = 1;
                                beatInfo[1] = singleImageNo > 0 ? 1 : 0;
                            }
                        }
                        if (beatResult == 0) {
                            pacsBeanDatas.SetSerieLoadNum(beatInfo[1]);
                            if (beatInfo[2] == 1) {
                                Message message = messageHandler.obtainMessage();
                                message.what = 525;
                                message.arg1 = -1;
                                message.arg2 = -1;
                                messageHandler.sendMessage(message);
                                break;
                            }
                            // Progress for a single-frame series is posted only when the server
                            // total matches the known image count.
                            if (running && !isMultiFrame && serieImageCount == beatInfo[0]) {
                                Message message = messageHandler.obtainMessage();
                                message.what = 525;
                                message.arg1 = beatInfo[0];
                                message.arg2 = beatInfo[1];
                                messageHandler.sendMessage(message);
                            }
                        } else {
                            errors++;
                        }
                        if (errors > 5) {
                            break;
                        }
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
            // Reached after a normal run or when the task failed the entry check.
            taskParam.decreaseFirstLoadTaskSize();
            taskParam.removeFirstLoadTask(0);
        }
    };

    /**
     * Runs on the work handler for the head image task. A valid, current task reads its image from
     * local dcm or from the server into imageCache, refreshes around-info, records cached files,
     * queues a type 2 update and posts 522, then decides which download remains. Invalid
     * placeholder tasks and tasks older than the latest operation or first load are only removed.
     */
    private Runnable taskRunnable = () -> {
        ImageTaskParam firstTaskParam = this.taskParam.getFirstTaskParam();
        if (firstTaskParam.bIsValid && firstTaskParam.lTaskTime >= pacsBeanDatas.GetOperateStartTime()
                && firstTaskParam.lTaskTime >= pacsBeanDatas.GetFirstLoadTaskStartTime()) {
            // Loading is shown for modes 0, 6, 7, 8, 9 and for 5 outside playback; the trailing
            // test excludes mode 1, so paging shows no spinner.
            if ((firstTaskParam.nOperateMode == 0 || firstTaskParam.nOperateMode == 1
                    || firstTaskParam.nOperateMode == 7 || firstTaskParam.nOperateMode == 8
                    || firstTaskParam.nOperateMode == 9 || firstTaskParam.nOperateMode == 5 && !isPlaying
                    || firstTaskParam.nOperateMode == 6) && firstTaskParam.nOperateMode != 1) {
                startLoading();
            }
            int[] readState = {0};
            String tmpName;
            String dcmName;
            // Without a tile number files are named after the image number in FuncParam[0]: 15
            // gives "15.tmp" and "15.dcm".
            if (firstTaskParam.strTileImgNo.isEmpty()) {
                tmpName = (int) firstTaskParam.FuncParam[0] + ".tmp";
                dcmName = (int) firstTaskParam.FuncParam[0] + ".dcm";
            } else {
                tmpName = firstTaskParam.strTileImgNo + ".tmp";
                dcmName = firstTaskParam.strTileImgNo + ".dcm";
            }
            // Key under which DiskCache records the files of this study.
            String recordKey = FocusPatientCache.getPatientKey() + File.separator + firstTaskParam.strStudyID;
            String serieDir = FileUtils.getSerieDir(FileUtils.getStudyDir(ConsultationCache.getCacheRoot(),
                    FocusPatientCache.getPatientKey(), firstTaskParam.strStudyID), firstTaskParam.strSerieFile)
                    + File.separator;
            String tmpPath = serieDir + tmpName;
            String dcmPath = serieDir + dcmName;
            // Series of dcm files and multi-frame files are checked on disk in every mode.
            boolean checkLocal = !isSingleDcm && (!isJpg || isMultiFrame);
            boolean dcmExists;
            boolean readLocal;
            // A single jpg, or a single dcm outside modes 0, 3, 7 and 9, skips the disk check and
            // is read remotely.
            if (!checkLocal && (!isSingleDcm || firstTaskParam.nOperateMode != 0 && firstTaskParam.nOperateMode != 3
                    && firstTaskParam.nOperateMode != 7 && firstTaskParam.nOperateMode != 9)) {
                dcmExists = false;
                readLocal = false;
            } else {
                // State 0 counts as present; state 3 resets Record.inf and removes the file from
                // the disk cache. For a single dcm the state also sets localComplete.
                int dcmState = dcmtk.IsDicomExist(dcmPath);
                dcmExists = dcmState == 0;
                if (!checkLocal) {
                    localComplete = dcmExists;
                }
                if (dcmState == 3) {
                    FileUtils.resetRecord(serieDir + "Record.inf", false);
                    DiskCache.removeImage(dcmPath);
                }
                // Equivalent to mode 0 with a display mode other than 1: such a first load reads
                // remotely even when the dcm exists; other cases read the local file when present.
                if (firstTaskParam.nOperateMode == 0
                        && (firstTaskParam.nOperateMode != 0 || firstTaskParam.nDisplayMode != 1)) {
                    readLocal = false;
                } else {
                    readLocal = dcmExists;
                }
            }
            // Cache size from FuncParam[5] and [6]; 512 by 512 needs 262144 ints. A larger
            // existing buffer is kept.
            int pixelCount = (int) firstTaskParam.FuncParam[5] * (int) firstTaskParam.FuncParam[6];
            if (imageCache != null) {
                if (imageCache.length < pixelCount) {
                    imageCache = null;
                    imageCache = new int[pixelCount];
                }
            } else {
                imageCache = new int[pixelCount];
            }
            // -1 marks speeds the read did not measure.
            float[] speeds = new float[3];
            speeds[2] = -1.0F;
            speeds[1] = -1.0F;
            speeds[0] = -1.0F;
            int[] winWidthOut = new int[1];
            int[] winCenterOut = new int[1];
            long startTime = System.currentTimeMillis();
            long estimatedTime = 0L;
            int imageNo = (int) firstTaskParam.FuncParam[0];
            int frameIndex = 0;
            // A multi-frame file is image 1 and FuncParam[0] picks the frame: image 10 reads frame
            // index 9.
            if (firstTaskParam.bIsMultiFrame) {
                imageNo = 1;
                frameIndex = (int) firstTaskParam.FuncParam[0] - 1;
            }
            boolean readSuccess;
            boolean fromNetwork;
            // Local read. Result 0 is success, and result 9 drops the file from the cache and
            // marks the series incomplete. The time is estimated from cache pixels over the
            // average speed, and readState 1 marks the source as local.
            if (readLocal) {
                int readResult = dcmtk.ReadLocalDicom(dcmPath, firstTaskParam.strStudyID, firstTaskParam.strSerieUID,
                        imageNo, frameIndex, (int) firstTaskParam.FuncParam[1], (int) firstTaskParam.FuncParam[2],
                        (int) firstTaskParam.FuncParam[3], (int) firstTaskParam.FuncParam[4],
                        (int) firstTaskParam.FuncParam[5], (int) firstTaskParam.FuncParam[6],
                        firstTaskParam.FuncParam[7], firstTaskParam.FuncParam[8], imageCache, winWidthOut, winCenterOut);
                readSuccess = readResult == 0;
                if (readResult == 9) {
                    dcmExists = false;
                    localComplete = false;
                    DiskCache.removeImage(dcmPath);
                }
                float averSpeed = speedGearbox.GetAverSpeed();
                estimatedTime = (long) (firstTaskParam.FuncParam[5] * firstTaskParam.FuncParam[6] / averSpeed);
                speeds[1] = averSpeed;
                speeds[0] = averSpeed;
                readState[0] = 1;
                fromNetwork = false;
            } else {
                // The remote read reports progress inside this range. The HD task splits it into a
                // 0 to 50 pass over the whole image at the default window, after deleting the old
                // tmp file, and a 50 to 100 pass with the requested rectangle and window.
                int[] progressRange = {0, 100};
                boolean previewOnly = false;
                int srcX;
                int srcY;
                int srcWidth;
                int srcHeight;
                float winArgB;
                float winArgA;
                if (firstTaskParam.nOperateMode == 8) {
                    previewOnly = true;
                    DiskCache.removeImage(tmpPath);
                    srcX = 0;
                    srcY = 0;
                    srcWidth = imageWidth;
                    srcHeight = imageHeight;
                    winArgA = winParams[0];
                    winArgB = winParams[1];
                    progressRange[0] = 0;
                    progressRange[1] = 50;
                } else {
                    srcX = (int) firstTaskParam.FuncParam[1];
                    srcY = (int) firstTaskParam.FuncParam[2];
                    srcWidth = (int) firstTaskParam.FuncParam[3];
                    srcHeight = (int) firstTaskParam.FuncParam[4];
                    winArgA = firstTaskParam.FuncParam[7];
                    winArgB = firstTaskParam.FuncParam[8];
                }
                readSuccess = dcmtk.ReadRemoteDicom(firstTaskParam.nDisplayMode == 2, previewOnly, tmpPath,
                        firstTaskParam.strStudyID, firstTaskParam.strSerieUID, imageNo, frameIndex,
                        firstTaskParam.nCompressType, firstTaskParam.fQuality, srcX, srcY, srcWidth, srcHeight,
                        (int) firstTaskParam.FuncParam[19], (int) firstTaskParam.FuncParam[20],
                        (int) firstTaskParam.FuncParam[5], (int) firstTaskParam.FuncParam[6], winArgA, winArgB,
                        firstTaskParam.nTransferUnit, progressRange, imageCache, readState, speeds, winWidthOut,
                        winCenterOut) == 0;
                if (firstTaskParam.nOperateMode == 8 && readSuccess) {
                    progressRange[0] = 50;
                    progressRange[1] = 100;
                    readSuccess = dcmtk.ReadRemoteDicom(firstTaskParam.nDisplayMode == 2, false, tmpPath,
                            firstTaskParam.strStudyID, firstTaskParam.strSerieUID, imageNo, frameIndex,
                            firstTaskParam.nCompressType, firstTaskParam.fQuality, (int) firstTaskParam.FuncParam[1],
                            (int) firstTaskParam.FuncParam[2], (int) firstTaskParam.FuncParam[3],
                            (int) firstTaskParam.FuncParam[4], (int) firstTaskParam.FuncParam[19],
                            (int) firstTaskParam.FuncParam[20], (int) firstTaskParam.FuncParam[5],
                            (int) firstTaskParam.FuncParam[6], firstTaskParam.FuncParam[7],
                            firstTaskParam.FuncParam[8], firstTaskParam.nTransferUnit, progressRange, imageCache,
                            readState, speeds, winWidthOut, winCenterOut) == 0;
                }
                // readState 1 means the native read served the image locally, so its time is
                // estimated as for a local read.
                fromNetwork = readState[0] != 1;
                if (readState[0] == 1) {
                    float averSpeed = speedGearbox.GetAverSpeed();
                    estimatedTime = (long) (firstTaskParam.FuncParam[5] * firstTaskParam.FuncParam[6] / averSpeed);
                    speeds[1] = averSpeed;
                    speeds[0] = averSpeed;
                }
            }
            long endTime = System.currentTimeMillis();
            // A request with window -1 and -1 takes the window the read returned, so the update
            // shows real values.
            if (firstTaskParam.FuncParam[7] == -1.0F && firstTaskParam.FuncParam[8] == -1.0F) {
                firstTaskParam.FuncParam[7] = winWidthOut[0];
                firstTaskParam.FuncParam[8] = winCenterOut[0];
            }
            // Around-info is fetched on full-quality paging, on jumps and screen-share updates
            // without info, when the image number changed, and on first load.
            if (firstTaskParam.nOperateMode == 1 && qualityRatio >= 1.0F
                    || (firstTaskParam.nOperateMode == 7 || firstTaskParam.nOperateMode == 9) && !hasAroundInfo
                    || (int) firstTaskParam.FuncParam[0] != currentImageNo || firstTaskParam.nOperateMode == 0) {
                byte[] infoBytes = new byte[10240];
                int infoResult = dcmtk.GetShowImageInfo(firstTaskParam.strStudyID, firstTaskParam.strSerieUID, imageNo,
                        infoBytes);
                if (-1 == infoResult) {
                    // the buffer was too small, the needed length is returned in it
                    int infoLength = CommonUtil.toInt(new String(infoBytes).trim());
                    // The needed length is read from the buffer text; a larger buffer is used only
                    // above 10240 bytes.
                    if (infoLength > 10240) {
                        infoBytes = new byte[infoLength];
                        infoResult = dcmtk.GetShowImageInfo(firstTaskParam.strStudyID, firstTaskParam.strSerieUID,
                                imageNo, infoBytes);
                    }
                }
                // Return 1 selects UTF-8 and 2 GB2312; other positive results leave the text empty
                // before parsing.
                if (infoResult > 0 && (dicomViewAroundParam == null || imageNo != currentImageNo)) {
                    String info = "";
                    try {
                        if (1 == infoResult) {
                            info = new String(infoBytes, "UTF-8");
                        } else if (2 == infoResult) {
                            info = new String(infoBytes, "GB2312");
                        }
                        if (!CommonUtil.isEmpty(info)) {
                            info = info.trim();
                        }
                    } catch (UnsupportedEncodingException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // A parsed result is posted with 526; a failed parse only clears hasAroundInfo
                    // and keeps the old value.
                    dicomViewAroundParam = XmlUtil.parseDicomParam(info);
                    if (dicomViewAroundParam != null) {
                        hasAroundInfo = true;
                        Message message = this.messageHandler.obtainMessage();
                        message.what = 526;
                        message.obj = dicomViewAroundParam;
                        this.messageHandler.sendMessage(message);
                    } else {
                        hasAroundInfo = false;
                    }
                }
            }
            // First and HD loads record the tmp file, with readState 2 passed through; a window
            // change read from a local file records the dcm.
            if (readSuccess && (firstTaskParam.nOperateMode == 0 || firstTaskParam.nOperateMode == 8)) {
                DiskCache.addImage(recordKey, tmpPath, readState[0] == 2, true);
            } else if (readSuccess && firstTaskParam.nOperateMode == 3 && readLocal) {
                DiskCache.addImage(recordKey, dcmPath, false, true);
            }
            // Feeds the measured or estimated speed into the average.
            speedGearbox.AddSpeed(speeds[1]);
            // Same modes that showed loading: the load time is the estimate for local reads and
            // the elapsed time otherwise, with FuncParam[19] times [20] as the size.
            if (firstTaskParam.nOperateMode == 0 || firstTaskParam.nOperateMode == 7
                    || firstTaskParam.nOperateMode == 8 || firstTaskParam.nOperateMode == 9
                    || firstTaskParam.nOperateMode == 5 && !isPlaying || firstTaskParam.nOperateMode == 6) {
                speedGearbox.SetLastLoadTime(readState[0] == 1 ? (float) estimatedTime : endTime - startTime,
                        firstTaskParam.FuncParam[19] * firstTaskParam.FuncParam[20]);
            }
            // Network reads set the pending flag; the constructor's timer clears it after one
            // second.
            setHeartbeatPending(fromNetwork);
            boolean failed = false;
            // Checked again because the read may take long and a newer gesture or series may have
            // started.
            if (firstTaskParam.lTaskTime >= pacsBeanDatas.GetOperateStartTime()
                    && firstTaskParam.lTaskTime >= pacsBeanDatas.GetFirstLoadTaskStartTime()) {
                if (readSuccess) {
                    // Type 2 carries a new image. Its time is registered with
                    // UpdateUpdateStartTime and checked by updateView through IsUpdateViewStart.
                    ImageUpdateTask task = new ImageUpdateTask();
                    task.nType = 2;
                    task.nOperateMode = firstTaskParam.nOperateMode;
                    task.bLocalOperat = firstTaskParam.bLocalOperat;
                    task.nUpadateSeDpMode = firstTaskParam.nDisplayMode;
                    task.strSerieUID = firstTaskParam.strSerieUID;
                    task.lTaskTime = System.currentTimeMillis();
                    task.fQuality = firstTaskParam.fQuality;
                    System.arraycopy(firstTaskParam.FuncParam, 0, task.FuncParam, 0, 21);
                    this.taskParam.addUpdateTask(task);
                    pacsBeanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
                    this.messageHandler.obtainMessage();
                    Message updateMessage = Message.obtain(this.messageHandler);
                    updateMessage.what = 522;
                    this.messageHandler.sendMessage(updateMessage);
                    // A first load reports -1 on success and the icon index on failure through
                    // 530.
                    if (firstTaskParam.nOperateMode == 0) {
                        sendIconLoadedMessage(-1);
                    }
                } else {
                    failed = true;
                    if (firstTaskParam.nOperateMode == 0) {
                        sendIconLoadedMessage(iconIndex);
                    }
                }
                // Download offers are worked out after any success, and after failures outside
                // first loads.
                if (readSuccess || !readSuccess && firstTaskParam.nOperateMode != 0) {
                    boolean[] imageFlags = {false};
                    // For image type 2, an IsImageExist count below 2 offers the HD download.
                    if (firstTaskParam.nImageType == 2) {
                        if (dcmtk.IsImageExist(tmpPath, imageFlags) < 2) {
                            dcmLoadParam.CopyFrom(firstTaskParam, dcmPath, recordKey, true, true);
                            loadType = LoadType.Load_hdimg;
                            isHdLoading = true;
                        }
                    } else if (!isSingleDcm && !isMultiFrame) {
                        // Dcm series: a missing or bad file posts 533 with true; Record.inf
                        // decides whether a series download is still offered, and dcmLoadParam is
                        // filled only when no series download runs and no load is active.
                        if (!isJpg) {
                            boolean needDownload = false;
                            boolean notComplete = true;
                            int dcmState = dcmtk.IsDicomExist(dcmPath);
                            if (readLocal && !dcmExists || dcmState != 0) {
                                if (dcmState == 3) {
                                    FileUtils.resetRecord(serieDir + "Record.inf", false);
                                    DiskCache.removeImage(dcmPath);
                                }
                                needDownload = true;
                            }
                            sendMessage(533, needDownload);
                            loadType = LoadType.Load_seriesdcm;
                            int[] record = FileUtils.readRecord(serieDir + "Record.inf");
                            if (record != null && record.length >= 3) {
                                localComplete = record[0] == record[1] && record[0] >= 0;
                                notComplete = !localComplete;
                                loadType = notComplete ? LoadType.Load_seriesdcm : LoadType.Load_null;
                            }
                            if (!seriesLoading && !dcmLoadParam.bIsValid && notComplete) {
                                dcmLoadParam.CopyFrom(firstTaskParam, dcmPath, recordKey, true, false);
                            }
                        }
                    } else if (readLocal && !dcmExists || dcmtk.IsDicomExist(dcmPath) != 0) {
                        dcmLoadParam.CopyFrom(firstTaskParam, dcmPath, recordKey, true, true);
                        loadType = LoadType.Load_singledcm;
                    }
                    // Tells the handler whether any download is still offered.
                    sendMessage(532, loadType != LoadType.Load_null);
                }
            } else {
                failed = true;
            }
            // During playback the requested number is rolled back to the shown one, so
            // playRunnable's equality check lets it request again.
            if (failed) {
                onLoadFinished();
                if (firstTaskParam.nOperateMode == 5 && isPlaying) {
                    currentParam.nImageNo = currentImageNo;
                }
            }
        }
        // Lowers the counter and removes the head; taskBusy is cleared only when removal succeeds.
        this.taskParam.decreaseTaskSize();
        if (this.taskParam.removeTaskParam(0)) {
            taskBusy = false;
        }
    };

    /**
     * Runs on its own thread during playback. Every 100 ms, once the last requested image has been
     * displayed, it requests the next one with the mode 5 set by onPlayClick, so the frame rate
     * follows the load speed. It ends when playback stops or reset clears running.
     */
    private Runnable playRunnable = () -> {
        while (isPlaying && running) {
            if (currentParam.nImageNo == currentImageNo) {
                requestOperate(true, true);
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };

    /**
     * Stores the views and callbacks, binds the handler to this controller, then finds views and
     * sets up data; initData takes the fragment's work handlers, to which later tasks are posted.
     */
    public PacsDicomController(View rootView, List<PACSSmallPicBean> smallPicBeans, PACSDetailedBean pacsDetail,
            int width, int height, RelativeLayout loadProgressLayout, View view, HoloMedicalPacsFragment pacsFragment,
            boolean screenShareEnabled, HoloMedicalPacsFragment.EngineMessageHandler messageHandler,
            ImageParam initialParam, double heartBeatParam) {
        this.screenShareEnabled = screenShareEnabled;
        this.rootView = rootView;
        this.pacsDetail = pacsDetail;
        this.smallPicBeans = smallPicBeans;
        initialWidth = width;
        initialHeight = height;
        this.loadProgressLayout = loadProgressLayout;
        this.pacsFragment = pacsFragment;
        this.messageHandler = messageHandler;
        this.initialParam = initialParam;
        this.heartBeatParam = heartBeatParam;
        this.messageHandler.setEngine(this);
        initView();
        initData();
        // Once per second after a one-second delay, clears the heartbeat flag when it was set more
        // than one second ago.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (heartbeatPending && System.currentTimeMillis() - lastHeartbeatTime > 1000L) {
                    setHeartbeatPending(false);
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Merges AI results into the series list, refreshes the selected series entry, then updates
     * the button icons.
     */
    public void setAiDicom(AIDicom dicom) {
        smallPicBeans = AiDicomHelper.getInstance().mergeAiDicom(dicom, smallPicBeans);
        smallPicBeans = AiDicomHelper.getInstance().updateSeries(currentIndex, smallPicBeans);
        updateNavigationButtons(aiEnabled.booleanValue());
    }

    private void updateNavigationButtons(boolean ai) {
        nextButton.setBackgroundResource(ai ? com.elviro.annetconsultationszxyyl.R.drawable.ai_pacs_next_dicom
                : com.elviro.annetconsultationszxyyl.R.drawable.pacs_next_dicom);
        lastButton.setBackgroundResource(ai ? com.elviro.annetconsultationszxyyl.R.drawable.ai_pacs_last_dicom
                : com.elviro.annetconsultationszxyyl.R.drawable.pacs_last_dicom);
    }

    /**
     * Changes the static flags for every instance without touching the buttons; setAiDicom,
     * setSliceNodes and selectSeries refresh them.
     */
    public void setAiFlags(boolean ai, boolean slice) {
        aiEnabled = ai;
        sliceNavigation = slice;
    }

    /**
     * Copies the map into a new one, so later changes to the caller's map are not seen; null or
     * empty input leaves no nodes.
     */
    public void setSliceNodes(LinkedHashMap<Integer, Node> map) {
        sliceNodes = new LinkedHashMap<>();
        sliceNodes.clear();
        if (map != null && map.size() > 0) {
            sliceNodes.putAll(map);
        }
        updateNavigationButtons(aiEnabled.booleanValue());
    }

    public void recycleDicomView() {
        if (dicomView != null) {
            dicomView.clearAnnotations();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The touch zones and layout lines are computed from this size, so it is set before
        // layoutLines runs.
        viewWidth = initialWidth;
        viewHeight = initialHeight;
        viewAroundInfo.initView(rootView);
        dicomView = (DicomView) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.dicomview_pacs);
        dicomView.setOnTouchListener(this);
        lineTop = rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.v_dicomview_line_top);
        lineBottom = rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.v_dicomview_line_bottom);
        lineRight = rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.v_dicomview_line_right);
        progressBar = (ProgressBar) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.pacs_dicomview_pb);
        loadProgressText = (TextView) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_dicomload_progress);
        netRefreshButton = (Button) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.btn_dicomview_net_refresh);
        netPromptText = (TextView) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_dicomview_net_prompt);
        lastButton = (Button) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.btn_dicomview_last);
        nextButton = (Button) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.btn_dicomview_next);
        aiResultText = (TextView) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_ai_result);
        playButton = (Button) rootView.findViewById(com.elviro.annetconsultationszxyyl.R.id.btn_dicomview_play);
        layoutLines();
    }

    private void initData() {
        if (pacsDetail != null) {
            modality = pacsDetail.getFEXAM_MODALITY();
        }
        // Without pacsDetail the modality stays empty and the type is 1.
        compressType = getCompressType(modality);
        Logger.logInfo("\u68c0\u67e5\u7c7b\u578b\uff1a" + modality + "\t\u538b\u7f29\u7c7b\u578b\uff1a" + compressType);
        pacsBeanDatas.mSmallPicBeans = smallPicBeans;
        if (loadProgressLayout != null) {
            sizeText = (TextView) loadProgressLayout.findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_dicom_size);
            progressRateText = (TextView) loadProgressLayout
                    .findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_loadsrc_progress);
            ((ImageView) loadProgressLayout.findViewById(com.elviro.annetconsultationszxyyl.R.id.iv_close))
                    .setOnClickListener(view -> setLoadProgressVisible(false));
            ((TextView) loadProgressLayout.findViewById(com.elviro.annetconsultationszxyyl.R.id.tv_cancel_download))
                    .setOnClickListener(view -> {
                        // bSendMsg is set before stopping; stopDcmLoad then ends the download
                        // loops through bIsValid.
                        dcmLoadParam.bSendMsg = true;
                        stopDcmLoad();
                    });
        }
        // Set in the constructor, before selectSeries can post tasks to these handlers.
        taskParam.mTaskProHandler = pacsFragment.workHandler;
        taskParam.mFirstLoadTaskProHandler = pacsFragment.secondWorkHandler;
    }

    public void reset() {
        // Removes runnables still waiting; a runnable already running goes on until it checks
        // running.
        taskParam.mTaskProHandler.removeCallbacks(taskRunnable);
        taskParam.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
        // A cancelled Timer cannot be scheduled again, so after reset the heartbeat flag is no
        // longer cleared by time.
        timer.cancel();
        dicomView.releaseImage();
        dicomView.clearAnnotations();
        imageCache = null;
        // Drops pending display updates for images from before the reset.
        messageHandler.removeMessages(522);
        running = false;
        resetState();
    }

    /**
     * Monitor screen touch events
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Any touch stops playback and rolls the requested image back to the shown one.
        if (operateMode == 5 && isPlaying) {
            playButton.setBackgroundResource(com.elviro.annetconsultationszxyyl.R.drawable.pacs_play_n_dicom);
            isPlaying = false;
            currentParam.nImageNo = currentImageNo;
            autoPlayToggle = false;
        }
        // One finger is handled only when no load is running and touch is enabled; in scrawl mode
        // the events draw instead of operating.
        if (event.getPointerCount() == 1 && !loading && touchEnabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (drawingEnabled) {
                        dicomView.startDoodle(event.getX(), event.getY());
                        break;
                    }
                    dicomView.clearAnnotations();
                    onDown(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP: {
                    if (drawingEnabled) {
                        dicomView.endDoodle(event.getX(), event.getY());
                        // The doodle is shared as level 6, action 107, mode 7, and the next image
                        // is shared too.
                        sendScreenShot(6, 107, 7);
                        shareNextImage = true;
                        break;
                    }
                    long upTime = System.currentTimeMillis();
                    float[] upPoint = {event.getX(), event.getY()};
                    // A tap within 400 ms and 80 px of the stored one keeps the stored one;
                    // otherwise it becomes the reference.
                    if (upTime - lastTapTime >= doubleTapIntervalMs || !isNear(upPoint, lastTapPoint)) {
                        lastTapTime = upTime;
                        lastTapPoint[0] = upPoint[0];
                        lastTapPoint[1] = upPoint[1];
                    }
                    dicomView.clearAnnotations();
                    onUp(event.getX(), event.getY());
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (drawingEnabled) {
                        dicomView.continueDoodle(event.getX(), event.getY());
                        break;
                    }
                    dicomView.clearAnnotations();
                    onMove(event.getX(), event.getY());
                    break;
                default:
                    break;
            }
        } else if (event.getPointerCount() == 2 && !loading && touchEnabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    onPointerMove(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    onPointerDown(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onPointerUp(event.getX(), event.getY(), event.getX(1), event.getY(1));
                    break;
                default:
                    break;
            }
            dicomView.clearAnnotations();
        }
        return true;
    }

    /**
     * Starts a pinch unless one ended within 300 ms. UpdateOperateStartTime makes queued image
     * tasks stale, and the invalid task is removed by taskRunnable without a read.
     */
    private void onPointerDown(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - lastPinchTime >= touchIntervalMs) {
            touchStartPoints[0] = x1;
            touchStartPoints[1] = y1;
            touchStartPoints[2] = x2;
            touchStartPoints[3] = y2;
            operateMode = 4;
            lastParam.CopyFrom(currentParam);
            pacsBeanDatas.UpdateOperateStartTime(seriesUid);
            ImageTaskParam param = new ImageTaskParam();
            param.bIsValid = false;
            taskParam.addTaskParam(param);
            postTask(true);
        }
    }

    /**
     * Ends a pinch and starts the 300 ms block. A reduced image is re-requested at full quality
     * with mode 7, and jpg images of type 2 try the HD download.
     */
    private void onPointerUp(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - lastPinchTime >= touchIntervalMs) {
            lastPinchTime = System.currentTimeMillis();
            shareNextImage = true;
            if (qualityRatio < 1.0F) {
                operateMode = 7;
                lastParam.CopyFrom(currentParam);
                requestOperate(false, true);
            }
            operateMode = -1;
            if (getImageType() == 2 && isJpg) {
                downloadHdImage();
            }
        }
    }

    /**
     * Ignored inside the pinch block or when no point moved; pinch results become view-only
     * updates in requestOperate.
     */
    private void onPointerMove(float x1, float y1, float x2, float y2) {
        if (System.currentTimeMillis() - lastPinchTime >= touchIntervalMs
                && (x1 != gestureLastPoints[0] || y1 != gestureLastPoints[1] || x2 != gestureLastPoints[2]
                || y2 != gestureLastPoints[3])) {
            gestureLastPoints[0] = x1;
            gestureLastPoints[1] = y1;
            gestureLastPoints[2] = x2;
            gestureLastPoints[3] = y2;
            requestOperate(false, true);
        }
    }

    /**
     * Ignored within 100 ms of the down or 300 ms after a pinch. Intermediate drag frames are not
     * shared; onUp shares the final one.
     */
    private void onMove(float x, float y) {
        if (System.currentTimeMillis() - lastDownTime >= 100L && System.currentTimeMillis() - lastPinchTime >= touchIntervalMs
                && (x != gestureLastPoints[0] || y != gestureLastPoints[1])) {
            gestureLastPoints[0] = x;
            gestureLastPoints[1] = y;
            gestureLastPoints[2] = 0.0F;
            gestureLastPoints[3] = 0.0F;
            shareNextImage = false;
            requestOperate(false, true);
        }
    }

    /**
     * Same refresh as a pinch end: a reduced image is re-requested at full quality.
     */
    private void onUp(float x, float y) {
        if (System.currentTimeMillis() - lastDownTime >= 100L && System.currentTimeMillis() - lastPinchTime >= touchIntervalMs) {
            shareNextImage = true;
            if (qualityRatio < 1.0F) {
                operateMode = 7;
                lastParam.CopyFrom(currentParam);
                requestOperate(false, true);
            }
            operateMode = -1;
        }
    }

    /**
     * Chooses the operation by the touched area: bottom band pages, top band or right column
     * adjusts the window, the middle drags the image
     */
    private void onDown(float x, float y) {
        // With viewHeight 1200 and viewWidth 900: y over 900 pages, y under 200 adjusts the
        // window, and between them x over 720 adjusts the window while the rest drags. viewHeight
        // / 12 is integer division.
        if (System.currentTimeMillis() - lastPinchTime >= touchIntervalMs) {
            boolean dcm = pacsBeanDatas.isDcm(iconIndex);
            // A single dcm that is not fully local cannot change its window.
            boolean windowAdjustable = !(isSingleDcm && !localComplete);
            lastDownTime = System.currentTimeMillis();
            pacsBeanDatas.UpdateOperateStartTime(seriesUid);
            touchStartPoints[0] = x;
            touchStartPoints[1] = y;
            touchStartPoints[2] = 0.0F;
            touchStartPoints[3] = 0.0F;
            operateMode = -1;
            if (y > viewHeight * 4.0F / 6.0F + viewHeight / 12) {
                // Paging needs a non-jpg image, series mode or a playable series.
                if (!isJpg || this.displayMode == 1 || canPlay) {
                    operateMode = 1;
                    this.dicomView.clearAnnotations();
                }
            } else if (!(y < viewHeight / 6.0F) && (!(x > viewWidth * 4.0F / 5.0F)
                    || !(y < viewHeight * 4.0F / 6.0F + viewHeight / 12))) {
                // A drag only moves the shown bitmap, so an invalid task is queued to make pending
                // image tasks stale.
                if (y < viewHeight * 4.0F / 6.0F + viewHeight / 12 && y > viewHeight / 6.0F && x < viewWidth * 4.0F / 5.0F) {
                    operateMode = 2;
                    pacsBeanDatas.UpdateOperateStartTime(seriesUid);
                    ImageTaskParam param = new ImageTaskParam();
                    param.bIsValid = false;
                    taskParam.addTaskParam(param);
                    postTask(true);
                } else {
                    operateMode = -1;
                }
            } else if ((!isJpg || dcm) && windowAdjustable) {
                operateMode = 3;
                // The window gesture starts from the window actually shown.
                currentParam.fWinWidth = shownParam.fWinWidth;
                currentParam.fWinCenter = shownParam.fWinCenter;
            }
            // GetOperateParam measures the gesture from this copy.
            lastParam.CopyFrom(currentParam);
        }
    }

    /**
     * Euclidean distance against touchDistanceThreshold: (0, 0) and (60, 50) are about 78.1 apart,
     * which counts as near.
     */
    private boolean isNear(float[] point, float[] other) {
        return Math.sqrt(Math.abs((point[0] - other[0]) * (point[0] - other[0])
                + (point[1] - other[1]) * (point[1] - other[1]))) <= touchDistanceThreshold;
    }

    /**
     * Clears series and gesture state; reset and selectSeries call it, and the stopDcmLoad call
     * ends any download.
     */
    private void resetState() {
        autoPlayToggle = false;
        loading = true;
        isMultiFrame = false;
        isPlaying = false;
        drawingEnabled = false;
        touchEnabled = true;
        localComplete = false;
        currentImageNo = 0;
        serieImageCount = 0;
        pacsBeanDatas.SetSerieLoadNum(0);
        loadType = LoadType.Load_null;
        stopDcmLoad();
        imageWidth = 0;
        imageHeight = 0;
        lastParam.InitParam();
        currentParam.InitParam();
        studyId = "";
        seriesUid = "";
        serieFile = "";
        tileImageNo = "";
        isJpg = false;
        displayMode = 1;
        instanceNo = 1;
        qualityRatio = 1.0F;
        isSingleDcm = false;
        hasAroundInfo = false;
        dcmLoadParam.InitParam();
        seriesLoading = false;
        heartbeatPending = false;
        lastHeartbeatTime = 0L;
        for (int i = 0; i < operateParams.length; i++) {
            operateParams[i] = 0.0F;
        }
        for (int i = 0; i < touchStartPoints.length; i++) {
            touchStartPoints[i] = 0.0F;
        }
        for (int i = 0; i < gestureLastPoints.length; i++) {
            gestureLastPoints[i] = 0.0F;
        }
    }

    /**
     * Negative indexes are ignored. The series is reset, then the buttons are set up: a playable
     * series shows play, otherwise next and last appear for more than one image. With zero images
     * no load is queued and loading stays true from resetState, so touches are ignored.
     */
    public void selectSeries(int index) {
        if (index >= 0) {
            resetState();
            this.currentIndex = index;
            if (aiEnabled) {
                smallPicBeans = AiDicomHelper.getInstance().updateSeries(this.currentIndex, smallPicBeans);
            }
            dicomView.setCanvasSize(viewWidth, viewHeight);
            seriesUid = smallPicBeans.get(index).getSGUIDName();
            serieImageCount = pacsBeanDatas.mSmallPicBeans.get(index).getImageCount();
            if (serieImageCount > 0) {
                canPlay = pacsBeanDatas.mSmallPicBeans.get(index).isPlay();
                playButton.setVisibility(canPlay ? View.VISIBLE : View.GONE);
                playButton.setOnClickListener(view -> onPlayClick());
                nextButton.setVisibility(!canPlay && serieImageCount > 1 ? View.VISIBLE : View.INVISIBLE);
                lastButton.setVisibility(!canPlay && serieImageCount > 1 ? View.VISIBLE : View.INVISIBLE);
                nextButton.setOnClickListener(view -> onNextClick());
                lastButton.setOnClickListener(view -> onLastClick());
                updateNavigationButtons(aiEnabled.booleanValue());
                addFirstLoadTask(0, index, true);
            }
        }
    }

    /**
     * CT gives 4; every other modality gives 1.
     */
    private int getCompressType(String modality) {
        int type = 1;
        String upper = modality.toUpperCase();
        if ("CT".equals(upper)) {
            type = 4;
        } else if (!"CR".equals(upper) && !"DR".equals(upper) && "DX".equals(upper)) {
        }
        return type;
    }

    /**
     * Asks DcmtkJni to turn the mode, sizes, current and last parameters and gesture points into
     * operateParams. On success, drag and pinch become view-only update tasks and all other modes
     * become image tasks for taskRunnable. share makes the next shown image go to the screen
     * share; bLocalOperat travels with the task and hides the overlay when true.
     */
    private void requestOperate(boolean share, boolean bLocalOperat) {
        int imageType = getImageType();
        if (dcmtk.GetOperateParam(operateMode, imageType, serieImageCount, pacsBeanDatas.GetSerieLoadNum(), imageWidth,
                imageHeight, viewWidth, viewHeight, 10.0F, 16.0F, 4.0F, 0.2F, srcRatio, currentParam.nImageNo,
                currentParam.fZoomRate, currentParam.fOffsetX, currentParam.fOffsetY, currentParam.fWinWidth,
                currentParam.fWinCenter, lastParam.nImageNo, lastParam.fSrcStartX, lastParam.fSrcStartY,
                lastParam.fSrcWidth, lastParam.fSrcHeight, lastParam.nCacheWidth, lastParam.nCacheHeight,
                lastParam.fWinWidth, lastParam.fWinCenter, lastParam.fDestStartX, lastParam.fDestStartY,
                lastParam.fDestWidth, lastParam.fDestHeight, touchStartPoints, gestureLastPoints, operateParams)) {
            currentParam.SetParam(operateParams);
            if (operateMode == 0) {
                // A first load makes its result the baseline for the next gesture.
                lastParam.CopyFrom(currentParam);
            }
            if (share) {
                shareNextImage = true;
            }
            if (operateMode != 2 && operateMode != 4) {
                ImageTaskParam param = new ImageTaskParam();
                param.bIsValid = true;
                param.nOperateMode = operateMode;
                param.bIsMultiFrame = isMultiFrame;
                param.fQuality = 1.0F;
                // Reduced quality is used only while the series is not fully local: paging uses
                // gearbox level 1, window changes use 0.0625 for image type 1 or level 1
                // otherwise, playback level 2, and everything else full quality.
                if (!localComplete) {
                    if (operateMode == 1) {
                        param.fQuality = speedGearbox.GetQuality2(1, operateMode, operateParams[5] * operateParams[6], modality);
                    } else if (operateMode == 3) {
                        param.fQuality = imageType == 1 ? 0.0625F
                                : speedGearbox.GetQuality2(1, operateMode, operateParams[5] * operateParams[6], modality);
                    } else if (operateMode == 5 && isPlaying) {
                        param.fQuality = speedGearbox.GetQuality2(2, operateMode, operateParams[5] * operateParams[6], modality);
                    } else {
                        param.fQuality = 1.0F;
                    }
                }
                qualityRatio = param.fQuality;
                System.arraycopy(operateParams, 0, param.FuncParam, 0, 21);
                param.lTaskTime = System.currentTimeMillis();
                param.nCompressType = compressType;
                param.nTransferUnit = 24576;
                param.strStudyID = studyId;
                param.strSerieUID = seriesUid;
                param.strSerieFile = serieFile;
                param.strTileImgNo = tileImageNo;
                param.nDisplayMode = this.displayMode;
                // In series mode the instance number is the requested image number.
                param.nInstanceNo = this.displayMode == 1 ? (int) param.FuncParam[0] : instanceNo;
                param.nImageType = imageType;
                param.bIsJpg = isJpg;
                param.bLocalOperat = bLocalOperat;
                if (taskParam.addTaskParam(param)) {
                    postTask(true);
                    // Paging, next, last and the HD load stop a single-file download, but a
                    // running series download goes on.
                    if ((operateMode == 1 || operateMode == 5 || operateMode == 6 || operateMode == 8) && !seriesLoading) {
                        stopDcmLoad();
                    }
                }
            } else {
                // Quality 0 makes the gesture end re-request the image at full quality.
                qualityRatio = 0.0F;
                // View-only updates keep the window of the shown image.
                operateParams[7] = (int) shownParam.fWinWidth;
                operateParams[8] = (int) shownParam.fWinCenter;
                ImageUpdateTask task = new ImageUpdateTask();
                task.nType = 1;
                task.bLocalOperat = bLocalOperat;
                task.nUpadateSeDpMode = this.displayMode;
                task.strSerieUID = seriesUid;
                task.lTaskTime = System.currentTimeMillis();
                task.fQuality = qualityRatio;
                System.arraycopy(operateParams, 0, task.FuncParam, 0, 21);
                taskParam.addUpdateTask(task);
                pacsBeanDatas.UpdateUpdateStartTime(task.lTaskTime, task.strSerieUID);
                Message message = messageHandler.obtainMessage();
                message.what = 522;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Applies the head update task when IsUpdateViewStart accepts it. Type 1 moves or zooms the
     * shown bitmap; type 2 builds a bitmap from imageCache and places it. It then updates the
     * image counter, window text and zoom label, and draws marks for the current image even when
     * the task is skipped.
     */
    public void updateView() {
        boolean refreshAll = true;
        ImageUpdateTask firstUpdateTask = this.taskParam.getFirstUpdateTask();
        if ((firstUpdateTask.nType == 1 || firstUpdateTask.nType == 2) && pacsBeanDatas.IsUpdateViewStart(
                firstUpdateTask.lTaskTime, firstUpdateTask.strSerieUID, firstUpdateTask.nUpadateSeDpMode)) {
            ImageParam param = new ImageParam();
            param.SetParam(firstUpdateTask.FuncParam);
            param.nOperateMode = firstUpdateTask.nOperateMode;
            if (firstUpdateTask.nType == 1) {
                // Zoom rate 1 is a pure move; any other rate zooms around the given center.
                if (param.fZoomRate == 1.0F) {
                    dicomView.translateDisplay(param.fOffsetX, param.fOffsetY);
                } else {
                    PointF center = new PointF();
                    center.x = param.fZoomViewCenterX;
                    center.y = param.fZoomViewCenterY;
                    // After a zoom, the view's rectangles are copied back into currentParam and
                    // lastParam so the next gesture starts from them.
                    if (dicomView.applyZoom(param.fZoomRate, center) >= 1) {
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
                dicomView.imageWidth = param.nCacheWidth;
                dicomView.imageHeight = param.nCacheHeight;
                dicomView.releaseImage();
                setImageBitmap(param);
                // srcRect covers the whole cache, imageBounds the source rectangle in image
                // pixels, and displayRect the destination on screen.
                dicomView.srcRect.set(0, 0, param.nCacheWidth, param.nCacheHeight);
                dicomView.imageBounds.set(param.fSrcStartX, param.fSrcStartY, param.fSrcStartX + param.fSrcWidth,
                        param.fSrcStartY + param.fSrcHeight);
                dicomView.displayRect.set(param.fDestStartX, param.fDestStartY, param.fDestStartX + param.fDestWidth,
                        param.fDestStartY + param.fDestHeight);
                dicomView.fullRect.set(dicomView.displayRect);
            }
            if (serieImageCount == 1) {
                viewAroundInfo.setCurrentPlay("1 / 1");
            } else {
                viewAroundInfo.setCurrentPlay(param.nImageNo + " / " + serieImageCount);
            }
            currentImageNo = param.nImageNo;
            viewAroundInfo.showDicomWinWidth_WinCenterValue("WW : " + (int) param.fWinWidth,
                    " WL : " + (int) param.fWinCenter);
            if (pacsBeanDatas.IsUpdateViewStart(firstUpdateTask.lTaskTime, firstUpdateTask.strSerieUID,
                    firstUpdateTask.nUpadateSeDpMode)) {
                dicomView.setShowOverlay(firstUpdateTask.bLocalOperat ? false : refreshAll);
                // Zoom as the ratio of screen and image diagonals, in percent with two decimals:
                // displayRect 1024 by 768 over imageBounds 512 by 384 is 1280 over 640, giving
                // "200.0%".
                String zoomRate = Math.floor(Math.sqrt(dicomView.displayRect.width() * dicomView.displayRect.width()
                        + dicomView.displayRect.height() * dicomView.displayRect.height())
                        / Math.sqrt(dicomView.imageBounds.width() * dicomView.imageBounds.width()
                        + dicomView.imageBounds.height() * dicomView.imageBounds.height())
                        * 10000.0 + 0.5) / 100.0 + "%";
                viewAroundInfo.setZoomRate(zoomRate);
                dicomView.invalidate();
            }
        }
        showImageMarks(currentImageNo);
    }

    private void showImageMarks(int imageNo) {
        dicomView.setCurrentImageNo(imageNo);
        showAiShapes(imageNo);
        showNode(imageNo);
    }

    /**
     * shownParam is updated before the screenshot, which reads it. The bitmap copies imageCache
     * with nCacheWidth as stride. On an exception the bitmap is dropped, collection and
     * finalization are requested, and creation is tried again.
     */
    private void setImageBitmap(ImageParam param) {
        try {
            if (imageCache != null && imageCache.length > 0) {
                shownParam = param;
                if (shareNextImage) {
                    sendScreenShot(5, 7, param.nOperateMode);
                }
                dicomView.image = Bitmap.createBitmap(imageCache, 0, param.nCacheWidth, param.nCacheWidth,
                        param.nCacheHeight, Bitmap.Config.ARGB_8888);
            } else {
                Logger.logInfo("error mImageCache is null");
            }
        } catch (Exception e) {
            Logger.error(e);
            dicomView.image = null;
            System.gc();
            System.runFinalization();
            setImageBitmap(param);
        }
    }

    /**
     * Keeps at most one waiting image task besides the running one
     */
    private void postTask(boolean replace) {
        // A counter of 0 or 1 is raised and the runnable posted. At 2 or more, the pending post
        // and the queued task at index 1 are removed before posting again, so at most one task
        // waits behind the running one.
        if (taskParam.getTaskSize() == 0) {
            taskParam.increaseTaskSize();
            taskParam.mTaskProHandler.post(taskRunnable);
        } else if (taskParam.getTaskSize() == 1) {
            taskParam.increaseTaskSize();
            taskParam.mTaskProHandler.post(taskRunnable);
        } else {
            taskParam.mTaskProHandler.removeCallbacks(taskRunnable);
            taskParam.removeTaskParam(1);
            taskParam.mTaskProHandler.post(taskRunnable);
        }
    }

    /**
     * The first-load start time is stamped before the task is built, so older first-load and image
     * tasks become stale. iconIndex records which icon the task serves.
     */
    private void addFirstLoadTask(int nOperateMode, int nIconIndex, boolean bLocalOperate) {
        pacsBeanDatas.UpdateFirstLoadTaskStartTime(seriesUid);
        DicomFirstLoadTask task = new DicomFirstLoadTask();
        task.nOperateMode = nOperateMode;
        task.nIconIndex = nIconIndex;
        task.lTaskTime = System.currentTimeMillis();
        task.nTotalImageNum = serieImageCount;
        task.bLocalOperate = bLocalOperate;
        iconIndex = nIconIndex;
        taskParam.addFirstLoadTask(task);
        postFirstLoadTask(bLocalOperate);
    }

    /**
     * Same queue rule as postTask, applied to first-load tasks.
     */
    private void postFirstLoadTask(boolean bLocalOperate) {
        if (taskParam.getFirstLoadTaskSize() == 0) {
            taskParam.increaseFirstLoadTaskSize();
            taskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        } else if (taskParam.getFirstLoadTaskSize() == 1) {
            taskParam.increaseFirstLoadTaskSize();
            taskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        } else {
            taskParam.mFirstLoadTaskProHandler.removeCallbacks(firstLoadRunnable);
            boolean removed = taskParam.removeFirstLoadTask(1);
            Logger.logInfo("\u79fb\u9664\u7b2c\u4e00\u4e2a\u5f71\u50cf\u52a0\u8f7d\u4efb\u52a1\uff1a"
                    + (removed ? "\u6210\u529f" : "\u5931\u8d25"));
            taskParam.mFirstLoadTaskProHandler.post(firstLoadRunnable);
        }
    }

    /**
     * In AI mode jumps to the next node slice or AI-marked image; otherwise pages forward with
     * mode 5 and shares the result.
     */
    private void onNextClick() {
        if (aiEnabled) {
            if (sliceNavigation) {
                jumpToNode(getNextNodeSlice(currentParam.nImageNo));
            } else {
                jumpToAiImage(getNextMarkedImage(currentParam.nImageNo));
            }
        } else {
            operateMode = 5;
            lastParam.CopyFrom(currentParam);
            requestOperate(true, true);
        }
    }

    /**
     * Draws the AI shapes of the image; results 2 and 3 pick the text, other results hide the text
     * but still draw the shapes.
     */
    private void showAiShapes(int imageNo) {
        if (aiEnabled) {
            ArrayList<PACSSmallPicBean.ShapeDesc> shapes = getShapeDescs(imageNo);
            if (shapes != null && shapes.size() >= 1) {
                aiResultText.setVisibility(View.VISIBLE);
                int aiResult = smallPicBeans.get(currentIndex).getAiResult();
                if (aiResult == 2) {
                    aiResultText.setText(CommonUtil.getStringRes(com.elviro.annetconsultationszxyyl.R.string.ai_natural));
                } else if (aiResult == 3) {
                    aiResultText.setText(CommonUtil.getStringRes(com.elviro.annetconsultationszxyyl.R.string.ai_high_risk));
                } else {
                    aiResultText.setVisibility(View.GONE);
                }
                dicomView.setShapes(shapes);
            } else {
                dicomView.clearAnnotations();
                aiResultText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In slice mode draws the node stored for this image number, or clears annotations when there
     * is none.
     */
    private void showNode(int imageNo) {
        if (sliceNavigation) {
            if (sliceNodes != null && sliceNodes.size() >= 1) {
                Node node = sliceNodes.get(imageNo);
                if (node == null) {
                    dicomView.clearAnnotations();
                    aiResultText.setVisibility(View.GONE);
                } else {
                    aiResultText.setVisibility(View.VISIBLE);
                    aiResultText.setText(CommonUtil.getStringRes(com.elviro.annetconsultationszxyyl.R.string.ai_high_risk));
                    dicomView.setAiNodes(node);
                }
            } else {
                dicomView.clearAnnotations();
            }
        }
    }

    /**
     * Backward counterpart of onNextClick, using mode 6 when paging.
     */
    private void onLastClick() {
        if (aiEnabled) {
            if (sliceNavigation) {
                jumpToNode(getPreviousNodeSlice(currentParam.nImageNo));
            } else {
                jumpToAiImage(getPreviousMarkedImage(currentParam.nImageNo));
            }
        } else {
            operateMode = 6;
            lastParam.CopyFrom(currentParam);
            requestOperate(true, true);
        }
    }

    /**
     * Sets the image number directly; mode 7 requests it at full quality and the node is drawn at
     * once.
     */
    private void jumpToNode(int nImageNo) {
        operateMode = 7;
        Logger.logInfo("\u5f53\u524d\u5e8f\u5217\uff1a" + currentParam.nImageNo + "\t\u8df3\u8f6c\u5e8f\u5217\uff1a" + nImageNo);
        currentParam.nImageNo = nImageNo;
        lastParam.CopyFrom(currentParam);
        requestOperate(true, true);
        showNode(nImageNo);
    }

    /**
     * -1 means there is no mark to jump to, and only the toast is shown.
     */
    private void jumpToAiImage(int nImageNo) {
        if (nImageNo != -1) {
            operateMode = 7;
            Logger.logInfo("\u5f53\u524d\u5e8f\u5217\uff1a" + currentParam.nImageNo + "\t\u8df3\u8f6c\u5e8f\u5217\uff1a" + nImageNo);
            currentParam.nImageNo = nImageNo;
            lastParam.CopyFrom(currentParam);
            requestOperate(true, true);
            showAiShapes(nImageNo);
        } else {
            ToastUtil.show("\u8be5\u5e8f\u5217\u65e0\u66f4\u591aAI\u6807\u6ce8");
        }
    }

    /**
     * Next node slice after the image, wrapping to the first one
     */
    private int getNextNodeSlice(int imageNo) {
        // Slices {3, 8, 15}: image 1 gives 3, 8 gives 15, and 15 or 20 wrap to 3. No nodes gives
        // -1.
        int sliceIndex;
        if (sliceNodes != null && sliceNodes.size() >= 1) {
            List<Node> nodes = new ArrayList<>();
            for (Map.Entry<Integer, Node> entry : sliceNodes.entrySet()) {
                nodes.add(entry.getValue());
            }
            CommonUtil.sortNodes(nodes);
            Node first = nodes.get(0);
            Node last = nodes.get(nodes.size() - 1);
            if (imageNo < first.getSliceIndex()) {
                sliceIndex = first.getSliceIndex();
            } else {
                if (imageNo < last.getSliceIndex()) {
                    for (Node node : nodes) {
                        if (imageNo < node.getSliceIndex()) {
                            return node.getSliceIndex();
                        }
                    }
                    return -1;
                }
                sliceIndex = first.getSliceIndex();
            }
        } else {
            sliceIndex = -1;
        }
        return sliceIndex;
    }

    /**
     * Previous node slice before the image, wrapping to the last one
     */
    private int getPreviousNodeSlice(int imageNo) {
        // Slices {3, 8, 15}: 3 or lower wraps to 15, 9 gives 8, and 20 gives 15. No nodes gives
        // -1.
        int sliceIndex;
        if (sliceNodes != null && sliceNodes.size() >= 1) {
            List<Node> nodes = new ArrayList<>();
            for (Map.Entry<Integer, Node> entry : sliceNodes.entrySet()) {
                nodes.add(entry.getValue());
            }
            CommonUtil.sortNodes(nodes);
            Node first = nodes.get(0);
            Node last = nodes.get(nodes.size() - 1);
            if (imageNo <= first.getSliceIndex()) {
                sliceIndex = last.getSliceIndex();
            } else {
                if (imageNo <= last.getSliceIndex()) {
                    for (int i = nodes.size() - 1; i >= 0; i--) {
                        if (imageNo > nodes.get(i).getSliceIndex()) {
                            return nodes.get(i).getSliceIndex();
                        }
                    }
                    return -1;
                }
                sliceIndex = last.getSliceIndex();
            }
        } else {
            sliceIndex = -1;
        }
        return sliceIndex;
    }

    /**
     * Shapes of the selected series whose image number matches; an empty list when none match.
     */
    private ArrayList<PACSSmallPicBean.ShapeDesc> getShapeDescs(int imageNo) {
        ArrayList<PACSSmallPicBean.ShapeDesc> shapes = new ArrayList<>();
        if (smallPicBeans != null) {
            for (PACSSmallPicBean.ShapeDesc desc : smallPicBeans.get(currentIndex).getShapeDescs()) {
                if (desc.getImageNo() == imageNo) {
                    shapes.add(desc);
                }
            }
        }
        return shapes;
    }

    /**
     * Toggles playback. Starting sets mode 5 and launches a new thread running playRunnable;
     * stopping rolls back to the shown image, shares it, and re-requests it at full quality if it
     * was reduced.
     */
    private void onPlayClick() {
        autoPlayToggle = !autoPlayToggle;
        if (autoPlayToggle) {
            isPlaying = true;
            playButton.setBackgroundResource(com.elviro.annetconsultationszxyyl.R.drawable.pacs_pause_dicom);
            operateMode = 5;
            lastParam.CopyFrom(currentParam);
            playThread = null;
            playThread = new Thread(playRunnable);
            playThread.start();
        } else {
            playButton.setBackgroundResource(com.elviro.annetconsultationszxyyl.R.drawable.pacs_play_n_dicom);
            isPlaying = false;
            currentParam.nImageNo = currentImageNo;
            shareNextImage = true;
            if (qualityRatio < 1.0F) {
                operateMode = 7;
                lastParam.CopyFrom(currentParam);
                requestOperate(false, true);
            }
        }
    }

    /**
     * Same wrap rule as getPreviousNodeSlice, applied to the AI-marked image numbers.
     */
    private int getPreviousMarkedImage(int imageNo) {
        List<Integer> imageNos = getMarkedImageNos();
        int result;
        if (imageNos != null && imageNos.size() >= 1) {
            Integer first = imageNos.get(0);
            Integer last = imageNos.get(imageNos.size() - 1);
            if (imageNo <= first.intValue()) {
                result = last;
            } else {
                if (imageNo <= last.intValue()) {
                    for (int i = imageNos.size() - 1; i >= 0; i--) {
                        if (imageNo > imageNos.get(i).intValue()) {
                            return imageNos.get(i).intValue();
                        }
                    }
                    return -1;
                }
                result = last;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Same wrap rule as getNextNodeSlice, applied to the AI-marked image numbers.
     */
    private int getNextMarkedImage(int imageNo) {
        List<Integer> imageNos = getMarkedImageNos();
        int result;
        if (imageNos != null && imageNos.size() >= 1) {
            Integer first = imageNos.get(0);
            Integer last = imageNos.get(imageNos.size() - 1);
            if (imageNo < first.intValue()) {
                result = first;
            } else {
                if (imageNo < last.intValue()) {
                    for (Integer marked : imageNos) {
                        if (imageNo < marked.intValue()) {
                            return marked;
                        }
                    }
                    return -1;
                }
                result = first;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Union of the dcm numbers in all marks of the selected series, with duplicates removed by the
     * set, then converted and sorted: {"5", "2"} and {"5", "9"} give [2, 5, 9].
     */
    private List<Integer> getMarkedImageNos() {
        List<Integer> imageNos;
        if (smallPicBeans != null && smallPicBeans.size() >= 1) {
            PACSSmallPicBean bean = smallPicBeans.get(currentIndex);
            if (bean == null) {
                imageNos = null;
            } else {
                ArrayList<PACSSmallPicBean.MarkList> markList = bean.getMarkList();
                Set dcmNos = new HashSet<>();
                for (PACSSmallPicBean.MarkList mark : markList) {
                    dcmNos.addAll(mark.getDcmNoList());
                }
                imageNos = new ArrayList<>();
                for (String dcmNo : (Set<String>) dcmNos) {
                    imageNos.add(Integer.valueOf(CommonUtil.toInt(dcmNo)));
                }
                CommonUtil.sortIntegers(imageNos);
            }
        } else {
            imageNos = null;
        }
        return imageNos;
    }

    /**
     * Turns doodling on with a fresh overlay, or clears and releases the overlay.
     */
    public void setScrawlMode(boolean enabled) {
        this.drawingEnabled = enabled;
        if (enabled) {
            dicomView.initOverlay();
        } else {
            dicomView.clearAnnotations();
            dicomView.releaseOverlay();
        }
    }

    /**
     * 2 for jpg or US unless multi-frame, 1 for CR, DR, DX or a single dcm, else 0: a CT series
     * gives 0, DR gives 1, single-frame US gives 2.
     */
    private int getImageType() {
        String upper = modality.toUpperCase();
        int type = "CR".equals(upper) || "DR".equals(upper) || "DX".equals(upper) || isSingleDcm ? 1 : 0;
        return (isJpg || "US".equals(upper)) && !isMultiFrame ? 2 : type;
    }

    /**
     * Clears loading under the lock; 524 is posted only while running.
     */
    private void onLoadFinished() {
        synchronized (loadingLock) {
            loading = false;
        }
        if (running) {
            Message message = Message.obtain(messageHandler);
            message.what = 524;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * taskRunnable passes -1 after a good first load and the icon index after a failed one.
     */
    private void sendIconLoadedMessage(int index) {
        Message message = Message.obtain(messageHandler);
        message.what = 530;
        message.arg1 = index;
        if (running) {
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Also resets the shared native progress value.
     */
    public final void hideLoadProgress() {
        progressBar.setVisibility(View.GONE);
        loadProgressText.setVisibility(View.GONE);
        DcmtkJni.nProgress = 0;
        loadProgressText.setText("");
    }

    /**
     * Posts 528 with 1 or 0; only setting the flag stamps the time the timer compares.
     */
    private void setHeartbeatPending(boolean pending) {
        Message message = Message.obtain(messageHandler);
        message.what = 528;
        message.arg1 = pending ? 1 : 0;
        messageHandler.sendMessage(message);
        this.heartbeatPending = pending;
        if (pending) {
            lastHeartbeatTime = System.currentTimeMillis();
        }
    }

    /**
     * While loading, starts a thread that posts progress until loading ends; otherwise hides the
     * spinner.
     */
    public final void startProgressPolling() {
        synchronized (loadingLock) {
            if (loading) {
                new Thread(new LoadProgressRunnable()).start();
            } else {
                hideLoadProgress();
            }
        }
    }

    /**
     * The 50 ms sleep limits each polling loop to about 20 messages a second.
     */
    private void sendProgressMessage(int type) {
        try {
            Thread.sleep(50L);
            Message message = Message.obtain(messageHandler);
            message.what = 527;
            message.arg1 = type;
            messageHandler.sendMessage(message);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A negative index hides the prompt and re-enables touch. Otherwise touch is blocked and the
     * retry button reselects that series.
     */
    public void showNetPrompt(int index) {
        if (netRefreshButton != null) {
            if (index < 0) {
                if (netRefreshButton.getVisibility() == View.VISIBLE) {
                    netRefreshButton.setVisibility(View.GONE);
                    netPromptText.setVisibility(View.GONE);
                }
                touchEnabled = true;
            } else {
                touchEnabled = false;
                netRefreshButton.setVisibility(View.VISIBLE);
                netPromptText.setVisibility(View.VISIBLE);
                netRefreshButton.setOnClickListener(view -> {
                    netRefreshButton.setVisibility(View.GONE);
                    netPromptText.setVisibility(View.GONE);
                    touchEnabled = true;
                    startLoading();
                    selectSeries(index);
                });
            }
        }
    }

    /**
     * Turns loading on and posts 523; if it is already on, starts another progress thread instead.
     */
    private void startLoading() {
        // The start time is stamped first, so updateProgress shows the spinner only after a
        // load has lasted over 1 s.
        pacsBeanDatas.UpdateStartLoadingTime();
        synchronized (loadingLock) {
            if (!loading) {
                loading = true;
                Message message = Message.obtain(messageHandler);
                message.what = 523;
                messageHandler.sendMessage(message);
            } else {
                new Thread(new LoadProgressRunnable()).start();
            }
        }
    }

    /**
     * With source true, fills the download panel: by size, a 12.3456 MB total at 40 percent shows
     * "4.94M / 12.35M"; by count, 5 of 40 shows "5 / 40" and 12%. Without an active download the
     * panel shows zeros. With source false, the spinner appears once loading has lasted over one
     * second.
     */
    public void updateProgress(boolean source, boolean bySize, int total, int loaded) {
        if (source) {
            if (loadProgressLayout != null) {
                if (dcmLoadParam.bIsValid) {
                    String sizeDesc;
                    int nSrcProgress;
                    if (bySize) {
                        sizeDesc = DcmtkJni.fSrcTotalSize > 0.0F
                                ? Math.floor(DcmtkJni.fSrcTotalSize * DcmtkJni.nSrcProgress / 100.0F * 100.0F + 0.5)
                                / 100.0 + "M / " + Math.floor(DcmtkJni.fSrcTotalSize * 100.0F + 0.5) / 100.0 + "M" : "";
                        nSrcProgress = DcmtkJni.nSrcProgress;
                    } else {
                        sizeDesc = loaded + " / " + total;
                        nSrcProgress = (int) (loaded * 100.0F / total);
                    }
                    sizeText.setText(sizeDesc);
                    if (nSrcProgress <= 100) {
                        progressRateText.setText(nSrcProgress + "%");
                    }
                } else if (bySize) {
                    DcmtkJni.nSrcProgress = 0;
                    DcmtkJni.fSrcTotalSize = 0.0F;
                    sizeText.setText("0M / 0M");
                    progressRateText.setText("0%");
                } else {
                    sizeText.setText("0 / 0");
                    progressRateText.setText("0%");
                }
            }
        } else if (loadProgressText != null) {
            if (loading) {
                if (System.currentTimeMillis() - pacsBeanDatas.GetStartLoadingTime() > 1000L) {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (loadProgressText.getVisibility() != View.VISIBLE) {
                        loadProgressText.setVisibility(View.VISIBLE);
                    }
                    if (DcmtkJni.nProgress < 100) {
                        String progress = Integer.toString(DcmtkJni.nProgress) + "%";
                        loadProgressText.setText(progress);
                    }
                }
            } else {
                hideLoadProgress();
            }
        }
    }

    /**
     * Lines match onDown's zones: with height 1200 the top line sits at 200, the bottom at 900,
     * and the right line at four fifths of the width between them.
     */
    private void layoutLines() {
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(-1, 2);
        topParams.setMargins(0, viewHeight / 6, 0, 0);
        lineTop.setLayoutParams(topParams);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(2, -1);
        rightParams.setMargins(viewWidth * 4 / 5, viewHeight / 6, 0, viewHeight * 2 / 6 - viewHeight / 12);
        lineRight.setLayoutParams(rightParams);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, 2);
        bottomParams.setMargins(0, viewHeight * 4 / 6 + viewHeight / 12, 0, 0);
        lineBottom.setLayoutParams(bottomParams);
    }

    public void setReferenceLineVisible(boolean visible) {
        lineTop.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        lineBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        lineRight.setVisibility(!visible ? View.INVISIBLE : View.VISIBLE);
    }

    public void setDicomInfoVisible(boolean show) {
        if (dicomViewAroundParam != null) {
            viewAroundInfo.showDicomViewAroundInfo(show, dicomViewAroundParam);
        }
    }

    /**
     * Posts type 0 progress every 50 ms while a download is active, then resets the native source
     * progress.
     */
    private void startSrcProgressThread() {
        new Thread(() -> {
            while (dcmLoadParam.bIsValid && running) {
                sendProgressMessage(0);
            }
            DcmtkJni.nSrcProgress = 0;
        }).start();
    }

    /**
     * Hides the panel and shows the result; detail is appended only on success. On success the
     * current image is re-requested at full quality with mode 7 so the next read can use the new
     * file.
     */
    public void onOriginalDownloadResult(boolean success, String detail) {
        String result = "\u539f\u6587\u4ef6\u4e0b\u8f7d" + (success ? "\u6210\u529f" : "\u5931\u8d25");
        String toast = success && detail != null && !detail.isEmpty() ? result + ":" + detail : result;
        if (loadProgressLayout != null) {
            loadProgressLayout.setVisibility(View.GONE);
        }
        ToastUtil.show(toast);
        if (success) {
            loadType = LoadType.Load_null;
            operateMode = 7;
            lastParam.CopyFrom(currentParam);
            requestOperate(false, true);
            operateMode = -1;
        }
    }

    /**
     * Only while no image is loading; bIsValid keeps a second download thread from starting.
     */
    private void startSourceDownload() {
        if (!loading) {
            setLoadProgressVisible(true);
            if (!dcmLoadParam.bIsValid) {
                dcmLoadParam.bIsValid = true;
                new Thread(new SourceFileDownloadRunnable()).start();
                startSrcProgressThread();
            }
        }
    }

    /**
     * Runs only while the around-info heartbeat state is set, else toasts. Stamping the start time
     * lets a new run stop an older one.
     */
    public void downloadSeriesImage() {
        if (viewAroundInfo.GetHeartBeatState()) {
            setLoadProgressVisible(true);
            if (!dcmLoadParam.bIsValid) {
                dcmLoadParam.bIsValid = true;
                pacsBeanDatas.UpdateStartDwLdSeriesDcm();
                new Thread(new SeriesDicomDownloadRunnable()).start();
            }
        } else {
            ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
        }
    }

    /**
     * Applies remote screen-share tasks for the same series. Level 5 action 7 carries the view
     * state that sendScreenShot builds: image number at 4, mode at 5, window at 6 and 7, and 11
     * relative values from 8 to 18. Level 6 action 107 carries doodle points after index 18.
     */
    public void handleScreenTask(ScreenTask task) {
        int taskLevel = task.getTaskLevel();
        int mnAction = task.getMnAction();
        String[] params = task.getParams();
        if (5 == taskLevel) {
            if (params.length >= 6) {
                if (studyId.equals(params[1]) && seriesUid.equals(params[2])) {
                    if (mnAction == 7 && params.length >= 19) {
                        int shownImageNo = currentImageNo;
                        if (this.displayMode == 2 && !isMultiFrame) {
                            shownImageNo = pacsBeanDatas.getInstanceNo(iconIndex);
                        }
                        int mode = CommonUtil.toInt(params[5].trim());
                        // Modes 2, 3, 4 and 7 apply only when the same image is shown and keep it;
                        // modes 1, 5 and 6 move to the sender's image number.
                        if (mode > 0 && mode < 8) {
                            int targetImageNo = CommonUtil.toInt(params[4].trim());
                            if (mode == 2 || mode == 3 || mode == 4 || mode == 7) {
                                if (shownImageNo != targetImageNo) {
                                    return;
                                }
                                targetImageNo = currentImageNo;
                            }
                            sendIconLoadedMessage(-1);
                            float[] relativeData = {CommonUtil.parseFloat(params[8].trim()),
                                    CommonUtil.parseFloat(params[9].trim()), CommonUtil.parseFloat(params[10].trim()),
                                    CommonUtil.parseFloat(params[11].trim()), CommonUtil.parseFloat(params[12].trim()),
                                    CommonUtil.parseFloat(params[13].trim()), CommonUtil.parseFloat(params[14].trim()),
                                    CommonUtil.parseFloat(params[15].trim()), CommonUtil.parseFloat(params[16].trim()),
                                    CommonUtil.parseFloat(params[17].trim()), CommonUtil.parseFloat(params[18].trim())};
                            // Called with false where sendScreenShot passes true; on success the
                            // values become the current state and mode 9 requests the image with
                            // bLocalOperat false.
                            if (dcmtk.GetRelativeData(studyId, seriesUid, mode, viewWidth, viewHeight, imageWidth,
                                    imageHeight, false, relativeData)) {
                                currentParam.nImageNo = targetImageNo;
                                currentParam.fWinWidth = CommonUtil.parseFloat(params[6].trim());
                                currentParam.fWinCenter = CommonUtil.parseFloat(params[7].trim());
                                currentParam.fSrcStartX = relativeData[0];
                                currentParam.fSrcStartY = relativeData[1];
                                currentParam.fSrcWidth = relativeData[2];
                                currentParam.fSrcHeight = relativeData[3];
                                currentParam.nCacheWidth = (int) relativeData[4];
                                currentParam.nCacheHeight = (int) relativeData[5];
                                currentParam.fDestStartX = relativeData[6];
                                currentParam.fDestStartY = relativeData[7];
                                currentParam.fDestWidth = relativeData[8];
                                currentParam.fDestHeight = relativeData[9];
                                lastParam.CopyFrom(currentParam);
                                operateMode = 9;
                                requestOperate(false, false);
                                dicomView.clearAnnotations();
                                operateMode = -1;
                            }
                        }
                    }
                } else {
                    Logger.logInfo("mstrStudyID or mstrSeriesUID not equals");
                }
            }
        } else if (6 == taskLevel && params.length >= 21 && (params.length - 19) % 2 == 0) {
            // Index 19 onward holds x and y pairs, so 23 parameters give two points; they are
            // drawn only on the matching image.
            int shownImageNo = currentImageNo;
            int compareImageNo = this.displayMode == 2 && !isMultiFrame ? pacsBeanDatas.getInstanceNo(iconIndex) : shownImageNo;
            if (studyId.equals(params[1]) && seriesUid.equals(params[2])
                    && compareImageNo == CommonUtil.toInt(params[4].trim()) && mnAction == 107) {
                float[] destValues = {dicomView.displayRect.left, dicomView.displayRect.top, dicomView.displayRect.right,
                        dicomView.displayRect.bottom};
                float[] srcValues = {dicomView.imageBounds.left, dicomView.imageBounds.top, dicomView.imageBounds.right,
                        dicomView.imageBounds.bottom};
                float[] doodleValues = new float[params.length - 19];
                for (int i = 0; i < doodleValues.length; i++) {
                    doodleValues[i] = CommonUtil.parseFloat(params[i + 19].trim());
                }
                if (dcmtk.GetDoodlePosition(viewWidth, viewHeight, destValues, srcValues, false, doodleValues)) {
                    dicomView.drawDoodle(doodleValues, !taskBusy);
                }
            }
        }
    }

    /**
     * Sends the shown image state (action 7) or the doodle points (action 107) to the screen share
     */
    private void sendScreenShot(int taskLevel, int action, int mode) {
        // Sends nothing unless screen sharing is on. The view state is converted with
        // GetRelativeData and mode 7 is sent as 1. Doodle values are rounded to two decimals,
        // 12.3456 becoming 12.35, and the stored points are cleared after each attempt.
        if (screenShareEnabled) {
            String userId = SessionCache.getUserId();
            String fexamid = pacsDetail.getFEXAMID();
            String sguidName = pacsBeanDatas.getSGUIDName(iconIndex);
            String instanceText = "" + pacsBeanDatas.getInstanceNo(iconIndex);
            float aspectRatio = viewWidth * 1.0F / viewHeight;
            float[] relativeData = {shownParam.fSrcStartX, shownParam.fSrcStartY, shownParam.fSrcWidth,
                    shownParam.fSrcHeight, shownParam.nCacheWidth, shownParam.nCacheHeight, shownParam.fDestStartX,
                    shownParam.fDestStartY, shownParam.fDestWidth, shownParam.fDestHeight, aspectRatio};
            String imageNoText = "" + shownParam.nImageNo;
            if (displayMode == 2 && !isMultiFrame) {
                imageNoText = instanceText;
            }
            if (aspectRatio > 0.0F && dcmtk.GetRelativeData(studyId, seriesUid, mode, viewWidth, viewHeight, imageWidth,
                    imageHeight, true, relativeData)) {
                if (mode == 7) {
                    mode = 1;
                }
                String[] params;
                if (action == 7) {
                    params = new String[]{userId, fexamid, sguidName, instanceText, imageNoText, "" + mode,
                            "" + shownParam.fWinWidth, "" + shownParam.fWinCenter, "" + relativeData[0],
                            "" + relativeData[1], "" + relativeData[2], "" + relativeData[3], "" + relativeData[4],
                            "" + relativeData[5], "" + relativeData[6], "" + relativeData[7], "" + relativeData[8],
                            "" + relativeData[9], "" + relativeData[10]};
                } else {
                    if (action != 107) {
                        return;
                    }
                    if (dicomView.doodlePoints != null) {
                        int size = dicomView.doodlePoints.size();
                        if (size > 0) {
                            float[] destValues = {dicomView.displayRect.left, dicomView.displayRect.top,
                                    dicomView.displayRect.right, dicomView.displayRect.bottom};
                            float[] srcValues = {dicomView.imageBounds.left, dicomView.imageBounds.top,
                                    dicomView.imageBounds.right, dicomView.imageBounds.bottom};
                            int valueCount = size * 2;
                            float[] doodleValues = new float[valueCount];
                            for (int i = 0; i < size; i++) {
                                PointF point = dicomView.doodlePoints.get(i);
                                doodleValues[i * 2] = point.x;
                                doodleValues[i * 2 + 1] = point.y;
                            }
                            if (dcmtk.GetDoodlePosition(viewWidth, viewHeight, destValues, srcValues, true, doodleValues)) {
                                params = new String[valueCount + 19];
                                params[0] = userId;
                                params[1] = fexamid;
                                params[2] = sguidName;
                                params[3] = instanceText;
                                params[4] = imageNoText;
                                params[5] = "" + mode;
                                params[6] = "" + shownParam.fWinWidth;
                                params[7] = "" + shownParam.fWinCenter;
                                params[8] = "" + relativeData[0];
                                params[9] = "" + relativeData[1];
                                params[10] = "" + relativeData[2];
                                params[11] = "" + relativeData[3];
                                params[12] = "" + relativeData[4];
                                params[13] = "" + relativeData[5];
                                params[14] = "" + relativeData[6];
                                params[15] = "" + relativeData[7];
                                params[16] = "" + relativeData[8];
                                params[17] = "" + relativeData[9];
                                params[18] = "" + relativeData[10];
                                int valueIndex = 0;
                                int paramIndex = 19;
                                while (valueIndex < valueCount) {
                                    params[paramIndex] = "" + Math.floor(doodleValues[valueIndex] * 100.0F + 0.5) / 100.0;
                                    valueIndex++;
                                    paramIndex++;
                                }
                            } else {
                                params = null;
                            }
                        } else {
                            params = null;
                        }
                        dicomView.doodlePoints.clear();
                    } else {
                        params = null;
                    }
                }
                if (params != null) {
                    sendScreenTask(new ScreenTask(1, taskLevel, params, 2006, action));
                }
            }
        }
    }

    /**
     * Does nothing without a fragment.
     */
    private void sendScreenTask(ScreenTask task) {
        if (pacsFragment != null) {
            pacsFragment.sendScreenTask(task);
        }
    }

    /**
     * Downloads only while the heartbeat state is set, else toasts.
     */
    public void downloadCurrentImage() {
        if (viewAroundInfo.GetHeartBeatState()) {
            startSourceDownload();
        } else {
            ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
        }
    }

    /**
     * Queues an HD first-load task with mode 8, which keeps the series and reads a preview and
     * then the requested view.
     */
    public void downloadHdImage() {
        if (!loading && !hdRequested) {
            if (loadType == LoadType.Load_hdimg) {
                addFirstLoadTask(8, iconIndex, true);
                hdRequested = true;
            }
        } else {
            ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
        }
    }

    /**
     * Clearing bIsValid ends the download loops and the source progress thread; 529 tells the
     * handler.
     */
    private void stopDcmLoad() {
        dcmLoadParam.bIsValid = false;
        Message message = Message.obtain(messageHandler);
        message.what = 529;
        messageHandler.sendMessage(message);
    }

    private void sendMessage(int what, boolean flag) {
        Message message = Message.obtain(messageHandler);
        message.what = what;
        message.arg1 = flag ? 1 : 0;
        messageHandler.sendMessage(message);
    }

    /**
     * 531 carries the total and loaded counts.
     */
    private void sendSeriesProgress(int total, int loaded) {
        Message message = Message.obtain(messageHandler);
        message.what = 531;
        message.arg1 = total;
        message.arg2 = loaded;
        messageHandler.sendMessage(message);
    }

    public void setLoadProgressVisible(boolean visible) {
        if (loadProgressLayout != null) {
            loadProgressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isJpg() {
        return isJpg;
    }

    /**
     * Downloads the dcm files of the whole series one by one
     */
    private class SeriesDicomDownloadRunnable implements Runnable {
        /**
         * The directory is the path up to its last separator: "/a/b/7.dcm" gives "/a/b/". A
         * complete Record.inf only reports completion. Otherwise existing files from 1 upward are
         * skipped, then each missing file is requested until the native call returns 88880, which
         * caches it and advances past any files already present.
         */
        @Override
        public void run() {
            int lastIndexOf = dcmLoadParam.strFilePath.lastIndexOf(File.separator);
            String dir;
            if (lastIndexOf >= 0 && lastIndexOf < dcmLoadParam.strFilePath.length()) {
                String strFilePath = dcmLoadParam.strFilePath;
                lastIndexOf++;
                dir = strFilePath.substring(0, lastIndexOf);
            } else {
                dir = "";
            }
            int[] record = FileUtils.readRecord(dir + "Record.inf");
            // Incomplete when the record is missing, short, or its loaded count differs from the
            // total.
            if (record == null || record.length < 3 || record[0] != record[1]) {
                int imageCount = serieImageCount;
                boolean multiFrame = isMultiFrame;
                ImageDcmLoad load = new ImageDcmLoad();
                load.CopyFrom(dcmLoadParam);
                String path = dir + load.nImageNo + ".dcm";
                // A multi-frame series is one file; if it exists the record is written as
                // complete.
                if (multiFrame) {
                    imageCount = 1;
                    path = load.strFilePath;
                    if (dcmtk.IsDicomExist(path) == 0) {
                        dcmLoadParam.bIsValid = false;
                        FileUtils.writeRecord(dir + "Record.inf", 1, 1);
                        localComplete = true;
                        sendMessage(532, false);
                        stopDcmLoad();
                        return;
                    }
                } else {
                    if (load.nImageNo > imageCount) {
                        dcmLoadParam.bIsValid = false;
                        stopDcmLoad();
                        return;
                    }
                    // Scans from image 1 past files already on disk, reporting progress; when all
                    // are present, a complete record is written.
                    load.nImageNo = 1;
                    for (path = dir + load.nImageNo + ".dcm";
                            dcmtk.IsDicomExist(path) == 0 && load.nImageNo <= imageCount && running;
                            path = dir + ++load.nImageNo + ".dcm") {
                        sendSeriesProgress(imageCount, load.nImageNo);
                    }
                    if (load.nImageNo > imageCount) {
                        dcmLoadParam.bIsValid = false;
                        FileUtils.writeRecord(dir + "Record.inf", imageCount, imageCount);
                        localComplete = true;
                        sendMessage(532, false);
                        stopDcmLoad();
                        return;
                    }
                }
                long startTime = System.currentTimeMillis();
                if (dcmLoadParam.bIsValid && load.nImageNo <= imageCount) {
                    seriesLoading = true;
                    // Reports the files already present: starting at image 6 reports 5 loaded.
                    int loaded = load.nImageNo > 0 ? load.nImageNo - 1 : 0;
                    sendSeriesProgress(imageCount, loaded);
                    // A single-image download also starts the size-progress thread.
                    if (imageCount == 1) {
                        startSrcProgressThread();
                    }
                }
                float[] speed = {0.0F};
                while (dcmLoadParam.bIsValid && load.nImageNo <= imageCount && running) {
                    if (!multiFrame) {
                        path = dir + load.nImageNo + ".dcm";
                    }
                    System.currentTimeMillis();
                    int result = dcmtk.RequestDicomFile(path, load.strStudyID, load.strSerieUID, load.nImageNo,
                            load.nCompressType, load.nBlockLength, load.nTransferUnit, speed);
                    System.currentTimeMillis();
                    // Only 88880 counts as finished; other results repeat the request for the same
                    // image.
                    if ((result == 0 || result == 88880) && result == 88880) {
                        DiskCache.addImage(load.strKey, path, true, true);
                        if (multiFrame) {
                            if (dcmtk.IsDicomExist(path) == 0) {
                                // The post-increment moves a multi-frame load past its single
                                // image, so the check after the loop marks it complete.
                                FileUtils.writeRecord(dir + "Record.inf", imageCount, load.nImageNo++);
                                break;
                            }
                        } else {
                            // Advances over consecutive files now present: after 6.dcm, with 7 and
                            // 8 present and 9 missing, the record reaches 8 and the next request
                            // is 9.
                            for (; dcmtk.IsDicomExist(path) == 0 && running; path = dir + ++load.nImageNo + ".dcm") {
                                if (load.nImageNo == currentImageNo) {
                                    sendMessage(533, false);
                                }
                                // Only the newest run reports progress.
                                if (startTime >= pacsBeanDatas.GetStartDwLdSeriesDcm()) {
                                    sendSeriesProgress(imageCount, load.nImageNo);
                                }
                                FileUtils.writeRecord(dir + "Record.inf", imageCount, load.nImageNo);
                            }
                        }
                    }
                    // A newer downloadSeriesImage call stops this run.
                    if (startTime < pacsBeanDatas.GetStartDwLdSeriesDcm()) {
                        stopDcmLoad();
                        return;
                    }
                }
                if (load.nImageNo > imageCount) {
                    localComplete = true;
                }
                dcmLoadParam.bIsValid = false;
                seriesLoading = false;
                // Reports whether the series still needs a download.
                sendMessage(532, !localComplete);
                stopDcmLoad();
                return;
            }
            // Record already complete.
            dcmLoadParam.bIsValid = false;
            localComplete = true;
            sendMessage(532, false);
            stopDcmLoad();
            ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
        }
    }

    /**
     * Downloads the original file of the current image
     */
    private class SourceFileDownloadRunnable implements Runnable {
        /**
         * Skips the request when the file exists or Record.inf is complete. Otherwise it calls
         * RequestDicomFile until 88880, which marks the file done, adds one to the loaded count in
         * Record.inf and caches it. A result of 0 resets the failure count and continues; 16
         * failures in a row post 534 with 0 and offer the download again.
         */
        @Override
        public void run() {
            float[] speed = {0.0F};
            FileUtils.checkFilePath(dcmLoadParam.strFilePath);
            int lastIndexOf = dcmLoadParam.strFilePath.lastIndexOf(File.separator);
            String dir;
            String fileName;
            if (lastIndexOf >= 0 && lastIndexOf < dcmLoadParam.strFilePath.length()) {
                fileName = dcmLoadParam.strFilePath.substring(lastIndexOf + 1);
                String strFilePath = dcmLoadParam.strFilePath;
                lastIndexOf++;
                dir = strFilePath.substring(0, lastIndexOf);
            } else {
                dir = "";
                // Without a separator the file name falls back to a fixed name.
                fileName = "xxx.dcm";
            }
            if (!new File(dir + fileName).exists()) {
                int[] record = FileUtils.readRecord(dir + "Record.inf");
                int loadedCount;
                if (record != null && record.length >= 3) {
                    if (record[0] == record[1]) {
                        dcmLoadParam.bIsValid = false;
                        localComplete = true;
                        stopDcmLoad();
                        ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
                        return;
                    }
                    // A record {40, 12} is written back as {40, 13} once the file finishes.
                    loadedCount = record[1];
                } else {
                    loadedCount = 0;
                }
                boolean bIsTileM = dcmLoadParam.bIsTileM;
                int imageCount = serieImageCount;
                int failCount = 0;
                while (dcmLoadParam.bIsValid && running) {
                    int result = dcmtk.RequestDicomFile(dcmLoadParam.strFilePath, dcmLoadParam.strStudyID,
                            dcmLoadParam.strSerieUID, dcmLoadParam.nImageNo, dcmLoadParam.nCompressType,
                            dcmLoadParam.nBlockLength, dcmLoadParam.nTransferUnit, speed);
                    if (result != 0 && result != 88880) {
                        failCount++;
                        if (failCount > 15) {
                            Message message = Message.obtain(messageHandler);
                            message.what = 534;
                            message.arg1 = 0;
                            messageHandler.sendMessage(message);
                            // 532 for tile images and 533 otherwise, with true to keep the
                            // download offered.
                            sendMessage(bIsTileM ? 532 : 533, true);
                            dcmLoadParam.bIsValid = false;
                            break;
                        }
                    } else {
                        failCount = 0;
                        if (result == 88880) {
                            Message message = Message.obtain(messageHandler);
                            message.what = 534;
                            message.arg1 = 1;
                            message.obj = fileName;
                            messageHandler.sendMessage(message);
                            dcmLoadParam.bIsValid = false;
                            localComplete = true;
                            sendMessage(bIsTileM ? 532 : 533, false);
                            FileUtils.writeRecord(dir + "Record.inf", imageCount, loadedCount + 1);
                            DiskCache.addImage(dcmLoadParam.strKey, dcmLoadParam.strFilePath, true, true);
                            break;
                        }
                    }
                }
                DcmtkJni.nSrcProgress = 0;
                return;
            }
            dcmLoadParam.bIsValid = false;
            localComplete = true;
            stopDcmLoad();
            ToastUtil.show("\u5df2\u4e0b\u8f7d\uff01");
        }
    }

    /**
     * Posts progress messages while the image is loading
     */
    private class LoadProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Posts type 1 progress every 50 ms until loading ends or reset, then resets the
            // native progress.
            while (loading && running) {
                sendProgressMessage(1);
            }
            DcmtkJni.nProgress = 0;
        }
    }

    /**
     * Which download taskRunnable offers: HD for type 2 images, a single file, or the rest of a
     * dcm series; Load_null when nothing remains.
     */
    private enum LoadType {
        Load_null,
        Load_hdimg,
        Load_singledcm,
        Load_seriesdcm
    }
}
