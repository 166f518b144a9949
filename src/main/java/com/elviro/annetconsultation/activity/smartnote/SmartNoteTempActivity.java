/*
 * A single-page variant of the smart-note screen that shows only the speech input fragment in
 * fl_smart_note and passes it the launch intent's extras. When launched with a "result" extra it
 * logs in straight away; otherwise the scan button in the head bar gets a result from
 * CaptureActivity. Parsing and login follow the same steps as the pager screen, with the same
 * presenter and the same view callbacks, and a success is rebroadcast on EventBus.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.engine.event.SimpleBox;
import com.elviro.annetconsultation.fragment.smartnote.record.SmartNoteRecordFragment;
import com.elviro.annetconsultation.fragment.smartnote.speechInput.SmartNoteSpeechInputFragment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmartNoteTempActivity extends MVPBaseActivity<SmartNoteContract.SmartNoteView, SmartNotePresenter>
        implements View.OnClickListener, SmartNoteContract.SmartNoteView {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private static int REQUEST_CODE_SCAN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_smartnote);
        initView();
        addFragment();
        // 从别处扫码打开时带着扫码结果，同样登录智能笔记
        if (getIntent().hasExtra("result")) {
            handleScanResult(getIntent());
        }
    }

    private void addFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SmartNoteSpeechInputFragment speechFragment_new = new SmartNoteSpeechInputFragment();
        Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            transaction.add(R.id.fl_smart_note, speechFragment_new);
            // Arguments are set before commit executes, while the fragment is still unattached.
            // They are the whole launch extras bundle, so a scan "result" also reaches the
            // fragment, and with no launch intent nothing is added.
            speechFragment_new.setArguments(extras);
            transaction.commit();
        }
    }

    private void initView() {
        // initViews runs first because headBar, backIcon, rightIcon and titleText are used right
        // after it and are not assigned in this class.
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        UiHelper.setTextViewValue(titleText,
                CommonUtil.getStringRes(R.string.smart_note_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back://返回键
                this.finish();
                break;
            case R.id.iv_basehead_right:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked before parsing.
        if (REQUEST_CODE_SCAN == requestCode) {

            if (data == null) {
                Logger.logInfo(SmartNoteActivity.class, "data == null");
                return;
            }
            handleScanResult(data);
        }
    }

    /*
             * 处理扫描结果
             */
    private void handleScanResult(Intent data) {
        if (data == null) {
            Logger.logInfo(SmartNoteActivity.class, "loginNote ---- data == null");
            return;
        }
        String result = data.getStringExtra("result");
        String uuid, ip = "", address = "";
        try {
            // Expects at least four ';'-separated fields and ignores field 0, so "a;h;p;u" gives
            // ip "h", address "p" (the port in the login URL) and uuid "u". Fewer fields or a
            // missing extra throw into the catch, which returns without logging in.
            String[] strs = result.split(";");
            ip = strs[1];
            address = strs[2];
            uuid = strs[3];
        } catch (Exception e) {
            Logger.logInfo(SmartNoteRecordFragment.class, "参数错误:" + e.getMessage());
            e.printStackTrace();
            uuid = "";
            return;
        }
        // Login runs on a background thread, so the details are saved at once, before the login
        // finishes and whatever its outcome.
        presenter.login(ip,address,uuid);
        presenter.saveLoginInfo(ip, address, uuid);
    }

    /**
     * 登录智能笔记成功
     */
    @Override
    public void onLoginSuccess(String str) {
        Logger.logInfo("loginSuccess : " + str + "Thread :" + Thread.currentThread().getId());
        EventBus.getDefault().post(new SimpleBox(str));
    }

    /**
     * 登录智能笔记失败
     */
    @Override
    public void onLoginFailed(String str) {
        Logger.logInfo("loginFailed : " + str + "Thread :" + Thread.currentThread().getId());
    }
}
