/*
 * Shows the account summary and offers a button that opens real-name certification, closing this
 * screen so that going back skips it.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 账号简介
 */
public class AccountSummaryActivity extends BaseActivity implements View.OnClickListener {

    private Button certificationButton;

    boolean isSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_summary);

        initView();
    }

    private void initView() {

        initViews();

        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.account_summary));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);

        certificationButton = (Button) findViewById(R.id.btn_summary_to_certification);
        certificationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_basehead_back:
            finish();
            break;
        case R.id.btn_summary_to_certification:
            startActivity(new Intent(this, CertificationNameActivity.class));
            // finish runs after startActivity, so this screen is gone from the back stack once
            // certification opens.
            finish();
            break;
        default:
            break;
        }
    }
}
