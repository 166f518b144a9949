/*
 * Loads the focused patient's record and counts in the background and hands them to the view. load
 * starts an AsyncTask that shows a progress dialog and runs loadData off the main thread to fill
 * patientInfo, lisItemCount and pacsCount. The task then dismisses the dialog and calls
 * showPatientInfo with those fields. All record access goes through RecordLoader with index 0.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import android.os.AsyncTask;

import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BaseInfoPresenter extends BasePresenter<BaseInfoContract.BaseInfoView> {
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * These fields are written by loadData on the background thread and read in onPostExecute;
     * AsyncTask runs those two steps in order, so the view gets the finished values.
     */
    private PatientInfoBean patientInfo;
    private int lisItemCount = 0;
    private int pacsCount = 0;
    private BaseInfoActivity activity;

    public void load() {
        // The view's context must be the BaseInfoActivity itself or this cast throws; it hosts the
        // progress dialog.
        this.activity = (BaseInfoActivity) view.getContext();
        this.loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtil.showProgress(activity);
            }

            @Override
            protected Void doInBackground(Void... params) {
                BaseInfoPresenter.this.loadData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DialogUtil.dismissProgress();
                BaseInfoPresenter.this.view.showPatientInfo(BaseInfoPresenter.this.patientInfo, BaseInfoPresenter.this.lisItemCount, BaseInfoPresenter.this.pacsCount);
            }
        }.execute();
    }

    private void loadData() {
        this.patientInfo = RecordLoader.getInstance().getPatientInfo(0);
        this.lisItemCount = this.countLisItems();
        this.pacsCount = this.countPacsSummaries();
    }

    private int countPacsSummaries() {
        List<PacsSummaryBean> summaries = RecordLoader.getInstance().getPacsSummaries(0);
        // A null or empty list gives 0; otherwise the count is the list size.
        return summaries != null && summaries.size() >= 1 ? summaries.size() : 0;
    }

    private int countLisItems() {
        int count;
        // From CDS version 2.1 the loader returns the time map directly, and the sizes of all its
        // lists are summed: lists of 2 and 3 entries give 5.
        if (SessionCache.getCdsVersion() >= 2.1D) {
            count = 0;
            Map<String, List<LisTimeBean>> lisTimeList = RecordLoader.getInstance().getLisTimeData(0);
            for (Map.Entry<String, List<LisTimeBean>> entry : lisTimeList.entrySet()) {
                count += entry.getValue().size();
            }

            Logger.logInfo(BaseInfoActivity.class, "BaseInfoActivity----" + count);
            return count;
        } else {
            // Older versions rebuild the map from raw LIS rows by grouping on examine name, then
            // on report time, then keying by name. A null map gives 0, and entries with an empty
            // key are not counted.
            List<LisDataBean> lisDatas = RecordLoader.getInstance().getLisData(0);
            List<String> examineNames = RecordLoader.getInstance().getExamineNames(lisDatas);
            List<List<LisDataBean>> groupsByName = RecordLoader.getInstance().groupByExamineName(examineNames, lisDatas);
            List<List<List<LisDataBean>>> groupsByTime = RecordLoader.getInstance().groupByReportTime(groupsByName);
            LinkedHashMap<String, List<LisTimeBean>> lisTimeList = RecordLoader.getInstance().buildLisTimeMap(examineNames, groupsByTime);
            if (lisTimeList == null) {
                return 0;
            } else {
                count = 0;
                for (Map.Entry<String, List<LisTimeBean>> entry : lisTimeList.entrySet()) {
                    count = CommonUtil.isEmpty(entry.getKey().toString()) ? count : count + entry.getValue().size();
                }

                return count;
            }
        }
    }
}
