/*
 * Shows a patient's electronic medical records in four swipeable tabs: in-hospital, first course,
 * daily visit and other records. onCreateView reads the consultation and the same-screen task
 * count from the arguments. loadContent then runs an AsyncTask whose background step may refetch
 * records through CdsRequester and builds bean lists from RecordLoader. Its main-thread step
 * creates the tab fragments, pager adapter, indicator line and listeners. The firstLoad flag is
 * shared by these steps: it gates the progress dialog, the refetch and the one-time UI setup, and
 * turns false only when ClinicalDataCache.isFlagI() is true after a load. Showing the fragment
 * again after it was hidden repeats the load.
 */
package com.elviro.annetconsultation.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.EmrOtherBeanList;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ClinicalDataCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HoloMedicalEmrFragment extends ConsultationMedicalBaseFragment implements ConsultationMedicalMainActivity.ScreenTaskListener {

    private View rootView;//xml布局文件

    private ConsultationMedicalMainActivity mainActivity;

    /**
     * Read from the arguments in onCreateView; loadAllEmrData reads its CDS version and patient
     * sno type, so it must be set before a same-screen first load runs.
     */
    private Consultation consultation;

    private TextView inHospitalTab, firstCourseTab, dailyVisitTab, otherTab;//四个tab键
    private View tabLineView; // 滚动线
    private float tabLineWidth; // 滚动线长度
    private ViewPager viewPager;
    /**
     * Created in initTabs from the bean lists as they are at that moment; the pager adapter hands
     * out these same instances.
     */
    private TabEmrInHospitalFragment inHospitalTabFragment;
    private TabEmrFirstCourseFragment firstCourseTabFragment;
    private TabEmrDailyVisitFragment dailyVisitTabFragment;
    private TabEmrOtherFragment otherTabFragment;

    private List<EmrInHospitalBean> inHospitalBeans;//入院记录
    private List<EmrFirstCourseBean> firstCourseBeans;//首次病程
    private List<EmrDailyVisitBean> dailyVisitBeans;//日常诊治
    private List<EmrOtherBean> otherBeans;//其他病历

    /**
     * Label-to-text maps built from the first record of a type. The in-hospital and first course
     * maps keep insertion order, which becomes the row order in their tabs; dailyVisitContent is
     * only ever set to an empty map here.
     */
    private Map<String, String> inHospitalContent;
    private LinkedHashMap<String, String> firstCourseContent;
    private Map<String, String> dailyVisitContent;

    /**
     * Parallel lists: index i of tabTextViews is the tab for page i of tabFragments, which the
     * click listeners, onPageSelected and reportPageStat all rely on.
     */
    private List<Fragment> tabFragments = new ArrayList<>();
    private List<TextView> tabTextViews = new ArrayList<>();

    private FragmentStatePagerAdapter pagerAdapter;

    private int emrMode = 0; // 0 非同屏, 1 同屏

    private boolean firstLoad = true; // 首次加载标识,数据同步成功后置为false

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // rootView is null until onCreateView has inflated it, so a hidden change before that does
        // nothing; each time the fragment becomes visible again the records are reloaded.
        if (rootView != null && !hidden) {
            loadContent(rootView);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and loads only once; later calls return the same view with its tabs already set
        // up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_emr, container, false);

            // The cast requires the host to be ConsultationMedicalMainActivity; the reference is
            // kept to register with its taskListeners.
            mainActivity = (ConsultationMedicalMainActivity) getActivity(); // 获取显示此fragment的activity

            Bundle bundle = getArguments();
            if (bundle != null) {
                // A positive SAMESCREENMODE count selects same-screen mode, e.g. 2 gives emrMode
                // 1, while 0 or a missing key gives 0; without arguments nothing is loaded at all.
                taskCount = bundle.getInt("SAMESCREENMODE", 0);
                consultation = (Consultation) bundle.getSerializable("consultation");
                emrMode = taskCount > 0 ? 1 : 0;
                loadContent(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            // Registration lasts from onResume to onPause, so screen tasks reach this fragment
            // only while it is resumed.
            mainActivity.taskListeners.add(this);
        }else {
            Logger.logInfo("HoloMedicalEmrFragment onResume()  consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.taskListeners.remove(this);
        }else {
            Logger.logInfo("HoloMedicalEmrFragment onPause() consultationMedicalMainActivity is null");
        }
    }

    /**
     * Holds the most recently started load; onDestroy cancels it if it has not finished.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    @SuppressLint("StaticFieldLeak")
    private void loadContent(View rootView) {

        // Runs before the task so viewPager is set even when firstLoad is false and initTabs is
        // skipped.
        initViewPager(rootView);

        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is shown only for loads that will also set up the tabs; reloads after
                // a successful sync run without it.
                if (firstLoad) {
                    DialogUtil.showProgressDialog((BaseActivity_) getActivity());
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread, so it must not touch views; it only fills the bean and
                // content fields that onPostExecute reads.
                return loadInBackground(voids);
            }

            protected Void loadInBackground(Void... args) {
                loadAllEmrData(); // 预加载数据
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                applyContent(result);
            }

            @Override
            protected void onCancelled(Void result) {
                // A cancelled task skips onPostExecute, so the dialog shown in onPreExecute is
                // dismissed here instead.
                DialogUtil.dismissProgressDialog();
            }

            protected void applyContent(Void result) {
                if (!isCancelled()) {
                    // UI setup happens only while firstLoad is true; once it is false a reload
                    // refreshes the bean fields, but the tab fragments and adapter built earlier
                    // are kept.
                    if (firstLoad) {
                        initTabs(rootView); // 初始化四个固定的tab
                        initTabLine(rootView);
                        bindListeners();
                        // If the flag is false, firstLoad stays true, so the next visible reload
                        // repeats the dialog, the tab setup and, in same-screen mode, the refetch.
                        firstLoad = !ClinicalDataCache.isFlagI();
                    }
                }
                DialogUtil.dismissProgressDialog();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt doInBackground while it runs; onCancelled then closes the
        // progress dialog.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void loadAllEmrData() {
        // 同屏模式下首次加载需重新拉取数据
        if (1 == emrMode && firstLoad) {
            CdsRequester cdsRequester = CdsRequester.getInstance();
            double version = consultation.getCdsVersion();
            int patientSnoType = CommonUtil.toInt(consultation.getPatientSnoType());
            // CDS version 2.0 or higher uses getEmrList, lower versions getAllEmr with the patient
            // sno type; e.g. version 1.5 takes the getAllEmr branch.
            ClinicalDataCache.setFlagI((version >= 2.0 ? cdsRequester.getEmrList("", 1) : cdsRequester.getAllEmr(patientSnoType, "", 1)).isRequestSuccess());
        }
        // The four loads are independent; each reads RecordLoader for the current emrMode and
        // replaces only its own fields.
        loadInHospitalData();
        loadFirstCourseData();
        loadDailyVisitData();
        otherBeans = loadOtherData();
    }

    private void loadInHospitalData() {
        List<EmrBean> emrBeans = RecordLoader.getInstance().getEmrs(emrMode, "3013001");
        // With no records only the content map is reset; inHospitalBeans keeps its previous list,
        // which on the very first load is still null when passed to the tab fragment.
        if (emrBeans != null && emrBeans.size() > 0) {
            inHospitalContent = buildInHospitalContent(emrBeans);
            inHospitalBeans = buildInHospitalBeans(inHospitalContent);
        } else {
            inHospitalContent = new HashMap<>();
        }
    }

    private void loadFirstCourseData() {
        List<EmrBean> emrBeans = RecordLoader.getInstance().getEmrs(emrMode, "3013101");
        // Same pattern as the in-hospital load: an empty result leaves firstCourseBeans unchanged.
        if (emrBeans != null && emrBeans.size() > 0) {
            firstCourseContent = buildFirstCourseContent(emrBeans);
            firstCourseBeans = buildFirstCourseBeans(firstCourseContent);
        } else {
            firstCourseContent = new LinkedHashMap<>();
        }
    }

    private void loadDailyVisitData() {
        List<EmrBean> dailyVisitRecordList = RecordLoader.getInstance().getEmrs(emrMode, "3013102");
        List<EmrBean> topDoctorVisitRecordList = RecordLoader.getInstance().getEmrs(emrMode, "3013103");
        // Null results are treated as empty so the two record types can be merged into one list.
        if (dailyVisitRecordList == null) dailyVisitRecordList = new ArrayList<>();
        if (topDoctorVisitRecordList == null) topDoctorVisitRecordList = new ArrayList<>();
        if (dailyVisitRecordList.size() > 0 || topDoctorVisitRecordList.size() > 0) {
            // Top-doctor records are appended to the daily list; their final position comes from
            // the sort in buildDailyVisitBeans, not from this order.
            dailyVisitRecordList.addAll(topDoctorVisitRecordList);
            dailyVisitBeans = buildDailyVisitBeans(dailyVisitRecordList);
        } else {
            // As in the other loaders, the empty case leaves dailyVisitBeans unchanged.
            dailyVisitContent = new HashMap<>();
        }

    }

    private List<EmrDailyVisitBean> buildDailyVisitBeans(List<EmrBean> beans) {
        List<EmrDailyVisitBean> dailyVisitBeans = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            EmrDailyVisitBean dailyVisitBean = new EmrDailyVisitBean();
            // The cdatype decides the label; both branches take the title from the record date and
            // the content from Femr_content. A record matching neither type still adds a bean with
            // nothing set.
            if ("3013102".equals(beans.get(i).getCdatype())) {
                dailyVisitBean.setType(CommonUtil.getStringRes(R.string.daily_visit));
                dailyVisitBean.setTitle(beans.get(i).getFrecord_date());
                dailyVisitBean.setContent(beans.get(i).getFemr_content());
            } else if ("3013103".equals(beans.get(i).getCdatype())) {
                dailyVisitBean.setType(CommonUtil.getStringRes(R.string.top_doctor_visit));
                dailyVisitBean.setTitle(beans.get(i).getFrecord_date());
                dailyVisitBean.setContent(beans.get(i).getFemr_content());
            }

            dailyVisitBeans.add(dailyVisitBean);
        }
        return CommonUtil.sortEmrDailyVisits(dailyVisitBeans);
    }


    private List<EmrOtherBean> loadOtherData() {
        List<EmrOtherBeanList> typeLists = RecordLoader.getInstance().getOtherEmrLists(emrMode);
        List<EmrOtherBean> allOtherBeans = new ArrayList<>();
        // Beans are sorted within each type and appended in type order, so records of one type
        // stay together.
        for(EmrOtherBeanList typeList: typeLists) {
            List<EmrOtherBean> otherBeans = CommonUtil.sortEmrOtherBeans(typeList.getEmrOtherBeans());
            for(EmrOtherBean otherBeanBean: otherBeans) {
                // Prefixes the type name and two spaces, e.g. type "A" and title "B" give "A  B";
                // the title is changed on the bean object itself.
                otherBeanBean.setTitle(typeList.getTypeName() + "  " + otherBeanBean.getTitle());
                otherBeanBean.setContent(otherBeanBean.getContent());
                allOtherBeans.add(otherBeanBean);
            }
        }
        return allOtherBeans;
    }


    private Map<String, String> buildInHospitalContent(List<EmrBean> cdaEmr) {
        // Only the first record is used; any further records in the list are ignored.
        EmrBean serriusEmr = cdaEmr.get(0);
        LinkedHashMap<String, String> inHospitalMap = new LinkedHashMap<>();

        String chiefComplain = serriusEmr.getFchief_complaint();
        // Each section is added only when non-null and non-empty, so empty sections produce no
        // row; insertion order here is the display order.
        if (chiefComplain != null && chiefComplain.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.self_talk), chiefComplain);
        }

        String currentIllness = serriusEmr.getFcurrent_medical_history();
        if (currentIllness != null && currentIllness.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.current_illness), currentIllness);
        }

        String pastIllness = serriusEmr.getFpast_history();
        if (pastIllness != null && pastIllness.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.past_history), pastIllness);
        }

        String personalHistory = serriusEmr.getFpersonal_history();
        if (personalHistory != null && personalHistory.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.personal_history), personalHistory);
        }

        String familyHistory = serriusEmr.getFfamily_history();
        if (familyHistory != null && familyHistory.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.family_history), familyHistory);
        }
        String fobstetricalHistory = serriusEmr.getFobstetrical_history();
        if (fobstetricalHistory != null && fobstetricalHistory.length() >0){
            inHospitalMap.put(CommonUtil.getStringRes(R.string.obstetrical_history),fobstetricalHistory);
        }
        String gender = FocusPatientCache.getGender();
        // The menstruation section is included only when FocusPatientCache reports gender "2"; for
        // any other value, including null, it is left out even if the record has it.
        if("2".equals(gender)){
            String fmenstrual =  serriusEmr.getFmenstrual_history();
            if (fmenstrual !=null && fmenstrual.length() >0){
                inHospitalMap.put(CommonUtil.getStringRes(R.string.menstruation_history),fmenstrual);
            }
        }
        String physicalExam = serriusEmr.getFgeneral_info();
        // A value that is exactly one newline also counts as empty here, unlike the other
        // sections.
        if (physicalExam != null && physicalExam.length() > 0 && !"\n".equals(physicalExam)) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.physical_exam), physicalExam);
        }
        String professionalExam = serriusEmr.getFabdomen();
        if (professionalExam != null && professionalExam.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.speciality_exam), professionalExam);
        }
        String assistExam = serriusEmr.getFspine();
        if (assistExam != null && assistExam.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.auxiliary_axam), assistExam);
        }
        String diagnose = serriusEmr.getFinitial_diagnosis();
        if (diagnose != null && diagnose.length() > 0) {
            inHospitalMap.put(CommonUtil.getStringRes(R.string.preliminary_diagnosis), diagnose);
        }
        return inHospitalMap;
    }

    private LinkedHashMap<String, String> buildFirstCourseContent(List<EmrBean> cdaEmr) {
        // Same rules as buildInHospitalContent: first record only, empty sections skipped,
        // insertion order kept by the LinkedHashMap.
        EmrBean serriusEmr = cdaEmr.get(0);
        LinkedHashMap<String, String> firstCourseMap = new LinkedHashMap<>();

        String recordFeature = serriusEmr.getFmedical_feature();
        if (recordFeature != null && recordFeature.length() > 0) {
            firstCourseMap.put(CommonUtil.getStringRes(R.string.record_feature), recordFeature);
        }

        String firstDiagnose = serriusEmr.getFinitial_diagnosis();
        if (firstDiagnose != null && firstDiagnose.length() > 0) {
            firstCourseMap.put(CommonUtil.getStringRes(R.string.first_diagnose), firstDiagnose);
        }

        String diagnoseBasis = serriusEmr.getFdiagnostic_basis();
        if (diagnoseBasis != null && diagnoseBasis.length() > 0) {
            firstCourseMap.put(CommonUtil.getStringRes(R.string.diagnose_basis), diagnoseBasis);
        }

        String discernDiagnose = serriusEmr.getFdifferential_diagnosis();
        if (discernDiagnose != null && discernDiagnose.length() > 0) {
            firstCourseMap.put(CommonUtil.getStringRes(R.string.discern_diagnose), discernDiagnose);
        }

        String diagnosePlan = serriusEmr.getFmedical_process();
        if (diagnosePlan != null && diagnosePlan.length() > 0) {
            firstCourseMap.put(CommonUtil.getStringRes(R.string.diagnose_plan), diagnosePlan);
        }
        return firstCourseMap;
    }

    private List<EmrInHospitalBean> buildInHospitalBeans(Map<String, String> inHospitalContent) {
        List<EmrInHospitalBean> inHospitalBeans = new ArrayList<>();
        if (inHospitalContent != null) {
            // Iterates in the map's own order, which for the LinkedHashMap from
            // buildInHospitalContent is the section order; a null map gives an empty list.
            for (Map.Entry<String, String> stringStringEntry : inHospitalContent.entrySet()) {
                EmrInHospitalBean emrInHospitalBean = new EmrInHospitalBean();
                emrInHospitalBean.setTitle(stringStringEntry.getKey());
                emrInHospitalBean.setContent(stringStringEntry.getValue());
                inHospitalBeans.add(emrInHospitalBean);
            }
        }
        return inHospitalBeans;
    }

    private List<EmrFirstCourseBean> buildFirstCourseBeans(Map<String, String> firstCourseContent) {
        List<EmrFirstCourseBean> firstCourseBeans = new ArrayList<>();
        if (firstCourseContent != null) {
            for (Map.Entry<String, String> stringStringEntry : firstCourseContent.entrySet()) {
                EmrFirstCourseBean emrFirstCourseBean = new EmrFirstCourseBean();
                emrFirstCourseBean.setTitle(stringStringEntry.getKey());
                emrFirstCourseBean.setContent(stringStringEntry.getValue());
                firstCourseBeans.add(emrFirstCourseBean);
            }
        }
        return firstCourseBeans;
    }

    /**
     * Must run after the background load so the bean lists passed to newInstance are filled; lists
     * that were never loaded are passed as null.
     */
    private void initTabs(View rootView) {
        inHospitalTab = (TextView) rootView.findViewById(R.id.tv_emr_in_hospital_tab);
        firstCourseTab = (TextView) rootView.findViewById(R.id.tv_emr_first_course_tab);
        dailyVisitTab = (TextView) rootView.findViewById(R.id.tv_emr_daily_visit_tab);
        otherTab = (TextView) rootView.findViewById(R.id.tv_emr_other_tab);

        tabTextViews.clear();
        tabTextViews.add(inHospitalTab);
        tabTextViews.add(firstCourseTab);
        tabTextViews.add(dailyVisitTab);
        tabTextViews.add(otherTab);

        inHospitalTabFragment = TabEmrInHospitalFragment.newInstance(inHospitalBeans);
        firstCourseTabFragment = TabEmrFirstCourseFragment.newInstance(firstCourseBeans);
        dailyVisitTabFragment = TabEmrDailyVisitFragment.newInstance(dailyVisitBeans);
        otherTabFragment = TabEmrOtherFragment.newInstance(otherBeans);

        tabFragments.clear();
        tabFragments.add(inHospitalTabFragment);
        tabFragments.add(firstCourseTabFragment);
        tabFragments.add(dailyVisitTabFragment);
        tabFragments.add(otherTabFragment);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Without a child manager the method returns after filling the lists, leaving the pager
        // without an adapter.
        if(fragmentManager == null) {
            return;
        }
        pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances instead of creating new ones, so a position
                // always maps to the same fragment.
                return tabFragments.get(position);
            }

            @Override
            public int getCount() {
                return tabFragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);

    }

    private void initViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.emr_viewpager);
        // A limit of 4 covers the three other pages of four, so all tab fragments stay alive while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
    }

    private void initTabLine(View rootView) {
        tabLineView = rootView.findViewById(R.id.emr_tab_line);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (getActivity() != null) {
            // If there is no activity, outMetrics keeps its zero width and the indicator line gets
            // width 0.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        }
        // Integer division happens before widening to float: a 1080-pixel screen gives 270, and a
        // 1081-pixel screen also gives 270.
        tabLineWidth = outMetrics.widthPixels / 4;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLineView.getLayoutParams();
        lp.width = (int) tabLineWidth;
        tabLineView.setLayoutParams(lp);
        resetTabColors();
        // The first tab is highlighted to match page 0, which the pager shows once the adapter is
        // set.
        UiHelper.setTextColorRes(inHospitalTab, R.color.common_font_blue);
    }

    private void resetTabColors(){
        for (TextView textView : tabTextViews) {
            UiHelper.setTextColorRes(textView, R.color.common_font_black);
        }
    }

    /**
     * This is called only under firstLoad; each call replaces the page change listener on the same
     * pager.
     */
    private void bindListeners() {
        // tab键监听
        for (int i = 0; i < tabTextViews.size(); i++) {
            final int index = i;
            // Jumps straight to the page without smooth scrolling; if the page changes,
            // onPageSelected updates colors and stats.
            tabTextViews.get(i).setOnClickListener(v -> viewPager.setCurrentItem(index, false));
        }
        // viewPager监听
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLineView.getLayoutParams();
                // Moves the line with the swipe: position 1 with offset 0.5 and width 270 gives a
                // left margin of (1 + 0.5) * 270 = 405 pixels.
                lp.leftMargin = (int) ((position + positionOffset) * tabLineWidth);
                tabLineView.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                resetTabColors();
                // position indexes tabTextViews directly, so it must stay within the four tabs.
                UiHelper.setTextColorRes(tabTextViews.get(position), R.color.common_font_blue);
                reportPageStat(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void reportPageStat(int position) {
        // Each of the four pages records its own operation code, 29 to 32 for positions 0 to 3;
        // any other position records nothing.
        switch (position) {
            case 0: UserBehaviorRecorder.recordOperation(29);break;

            case 1: UserBehaviorRecorder.recordOperation(30);break;

            case 2: UserBehaviorRecorder.recordOperation(31);break;

            case 3: UserBehaviorRecorder.recordOperation(32);break;
        }
    }

    /**实现ScreenTaskListener接口,仅输出日志*/
    @Override
    public void onScreenTask(ScreenTask screenTask) {
        // toString() is called directly on the task, so a null task would throw a
        // NullPointerException.
        Logger.logInfo("HoloMedicalEmrFragment :"+ screenTask.toString());
    }

}
