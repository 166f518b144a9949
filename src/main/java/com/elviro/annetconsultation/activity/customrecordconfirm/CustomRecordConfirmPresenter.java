/*
 * Drives the record confirmation screen. It binds the activity's views, reads the session id,
 * medical record and selected contacts from the launching intent, and loads the record's details
 * into the header asynchronously. Pressing send posts a record card into the existing session, or,
 * when no session id was passed, first creates a private IM group from the selected contacts and
 * posts the card there. A successful server post finishes the activity with result code 1005;
 * failures only toast or log.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.RecordConfirmActivity;
import com.elviro.annetconsultation.bean.CustomRecordCardBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.GroupDao;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRecordConfirmPresenter extends BasePresenter<CustomRecordConfirmView> implements View.OnClickListener {

    /**
     * Set by bindViews; the other methods dereference it, so bindViews must be called first.
     */
    private CustomRecordConfirmActivity activity;

    private TextView titleView;

    private TextView nameView;

    private TextView bedNumView;

    private ImageView genderView;

    private TextView ageView;

    private TextView deptView;

    private TextView inHospitalNoView;

    private TextView powerTimeView;

    private TextView cancelView;

    private TextView sendView;

    private LinearLayout confirmLayout;

    private LinearLayout admissionTimeLayout;

    /**
     * Read from the intent; if it is empty or absent, pressing send creates a new discussion
     * group.
     */
    private String sessionId;

    /**
     * 病历
     */
    private MedicalRecordBean medicalRecord;

    /**
     * Selected contacts as sent in the intent; values may be OrgFriendBean, UserBaseInfoBean or
     * ExpertBean, and the current user is added once a new group exists.
     */
    private HashMap<String, Object> selectMap = new HashMap<>();

    /**
     * Rebuilt on each group creation: the current user's name first, then each recognised selected
     * contact.
     */
    private List<String> selectedNames = new ArrayList<>();

    /**
     * 会诊结果code
     */
    private final int createResultCode = 1005;
    private final int cancelResultCode = 1006;

    private ListView timeListView;

    public void bindViews(CustomRecordConfirmActivity activity) {
        this.activity = activity;
        // 病历信息
        titleView = (TextView) this.activity.findViewById(R.id.tv_tittle);
        nameView = (TextView) this.activity.findViewById(R.id.tv_record_name);
        bedNumView = (TextView) this.activity.findViewById(R.id.tv_record_bed_num);
        genderView = (ImageView) this.activity.findViewById(R.id.iv_record_gender);
        ageView = (TextView) this.activity.findViewById(R.id.tv_record_age);
        deptView = (TextView) this.activity.findViewById(R.id.tv_record_dept);
        inHospitalNoView = (TextView) this.activity.findViewById(R.id.tv_record_in_hospital_no);
        powerTimeView = (TextView) this.activity.findViewById(R.id.tv_power_time);
        cancelView = (TextView) this.activity.findViewById(R.id.tv_record_cancel);
        sendView = (TextView) this.activity.findViewById(R.id.tv_record_send);
        confirmLayout = (LinearLayout) this.activity.findViewById(R.id.ll_confirm_record);
        admissionTimeLayout = (LinearLayout) this.activity.findViewById(R.id.ll_record_admission_time);
        timeListView = (ListView) this.activity.findViewById(R.id.lv_select_time);

        // Bed number, department and admission time are hidden; this screen only fills name,
        // gender, age and creation time.
        bedNumView.setVisibility(View.GONE);
        deptView.setVisibility(View.GONE);
        admissionTimeLayout.setVisibility(View.GONE);

        //  关联事件
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);

    }

    public void loadIntentData() {
        Intent intent = activity.getIntent();
        sessionId = intent.getStringExtra("sessionId");
        MedicalRecordBean medicalRecordBean = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        HashMap<String, Object> map = (HashMap<String, Object>) intent
                .getSerializableExtra("selectMap");
        // The intent's map replaces the current selection; if the map is missing, selectMap stays
        // empty.
        if (map != null && map.size() >= 0) {
            selectMap.clear();
            selectMap.putAll(map);
        }

        // Only the record's id is used; the full details are fetched again through the repository.
        if (medicalRecordBean != null) {
            loadMedicalRecord(medicalRecordBean.getMedicalId());
        } else {
            Logger.logInfo(CustomRecordConfirmPresenter.class, "initData ---- medicalRecordBean == null");
        }

    }

    private void loadMedicalRecord(String medicalId) {
        // The callback fills the header only for a MedicalRecordBean with a non-empty id; until it
        // arrives, medicalRecord stays null, which changes how createDiscussionGroup names a
        // group.
        MedicalRecordRepository.getInstance().loadMedicalInfo(medicalId, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                if (object instanceof MedicalRecordBean) {
                    medicalRecord = (MedicalRecordBean) object;
                    if (!CommonUtil.isEmpty(medicalRecord.getMedicalId())) {
                        UiHelper.setTextViewValue(nameView, medicalRecord.getPatientName());
                        // Any gender value other than "男" (male) shows the female icon, including
                        // empty values.
                        genderView.setImageResource("男".equals(medicalRecord.getPatientGender()) ?
                                R.drawable.annet_list_male : R.drawable.annet_list_female);
                        UiHelper.setTextViewValue(ageView, medicalRecord.getPatientAge());
                        UiHelper.setTextViewValue(inHospitalNoView, "创建时间：" + medicalRecord.getCreateTime());
                    }
                }
            }

            // Repository messages are logged and shown as a toast; the header is left unchanged.
            @Override
            public void onMessage(String message) {
                Logger.logInfo(message);
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_cancel: {
                activity.finish();
            }
            break;

            case R.id.tv_record_send: {
                // With no session id there is no discussion yet, so a group is created first;
                // otherwise the card goes straight into the given session.
                if (CommonUtil.isEmpty(sessionId)) {
                    createDiscussionGroup();
                } else {
                    sendRecordCard();
                }
            }
            break;
        }
    }

    /**
     * 直接在已有讨论组里发送病历卡片
     */
    private void sendRecordCard() {
        // This card carries only the sender and session; no members are set, unlike the card built
        // after group creation.
        CustomRecordCardBean customCardBean = new CustomRecordCardBean();
        customCardBean.setSendUserId(SessionCache.getUserId());
        customCardBean.setSessionId(sessionId);
        createDiscussion(sessionId, customCardBean);
    }

    /**
     * 创建讨论组
     */
    private void createDiscussionGroup() {
        // 讨论组ID：$RecordDiscussion$ 加上以秒为单位的时间
        String groupId = "$RecordDiscussion$" + System.currentTimeMillis() / 1000L;

        // The group id above uses whole seconds: at 1234567 ms since the epoch it would be
        // $RecordDiscussion$1234.
        selectedNames.clear();
        Set<String> memberIds = new HashSet<String>();
        // Names and member ids are collected only when the current user's name is known; otherwise
        // both stay empty and the group is named from the medical record.
        if (selectMap != null && selectMap.size() > 0) {
            String selfOrgUserName = SessionCache.getUserName();
            if (!CommonUtil.isEmpty(selfOrgUserName)) {
                selectedNames.add(selfOrgUserName);
                for (Map.Entry<String, Object> o : selectMap.entrySet()) {
                    Object field = o.getValue();
                    // Only the three known bean types contribute, and because memberIds is a set,
                    // a repeated user id is stored once.
                    if (field instanceof OrgFriendBean) {
                        OrgFriendBean childFriendBean = (OrgFriendBean) field;
                        selectedNames.add(childFriendBean.getName());
                        memberIds.add(childFriendBean.getUserId());
                    } else if (field instanceof UserBaseInfoBean) {
                        UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) field;
                        selectedNames.add(userBaseInfoBean.getName());
                        memberIds.add(userBaseInfoBean.getUserId());
                    } else if (field instanceof ExpertBean) {
                        ExpertBean expertBean = (ExpertBean) field;
                        selectedNames.add(expertBean.getName());
                        memberIds.add(expertBean.getUserId());
                    }
                }
            } else {
                Logger.logInfo(RecordConfirmActivity.class, "initData ---- StringUtil.StringisEmpty(selfOrgUserName)");
            }
        }


        String gruopName = "";
        // Names are joined with "、" and cut to eight characters plus "......": A, Bob and Carol
        // give "A、Bob、Carol", eleven characters, which is shortened to "A、Bob、Ca......".
        if (selectedNames != null && selectedNames.size() >= 1) {
            //2.拼接出最终名称
            for (String str : selectedNames) {
                if (selectedNames.indexOf(str) == selectedNames.size() - 1) {
                    gruopName = gruopName + str;
                } else {
                    gruopName = gruopName + str + "、";
                }
            }
            if (gruopName.length() > 8) {
                gruopName = gruopName.substring(0, 8) + "......";
            }
        } else if (medicalRecord == null) {
            Logger.logInfo(CustomRecordConfirmPresenter.class, "medicalRecord == null");
            return;
        } else {
            // The fallback name is the trimmed patient name plus the record_discussion string,
            // with every occurrence of record_demo_str removed.
            gruopName = (medicalRecord.getPatientName().trim() + CommonUtil
                    .getStringRes(R.string.record_discussion))
                    .replace(CommonUtil.getStringRes(R.string.record_demo_str), "");
        }

        //真正开始创建讨论组
        String finalGruopName = gruopName;
        // gruopName is reassigned above, so it is not effectively final; the anonymous callback
        // captures the copy finalGruopName instead.
        TencentImHelper.createPrivateGroupWithCallback(groupId, gruopName, memberIds, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                onGroupCreated((String) o);
            }

            @Override
            public void onError(int i, String s) {
                // Group creation errors are only logged; the user sees nothing and can press send
                // again.
                Logger.logInfo(CustomRecordConfirmPresenter.class, "错误码 = " + i + "描述 = " + s);
            }

            // Runs in order: store the local group name, add the current user to selectMap, update
            // the group's name cards from that map, then post a card whose members come from the
            // same map.
            public void onGroupCreated(String groupId) {
                //设置本地名称
                GroupDao.saveGroupName(groupId, finalGruopName);
                //更新selectMap
                addSelfToMap(selectMap);
                TencentImHelper.updateGroupNameCards(groupId,
                        selectMap);
                CustomRecordCardBean customCardBean = new CustomRecordCardBean();
                customCardBean.setSendUserId(SessionCache.getUserId());
                customCardBean.setSessionId(groupId);
                customCardBean.setMembers(selectMap, groupId);
                createDiscussion(groupId, customCardBean);
                Logger.logInfo(CustomRecordConfirmPresenter.class, "createGroupSuccess " + groupId);
            }
        });

    }

    /**
     * 把自己也加入到selectMap
     *
     * @param selectMap
     */
    private void addSelfToMap(HashMap<String, Object> selectMap) {
        if (selectMap == null) {
            Logger.logInfo(CustomRecordConfirmPresenter.class, "selectMap == null");
        } else {
            // The current user comes from the local cache by session user id, with the name
            // replaced by the session user name; if the user is not cached, the map is left
            // unchanged.
            UserBaseInfoBean selfBean = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(SessionCache.getUserId());
            if (selfBean == null) {
                Logger.logInfo(CustomRecordConfirmPresenter.class, "selfBean == null");
            } else {
                selfBean.setName(SessionCache.getUserName());
                selectMap.put(SessionCache.getUserId(), selfBean);
            }
        }
    }

    /**
     * 提交讨论信息，成功后带结果关闭页面
     *
     * @param sessionId            sessionId or groupId
     * @param customRecordCardBean 要发送的卡片
     */
    private void createDiscussion(String sessionId, CustomRecordCardBean customRecordCardBean) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sendUserId", SessionCache.getUserId());
        paramsMap.put("sessionId", sessionId);
        paramsMap.put("members", JsonBeanParser.toJson(customRecordCardBean.getMembers()));
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/discussion/createDiscussion", response -> {
            Logger.logInfo(response.toString());
            ResponseMessage responseMessage = JsonBeanParser.parseResponseMessage(response,
                    new TypeToken<ResponseMessage<Object>>() {
                    }.getType());
            // Only code "OK" with message "success" counts; the caller then receives result 1005
            // with the card, origin tag, session id and record, and the record may still be null.
            if (responseMessage.getCode().equals("OK") && responseMessage
                    .getMessage().equals("success")) {
                Intent intent = new Intent();
                intent.putExtra("customCardBean", customRecordCardBean);
                intent.putExtra("from", "CustomRecordConfirmActivity");
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("medicalRecordBean", medicalRecord);
                activity.setResult(createResultCode, intent);
                activity.finish();

            } else {
                // Any other response toasts the server message and keeps the screen open; network
                // errors are only logged.
                ToastUtil.showToast(responseMessage.getMessage());
            }
        }, error -> Logger.handleVolleyError(CustomRecordConfirmPresenter.class, error), paramsMap);
    }
}
