/*
 * Shows a patient summary as a ViewPager of fragment pages with a matching row of tabs and a
 * sliding indicator line. The in-hospital EMR fields, imaging conclusions and today's long-term
 * advices are loaded through RecordLoader in an AsyncTask while a loading dialog is shown, and the
 * tabs, line and listeners are built only in onPostExecute once those fields are filled. Tabs and
 * pages are appended in the same order so that tab i selects page i. When the saved patient's
 * treat type is "1", the third tab is hidden and the advice page is left out, giving three pages
 * instead of four.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.HoloMedicalLisExamineFragment;
import com.elviro.annetconsultation.fragment.TabAdviceAllLongFragment;
import com.elviro.annetconsultation.fragment.TabEmrInHospitalFragment;
import com.elviro.annetconsultation.fragment.TabImageConclusionFragment;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HoloMedicalSummaryActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager summaryPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Grouped by position rather than by name: the third tab pairs with adviceFragment.
     */
    private TextView conditionTab, imageConclusionTab, todayTempTab, examineExceptionTab;
    private List<Fragment> pageFragments = new ArrayList<>();
    private List<TextView> tabViews = new ArrayList<>();
    private View tabLine;
    /**
     * Screen width in pixels divided by the page count; both the indicator width and its offset
     * use it.
     */
    private float tabWidth;
    private TabEmrInHospitalFragment emrFragment;
    private TabImageConclusionFragment imageConclusionFragment;
    private TabAdviceAllLongFragment adviceFragment;
    private HoloMedicalLisExamineFragment lisExamineFragment;

    private LinkedHashMap<String, String> emrMap;

    List<PacsSummaryBean> pacsSummaries;
    Map<String, List<AdviceAllBean>> adviceMap = new HashMap<>();
    /**
     * Kept so that onDestroy can cancel the load if the screen closes first.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    private List<EmrInHospitalBean> emrInHospitalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        initView();
    }

    private void initView() {
        initTitleBar();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so onDestroy dismisses
        // this dialog itself in that case.
        DialogUtil.showLoading(this);
        loadTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a background thread and fills the fields that onPostExecute later reads
                // on the main thread.
                loadSummaryData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (!isCancelled()) {
                    // initTabs must run first, because initTabLine divides by the number of pages
                    // that initTabs adds, and an empty list would divide by zero.
                    initTabs();
                    initTabLine();
                    bindListeners();
                }
                DialogUtil.dismissProgress();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) also interrupts the background thread if it is still loading.
            loadTask.cancel(true);
            DialogUtil.dismissProgress();
        }
        super.onDestroy();
    }

    private void loadSummaryData() {
        loadEmrRecords();
        loadPacsSummaries();
        loadAdvices();
    }

    private void loadAdvices() {
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<AdviceAllBean> longAdvices = new ArrayList<>();
        new ArrayList<AdviceAllBean>();
        List<AdviceAllBean> advices = RecordLoader.getInstance().getAdvices(0);
        // A null result leaves longAdvices empty, and the empty list is still passed to the filter
        // below.
        if (advices != null) {
            for (int i = 0; i < advices.size(); i++) {
                if ("2".equals(advices.get(i).getAdviceType())) {
                    //长期医嘱
                    longAdvices.add(advices.get(i));
                }
            }
        }
        // Keeps only the long-term advices matching today's yyyy-MM-dd date and replaces the
        // field's initial empty map with the grouped result.
        adviceMap = RecordLoader.getInstance().filterAdvicesByTitle(currentDate, longAdvices);

    }

    private void loadPacsSummaries() {
        pacsSummaries = new ArrayList<>();
        pacsSummaries = RecordLoader.getInstance().getPacsSummaries(0);
    }

    private void loadEmrRecords() {
        List<EmrBean> emrBeans;
        emrBeans = RecordLoader.getInstance().getEmrs(0, "3013001");
        emrMap = new LinkedHashMap<>();
        emrInHospitalList = new ArrayList<>();
        // For a null or empty EMR result, both the map and the list stay empty, so the EMR page
        // receives an empty list.
        if (emrBeans != null && emrBeans.size() > 0) {
            emrMap = RecordLoader.getInstance().getHistoryFields(emrBeans);
            emrInHospitalList = RecordLoader.getInstance().toInHospitalBeans(emrMap);
        } else {
            emrMap = new LinkedHashMap<>();
        }
    }

    private void initTabs() {
        conditionTab = (TextView) findViewById(R.id.tv_summary_condition_tab);
        imageConclusionTab = (TextView) findViewById(R.id.tv_summary_image_conclusion_tab);
        todayTempTab = (TextView) findViewById(R.id.tv_summary_today_temp_tab);
        examineExceptionTab = (TextView) findViewById(R.id.tv_summary_examine_exception_tab);

        // Reads the patient saved in preferences under "patientBean"; when none is found, the
        // patient is treated as an inpatient and gets all four tabs.
        PatientBean bean = JsonBeanParser.loadObjectFromPrefs("patientBean", PatientBean.class);
        boolean isOutHospital = false;
        if (bean != null) {
            String treatType = bean.getTreatType();
            if ("1".equals(treatType)) {
                isOutHospital = true;
            }
        }

        // Tabs must be appended in the same order as pageFragments below, because bindListeners
        // and onPageSelected treat a tab's index as its page index.
        tabViews.add(conditionTab);
        tabViews.add(imageConclusionTab);
        if (!isOutHospital) {
            tabViews.add(todayTempTab);
        } else {
            todayTempTab.setVisibility(View.GONE);
        }
        tabViews.add(examineExceptionTab);

        emrFragment = TabEmrInHospitalFragment.newInstance(emrInHospitalList);
        imageConclusionFragment = TabImageConclusionFragment.newInstance(pacsSummaries);
        if (!isOutHospital) {
            adviceFragment = TabAdviceAllLongFragment.newInstance(adviceMap);
        }
        lisExamineFragment = new HoloMedicalLisExamineFragment();
        Bundle bundle = new Bundle();
        // Arguments for the lab page: mode 0 with isException set, so that page is built for
        // abnormal results.
        bundle.putInt("SAMESCREENMODE", 0);
        bundle.putBoolean("isException", true);
        lisExamineFragment.setArguments(bundle);

        pageFragments.add(emrFragment);
        pageFragments.add(imageConclusionFragment);
        if (!isOutHospital) {
            pageFragments.add(adviceFragment);
        }
        pageFragments.add(lisExamineFragment);

        // getItem hands back the stored instances, and the pager calls it only for pages the
        // FragmentManager does not already hold.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public Fragment getItem(int i) {
                return pageFragments.get(i);
            }
        };
        summaryPager.setAdapter(pagerAdapter);
    }

    private void initTitleBar() {
        summaryPager = (ViewPager) findViewById(R.id.summary_viewpager);
        // With at most four pages, a limit of 4 keeps every page alive while the user switches
        // tabs.
        summaryPager.setOffscreenPageLimit(4);
        // initViews binds the header fields set below, so it must run before they are used.
        initViews();
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_typesize);
        rightIcon.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.GONE);
        rightIcon.setVisibility(View.INVISIBLE);
        emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.tab_homepage_summary));
        UiHelper.setTextViewValue(patientName, FocusPatientCache.getPatientName());
        String bedNo = FocusPatientCache.getBedNo();
        UiHelper.setBedNameText(patientBedId, bedNo);
        UiHelper.setTextViewValue(patientAge, FocusPatientCache.getAge());

        backIcon.setOnClickListener(this);
    }


    private void initTabLine() {
        tabLine = findViewById(R.id.summary_tab_line);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // widthPixels and size() are ints, so the division truncates before the value is stored as
        // a float: 1080 px over 4 pages gives 270, 1080 over 3 gives 360, and 1081 over 4 also
        // gives 270.
        tabWidth = outMetrics.widthPixels / pageFragments.size();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        params.width = (int) tabWidth;
        tabLine.setLayoutParams(params);
    }

    private void bindListeners() {
        for (int i = 0; i < tabViews.size(); i++) {
            final int pageIndex = i;
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false jumps straight to the page without a smooth-scroll animation.
                    summaryPager.setCurrentItem(pageIndex, false);
                }
            });
        }
        summaryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlight the selected tab and reset the others
                for (int i = 0; i < tabViews.size(); i++) {
                    // The pager does not call onPageSelected for the first page it shows, so the
                    // starting tab colours come from the layout.
                    tabViews.get(position).setTextColor(getResources().getColor(R.color.common_tab_line_bg));
                    if (position != i) {
                        tabViews.get(i).setTextColor(Color.parseColor("#DE000000"));
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // The line follows the swipe: with a tab width of 270, page 1 and an offset of
                // 0.5, the left margin is 405.
                params.leftMargin = (int) (tabWidth * (position + positionOffset));
                tabLine.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            default:
                break;

        }
    }
}
