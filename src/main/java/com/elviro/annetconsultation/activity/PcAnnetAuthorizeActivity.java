/*
 * Shows one authorization form and drives it through the request and response steps. The intent
 * supplies either a stored PCAuthorizeBean or, for a scanned entry, a key and a validity period.
 * registerReceivers reads these, then updateButtonState decides which of the submit button, the
 * agree/refuse pair, the key panel or the waiting text is visible, and whether the form can be
 * edited. Submit, agree and refuse each build XML from the bean and send it as a custom element in
 * a C2C IM message. On success, saveAuthorizeRecord stores or updates the local record and closes
 * the screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.PCAuthorizeDao;
import com.elviro.annetconsultation.database.RecentDao;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 联动管理详情
 */
public class PcAnnetAuthorizeActivity extends BaseActivity implements View.OnClickListener {

    private EditText applicantNameEdit;
    private EditText applicantPhoneEdit;
    private EditText reasonEdit;
    private EditText hospitalEdit;
    private LinearLayout annetKeyLayout;
    private TextView annetKeyText;
    private TextView annetKeyWaitingText;
    private TextView nameTimeText;
    private Button authorizeButton;
    private LinearLayout agreeRefuseLayout;
    private Button agreeButton;
    private Button refuseButton;
    private TextView effectiveDaysText;
    private TextView successText;
    /**
     * Message kind taken from the bean: "1" for a request and "2" for a response. It stays empty
     * when no bean was passed, as on the scan path.
     */
    private String type = "";
    /**
     * Key passed in the intent; collectForm copies it into the bean when the user submits a new
     * request.
     */
    private String annetKey;
    private boolean isFromScan = false;
    private PCAuthorizeBean authorizeBean;
    /**
     * True when the bean's isAuthorize is anything other than "0", including null, so the form
     * opens read-only.
     */
    private boolean hasAuthorized = false;
    /**
     * Validity period in days as text. A stored bean's value replaces the intent extra.
     */
    private String effectiveDays = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 消息类型：
         * AnnetPCAuthorizeRequest 授权请求
         * AnnetPCAuthorizeRespond 授权应答
         * 授权状态：
         * 0-申请中/未申请/未应答
         * 1-同意
         * 2-拒绝
         */
        super.onCreate(savedInstanceState);
        // The call order matters: registerReceivers must fill type, effectiveDays and
        // authorizeBean before initView reads them to choose the title and the layout.
        setContentView(R.layout.pc_annet_authorize_activity);
        // Despite its name, this only reads intent extras into fields; nothing is registered.
        registerReceivers();
        // 初始化页面
        initView();
    }

    private void registerReceivers() {
        // 接收参数
        Intent intent = getIntent();
        // Without an intent, the fields keep their defaults and authorizeBean stays null.
        if (null != intent) {
            isFromScan = intent.getBooleanExtra("isFromScan", false);
            annetKey = intent.getStringExtra("annetKey");
            effectiveDays = intent.getStringExtra("EffectiveDays");
            authorizeBean = (PCAuthorizeBean) intent.getSerializableExtra("mPCAuthorizeBean");
            if (null == authorizeBean) {
                // An empty bean is created so later steps such as collectForm always have an
                // object to fill on the scan path.
                authorizeBean = new PCAuthorizeBean();
            } else {
                effectiveDays = authorizeBean.getEffectiveDays();
                if (!"0".equals(authorizeBean.getIsAuthorize())) {
                    hasAuthorized = true;
                }
                // A null type is normalised to "" so the endsWith checks below never see null.
                type = null == authorizeBean.getType() ? "" : authorizeBean.getType();
            }
        }
    }

    private void initView() {
        initViews();
        // 设置头部样式
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        // endsWith is true both for "1" and for an empty type. A bean with no type, or no bean at
        // all, therefore gets the request title.
        UiHelper.setTextViewValue(titleText, "1".endsWith(type) ? CommonUtil.getStringRes(R.string.my_app_register_request)
                : CommonUtil.getStringRes(R.string.annet_register_request));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);

        applicantNameEdit = (EditText) findViewById(R.id.et_authorize_applicant_name);
        applicantPhoneEdit = (EditText) findViewById(R.id.et_authorize_applicant_phone);
        reasonEdit = (EditText) findViewById(R.id.et_authorize_reason);
        hospitalEdit = (EditText) findViewById(R.id.et_authorize_applicant_hospital);
        annetKeyWaitingText = (TextView) findViewById(R.id.tv_authorize_annet_key_waiting);
        annetKeyLayout = (LinearLayout) findViewById(R.id.ll_authorize_annet_key);
        annetKeyText = (TextView) findViewById(R.id.tv_authorize_annet_key);
        nameTimeText = (TextView) findViewById(R.id.tv_authorize_name_time);
        effectiveDaysText = (TextView) findViewById(R.id.tv_authorize_effectivedays);
        successText = (TextView) findViewById(R.id.tv_authorize_success_text);
        // Example: "30" becomes 30 followed by the day-unit string. An empty value leaves the text
        // view as the layout defined it.
        if (!CommonUtil.isEmpty(effectiveDays)) {
            int days = CommonUtil.toInt(effectiveDays);
            effectiveDaysText.setText(days + CommonUtil.getStringRes(R.string.patient_day_name));
        }

        authorizeButton = (Button) findViewById(R.id.btn_authorize);
        agreeRefuseLayout = (LinearLayout) findViewById(R.id.ll_authorize_agree_and_refuse);
        agreeButton = (Button) findViewById(R.id.btn_authorize_agree);
        refuseButton = (Button) findViewById(R.id.btn_authorize_refuse);
        authorizeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);

        // Runs last, after every view reference is assigned, because it toggles their visibility.
        updateButtonState();
    }

    /**
     * 根据审核状态，显示相关组件
     */
    private void updateButtonState() {
        // Three cases lead here: type "1", or an empty type (where endsWith("") is true). From a
        // scan the form is editable for a new request; opened from the app with an existing
        // request it shows the key or refusal; otherwise it shows the waiting text.
        if ("1".endsWith(type)) {
            if (isFromScan) {// 扫描获取
                authorizeButton.setVisibility(View.VISIBLE);
                agreeRefuseLayout.setVisibility(View.GONE);
                annetKeyLayout.setVisibility(View.GONE);
                annetKeyWaitingText.setVisibility(View.GONE);
                fillForm(true);
            } else {// APP进入
                if (hasAuthorized) {// 已经申请过授权
                    showKeyState(1);
                } else {// 未提交过申请
                    authorizeButton.setVisibility(View.GONE);
                    agreeRefuseLayout.setVisibility(View.GONE);
                    annetKeyLayout.setVisibility(View.GONE);
                    annetKeyWaitingText.setVisibility(View.VISIBLE);
                    fillForm(false);
                }
            }
        } else {// 授权请求
            // A response-side bean. If it was already answered, the layout becomes read-only; if
            // not, only the agree/refuse pair is shown.
            if (hasAuthorized) {// 已经应答过授权
                showKeyState(2);
            } else {// 未做过应答
                authorizeButton.setVisibility(View.GONE);
                agreeRefuseLayout.setVisibility(View.VISIBLE);
                annetKeyLayout.setVisibility(View.GONE);
                annetKeyWaitingText.setVisibility(View.GONE);
                fillForm(false);
            }
        }
    }

    /**
     * The int parameter hides the string field type. A value of 1 is the requester's view, which
     * shows the returned key or a refusal; any other value is the responder's view, which hides
     * the key panel.
     */
    private void showKeyState(int type) {
        if (1 == type) {// 申请授权
            // "NOPERMISSION" is the key value the refuse button writes, so a match means the
            // request was declined.
            if ("NOPERMISSION".equals(authorizeBean.getAnnetKey())) {
                annetKeyLayout.setVisibility(View.VISIBLE);
                annetKeyText.setText(CommonUtil.getStringRes(R.string.have_refuse));
                annetKeyText.setTextColor(getResources().getColor(R.color.pcannet_authorize));
                successText.setText(CommonUtil.getStringRes(R.string.have_refuse_request));
                // The responder's IM profile is fetched only to show their nickname next to the
                // stored push time. On failure the name/time line is left unchanged and only a log
                // is written.
                TencentImHelper.fetchUserProfile(authorizeBean.getRespondID(), new TIMValueCallBack() {//获取用户资料回调
                    @Override
                    public void onSuccess(Object data) {
                        List<TIMUserProfile> profileList = (List<TIMUserProfile>) data;
                        showNameTime(profileList);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.logInfo(PcAnnetAuthorizeActivity.class, "getUserById----错误码：" + code + "错误描述：" + msg);
                    }

                    // Formats the authorize_people_time string with the first profile's nickname
                    // and the bean's pushMsgTime.
                    public void showNameTime(List<TIMUserProfile> profileList) {
                        TIMUserProfile selfProfile = profileList.get(0);
                        nameTimeText.setText(String.format(CommonUtil.getStringRes(R.string.authorize_people_time), selfProfile.getNickName(), authorizeBean.getPushMsgTime()));
                    }
                });
            } else {
                // A granted request. The key itself is shown in the default text colour.
                annetKeyLayout.setVisibility(View.VISIBLE);
                annetKeyText.setText(authorizeBean.getAnnetKey());
                TencentImHelper.fetchUserProfile(authorizeBean.getRespondID(), new TIMValueCallBack() {//获取用户资料回调
                    @Override
                    public void onSuccess(Object data) {
                        List<TIMUserProfile> profileList = (List<TIMUserProfile>) data;
                        showNameTime(profileList);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.logInfo(PcAnnetAuthorizeActivity.class, "getUserById----错误码：" + code + "错误描述：" + msg);
                    }

                    public void showNameTime(List<TIMUserProfile> profileList) {
                        TIMUserProfile selfProfile = profileList.get(0);
                        nameTimeText.setText(String.format(CommonUtil.getStringRes(R.string.authorize_people_time), selfProfile.getNickName(), authorizeBean.getPushMsgTime()));
                    }
                });
            }
        } else {
            annetKeyLayout.setVisibility(View.GONE);
        }
        // Both states end read-only, with no action buttons and no waiting text.
        authorizeButton.setVisibility(View.GONE);
        agreeRefuseLayout.setVisibility(View.GONE);
        annetKeyWaitingText.setVisibility(View.GONE);
        fillForm(false);
    }

    /**
     * 填充表格
     */
    private void fillForm(boolean isEditable) {
        // setFocusable(false) keeps the text visible but blocks editing. Only the scan path passes
        // true.
        applicantNameEdit.setText(authorizeBean.getName());
        applicantPhoneEdit.setText(authorizeBean.getTelNo());
        hospitalEdit.setText(authorizeBean.getHospital());
        String reason = authorizeBean.getReason().trim();
        reasonEdit.setText(reason);
        applicantNameEdit.setFocusable(isEditable);
        applicantPhoneEdit.setFocusable(isEditable);
        hospitalEdit.setFocusable(isEditable);
        reasonEdit.setFocusable(isEditable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_authorize:
                // Nothing is built or sent until all four fields pass validateInput.
                if (validateInput()) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.submit_info));
                    // collectForm rewrites the shared bean in place and gives it a fresh push
                    // GUID, so this send is recorded as a new entry.
                    authorizeBean = collectForm();
                    String gmSelfAnnetKeyXml = null;
                    try {
                        gmSelfAnnetKeyXml = XmlUtil.buildAuthorizeXml(authorizeBean);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    DialogUtil.showProgress(this, CommonUtil.getStringRes(R.string.on_submit_request));
                    // "0" marks the request as pending. It is set after the XML is built, so it
                    // only affects the stored record.
                    authorizeBean.setIsAuthorize("0");
                    sendAuthorizeMessage(gmSelfAnnetKeyXml, authorizeBean);
                }
                break;
            case R.id.btn_authorize_agree:
                ToastUtil.show(CommonUtil.getStringRes(R.string.agree_request));
                // Agreeing turns the same bean into a response that carries this user's id. Its
                // existing push GUID is kept, so saving updates the stored request rather than
                // adding a new one.
                authorizeBean.setType("2");
                authorizeBean.setRespondID(SessionCache.getUserId());
                String gmPCAnnetKeyXml = "";
                try {
                    gmPCAnnetKeyXml = XmlUtil.buildAuthorizeXml(authorizeBean);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Set after the XML is built, so the XML reflects the bean before this change.
                // This value is what saveAuthorizeRecord writes.
                authorizeBean.setIsAuthorize("1");
                sendAuthorizeMessage(gmPCAnnetKeyXml, authorizeBean);// 发送授权应答
                break;
            case R.id.btn_authorize_refuse:
                ToastUtil.show(CommonUtil.getStringRes(R.string.refuse_request));
                authorizeBean.setType("2");
                authorizeBean.setRespondID(SessionCache.getUserId());// 用户的ID
                // A refusal is encoded by replacing the key with "NOPERMISSION". showKeyState and
                // saveAuthorizeRecord both test for this value.
                authorizeBean.setAnnetKey("NOPERMISSION");// 拒绝用此字段
                String refuseXml = "";
                try {
                    refuseXml = XmlUtil.buildAuthorizeXml(authorizeBean);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.logInfo(refuseXml);
                authorizeBean.setIsAuthorize("2");// 参看此字段描述
                sendAuthorizeMessage(refuseXml, authorizeBean);
                break;
            default:
                break;
        }
    }

    /**
     * 发送Xml格式的授权
     */
    private void sendAuthorizeMessage(String annetKeyXml, final PCAuthorizeBean authorizeItem) {
        // All three buttons send to one fixed C2C peer whose id comes from the annet_push_id
        // string resource.
        final TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, CommonUtil.getStringRes(R.string.annet_push_id));
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The XML travels as the raw bytes of a custom element, encoded with the platform default
        // charset.
        byte[] annetKeyData = annetKeyXml.getBytes();
        elem.setData(annetKeyData);
        msg.addElement(elem);

        // Only the onSuccess path reaches saveAuthorizeRecord and closes the screen. On error the
        // screen stays open, so the user can retry.
        TencentMessageManager.getInstance().sendChatMessageWithCallback(conversation, null, msg, new TIMValueCallBack() {
            @Override
            public void onSuccess(Object object) {
                TIMMessage timMessage = (TIMMessage) object;
                handleSendSuccess(timMessage);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger.logErrorCode(errorCode, errorMsg);
                // The waiting dialog is dismissed before the failure prompt is shown.
                DialogUtil.dismissWaiting();
                DialogUtil.showPrompt(PcAnnetAuthorizeActivity.this, CommonUtil.getStringRes(R.string.annet_prompt), CommonUtil.getStringRes(R.string.submit_fail));
            }

            public void handleSendSuccess(TIMMessage timMessage) {
                DialogUtil.dismissWaiting();
                ToastUtil.show(CommonUtil.getStringRes(R.string.send_success));
                saveAuthorizeRecord(authorizeItem);
            }
        });
    }

    /**
     * 保存记录
     */
    private void saveAuthorizeRecord(PCAuthorizeBean authorizeItem) {
        // Each early return leaves the activity open without saving.
        if (null == authorizeItem) {
            return;
        }
        PCAuthorizeDao chatDao = DaoManager.getInstance().getChatMessageDao();
        if (null == chatDao) {
            return;
        }
        RecentDao recentDao = DaoManager.getInstance().getRecentDao();
        if (null == recentDao) {
            return;
        }
        String identity = "";
        String recentName = "";
        String recentSummary = "";
        String recentContent = authorizeItem.getHospital();
        long time = System.currentTimeMillis();
        // 消息类型：AnnetPCAuthorizeRequest 授权请求；AnnetPCAuthorizeRespond 授权应答
        String msgType = authorizeItem.getType();
        // Type "1" files the record under the request conversation and "2" under the response
        // conversation. Any other type leaves identity, name and summary empty.
        if ("1".equals(msgType)) {//"AnnetPCAuthorizeRequest"
            identity = "AnnetPCAuthorizeRequest";
            recentName = "AnnetPCAuthorizeRequest";
            recentSummary = CommonUtil.getStringRes(R.string.my_app_register_request);
        } else if ("2".equals(msgType)) {//"AnnetPCAuthorizeRespond"
            identity = "AnnetPCAuthorizeRespond";
            recentName = "AnnetPCAuthorizeRespond";
            recentSummary = CommonUtil.getStringRes(R.string.annet_register_request);
        }
        // 更显时间
        String pushMsgTime = new SimpleDateFormat(CommonUtil.getStringRes(R.string.y_m_d_h_m_s)).format(new Date(time));
        authorizeItem.setPushMsgTime(CommonUtil.isEmpty(pushMsgTime) ? "" : pushMsgTime);
        // 保存消息到数据库
        authorizeItem.setIsSelf("0");
        authorizeItem.setIsRead("1");

        // 如果是拒绝授权
        if ("NOPERMISSION".equals(authorizeItem.getAnnetKey())) {
            authorizeItem.setIsAuthorize("2");
        }

        // The push GUID decides insert versus update. A new request (fresh GUID) adds both a
        // recent-list item and the message; an answer to a stored request only updates its
        // authorize state.
        boolean shouldResave = !chatDao.exists(authorizeItem.getPushGUID());
        if (shouldResave) {
            // 保存到会话列表
            RecentItem recentItem = new RecentItem(identity, recentName, recentSummary
                    , recentContent, time, 1, 0);
            recentDao.save(recentItem);
            // 保存消息
            chatDao.savePCAuthorize(authorizeItem);
        } else {
            chatDao.updateAuthorize(authorizeItem.getPushGUID(), authorizeItem.getIsAuthorize());
        }

        // Closing happens only after a successful send and save.
        finish();
    }

    private PCAuthorizeBean collectForm() {
        // The bean becomes a request from the current user. The responder id is cleared and a
        // random UUID becomes the push GUID used by saveAuthorizeRecord.
        authorizeBean.setType("1");
        authorizeBean.setRequestID(SessionCache.getUserId());
        authorizeBean.setRespondID("");
        authorizeBean.setPushGUID(CommonUtil.randomUuid());
        authorizeBean.setAnnetKey(annetKey);
        authorizeBean.setName(applicantNameEdit.getText().toString());
        authorizeBean.setTelNo(applicantPhoneEdit.getText().toString());
        // The reason is stored with the request_reason label prepended. fillForm trims it but does
        // not strip the label when the bean is shown again.
        authorizeBean.setReason(CommonUtil.getStringRes(R.string.request_reason) + reasonEdit.getText().toString());
        authorizeBean.setHospital(hospitalEdit.getText().toString());
        // An empty effectiveDays keeps whatever value the bean already had.
        if (!CommonUtil.isEmpty(effectiveDays)) {
            authorizeBean.setEffectiveDays(effectiveDays);
        }
        return authorizeBean;
    }

    /**
     * 检测数据
     */
    private Boolean validateInput() {
        //申请人姓名
        Boolean isValidate = false;
        // Fields are checked in order: name, phone, reason, hospital. The first empty one shows
        // its own prompt and returns false. For example, an empty phone with an empty hospital
        // reports only the phone.
        if (applicantNameEdit.length() == 0) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_input_name));
            return isValidate;
        } else {
            isValidate = true;
        }
        //申请人电话
        if (applicantPhoneEdit.length() == 0) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_input_phone));
            isValidate = false;
            return isValidate;
        } else {
            isValidate = true;
        }
        //申请理由
        if (reasonEdit.length() == 0) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_input_reason));
            isValidate = false;
            return isValidate;
        } else {
            isValidate = true;
        }
        //申请人所在医院
        if (hospitalEdit.length() == 0) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.please_input_hospital));
            isValidate = false;
            return isValidate;
        } else {
            isValidate = true;
        }
        return isValidate;
    }
}
