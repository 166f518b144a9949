/*
 * Lists a patient's PDF documents grouped by group name, with a horizontal strip of tabs above the
 * documents of the chosen group, and opens them in PdfActivity. A PdfListLoaderThread fetches the
 * list through CdrApi using the procedure name the host activity supplies. It posts the result to
 * the UI thread, where showPdfs rebuilds the groups and dataLoaded is set. Tapping a document
 * opens a file already stored under StorageDirs.pdfPath, or downloads it first while a Handler
 * polls the native progress counter to update the progress dialog. groupNames and pdfs are shared
 * with the adapters and refilled in place.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.pdf.PdfActivity;
import com.elviro.annetconsultation.adapter.EmrPdfGroupAdapter;
import com.elviro.annetconsultation.adapter.RecordPdfAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoloMedicalEmrListPdfFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {
    private ListView pdfListView;
    private TextView emptyView;
    private HorizontalListView groupListView;
    private View rootView;
    private EmrPdfGroupAdapter groupAdapter;
    private RecordPdfAdapter pdfAdapter;
    private ConsultationMedicalMainActivity mainActivity;
    private Consultation consultation;
    /**
     * Set on the UI thread after a non-empty list is shown and cleared when the request fails.
     * While false, showing the fragment again starts another load.
     */
    public boolean dataLoaded = false;
    private List<RecordPDFBean> pdfs = new ArrayList<>();
    /**
     * Group names in first-seen order. Each has a matching entry in groupedPdfs, and both are
     * rebuilt together in showPdfs.
     */
    private List<String> groupNames = new ArrayList<>();
    Map<String, List<RecordPDFBean>> groupedPdfs = new HashMap<>();
    private int consultationMode = 0;
    /**
     * Overwritten by getProcName at each load and handed to the loader thread.
     */
    private String procName = "PROC_GET_PDF_EMR";
    /**
     * Viewer title, set only as a side effect of getProcName.
     */
    private String showTitle;
    /**
     * Created with the looper of the thread that builds the fragment. It is used to schedule
     * download progress checks.
     */
    private Handler handler = new Handler();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(hidden ? "隐藏" : "显示");
        if (rootView == null) {
            return;
        }
        if (!hidden) {
            // Only reloads when the last attempt produced nothing, so a filled list is kept across
            // hide and show.
            if (!dataLoaded) {
                loadPdfs(rootView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_emr_pdf_list, viewGroup, false);
            // Views and adapters are set up before loading, so showPdfs always has adapters to
            // notify.
            initViews(rootView);
            mainActivity = (ConsultationMedicalMainActivity) getAttachedActivity();
            Bundle args = getArguments();
            // Without arguments nothing is loaded here. A load then starts only when the fragment
            // is shown again through onHiddenChanged.
            if (args != null) {
                taskCount = args.getInt("SAMESCREENMODE", 0);
                consultation = (Consultation) args.getSerializable("consultation");
                consultationMode = taskCount > 0 ? 1 : 0;
                loadPdfs(rootView);
                String comeFrom = args.getString("comeFrom");
                // Only a comeFrom value of "home" changes the empty text; other callers keep the
                // layout's text.
                if (!CommonUtil.isEmpty(comeFrom) && "home".equals(comeFrom)) {
                    UiHelper.setTextViewValue(emptyView, getString(R.string.consultation_main_medical_no_data));
                }
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.taskListeners.add(this);
        } else {
            Logger.logInfo("HoloMedicalEmrFragment onResume()  mainActivity is null");
        }
        // Draws the selected hospital description as a watermark over the document list on every
        // resume.
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), pdfListView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.taskListeners.remove(this);
        } else {
            Logger.logInfo("HoloMedicalEmrFragment onPause() mainActivity is null");
        }
    }

    private void loadPdfs(View view) {
        // getProcName also refreshes showTitle, so the viewer title matches the list being loaded.
        procName = getProcName();
        Context context = getAttachedActivity();
        DialogUtil.showLoading((BaseActivity_) context);
        // The thread holds this fragment weakly, and its callbacks dismiss the loading dialog
        // shown above.
        Thread thread = new PdfListLoaderThread(this, consultationMode, procName);
        thread.start();
    }

    public void showPdfs(List<RecordPDFBean> items) {
        // A null or empty list changes nothing, so the previous groups and documents stay.
        if (items != null && items.size() >= 1) {
            groupedPdfs.clear();
            List<String> tempGroupNames = new ArrayList<>();
            for (RecordPDFBean item : items) {
                String groupName = item.getGroupName();
                // Documents without a group name are dropped. Example: groups X, Y, X and one
                // empty name give tabs X and Y, with X holding two documents and the list showing
                // those two.
                if (!CommonUtil.isEmpty(groupName)) {
                    if (groupedPdfs.containsKey(groupName)) {
                        List<RecordPDFBean> group = groupedPdfs.get(groupName);
                        group.add(item);
                    } else {
                        tempGroupNames.add(groupName);
                        List<RecordPDFBean> group = new ArrayList<>();
                        group.add(item);
                        groupedPdfs.put(groupName, group);
                    }
                }
            }
            groupNames.clear();
            if (tempGroupNames.size() > 0) {
                groupNames.addAll(tempGroupNames);
            }
            groupAdapter.notifyDataSetChanged();
            // The first group in arrival order is always shown after a load, since no selected tab
            // index is kept.
            if (tempGroupNames.size() > 0) {
                String groupName = tempGroupNames.get(0);
                List<RecordPDFBean> group = groupedPdfs.get(groupName);
                pdfs.clear();
                if (group != null && group.size() > 0) {
                    pdfs.addAll(group);
                }
                pdfAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews(View view) {
        pdfListView = (ListView) view.findViewById(R.id.lv_emr_pdf_list);
        emptyView = (TextView) view.findViewById(R.id.tv_advice_all_long_no_data);
        // The list shows emptyView automatically whenever pdfs is empty.
        pdfListView.setEmptyView(emptyView);
        pdfListView.setOnItemClickListener(this);
        // Adapters are created only once and reused, so they stay bound to the same pdfs and
        // groupNames lists.
        if (pdfAdapter == null) {
            pdfAdapter = new RecordPdfAdapter(getContext(), pdfs, R.layout.item_emr_pdf);
        }
        pdfListView.setAdapter(pdfAdapter);

        groupListView = (HorizontalListView) view.findViewById(R.id.hlv_emr_pdf_group);
        groupListView.setOnItemClickListener(this);
        if (groupAdapter == null) {
            groupAdapter = new EmrPdfGroupAdapter(getContext(), groupNames, R.layout.item_emr_pdf_group);
        }
        groupListView.setAdapter(groupAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onScreenTask(ScreenTask task) {
        Logger.logInfo("HoloMedicalEmrFragment :" + task.toString());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Compares the parent view itself, because both lists share this listener.
        if (parent.equals(pdfListView)) {
            openPdf(position);
        } else if (parent.equals(groupListView)) {
            selectGroup(position);
        }
    }

    private void selectGroup(int position) {
        // position indexes groupNames, and every name there was put into groupedPdfs in the same
        // showPdfs pass.
        String groupName = groupNames.get(position);
        List<RecordPDFBean> group = groupedPdfs.get(groupName);
        pdfs.clear();
        if (group.size() > 0) {
            pdfs.addAll(group);
        }
        pdfAdapter.notifyDataSetChanged();
    }

    private void openPdf(int position) {
        RecordPDFBean pdf = pdfs.get(position);
        // Documents are stored by record ID, so a second tap on the same record opens the file on
        // disk without downloading it.
        final String pdfFilePath = StorageDirs.pdfPath + "/" + pdf.getRecordId() + ".pdf";
        if (new File(pdfFilePath).exists()) {
            Logger.debug("pdf存在，不用重新下载。");
            openPdfActivity(pdfFilePath);
        } else {
            Logger.debug("pdf不存在，下载中...");
            DialogUtil.showProgressLoading((BaseActivity_) getAttachedActivity());
            CdrApi service = new CdrApi();
            // Asks getProcName again for the current procedure instead of using the stored
            // procName field.
            service.downloadPatientPdf(pdf, consultationMode, getProcName(), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    DialogUtil.dismissLoading();
                    // A screen closed while downloading has no activity left to open the viewer from.
                    if (getActivity() != null) {
                        // The viewer opens only when the fragment is still attached to an
                        // activity.
                        openPdfActivity(pdfFilePath);
                    }

                }

                @Override
                public void onMessage(String message) {
                    DialogUtil.dismissLoading();
                    Logger.logInfo("下载电子病历PDF失败");
                    // The download error message is shown to the user as a toast.
                    ToastUtil.showToast("下载PDF失败:" + message);
                }
            });
            // Polling starts right after the download request and runs independently of the
            // callbacks.
            pollDownloadProgress();
        }
    }

    private void pollDownloadProgress() {
        // Every 200 ms this reads the native progress value and passes it to the dialog. It
        // reschedules itself while progress is below 100 and updateLoading reports the dialog
        // still showing. Example: 40 with the dialog open schedules another check, while 100 or a
        // dismissed dialog ends the loop.
        handler.postDelayed(() -> {
            int progress = DcmtkJni.nLoadAnesFileProgress;
            Log.d("---===---", "updateProgress: " + progress);
            boolean stillShowing = DialogUtil.updateLoading(progress);
            if (progress < 100) {
                if (stillShowing) {
                    pollDownloadProgress();
                }
            }
        }, 200);
    }

    private void openPdfActivity(String filePath) {
        Logger.logInfo("下载电子病历PDF成功");
        Intent intent = new Intent(getAttachedActivity(), PdfActivity.class);
        intent.putExtra("filePath", filePath);
        // showTitle holds whatever the most recent getProcName call set.
        intent.putExtra("show_title", showTitle);
        startActivity(intent);
    }

    public String getProcName() {
        // Falls back to the EMR procedure and its title when the fragment is detached or hosted by
        // any other activity.
        FragmentActivity activity = getActivity();
        String proName = "PROC_GET_PDF_EMR";
        if (activity != null && activity instanceof ConsultationMedicalMainActivity) {
            ConsultationMedicalMainActivity main = (ConsultationMedicalMainActivity) activity;
            proName = main.getPdfProcName();
            // Only three names set a title. Any other name from the activity is returned as is and
            // leaves showTitle at its previous value.
            switch (proName) {
                case "PROC_GET_PDF_EMR":
                    showTitle = "电子病历";
                    break;
                case "PROC_GET_PDF_LABDETAIL":
                    showTitle = "检验";
                    break;
                case "PROC_GET_PDF_ZYORDERS":
                    showTitle = "医嘱";
                    break;
            }

        } else {
            showTitle = "电子病历";
            proName = "PROC_GET_PDF_EMR";
        }
        return proName;
    }


    /**
     * Static, and holds the fragment only through a WeakReference, so a running request does not
     * keep a closed fragment from being garbage-collected.
     */
    static class PdfListLoaderThread extends Thread {
        private WeakReference<HoloMedicalEmrListPdfFragment> fragmentRef;
        private int consultationMode;
        private String procName;

        public PdfListLoaderThread(HoloMedicalEmrListPdfFragment fragment, int consultationMode, String procName) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.consultationMode = consultationMode;
            this.procName = procName;
        }

        @Override
        public void run() {
            super.run();
            CdrApi service = new CdrApi();
            service.getPatientPdfList(consultationMode, procName, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // The dialog is dismissed even when the result turns out not to be a usable
                    // list.
                    DialogUtil.dismissLoading();
                    if (data != null && data instanceof List) {
                        List<RecordPDFBean> items = (List<RecordPDFBean>) data;
                        // An empty list leaves dataLoaded false, so the next time the fragment is
                        // shown it asks again.
                        if (items.size() >= 1) {
                            HoloMedicalEmrListPdfFragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                FragmentActivity activity = fragment.getActivity();
                                if (activity != null) {
                                    // showPdfs updates adapters, so it and the flag are posted to
                                    // the UI thread. If the fragment or its activity is already
                                    // gone, the result is simply dropped.
                                    activity.runOnUiThread(() -> {
                                        fragment.showPdfs(items);
                                        fragment.dataLoaded = true;
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onMessage(String message) {
                    DialogUtil.dismissLoading();
                    Logger.logInfo(message);
                    HoloMedicalEmrListPdfFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // Cleared so that showing the fragment again retries the request.
                        fragment.dataLoaded = false;
                    }
                }
            });
        }
    }

}
