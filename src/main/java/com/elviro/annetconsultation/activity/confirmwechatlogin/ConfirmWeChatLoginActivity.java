/*
 * Asks the user to confirm continuing a WeChat login and reports the choice to the caller.
 * Continuing finishes with result code 1002 and no data. Cancelling finishes without setting a
 * result, so the caller receives Android's default RESULT_CANCELED.
 */
package com.elviro.annetconsultation.activity.confirmwechatlogin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class ConfirmWeChatLoginActivity extends MVPBaseActivity<ConfirmWeChatLoginView, Object>
        implements View.OnClickListener, ConfirmWeChatLoginView {

    private Button btnGoOn;
    private Button btnCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_wechat_login);

        initViews();
    }

    protected void initViews() {
        btnGoOn = (Button) this.findViewById(R.id.btn_wechat_go_on);
        btnCancel = (Button) this.findViewById(R.id.btn_wechat_cancel);

        btnGoOn.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this activity as listener, so the view id picks the action.
        switch (v.getId()) {
            case R.id.btn_wechat_cancel:
                finish();
                break;

            case R.id.btn_wechat_go_on:
                finishWithLogin();
                break;
        }
    }

    private void finishWithLogin() {
        // The caller has to check for 1002 itself, because no Intent travels back with the code.
        setResult(1002, null);
        finish();
    }
}
