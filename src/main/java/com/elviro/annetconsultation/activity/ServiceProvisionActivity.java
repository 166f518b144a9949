/*
 * Shows the service agreement layout and styles the shared header: a base background, a black back
 * arrow, a hidden right icon and the agreement title in black.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 服务协议界面入口
 */
public class ServiceProvisionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provison);
        initView();
    }

    private void initView() {
        // Called before the header fields below are used, the same order SettingAccountActivity
        // follows.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.annet_service_item));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(v -> finish());
    }


}
