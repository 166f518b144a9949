/*
 * Hosts the smart-note screen: a three-page ViewPager of speech input, image and record fragments
 * under a head bar with back and scan buttons. Tab taps and swipes both drive the pager, and
 * updateTabs keeps the indicator and text colour in step with the current page. The scan button
 * opens CaptureActivity, and its returned "result" string is split into host, port and uuid. The
 * presenter uses these to log in and then stores them. The presenter reports back through
 * onLoginSuccess or onLoginFailed, and a success is rebroadcast on EventBus as a SimpleBox.
 */
package com.elviro.annetconsultation.activity.smartnote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.engine.event.SimpleBox;
import com.elviro.annetconsultation.fragment.SmartNoteImageFragment;
import com.elviro.annetconsultation.fragment.smartnote.record.SmartNoteRecordFragment;
import com.elviro.annetconsultation.fragment.smartnote.speechInput.SmartNoteSpeechInputFragment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmartNoteActivity extends MVPBaseActivity<SmartNoteContract.SmartNoteView, SmartNotePresenter>
        implements ViewPager.OnPageChangeListener, View.OnClickListener, SmartNoteContract.SmartNoteView {
    private ViewPager viewPager;
    private View speechTabIndicator, imageTabIndicator, recordTabIndicator;
    private TextView speechTab, imageTab, recordTab;
    /**
     * Page order is fixed by initPager: 0 is speech input, 1 is image and 2 is record. onClick,
     * updateTabs and switchPage all rely on these same indices.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Marks the CaptureActivity launch so that onActivityResult can tell the scan result apart
     * from other results.
     */
    private static int REQUEST_CODE_SCAN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartnote);

        initView();
    }

    /**
     * initial head bar and tab views
     */
    private void initView() {
        // initViews runs first because headBar, backIcon, rightIcon and titleText are used right
        // after it and are not assigned in this class.
        initViews();
        // title bar
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        UiHelper.setTextViewValue(titleText,
                CommonUtil.getStringRes(R.string.smart_note_str));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.smart_note_viewpager);
        speechTab = (TextView) findViewById(R.id.tv_smart_speech_tab);
        imageTab = (TextView) findViewById(R.id.tv_smart_image_tab);
        recordTab = (TextView) findViewById(R.id.tv_smart_record_tab);
        speechTabIndicator = findViewById(R.id.v_smart_speech_tab);
        imageTabIndicator = findViewById(R.id.v_smart_image_tab);
        recordTabIndicator = findViewById(R.id.v_smart_record_tab);
        speechTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);

        // Runs last because it needs viewPager, which is looked up just above, and it hands page
        // changes to this activity.
        initPager();
    }

    /**
     * 添加fragment到viewPager
     */
    private void initPager() {

        SmartNoteSpeechInputFragment speechFragment = new SmartNoteSpeechInputFragment();
        Bundle speechArgs = new Bundle();
        speechArgs.putString("title", "SmartNoteSpeechInputFragment");
        speechFragment.setArguments(speechArgs);
        fragments.add(speechFragment);

        SmartNoteImageFragment imageFragment = new SmartNoteImageFragment();
        Bundle imageArgs = new Bundle();
        imageArgs.putString("title", "SmartNoteImageFragment");
        imageFragment.setArguments(imageArgs);
        fragments.add(imageFragment);

        SmartNoteRecordFragment recordFragment = new SmartNoteRecordFragment();
        Bundle recordArgs = new Bundle();
        recordArgs.putString("title", "SmartNoteRecordFragment");
        recordFragment.setArguments(recordArgs);
        fragments.add(recordFragment);

        // The adapter reads fragments on each call, so getCount and getItem follow the list; with
        // three pages getCount returns 3.
        if(pagerAdapter == null){
            pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }
            };
        }
        viewPager.setAdapter(pagerAdapter);
        // With three fragments the limit is 2, so both neighbours of any page stay created and all
        // three pages are kept alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);// 预加载所有Fragment
        // Swipes reach onPageSelected, which keeps the tab row in step with the page.
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back://返回键
                this.finish();
                break;
            case R.id.iv_basehead_right:
                ToastUtil.showToast("扫一扫");
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.tv_smart_speech_tab:
                // Jumps to the page without smooth scroll. updateTabs is also called here because
                // onPageSelected only fires when the page actually changes.
                viewPager.setCurrentItem(0, false);
                updateTabs(0);
                break;
            case R.id.tv_smart_image_tab:
                viewPager.setCurrentItem(1, false);
                updateTabs(1);
                break;
            case R.id.tv_smart_record_tab:
                viewPager.setCurrentItem(2, false);
                updateTabs(2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes pass through untouched, and a null intent is only
        // logged.
        if (REQUEST_CODE_SCAN == requestCode) {

            if (data == null) {
                Logger.logInfo(SmartNoteActivity.class, "data == null");
                return;
            }
            Logger.logInfo("返回结果：" + requestCode + ":" + data + "Thread :" + Thread.currentThread().getId());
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
            // missing "result" extra throw into the catch, which returns without logging in.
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
        // str is the code the presenter passes, RESULT_LOGIN_SUCCESS, and it goes to any EventBus
        // subscriber of SimpleBox.
        EventBus.getDefault().post(new SimpleBox(str));
    }

    /**
     * 登录智能笔记失败
     */
    @Override
    public void onLoginFailed(String str) {
        Logger.logInfo("loginFailed : " + str + "Thread :" + Thread.currentThread().getId());
    }

    /**
     * 主要tab的视觉反馈
     */
    private void updateTabs(int position) {
        // For position 0, 1 or 2, exactly that tab gets a visible indicator and the blue text
        // colour. The other tabs lose their indicator and take the holomedical_tab_consultation
        // colour, and any other position leaves all three unmarked.
        speechTabIndicator.setVisibility(0 == position ? View.VISIBLE
                : View.GONE);
        imageTabIndicator.setVisibility(1 == position ? View.VISIBLE
                : View.GONE);
        recordTabIndicator.setVisibility(2 == position ? View.VISIBLE
                : View.GONE);
        UiHelper.setTextColorRes(speechTab,
                0 == position ? R.color.common_font_blue
                        : R.color.holomedical_tab_consultation);
        UiHelper.setTextColorRes(imageTab,
                1 == position ? R.color.common_font_blue
                        : R.color.holomedical_tab_consultation);
        UiHelper.setTextColorRes(recordTab,
                2 == position ? R.color.common_font_blue
                        : R.color.holomedical_tab_consultation);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Both tab taps and swipes end up here whenever the page changes.
        switchPage(position);
        updateTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * 切换Page至指定的fragment
     */
    private void switchPage(int showType) {
        // Only 0, 1 and 2 move the pager, without animation; any other value is ignored.
        switch (showType) {
            case 0:
                viewPager.setCurrentItem(0, false);
                break;
            case 1:
                viewPager.setCurrentItem(1, false);
                break;
            case 2:
                viewPager.setCurrentItem(2, false);
                break;
        }
    }
}
