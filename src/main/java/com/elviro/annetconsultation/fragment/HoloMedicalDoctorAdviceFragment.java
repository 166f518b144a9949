/*
 * Shows a patient's medical orders in four ViewPager pages: all temporary, today's temporary, all
 * long-term and today's long-term. onCreateView inflates the view once and starts loadAdvice.
 * loadAdvice runs loadAdviceData on a background thread while a loading dialog is shown, then
 * builds the tabs, pages, indicator line and listeners on the main thread. The four advice maps
 * are shared state: the background step refills them, and the page fragments receive them. The
 * fragment receives ScreenTask callbacks only between onResume and onPause.
 */
package com.elviro.annetconsultation.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.session.ClinicalDataCache;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会诊医生查看医嘱Fragment.
 */
public class HoloMedicalDoctorAdviceFragment extends ConsultationMedicalBaseFragment implements ConsultationMedicalMainActivity.ScreenTaskListener {
    /**
     * Replaced with a new adapter on every load, which also supplies a new set of page fragments.
     */
    private FragmentStatePagerAdapter pagerAdapter;
    /**
     * Page order is all-temporary, today-temporary, all-long, today-long; it must match tabViews
     * and the positions in logTabStatistics.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ConsultationMedicalMainActivity mainActivity;
    private ViewPager viewPager;
    private View tabLine;
    /**
     * One quarter of the screen width in pixels; it is both the indicator width and the distance
     * the indicator moves per page.
     */
    private float tabWidth;
    private TextView allLongAdviceTab;
    private TextView allTempAdviceTab;
    private TextView todayLongAdviceTab;
    private TextView todayTempAdviceTab;
    private TabAdviceAllLongFragment allLongFragment;
    private TabAdviceAllLongFragment todayLongFragment;
    private TabAdviceAllLongFragment allTempFragment;
    private TabAdviceAllLongFragment todayTempFragment;
    /**
     * Indexed by pager position, so a tab's list index is the page it selects and highlights.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * 全部长期医嘱.
     */
    Map<String,List<AdviceAllBean>> allLongAdvice = new HashMap<String, List<AdviceAllBean>>();
    /**
     * 全部临时医嘱.
     */
    Map<String,List<AdviceAllBean>> allTempAdvice = new HashMap<String, List<AdviceAllBean>>();
    /**
     * 今日长期医嘱.
     */
    Map<String,List<AdviceAllBean>> todayLongAdvice = new HashMap<String, List<AdviceAllBean>>();
    /**
     * 今日临时医嘱.
     */
    Map<String,List<AdviceAllBean>> todayTempAdvice = new HashMap<String, List<AdviceAllBean>>();
    /**
     * Kept across onCreateView calls so the layout is inflated and loaded only once per fragment
     * instance.
     */
    private View rootView;
    /**
     * 0 unless the SAMESCREENMODE argument is positive, then 1; passed to RecordLoader.getAdvices
     * to pick which advice set to load.
     */
    private int screenMode = 0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before the first onCreateView there is no view to rebuild, so hiding or showing does
        // nothing.
        if (rootView != null) {
            boolean flagL = ClinicalDataCache.isFlagL();
            if (!hidden) {
                // Reloads only when the fragment becomes visible and the ClinicalDataCache flag is
                // set; each reload rebuilds the pages from scratch.
                if (flagL) {
                    loadAdvice(rootView);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_consultation_advice, container, false);
            mainActivity = (ConsultationMedicalMainActivity) getActivity();
            // A missing SAMESCREENMODE key yields 0, which leaves screenMode at 0.
            taskCount = getArguments().getInt("SAMESCREENMODE", 0);
            if (taskCount > 0) {
                screenMode = 1;
            }
            loadAdvice(rootView);
        }
        return rootView;
    }

    private void loadAdvice(final View view) {
        // The pager must be looked up before the task finishes, because initTabViews sets the
        // adapter on it.
        initViewPager(view);

        // Kept in loadTask so onDestroy can cancel it; a newer load replaces the reference to an
        // older one.
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogUtil.showLoading((BaseActivity_) getAttachedActivity());
            }

            @Override
            protected Void doInBackground(Void... params) {
                loadAdviceData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoaded(aVoid);
            }

            @Override
            protected void onCancelled() {
                // Cancellation still goes through onLoaded so the loading dialog is dismissed, but
                // isCancelled() is then true and no views are built.
                onLoaded(null);
            }

            protected void onLoaded(Void aVoid) {
                if (!isCancelled()) {
                    // Order matters: initTabViews fills tabViews and the tab fields that
                    // initTabLine colours, and bindTabListeners needs both tabViews and tabLine.
                    initTabViews(view);
                    initTabLine(view);
                    bindTabListeners();
                }
                DialogUtil.dismissLoading();
            }
        }.execute();
    }
    private AsyncTask<Void, Void, Void> loadTask;
    @Override
    public void onDestroy() {
        // Cancelling with interruption stops a load that is still running from building views for
        // a destroyed fragment.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Runs on the background thread and writes to the four shared maps; the UI reads them only
     * after onPostExecute.
     */
    private void loadAdviceData() {
        if(screenMode == 0){
            FocusPatientCache.getFocusPatientSno();
        }else if(1 == screenMode){
            ConsultationCache.getPatientSno();}

        List<AdviceAllBean> advicesLong = new ArrayList<AdviceAllBean>();
        List<AdviceAllBean> advicesTemp = new ArrayList<AdviceAllBean>();

        List<AdviceAllBean> advicesAll = RecordLoader.getInstance().getAdvices(screenMode);
        if(advicesAll!= null && advicesAll.size()>0){
            for(int i=0;i<advicesAll.size();i++){
                // Type "1" is treated as temporary and "2" as long-term; any other type is
                // dropped. For example, types 1, 2 and 5 give one temporary item, one long-term
                // item and one discarded item.
                if("1".equals(advicesAll.get(i).getAdviceType())){
                    advicesTemp.add(advicesAll.get(i));
                }else if("2".equals(advicesAll.get(i).getAdviceType())){
                    advicesLong.add(advicesAll.get(i));
                }
            }
        }

        // Both "all" maps come from the same grouping call, one for each kind.
        Map<String, List<AdviceAllBean>> advicesLongMap = RecordLoader.getInstance().groupAdvicesByTitleDate(advicesLong);
        Map<String, List<AdviceAllBean>> advicesTempMap = RecordLoader.getInstance().groupAdvicesByTitleDate(advicesTemp);

        // copyAdviceMap refills the existing map objects instead of replacing them, so fragments
        // created from these fields keep the same map instances.
        copyAdviceMap(advicesLongMap,allLongAdvice);
        copyAdviceMap(advicesTempMap,allTempAdvice);

        // Today's date in device local time, in the yyyy-MM-dd form passed to the date filters.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        // The today filters get new objects built with AdviceAllBean's copy constructor, not the
        // instances held in the "all" maps.
        List<AdviceAllBean> copiedLongAdvices = new ArrayList<>();
        for (AdviceAllBean advice : advicesLong) {
            copiedLongAdvices.add(new AdviceAllBean(advice));
        }
        List<AdviceAllBean> copiedTempAdvices = new ArrayList<>();
        for (AdviceAllBean advice : advicesTemp) {
            copiedTempAdvices.add(new AdviceAllBean(advice));
        }

        // Long-term and temporary items use different filters for today: filterAdvicesByTitle for
        // long-term and getActiveAdviceGroups for temporary.
        Map<String, List<AdviceAllBean>> todayLongMap = RecordLoader.getInstance().filterAdvicesByTitle(currentDate, copiedLongAdvices);
        Map<String, List<AdviceAllBean>> todayTempMap = RecordLoader.getInstance().getActiveAdviceGroups(currentDate, copiedTempAdvices);

        copyAdviceMap(todayLongMap,todayLongAdvice);
        copyAdviceMap(todayTempMap,todayTempAdvice);
    }

    /**
     * Always clears the target first, so a null or empty source leaves an empty map rather than
     * stale data.
     */
    private void copyAdviceMap(Map<String, List<AdviceAllBean>> source,Map<String, List<AdviceAllBean>> target){
        target.clear();
        if(source != null && source.size()>0){
            target.putAll(source);
        }
    }



    private void initTabLine(View view) {
        tabLine = view.findViewById(R.id.doctor_advice_tab_line);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division happens before the float conversion: a 1080 px width gives 270, and
        // 1081 px also gives 270.
        tabWidth = dm.widthPixels / 4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        params.width = (int) tabWidth;
        tabLine.setLayoutParams(params);
        resetTabColors();
        // Page 0 (all temporary) is shown first, so its tab starts highlighted without waiting for
        // onPageSelected.
        UiHelper.setTextColorRes(allTempAdviceTab, R.color.common_font_blue);
    }

    private void resetTabColors() {
        for (TextView tabView : tabViews) {
            UiHelper.setTextColorRes(tabView, R.color.common_font_black);
        }
    }

    private void initTabViews(final View view) {
        allTempAdviceTab = (TextView) view.findViewById(R.id.tv_all_temp_advice_tab);
        todayTempAdviceTab = (TextView) view.findViewById(R.id.tv_today_temp_advice_tab);
        todayLongAdviceTab = (TextView) view.findViewById(R.id.tv_today_long_advice_tab);
        allLongAdviceTab = (TextView) view.findViewById(R.id.tv_all_long_advice_tab);

        // Cleared because a reload calls this again, and otherwise the tabs would be duplicated
        // and the indices shifted.
        tabViews.clear();
        tabViews.add(allTempAdviceTab);
        tabViews.add(todayTempAdviceTab);
        tabViews.add(allLongAdviceTab);
        tabViews.add(todayLongAdviceTab);


        // Each load creates new page fragments that all use the same class and differ only in the
        // map they receive.
        allLongFragment = TabAdviceAllLongFragment.newInstance(allLongAdvice);
        todayLongFragment = TabAdviceAllLongFragment.newInstance(todayLongAdvice);
        allTempFragment = TabAdviceAllLongFragment.newInstance(allTempAdvice);
        todayTempFragment = TabAdviceAllLongFragment.newInstance(todayTempAdvice);


        fragments.clear();

        fragments.add(allTempFragment);
        fragments.add(todayTempFragment);
        fragments.add(allLongFragment);
        fragments.add(todayLongFragment);

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);

    }

    private void initViewPager(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.doctor_advice_viewpager);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(0);
    }

    private void bindTabListeners() {
        for (int i = 0; i < tabViews.size(); i++) {
            final int j = i;
            // Switches without animation; the resulting onPageSelected call recolours the tabs and
            // logs the statistic.
            tabViews.get(i).setOnClickListener(v -> viewPager.setCurrentItem(j, false));
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();
                // Position plus fractional offset, times tab width: on page 1, halfway to page 2,
                // with tabWidth 270, the margin is 405.
                layoutParams.leftMargin = (int) ((position + positionOffset) * tabWidth);
                tabLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                resetTabColors();
                // Clicks and swipes both go through this path, so exactly one tab is blue after
                // any page change.
                UiHelper.setTextColorRes(tabViews.get(position), R.color.common_font_blue);
                logTabStatistics(position);
            }
        });
    }

    private void logTabStatistics(int position) {
        // Positions 0 to 3 each record their own operation code; any other position records
        // nothing.
        switch (position) {
            case 0:
                UserBehaviorRecorder.recordOperation(33);
                break;
            case 1:
                UserBehaviorRecorder.recordOperation(34);
                break;
            case 2:
                UserBehaviorRecorder.recordOperation(35);
                break;
            case 3:
                UserBehaviorRecorder.recordOperation(36);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            // Registered while resumed and removed in onPause, so the activity calls onScreenTask
            // only while this fragment is in the foreground.
            mainActivity.taskListeners.add(this);
        } else {
            Logger.logInfo("HoloMedicalDoctorAdviceFragment onResume()  consultationMedicalMainActivity is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainActivity != null) {
            mainActivity.taskListeners.remove(this);
        } else {
            Logger.logInfo("HoloMedicalDoctorAdviceFragment onPause() consultationMedicalMainActivity is null");
        }

    }

    @Override
    public void onScreenTask(ScreenTask screenTask) {
        Logger.logInfo("HoloMedicalDoctorAdviceFragment :" + screenTask.toString());
    }

}
