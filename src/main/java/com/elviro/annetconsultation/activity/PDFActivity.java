/*
 * Shows one PDF on a full-screen window that cannot be captured, and picks its source from the
 * launching intent: a linked file, an operation record fetched through native code, or a patient
 * summary fetched over HTTP. onCreate reads the hospital and focus patient from the intent.
 * loadPdf then picks a local path and shows the file if it already exists; if not, it opens a
 * horizontal progress dialog and starts the matching download. Each download reports back to the
 * UI thread through runOnUiThread, the OkHttp callback or MessageHandler messages 100/101/102, and
 * then loads the file into pdfView. Only the native path polls progress, with a 500 ms Timer that
 * message 101, message 102 or onDestroy cancels.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * The activity passes itself to the PDF builder as both its page-change and its draw listener.
 */
public class PDFActivity extends Activity implements View.OnClickListener, OnDrawListener, OnPageChangeListener {
    private PDFView pdfView;
    private ProgressDialog progressDialog;
    private PDFActivity pdfActivity;

    protected View headView;
    protected ImageView backButton;
    protected TextView titleView;
    protected ImageView rightButton;

    private TextView pageInfoText;

    private NewHospitalBean hospital;

    /**
     * Set only when there is no fileLink and patientSno is empty; it sends a missing file to the
     * native download.
     */
    private boolean isOperationRecord = false; // 是否是术中记录单
    /**
     * Set when the intent carries a fileLink; this mode takes priority over the other two.
     */
    private boolean isFileLinkMode = false;  // 是否是文件链接方式
    /**
     * Created only by startProgressTimer, so it stays null outside the native path; onDestroy
     * checks for that.
     */
    private Timer progressTimer; // 下载进度计时器

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there; worker threads post to it.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * Left empty unless a linked file is opened; finish() passes it to FileUtils.deleteFile.
     */
    private String filePath = "";

    /**
     * Stays empty if readIntentData returns early, which makes loadPdf treat the screen as an
     * operation record.
     */
    private String patientSno = "";
    private String title = "";
    private String orgCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().addActivity(this);
        // FLAG_SECURE keeps the page out of screenshots and shows it blank in the recent-apps
        // list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pdf);
        pdfActivity = this;

        initViews();
        // The storage directories must exist before loadPdf builds file paths under them.
        StorageDirs.createDirs();
        // Must run before loadPdf, because loadPdf branches on patientSno.
        readIntentData();
        loadPdf();
    }

    private void loadPdf() {

        File file;
        // A non-empty fileLink wins over the other sources, even when a patient is present.
        String fileLink = getIntent().getStringExtra("fileLink");
        String fileName = getIntent().getStringExtra("fileName");
        String operationId = "";
        // 是否为麻醉单文件
        if(!CommonUtil.isEmpty(fileLink)){
            file = new File(StorageDirs.anesthesiaPdfPath, fileName);
            // When title is empty, each branch falls back to its own string resource for the
            // header.
            UiHelper.setTextViewValue(titleView, CommonUtil.isEmpty(title) ? CommonUtil.getStringRes(R.string.anesthesia_title) : title);
            isFileLinkMode = true;
        } else if (CommonUtil.isEmpty(patientSno)) { // 参数中不包含住院号则加载手术麻醉记录单
            operationId = getIntent().getStringExtra("operationId");
            file = new File(StorageDirs.anesthesiaPdfPath, operationId + ".pdf");
            UiHelper.setTextViewValue(titleView, CommonUtil.isEmpty(title) ? CommonUtil.getStringRes(R.string.monitor_record) : title);
            isOperationRecord = true;
        } else {
            // Patient summaries are cached under pdfPath as patientSno.pdf, the same name
            // downloadFromServer writes.
            file = new File(StorageDirs.pdfPath, patientSno + ".pdf");
            UiHelper.setTextViewValue(titleView, CommonUtil.isEmpty(title) ? CommonUtil.getStringRes(R.string.tab_homepage_summary) : title);
        }

        // A file left by an earlier visit is shown at once and nothing is downloaded.
        if (file.exists()) {
            Logger.logInfo(patientSno + ".pdf is exists");
            pdfView.fromFile(file).
                    defaultPage(1).
                    onPageChange((OnPageChangeListener) this).
                    enableSwipe(true).
                    onDraw((OnDrawListener) this).
                    load();
        } else {
            // The dialog is created only on the download path. The download callbacks dismiss it
            // and assume it exists.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelable, so Back hides the dialog, but the download keeps running.
            progressDialog.setCancelable(true);
            progressDialog.setTitle(CommonUtil.getStringRes(R.string.on_download_data));
            progressDialog.show();

            // The native call writes straight to a path, so its directory is created first.
            if (isOperationRecord) {
                File f = new File(StorageDirs.anesthesiaPdfPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadOperationFile(operationId);
            } else if (isFileLinkMode) {
                downloadAnesthesiaFile(fileLink, fileName);
            } else {
                File f = new File(StorageDirs.pdfPath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // 从文件服务器下载文件
                downloadFromServer();
            }
        }
    }

    /**
     * Only headView is null-checked; the other views must be present in activity_pdf.
     */
    private void initViews() {
        pdfView = (PDFView) findViewById(R.id.pdfView);
        headView = findViewById(R.id.include_pdf_head);
        backButton = (ImageView) findViewById(R.id.iv_basehead_back);
        titleView = (TextView) findViewById(R.id.tv_basehead_title);
        rightButton = (ImageView) findViewById(R.id.iv_basehead_right);

        pageInfoText = (TextView) findViewById(R.id.tv_pdf);

        if (null != headView) {
            headView.setBackgroundResource(R.color.common_base_head);
        }
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        // INVISIBLE keeps the right icon's space, so the title stays centred. Only the back button
        // gets a click listener.
        rightButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(this);
    }

    /**
     * Each missing piece is logged and stops the method, so the fields read after it stay empty.
     * orgCode is read before patientSno, so a missing orgCode leaves patientSno empty, and loadPdf
     * then takes the operation-record branch.
     */
    private void readIntentData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            Logger.logInfo("intent == null");
            return;
        }

        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        if (hospital == null) {
            Logger.logInfo("hospital == null");
            return;
        }

        PatientBean focusPatient = hospital.getFocusPatient();
        if (focusPatient == null) {
            Logger.logInfo("focusPatient == null");
            return;
        }

        orgCode = hospital.getOrgCode();
        if (CommonUtil.isEmpty(orgCode)) {
            Logger.logInfo("StringUtil.StringisEmpty(orgCode)");
            return;
        }

        patientSno = focusPatient.getPatientSno();
        if (CommonUtil.isEmpty(patientSno)) {
            Logger.logInfo("StringUtil.StringisEmpty(patientSno)");
        }
    }

    /**
     * The download runs on its own thread and its result is read back on the UI thread. filePath is
     * set only here, so finish() deletes only linked files; PDFs from the other modes stay cached.
     */
    private void downloadAnesthesiaFile(String fileLink, String fileName) {
        DialogUtil.showLoading(this, "正在加载文件...");
        // filePath is set before the file is known to exist, so finish() deletes the file even if
        // the download fails.
        filePath = StorageDirs.anesthesiaPdfPath + "/" + fileName;
        File file = new File(StorageDirs.anesthesiaPdfPath, fileName);
        if (file.exists()) {

            pdfView.fromFile(file).
                    defaultPage(1).
                    onPageChange((OnPageChangeListener) this).
                    enableSwipe(true).
                    onDraw((OnDrawListener) this).
                    load();
            DialogUtil.dismissLoading();
        } else {

            // The native download blocks, so it runs on its own thread; the result is shown, and
            // both dialogs are dismissed, back on the UI thread while the screen is still there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocks until the native call ends; a result code of 0 means the file was
                    // written to the given path.
                    CDSRequestResult result = CdsRequester.getInstance().downloadPatientMedicalFile(0, fileLink, StorageDirs.anesthesiaPdfPath + "/" + fileName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A screen gone meanwhile (turned, so made again, or closed) shows
                            // nothing: its dialogs are no longer attached.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // progressDialog is non-null here because loadPdf creates it before it
                            // calls this method.
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();

                            // On a non-zero code the error is only logged: the dialogs still close
                            // and the view stays empty.
                            if (result.getCode() == 0) {
                                File file1 = new File(StorageDirs.anesthesiaPdfPath, fileName);
                                pdfView.fromFile(file1).
                                        defaultPage(1).
                                        onPageChange((OnPageChangeListener) PDFActivity.this).
                                        enableSwipe(true).
                                        onDraw((OnDrawListener) PDFActivity.this).
                                        load();
                            } else {
                                Logger.logInfo("downAnesthesiaFile ---- " + result.getCode());
                            }
                            DialogUtil.dismissLoading();
                        }
                    });
                }
            }).start();
        }
    }

    private void downloadFromServer() {
        // The server path has the form orgCode/patientSno/patientSno.pdf; for example, org "H1"
        // and patient "123" give /H1/123/123.pdf.
        String url = String.format("http://203.0.113.10:80/%1$s/%2$s/%3$s.pdf", orgCode, patientSno, patientSno);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(StorageDirs.pdfPath, patientSno + ".pdf") {

                    @Override
                    public void onResponse(File response) {
                        // The response can arrive after the screen has closed, when its dialog and
                        // view are no longer shown.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        showFile(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        new File(StorageDirs.pdfPath, patientSno + ".pdf").delete(); // a partly written file must not be opened as the copy on the next visit
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        progressDialog.dismiss();
                        Logger.logInfo(e.toString());
                    }

                    @Override
                    public void inProgress(float progress) {
                        // progress runs from 0 to 1 and is scaled to the dialog's maximum of 100;
                        // for example, 0.375 becomes 37.
                        progressDialog.setProgress((int) (100 * progress));
                        Logger.logInfo("progress = " + 100 * progress + "%");
                    }

                    public void showFile(File file) {
                        progressDialog.dismiss();
                        // Unlike the cached path, no draw listener is set here.
                        pdfView.fromFile(file).
                                defaultPage(1).
                                onPageChange((OnPageChangeListener) PDFActivity.this).
                                enableSwipe(true).
                                load();
                    }
                });
    }

    private void downloadOperationFile(final String operationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh native object is made for each download; ProgressPollTask reads its
                // progress field while the download call blocks this thread.
                DcmtkJni dcmtkJni = new DcmtkJni();
                final int iPort = 24567;
                // The third argument of the native call is built from the current time in
                // milliseconds.
                String serverIP = "" + System.currentTimeMillis();
                // The signature is the MD5 of the account and token, each followed by ";"; for
                // example, account "u" and token "t" give md5("u;t;").
                String signature = CommonUtil.md5(SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";");
                String outFilePath = StorageDirs.anesthesiaPdfPath + "/" + operationId + ".pdf";

                // The timer starts before the blocking call, so progress messages flow while the
                // call runs.
                startProgressTimer(dcmtkJni);

                int errCode = dcmtkJni.DownLoadAnesWardRcdFile(iPort, signature, serverIP, operationId, outFilePath);
                if (errCode == 0) {
                    Message message = handler.obtainMessage();
                    // The handler codes are 100 for progress (percent in arg1), 101 for success
                    // (path in obj) and 102 for failure.
                    message.what = 101;
                    message.obj = outFilePath;
                    handler.sendMessage(message);
                } else {
                    new File(outFilePath).delete(); // a partly written file must not be opened as the copy on the next visit
                    handler.sendEmptyMessage(102);
                    Logger.logInfo("errCode:" + errCode + " ; DcmtkJni ：" + DcmtkJni.nLoadAnesFileProgress);
                }
            }
        }).start();
    }

    private void startProgressTimer(DcmtkJni dcmtkJni){
        progressTimer = new Timer();
        ProgressPollTask progressPollTask = new ProgressPollTask(dcmtkJni);
        // No initial delay and a period of 500 ms. The task runs on the Timer's own thread and
        // only posts messages.
        progressTimer.schedule(progressPollTask, 0, 500);
    }

    @Override
    public void onPageChanged(int currentPage, int totalPage) {
        // Shows the position as "current/total"; for example, page 3 of 12 reads "3/12".
        pageInfoText.setText(currentPage + "/" + totalPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
        }
    }

    /**
     * Handles the native download's messages on the main thread and reaches the activity through a
     * weak reference.
     */
    private class MessageHandler extends Handler {
        private WeakReference<Context> activityRef;
        public MessageHandler(Context activity) {
            this.activityRef = new WeakReference<Context>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            PDFActivity pdfActivity = (PDFActivity) activityRef.get();
            // A screen already left (or gone) takes no more download messages: its dialog and
            // view are no longer shown.
            if (pdfActivity == null || pdfActivity.isFinishing() || pdfActivity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    int progress = msg.arg1;
                    pdfActivity.progressDialog.setProgress(progress);
                    Logger.logInfo("progress = " + progress + "%");
                    break;

                case 101:
                    // The timer is cancelled first, so no progress message 100 lands after the
                    // final state.
                    pdfActivity.progressTimer.cancel();
                    String outFilePath = (String) msg.obj;
                    File filePath = new File(outFilePath);
                    pdfActivity.progressDialog.dismiss();
                    pdfActivity.pdfView.fromFile(filePath).
                            defaultPage(1).
                            onPageChange((OnPageChangeListener) pdfActivity).
                            enableSwipe(true).
                            load();
                    break;

                case 102:
                    // Failure also stops polling and closes the dialog before the toast; the view
                    // stays empty.
                    pdfActivity.progressTimer.cancel();
                    pdfActivity.progressDialog.dismiss();
                    ToastUtil.show(CommonUtil.getStringRes(R.string.load_fail));
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread when the screen goes away during a native download; the other
        // modes never create a timer.
        if(progressTimer != null) {
            progressTimer.cancel();
        }
    }


    @Override
    public void finish() {
        try {
            // Deletion runs before super.finish(). Only link mode sets filePath, so only linked
            // files are removed on leaving.
            FileUtils.deleteFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Polls the native progress value and forwards it as message 100 with the percent in arg1.
     */
    class ProgressPollTask extends TimerTask {
        private DcmtkJni jni;

        public ProgressPollTask(DcmtkJni jni) {
            this.jni = jni;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.arg1 = jni.nLoadAnesFileProgress;
            message.what = 100;
            handler.sendMessage(message);
        }
    }
}
