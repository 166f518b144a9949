/*
 * Shows a patient's lab test reports in two lists: an expandable list grouped by test name, and a
 * flat list of every report sorted by CommonUtil.sortLisTimes. onCreateView reads the fragment
 * arguments once, picks the CDS version from SessionCache or ConsultationCache by screen mode, and
 * starts an AsyncTask. That task fills examineMap and groupNames on a worker thread, then binds
 * both lists in initViews on the main thread. A click in either list finds the tapped report's
 * group and passes it, reversed, to a detail screen: an activity in normal mode, or a fragment
 * added over the content area in same-screen mode. onResume and onPause register and unregister
 * the fragment as a screen-task listener of the host activity.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.LisExamineDetailActivity;
import com.elviro.annetconsultation.activity.LisExamineDetailNewActivity;
import com.elviro.annetconsultation.adapter.ExamineTimeAdapter;
import com.elviro.annetconsultation.adapter.LisTimeAdapter;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.ClinicalDataCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HoloMedicalLisExamineFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {
    private View rootView;
    private ExpandableListView examineListView;
    private ExamineTimeAdapter examineAdapter;
    private ListView timeSortListView;
    private LisTimeAdapter timeSortAdapter;
    private List<String> examineNames;// 当前报告单的所有检验项目名称
    private List<String> exceptionNames;// 异常报告单名称
    private List<LisTimeBean> timeBeans = new ArrayList<>();// 所有报告单解析出来的lis数据
    /**
     * Keys are test names in the order sortByExamineName gives; each value holds that test's
     * reports. Clicks turn a group position into a key by iteration order, which matches
     * groupNames because groupNames copies keySet.
     */
    private LinkedHashMap<String, List<LisTimeBean>> examineMap;
    /**
     * Read from the "isException" argument; when true, only reports with a nonzero getExceptionUp
     * or getExceptionDown count are kept.
     */
    private boolean isException = false;
    /**
     * Stays 1.0 until onCreateView sets it; 2.1 or higher selects loadLisTimeData, anything lower
     * selects loadLegacyData.
     */
    private double version = 1.0;
    private int consultationMode = 0; // 0为非同屏模式 1为同屏模式
    /**
     * Group headers for ExamineTimeAdapter, copied from examineMap's keys in iteration order.
     */
    private List<String> groupNames;
    /**
     * True shows the grouped list and false shows the time-sorted list; only toggleListVisibility
     * changes it.
     */
    private boolean listVisible = true;
    private ConsultationMedicalMainActivity consultationActivity;
    /**
     * The latest load task, kept so onDestroy can cancel it if it is still running.
     */
    private AsyncTask<Void,Void,Void> loadTask;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (rootView != null) {
            boolean isFlagM = ClinicalDataCache.isFlagM();
            if (!hidden && isFlagM)
                loadExamineData();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflation, argument reading and the first load happen only on the first call; later
        // calls return the cached rootView without re-reading arguments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_examine, container, false);
            FragmentActivity activity = getActivity();
            if (activity instanceof ConsultationMedicalMainActivity) {
                consultationActivity = (ConsultationMedicalMainActivity) activity;
            }
            Bundle bundle = getArguments();
            int sameScreenMode = bundle.getInt("SAMESCREENMODE", 0);
            isException = bundle.getBoolean("isException", false);
            // Any positive SAMESCREENMODE maps to mode 1, so 2 becomes 1, while zero or a negative
            // value gives mode 0.
            consultationMode = (sameScreenMode > 0) ? 1 : 0;
            if (consultationMode == 0) {
                version = SessionCache.getCdsVersion();
            } else {
                version = ConsultationCache.getCdsVersion();
            }
            loadExamineData();
        }
        return rootView;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadExamineData(){
        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.logInfo("开始获取检验数据");
                DialogUtil.showProgressDialog((BaseActivity_) getActivity());
            }

            @Override
            protected Void doInBackground(Void... onMedicalRecord) {
                loadExamineDataInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void loaded) {
                Logger.logInfo("获取检验数据结束");
                DialogUtil.dismissProgressDialog();
                // The dialog is dismissed here or in onCancelled, but views are only bound if the
                // task ran to the end.
                if (!isCancelled())
                    initViews(rootView);
            }

            @Override
            protected void onCancelled(Void loaded) {
                DialogUtil.dismissProgressDialog();
            }
        };
        loadTask.execute();
    }

    @Override
    public void onDestroy() {
        // Cancelling an unfinished task keeps onPostExecute from binding views after destroy;
        // onCancelled still dismisses the dialog.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Rebuilds timeBeans by concatenating every group's reports and sorting them; onItemClick
     * indexes this list by row position, so it must be rebuilt together with its adapter.
     */
    private void initViews(View view) {
        examineListView = (ExpandableListView) view
                .findViewById(R.id.elv_lis_examine);
        timeSortListView = (ListView) view.findViewById(R.id.lv_time_sort_examine);
        timeSortListView.setOnItemClickListener(this);
        timeBeans = new ArrayList<>();
        if (null != examineMap) {
            for (Map.Entry<String, List<LisTimeBean>> entry : examineMap.entrySet()) {
                timeBeans.addAll(entry.getValue());
            }
        }
        timeBeans = CommonUtil.sortLisTimes(timeBeans);
        // Adapters are created on every call, so they always show the current data.
        timeSortAdapter = new LisTimeAdapter(getAttachedActivity(),timeBeans, R.layout.item_time_sort_examine);
        timeSortListView.setAdapter(timeSortAdapter);

        TextView tv_lis_examine_no_data = (TextView) view
                .findViewById(R.id.tv_lis_examine_no_data);

        // The empty-view text depends on whether the app is in a video call.
        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(tv_lis_examine_no_data, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(tv_lis_examine_no_data, CommonUtil.getStringRes(R.string.current_no_data));
        }
        examineListView.setEmptyView(tv_lis_examine_no_data);
        examineAdapter = new ExamineTimeAdapter(
                getAttachedActivity(), examineMap, groupNames);

        examineListView.setAdapter(examineAdapter);
        examineListView.setOnChildClickListener(this);


        // Both lists get the same watermark built from the selected hospital description.
        EmrTextSizeHelper helper = new EmrTextSizeHelper();
        helper.applyWatermark(getAttachedActivity(), examineListView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
        helper.applyWatermark(getAttachedActivity(), timeSortListView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    private void loadExamineDataInBackground() {

        // Fresh collections on every load keep results from an earlier load from surviving. If the
        // loader returns nothing, examineMap and groupNames stay empty and the empty view shows.
        examineNames = new ArrayList<>();
        exceptionNames = new ArrayList<>();
        examineMap = new LinkedHashMap<>();
        // For example, 2.0 takes the legacy path, while 2.1 or 3.0 take the report-time path.
        if (version >= 2.1) {
            loadLisTimeData();
        } else {
            loadLegacyData();
        }
        buildGroupNames();
    }

    /**
     * A null or empty result leaves examineMap empty. In exception mode a report is kept when
     * either count is nonzero, and a test left with no reports is dropped; reports with counts
     * (0,0), (1,0) and (0,2) keep the last two.
     */
    private void loadLisTimeData() {
        LinkedHashMap<String, List<LisTimeBean>> exmamineResult = RecordLoader
                .getInstance().getLisTimeData(consultationMode);
        if (null != exmamineResult && exmamineResult.size() >= 1) {
            if (isException) {
                LinkedHashMap<String, List<LisTimeBean>> exceptionMap = new LinkedHashMap<>();
                for (Map.Entry<String, List<LisTimeBean>> entry : exmamineResult.entrySet()) {
                    String examineType = entry.getKey();
                    List<LisTimeBean> eachLisBeans = entry.getValue();
                    List<LisTimeBean> temps = new ArrayList<>();
                    for (LisTimeBean bean : eachLisBeans) {
                        int exceptionUp = bean.getExceptionUp(isException);
                        int exceptionDown = bean.getExceptionDown(isException);
                        if (exceptionUp == 0 && exceptionDown == 0) {
                            continue;
                        } else {
                            temps.add(bean);
                        }
                    }
                    if (temps.size() >= 1) {
                        exceptionMap.put(examineType, temps);
                    }
                }
                // The map built in loadExamineDataInBackground is cleared and refilled in place
                // rather than replaced.
                examineMap.clear();
                examineMap.putAll(RecordLoader.getInstance()
                        .sortByExamineName(exceptionMap));
            } else {
                examineMap.clear();
                examineMap.putAll(RecordLoader.getInstance()
                        .sortByExamineName(exmamineResult));
            }
        }
    }

    /**
     * Fetches the raw records, collects their test names, groups the records by name, splits each
     * group by report time, and builds a name-to-reports map. examineMap is replaced only when the
     * chosen result is non-empty; otherwise the empty map from loadExamineDataInBackground
     * remains. examineNames is set on every call, exceptionNames only in exception mode.
     */
    private void loadLegacyData() {
        List<LisDataBean> lisDatas = RecordLoader.getInstance().getLisData(consultationMode);
        List<String> allExamineNames = RecordLoader.getInstance().getExamineNames(lisDatas);
        this.examineNames = allExamineNames;
        List<List<LisDataBean>> groupedLisData = RecordLoader.getInstance().groupByExamineName(allExamineNames, lisDatas);
        List<List<List<LisDataBean>>> eachGroupedLisData = RecordLoader.getInstance().groupByReportTime(groupedLisData);
        LinkedHashMap<String, List<LisTimeBean>> exmamineResult = RecordLoader.getInstance().buildLisTimeMap(allExamineNames, eachGroupedLisData);

        if (isException) {
            LinkedHashMap<String, List<LisTimeBean>> exceptionResult = RecordLoader.getInstance().filterExceptionItems(allExamineNames, exmamineResult);
            exceptionNames = RecordLoader.getInstance().getKeys(exceptionResult);

            if (null != exceptionResult && exceptionResult.size() > 0) {
                examineMap = RecordLoader.getInstance().sortByExamineName(exceptionResult);
            }
        } else {
            if (null != exmamineResult && exmamineResult.size() > 0) {
                examineMap = RecordLoader.getInstance().sortByExamineName(exmamineResult);
            }
        }
    }

    /**
     * Always creates a new list, which stays empty when the map is null or empty.
     */
    private void buildGroupNames() {
        this.groupNames = new ArrayList<>();
        if (examineMap == null || examineMap.size() == 0) {
            return;
        }
        groupNames.addAll(examineMap.keySet());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Returns true on every path, marking the click as handled even when nothing opens.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (null == examineMap || examineMap.size() < 1) {
            return true;
        }
        List<String> keys = getKeys(examineMap);
        if (null == keys || keys.size() < 1) {
            return true;
        }
        // groupPosition indexes keys in the map's iteration order, the same order the adapter
        // received through groupNames.
        String key = keys.get(groupPosition);
        List<LisTimeBean> lisTimeBeans = examineMap.get(key);
        LisTimeBean clickLisTime = lisTimeBeans.get(childPosition);
        String examineType = clickLisTime.getExamineType();
        String examineTime = clickLisTime.getReportTime();
        // Mode 0 opens a separate activity, mode 1 replaces content inside the host, and any other
        // value is only logged.
        if (consultationMode == 0) {
            startDetailActivity(lisTimeBeans, examineType, examineTime,
                    childPosition);
        } else if (1 == consultationMode) {
            startDetailFragment(lisTimeBeans, examineType, examineTime,
                    childPosition);
        } else {
            Logger.logInfo(HoloMedicalLisExamineFragment.class,
                    "consultationMode状态出错：" + consultationMode);
        }
        return true;
    }

    /**
     * Fills the same bundle as startDetailActivity, but it becomes the arguments of a
     * LisExamineDetailFragment shown inside the host; nothing happens for an empty list.
     */
    private void startDetailFragment(List<LisTimeBean> lisTimeBeans, String examineType, String examineTime, int childPosition) {
        Intent detailAvtivity = new Intent(getActivity(),
                LisExamineDetailNewActivity.class);
        if (lisTimeBeans.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lisTimeBeans",
                    (Serializable) this.reverseList(lisTimeBeans));
            // The list is reversed, so child index i becomes size-1-i; with 4 reports, child 1
            // maps to 2, which is the same report.
            bundle.putInt("currentPosition",
                    (lisTimeBeans.size() - 1) - childPosition);
            bundle.putInt("consultationMode",
                    consultationMode);
            bundle.putBoolean("isException", isException);
            bundle.putString("strLabName", examineType);
            bundle.putString("strLabTime", examineTime);
            detailAvtivity.putExtras(bundle);
            // The transaction hides the other fragments, adds the detail fragment under tag "2008"
            // in the content container, and joins the back stack so Back returns to this list.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            LisExamineDetailFragment fragment = new LisExamineDetailFragment();
            fragment.setArguments(bundle);
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
            // The cast needs the host to be ConsultationMedicalMainActivity, which this path
            // assumes in same-screen mode.
            ConsultationMedicalMainActivity activity = (ConsultationMedicalMainActivity) getAttachedActivity();
            activity.hideMainHeader();
            activity.hideAllFragments(transaction);
            transaction.add(R.id.fl_consultation_medical_content, fragment, "2008");
            transaction.show(fragment);
            transaction.addToBackStack(null);
            transaction.commit();


        }
    }

    /**
     * With an empty list the activity still starts, just without extras.
     */
    private void startDetailActivity(List<LisTimeBean> lisTimeBeans, String examineType, String examineTime, int childPosition) {
        Intent detailAvtivity = new Intent(getActivity(),
                LisExamineDetailActivity.class);
        if (lisTimeBeans.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("lisTimeBeans",
                    (Serializable) this.reverseList(lisTimeBeans));
            bundle.putInt("currentPosition",
                    (lisTimeBeans.size() - 1) - childPosition);
            bundle.putInt("consultationMode",
                    consultationMode);
            bundle.putBoolean("isException", isException);
            bundle.putString("strLabName", examineType);
            bundle.putString("strLabTime", examineTime);
            detailAvtivity.putExtras(bundle);
        }
        startActivity(detailAvtivity);
    }

    /**
     * Returns null for a null or empty map, otherwise the keys in iteration order; callers check
     * for null before indexing.
     */
    private List<String> getKeys(LinkedHashMap<String, List<LisTimeBean>> examineMap) {
        List<String> keys = null;
        if (null != examineMap && examineMap.size() >= 1) {
            keys = new ArrayList<>();
            Set<Map.Entry<String, List<LisTimeBean>>> entrySet = examineMap.entrySet();
            for (Map.Entry<String, List<LisTimeBean>> entry : entrySet) {
                keys.add(entry.getKey().toString());
            }
        }
        return keys;
    }

    /**
     * Returns a new list in reverse order and leaves the argument untouched; a null or empty input
     * gives an empty list.
     */
    private List<LisTimeBean> reverseList(List<LisTimeBean> lisTimeBeans) {
        List<LisTimeBean> temps = new ArrayList<>();
        if (null != lisTimeBeans && lisTimeBeans.size() >= 1) {
            if (lisTimeBeans.size() > 0) {
                for (int i = lisTimeBeans.size() - 1; i >= 0; i--) {
                    temps.add(lisTimeBeans.get(i));
                }
            }
        }
        return temps;
    }

    /**
     * The fragment is on the host's taskListeners only while resumed, because onPause removes it.
     * consultationActivity is null when the host is another activity type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(consultationActivity!=null){
            consultationActivity.taskListeners.add(this);
        }else {
            Logger.logInfo("HoloMedicalLisExamineFragment onResume()  consultationMedicalMainActivity is null");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if(consultationActivity!=null){
            consultationActivity.taskListeners.remove(this);
        }else {
            Logger.logInfo("HoloMedicalLisExamineFragment onPause() consultationMedicalMainActivity is null");
        }

    }

    @Override
    public void onScreenTask(ScreenTask screenTask) {
        Logger.logInfo("HoloMedicalLisExamineFragment :" + screenTask.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null == examineMap || examineMap.size() < 1) {
            return;
        }
        if (null == this.timeBeans || this.timeBeans.size() < 1)
            return;
        List<String> keys = getKeys(examineMap);
        if (null == keys || keys.size() < 1) {
            return;
        }

        LisTimeBean clickLisTime = timeBeans.get(position);
        String examineType = clickLisTime.getExamineType();
        String examineTime = clickLisTime.getReportTime();
        List<LisTimeBean> lisTimeBeans = examineMap.get(examineType);
        if (consultationMode == 0) {
            startDetailActivity(lisTimeBeans, examineType, examineTime,
                    lisTimeBeans.indexOf(clickLisTime));
        } else if (1 == consultationMode) {
            startDetailFragment(lisTimeBeans, examineType, examineTime,
                    lisTimeBeans.indexOf(clickLisTime));
        } else {
            Logger.logInfo(HoloMedicalLisExamineFragment.class,
                    "consultationMode状态出错：" + consultationMode);
        }
    }

    /**
     * Shows exactly one of the two lists; it needs initViews to have run, since that is where both
     * views are assigned.
     */
    public void toggleListVisibility() {
        listVisible = !listVisible;
        examineListView.setVisibility(listVisible ? View.VISIBLE : View.GONE);
        timeSortListView.setVisibility(!listVisible ? View.VISIBLE : View.GONE);
    }
}
