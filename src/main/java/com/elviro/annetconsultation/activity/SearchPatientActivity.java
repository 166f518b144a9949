/*
 * Searches for patients, either inside the current hospital by name or across all hospitals by one
 * chosen criterion, shows the results in a list and lets the user pick one. Both searches call a
 * native DcmtkJni method on an AsyncTask background thread. The returned XML is parsed on the UI
 * thread into patientList, which the adapter, the item click handler and the history share. The
 * flag isAllHospitalSearch decides which search runs, which cache key holds the last results, and
 * whether the adapter gets a PatientFollowHelper. A picked patient is either returned to the chat
 * screen as an activity result or made the hospital's focus patient, and is then moved to the
 * front of a search history of at most ten entries kept in CacheUtil.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.adapter.PatientListAdapter2;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one search mode at a time; on each search or mode switch the list, the adapter and the
 * visible layouts are replaced rather than updated.
 */
public class SearchPatientActivity extends PatientBaseActivity {

    /**
     * Both the text watcher and performSearch read this field trimmed; the in-hospital search
     * fires from the watcher once the trimmed text has two or more characters.
     */
    private EditText searchInput;

    //全院搜索查询条件选择
    private View selectAllLayout;
    //全院搜索的用来显示查询条件的textview
    private TextView selectAllTip;
    /*
     * 查询条件item 姓名,住院号,patient_number serial_number
     *               身份证号,手机号
     */
    private TextView[] criteriaViews = new TextView[6];
    /**
     * noContentLayout shows whenever the current list is null or empty or the search returned
     * nothing; hospitalTipLayout shows only in all-hospital mode.
     */
    private LinearLayout noContentLayout, hospitalTipLayout;
    private ListView resultListView;
    /**
     * Its label doubles as state: the click handler runs a search only when the label equals the
     * search string, which the text watcher sets for non-empty input, and otherwise closes the
     * screen.
     */
    private TextView searchOrCancelText;
    private PatientListAdapter2 patientAdapter;
    /**
     * The list now on screen, replaced by cached results, search results or history; the item
     * click handler indexes into it, so it has to match the adapter's data.
     */
    private List<PatientBean> patientList;
    /**
     * From the hospitalInfo extra; supplies the data account and token for both searches, which
     * return early when it is null, and receives the chosen patient in confirmPatient and
     * returnPatientToChat.
     */
    private NewHospitalBean hospitalInfo;

    /**
     * From the isSelectRecord extra: true sends a tapped patient back as an activity result, false
     * makes it the hospital's focus patient.
     */
    private boolean isSelectRecord = false;
    /**
     * From the defaultSearchType extra, 2 when absent: 1 opens in all-hospital mode, and any value
     * other than 2 makes the back button open PatientListActivity before finishing.
     */
    private int defaultSearchType = 2;
    //isAllHospitalSearch 代表当前搜索的模式，false院内，true全院
    private boolean isAllHospitalSearch = false;
    private TextView searchItemOneText, searchItemTwoText;
    private View searchItemTwoLine;
    /**
     * Bound to the underline of the in-hospital tab; shown in in-hospital mode, and hidden in
     * all-hospital mode or for the app_lhyyl_name channel.
     */
    private View searchInputFieldsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        // Extras must be read before initView, which hides criterion 3 when hospitalInfo is set,
        // and initSearchMode uses the views that initView binds.
        readIntentExtras();
        initView();
        initSearchMode();
    }

    /**
     * 搜索进入，可能需要直接进根据参数进入全院搜索
     */
    private void initSearchMode() {
        // Type 1 switches to all-hospital mode, which refreshes the list itself; any other value
        // keeps in-hospital mode and shows the cached in-hospital results.
        if (defaultSearchType == 1) {
            enableAllHospitalSearch();
        } else {
            refreshPatientList();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in readIntentExtras, so the receiver does not
        // outlive the activity.
        if (this.closeReceiver != null) {
            this.unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    private void readIntentExtras() {
        hospitalInfo = (NewHospitalBean) getIntent().getSerializableExtra("hospitalInfo");
        isSelectRecord = getIntent().getBooleanExtra("isSelectRecord", false);
        defaultSearchType = getIntent().getIntExtra("defaultSearchType", 2);
        // closeReceiver is registered here, so each broadcast of initPatientListAction reruns
        // performSearch with the current input and mode.
        IntentFilter filter = new IntentFilter();
        filter.addAction(initPatientListAction);
        registerReceiver(closeReceiver, filter);
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            // The default type 2 only closes the screen; other types return to PatientListActivity
            // explicitly.
            if (defaultSearchType != 2) {
                Intent intent = new Intent(SearchPatientActivity.this, PatientListActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        });

        //搜索历史
        findViewById(R.id.tv_search_history).setOnClickListener(v -> showSearchHistory());

        //院内，全院的搜索层级选择控件
        LinearLayout searchInLayout = (LinearLayout) findViewById(R.id.search_item_01);
        // Both tab handlers do nothing when the chosen mode is already active, because each mode
        // switch checks isAllHospitalSearch first.
        searchInLayout.setOnClickListener(v -> enableInHospitalSearch());
        LinearLayout searchAllLayout = (LinearLayout) findViewById(R.id.search_item_02);
        searchAllLayout.setOnClickListener(v -> enableAllHospitalSearch());
        searchInputFieldsView = findViewById(R.id.search_item_01_line);
        searchItemTwoLine = findViewById(R.id.search_item_02_line);
        searchItemOneText = (TextView) findViewById(R.id.search_item_01_tv);
        searchItemTwoText = (TextView) findViewById(R.id.search_item_02_tv);

        //输入框
        searchInput = (EditText) findViewById(R.id.et_search_input);
        // Enter is consumed on both key down and key up so it never reaches the field, but the
        // search runs on key down only, which gives one search per press.
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    performSearch();
                }
                result = true;
            }
            return result;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is read and trimmed, so input made only of spaces counts as
                // empty and turns the button back to cancel.
                String str = searchInput.getText().toString().trim();
                if (CommonUtil.isEmpty(str)) {
                    searchOrCancelText.setText(R.string.wechat_cancel);
                    searchOrCancelText.setTextColor(ContextCompat.getColor(SearchPatientActivity.this, R.color.common_font_black));
                } else {
                    searchOrCancelText.setText(R.string.search_str);
                    searchOrCancelText.setTextColor(ContextCompat.getColor(SearchPatientActivity.this, R.color.blue));
                    // Live search applies only to in-hospital mode; typing L and then Li starts
                    // one search at Li, and each further character starts another background task.
                    if (str.length() >= 2 && !isAllHospitalSearch) {
                        //院内搜索输入后，不用点击搜索按钮，可以直接搜索
                        searchInHospital(str);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchOrCancelText = (TextView) findViewById(R.id.tv_search_or_cancel);
        searchOrCancelText.setOnClickListener(v -> {
            TextView searchOrCancel = (TextView) v;
            if (searchOrCancel.getText().toString().equals(getString(R.string.search_str))) {
                performSearch();
            } else {
                finish();
            }
        });

        //选择全院查询条件提示框
        selectAllLayout = findViewById(R.id.select_all_constraint);
        selectAllTip = (TextView) findViewById(R.id.select_all_tip);
        // Toggles the criteria panel; enableAllHospitalSearch opens it and a started all-hospital
        // search closes it.
        selectAllTip.setOnClickListener(v -> {
            if (selectAllLayout.getVisibility() != View.VISIBLE) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
        });

        //选择全院搜索查询条件
        criteriaViews[0] = (TextView) findViewById(R.id.select_item_name);
        // The array index, the criteriaSelected index and the switch in criteriaClickListener
        // share one order: 0 name, 1 admission number, 2 patient number, 3 serial number, 4 ID
        // number, 5 phone number; searchAllHospitals maps the same indexes onto its six condition
        // arguments.
        criteriaViews[0].setOnClickListener(criteriaClickListener);
        criteriaViews[1] = (TextView) findViewById(R.id.select_item_admission_number);
        criteriaViews[1].setOnClickListener(criteriaClickListener);
        criteriaViews[2] = (TextView) findViewById(R.id.select_item_patient_number);
        criteriaViews[2].setOnClickListener(criteriaClickListener);
        criteriaViews[3] = (TextView) findViewById(R.id.select_item_serial_number);
        criteriaViews[3].setOnClickListener(criteriaClickListener);
        criteriaViews[4] = (TextView) findViewById(R.id.select_item_id_number);
        criteriaViews[4].setOnClickListener(criteriaClickListener);
        criteriaViews[5] = (TextView) findViewById(R.id.select_item_phone_number);
        criteriaViews[5].setOnClickListener(criteriaClickListener);

        hospitalTipLayout = (LinearLayout) findViewById(R.id.ll_all_hospital_tip);
        // When a hospital is supplied, the serial-number criterion is hidden and cannot be chosen
        // from the panel.
        if (hospitalInfo != null) {
            criteriaViews[3].setVisibility(View.GONE);
        }
        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_context);
        resultListView = (ListView) findViewById(R.id.lv_search_hospital);
        resultListView.setOnItemClickListener((parent, view, position, id) -> {
            // The handler reads patientList rather than the adapter, so this size check keeps a
            // position beyond that list from being used.
            if (patientList.size() > position) {
                PatientBean patient = patientList.get(position);
                patient.setPosition(position);
                if (isSelectRecord) {
                    returnPatientToChat(patient);
                } else {
                    confirmPatient(patient);
                }
                // History is saved after either path in the same click, with setPosition already
                // applied to the bean.
                saveToHistory(patient);
            }
        });
        // The name criterion starts selected, and criteriaClickListener only swaps the selection,
        // so from here on exactly one criterion is selected.
        criteriaSelected[0] = true;
        criteriaViews[0].setBackground(ContextCompat.getDrawable(this, R.drawable.shape_search_criteria_select));
        criteriaViews[0].setTextColor(ContextCompat.getColor(this, R.color.white));
        selectAllTip.setText(getString(R.string.search_criteria) + criteriaViews[0].getText().toString());

        String appChannel = DialogUtil.getAppChannel(this);
        // For the app_lhyyl_name channel the all-hospital tab and the in-hospital underline are
        // hidden; defaultSearchType 1 still calls enableAllHospitalSearch afterwards.
        if (CommonUtil.getStringRes(R.string.app_lhyyl_name).equals(appChannel)) {
            searchAllLayout.setVisibility(View.GONE);
            searchInputFieldsView.setVisibility(View.GONE);
        }

    }

    //选择该病人
    private void confirmPatient(PatientBean patientBean) {
        // Both beans are required; if either is null the method logs and returns, and nothing is
        // changed.
        if (patientBean == null) {
            Logger.logInfo("病人对象不能为空！");
            return;
        }
        if (hospitalInfo == null) {
            Logger.logInfo("医院对象不能为空！");
            return;
        }
        // Clears FocusPatientCache and resets SessionCache before the new focus is written into
        // hospitalInfo.
        UserBehaviorRecorder.recordOperation(6, patientBean.toString());
        FocusPatientCache.clear();
        SessionCache.reset();
        // The patient's department name and code become the hospital's focus department, next to
        // the focus patient.
        hospitalInfo.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        hospitalInfo.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        hospitalInfo.setFocusPatient(patientBean);
        hospitalInfo.setIsSelected(true);
        // The hospital is persisted before the event is posted and before every activity in the
        // stack but the main one is finished.
        DaoManager.getInstance().getHospitalDao().save(hospitalInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patientBean);
        bundle.putBoolean("isAssociated", true);
        // Posts a ResultWrapper carrying the patient under PATIENT with isAssociated true, then
        // calls finishAllExceptMain so the activity stack is closed down to the main screen.
        EventBus.getDefault().post(new ResultWrapper(bundle));
        ActivityStack.getInstance().finishAllExceptMain();
    }

    /**
     * 从病历浏览进入本页面,选中某条病历返回到聊天界面
     */
    private void returnPatientToChat(PatientBean patientBean) {
        // Unlike confirmPatient, nothing is saved or posted; only the focus department and the
        // focus patient's patientSno in hospitalInfo change before returning.
        if (patientBean == null) {
            Logger.logInfo("select2Record ---- patientBean == null");
            return;
        }
        hospitalInfo.getFocusInfo().setDepartmentName(patientBean.getDeptName());
        hospitalInfo.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
        hospitalInfo.getFocusPatient().setPatientSno(patientBean.getPatientSno());
        Logger.logInfo("选择病历病人：" + patientBean.toString());
        // The intent starts nothing; it only carries the result data, with result code 200 and the
        // extras selectPatient and hospital.
        Intent intent = new Intent(SearchPatientActivity.this, ChatActivity.class);
        intent.putExtra("selectPatient", patientBean);
        intent.putExtra("hospital", hospitalInfo);
        setResult(200, intent);
        finish();
    }

    /**
     * 启用全院搜索模式
     */
    private void enableAllHospitalSearch() {
        // Runs only when switching away from in-hospital mode, so repeated taps do not rebuild the
        // adapter.
        if (!isAllHospitalSearch) {
            searchInputFieldsView.setVisibility(View.GONE);
            searchItemTwoLine.setVisibility(View.VISIBLE);
            searchItemOneText.setTextColor(ContextCompat.getColor(this, R.color.common_font_gray));
            searchItemTwoText.setTextColor(ContextCompat.getColor(this, R.color.common_font_black));
            searchInput.setHint("请输入搜索内容");
            hospitalTipLayout.setVisibility(View.VISIBLE);
            selectAllTip.setVisibility(View.VISIBLE);
            // The flag is set before refreshPatientList because getLastSearchResults reads it to
            // pick the all-hospital cache key.
            isAllHospitalSearch = true;
            refreshPatientList();
            // The criteria panel opens on entering this mode so a criterion can be picked before
            // searching.
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启用院内搜索模式
     */
    private void enableInHospitalSearch() {
        if (isAllHospitalSearch) {
            searchInputFieldsView.setVisibility(View.VISIBLE);
            searchItemTwoLine.setVisibility(View.GONE);
            searchItemOneText.setTextColor(ContextCompat.getColor(this, R.color.common_font_black));
            searchItemTwoText.setTextColor(ContextCompat.getColor(this, R.color.common_font_gray));
            searchInput.setHint("请输入姓名");
            hospitalTipLayout.setVisibility(View.GONE);
            selectAllTip.setVisibility(View.GONE);
            // Cleared before refreshPatientList so the cached in-hospital results are loaded.
            isAllHospitalSearch = false;
            refreshPatientList();
        }
    }

    //点击院内全院，刷新查询列表
    private void refreshPatientList() {
        // Loads the cached results of the last search in the current mode; when none are cached
        // the list is null and the no-content layout shows.
        patientList = getLastSearchResults();
        if (isAllHospitalSearch) {
            // All-hospital rows get no PatientFollowHelper and in-hospital rows get a new one,
            // matching the adapters the two searches build.
            patientAdapter = new PatientListAdapter2(this, patientList, R.layout.item_new_patient_list,
                    null);
        } else {
            patientAdapter = new PatientListAdapter2(this, patientList, R.layout.item_new_patient_list,
                    new PatientFollowHelper());
        }
        resultListView.setAdapter(patientAdapter);
        resultListView.setVisibility(View.VISIBLE);
        patientAdapter.notifyDataSetChanged();
        if (null != patientList && patientList.size() > 0) {
            noContentLayout.setVisibility(View.GONE);
        } else {
            noContentLayout.setVisibility(View.VISIBLE);
        }
    }

    //搜索
    private void performSearch() {
        String userInput = searchInput.getText().toString().trim();
        // Empty input only shows a toast; in-hospital input needs at least two characters, and
        // shorter input does nothing, the same minimum the watcher uses.
        if (CommonUtil.isEmpty(userInput)) {
            Toast.makeText(SearchPatientActivity.this, "input不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (isAllHospitalSearch) {//全院且至少选择一个搜索条件
                // Looks for the first selected criterion; if j reaches the array length, none is
                // selected and the search is refused.
                int j = 0;
                for (; j < criteriaSelected.length; j++) {
                    if (criteriaSelected[j]) {
                        break;
                    }
                }
                if (j < criteriaSelected.length) {
                    searchAllHospitals(userInput);
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast("请选择搜索条件");
                }
            } else if (userInput.length() >= 2) {
                //院内搜索姓名必须至少2位
                searchInHospital(userInput);
            }
        }
    }

    /**
     * 院内搜索病人
     */
    @SuppressLint("StaticFieldLeak")
    public void searchInHospital(String userInput) {
        // Returns without any feedback on empty input or a missing hospital.
        if (CommonUtil.isEmpty(userInput)) return;
        if (hospitalInfo == null) return;

        String dataAccount = hospitalInfo.getUserDataAccount().getDataAccount();
        String dataToken = hospitalInfo.getUserDataAccount().getDataToken();

        final DcmtkJni dcmtk = new DcmtkJni();
        //院内搜索的标志
        final int requestType = 1;
        // The signature is the MD5 of the account and the token, each followed by a semicolon; for
        // account a and token b that is md5 of a;b;. The time value is the current epoch
        // milliseconds as a decimal string.
        String signature = CommonUtil.md5(dataAccount + ";" + dataToken + ";");
        String time = System.currentTimeMillis() + "";
        // Only the name is searched in this mode; input Li becomes the condition NAME:Li.
        String searchConditionStr = "NAME:" + userInput;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String patientsXmlStr;
                try {
                    // One-element array that the native call writes its result code into.
                    int[] result = new int[1];
                    long beginSearchTimeT = System.currentTimeMillis();
                    Logger.logInfo("getPatientList  start)");

                    // This call runs on a background thread, like the all-hospital search.
                    // result[0] receives a code that is only logged.
                    patientsXmlStr = dcmtk.SearchInPatient(24567, signature, time, dataAccount, searchConditionStr, result);

                    Logger.logInfo(result[0] + "");
                    long endSearchTimeT = System.currentTimeMillis();
                    Logger.logInfo("getPatientList time:" + (endSearchTimeT - beginSearchTimeT));
                } catch (Exception e1) {
                    // Any exception gives an empty string, which onPostExecute treats like an
                    // empty result.
                    patientsXmlStr = "";
                }
                return patientsXmlStr;
            }

            @Override
            protected void onPostExecute(String patientsXmlStr) {
                // Runs on the UI thread; empty XML or a null or empty parse result shows the
                // no-content layout and leaves the cached results untouched.
                if (!CommonUtil.isEmpty(patientsXmlStr)) {
                    // requestType 1, the in-hospital marker set above, is passed to the parser.
                    patientList = XmlUtil.parsePatients(patientsXmlStr, requestType);
                    if (patientList == null || patientList.size() < 1) {
                        resultListView.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        sortByStartTime(patientList);
                        patientAdapter = new PatientListAdapter2(SearchPatientActivity.this, patientList, R.layout.item_new_patient_list,
                                new PatientFollowHelper());
                        resultListView.setAdapter(patientAdapter);
                        resultListView.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        patientAdapter.notifyDataSetChanged();
                        // Only a non-empty result is cached, under the in-hospital key that
                        // getLastSearchResults reads when this mode is restored.
                        CacheUtil.writeObjectToCache(patientList, "lastInSearchPatientHistory");
                    }
                } else {
                    resultListView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void searchAllHospitals(String checkPass) {
        // checkPass is the search text; it is sent as the value of each selected criterion.
        if (CommonUtil.isEmpty(checkPass)) return;
        if (hospitalInfo == null) return;
        final long startTime = System.currentTimeMillis();
        final DcmtkJni dcmtk = new DcmtkJni();
        // The signature uses the hospital's data account and token, while the native call itself
        // is given the session user id and the session data account.
        NewHospitalBean.UserDataAccountBean dataAccount = hospitalInfo.getUserDataAccount();
        String account = dataAccount.getDataAccount();
        String accountKeyOrPass = dataAccount.getDataToken();
        String time = System.currentTimeMillis() + "";
        String signature = CommonUtil.md5(account + ";" + accountKeyOrPass + ";");
        final int[] result = new int[1];
        String doctorId = SessionCache.getUserId();
        String dataAccount2 = SessionCache.getDataAccount();

        // Each selected criterion carries the input and the others get empty strings; with only
        // patient number selected and input A123, patient_number is A123 and the other five are
        // empty.
        final String name = criteriaSelected[0] ? checkPass : "";
        final String admission_number = criteriaSelected[1] ? checkPass : "";
        final String patient_number = criteriaSelected[2] ? checkPass : "";
        final String serial_number = criteriaSelected[3] ? checkPass : "";
        final String id_number = criteriaSelected[4] ? checkPass : "";
        final String phone_number = criteriaSelected[5] ? checkPass : "";
        // The loading dialog shown here is dismissed at the end of showResult, on both the found
        // and the not-found path.
        DialogUtil.showLoading(this);
        // A raw AsyncTask: doInBackground delegates to searchInBackground and onPostExecute to
        // showResult, which casts the Object result back to String.
        new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                showResult((String) o);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because execute is given a Void[] array, which arrives here as
                // params.
                return searchInBackground((Void[]) params);
            }

            protected String searchInBackground(Void... voids) {
                // Runs off the UI thread; result[0] receives the native error code, which is only
                // logged, along with the time elapsed since the method was entered.
                String xmlStr = dcmtk.DirectSearchPatientMultiCond(24567,signature,time,doctorId,dataAccount2,name,admission_number,patient_number,serial_number,id_number,phone_number,result);
                long endTime = System.currentTimeMillis();
                Logger.debug("搜索全院病人耗时: " + (endTime - startTime));
                Logger.debug("错误码: " + result[0]);
                return xmlStr;
            }

            protected void showResult(String patientsXmlStr) {
                super.onPostExecute(patientsXmlStr);
                if (!CommonUtil.isEmpty(patientsXmlStr)) {
                    // All-hospital XML is parsed with parseRecordPatients, unlike the in-hospital
                    // path.
                    patientList = XmlUtil.parseRecordPatients(patientsXmlStr);
                    if (patientList == null || patientList.size() < 1) {
                        resultListView.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                    } else {
                        sortByStartTime(patientList);
                        patientAdapter = new PatientListAdapter2(SearchPatientActivity.this, patientList, R.layout.item_new_patient_list, null);
                        resultListView.setAdapter(patientAdapter);
                        resultListView.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        patientAdapter.notifyDataSetChanged();
                        // Non-empty results go to the all-hospital cache key that
                        // getLastSearchResults reads.
                        CacheUtil.writeObjectToCache(patientList, "lastAllSearchPatientHistory");
                    }
                } else {
                    resultListView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                }
                DialogUtil.dismissLoading();
            }
        }.execute(new Void[0]);
    }

    /**
     * Sorts in place, so the caller's list and the adapter built on it share the new order.
     */
    private void sortByStartTime(List<PatientBean> patientList) {
        if (patientList == null || patientList.size() == 0) {
            return;
        }
        //根据入院时间倒序排序显示
        Collections.sort(patientList, (lhs, rhs) -> {
            // Comparing rhs to lhs reverses the natural order; start times ordered 1, 3, 2 end up
            // as 3, 2, 1, latest admission first.
            return rhs.getPatientStartTime().compareTo(lhs.getPatientStartTime());
        });
    }

    /**
     * Replaces the visible list with the saved history, using an adapter with no
     * PatientFollowHelper; a null or empty history shows the no-content layout and a toast.
     */
    private void showSearchHistory() {
        patientList = getSearchHistory();
        if (patientList == null || patientList.size() < 1) {
            resultListView.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
            ToastUtil.showToast("搜索历史为空");
        } else {
            patientAdapter = new PatientListAdapter2(this, patientList, R.layout.item_new_patient_list, null);
            resultListView.setAdapter(patientAdapter);
            resultListView.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
            patientAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 保存检索记录到本地
     */
    private static void saveToHistory(PatientBean patient) {
        if (null == patient) return;
        Object object = CacheUtil.readObjectFromCache("searchPatientHistory");
        ArrayList<PatientBean> patients;
        // The first save creates a one-entry list; a cached value that is not an ArrayList leaves
        // the history unchanged.
        if (null == object) {
            patients = new ArrayList<>();
            patients.add(patient);
            CacheUtil.writeObjectToCache(patients, "searchPatientHistory");
        } else if (object instanceof ArrayList) {
            patients = (ArrayList<PatientBean>) object;
            // At ten entries the last one is dropped first, so after the insert at the front the
            // history still holds at most ten.
            if (patients.size() == 10) {
                patients.remove(9);
            }
            // A stored entry is matched by patientSno when it has one and by patientNo otherwise,
            // and the loop stops after removing one match; history X, P, Y with P picked again
            // becomes P, X, Y.
            for (PatientBean patientBean : patients) {
                if (CommonUtil.isEmpty(patientBean.getPatientSno())) {
                    if (patientBean.getPatientNo().equals(patient.getPatientNo())) {
                        patients.remove(patientBean);
                        break;
                    }
                } else {
                    if (patientBean.getPatientSno().equals(patient.getPatientSno())) {
                        patients.remove(patientBean);
                        break;
                    }
                }
            }
            patients.add(0, patient);
            // object and patients are the same list, so writing object stores the updated history.
            CacheUtil.writeObjectToCache(object, "searchPatientHistory");
        }
    }

    /**
     * 获取搜索历史
     */
    public static ArrayList<PatientBean> getSearchHistory() {
        // Returns null, not an empty list, when nothing is cached; callers check for null.
        ArrayList<PatientBean> patients = null;
        Object object = CacheUtil.readObjectFromCache("searchPatientHistory");
        if (null != object) {
            patients = (ArrayList<PatientBean>) object;
        }
        return patients;
    }

    /**
     * 获取上次搜索结果
     * 区分全院与院内搜索
     */
    public ArrayList<PatientBean> getLastSearchResults() {
        // The key depends on the current mode, so isAllHospitalSearch must be set before this
        // call; returns null when no search in that mode has been cached.
        if (isAllHospitalSearch) {
            return (ArrayList<PatientBean>) CacheUtil.readObjectFromCache("lastAllSearchPatientHistory");
        } else {
            return (ArrayList<PatientBean>) CacheUtil.readObjectFromCache("lastInSearchPatientHistory");
        }
    }

    /**
     * 清除搜索记录
     */
    public static void clearSearchHistory() {
        // Removes the pick history and the last-result caches of both modes.
        CacheUtil.deleteCacheFile("searchPatientHistory");
        CacheUtil.deleteCacheFile("lastInSearchPatientHistory");
        CacheUtil.deleteCacheFile("lastAllSearchPatientHistory");
    }


    //精确查询
    boolean[] criteriaSelected = new boolean[]{false, false, false, false, false, false};

    /**
     * Keeps a single criterion selected: tapping the selected one does nothing, and tapping
     * another clears the current one before selecting it. With name selected, a tap on phone
     * number finds selectCount 1, clears and greys index 0, selects index 5, and the tip shows the
     * criteria label followed by the phone text.
     */
    private View.OnClickListener criteriaClickListener = v -> {
        if (v instanceof TextView) {
            TextView descView = (TextView) v;
            int index = 0;
            switch (descView.getId()) {
                case R.id.select_item_name:
                    index = 0;
                    break;
                case R.id.select_item_admission_number:
                    index = 1;
                    break;
                case R.id.select_item_patient_number:
                    index = 2;
                    break;
                case R.id.select_item_serial_number:
                    index = 3;
                    break;
                case R.id.select_item_id_number:
                    index = 4;
                    break;
                case R.id.select_item_phone_number:
                    index = 5;
                    break;
                // Views other than the six criteria are ignored.
                default:
                    return;
            }
            if (!criteriaSelected[index]) {
                int selectCount = 0;
                for (boolean selected : criteriaSelected) {
                    if (selected) {
                        selectCount++;
                    }
                }
                // With no criterion selected, the tapped one is simply added.
                if (selectCount == 1) {
                    int i = 0;
                    for (; i < criteriaSelected.length; i++) {
                        if (criteriaSelected[i]) {
                            break;
                        }
                    }
                    criteriaSelected[i] = false;
                    criteriaViews[i].setBackground(ContextCompat.getDrawable(this, R.drawable.shape_search_criteria_unselect));
                    criteriaViews[i].setTextColor(ContextCompat.getColor(this, R.color.common_font_gray));
                }
                criteriaSelected[index] = true;
                descView.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_search_criteria_select));
                descView.setTextColor(ContextCompat.getColor(this, R.color.white));
                selectAllTip.setText(getString(R.string.search_criteria) + descView.getText().toString());
            }
        }
    };


    /**
     * Registered for initPatientListAction in readIntentExtras and unregistered in onDestroy; each
     * broadcast runs performSearch with whatever is typed, in the current mode.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performSearch();
        }
    };
}
