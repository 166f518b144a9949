/*
 * Renders the About screen: a styled header, the app icon and version label, and rows for the
 * update check, service terms and feedback. It is the view half of an MVP pair. Version lookups,
 * the update check, the update dialog and the icon double-tap toggle all live in AboutPresenter,
 * which calls back through the AboutView methods. Service terms and feedback open their own
 * activities directly.
 */
package com.elviro.annetconsultation.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.FeedbackActivity;
import com.elviro.annetconsultation.activity.ServiceProvisionActivity;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

public class AboutActivity extends MVPBaseActivity<AboutContract.AboutView, AboutPresenter> implements View.OnClickListener, AboutContract.AboutView {

    private LinearLayout currentVersionLayout; //当前版本
    private View checkUpdateLayout;     //检查更新
    private View serviceProvisionLayout;  //服务条款
    private View feedbackLayout;     //意见反馈
    private View makeScoreLayout;   //评分
    private ImageView appIconView;  //版本icon
    private TextView versionText; //版本名称
    private long lastClickTime = 0;
    private long previousClickTime = 0;
    private boolean clickFlag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initViews();
    }


    /**
     * Runs super.initViews() first, then restyles the inherited header views (headBar, backIcon,
     * rightIcon, titleText) for this screen.
     */
    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE); //不显示

        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.about_annet));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);

        currentVersionLayout = (LinearLayout) findViewById(R.id.ll_setting_about_current_version);
        appIconView = (ImageView) findViewById(R.id.iv_annet_icon);
        versionText = (TextView) findViewById(R.id.tv_current_version_id);

        checkUpdateLayout = findViewById(R.id.ll_setting_about_check_update);
        serviceProvisionLayout = findViewById(R.id.ll_setting_about_service_provision);
        feedbackLayout = findViewById(R.id.ll_setting_about_feedback);
        makeScoreLayout = findViewById(R.id.ll_setting_about_make_score);

        appIconView.setOnClickListener(this);
        currentVersionLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        serviceProvisionLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        makeScoreLayout.setOnClickListener(this);

        // The label starts with the version name only; showVersionWithCode and showVersionName
        // swap it when the presenter toggles.
        UiHelper.setTextViewValue(versionText, presenter.getVersionName(this));
        UiHelper.setAppIcon((ImageView) findViewById(R.id.iv_annet_icon));

    }

    @Override
    public void showUpdateInfo(VersionUpdateBean bean) {
        // The presenter builds the dialog because dismissing it must also clear the presenter's
        // in-progress check flag.
        presenter.showUpdateDialog(this,bean);
    }

    @Override
    public void showError(String code, String message) {
        // Errors are only logged, so a failed update check shows nothing to the user.
        Logger.logInfo(AboutActivity.class,"code："+code+"----message："+message);
    }

    @Override
    public void showVersionName() {
        UiHelper.setTextViewValue(versionText, presenter.getVersionName(this));
    }

    @Override
    public void showVersionWithCode() {
        // For version name 2.1.0 and version code 35, the label reads 2.1.0(35).
        UiHelper.setTextViewValue(versionText, presenter.getVersionName(this) + "(" + presenter.getVersionCode(this) + ")");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_annet_icon:
                // Each icon tap feeds the presenter's tap timer; two taps within one second toggle
                // whether the version code is shown.
                presenter.onVersionTapped();
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.ll_setting_about_check_update: //检查更新
                // Repeated taps while a check is still pending are ignored because of the
                // presenter's checking flag.
                presenter.checkUpdate(this);
                break;
            case R.id.ll_setting_about_service_provision:
                startActivity(new Intent(this, ServiceProvisionActivity.class));
                break;
            case R.id.ll_setting_about_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            default:
                break;
        }
    }

}
