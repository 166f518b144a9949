/*
 * Shows a list of nursing-document pages for one patient and opens the tapped page in
 * X5WebViewActivity. On every resume it reads orgCode, patientSno and bqId from the launching
 * intent and maps orgCode to an orgType. For orgType 0 or 1 it first fetches data through
 * CdrApi.getUrlParam, then buildPages turns the stored state into NurseBean rows. The fields
 * orgType, serverBeans, patientId and pageBeans carry state between the fetch callback, buildPages
 * and the item click handler, so buildPages must run after the fetch result is stored.
 */
package com.elviro.annetconsultation.activity.nurse;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.NurseAdapter;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the back icon and its own item listener for the list.
 */
public class NurseActivity extends MVPBaseActivity<NurseView, NursePresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, NurseView {

    private ListView listView;
    private NurseAdapter adapter;
    /**
     * Rows currently shown. buildPages replaces this list and onItemClick indexes into it, so it
     * must stay the same list that was handed to the adapter.
     */
    private List<NurseBean> pageBeans = new ArrayList<>();
    /**
     * Nurse records parsed from the fetch result. It is filled only for orgType 0 and read by
     * buildPages.
     */
    private List<NurseBean> serverBeans = new ArrayList<>();
    /**
     * -1 means the org code was missing or matched none of the three known codes, and then no rows
     * are built. The values 0, 1 and 2 each select one branch of buildPages.
     */
    private int orgType = -1;
    private String patientSno = "";
    /**
     * Ward id from the intent, used only in the orgType 2 record URLs.
     */
    private String bqId = "";
    /**
     * Filled from the fetch result for orgType 1. An empty value makes buildPages show nothing.
     */
    private String patientId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pathology);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not only in onCreate, refetches and rebuilds the list each time
        // the user comes back, for example from a web page.
        loadData();
    }

    private void initView() {
        // The header fields used below (headBar, backIcon, rightIcon, titleText) are inherited
        // from the base activity.
        super.initViews();

        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.nurse_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        listView = findViewById(R.id.tv_web_list);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        Intent intent = getIntent();
        // Without an intent nothing is loaded, and the list keeps whatever it showed before.
        if (intent == null) {
            Logger.logInfo(NursePresenter.class, "initData ---- intent == null");
            return;
        }
        String orgCode = intent.getStringExtra("orgCode");
        // A missing extra leaves these fields null. Java then writes the text "null" into the URLs
        // built from them.
        patientSno = intent.getStringExtra("patientSno");
        bqId = intent.getStringExtra("bqId");

        // orgCode maps to orgType: one code gives 0, one gives 1 and one gives 2. Any other value
        // leaves orgType unchanged, which is -1 on the first load.
        if (!CommonUtil.isEmpty(orgCode)) {
            if ("12440000455350680K".equals(orgCode)) {
                orgType = 0;
            } else if ("SZLHRM".equals(orgCode)) {
                orgType = 2;
            } else if ("LHFYBJ".equals(orgCode)) {
                orgType = 1;
            }
        }

        // Only types 0 and 1 need server data before pages can be built. Type 2 builds its URLs
        // from the intent extras alone, and -1 just clears the list.
        if (orgType == 0 || orgType == 1) {
            DialogUtil.showLoadingDialog(NurseActivity.this);
            CdrApi.getUrlParam(orgCode, patientSno, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // The dialog is dismissed in both callbacks, so a failed call does not leave
                    // it showing.
                    DialogUtil.dismissLoadingDialog();
                    if (orgType == 0) {
                        // Type 0 turns the whole reply into records, one per row. Type 1 needs
                        // only the patient id from it.
                        serverBeans = XmlUtil.parseNurses(result.toString());
                    } else if (orgType == 1) {
                        patientId = XmlUtil.parsePatientId(result.toString());
                    }
                    // The list is rebuilt only on success; onMessage leaves it as it was.
                    buildPages();
                }

                @Override
                public void onMessage(String message) {
                    DialogUtil.dismissLoadingDialog();
                }
            });
        } else {
            buildPages();
        }
    }

    /**
     * Rebuilds the page list from scratch. pageBeans is replaced and the ListView cleared first,
     * so every early return leaves both empty.
     */
    private void buildPages() {
        pageBeans = new ArrayList<>();
        listView.setAdapter(null);
        if (orgType == -1) {
            return;
        }
        if (orgType == 0) {
            // With no parsed records the list stays empty.
            if (serverBeans.size() == 0) {
                return;
            }
            NurseBean pageBean = new NurseBean();
            for (NurseBean serverBean : serverBeans) {
                pageBean = new NurseBean();
                // Each record's inpatient id, record id and Out value fill the three positional
                // slots of the editor page URL, in that order.
                String url = String.format("http://203.0.113.10:9673/MasterPage/WebEditorControl.aspx?inpatientID=%1$s&recordID=%2$s&Out=%3$s",
                        serverBean.getInpatientID(), serverBean.getRecordID(), serverBean.getOut());
                String title = serverBean.getTitle();
                pageBean.setUrl(url);
                pageBean.setTitle(title);
                pageBean.setWebTitle(title);
                // Group id "50079" gets icon "1" and "50077" gets icon "2". Any other group leaves
                // the icon unset.
                if (serverBean.getGroupId().equals("50079")) {
                    pageBean.setIcon("1");
                } else if (serverBean.getGroupId().equals("50077")) {
                    pageBean.setIcon("2");
                }
                pageBeans.add(pageBean);
            }
        } else if (orgType == 2) {
            // Type 2 always yields exactly three rows, titled from string resources, with icons
            // "1", "2" and "3". All three URLs use patientSno, and the two record URLs also use
            // bqId.
            NurseBean temperatureBean = new NurseBean();
            String urlWenDu = "http://203.0.113.20:8084/web.tiwendan.chart/main?bingrenid=" + patientSno;
            String nameWenDu = CommonUtil.getStringRes(R.string.title_temperature_str);
            temperatureBean.setUrl(urlWenDu);
            temperatureBean.setTitle(nameWenDu);
            temperatureBean.setWebTitle(nameWenDu);
            temperatureBean.setIcon("1");
            pageBeans.add(temperatureBean);

            NurseBean nurseRecordBean = new NurseBean();
            // For example, patientSno "A1" and bqId "B2" give the query brID=A1&bqID=B2.
            String urlNurseRecord = String.format("http://203.0.113.20:8084/web.hljld.grid/hljl?brID=%1$s&bqID=%2$s", patientSno, bqId);
            String nameNurseRecord = CommonUtil.getStringRes(R.string.title_nurse_record);
            nurseRecordBean.setUrl(urlNurseRecord);
            nurseRecordBean.setTitle(nameNurseRecord);
            nurseRecordBean.setWebTitle(nameNurseRecord);
            nurseRecordBean.setIcon("2");
            pageBeans.add(nurseRecordBean);

            NurseBean nurseFirstBean = new NurseBean();
            String urlNurseFirstRecord = String.format("http://203.0.113.20:8084/web.hljld.grid/schljl?brID=%1$s&bqID=%2$s", patientSno, bqId);
            String nameNurseFirstRecord = CommonUtil.getStringRes(R.string.title_first_nurse_record);
            nurseFirstBean.setUrl(urlNurseFirstRecord);
            nurseFirstBean.setTitle(nameNurseFirstRecord);
            nurseFirstBean.setIcon("3");
            nurseFirstBean.setWebTitle(nameNurseFirstRecord);
            pageBeans.add(nurseFirstBean);
        } else if (orgType == 1) {
            // Type 1 needs the patient id from the fetch; without it the list stays empty.
            if (CommonUtil.isEmpty(patientId)) {
                return;
            }
            // Type 1 yields eight rows with hard-coded titles, and each URL ends in bingrenid=
            // followed by patientId. Only this first row has icon "1"; the other seven use "2".
            NurseBean temperatureBean = new NurseBean();
            String urlWenDu = "http://203.0.113.20:8979/web.tiwendan.chart/main?bingrenid=" + patientId;
            String nameWenDu = "体温单";
            temperatureBean.setUrl(urlWenDu);
            temperatureBean.setTitle(nameWenDu);
            temperatureBean.setWebTitle(nameWenDu);
            temperatureBean.setIcon("1");
            pageBeans.add(temperatureBean);

            NurseBean nurseFirstBean = new NurseBean();
            String urlNurseFirstRecord = "http://203.0.113.20:8979/web.schljld_xsek.Schljld_xsek/hljld_xsek?bingrenid=" + patientId;
            String nameNurseFirstRecord = "新生儿入院评估单";
            nurseFirstBean.setUrl(urlNurseFirstRecord);
            nurseFirstBean.setTitle(nameNurseFirstRecord);
            nurseFirstBean.setWebTitle(nameNurseFirstRecord);
            nurseFirstBean.setIcon("2");
            pageBeans.add(nurseFirstBean);

            NurseBean nurseRecordFirstBean = new NurseBean();
            String urlRecordFirstBean = "http://203.0.113.20:8979/web.hulijiludan_chinamobile.Hljld_XSEK/hljld_xsek_table?bingrenid=" + patientId;
            String nameRecordFirstBean = "新生儿护理记录单";
            nurseRecordFirstBean.setUrl(urlRecordFirstBean);
            nurseRecordFirstBean.setTitle(nameRecordFirstBean);
            nurseRecordFirstBean.setWebTitle(nameRecordFirstBean);
            nurseRecordFirstBean.setIcon("2");
            pageBeans.add(nurseRecordFirstBean);

            NurseBean nurseRecordKeBean = new NurseBean();
            String urlRecordKeBean = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableXSEK?bingrenid=" + patientId;
            String nameRecordKeBean = "儿科入院评估单";
            nurseRecordKeBean.setUrl(urlRecordKeBean);
            nurseRecordKeBean.setTitle(nameRecordKeBean);
            nurseRecordKeBean.setWebTitle(nameRecordKeBean);
            nurseRecordKeBean.setIcon("2");
            pageBeans.add(nurseRecordKeBean);

            NurseBean nurseRecordkangBean = new NurseBean();
            String urlRecordkangBean = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableEK?bingrenid=" + patientId;
            String nameRecordkangBean = "儿康入院评估单";
            nurseRecordkangBean.setUrl(urlRecordkangBean);
            nurseRecordkangBean.setTitle(nameRecordkangBean);
            nurseRecordkangBean.setWebTitle(nameRecordkangBean);
            nurseRecordkangBean.setIcon("2");
            pageBeans.add(nurseRecordkangBean);

            NurseBean nurseRecordfuBean = new NurseBean();
            String urlRecordfuBean = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableFK?bingrenid=" + patientId;
            String nameRecordfuBean = "妇科入院评估单";
            nurseRecordfuBean.setUrl(urlRecordfuBean);
            nurseRecordfuBean.setTitle(nameRecordfuBean);
            nurseRecordfuBean.setWebTitle(nameRecordfuBean);
            nurseRecordfuBean.setIcon("2");
            pageBeans.add(nurseRecordfuBean);

            NurseBean nurseRecordchanBean = new NurseBean();
            String urlRecordchanBean = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/fy_Hljl_tableCK?bingrenid=" + patientId;
            String nameRecordchanBean = "产科入院评估单";
            nurseRecordchanBean.setUrl(urlRecordchanBean);
            nurseRecordchanBean.setTitle(nameRecordchanBean);
            nurseRecordchanBean.setWebTitle(nameRecordchanBean);
            nurseRecordchanBean.setIcon("2");
            pageBeans.add(nurseRecordchanBean);

            NurseBean nurseRecordAllBean = new NurseBean();
            String urlRecordAllBean = "http://203.0.113.20:8979/web.hulijiludan_chinamobile.Hljld_NWK/hljld_nwk_table?bingrenid=" + patientId;
            String nameRecordAllBean = "护理记录单";
            nurseRecordAllBean.setUrl(urlRecordAllBean);
            nurseRecordAllBean.setTitle(nameRecordAllBean);
            nurseRecordAllBean.setWebTitle(nameRecordAllBean);
            nurseRecordAllBean.setIcon("2");
            pageBeans.add(nurseRecordAllBean);
        }
        // A new adapter is created on each rebuild, over the same pageBeans list that onItemClick
        // reads, so row positions match list indices.
        adapter = new NurseAdapter(this, pageBeans, R.layout.item_nurse);
        listView.setAdapter(adapter);
        adapter.setItems(pageBeans);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped row's URL and title are passed to the web view screen; webTitle is not
        // passed.
        NurseBean nurseBean = pageBeans.get(i);
        X5WebViewActivity.start(this, nurseBean.getUrl(), nurseBean.getTitle());
    }
}
