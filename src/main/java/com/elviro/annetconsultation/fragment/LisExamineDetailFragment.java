/*
 * Shows one patient's lab reports as a swipeable pager, with one page per report time and each
 * page listing that report's items. Arguments supply the report list, the selected time, an
 * exception-only flag and a mode that picks which session cache supplies the patient header and
 * the CDS version. At version 2.1 or above, the list is filled in the background from a CDS lab
 * request before the pager is built; below that, the passed list is shown at once.
 * currentPosition, currentTimeBean and totalCount are shared by the page listener, the arrow
 * buttons and the counters, and the pager adapter reads timeBeans directly.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ExamineLineChartActivity;
import com.elviro.annetconsultation.adapter.ExamineDetailAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验检查报告详情
 */

public class LisExamineDetailFragment extends ConsultationMedicalBaseFragment implements View.OnClickListener {

    /**
     * Header views are bound in initHeaderViews from the shared base-header layout; only some of
     * them are configured afterwards in initViews.
     */
    protected View headerLayout;
    protected View headerOptionLayout;
    protected ImageView headerOptionIcon;
    protected ImageView backIcon;
    protected LinearLayout titleLayout;
    protected TextView headerTitle;
    protected TextView headerOptionTitle;
    protected ImageView rightIcon;
    protected TextView rightText;
    protected ImageView refreshIcon;
    protected View emrSummaryLayout;
    protected TextView emrTitle;
    protected TextView patientNameText;
    protected TextView patientBedIdText;
    protected TextView patientAgeText;

    private View rootView;
    private TextView examineTypeText;
    private TextView examineTimesText;
    private TextView examineTimeText;
    private TextView currentIndexText;
    private TextView dataCountText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager examinePager;
    /**
     * Reports in display order. The pager adapter reads this list for its page count and content,
     * so it must be final before setupViewPager creates the adapter.
     */
    private List<LisTimeBean> timeBeans;
    private ExamineDetailPagerAdapter pagerAdapter;
    private ListView itemListView;
    private ExamineDetailAdapter itemAdapter;
    /**
     * Starts as an empty bean in loadArguments so the info line always has a bean; replaced when a
     * page is selected.
     */
    private LisTimeBean currentTimeBean;
    /**
     * Page count shown to the user and the upper bound for the right arrow; set from
     * timeBeans.size() in either load path.
     */
    private int totalCount;
    /**
     * When true, pages keep only items flagged as exceptions, and item clicks do not open charts.
     */
    private boolean showExceptionOnly = false;
    /**
     * CDS version read from the session or consultation cache; 2.1 or more selects the network
     * load path.
     */
    private double version = 1.0;
    private String labTime;
    private String labName;
    private Context context;
    /**
     * Zero-based index of the shown page; the counters display it plus one.
     */
    private int currentPosition = 0;
    /**
     * 0 reads the version and patient from the session and focus-patient caches, and 1 reads both
     * from the consultation cache. Any other value still reads the consultation version but leaves
     * the patient header unfilled.
     */
    private int consultationMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lis_examine_detail_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = this.getActivity();
        // Views must be bound before loadArguments, which may call setupViewPager directly and use
        // examinePager.
        initViews();
        loadArguments();

    }

    /**
     * Turns the shared header into an EMR summary bar with only the back button active, then binds
     * the pager, counters and arrows. The fragment is the click listener for back and both arrows.
     */
    private void initViews() {
        initHeaderViews();
        headerLayout.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.GONE);
        emrSummaryLayout.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(emrTitle, CommonUtil.getStringRes(R.string.tab_homepage_flask));
        backIcon.setOnClickListener(this);

        examineTypeText = (TextView) rootView.findViewById(R.id.tv_examine_type);
        examineTimesText = (TextView) rootView.findViewById(R.id.tv_examine_times);
        examineTimeText = (TextView) rootView.findViewById(R.id.tv_examine_time);
        currentIndexText = (TextView) rootView.findViewById(R.id.tv_current_index);
        dataCountText = (TextView) rootView.findViewById(R.id.tv_examine_data_count);
        leftArrow = (ImageView) rootView.findViewById(R.id.iv_examine_detail_left);
        rightArrow = (ImageView) rootView.findViewById(R.id.iv_examine_detail_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        examinePager = (ViewPager) rootView.findViewById(R.id.vp_lis_examine_detail);
    }

    private void initHeaderViews() {
        headerLayout = rootView.findViewById(R.id.ll_basehead);
        headerOptionLayout = rootView.findViewById(R.id.ll_basehead_title_option);
        headerOptionIcon = (ImageView) rootView.findViewById(R.id.iv_basehead_option);
        backIcon = (ImageView) rootView.findViewById(R.id.iv_basehead_back);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_basehead_title);
        headerTitle = (TextView) rootView.findViewById(R.id.tv_basehead_title);
        headerOptionTitle = (TextView) rootView.findViewById(R.id.tv_basehead_option_title);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_basehead_right);
        rightText = (TextView) rootView.findViewById(R.id.tv_basehead_right_text);
        refreshIcon = (ImageView) rootView.findViewById(R.id.iv_basehead_refresh);
        emrSummaryLayout = rootView.findViewById(R.id.ll_basehead_emr_summary);
        emrTitle = (TextView) rootView.findViewById(R.id.tv_basehead_emr_title);
        patientNameText = (TextView) rootView.findViewById(R.id.tv_basehead_patient_name);
        patientBedIdText = (TextView) rootView.findViewById(R.id.tv_basehead_patient_bedId);
        patientAgeText = (TextView) rootView.findViewById(R.id.tv_basehead_patient_age);
    }

    private void loadArguments() {
        // Placeholder so showExamineInfo and the type label have a bean even if no list arrives.
        currentTimeBean = new LisTimeBean();
        Bundle arguments = this.getArguments();
        // With no arguments, nothing loads and the pager is left without an adapter.
        if (arguments != null) {
            timeBeans = (List<LisTimeBean>) arguments.getSerializable("lisTimeBeans");
            showExceptionOnly = arguments.getBoolean("isException", false);
            labName = arguments.getString("strLabName", "");
            labTime = arguments.getString("strLabTime", "");
            consultationMode = arguments.getInt("consultationMode", 0);

            if (consultationMode == 0) {
                version = SessionCache.getCdsVersion();
            } else {
                version = ConsultationCache.getCdsVersion();
            }

            // Example: a cache version of 2.0 takes the else branch and shows the passed list,
            // while 2.1 refetches first.
            if (version >= 2.1) {
                loadDataAsync();
            } else {
                if (timeBeans != null && timeBeans.size() > 0) {
                    totalCount = timeBeans.size();
                    // Without a currentPosition argument, the last report is shown; five reports
                    // give index 4.
                    currentPosition = arguments.getInt("currentPosition", timeBeans.size() - 1);
                    currentTimeBean = timeBeans.get(currentPosition);
                }
                // Called even for an empty list, so the page listener is still attached.
                setupViewPager();
            }

            if (consultationMode == 0) {
                // The patient label is the focus patient's sno in mode 0 and the consultation
                // patient name in mode 1. It is trimmed only when CommonUtil.isEmpty reports
                // content.
                String sno = FocusPatientCache.getFocusPatientSno();
                if (!CommonUtil.isEmpty(sno)) {
                    sno = sno.trim();
                }
                UiHelper.setTextViewValue(patientNameText, sno);
                UiHelper.setBedNameText(patientBedIdText, FocusPatientCache.getBedNo());
                UiHelper.setTextViewValue(patientAgeText, FocusPatientCache.getAge());
            } else if (1 == consultationMode) {
                String name = ConsultationCache.getPatientName();
                if (!CommonUtil.isEmpty(name)) {
                    name = name.trim();
                }
                UiHelper.setTextViewValue(patientNameText, name);
                UiHelper.setBedNameText(patientBedIdText, ConsultationCache.getBedNo());
                UiHelper.setTextViewValue(patientAgeText, ConsultationCache.getPatientAge());
            }
        }
    }

    private void setupViewPager() {
        if (timeBeans != null && timeBeans.size() > 0) {
            // Keeps two pages alive on each side of the current one, so up to five page lists can
            // exist at a time.
            examinePager.setOffscreenPageLimit(2);
            if (pagerAdapter == null) {
                pagerAdapter = new ExamineDetailPagerAdapter(context);
                examinePager.setAdapter(pagerAdapter);
            }
            // Reading the item back keeps currentPosition equal to the index the pager actually
            // accepted, because the pager clamps indexes outside its range.
            examinePager.setCurrentItem(currentPosition);
            currentPosition = examinePager.getCurrentItem();
            showExamineInfo(currentTimeBean);
            // The type label is set only here, from the bean selected when the pager is built, and
            // not on each page change.
            UiHelper.setTextViewValue(examineTypeText, currentTimeBean.getExamineType());
        }

        // Swipes and setCurrentItem both end here, which keeps currentPosition and currentTimeBean
        // in step with the visible page.
        examinePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentTimeBean = timeBeans.get(currentPosition);
                showExamineInfo(currentTimeBean);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The counters come from currentPosition and totalCount; only the report time comes from
     * timeBean. Example: the third of seven reports shows index 3 and count 7.
     */
    public void showExamineInfo(LisTimeBean timeBean) {
        UiHelper.setTextViewValue(currentIndexText, Integer.valueOf(currentPosition + 1));
        UiHelper.setTextViewValue(dataCountText, Integer.valueOf(totalCount));
        UiHelper.setTextViewValue(examineTimesText, Integer.valueOf(currentPosition + 1));
        UiHelper.setTextViewValue(examineTimeText, timeBean.getReportTime());
    }

    /**
     * Fetches lab content for labName, merges it into timeBeans through XmlUtil, optionally
     * filters it, then selects the page whose report time equals labTime. The loading dialog stays
     * up for the whole task.
     */
    private void loadDataAsync() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showLoading((BaseActivity_) getAttachedActivity());
            }

            @Override
            protected Object doInBackground(Object... params) {
                CDSRequestResult cdsRequestResult = CdsRequester.getInstance().getLabContent(labName, "", consultationMode);
                // If no list was passed, no result came back or the data is empty, null is
                // returned and the pager is never set up.
                if (timeBeans == null || timeBeans.size() < 1 || cdsRequestResult == null) {
                    return null;
                }
                String data = cdsRequestResult.getData();
                if (!CommonUtil.isEmpty(data)) {
                    timeBeans = XmlUtil.fillLisTimeBeans(data, timeBeans);
                    if (showExceptionOnly) {
                        timeBeans = filterExceptionData(timeBeans);
                    }

                    // totalCount follows the list after any filtering.
                    totalCount = timeBeans.size();
                    currentPosition = 0;
                    // Counts up until a report time equals labTime. Example: with times t1, t2, t3
                    // and labTime t2, the loop stops with currentPosition 1.
                    for (LisTimeBean lisTimeBean : timeBeans) {
                        String tempTime = lisTimeBean.getReportTime();
                        if (tempTime.equals(labTime)) {
                            currentTimeBean = timeBeans.get(currentPosition);
                            break;
                        }
                        currentPosition++;
                    }
                } else {
                    return null;
                }
                return timeBeans;
            }

            @Override
            protected void onPostExecute(Object result) {
                DialogUtil.dismissLoading();
                // The fields were changed on the background thread; views are touched only here,
                // on the UI thread.
                if (result != null && ((List<LisTimeBean>) result).size() >= 1) {
                    setupViewPager();
                }
            }
        }.execute();
    }

    /**
     * Works in two passes. First, each report's items are cut down to those with a non-empty
     * exception flag, and the new item list is set on the caller's beans themselves. Second,
     * reports left with no items are dropped by refilling the same list in place. If no report
     * keeps any item, the list is returned with every report still in it, each with an empty item
     * list. Example: reports with 2, 0 and 1 flagged items become a list of two.
     */
    private List<LisTimeBean> filterExceptionData(List<LisTimeBean> lisTimeBeans) {

        for (LisTimeBean lisTimeBean : lisTimeBeans) {
            List<LisDataBean> lisDataBeans = new ArrayList<>();
            for (LisDataBean lisDataBean : lisTimeBean.getBeans()) {

                if (!CommonUtil.isEmpty(lisDataBean.getIsException())) {
                    lisDataBeans.add(lisDataBean);
                }
            }
            lisTimeBean.setBeans(lisDataBeans);
        }

        List<LisTimeBean> list = new ArrayList<>();
        for (LisTimeBean lisTimeBean : lisTimeBeans) {
            if (lisTimeBean.getBeans().size() >= 1) {
                list.add(lisTimeBean);
            }
        }

        if (list.size() >= 1) {
            lisTimeBeans.clear();
            lisTimeBeans.addAll(list);
        }

        return lisTimeBeans;
    }

    /**
     * Sends a back key press so the host activity's own back handling runs. sendKeyDownUpSync
     * waits until the event is handled, so it runs on its own thread rather than the UI thread.
     */
    public void goBack() {
        Thread regThread = new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logInfo(LisExamineDetailFragment.class, "onBack ---- " + e.getMessage());
                }
            }
        };
        regThread.start();
    }

    @Override
    public void onClick(View v) {
        // Back and both arrows share this handler; the arrows move one page and stop at either end
        // with a toast.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                goBack();
                break;
            case R.id.iv_examine_detail_left:
                Logger.logInfo(LisExamineDetailFragment.class, "左翻页");
                // At index 0 the index stays put and a toast says this is the first report; the
                // setCurrentItem call below then leaves the page unchanged.
                if (currentPosition > 0) {
                    currentPosition--;
                } else if (currentPosition == 0) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.is_first_examine));
                }
                // When the page changes, setCurrentItem fires onPageSelected, which updates
                // currentTimeBean before showExamineInfo runs here.
                examinePager.setCurrentItem(currentPosition);
                currentPosition = examinePager.getCurrentItem();
                showExamineInfo(currentTimeBean);
                break;
            case R.id.iv_examine_detail_right:
                Logger.logInfo(LisExamineDetailFragment.class, "右翻页");
                // Example: with totalCount 4, index 2 moves to 3, and at 3 a toast says this is
                // the last report.
                if (currentPosition < totalCount - 1) {
                    currentPosition++;
                } else if (totalCount - 1 == currentPosition) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.is_last_examine));
                }
                examinePager.setCurrentItem(currentPosition);
                currentPosition = examinePager.getCurrentItem();
                showExamineInfo(currentTimeBean);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one page per report from the fragment's timeBeans, each page being a ListView of that
     * report's items. Pages are added to and removed from the container directly, and the page
     * view itself serves as the key object.
     */
    class ExamineDetailPagerAdapter extends PagerAdapter {

        private Context context;

        public ExamineDetailPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes straight from timeBeans, so the adapter is only created once that
            // list is non-empty.
            return timeBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // itemListView and itemAdapter are reassigned on every page build. They refer to the
            // most recently built page, which is not necessarily the visible one.
            final List<LisDataBean> beans = timeBeans.get(position).getBeans();
            View view = getActivity().getLayoutInflater().inflate(R.layout.lis_examine_detail_list, container, false);
            itemListView = (ListView) view.findViewById(R.id.lv_examine_detail_list);
            itemAdapter = new ExamineDetailAdapter(context, beans, R.layout.item_examine_detail);
            itemListView.setAdapter(itemAdapter);

            // Chart navigation is turned off in exception-only mode.
            if (!showExceptionOnly) {
                itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A position beyond the item list is logged instead of being used as an
                        // index.
                        if (position > beans.size() - 1) {
                            Logger.logInfo(LisExamineDetailFragment.class, "数据异常");
                        } else {
                            LisDataBean lisDataBean = beans.get(position);
                            if (lisDataBean != null) {
                                Intent intent = new Intent(getActivity(), ExamineLineChartActivity.class);

                                // Opens the trend chart only for items with a non-empty English
                                // item name, passing that name as type along with the mode and the
                                // item bean.
                                String type = lisDataBean.getItemEnName();
                                if (!CommonUtil.isEmpty(type)) {
                                    intent.putExtra("type", type);
                                    intent.putExtra("consultationMode", consultationMode);
                                    intent.putExtra("lisDataBean", lisDataBean);
                                    getActivity().startActivity(intent);
                                }
                            }
                        }
                    }
                });
            }

            ((ViewPager) container).addView(view, 0);

            return view;
        }

    }

}
