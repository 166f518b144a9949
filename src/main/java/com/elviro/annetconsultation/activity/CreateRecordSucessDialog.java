/*
 * Success screen shown after a medical record is created; from it the user can share the record
 * with a contact, send it as a consultation, or go to the record list. It reads the share mode,
 * the record and an optional league member from the launch intent. In share mode it hides the
 * success panel and opens contact selection at once. Sharing opens SelectGroupMemberActivity for
 * result 123 and then opens a chat with the chosen contact. Consulting loads the full record,
 * creates a consultation from it and opens the reservation screen. Each finish call here goes
 * through the override, which also closes MedicalRecordActivity.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.customrecordlist.CustomRecordListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 该Activity描述了创建电子病历成功界面
 */
public class CreateRecordSucessDialog extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity; used as the context for intents and navigation.
     */
    private Context context;
    private View shareFriendView;
    private View sendConsultationView;
    private ImageView backImage;
    private TextView returnText;
    private boolean isShareMode;
    private MedicalRecordBean medicalRecord;
    /**
     * When present, the share option is hidden and the member is passed on to the reservation
     * screen.
     */
    private LeagueMemberBean leagueMember;
    private final int defaultRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.dialog_creat_record_sucess);

        // Views are bound before initData, because initData changes shareFriendView's visibility
        // and may start selection.
        bindViews();
        initData();
    }

    private void initData() {
        isShareMode = getIntent().getBooleanExtra("isShareMode", false);
        medicalRecord = (MedicalRecordBean) getIntent().getSerializableExtra("medicalRecordBean");
        leagueMember = (LeagueMemberBean) getIntent().getSerializableExtra("leagueMemberBean");

        if (isShareMode) {
            // In share mode only the picker's result matters, so the success panel is hidden.
            findViewById(R.id.rl_create_sucess).setVisibility(View.GONE);
            selectShareMember();
        }

        updateShareFriendVisibility();
    }

    private void updateShareFriendVisibility() {
        // Sharing with a friend is offered only when the record was not created for a league
        // member.
        shareFriendView.setVisibility(leagueMember == null ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.iv_creat_record_sucess_back);
        sendConsultationView = findViewById(R.id.ll_send_consultation);
        sendConsultationView.setOnClickListener(this);
        shareFriendView = findViewById(R.id.ll_share_friend);
        shareFriendView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        returnText = (TextView) findViewById(R.id.tv_record_sucess_return);
        returnText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_creat_record_sucess_back:
                // Closes the record screen through ActivityStack; the finish override then closes
                // it through CCPApplication as well.
                ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
                finish();
                break;
            case R.id.ll_share_friend:
                selectShareMember();
                break;
            case R.id.ll_send_consultation:
                sendConsultation();
                break;
            case R.id.tv_record_sucess_return:
                Intent intent0 = new Intent();
                intent0.setClass(context, CustomRecordListActivity.class);
                context.startActivity(intent0);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        CCPApplication.getInstance().finishActivityByClass(MedicalRecordActivity.class);
        super.finish();
    }

    /**
     * Loads the full record first, then creates the consultation from it. If loading fails the
     * message is shown to the user. If creation fails the message is shown as well.
     */
    private void sendConsultation() {

        // Two chained requests; if either reports a message, it is logged and shown, and the
        // screen stays open so the user can try again.
        MedicalRecordRepository.getInstance().loadMedicalInfo(medicalRecord.getMedicalId(),
                new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The fully loaded record replaces the one from the intent and is used to
                        // create the consultation.
                        medicalRecord = (MedicalRecordBean) result;

                        MedicalRecordRepository.getInstance().createConsultation(medicalRecord,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        Consultation consultation = (Consultation) result;
                                        Intent intent = new Intent();
                                        Bundle b = new Bundle();
                                        consultation.setCONSULTATION_TYPE(3);
                                        b.putString("consultationId",
                                                consultation.getConsultationId());
                                        b.putSerializable("consultation", consultation);
                                        // May be null when no league member was passed in.
                                        b.putSerializable("leagueMemberBean", leagueMember);
                                        intent.putExtras(b);
                                        intent.setClass(CreateRecordSucessDialog.this,
                                                ReservationConsultationActivity.class);
                                        startActivity(intent);
                                        ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
                                        finish();
                                    }


                                    @Override
                                    public void onMessage(String message) {
                                        Logger.logInfo(message);
                                        ToastUtil.show(message);
                                    }
                                });
                    }


                    @Override
                    public void onMessage(String message) {
                        Logger.logInfo(message);
                        ToastUtil.show(message);
                    }
                });
    }

    /**
     * 选择要转发的好友
     */
    private void selectShareMember() {
        Intent intent = new Intent();
        intent.setClass(this, SelectGroupMemberActivity.class);
        intent.putExtra("medicalRecordBean", medicalRecord);
        intent.putExtra("mode", 5);
        // Request code 123 is the one onActivityResult checks for the picker result.
        startActivityForResult(intent, 123);
        //finishall相关页面
        ActivityStack.getInstance().finishActivity(MedicalRecordActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any cancelled result, or one with no data, goes to the else branch.
        if (resultCode == RESULT_OK && data != null) {

            if (requestCode == 123) {
                // 选中的联系人列表
                HashMap<String, Boolean> selectMap =
                        (HashMap<String, Boolean>) data.getSerializableExtra("selectMap");

                // An empty or missing selection returns with only a log line, leaving this screen
                // open.
                if (selectMap == null || selectMap.size() <= 0) {
                    Logger.logInfo("onActivityResult----selectMap  == null");
                    return;
                }
                // Only one contact is used: the first key in the HashMap's iteration order, which
                // the map does not define.
                ArrayList<String> users = new ArrayList<String>();
                for (Map.Entry<String, Boolean> entry : selectMap.entrySet()) {
                    users.add(entry.getKey());
                }

                if (users.size() > 0) {
                    String user = users.get(0);
                    // 跳转聊天界面
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("medicalRecordBean", medicalRecord);
                    intent.putExtra("sessionId", user);
                    intent.putExtra("sessionType", 0);
                    // Tells the chat screen that it was opened from this success screen.
                    intent.putExtra("from", "CreateRecordSucessDialog");
                    startActivity(intent);
                    //finishall相关页面
                    CCPApplication.getInstance().finishActivityByClass(MedicalRecordActivity.class);
                    finish();
                }

            }

        } else {

            // In share mode the success panel is hidden, so a cancelled pick also closes the
            // screen.
            ToastUtil.show(CommonUtil.getStringRes(R.string.option_cancel));
            if (isShareMode) {
                finish();
            }
        }

    }

}
