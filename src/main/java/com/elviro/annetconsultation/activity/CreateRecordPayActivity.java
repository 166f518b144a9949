/*
 * Lets the user forward a medical record to one contact, with an optional fee and message. On
 * create it sets up the header and shows the recipient's name, taken from the cached friend entry
 * for the "shareUserId" extra. Pressing the button takes the record from the launch intent, sets
 * its fee and message, and submits it to web service 10608. If the server returns a redirect id
 * and no fee is due, it closes the chat and record screens and opens a chat with the recipient; if
 * a fee is due, it queries the balance (service 10106) and opens the payment choice screen. The
 * launch intent is reused for each next screen, so its extras carry forward.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

public class CreateRecordPayActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener {
    private Button createPayButton;
    private EditText payMoneyEdit;
    private EditText messageEdit;
    private TextView sendNameText;
    /**
     * Assigned in onClick before submitRecord runs; isFeeRequired reads its fee, so it must be set
     * before either submitRecord or isFeeRequired is called.
     */
    private MedicalRecordBean medicalRecord;
    /**
     * Recipient id from the launch intent; sent as receiverId and reused as the chat session id
     * after forwarding.
     */
    private String shareUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_record_pay);
        // Despite its name, this binds views and fills the header and recipient label, so it has
        // to run after setContentView.
        registerReceivers();
    }

    private void registerReceivers() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        // 设置界面头标题
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.send_record));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        // 设置回退键事件
        backIcon.setOnClickListener(this);
        createPayButton = (Button) findViewById(R.id.bt_create_record_pay);
        createPayButton.setOnClickListener(this);
        payMoneyEdit = (EditText) findViewById(R.id.et_pay_money_number);
        messageEdit = (EditText) findViewById(R.id.et_record_message);
        CommonUtil.limitDecimalInput(payMoneyEdit);
        sendNameText = (TextView) findViewById(R.id.tv_record_send_name);
        shareUserId = getIntent().getStringExtra("shareUserId");
        // The cached friend entry is used without a null check, so the recipient is expected to be
        // in the friend cache.
        FriendsBaseInfoBean friendsBaseInfoBean = CacheDaoManager.getInstance().getFriendDao()
                .getUserBaseInfoByUserId(shareUserId);
        String remark = friendsBaseInfoBean.getNickName();
        String friendName = friendsBaseInfoBean.getName();

        // 备注为空时用名字，名字也为空时用用户Id
        if (CommonUtil.isEmpty(remark)) {
            remark = friendName;

            if (CommonUtil.isEmpty(remark)) {
                remark = shareUserId;
            }
        }
        String content = CommonUtil.getStringRes(R.string.send_record_to) + remark;

        sendNameText.setText(content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.bt_create_record_pay:
                // The record is re-read from the intent on every press, so each submit starts from
                // the record as it was passed in.
                medicalRecord = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
                // Stores the fee string from getPayFee, which is "0" when the amount field is
                // empty.
                medicalRecord.setFee(getPayFee());
                // The message is only overwritten when the user typed something, so any message
                // already on the record is kept otherwise.
                if (0 != messageEdit.length()) {
                    medicalRecord.setMessage(messageEdit.getText().toString());
                }
                submitRecord(medicalRecord);
                break;
            default:
                break;
        }
    }

    /**
     * 查询余额
     */
    private void queryBalance() {
        // Runs only after a successful paid submit; the key and value arrays are matched by index.
        String[] keyArray = {
                "userId"
        };
        String[] valueArray = {
                SessionCache.getUserId()
        };

        new WebServiceTask() {
            @Override
            protected void onPostExecute(Object webServiceResult) {
                String resultXml = (String) webServiceResult;
                handleResponse(resultXml);
            }

            protected void handleResponse(String webServiceResult) {
                RequestNetDataBean requestNetData = JsonBeanParser.parseRequestNetData(webServiceResult);
                if (requestNetData != null && requestNetData.checkRequestSucces()) {
                    String balance = JsonBeanParser.getJsonString(requestNetData.getData(),
                            "totalBalance");
                    // An empty or missing balance does nothing, with no toast and no navigation;
                    // only a failed or unparsable response shows the failure toast.
                    if (!CommonUtil.isEmpty(balance)) {
                        // Reusing the launch intent keeps its "shareUserId" extra for the payment
                        // screen, which also receives the balance and the fee under "payNum".
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicalRecordBean", medicalRecord);
                        intent.putExtra("totalBalance", balance);
                        intent.putExtra("payNum", getPayFee());
                        intent.setClass(CreateRecordPayActivity.this,
                                CreateRecordSwitchPayDialog.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.balance_inquiry_fail));
                }
            }
        }.executeProxy(10106, keyArray, valueArray);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shows the current text as a toast after each edit while this watcher is attached to a field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ToastUtil.show(s.toString());
    }

    /**
     * True only when the amount field is non-empty and its text, with "￥" removed, is not exactly
     * "0", and the record's stored fee is not "0". For example, an empty field gives false, and
     * "5" gives true unless the stored fee is "0".
     */
    private Boolean isFeeRequired() {
        Boolean isPay = false;
        if (0 != payMoneyEdit.length()) {
            String s = payMoneyEdit.getText().toString();
            s = s.replace("￥", "");
            if (!"0".equals(s)) {
                isPay = true;
            }
        }
        if ("0".equals(medicalRecord.getFee())) {
            isPay = false;
        }
        return isPay;
    }


    /**
     * An empty field gives "0". Otherwise the "￥" sign is stripped and the rest is passed to
     * CommonUtil.yuanToFen, so "￥12.5" becomes "12.5" before conversion.
     */
    private String getPayFee() {
        String payFee = "0";
        if (0 != payMoneyEdit.length()) {
            String s = payMoneyEdit.getText().toString();
            s = s.replace("￥", "");
            payFee = CommonUtil.yuanToFen(s);
        }
        return payFee;
    }

    /**
     * The anonymous task keeps a reference to this activity until its result arrives.
     */
    @SuppressLint("StaticFieldLeak")
    private void submitRecord(final MedicalRecordBean record) {
        record.setSenderId(SessionCache.getUserId());
        // The typed message is sent to the server as the question field.
        record.setQuestion(record.getMessage());
        String state;
        // State "0" marks a forward that still needs payment and "1" one that does not; the same
        // isFeeRequired check later decides the navigation.
        if (isFeeRequired()) {
            state = "0";
        } else {
            state = "1";
        }
        // Keys and values are matched by position, so both arrays must keep the same order and
        // length.
        final String[] keyArray = {
                "userMedicalId", "senderId", "receiverId", "totalFee", "state", "question"
        };
        final String[] valueArray = {
                record.getMedicalId(), record.getSenderId(), shareUserId, record.getFee(), state, record.getQuestion()
        };

        new WebServiceTask() {
            @Override

            protected void onPostExecute(Object webServiceResult) {
                String resultXml = (String) webServiceResult;
                handleResponse(resultXml);
            }

            protected void handleResponse(String webServiceResult) {
                Logger.logInfo(CreateRecordPayActivity.class, "转发数据：" + webServiceResult);
                RequestNetDataBean requestNetData =
                        JsonBeanParser.parseRequestNetData(webServiceResult);
                if (requestNetData != null && requestNetData.checkRequestSucces()) {
                    Logger.logInfo(CreateRecordPayActivity.class, requestNetData.getData());
                    String medicalRedirectId =
                            JsonBeanParser
                                    .getJsonString(requestNetData.getData(), "medicalRedirectId");
                    // A successful response without a redirect id is treated as a failure and
                    // shows the same toast as a failed request.
                    if (!CommonUtil.isEmpty(medicalRedirectId)) {
                        // The redirect id is stored on the record before the branch, so both the
                        // free path and the balance query see it.
                        record.setMedicalRedirectId(medicalRedirectId);
                        // The check is repeated here against the current field text, since the
                        // user may have edited it while the request was running.
                        if (!isFeeRequired()) {
                            Intent intent = getIntent();
                            String sessionId = intent.getStringExtra("shareUserId");
                            //finishall相关页面
                            ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
                            ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
                            intent.setClass(CreateRecordPayActivity.this, ChatActivity.class);
                            intent.putExtra("sessionId", sessionId);
                            intent.putExtra("sessionType", 0);
                            startActivity(intent);
                            finish();
                        } else {
                            queryBalance();
                        }
                    } else {
                        ToastUtil.show(CommonUtil.getStringRes(R.string.record_trans_fail));
                    }
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.record_trans_fail));
                }
            }
        }.executeProxy(10608, keyArray, valueArray);
    }

}
