/*
 * Account settings hub that shows the user's avatar, name and id from the local cache database, a
 * certification status arrow, and rows that open other screens. onCreate loads the cached data and
 * starts the data-account lookup, then binds the views. refreshUserInfo rereads the cache for the
 * session user on create, resume and pause, so changes made in child screens appear on return. The
 * certification icon is visible only when the hospital repository reports at least one data
 * account. finish also calls ActivityStack.finishAll when the allow list is enabled, then disables
 * it.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.about.AboutActivity;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Presenter;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBalanceBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBalanceDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.UserCertificationDao;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.session.AllowList;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 设置主界面
 */
public class SettingAccountActivity extends BaseActivity implements View.OnClickListener {
    //系统设置界面
    private View systemLayout;
    //帮助中心界面
    private View helpLayout, dicomHelpLayout;
    /**
     * Local stores taken from CacheDaoManager: userInfoStore comes from getServiceDao and
     * certificationStore from getSettingsDao.
     */
    private UserBaseInfoDao userInfoStore;
    private UserBalanceDao accountStore;
    private UserCertificationDao certificationStore;
    private UserBaseInfoBean userBaseInfo;
    private UserCertificationBean userCertification;
    private UserBalanceBean userBalance;

    //头像
    private ImageView faceImage;
    //认证信息
    private ImageView certificationArrow;
    //认证标志
    private ImageView nameCertificationIcon;
    /**
     * Shows the name, falling back to the phone number and then to an empty string.
     */
    private TextView nameText;
    private TextView userIdText;

    /**
     * Opens AccountDetailActivity when tapped.
     */
    private View infoLayout;
    //收入明细
    private View incomeLayout;
    //账户收入
    private TextView incomeText;
    //帐号安全
    private View securityLayout;
    //管理医院
    private View hospitalManageLayout;
    //问诊服务
    private View consultationOptionLayout;
    //关于界面
    private View aboutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        // initData runs before initAccountViews, so the views it touches are looked up by id
        // inside its own helpers rather than read from fields that are not yet assigned.
        initData();
        initAccountViews();
    }

    /**
     * Rereads the cache so edits made in screens opened from here, such as account detail or
     * certification, show when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //刷新信息
        refreshUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //刷新信息
        refreshUserInfo();
    }

    private void initData() {
        // userBalance is built here but never read later, so removing it changes nothing on this
        // screen.
        CacheDaoManager daoManager = CacheDaoManager.getInstance();
        accountStore = daoManager.getUserBalanceDao();
        userInfoStore = daoManager.getServiceDao();
        certificationStore = daoManager.getSettingsDao();
        String userId = SessionCache.getUserId();
        // These placeholder objects are replaced: userBaseInfo by the query right below, and
        // userCertification in refreshUserInfo.
        userBaseInfo = new UserBaseInfoBean();
        userCertification = new UserCertificationBean();
        userBalance = new UserBalanceBean();
        //查询本地持久化的数据
        userBaseInfo = userInfoStore.queryUserBaseInfo(userId);
        //加载图片
        loadFaceImage(userBaseInfo.getHeadIconUrl());
        // Its callback looks up the certification icon itself, so it does not depend on
        // initAccountViews having set the field.
        refreshCertificationIcon();
    }

    /**
     * An empty URL leaves the current image untouched. Otherwise the face view is found here,
     * because initData calls this method before initAccountViews assigns faceImage, and
     * annet_chat_male serves as the placeholder image.
     */
    private void loadFaceImage(String headIconUrl){
        //加载图片
        if (!CommonUtil.isEmpty(headIconUrl)) {
            faceImage = (ImageView) findViewById(R.id.iv_account_face_image);
            //加载图片
            UiHelper.loadImageWithPlaceholder(headIconUrl, faceImage, R.drawable.annet_chat_male);
        }
    }

    /**
     * Styles the shared header as transparent with a white back arrow and hides the title and
     * right icon. It then binds every row to onClick and fills in the user's name and id.
     */
    private void initAccountViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_all_transparent_bg);
        backIcon.setImageResource(R.drawable.annet_nav_back_white);
        rightIcon.setImageResource(R.drawable.annet_nav_back_setting);
        rightIcon.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        infoLayout = findViewById(R.id.rl_setting_account_info);
        incomeLayout = findViewById(R.id.rl_setting_account_income);
        incomeText = (TextView) findViewById(R.id.tv_account_income);
        hospitalManageLayout = findViewById(R.id.rl_setting_account_hospital_manage);
        consultationOptionLayout = findViewById(R.id.rl_setting_account_consultation_option);
        securityLayout = findViewById(R.id.rl_setting_account_security);
        aboutLayout = findViewById(R.id.rl_setting_about);
        helpLayout = findViewById(R.id.rl_setting_help);
        dicomHelpLayout = findViewById(R.id.rl_dicom_help);
        systemLayout = findViewById(R.id.rl_setting_system);
        infoLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        hospitalManageLayout.setOnClickListener(this);
        consultationOptionLayout.setOnClickListener(this);
        securityLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        dicomHelpLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);

        faceImage = (ImageView) findViewById(R.id.iv_account_face_image);
        faceImage.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_account_name);
        userIdText = (TextView) findViewById(R.id.tv_account_userId);

        // userBaseInfo was already set by initData, which runs first in onCreate.
        if (userBaseInfo != null) {
            showUserInfo();
        }

        certificationArrow = (ImageView) findViewById(R.id.iv_go_name_certification);
        nameCertificationIcon = (ImageView) findViewById(R.id.iv_name_certification);
        nameCertificationIcon.setOnClickListener(this);

        //刷新认证信息
        refreshUserInfo();
    }

    /**
     * Each text is always set, to an empty string if needed, so a value left over from an earlier
     * refresh never stays on screen.
     */
    private void showUserInfo(){
        if(!CommonUtil.isEmpty(userBaseInfo.getName())){
            UiHelper.setTextViewValue(nameText, userBaseInfo.getName());
        } else {
            if (!CommonUtil.isEmpty(userBaseInfo.getPhone())) {
                UiHelper.setTextViewValue(nameText,userBaseInfo.getPhone());
            } else {
                UiHelper.setTextViewValue(nameText,"");
            }
        }

        if (!CommonUtil.isEmpty(userBaseInfo.getUserId())) {
            UiHelper.setTextViewValue(userIdText, userBaseInfo.getUserId());
        } else {
            UiHelper.setTextViewValue(userIdText,"");
        }
    }

    /**
     * Does nothing when there is no session user id. Otherwise it rereads the user's info and
     * certification for that id.
     */
    private void refreshUserInfo() {
        String userId = SessionCache.getUserId();
        if (!CommonUtil.isEmpty(userId)) {
            userBaseInfo = userInfoStore.queryUserBaseInfo(userId);
            String headIconUrl = userBaseInfo.getHeadIconUrl();
            if (!CommonUtil.isEmpty(headIconUrl)) {
                loadFaceImage(headIconUrl);
            }
            userCertification = certificationStore.queryUserCertification(userId);
            String state = userCertification.getState();
            // State "0" and state "2" both show the authentication arrow, "1" shows the real-name
            // arrow, and any other or empty state leaves the arrow as it was.
            if (!CommonUtil.isEmpty(state)) {
                if ("0".equals(state)) {
                    //待认证
                    certificationArrow.setImageResource(R.drawable.annet_setting_authentication);
                } else if ("1".equals(state)) {
                    //已经实名认证
                    certificationArrow.setImageResource(R.drawable.annet_setting_realname);
                } else if ("2".equals(state)) {
                    //认证失败
                    certificationArrow.setImageResource(R.drawable.annet_setting_authentication);
                }
            }
            if(userBaseInfo != null) {
                showUserInfo();
            }
        }
    }

    /**
     * Each view id maps to one action. The back icon goes through the overridden finish below, and
     * the DICOM row fetches its guide from the server before opening anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back: {
                finish();
            }
            break;
            case R.id.iv_name_certification: {
                Intent intent = new Intent(this, CertificationNameActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.rl_dicom_help: {
                openDicomGuide();
            }
            break;
            case R.id.rl_setting_about: {
                startActivity(new Intent(this, AboutActivity.class));
            }
            break;
            case R.id.rl_setting_account_consultation_option:
                startActivity(new Intent(this, AccountConsulationOption.class));
                break;
            case R.id.rl_setting_account_hospital_manage: {
                Intent intent = new Intent();
                intent.setClass(this, ControlHospitalActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_setting_account_income: {
                Intent intent = new Intent();
                intent.setClass(this, MyWalletActivity.class);
                startActivity(intent);
            }
                break;
            case R.id.rl_setting_account_info: {
                startActivity(new Intent(this, AccountDetailActivity.class));
            }
                break;
            case R.id.rl_setting_account_security: // 安全设置
                startActivity(new Intent(this, AccountSecurityActivity.class));
                break;
            case R.id.rl_setting_help:
                startActivity(new Intent(this, AnnetHelpActivity.class));
                break;
            case R.id.rl_setting_system:
                startActivity(new Intent(this, SettingSystemActivity.class));
                break;
            default:
                break;
        }
    }

    //打开dicom设置帮助页面
    private void openDicomGuide() {
        // Posts to a fixed guide endpoint and parses the reply as a ResponseMessage holding a list
        // of help items.
        String requestURL = "http://203.0.113.10:9876/v1/guide/dicomGuide";
        VolleyClient.getInstance().post(requestURL, response -> {
            DialogUtil.dismissLoading();
            Type type = new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
            }.getType();
            ResponseMessage<List<HelpItemBean>> data = JsonBeanParser.parseResponseMessage(response, type);
            // Only code "OK" together with message "success" counts as valid. In that case the
            // first item opens in WebViewActivity with its title and URL in the "TITLE" and "URL"
            // extras. An empty list or a null first item opens nothing, and any other code or
            // message shows a retry toast. Network errors are only logged.
            if (data.getCode().equals("OK") && "success".equals(data.getMessage())) {
                List<HelpItemBean> list = data.getData();
                if (list != null && list.size() > 0) {
                    HelpItemBean bean = list.get(0);
                    if (bean != null) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("TITLE", bean.getTitle());
                        intent.putExtra("URL", bean.getUrl());
                        startActivity(intent);
                    }
                }
            } else {
                ToastUtil.show("数据异常，请稍后重试");
            }
        }, error -> Logger.handleVolleyError(SearchICD10Presenter.class, error));
    }

    //根据医院数据账号显示认证入口
    private void refreshCertificationIcon() {
        // onResult treats the result as a list of data accounts: null or empty hides the icon, and
        // one or more shows it. onMessage always hides it, and INVISIBLE keeps the icon's layout
        // space.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<?> accounts = (List<?>) result;
                if (accounts == null || accounts.size() < 1) {
                    nameCertificationIcon = (ImageView) findViewById(R.id.iv_name_certification);
                    nameCertificationIcon.setVisibility(View.INVISIBLE);
                } else {
                    nameCertificationIcon = (ImageView) findViewById(R.id.iv_name_certification);
                    nameCertificationIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMessage(String message) {
                nameCertificationIcon = (ImageView) findViewById(R.id.iv_name_certification);
                nameCertificationIcon.setVisibility(View.INVISIBLE);
            }
        };
        // Queried with the current session user id.
        HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), callback);
    }

    @Override
    public void finish() {
        // When the allow list is enabled, leaving this screen calls finishAll on ActivityStack and
        // then turns the flag off, so only the first finish after it was enabled does this. The
        // base finish runs in both cases.
        if (AllowList.getInstance().isEnabled()) {
            ActivityStack.getInstance().finishAll();
            AllowList.getInstance().setEnabled(false);
        }
        super.finish();
    }

}
