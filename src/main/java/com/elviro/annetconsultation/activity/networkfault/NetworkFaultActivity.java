/*
 * Displays a pushed system message, such as a network fault notice, taken from the "systemMessage"
 * extra, and closes when OK is pressed.
 */
package com.elviro.annetconsultation.activity.networkfault;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 系统通知弹窗（如网络故障通知）：显示推送的标题、医院、时间和内容
 */
public class NetworkFaultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_fault);
        SystemMessage message = (SystemMessage) getIntent().getSerializableExtra("systemMessage");
        // Without the extra, the views stay as inflated and only the OK button works.
        if (message != null) {
            UiHelper.setTextViewValue((TextView) findViewById(R.id.tv_network_fault_title), message.getTitle());
            UiHelper.setTextViewValue((TextView) findViewById(R.id.tv_network_fault_hospital), message.getHospital());
            UiHelper.setTextViewValue((TextView) findViewById(R.id.tv_network_fault_time), message.getTime());
            // The body text comes from the message bean's getContext(), not from an Android
            // Context.
            UiHelper.setTextViewValue((TextView) findViewById(R.id.tv_network_fault_content), message.getContext());
        }
        findViewById(R.id.btn_network_fault_ok).setOnClickListener(v -> finish());
    }
}
