/*
 * Shows the expert account intro screen: a back icon that finishes it and a button that leads on
 * to name certification.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class AccountExpertActivity extends BaseActivity implements View.OnClickListener {
    private Button expertCertButton;

    boolean initialized = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_expert);
        initView();
    }

    private void initView() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.accout_expert));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        expertCertButton = (Button) findViewById(R.id.btn_expert_to_certification);
        expertCertButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_expert_to_certification:
                // This screen finishes right after starting CertificationNameActivity, so going
                // back from certification does not return here.
                startActivity(new Intent(this, CertificationNameActivity.class));
                finish();
                break;
        }
    }
}
