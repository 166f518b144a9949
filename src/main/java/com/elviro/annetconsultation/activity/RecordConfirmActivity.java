/*
 * Confirms a patient record share. It shows the patient passed in the Intent, lets the user pick a
 * sharing period from a pop-up list, and on send either returns the chosen period or obtains a
 * share token and acts on it according to mode. Token retrieval first opens a long connection for
 * the hospital, then fetches the token on a background thread and checks it on the UI thread. Mode
 * 200 goes on to register a discussion with the server and create an IM group. Mode 300 and other
 * modes return the token to the caller, and mode 100 never requests a token. Results go back
 * through setResult with code 400 or 1003, and onDestroy reopens the long connection for the
 * locally selected hospital.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.TimeSelectAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能:选择分享时间界面
 *
 */
public class RecordConfirmActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Patient card container. It is hidden while the time list shows, and its bounds decide which
     * touches close the screen.
     */
    private LinearLayout rootLayout;
    /**姓名*/
    private TextView nameView;
    /**床位号*/
    private TextView bedNumView;
    /**性别*/
    private ImageView genderView;
    /**年龄*/
    private TextView ageView;
    /**科室*/
    private TextView deptView;
    /**住院号*/
    private TextView hospitalNoView;
    /**分享时间*/
    private TextView powerTimeView;
    /**取消按钮*/
    private TextView cancelView;
    /**发送按钮*/
    private TextView sendView;
    /**选择时间列表*/
    private ListView timeListView;

    /**
     * Backing list for timeAdapter. showTimeOptions refills it in place and onItemClick reads it
     * by position.
     */
    private List<String> timeOptions = new ArrayList<>();
    /**选择的时间*/
    private String selectedTime;
    /**
     * Set by the caller through the mMode extra. 100 only picks a time, 200 creates a record
     * discussion group, and 300 returns the token with patient data. -1 or any other value returns
     * the token with result code 400.
     */
    private int mode = -1;
    private PatientBean patient;
    private TimeSelectAdapter timeAdapter;
    private NewHospitalBean hospital;
    private String sessionId = "";
    //用于存储群成员的userId
    private Set<String> memberIds = new HashSet<>();
    //用于存储群成员的姓名
    private List<String> memberNames = new ArrayList<>();
    /**
     * Selected members keyed by user id. buildMembersJson reads the values as OrgFriendBean, and
     * sendMemberCard adds the current user to this same map.
     */
    HashMap<String, Object> selectedMembers = new HashMap<>();
    /**
     * Used as the result code when the token is returned with patient and session data (modes 300
     * and 200), unlike the 400 used on the other paths.
     */
    private  final int requestCode = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_record);
        bindViews();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Each nested check ends setup silently. A missing patient or hospital leaves the views
        // empty and mode at -1.
        if (intent != null) {
            patient = (PatientBean) intent.getSerializableExtra("selectPatient");
            if (patient != null) {
                hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
                if (hospital != null) {
                    selectedMembers = (HashMap<String, Object>) intent.getSerializableExtra("selectMap");
                    if (selectedMembers != null && selectedMembers.size() > 0) {
                        // memberIds collects every selected key, but memberNames only gets the
                        // names of OrgFriendBean values.
                        for (HashMap.Entry<String, Object> entry : selectedMembers.entrySet()) {
                            memberIds.add(entry.getKey());
                            Object o = entry.getValue();
                            if (o instanceof OrgFriendBean) {
                                memberNames.add(((OrgFriendBean) o).getName());
                            }
                        }
                    }
                    mode = intent.getIntExtra("mMode", -1);
                    sessionId = intent.getStringExtra("sessionId");
                    String patientName = patient.getPatientName();
                    String bedNo = patient.getBedNo();
                    String age = patient.getAge();
                    String sex = patient.getGender();
                    String deptName = patient.getDeptName();
                    String patientSno = patient.getPatientSno();
                    // The patient number is preferred; when it is empty, the patient serial number
                    // is shown instead.
                    String inHospitalNo = !CommonUtil.isEmpty(patient.getPatientNo()) ? patient.getPatientNo() : patientSno;
                    //病人信息
                    UiHelper.setTextViewValue(nameView, patientName);
                    UiHelper.setBedNameText(bedNumView, bedNo);
                    // Gender "1" shows the male icon; any other value, including null, shows the
                    // female icon.
                    genderView.setImageResource("1".equals(sex) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
                    UiHelper.setTextViewValue(ageView, age);
                    UiHelper.setTextViewValue(deptView, deptName);
                    UiHelper.setTextViewValue(hospitalNoView, CommonUtil.getStringRes(R.string.patient_sno_name) + inHospitalNo);
                    //仅选择时间模式
                    if (100 == mode) {
                        sendView.setText(CommonUtil.getStringRes(R.string.ok_str));
                        TextView tittle = findViewById(R.id.tv_tittle);
                        tittle.setText(CommonUtil.getStringRes(R.string.select_time_tittle));
                        String showTime = intent.getStringExtra("selectedTime");
                        UiHelper.setTextViewValue(powerTimeView, showTime);
                    }
                }
            }
        }
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.ll_confirm_record);
        nameView = findViewById(R.id.tv_record_name);
        bedNumView = findViewById(R.id.tv_record_bed_num);
        genderView = findViewById(R.id.iv_record_gender);
        ageView = findViewById(R.id.tv_record_age);
        deptView = findViewById(R.id.tv_record_dept);
        hospitalNoView = findViewById(R.id.tv_record_in_hospital_no);
        powerTimeView = findViewById(R.id.tv_power_time);
        cancelView = findViewById(R.id.tv_record_cancel);
        sendView = findViewById(R.id.tv_record_send);
        timeListView = findViewById(R.id.lv_select_time);
        powerTimeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        timeListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float x = rootLayout.getX();
                float y = rootLayout.getY();
                int width = rootLayout.getWidth();
                int height = rootLayout.getHeight();

                //点击内容区域之外时关闭
                if (rawX < x ||
                        rawX > x + width ||
                        rawY < y ||
                        rawY > y + height) {
                    finish();
                }
                break;
        }
        // The event is still passed to the base class whether or not the screen is closing.
        return super.onTouchEvent(event);
    }

    /**
     * 功能：按钮点击事件
     *
     * @param view：点击的控件
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_power_time:
                showTimeOptions();
                break;
            case R.id.tv_record_cancel:
                ToastUtil.showToast("取消");
                // Cancel reports confirm=false with result code 400 before closing.
                intent.putExtra("confirm", false);
                setResult(400, intent);
                finish();
                break;
            case R.id.tv_record_send:
                // The period is read back from the label text, so whatever powerTimeView currently
                // shows is what gets sent and converted to a long by getTimeRangeMillis.
                selectedTime = powerTimeView.getText().toString();
                long shareTime = CommonUtil.getTimeRangeMillis(selectedTime);
                // Time-only mode returns the label itself as selectTime and skips the token
                // request.
                if (100 == mode){
                    Intent confirIntent = new Intent();
                    confirIntent.putExtra("confirm", true);
                    confirIntent.putExtra("selectTime", selectedTime);
                    setResult(400, confirIntent);
                    finish();
                    return;
                }
                requestShareToken(shareTime);
                break;
            default:
                break;
        }
    }

    /**
     * 功能：请求病历分享Token
     */
    @SuppressLint("StaticFieldLeak")
    private void requestShareToken(long shareTime) {
        // CdrApi.startLongConn reports back through this callback. onResult starts the token
        // fetch, while onMessage only logs and hides the loading dialog, leaving the screen open.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // createShareRecordToken runs in doInBackground, off the UI thread. The result is
                // handled in onPostExecute on the UI thread, where dialogs, toasts and setResult
                // can be used.
                new AsyncTask<String, Integer, CDSRequestResult>() {
                    @Override
                    protected CDSRequestResult doInBackground(String... params) {
                        return requestToken(params);
                    }

                    /**
                     *  请求token
                     * @param params  请求参数
                     * @return CDS 返回结果
                     */
                    protected CDSRequestResult requestToken(String ... params) {
                        return CdsRequester.getInstance().createShareRecordToken(hospital, patient, shareTime);
                    }

                    @Override
                    protected void onPostExecute(CDSRequestResult result) {
                        handleResult(result);
                    }

                    /**
                     * 处理CDS 返回结果
                     * @param result  CDS 返回结果
                     */
                    protected void handleResult(CDSRequestResult result) {
                        //关闭弹框
                        DialogUtil.hideLoading();
                        // Each failure path hides the loading dialog, logs, shows the
                        // network-error toast and keeps the screen open. The four failures are a
                        // null result, a non-zero code, an empty token, and a token whose length
                        // is not exactly 32 characters.
                        if (result == null) {
                            Logger.logInfo("hospital == null");
                            ToastUtil.showToast( CommonUtil.getStringRes(R.string.net_error));
                            return;
                        }
                        if (result.getCode() != 0) {
                            Logger.logInfo(result.toString());
                            ToastUtil.showToast( CommonUtil.getStringRes(R.string.net_error));
                            return;
                        }
                        String token = result.getData();
                        if (CommonUtil.isEmpty(token)) {
                            Logger.logInfo("Token格式错误，Token为空！");
                            ToastUtil.showToast( CommonUtil.getStringRes(R.string.net_error));
                            return;
                        } else if (token.length() != 32) {
                            Logger.logInfo("Token格式错误，长度不为32个字符！");
                            ToastUtil.showToast( CommonUtil.getStringRes(R.string.net_error));
                            return;
                        }

                        // This local sessionId shadows the field. A new discussion id is built
                        // from the fixed prefix and the current time in whole seconds; for
                        // example, a clock reading of 1234567 ms gives the suffix 1234.
                        if (200 == mode){
                            //病历讨论组
                            String sessionId = "$RecordDiscussion$" + System.currentTimeMillis()/1000;
                            uploadNameCard(selectedMembers, sessionId, token);
                        }else if(300 == mode){
                            //返回Token给调用方
                            finishWithToken(token);
                        }else {
                            // Here selectTime carries the numeric shareTime rather than the label,
                            // and the result code is 400.
                            Intent intent = new Intent();
                            intent.putExtra("confirm", true);
                            intent.putExtra("selectTime", shareTime);
                            intent.putExtra("shareRecordToken", token);
                            setResult(400, intent);
                            finish();
                        }
                    }
                }.execute();
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo(msg);
                DialogUtil.hideLoading();
            }
        };
        DialogUtil.showLoading(this);
        // The loading dialog shown here is hidden later by handleResult or onMessage.
        CdrApi.startLongConn(hospital, callback);
    }

    /**
     * 功能：上报名片
     *
     * @param mMembers
     * @param sessionId
     */
    private void uploadNameCard(HashMap<String, Object> mMembers, String sessionId, String token) {
        // The current user's organization contact is fetched so the creator can be added to the
        // member map. If that lookup fails, a contact built from the locally cached user info is
        // used instead, and nothing further happens when no cache entry exists.
        String orgCode = SessionCache.getOrgCode();
        Logger.logInfo("uploadNameCard ---- CacheUser.getOrgCode()：" + orgCode);
        TencentImHelper.getOrgContactDetail(orgCode, SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // The result object is cast directly to OrgFriendBean.
                OrgFriendBean orgFriendBean = (OrgFriendBean) object;
                sendMemberCard(orgFriendBean, mMembers, sessionId, token);
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo("errInfo：" + msg);
                //获取当前用户的本地缓存数据
                String cuserId = SessionCache.getUserId();
                UserBaseInfoBean cUserInfo = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(cuserId);
                if (cUserInfo != null) {
                    OrgFriendBean orgFriendBean = new OrgFriendBean();
                    orgFriendBean.setName(cUserInfo.getName());
                    orgFriendBean.setUserId(cUserInfo.getUserId());
                    orgFriendBean.setHeadIconUrl(cUserInfo.getHeadIconUrl());
                    orgFriendBean.setDeptName(cUserInfo.getDepartmentName());
                    orgFriendBean.setOrgName(cUserInfo.getOrgName());
                    sendMemberCard(orgFriendBean, mMembers, sessionId, token);
                }
            }
        });
    }

    /**
     * 功能：发送名片
     *
     * @param orgFriendBean
     * @param mMembers
     * @param sessionId
     */
    private void sendMemberCard(OrgFriendBean orgFriendBean, HashMap<String, Object> mMembers, String sessionId, String token) {
        if (orgFriendBean != null) {
            // The creator's name is appended after the selected members' names, so a joined group
            // name ends with the creator.
            memberNames.add(orgFriendBean.getName());
            // 添加创建人卡片
            String creatorUserId = SessionCache.getUserId();
            // Putting the creator under its own user id replaces any entry already keyed by that
            // id instead of adding a second one.
            mMembers.put(creatorUserId, orgFriendBean);
            // The JSON is only checked for emptiness here; the card bean receives the map itself.
            String memberJSON = buildMembersJson(mMembers);
            if (CommonUtil.isEmpty(memberJSON)) {
                Logger.logInfo("uploadNameCard----StringUtil.StringisEmpty(memberJSON)");
            } else {
                CustomRecordCardBean recordCardBean = new CustomRecordCardBean();
                // 创建人信息
                recordCardBean.setSendUserId(creatorUserId);
                recordCardBean.setSessionId(sessionId);
                recordCardBean.setMembers(mMembers, sessionId);
                createDiscussion(sessionId, token, recordCardBean);
            }
        } else {
            Logger.logInfo("orgFriendBean == null");
        }
    }

    /**
     * 功能：创建讨论
     * @param sessionId
     * @param recordCardBean
     */
    private void createDiscussion(String sessionId, String token, CustomRecordCardBean recordCardBean) {
        // The request carries the sender id, the new session id and the member data read back from
        // the card bean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sendUserId", SessionCache.getUserId());
        params.put("sessionId", sessionId);
        params.put("members", recordCardBean.getMembers());
        VolleyClient.getInstance().postMap("https://203.0.113.10:9876/v1/discussion/createDiscussion", response -> {
            Logger.logInfo(response.toString());
            ResponseMessage message = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // Only code "OK" together with message "success" goes on to group creation. Any other
            // response shows the server message as a toast.
            if (message.getCode().equals("OK") && message.getMessage().equals("success")) {
                createRecordGroup(token, sessionId);
            } else {
                ToastUtil.showToast(message.getMessage());
            }
        }, Logger::handleVolleyError, params);
    }

    /**
     * Every map value must be an OrgFriendBean, since each one is cast without a check. A creator
     * entry built from the cached friend record for the current organization and user is appended
     * after them, and this expects that cached record to be present.
     */
    private String buildMembersJson(HashMap<String, Object> mMembers) {
        List<OrgFriendBean> membersList = new ArrayList<>();
        for (HashMap.Entry<String, Object> entry : mMembers.entrySet()) {
            membersList.add((OrgFriendBean) entry.getValue());
        }
        // 手动添加创建人信息
        FriendsBaseInfoBean friendsBaseInfoBean = CacheDaoManager.getInstance().getFriendDao().getUserBaseInfoByOrgCodeAndUserId(SessionCache.getOrgCode(), SessionCache.getUserId());
        OrgFriendBean creator = new OrgFriendBean();
        creator.setName(friendsBaseInfoBean.getName());
        creator.setOrgCode(friendsBaseInfoBean.getOrgCode());
        creator.setOrgName(friendsBaseInfoBean.getOrgName());
        creator.setDeptCode(friendsBaseInfoBean.getOrgCode());
        creator.setDeptName(friendsBaseInfoBean.getDepartmentName());
        creator.setUserId(friendsBaseInfoBean.getUserId());
        membersList.add(creator);

        return JsonBeanParser.toJson(membersList);
    }

    /**
     * 功能：返回含权限Token的结果
     */
    private void finishWithToken(String token) {
        // Returns the token under result code 1003, together with the selected time label and the
        // session id that came in the Intent, not a newly generated one.
        Intent intent = new Intent();
        intent.putExtra("mMode", mode);
        intent.putExtra("from", "RecordConfirmActivity");
        intent.putExtra("confirm", true);
        intent.putExtra("selectTime", selectedTime);
        intent.putExtra("shareRecordToken", token);
        intent.putExtra("hospital", hospital);
        intent.putExtra("patient", patient);
        intent.putExtra("sessionType", 1);
        intent.putExtra("sessionId", this.sessionId);
        setResult(requestCode, intent);
        finish();
    }

    /**
     * 功能：创建病历讨论组
     * @param token
     * @param sessionId
     */
    private void createRecordGroup(String token, String sessionId) {
        // Without a patient name no group is created. The loading dialog was already hidden in
        // handleResult, so the screen simply stays open.
        String patientName = patient.getPatientName();
        if (CommonUtil.isEmpty(patientName)) {
            Logger.logInfo("createRecordGroup----patientName 为空");
            return;
        }
        String groupName;
        // With no member names, the group name is the trimmed patient name plus the discussion
        // suffix, with the demo marker string removed.
        if (memberNames == null || memberNames.size() < 1) {
            groupName = patientName.trim() + CommonUtil.getStringRes(R.string.record_discussion);
            String testDemo = CommonUtil.getStringRes(R.string.record_demo_str);
            if (groupName.contains(testDemo)) {
                groupName = groupName.replace(testDemo, "");
            }
        } else {
            groupName = "";
            // Names are joined with 、, and anything over 8 characters is cut to 8 and followed by
            // "......". For example, 张三, 李四 and 王五五 join to 9 characters, which becomes
            // 张三、李四、王五......
            for (int index = 0; index < memberNames.size(); index++) {
                String name = memberNames.get(index);
                if (index == (memberNames.size() - 1)) {
                    groupName = groupName + name;
                } else {
                    groupName = groupName + name + "、";
                }
            }
            if (groupName.length() > 8) {
                groupName = groupName.substring(0, 8) + "......";
            }
        }
        // memberIds holds only the selected members' ids from the Intent. On success, group name
        // cards are updated from selectedMembers, which now also holds the creator, and the result
        // carries the same data as finishWithToken but with the new session id.
        TencentImHelper.createGroup(sessionId, groupName, memberIds, new TencentImHelper.GroupCreateCallback() {
            @Override
            public void onSuccess(String groupId) {
                // 更新一下群名片
                TencentImHelper.updateGroupNameCards(sessionId, selectedMembers);
                Logger.logInfo("创建病历讨论群组成功日志：" + groupId);
                Intent intent = new Intent();
                intent.putExtra("mMode", mode);
                intent.putExtra("from", "RecordConfirmActivity");
                intent.putExtra("confirm", true);
                intent.putExtra("selectTime", selectedTime);
                intent.putExtra("shareRecordToken", token);
                intent.putExtra("hospital", hospital);
                intent.putExtra("patient", patient);
                intent.putExtra("sessionType", 1);
                intent.putExtra("sessionId", sessionId);
                setResult(requestCode, intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                Logger.logInfo("createGroup错误码 = " + errorCode + "描述 = " + errorInfo);
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.net_error));
            }
        });
    }

    /**
     * 功能：弹出时间选择框
     */
    private void showTimeOptions() {
        // The patient card and the time list take turns on screen; onItemClick swaps them back.
        if (View.GONE == timeListView.getVisibility()) {
            rootLayout.setVisibility(View.GONE);
            timeListView.setVisibility(View.VISIBLE);
        }
        if (timeAdapter == null) {
            // The adapter is created once over timeOptions, so later calls only refill that list.
            timeAdapter = new TimeSelectAdapter(this, timeOptions, R.layout.item_select_times);
        }
        timeOptions.clear();
        // Time-only mode adds a thirty-day choice at the top. The cancel entry is always last:
        // index 5 in that mode and index 4 otherwise.
        if (100 == mode){
            timeOptions.add(CommonUtil.getStringRes(R.string.select_thirty_days));
        }
        timeOptions.add(CommonUtil.getStringRes(R.string.select_seven_days));
        timeOptions.add(CommonUtil.getStringRes(R.string.select_72_hours));
        timeOptions.add(CommonUtil.getStringRes(R.string.select_48_hours));
        timeOptions.add(CommonUtil.getStringRes(R.string.select_24_hours));
        timeOptions.add(CommonUtil.getStringRes(R.string.cancel_strs));
        timeListView.setAdapter(timeAdapter);
        timeAdapter.notifyDataSetChanged();
    }

    /**
     * listView 点击事件
     *
     * @param parent
     * @param view     item view
     * @param position index
     * @param id       id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        rootLayout.setVisibility(View.VISIBLE);
        timeListView.setVisibility(View.GONE);
        if (timeOptions != null && timeOptions.size() >= 1) {
            // Tapping the last entry (cancel) only closes the list and keeps the previous choice.
            if (position != (timeOptions.size() - 1)) {
                selectedTime = timeOptions.get(position);
                UiHelper.setTextViewValue(powerTimeView, selectedTime);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logInfo("切换长连接");
        // On leaving, the long connection is reopened with no callback for the hospital currently
        // selected in the local database; requestShareToken had opened it for the hospital passed
        // in the Intent.
        CdrApi.startLongConn(DaoManager.getInstance().getHospitalDao().getSelected(), null);
    }
}
