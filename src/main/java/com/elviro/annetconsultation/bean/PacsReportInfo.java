/*
 * Fills and controls one PACS examination report view, either as native text fields or as a page
 * loaded into a WebView. initReport looks up the text views and then calls setReportData.
 * initWebReport sets up the WebView, switches the instance into web mode and calls setReportData,
 * which from then on only loads a page. In text mode the patient header comes from
 * ConsultationCache, FocusPatientCache or the report itself depending on the consultation mode,
 * and a double tap on the report area toggles larger text in the conclusion views.
 * setReportViewVisibility acts on the container found by either init method and cleanPacsReport
 * only on the text area found by initReport; both do nothing while their view is still null.
 */
package com.elviro.annetconsultation.bean;

import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pacs检查报告
 */
public class PacsReportInfo {

    /**
     * Tappable text-report area: setReportData makes it visible and attaches the double-tap
     * listener, and cleanPacsReport makes it invisible; it stays null unless initReport has run.
     */
    private LinearLayout mReport_content;
    /**
     * 上次点击的时间
     */
    private long mFirstClickTime = 0;

    /**
     * 返回上次点击事件的时间
     * 用于800毫秒内连续点击两次事件
     *
     * @return 上次点击的时间
     */
    public final long getFirstClickTime() {
        // Same timestamp the double-tap listener reads and writes; 0 means no first tap is
        // pending.
        return mFirstClickTime;
    }

    /**
     * Lets a caller seed or reset the pending-tap timestamp; storing the current time makes the
     * next tap within 800 ms count as the second of a double tap, and storing 0 cancels a pending
     * one.
     */
    public final void setFirstClickTime(long _anFirstClickTime) {
        mFirstClickTime = _anFirstClickTime;
    }

    /**
     * 报告大文字模式
     */
    private boolean mIsReportTextSizeInBigMode = false;
    /**
     * Outer report container found by both init methods; setReportViewVisibility shows or removes
     * it and redraws the watermark on it.
     */
    private View mReportView;
    /**
     * Sizes passed to TextView.setTextSize, which reads them as scaled pixels: 14 is the normal
     * size of the conclusion views and 24 the enlarged size after a double tap.
     */
    private int mnTextsize_pacs_body = 14;
    private int mnTextsize_pacs_bigtext = 24;
    /**
     * Header and body views of the text report, looked up by initReport; setReportData writes them
     * without null checks, so the text branch must not run before initReport.
     */
    private TextView tv_pacs_report_title, tv_pacs_report_id,
            tv_pacs_report_hospital, tv_pacs_report_patient_name,
            tv_pacs_report_patient_sex, tv_pacs_report_patient_age,
            tv_pacs_report_apply_dept, tv_pacs_report_check_part,
            tv_pacs_report_check_date, tv_pacs_report_image_conclusion,
            tv_pacs_report_check_conclusion, tv_pacs_report_report_doctor_name,
            tv_pacs_report_report_date, tv_pacs_report_verify_doctor_name,
            tv_pacs_report_verify_date, tv_pacs_report_check_conclusion_name;

    /**
     * Only its text size is changed, always together with the other conclusion views.
     */
    private TextView tv_pacs_report_image_conclusion_name;

    /**
     * setReportData picks the patient header source by this value: 1, 0, 3 or 4, and 5 each have a
     * branch, and any other value leaves those four header views as they were.
     */
    private int mnConsultationMode;
    private Context mContext;
    /**
     * Report last shown in text mode; setReportData overwrites it on each call, also with null.
     */
    private PACSDetailedBean mDetailedReport;
    /**
     * Set by getBaseInfo to the first report of the last group it reads.
     */
    private PACSDetailedBean pacsDetailedBean;
    /**
     * Report groups from RecordLoader, fetched again by getBaseInfo on every text-mode fill in
     * modes 3 and 4.
     */
    private Map<String, List<PACSDetailedBean>> pacsReportData;
    //检查详情，检验详情
    private LinearLayout mreport_content_text;
    private WebView report_webview;
    /**
     * Once initWebReport sets this it is never cleared, so every later setReportData call on this
     * instance takes the WebView branch, even one made through initReport.
     */
    private boolean isWebPeport = false;
    private WebSettings mWebSettings;

    /**
     * 设置报告视图是否可见
     *
     * @param _abVisible 是否设置可见
     */
    public final void setReportViewVisibility(boolean _abVisible) {
        // The watermark is applied on every call, whether the view is being shown or hidden, using
        // the hospital description selected in SessionCache.
        if (null != mReportView) {
            mReportView.setVisibility(_abVisible ? View.VISIBLE : View.GONE);
            EmrTextSizeHelper emrTextSizeHelper = new EmrTextSizeHelper();
            emrTextSizeHelper.applyWatermark(mContext, mReportView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
        }
    }

    /**
     * 初始化文字报告视图并填充数据
     */
    public String initReport(PACSDetailedBean mDetailedReport, View rootView, Context context, int nConsultationMode) {

        // Context and mode are stored first because setReportData reads the mode when it fills the
        // patient header. The parameter mDetailedReport shadows the field of the same name;
        // setReportData assigns the field from it.
        this.mContext = context;
        this.mnConsultationMode = nConsultationMode;


        //报告内容
        mReportView = rootView.findViewById(R.id.report_image_container);
        // Receives the double-tap listener; cleanPacsReport hides it and the next setReportData
        // shows it again.
        mReport_content = rootView.findViewById(R.id.report_content);
        //标题
        tv_pacs_report_title = (TextView) rootView.findViewById(R.id.tv_pacs_report_title);
        //检查号
        tv_pacs_report_id = (TextView) rootView.findViewById(R.id.tv_pacs_report_id);
        //院区
        tv_pacs_report_hospital = (TextView) rootView.findViewById(R.id.tv_pacs_report_hospital);
        //患者姓名
        tv_pacs_report_patient_name = (TextView) rootView.findViewById(R.id.tv_pacs_report_patient_name);
        //患者性别
        tv_pacs_report_patient_sex = (TextView) rootView.findViewById(R.id.tv_pacs_report_patient_sex);
        //患者年龄
        tv_pacs_report_patient_age = (TextView) rootView.findViewById(R.id.tv_pacs_report_patient_age);
        //申请科室
        tv_pacs_report_apply_dept = (TextView) rootView.findViewById(R.id.tv_pacs_report_apply_dept);
        //检查部位
        tv_pacs_report_check_part = (TextView) rootView.findViewById(R.id.tv_pacs_report_check_part);
        //检查日期
        tv_pacs_report_check_date = (TextView) rootView.findViewById(R.id.tv_pacs_report_check_date);
        //图像结论
        tv_pacs_report_image_conclusion = (TextView) rootView.findViewById(R.id.tv_pacs_report_image_conclusion);
        //报告结论
        tv_pacs_report_check_conclusion = (TextView) rootView.findViewById(R.id.tv_pacs_report_check_conclusion);

        //报告医生
        tv_pacs_report_report_doctor_name = (TextView) rootView.findViewById(R.id.tv_pacs_report_report_doctor_name);
        //报告日期
        tv_pacs_report_report_date = (TextView) rootView.findViewById(R.id.tv_pacs_report_report_date);
        //审核医生
        tv_pacs_report_verify_doctor_name = (TextView) rootView.findViewById(R.id.tv_pacs_report_verify_doctor_name);
        //审核日期
        tv_pacs_report_verify_date = (TextView) rootView.findViewById(R.id.tv_pacs_report_verify_date);
        //报告结论
        tv_pacs_report_check_conclusion_name = (TextView) rootView.findViewById(R.id.tv_pacs_report_check_conclusion_name);
        //图像结论
        tv_pacs_report_image_conclusion_name = (TextView) rootView.findViewById(R.id.tv_pacs_report_image_conclusion_name);
        // Returns the modality as the title, for example "MR" for a report with that modality, or
        // an empty string for a null report.
        return setReportData(mDetailedReport);
    }

    /**
     * 初始化网页报告视图并加载报告
     */
    public void initWebReport(PACSDetailedBean mDetailedReport, View rootView, Context context, int nConsultationMode) {
        // A null root view makes the whole call do nothing and leaves the instance in its previous
        // mode.
        if (null != rootView) {
            this.mContext = context;
            this.mnConsultationMode = nConsultationMode;
            isWebPeport = true;
            //报告内容
            mReportView = rootView.findViewById(R.id.report_image_container);
            report_webview = (WebView) rootView.findViewById(R.id.report_webview);
            // Shows the WebView and hides the native text block of the same layout, so only one
            // form of the report is visible.
            report_webview.setVisibility(View.VISIBLE);
            mreport_content_text = rootView.findViewById(R.id.report_content_text);
            mreport_content_text.setVisibility(View.GONE);

            mWebSettings = report_webview.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            mWebSettings.setSupportZoom(true);
            mWebSettings.setBuiltInZoomControls(true);
            // The wide viewport with overview mode lays the page out at its own width and then
            // zooms out to fit the screen; pinch zoom stays on while the on-screen zoom buttons
            // are hidden.
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setDisplayZoomControls(false);
            mWebSettings.setLoadsImagesAutomatically(true);
            mWebSettings.setLoadWithOverviewMode(true);
            // Bypasses the WebView cache, so each load fetches the report again.
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setSupportMultipleWindows(true);


            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setGeolocationEnabled(true);
            mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
            mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // The returned title is dropped; in web mode setReportData returns an empty string
            // anyway.
            setReportData(mDetailedReport);
        }
    }

    /**
     * @param _report 填充报告的bean类
     */
    public String setReportData(PACSDetailedBean _report) {
        // In web mode the report must be non-null and carry both a patient UID and an exam id,
        // from which the page address is built; the title returned is then always empty. In text
        // mode a null report returns an empty title and any other report fills every view and
        // returns its modality.
        String strTitile = "";
        if (isWebPeport && null != report_webview) {
            String phid = _report.getPATIENT_UID();
            String fexamid = _report.getFEXAMID();
            // With either id empty no page can be addressed, so nothing loads and the WebView
            // keeps what it showed before.
            if (CommonUtil.isEmpty(phid) || CommonUtil.isEmpty(fexamid)) return strTitile;
            String portText = "http://203.0.113.10:8866/ris/integration/showReport.action?accession=" + fexamid + "&patientid=" + phid;
            Logger.logInfo("示例医院链接" + portText);
            report_webview.loadUrl(portText);
            // The client is attached after loadUrl. Links followed later open in this same
            // WebView, because the override loads the URL itself and returns true so nothing else
            // handles it.
            report_webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            // Null only when initReport was not used; re-shows the area after cleanPacsReport hid
            // it.
            if (null != mReport_content) {
                mReport_content.setVisibility(View.VISIBLE);
            }
            mDetailedReport = _report;
            // Checked after the assignment, so a null report clears the stored report and returns
            // the empty title with every view unchanged.
            if (mDetailedReport == null) return strTitile;
            // Exam id, department, part, time, image description and exam description are trimmed
            // further down, so their getters must not return null, and the dept code checked next
            // must not be null either.
            strTitile = mDetailedReport.getFEXAM_MODALITY();

            //标题  检查项目  诊断报告
            tv_pacs_report_title.setText(strTitile + "  诊断报告");
            //如果是畅会议情况下,不显示患者相关信息
            if (!_report.getFEXAM_DEPT_CODE().startsWith("meetingDept")) {
                //院区
                //患者姓名
                //患者性别
                //患者年龄
                if (1 == mnConsultationMode) {
                    // Mode 1 takes the header from ConsultationCache; gender "1" shows 男 and any
                    // other value, null included, shows 女.
                    tv_pacs_report_hospital.setText(ConsultationCache.getPatientHospital());
                    tv_pacs_report_patient_name.setText("患者姓名：" + ConsultationCache.getPatientName());
                    tv_pacs_report_patient_sex.setText("患者性别："
                            + ("1".equals(ConsultationCache.getPatientGender())
                            ? "男" : "女"));
                    tv_pacs_report_patient_age.setText("患者年龄：" + ConsultationCache.getPatientAge());
                } else if (0 == mnConsultationMode) {
                    // Mode 0 reads FocusPatientCache with the same "1" rule for gender.
                    tv_pacs_report_patient_name.setText("患者姓名：" + FocusPatientCache.getPatientName());
                    tv_pacs_report_hospital.setText(FocusPatientCache.getOrgName());
                    tv_pacs_report_patient_sex.setText("患者性别："
                            + ("1".equals(FocusPatientCache.getGender()) ? "男" : "女"));
                    tv_pacs_report_patient_age.setText("患者年龄：" + FocusPatientCache.getAge());
                } else if (4 == mnConsultationMode || 3 == mnConsultationMode) {
                    // Modes 3 and 4 reload the report groups through getBaseInfo first, then take
                    // the header from the report itself.
                    getBaseInfo();
                    tv_pacs_report_patient_name.setText("患者姓名：" + _report.getNAME());
                    tv_pacs_report_hospital.setText(_report.getORGNAME());
                    tv_pacs_report_patient_sex.setText("患者性别："
                            + ("1".equals(_report.getGENDER()) ? "男" : "女"));
                    tv_pacs_report_patient_age.setText("患者年龄：" + _report.getAGE());
                } else if (5 == mnConsultationMode) {
                    // Mode 5 also reads the report, but here gender "0" shows 男 and anything else
                    // shows 女.
                    tv_pacs_report_patient_name.setText("患者姓名：" + _report.getNAME());
                    tv_pacs_report_hospital.setText(_report.getORGNAME());
                    tv_pacs_report_patient_sex.setText("患者性别："
                            + ("0".equals(_report.getGENDER()) ? "男" : "女"));
                    tv_pacs_report_patient_age.setText("患者年龄：" + _report.getAGE());
                }
            } else {
                //院区
                tv_pacs_report_hospital.setText(ConsultationCache.getPatientHospital());
                //患者姓名
                tv_pacs_report_patient_name.setText("患者姓名：");
                //患者性别
                tv_pacs_report_patient_sex.setText("患者性别：");
                //患者年龄
                tv_pacs_report_patient_age.setText("患者年龄：");
            }
            //检查号
            tv_pacs_report_id.setText("检查号：" + mDetailedReport.getFEXAMID().trim());
            //申请科室
            tv_pacs_report_apply_dept.setText("申请科室：" + mDetailedReport.getFSUB_DEPT_NAME().trim());
            //检查部位
            tv_pacs_report_check_part.setText("检查项目：" + mDetailedReport.getFEXAM_PART().trim());
            //检查日期
            tv_pacs_report_check_date.setText("检查日期：" + mDetailedReport.getFEXAM_TIME().trim());

            //图像结论
            tv_pacs_report_image_conclusion.setText("  " + mDetailedReport.getFIMAGE_DESC().trim());
            //报告结论
            tv_pacs_report_check_conclusion.setText("" + mDetailedReport.getFEXAMDESC().trim());
            //报告医生
            tv_pacs_report_report_doctor_name.setText("报告医生：" + mDetailedReport.getFEXAM_REPORTOR());
            //报告日期
            tv_pacs_report_report_date.setText("报告日期：" + mDetailedReport.getFEXAM_REPORT_TIME());
            //审核医生
            tv_pacs_report_verify_doctor_name.setText("审核医生：" + mDetailedReport.getFVERIFY_DOCTOR_NAME());
            //审核日期
            tv_pacs_report_verify_date.setText("审核日期：" + mDetailedReport.getFVERIFY_TIME());

            // 切换字体放大显示的功能
            mReport_content.setOnClickListener(new View.OnClickListener() {
                // Double-tap detector on the report area. Example: taps at t=1000 and t=1500 ms
                // differ by 500, under 800, so the sizes toggle and the timestamp resets to 0; a
                // third tap at t=1700 then differs by 1700 from 0, so it only starts a new pair.
                // Each setReportData call attaches a new listener, but the timestamp and the size
                // flag are fields and carry over between reports.
                @Override
                public void onClick(View v) {
                    long secondClickTime = System.currentTimeMillis();
                    if (secondClickTime - mFirstClickTime < 800) {//800毫秒内连续点击两次
                        // The conclusion views always change together, so one flag describes all
                        // of them.
                        if (!mIsReportTextSizeInBigMode) {
                            //如果非放大模式，都放大显示
                            tv_pacs_report_image_conclusion.setTextSize(mnTextsize_pacs_bigtext);
                            tv_pacs_report_check_conclusion.setTextSize(mnTextsize_pacs_bigtext);
                            tv_pacs_report_check_conclusion_name.setTextSize(mnTextsize_pacs_bigtext);
                            tv_pacs_report_image_conclusion_name.setTextSize(mnTextsize_pacs_bigtext);
                            mIsReportTextSizeInBigMode = true;
                        } else {
                            //如果是放大模式，都恢复小字模式
                            tv_pacs_report_image_conclusion.setTextSize(mnTextsize_pacs_body);
                            tv_pacs_report_check_conclusion.setTextSize(mnTextsize_pacs_body);
                            tv_pacs_report_check_conclusion_name.setTextSize(mnTextsize_pacs_body);
                            tv_pacs_report_image_conclusion_name.setTextSize(mnTextsize_pacs_body);
                            mIsReportTextSizeInBigMode = false;
                        }
                        mFirstClickTime = 0;

                    } else {//超过800毫秒，记为第一次点击
                        // A slow tap, or the first one ever since the field starts at 0, is
                        // recorded as the first of a possible pair.
                        mFirstClickTime = secondClickTime;
                    }
                }
            });
        }
        return strTitile;
    }

    /**
     * 读取检查报告数据，取最后一组中的第一条报告
     */
    private void getBaseInfo() {

        // Fetches the groups with the argument 3, logs every key and keeps the list of the last
        // entry in the map's iteration order, then stores that list's first report. The map must
        // not be null, and that last list must hold at least one report, since get(0) on an empty
        // list throws.
        pacsReportData = RecordLoader.getInstance().getPacsDetailsByModality(3);

        Set<Map.Entry<String, List<PACSDetailedBean>>> set = pacsReportData.entrySet();
        List<PACSDetailedBean> list = null;
        for (Map.Entry<String, List<PACSDetailedBean>> entry : set) {
            Logger.logInfo(entry.getKey());
            list = entry.getValue();
        }
        // An empty map leaves list null, so the previously stored report stays.
        if (list != null)
            pacsDetailedBean = list.get(0);


    }

    /**
     * 隐藏报告内容
     */
    public void cleanPacsReport() {
        // INVISIBLE keeps the area's layout space, unlike the GONE used by
        // setReportViewVisibility; nothing happens while the area is null, as it is when only
        // initWebReport has run.
        if (null != mReport_content) {
            mReport_content.setVisibility(View.INVISIBLE);
        }
    }
}
