/*
 * Shows an incoming consultation invitation and lets the user join now or later. onCreate reads
 * the Consultation and, in referral mode, a description message; initView picks the invitation
 * text from them. Joining reuses the received intent to open ChatActivity after leaving the video
 * room and closing open chat and consultation screens.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class ConsultationInvitationActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;

    private TextView msgTitleView;

    private Consultation consultation;
    private String descMsg;
    /**
     * Set only when the consultation reports referral mode; it switches the text shown and adds
     * sessionType 2 when joining.
     */
    private boolean referralMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_invitation);
        intent = getIntent();
        consultation = (Consultation) getIntent().getSerializableExtra("consultation");


        if (consultation.isReferralMode()) {
            referralMode = true;
            descMsg = getIntent().getStringExtra("descMsg");
        }
        initView();

    }

    private void initView() {
        findViewById(R.id.bt_watch_later).setOnClickListener(this);
        findViewById(R.id.bt_watch_now).setOnClickListener(this);

        msgTitleView = (TextView) findViewById(R.id.tv_msg_tittle);
        TextView invitationTextView = (TextView) findViewById(R.id.tv_invitation_text);
        // Normal invitations show the applicant user name, falling back to the applicant value
        // when that is empty, followed by the invite string; referral invitations show descMsg
        // under the notice title only when descMsg is not empty.
        if (consultation != null && !referralMode) {
            String applicant = consultation.getApplicantUserName();
            if (CommonUtil.isEmpty(applicant)) {
                applicant = consultation.getApplicant();
            }
            applicant += CommonUtil.getStringRes(R.string.invite_you_meeting);
            UiHelper.setTextViewValue(invitationTextView, applicant);
        } else if (consultation != null && !CommonUtil.isEmpty(descMsg)) {
            UiHelper.setTextViewValue(invitationTextView, descMsg);
            UiHelper.setTextViewValue(msgTitleView, CommonUtil.getStringRes(R.string.trans_notice));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_watch_later:
                finish();
                break;
            case R.id.bt_watch_now:
                // The video room is left and existing ChatActivity and
                // ConsultationMedicalMainActivity instances are finished before the new chat is
                // started.
                CCPApplication.getInstance().exitVideoRoom();
                ActivityStack.getInstance().finishActivity(ChatActivity.class.getSimpleName());
                ActivityStack.getInstance().finishActivity(ConsultationMedicalMainActivity.class.getSimpleName());
                if(referralMode){
                    intent.putExtra("sessionType", 2);
                }
                // The incoming intent is reused, so all its original extras, including
                // consultation and descMsg, travel on to ChatActivity together with the added
                // sessionId.
                intent.setClass(ConsultationInvitationActivity.this, ChatActivity.class);
                intent.putExtra("sessionId", consultation.getSessionId());
                startActivity(intent);
                finish();
                break;
        }
    }


}
