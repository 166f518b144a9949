/*
 * Shows a fixed disclaimer text and closes when OK is pressed. No result is set, so a caller
 * waiting for a result receives RESULT_CANCELED.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * U盘影像免责声明；U盘拔出时随U盘页面一起关闭
 */
public class UdiskDisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udisk_disclaimer);
        ((TextView) findViewById(R.id.tv_udisk_disclaimer)).setText(R.string.udisk_disclaimer_message);
        findViewById(R.id.btn_udisk_disclaimer_ok).setOnClickListener(v -> finish());
    }
}
