/*
 * Shows a payment-result screen whose only interaction is tapping the tv_pay_success text, which
 * closes the activity.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 支付页面
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView paySuccessText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // 初始化页面
        initView();
    }

    private void initView() {
        // onClick dispatches by view id and handles only tv_pay_success, so this text view is the
        // single registered click target; other ids fall through to the empty default.
        paySuccessText = (TextView) findViewById(R.id.tv_pay_success);
        paySuccessText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay_success:
                finish();
                break;
            default:
                break;
        }
    }
}
