/*
 * Settings screen for turning the gesture lock on and off and for resetting its pattern. The state
 * lives in GestureLockManager: onCreate fetches the manager, and onResume and every toggle copy
 * its lock state into lockState and redraw the switch. Clicks on the use row or the reset row act
 * on that cached value. In this code, state 0 means no pattern has been set yet, 1 means a pattern
 * exists but the lock is off, and 2 means the lock is on.
 */
package com.elviro.annetconsultation.activity.gesturelocksetting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.creategesturepassword.CreateGesturePasswordActivity;
import com.elviro.annetconsultation.activity.gesturepassword.GesturePasswordActivity;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 手势锁密码设置
 */
public class GestureLockSettingActivity extends MVPBaseActivity<GestureLockSettingView, Object>
        implements View.OnClickListener, GestureLockSettingView {
    /**
     * 手势锁设置
     */
    private GestureLockManager settings;

    /**
     * 当前手势锁状态
     */
    private int lockState;

    private ImageView backButton;

    private ImageView useSwitch;
    private LinearLayout useLayout;
    private LinearLayout resetLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_password_setting);
        initViews();
        initData();
    }

    /**
     * Maps the manager's state onto the UI. A state of 0 or 1 shows the off switch and hides the
     * reset row, and 2 shows the on switch and reveals it. Any other value leaves both views as
     * they were.
     */
    private void updateSwitchState() {
        lockState = settings.getLockState();
        if (lockState == 1 || lockState == 0) {
            //没有打开
            useSwitch.setImageResource(R.drawable.off_switch);
            resetLayout.setVisibility(View.INVISIBLE);
        } else if (lockState == 2) {
            //打开了手势锁
            useSwitch.setImageResource(R.drawable.on_switch);
            resetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        settings = GestureLockManager.getInstance(this);
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        useSwitch = (ImageView) findViewById(R.id.iv_use_gesture_lock);
        useLayout = (LinearLayout) findViewById(R.id.ll_gesture_lock_use);
        useLayout.setOnClickListener(this);
        resetLayout = (LinearLayout) findViewById(R.id.ll_gesture_lock_reset);
        resetLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                //返回
                finish();
                break;
            case R.id.ll_gesture_lock_use:
                //打开/关闭
                changeUseState();
                break;
            case R.id.ll_gesture_lock_reset:
                //重置密码
                resetPassword();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than only in onCreate means that returning from pattern creation
        // or reset shows the current state; settings is already set by onCreate at this point.
        updateSwitchState();
    }

    /**
     * 重置手势锁的密码
     */
    private void resetPassword() {
        Intent intent = new Intent(this, GesturePasswordActivity.class);
        intent.putExtra("activity", "GestureLockSettingActivity");
        startActivity(intent);

    }

    private void changeUseState() {
        // With no pattern yet, toggling sends the user to create one instead of changing the
        // state; the switch is redrawn by onResume on return.
        if (lockState == 0) {
            //还未设置过密码
            Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
            startActivity(intent);
            return;
        }

        if (lockState == 1) {
            //使用手势密码锁
            settings.setLockState(2);
        } else {
            //关闭手势密码锁
            settings.setLockState(1);
        }

        //修改状态
        updateSwitchState();
    }
}
