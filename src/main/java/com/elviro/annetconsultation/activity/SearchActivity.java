/*
 * Runs one search screen whose behaviour is chosen by the "fromActivity" extra: it can filter
 * cached contacts, look up a user to add as a friend, search patients through the native DcmtkJni
 * call, search ICD-10 codes through WebServiceTask, or search hospitals with a Volley POST.
 * initData reads the mode first, and initView then sets the hint, the adapter and the item click
 * for that mode. onTextChanged sends each edit to the matching search, and the callbacks refill
 * shared lists (matchedUsers, patients, icdItems, hospitalList) and reset the adapters. Item
 * clicks open a user's detail, save the chosen patient and post it on EventBus, or return the
 * chosen ICD-10 string or hospital as the activity result. In patient and ICD modes a broadcast
 * receiver reruns the patient search, and onDestroy unregisters it for those same two modes.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.adapter.PatientListAdapter2;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.HospitalDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMConfig;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 搜索框
 */
public class SearchActivity extends PatientBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

    /**
     * Obtained only in patient mode; it saves selectedHospital together with its new focus patient
     * after a patient row is tapped.
     */
    private HospitalDao patientManager;

    private View clearButton;

    private EditText searchInput;

    private ListView resultList;

    private TextView cancelText;

    private TextView friendsText;

    private View friendsLayout;

    private LinearLayout noContextLayout;

    /**
     * Filled by searchHospitals from the response. The default-mode item click reads it by list
     * position, so it must stay in the same order as hospitalNames.
     */
    private List<NewHospitalBean> hospitalList;//查询的医院集合

    /**
     * Display strings for the hospital list, built index by index from hospitalList so that a
     * clicked row maps back to the bean at the same index.
     */
    private String[] hospitalNames;

    /**
     * Loaded once in initView from the cached user table, in contact and add-friend modes only;
     * filterContacts scans it on every edit.
     */
    private List<UserBaseInfoBean> contactList;//缓存的联系人集合

    private ContactSearchAdapter contactAdapter;

    private PatientListAdapter2 patientAdapter;

    /**
     * Deserialized from the "hospitalInfo" extra in patient mode. searchPatients returns early
     * while it is null, and it supplies the data account and token for the native search.
     */
    private NewHospitalBean selectedHospital = null;

    private ArrayAdapter<String> stringAdapter = null;

    /**
     * Passed to setResult when a hospital row is picked in the default mode.
     */
    private int resultCode = 1;

    private final int limit = 200;

    /**
     * Mode key from the launching intent. initView, onTextChanged, onClick and onDestroy compare
     * it with string literals, so a null or unknown value falls into the hospital-search branches.
     */
    private String fromActivity = "";
    /**
     * Data list shared with contactAdapter. It is cleared and refilled in place, never reassigned,
     * so the adapter and the item clicks always read the same list object.
     */
    private List<UserBaseInfoBean> matchedUsers = new ArrayList<>();
    /**
     * Starts as the list given to the first patientAdapter. searchPatients reassigns it to each
     * parsed result and builds a new adapter around it, so the item click reads the latest
     * results.
     */
    private List<PatientBean> patients = new ArrayList<>();
    /**
     * True while the patient query has at least two trimmed characters. In that state the cancel
     * label reads as a search action, and tapping it reruns searchPatients instead of finishing.
     */
    private boolean searching = false;
    /**
     * Rows of the ICD-10 list, each in the form "code name". The item click returns the tapped
     * string unchanged.
     */
    private ArrayList<String> icdItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initData must run before initView, because every branch in initView tests fromActivity.
        initData();

        initView();

        // Requests the soft keyboard 998 ms later on the Timer's own thread. By then initView has
        // already given the search box focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 998);
    }

    private void initData() {
        Intent intent = getIntent();
        fromActivity = intent.getStringExtra("fromActivity");
    }

    private void initView() {
        searchInput = (EditText) findViewById(R.id.et_search_hospital);//搜索框
        cancelText = (TextView) findViewById(R.id.tv_search_cancel);//取消
        friendsText = (TextView) findViewById(R.id.tv_search_friends);//添加好友
        clearButton = findViewById(R.id.rl_search_clear);//清除按钮
        clearButton.setOnClickListener(this);
        friendsLayout = findViewById(R.id.rl_search_friends);//添加好友布局
        // Uses a ripple background above API level 20 and plain white below it.
        friendsLayout.setBackgroundResource(Build.VERSION.SDK_INT > 20 ? R.drawable.ripple_bg : R.color.common_bg_white);
        friendsLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);//取消搜索
        resultList = (ListView) findViewById(R.id.lv_search_hospital);//搜索结果
        noContextLayout = (LinearLayout) findViewById(R.id.ll_no_context);//无搜索结果
        resultList.setVisibility(View.GONE);
        searchInput.addTextChangedListener(this);
        // Contact mode: matching is local, against the cached user list, on every keystroke.
        if ("TabContactsFragment".equals(fromActivity)) {//联系人搜索
            searchInput.setHint(CommonUtil.getStringRes(R.string.input_name));
            resultList.setVisibility(View.VISIBLE);
            // The cached contacts are read once here; contacts added later are not seen by this
            // screen.
            contactList = CacheDaoManager.getInstance().getServiceDao().queryAllUserBaseInfo();
            contactAdapter = new ContactSearchAdapter(this, matchedUsers, R.layout.contacts_child_item);
            resultList.setAdapter(contactAdapter);
            // Position indexes matchedUsers because that list is the adapter's data, so the tapped
            // row opens the same user it shows.
            resultList.setOnItemClickListener((parent, view, position, id) -> {
                Intent intent = new Intent(this, UserDetailActivity.class);
                intent.putExtra("user", matchedUsers.get(position));
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                startActivity(intent);
            });
        } else if ("CreateTypeActivity".equals(fromActivity) || "NewFriendActivity".equals(fromActivity)) {//添加好友
            searchInput.setHint(CommonUtil.getStringRes(R.string.input_phone_account_to_search));
            resultList.setVisibility(View.VISIBLE);
            contactList = CacheDaoManager.getInstance().getServiceDao().queryAllUserBaseInfo();
            contactAdapter = new ContactSearchAdapter(this, matchedUsers, R.layout.contacts_child_item);
            resultList.setAdapter(contactAdapter);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SearchActivity.this,
                            UserDetailActivity.class);
                    intent.putExtra("user", (Serializable) matchedUsers.get(position));
                    intent.putExtra("userBeanType", "UserBaseInfoBean");
                    startActivity(intent);
                }
            });
        } else if ("PatientListActivity".equals(fromActivity)) {
            // Patient mode: the list is filled by searchPatients, and searchReceiver reruns the
            // current query when an initPatientListAction broadcast arrives.
            patientManager = DaoManager.getInstance().getHospitalDao();
            searchInput.setHint(CommonUtil.getStringRes(R.string.clinic_patient_name));

            IntentFilter filter = new IntentFilter();
            filter.addAction(initPatientListAction);
            registerReceiver(searchReceiver, filter);
            resultList.setVisibility(View.VISIBLE);
            patientAdapter = new PatientListAdapter2(this, patients, R.layout.item_new_patient_list);
            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores any position beyond the current patients list.
                    if (patients.size() > position) {
                        // Clears the focus-patient and session caches before the patient is
                        // attached to selectedHospital and saved. Then every activity except the
                        // main one is finished, and the patient is posted on EventBus with
                        // isAssociated set to true.
                        FocusPatientCache.clear();
                        SessionCache.reset();
                        PatientBean focusPatient = patients.get(position);
                        focusPatient.setPosition(position);
                        // Copies the department name and number from the patient record into the
                        // hospital's focus info, so the saved focus matches the chosen patient.
                        selectedHospital.getFocusInfo().setDepartmentName(focusPatient.getDeptName());
                        selectedHospital.getFocusInfo().setDepartmentCode(focusPatient.getDeptNo());
                        selectedHospital.setFocusPatient(focusPatient);
                        selectedHospital.setIsSelected(true);
                        patientManager.save(selectedHospital);
                        ActivityStack.getInstance().finishAllExceptMain();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PATIENT", focusPatient);
                        bundle.putBoolean("isAssociated", true);
                        EventBus.getDefault().post(new ResultWrapper(bundle));
                    }
                }
            });
            resultList.setAdapter(patientAdapter);
            // Read after the listener is attached; it is only used later, when a row is tapped or
            // a search runs.
            selectedHospital = (NewHospitalBean) getIntent().getSerializableExtra("hospitalInfo");

        } else if ("ApplyReferralActivity".equals(fromActivity)) {
            // ICD mode also registers searchReceiver. selectedHospital is never set in this mode,
            // so a broadcast reaches searchPatients and returns at its null check.
            searchInput.setHint(CommonUtil.getStringRes(R.string.input_ICD10_code));

            IntentFilter filter = new IntentFilter();
            filter.addAction(initPatientListAction);
            registerReceiver(searchReceiver, filter);
            resultList.setVisibility(View.VISIBLE);
            // The adapter wraps icdItems, and searchIcd10 refills that list with each response.
            stringAdapter = new ArrayAdapter<String>(CCPApplication.getInstance().getApplicationContext(), R.layout.view_text_list_view, icdItems);
            resultList.setAdapter(stringAdapter);
            stringAdapter.notifyDataSetChanged();
            // Returns the tapped "code name" string under "ICD10" with RESULT_OK and closes the
            // screen.
            resultList.setOnItemClickListener((parent, view, position, id) -> {
                String icd10 = icdItems.get(position);
                Intent intent = new Intent();
                intent.putExtra("ICD10", icd10);
                if (!CommonUtil.isEmpty(fromActivity)) {
                    intent.setClass(this, ApplyReferralActivity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            // Default hospital mode returns the tapped bean under "hospital" with resultCode. The
            // result is set only when fromActivity is non-empty, so with no mode key a tap does
            // nothing.
            resultList.setOnItemClickListener((parent, view, position, id) -> {
                NewHospitalBean hospital = hospitalList.get(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("hospital", hospital);
                intent.putExtras(bundle);
                if (!CommonUtil.isEmpty(fromActivity)) {
                    if ("AssociatedHospitalActivity".equals(fromActivity)) {
                        intent.setClass(this, AssociatedHospitalActivity.class);
                    } else if ("ApplyPermissionActivity".equals(fromActivity)) {
                        intent.setClass(this, ApplyPermissionActivity.class);
                    }
                    setResult(resultCode, intent);
                    finish();
                }
            });
        }
        // Gives the search box focus so typing starts there at once.
        searchInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_clear://清除按钮
                // Setting empty text fires onTextChanged, which hides the clear button. Depending
                // on the mode it also empties the contact results or hides the patient list; in
                // ICD and hospital modes it leaves the list shown, which is why the branch below
                // hides it.
                searchInput.setText("");
                // Patient mode also resets the cancel label and the searching flag, because the
                // empty-text branch of onTextChanged does not.
                if ("PatientListActivity".equals(fromActivity)) {
                    cancelText.setText(CommonUtil.getStringRes(R.string.annet_cancel));
                    searching = false;
                }

                if ("ApplyReferralActivity".equals(fromActivity) || "AssociatedHospitalActivity".equals(fromActivity) || "ApplyPermissionActivity".equals(fromActivity)) {
                    resultList.setVisibility(View.GONE);
                }


                break;
            case R.id.tv_search_cancel:
                // The same view acts as a search button while searching is true and as a close
                // button otherwise.
                if (searching) {
                    searchPatients(searchInput.getText().toString().trim());
                } else {
                    finish();
                }
                break;
            case R.id.rl_search_friends://添加好友
                // Hides the keyboard, then looks up the trimmed account only when it is non-empty
                // and the IM login flag is set; otherwise it shows a network error. Empty input
                // clears the previous result.
                hideKeyboard();
                String input = searchInput.getText().toString().trim();
                if (!CommonUtil.isEmpty(input)) {
                    if (IMConfig.loggedIn) {
                        addFriend(input);
                    } else {
                        ToastUtil.showToast(CommonUtil.getStringRes(R.string.net_error));
                    }
                } else {
                    matchedUsers.clear();
                    contactAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the close animation with a fade-out. Every finish call in this class goes
        // through this override.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * 搜索医院
     *
     * @param name 医院
     */
    private void searchHospitals(final String name) {
        // The query is appended to the path as typed. onTextChanged calls this on each edit once
        // the trimmed text has two or more characters, so each keystroke sends a request.
        String url = "http://203.0.113.10:9876/v1/org/searchOrg/" + name;

        VolleyClient.getInstance().post(url, (JSONObject response) -> {
            Logger.logInfo(response.toString());
            ResponseMessage<List<NewHospitalBean>> responseMessage = JsonBeanParser.parseResponseMessage(
                    response, new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
                    }.getType());

            // Only a code equal to "OK" shows results; any other code hides the list.
            if (responseMessage.getCode().equals("OK")) {
                resultList.setVisibility(View.VISIBLE);
                try {
                    hospitalList = responseMessage.getData();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Builds the names at the same indexes as the beans. For example, a response with
                // three hospitals gives an array of length 3, and tapping row 2 returns
                // hospitalList.get(2).
                int size = hospitalList.size();
                hospitalNames = new String[size];

                for (int index = 0; index < hospitalList.size(); index++) {
                    NewHospitalBean map = hospitalList.get(index);
                    hospitalNames[index] = map.getOrgName().trim();
                    Logger.logInfo("医院列表" + map);
                }

                // Creates a new adapter for each response, because the name array is rebuilt at a
                // new size.
                stringAdapter = new ArrayAdapter<String>(CCPApplication.getInstance().getApplicationContext(), R.layout.view_text_list_view, hospitalNames);
                resultList.setAdapter(stringAdapter);
                stringAdapter.notifyDataSetChanged();
            } else {
                resultList.setVisibility(View.GONE);
            }
        }, Logger::handleVolleyError);
    }

    /**
     * 过滤联系人
     *
     * @param name
     */
    private void filterContacts(String name) {
        // With no cached contacts it returns without clearing matchedUsers, so any earlier matches
        // stay on screen.
        if (contactList == null || contactList.size() < 1) {
            return;
        }
        matchedUsers.clear();
        for (UserBaseInfoBean contact : contactList) {
            // Computes the sort name only for contacts that lack one. The test is a case-sensitive
            // substring match on the sort name, so "li" matches "zhangli" but not "Li".
            if (CommonUtil.isEmpty(contact.getSortName())) {
                TencentImHelper.computeSortName(contact);
            }

            boolean matched = contact.getSortName().contains(name);
            if (matched) {
                matchedUsers.add(contact);
            }
        }

        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
    }

    /**
     * Routes each edit by mode. Contact mode filters on any non-empty text, untrimmed. Add-friend
     * mode only updates the label, and the lookup waits for a tap. Patient, ICD and hospital modes
     * need two trimmed characters: "a" only shows the clear button, while "ab" starts a search.
     */
    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
        if ("TabContactsFragment".equals(fromActivity)) {//联系人搜索
            if (chars.toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                filterContacts(chars.toString());
            } else {
                clearButton.setVisibility(View.GONE);
                matchedUsers.clear();
                contactAdapter.notifyDataSetChanged();
            }
        } else if ("CreateTypeActivity".equals(fromActivity) || "NewFriendActivity".equals(fromActivity)) {//添加好友
            if (chars.toString().trim().length() > 0) {
                friendsLayout.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                // Appends the raw typed text, untrimmed, to the "search friends" label.
                friendsText.setText(CommonUtil.getStringRes(R.string.search_friends) + chars);
            } else {
                clearButton.setVisibility(View.GONE);
                friendsLayout.setVisibility(View.GONE);
                matchedUsers.clear();
                contactAdapter.notifyDataSetChanged();
            }
        } else if ("PatientListActivity".equals(fromActivity)) {
            if (chars.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                // At two or more characters the cancel view switches to its search label, so a tap
                // on it reruns the query.
                if (chars.toString().trim().length() >= 2) {
                    cancelText.setText(CommonUtil.getStringRes(R.string.search_str));
                    searching = true;
                    searchPatients(chars.toString().trim());
                } else if (chars.toString().trim().length() < 2) {
                    cancelText.setText(CommonUtil.getStringRes(R.string.annet_cancel));
                    searching = false;
                }
            } else {
                // Empty text hides the patient list and the clear button; the no-result layout
                // keeps whatever state it had.
                resultList.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
            }
        } else if ("ApplyReferralActivity".equals(fromActivity)) {
            if (chars.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                if (chars.toString().trim().length() >= 2) {
                    searchIcd10(chars.toString().trim());
                } else if (chars.toString().trim().length() < 2) {
                    resultList.setVisibility(View.GONE);
                }
            } else {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            if (chars.toString().trim().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                if (chars.toString().trim().length() >= 2) {
                    searchHospitals(chars.toString().trim());
                } else if (chars.toString().trim().length() < 2) {
                    resultList.setVisibility(View.GONE);
                }
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void searchIcd10(String key) {
        // Sends the same key as both the code and the name parameter, so one typed value serves
        // for either field.
        String[] keys = {"code", "name"};
        String[] values = {key, key};

        WebServiceTask webServiceTask = new WebServiceTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResult((String) result);
            }

            protected void handleResult(String result) {
                //解析请求的数据
                RequestNetDataBean requestNetDataBean = JsonBeanParser.parseRequestNetData(result);
                String jsonResult = "";
                // A null parse result or an unsuccessful response hides the list.
                if (requestNetDataBean != null && requestNetDataBean.checkRequestSucces()) {
                    resultList.setVisibility(View.VISIBLE);
                    jsonResult = requestNetDataBean.getData();
                    LinkedHashMap<String, String> icdMap = JsonBeanParser.parseIcdMap(jsonResult);
                    // Empties icdItems and rebuilds it from the LinkedHashMap in its iteration
                    // order. For example, an entry with key "J18" and value "pneumonia" becomes
                    // the row "J18 pneumonia".
                    if (icdItems.size() != 0) {
                        icdItems.clear();
                    }
                    for (Map.Entry<String, String> entry : icdMap.entrySet()) {
                        icdItems.add(entry.getKey() + " " + entry.getValue());
                    }
                    stringAdapter = new ArrayAdapter<String>(CCPApplication.getInstance().getApplicationContext(), R.layout.view_text_list_view, icdItems);
                    resultList.setAdapter(stringAdapter);
                    stringAdapter.notifyDataSetChanged();
                } else {
                    resultList.setVisibility(View.GONE);
                }
            }
        };

        webServiceTask.executeProxy(10811, keys, values);
    }

    /**
     * 查询病人
     *
     * @param name
     */
    public void searchPatients(String name) {
        // Returns without touching the list when the query is empty or no hospital is selected.
        if (CommonUtil.isEmpty(name)) {
            return;
        }

        if (selectedHospital == null) {
            return;
        }
        // Credentials come from the selected hospital's data account and are folded into the hash
        // below.
        String userId = selectedHospital.getUserDataAccount().getDataAccount();
        String userPwd = selectedHospital.getUserDataAccount().getDataToken();

        DcmtkJni dcmtkJni = new DcmtkJni();
        // Hashes account and token joined by semicolons with a trailing one; account "u1" with
        // token "t1" gives md5("u1;t1;").
        String promtUserPwd = CommonUtil.md5(userId + ";" + userPwd + ";");
        String timenow = System.currentTimeMillis() + "";
        // The native search takes its filter as a tagged keyword; a name query "li" is sent as
        // "NAME:li".
        String keyWord = "NAME:" + name;
        // The native search blocks, so it runs on an AsyncTask; execute() runs the searches one
        // after another, so the results of each keystroke are shown in the order typed.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String xml = "";
                try {
                    // One-element array used as an out-parameter; the native call writes the total
                    // match count into index 0.
                    int[] totalCount = new int[1];
                    long sTime = System.currentTimeMillis();
                    Logger.logInfo("getPatientList  start)");
                    xml = dcmtkJni.SearchInPatient(24567, promtUserPwd, timenow, userId, keyWord, totalCount);
                    Logger.logInfo(totalCount[0] + "");
                    Logger.logInfo("getPatientList time:" + (System.currentTimeMillis() - sTime));
                } catch (Exception e) {
                    xml = "";
                }
                return xml;
            }

            @Override
            protected void onPostExecute(String xml) {
                if (!CommonUtil.isEmpty(xml)) {
                    // Replaces patients with the parsed list and builds a fresh adapter with a
                    // PatientFollowHelper. An empty or null parse shows the no-content layout
                    // instead.
                    patients = XmlUtil.parsePatients(xml, 1);
                    if (patients != null && patients.size() >= 1) {
                        patientAdapter = new PatientListAdapter2(SearchActivity.this, patients, R.layout.item_new_patient_list, new PatientFollowHelper());
                        resultList.setAdapter(patientAdapter);
                        resultList.setVisibility(View.VISIBLE);
                        noContextLayout.setVisibility(View.GONE);
                        patientAdapter.notifyDataSetChanged();
                    } else {
                        resultList.setVisibility(View.GONE);
                        noContextLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultList.setVisibility(View.GONE);
                    noContextLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * 添加好友
     *
     * @param account
     */
    private void addFriend(String account) {
        // Checks run in this order: empty input, the user's own id, digits only, then length.
        // Eleven digits are treated as a phone number and rejected if it is the user's own; six
        // digits, such as 123456, are sent as an id with an empty phone; any other length is
        // rejected.
        if (CommonUtil.isEmpty(account)) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.annet_input_not_empty));
            return;
        }

        if (SessionCache.getUserId().equals(account)) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.not_add_self));
            return;
        }

        if (!CommonUtil.isDigits(account)) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.please_input_right_account));
            return;
        }

        String id = "";
        String phone = "";
        if (account.length() == 11) {
            boolean judgePhoneIsSelf = isSelfPhone(account);
            if (judgePhoneIsSelf) {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.not_add_self));
                return;
            }
            phone = account;
        } else if (account.length() == 6) {
            id = account;
        } else {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.please_input_right_account));
            return;
        }

        TencentImHelper.searchUserByPhone(CommonUtil.isEmpty(id) ? "" : id, CommonUtil.isEmpty(phone) ? "" : phone, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Replaces matchedUsers with the single user found. A null result, or a message
                // from onMessage, is only logged, so the previous results stay shown.
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) result;
                if (userBaseInfoBean == null) {
                    Logger.logInfo("searchNewFriends ---- userBaseInfoBean == null");
                } else {
                    matchedUsers.clear();
                    matchedUsers.add(userBaseInfoBean);
                    contactAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("searchNewFriends ---- " + message);
            }
        });

    }

    /**
     * 判断是否为当前用户手机号
     *
     * @param phone 手机号
     * @return 判断是否为当前用户手机号
     */
    private boolean isSelfPhone(String phone) {
        // Returns false when the phone is empty, when the user DAO is missing, or when the current
        // user's record is missing. Otherwise it does an exact string comparison with the stored
        // phone; an empty stored phone is logged but still compared.
        boolean judgePhoneIsSelf;

        if (CommonUtil.isEmpty(phone)) {
            Logger.logInfo("judgeIsSelfPhone ---- 判断的手机号为空");
            judgePhoneIsSelf = false;
        } else {
            UserBaseInfoDao userBaseInfoDB = CacheDaoManager.getInstance().getServiceDao();
            if (userBaseInfoDB == null) {
                Logger.logInfo("judgeIsSelfPhone ---- userBaseInfoDB == null");
                judgePhoneIsSelf = false;
            } else {
                UserBaseInfoBean baseInfoBean = userBaseInfoDB.queryUserBaseInfo(SessionCache.getUserId());
                if (baseInfoBean == null) {
                    Logger.logInfo("judgeIsSelfPhone ---- baseInfoBean == null");
                    judgePhoneIsSelf = false;
                } else {
                    String selfPhone = baseInfoBean.getPhone();
                    if (CommonUtil.isEmpty(selfPhone))
                        Logger.logInfo("judgeIsSelfPhone ---- 数据库存储的自己手机号为空");
                    judgePhoneIsSelf = phone.equals(selfPhone);
                }
            }
        }

        return judgePhoneIsSelf;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 焦点改变时触发
     *
     * @param hasFocus      true = 获得焦点, false = 失去焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            //打开键盘
            showKeyboard();
        } else {
            //隐藏键盘
            hideKeyboard();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Clears focus first, then hides the keyboard using the search box's window token.
        searchInput.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        // Shows the keyboard only when the search box actually takes focus.
        if (searchInput.requestFocus()) {
            InputMethodManager inputManager;
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reruns the patient search with the current trimmed text; empty text makes searchPatients
     * return at once.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            searchPatients(searchInput.getText().toString().trim());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only in the two modes that registered the receiver, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        if ("PatientListActivity".equals(fromActivity) || "ApplyReferralActivity".equals(fromActivity)) {
            if (searchReceiver != null) {
                unregisterReceiver(searchReceiver);
            }
        }
    }

    /**
     * Binds each UserBaseInfoBean into the contacts row layout. It hides the select and divider
     * views and shows the sort name with an avatar; the default male icon is used when there is no
     * URL and as the placeholder while the image loads.
     */
    public static class ContactSearchAdapter extends LayoutListAdapter<UserBaseInfoBean> {
        /**
         * These view fields are reassigned on every bind, so they only hold the views of the last
         * row bound.
         */
        ImageView selectView;//选择按钮
        ImageView faceView;//头像
        TextView nameView;//姓名
        View linesView;//分割线

        public ContactSearchAdapter(Context context, List<UserBaseInfoBean> data, int resourceId) {
            super(context, data, resourceId);
        }

        @Override
        public void bindViewHolder(CommonViewHolder holder, UserBaseInfoBean itemBean) {
            String name = itemBean.getSortName();
            String headIconUrl = itemBean.getHeadIconUrl();
            String uId = itemBean.getUserId();
            selectView = (ImageView) holder.findView(R.id.iv_is_select);
            faceView = (ImageView) holder.findView(R.id.iv_net_friends_face);
            nameView = (TextView) holder.findView(R.id.tv_item_net_friend_name);
            linesView = holder.findView(R.id.v_net_friend_lines);
            selectView.setVisibility(View.GONE);
            linesView.setVisibility(View.GONE);
            if (CommonUtil.isEmpty(headIconUrl)) {
                faceView.setImageResource(R.drawable.annet_chat_male);
            } else {
                UiHelper.loadImageWithPlaceholder(headIconUrl, faceView, R.drawable.annet_chat_male);
            }
            nameView.setText(name);
        }
    }
}
