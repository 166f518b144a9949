/*
 * Base activity that locks screens to portrait, registers each instance with ActivityStack from
 * onCreate to onDestroy, and gives subclasses shared header-bar view fields filled by initViews.
 * It also times how long the app stays in the background. onStop stores a timestamp under
 * APP_LOCK/EXIT_TIME and clears the application's notify flag. The next onResume that finds the
 * flag cleared compares the elapsed time with the selected hospital's timeout from getAppLockTime.
 * getResources reapplies a default configuration on every call.
 */
package com.elviro.annetconsultation.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.ui.Md5Utils;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.Locale;

public class BaseActivity_ extends FragmentActivity {

    // 基础头部父View对象
    protected View headBar;

    // 标题和功能布局父View对象
    protected View titleOptionBar;

    // 用户头像
    protected CircleImageView userFace;

    // 头部左侧按钮（返回按钮）
    protected ImageView backIcon;

    // 头部布局布局（标题内容）
    protected LinearLayout titleLayout;

    // 头部布局（标题）
    protected TextView titleText;

    // 头部布局（标题端小图标）
    protected ImageView titleImage;

    // 功能按钮标题
    protected TextView optionTitle;

    // 头部功能按钮（图标）
    protected ImageView optionIcon;

    // 页面右侧按钮（文字）
    protected TextView rightText;

    // 页面右侧按钮（图标）
    protected ImageView rightIcon;

    // 页面右侧刷新按钮（图标）
    protected ImageView refreshIcon;

    // 电子病历创建记录按钮
    protected ImageView createRecordIcon;

    // 电子病历分享页面按钮
    protected ImageView shareIcon;

    // 电子病历头部布局
    protected View emrSummaryLayout;

    // 电子病历标题内容
    protected TextView emrTitle;

    // 患者姓名
    protected TextView patientName;

    // 床位编号
    protected TextView patientBedId;

    // 年龄
    protected TextView patientAge;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        ActivityStack.getInstance().addActivity(this);
        // getResources here is the override below, which has already applied a default
        // configuration; the default locale is then set on top of it and applied again.
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = Locale.getDefault();
        resources.updateConfiguration(configuration, displayMetrics);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        //移除当前的Activity
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 获取头部的按钮view
     */
    protected void initViews() {
        // headBar is looked up only while still null, so a subclass may assign its own header
        // first. Every other field is reassigned on each call and is null when the current layout
        // lacks that id, so call this after setContentView.
        if (headBar == null) {
            headBar = findViewById(R.id.ll_basehead);
        }

        titleOptionBar = findViewById(R.id.ll_basehead_title_option);

        // 头部功能图标
        optionIcon = (ImageView) findViewById(R.id.iv_basehead_option);

        // 头部左侧返回按钮
        backIcon = (ImageView) findViewById(R.id.iv_basehead_back);

        // 用户头像
        userFace = (CircleImageView) findViewById(R.id.cim_user_face);

        // 标题区域
        titleLayout = (LinearLayout) findViewById(R.id.ll_basehead_title);
        titleText = (TextView) findViewById(R.id.tv_basehead_title);
        titleImage = (ImageView) findViewById(R.id.iv_basehead_image);

        // 头部功能按钮
        optionTitle = (TextView) findViewById(R.id.tv_basehead_option_title);
        rightIcon = (ImageView) findViewById(R.id.iv_basehead_right);
        rightText = (TextView) findViewById(R.id.tv_basehead_right_text);
        refreshIcon = (ImageView) findViewById(R.id.iv_basehead_refresh);
        createRecordIcon = (ImageView) findViewById(R.id.iv_basehead_create_record);
        shareIcon = (ImageView) findViewById(R.id.iv_basehead_share);

        // 病历头部布局
        emrSummaryLayout = findViewById(R.id.ll_basehead_emr_summary);
        emrTitle = (TextView) findViewById(R.id.tv_basehead_emr_title);
        patientName = (TextView) findViewById(R.id.tv_basehead_patient_name);
        patientBedId = (TextView) findViewById(R.id.tv_basehead_patient_bedId);
        patientAge = (TextView) findViewById(R.id.tv_basehead_patient_age);

    }

    @Override protected void onResume() {
        super.onResume();
        ScreenshotGuard.applyCaptureProtection(this, true);
        // The flag is shared through CCPApplication, so only the first resume after onStop cleared
        // it runs the check, and setting it back to true keeps later resumes from repeating it.
        if (!CCPApplication.getInstance().getNotifyEnabled()) {
            CCPApplication.getInstance().setNotifyEnabled(true);
            // Elapsed background time in milliseconds; with no saved EXIT_TIME the default 0 makes
            // it the whole current epoch time, which exceeds any nonzero timeout.
            SharedPreferences pref = getSharedPreferences("APP_LOCK", 0);
            long exitTime = pref.getLong("EXIT_TIME", 0);
            Long timer = (Long.valueOf(System.currentTimeMillis()) - exitTime);
            Logger.logInfo("后台时间差" + timer);
            int accountDataTimeout = getAppLockTime();
            Logger.logInfo("锁定时间" + accountDataTimeout);
            // A timeout of 0, which getAppLockTime also returns when no hospital is selected,
            // turns the check off. The timeout is in seconds: 300 locks after more than 300000 ms
            // in the background.
            if (accountDataTimeout != 0) {
                if (timer > (accountDataTimeout * 1000)) {
                    Logger.logInfo(">>>appLock");
                    CCPApplication.getInstance().setUdiskInserted(true);
                }
            }
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // The exit time is recorded only when Md5Utils.isAppOnTop reports false, so moving between
        // this app's own activities leaves the timestamp and the flag untouched.
        if (!Md5Utils.isAppOnTop(getApplicationContext())) {
            SharedPreferences pref = getSharedPreferences("APP_LOCK", 0);
            SharedPreferences.Editor editor = pref.edit();
            Long l2 = Long.parseLong(System.currentTimeMillis() + "");
            editor.putLong("EXIT_TIME", l2);
            editor.apply();
            Logger.logInfo("记录退出应用时间戳" + l2);
            CCPApplication.getInstance().setNotifyEnabled(false);
        }
    }

    /**
     * 获取应用配置的锁定时间
     */
    public int getAppLockTime() {
        int accountDataTimeout = 0;
        // Reads the timeout from the hospital the DAO reports as selected; without one the result
        // stays 0.
        NewHospitalBean newHospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
        if (newHospitalBean != null) {
            accountDataTimeout = newHospitalBean.getOrganizationConfig().getAccountDataTimeout();
        }
        return accountDataTimeout;
    }

    @Override public Resources getResources() {
        Resources res = super.getResources();
        // Falls back to the application's resources when the activity's own are null; null is
        // returned only if both are missing.
        if (res == null) {
            res = CCPApplication.getInstance().getResources();
        }
        // Each call applies a fresh default Configuration, so configuration changes made earlier
        // are reset whenever getResources runs again.
        Configuration c = new Configuration();
        c.setToDefaults();
        if (res != null) {
            res.updateConfiguration(c, res.getDisplayMetrics());
        } else {
            Logger.logInfo("res == null，无法获取资源");
        }
        return res;
    }
}
