/*
 * Shows a patient's electronic medical records as a horizontal strip of groups above a list of the
 * records in the selected group. Each load runs on an AsyncTask. In same-screen mode it may first
 * ask CdsRequester to fetch the records and records whether that succeeded in ClinicalDataCache.
 * It then reads the records through RecordLoader and buckets them by group ID. The UI thread sorts
 * the groups, restores the selected index and fills the record list. The groups and emrBeans lists
 * are shared with the two adapters, and tapping a record opens NewEmrActivity for it.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.NewEmrActivity;
import com.elviro.annetconsultation.adapter.EmrGroupAdapter;
import com.elviro.annetconsultation.adapter.EmrListAdapter;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ClinicalDataCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoloMedicalEmrListFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConsultationMedicalMainActivity.ScreenTaskListener {
    private ListView emrListView;
    private HorizontalListView groupListView;
    private TextView emptyView;
    private View rootView;
    private EmrGroupAdapter groupAdapter;
    private EmrListAdapter emrAdapter;
    private ConsultationMedicalMainActivity mainActivity;
    /**
     * Backing list of the record adapter, holding the sorted records of the selected group. It is
     * only cleared and refilled in place, so every adapter built in initViews keeps pointing at
     * it.
     */
    private List<EmrListBean> emrBeans = new ArrayList<>();
    /**
     * Backing list of the group strip adapter, refilled in place like emrBeans and holding the
     * groups in sorted order.
     */
    private List<EMRGroup> groups = new ArrayList<>();
    /**
     * Latest load, kept so onDestroy can cancel it while it is still pending or running.
     */
    private AsyncTask<Object, Object, List<EMRGroup>> loadTask;
    private Consultation consultation;
    /**
     * Index into the sorted group list. It survives reloads, so the same tab stays selected when
     * the fragment is shown again.
     */
    private int selectedGroup = 0;
    /**
     * 1 when the arguments carry a positive SAMESCREENMODE count, else 0. It is passed to
     * RecordLoader and to NewEmrActivity.
     */
    private int consultationMode = 0;
    /**
     * Gates loading. While false, no loading dialog is shown, the CDS request is skipped and a
     * finished load leaves the current lists untouched.
     */
    private boolean loadEnabled = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(hidden ? "隐藏" : "显示");
        if (rootView == null) {
            return;
        }
        // Each time the fragment is shown again it reruns the whole load, which rebuilds the views
        // and adapters. The early return above skips this until onCreateView has inflated the
        // layout.
        if (!hidden) {
            rootView = loadEmrList(rootView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is inflated and loaded only once. Later calls return the same rootView, so
        // the arguments are read only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_emr_list, viewGroup, false);
            mainActivity = (ConsultationMedicalMainActivity) getActivity();
            Bundle arguments = getArguments();

            // taskCount is inherited from the base fragment. Example: SAMESCREENMODE 2 gives
            // consultationMode 1, while a missing key gives 0 and mode 0.
            taskCount = arguments.getInt("SAMESCREENMODE", 0);
            consultation = (Consultation) arguments.getSerializable("consultation");
            consultationMode = taskCount > 0 ? 1 : 0;

            rootView = loadEmrList(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            // Registered only while resumed and removed in onPause, so screen tasks reach
            // onScreenTask only in the foreground.
            mainActivity.taskListeners.add(this);
        } else {
            Logger.logInfo("HoloMedicalEmrFragment onResume()  consultationMedicalMainActivity is null");
        }
        // Draws the selected hospital description as a watermark over the record list on every
        // resume.
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), emrListView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.taskListeners.remove(this);
        } else {
            Logger.logInfo("HoloMedicalEmrFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    @SuppressLint("StaticFieldLeak")
    private View loadEmrList(View view) {
        // initViews runs first so the task's callbacks find view fields and adapters bound to this
        // rootView.
        initViews(view);
        loadTask = new AsyncTask<Object, Object, List<EMRGroup>>() {

            @Override
            protected List<EMRGroup> doInBackground(Object... objects) {
                return buildGroups(objects);
            }

            @Override
            protected void onPostExecute(List<EMRGroup> items) {
                showGroups(items);
            }

            @Override
            protected void onCancelled(List<EMRGroup> items) {
                DialogUtil.dismissLoading();
            }

            @Override
            protected void onPreExecute() {
                // A disabled load runs silently, so no dialog appears for a run whose result will
                // be discarded.
                if (loadEnabled) {
                    DialogUtil.showLoading((BaseActivity_) HoloMedicalEmrListFragment.this.getAttachedActivity());
                }
            }

            protected List<EMRGroup> buildGroups(Object... objects) {
                // The remote fetch happens only in same-screen mode while loading is enabled. Only
                // its success flag is stored; the records themselves are read afterwards from
                // RecordLoader.
                if (1 == consultationMode && loadEnabled) {
                    CdsRequester cds = CdsRequester.getInstance();
                    // 请求所有电子病历
                    double cdsVersion = consultation.getCdsVersion();
                    int patientSnoType = CommonUtil.toInt(consultation.getPatientSnoType());
                    //若请求电子病历 接口结果成功，缓存结果成功
                    ClinicalDataCache.setFlagI((cdsVersion >= 2 ? cds.getEmrList("", 1) : cds.getAllEmr(patientSnoType, "", 1)).isRequestSuccess());
                }

                //获取电子病历数据
                List<EmrListBean> allEmrList = RecordLoader.getInstance().getEmrList(consultationMode, "-1");
                List<EMRGroup> emrGroups = new ArrayList<>();

                //根据GroupId分组
                Map<String, List<EmrListBean>> entriesByGroupId = new HashMap<>();
                // Buckets records by GROUPID in one pass. Example: records with IDs A, B, A give
                // bucket A with two records and bucket B with one.
                for (EmrListBean bean : allEmrList) {
                    String key = bean.getGROUPID();
                    if (entriesByGroupId.containsKey(key)) {
                        List<EmrListBean> groupEntries = entriesByGroupId.get(key);
                        groupEntries.add(bean);
                    } else {
                        List<EmrListBean> emrListBeans = new ArrayList<>();
                        emrListBeans.add(bean);
                        entriesByGroupId.put(key, emrListBeans);
                    }
                }

                //设置分组列表相关属性
                for (Map.Entry<String, List<EmrListBean>> entry : entriesByGroupId.entrySet()) {
                    // HashMap order is undefined, so groups leave here unordered and are sorted in
                    // showGroups. Each bucket holds at least one record, so the name always comes
                    // from its first record, and the count is the bucket size as text, such as
                    // "2".
                    EMRGroup emrGroup = new EMRGroup();
                    emrGroup.setEmrlistBeans(entry.getValue());
                    emrGroup.setGroupId(entry.getKey());
                    emrGroup.setCount(emrGroup.getEmrlistBeans().size() + "");
                    emrGroup.setGroupName(emrGroup.getEmrlistBeans().get(0).getGROUPNAME());
                    emrGroups.add(emrGroup);
                }

                return emrGroups;
            }

            protected void showGroups(List<EMRGroup> items) {
                // A cancelled task or a disabled load leaves groups and records as they were.
                // Because the freshly built adapters wrap the same lists, the previous content
                // stays visible.
                if (!isCancelled() && loadEnabled) {
                    groups.clear();
                    if (null != items && items.size() > 0) {
                        emrListView.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        List<EMRGroup> alist = CommonUtil.sortEmrGroups(items);
                        // selectedGroup is an index into the sorted list; it falls back to the
                        // first group when the reload yields fewer groups.
                        if (selectedGroup >= alist.size()) {
                            selectedGroup = 0;
                        }
                        alist.get(selectedGroup).setSelected(true);
                        groups.addAll(alist);
                        groupAdapter.notifyDataSetChanged();
                        selectGroup(selectedGroup);

                        // 更改载入开关
                        loadEnabled = !ClinicalDataCache.isFlagJ();
                    } else {
                        // An empty or null result hides both lists and shows only the empty text.
                        emrListView.setVisibility(View.GONE);
                        groupListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        Logger.logInfo("获取病历数据失败");
                    }
                }
                // Dismissed after every completed run, whether shown or skipped. A cancelled run
                // dismisses it in onCancelled instead.
                DialogUtil.dismissLoading();
            }
        }.execute();
        return view;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt doInBackground. AsyncTask then calls onCancelled instead of
        // onPostExecute, so no view is updated after destroy.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initViews(View view) {
        emrListView = (ListView) view.findViewById(R.id.lv_emr_list);
        groupListView = (HorizontalListView) view.findViewById(R.id.hl_eml_list_up);
        emptyView = (TextView) view.findViewById(R.id.tv_emr_list_no_data);
        emrListView.setOnItemClickListener(this);
        groupListView.setOnItemClickListener(this);

        // The empty text differs depending on whether a video call is in progress.
        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        // New adapters are built on each load, but always over the shared emrBeans and groups
        // lists.
        emrAdapter = new EmrListAdapter(getActivity(), emrBeans, R.layout.item_emr_list);
        emrListView.setAdapter(emrAdapter);
        groupAdapter = new EmrGroupAdapter(getAttachedActivity(), groups, R.layout.item_emr_group_type);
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

    private void selectGroup(int groupIndex) {
        // Marks the group at groupIndex selected and replaces the record list with its records,
        // ordered by CommonUtil.sortEmrList. The tap handler clears other selections first.
        EMRGroup group = groups.get(groupIndex);
        group.setSelected(true);
        groupAdapter.notifyDataSetChanged();
        if (group != null) {
            emrBeans.clear();
            List<EmrListBean> emrBeanList = CommonUtil.sortEmrList(group.getEmrlistBeans());
            emrBeans.addAll(emrBeanList);
            emrAdapter.notifyDataSetChanged();
        }

    }

    private void clearGroupSelection(List<EMRGroup> groups) {
        // Clears every selected flag so that only the group selected next is highlighted.
        for (int i = 0; i < groups.size(); i++) {
            EMRGroup g = groups.get(i);
            g.setSelected(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.hl_eml_list_up:
                // Remembered so a later reload selects the same index, or the first group if fewer
                // groups come back.
                selectedGroup = position;
                if (null != groups && groups.size() > 0) {
                    clearGroupSelection(groups);
                    selectGroup(position);
                }
                break;
            case R.id.lv_emr_list:
                // 获取当前点击的item
                if (null != emrBeans) {
                    // position indexes emrBeans directly, because emrListView's adapter is built
                    // on that list.
                    EmrListBean emrBean = emrBeans.get(position);
                    if (null != emrBean) {
                        String emrId = emrBean.getEMRID();
                        String emrName = emrBean.getEMRNAME();
                        // NewEmrActivity receives the record ID, its name and the current
                        // consultationMode as extras.
                        Intent intent = new Intent();
                        intent.putExtra("EMRID", emrId);
                        intent.putExtra("EMRNAME", emrName);
                        intent.putExtra("consultationMode", consultationMode);
                        intent.setClass(getActivity(), NewEmrActivity.class);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Logger.logInfo("emrListBean is null");
                }
                break;
        }
    }
}
