/*
 * Shows the confirmation screen reached after a scan, with a login button and a back button. The
 * info bean is read once in onCreate from the "smartInputInfoBean" extra and handed to the
 * presenter when login is tapped; back only closes the screen.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

public class SmartInputConfirmActivity extends MVPBaseActivity<SmartInputConfirmContract.SmartInputConfirmView, SmartInputConfirmPresenter> implements View.OnClickListener, SmartInputConfirmContract.SmartInputConfirmView
{
    private TextView loginButton;
    private TextView backButton;
    /**
     * Null when the extra is missing; the presenter then logs and does nothing.
     */
    private SmartInputInfoBean inputInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input_confirm);
        initView();
        // Clicks cannot be handled before onCreate returns, so reading the extra after wiring the
        // listeners still fills inputInfo in time.
        loadIntentData();

    }

    private void loadIntentData() {
        inputInfo = (SmartInputInfoBean)getIntent().getSerializableExtra("smartInputInfoBean");
    }

    private void initView() {
        loginButton = (TextView)findViewById(R.id.tv_smart_input_confirm_login);
        loginButton.setOnClickListener(this);
        backButton = (TextView)findViewById(R.id.tv_smart_input_confirm_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_smart_input_confirm_back:
                finish();
                break;
            case R.id.tv_smart_input_confirm_login:
                // The presenter stores the login details and opens the voice screen.
                presenter.goToVoiceInput(inputInfo);
                break;
        }
    }
}
