/*
 * Splash screen that decides where the app starts. onCreate registers for events, loads the native
 * dicom library, opens the user_info preferences and requests storage permissions. The permission
 * callback either checks the server for a new version, when the saved update time has expired, or
 * goes straight to startWithIntentData. The version check can offer an update, then download,
 * signature-check and install an APK, while declined, cancelled or failed updates continue with
 * startWithIntentData. That method handles DoctorData JSON passed by another app by registering
 * the doctor's account and opening MainActivity; otherwise decideNextScreen opens the guide on
 * first boot or attempts an automatic login, whose presenter callbacks open MainActivity or
 * LoginActivity.
 */
package com.elviro.annetconsultation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.about.AboutPresenter;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.LoginContract;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.event.StateWrapper;
import com.elviro.annetconsultation.common.LifecycleListener;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.udisk.UdiskMonitor;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.DoctorDataHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App Splash page 开机界面
 */
public class WelcomeActivity extends MVPBaseActivity<LoginContract.LoginView, LoginPresenter>
        implements LoginContract.LoginView {

    private Context context;
    private static int splashDelay = 1500;

    private ProgressDialog progressDialog;

    private PreferenceHelper preferenceStore;
    /**
     * Both flags are refreshed from preferences each time decideNextScreen runs.
     */
    private boolean firstBoot;
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        UiHelper.setAppIcon((ImageView) findViewById(R.id.iv_welcome_app_icon));
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        context = this;
        UdiskMonitor.getInstance().register(CCPApplication.getInstance());

        //EventBus注册
        registerEventBus();

        //加载动态库
        try {
            // If the library fails to load, initPreferences and the permission request are
            // skipped, and the activity stays on the unsupported-device dialog.
            // UnsatisfiedLinkError is an Error rather than an Exception, so it needs its own
            // catch.
            System.loadLibrary("dicom");
            initPreferences();
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            // permissionCallback drives the rest of startup; onStart continues it and onStop shows
            // the denial tip.
            PermissionUtil.requestPermissions((Activity) context, 1, permissions, permissionCallback);
        } catch (Exception e) {
            showUnsupportedDialog(e.getMessage());
            Logger.logException(e);
        } catch (UnsatisfiedLinkError e) {
            showUnsupportedDialog(e.getMessage());
            Logger.logInfo(e.toString());
        }
    }

    //注册EventBus
    private void registerEventBus() {
        // Unregistering first lets this be called again without EventBus rejecting a duplicate
        // subscriber.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus VPN连接结果回调
     *
     * @param eb 携带回调结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNCallBack(StateWrapper eb) {
        Object value = eb.getValue();
        if (value instanceof Boolean) {
            // Only Boolean payloads are reported as success or failure; any other value type is
            // logged as an error.
            Logger.logInfo("VPN连接：" + (((Boolean) value) ? "成功！" : "失败！"));
        } else {
            Logger.logInfo("VPN回调参数类型错误！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除EventBus注册
        EventBus.getDefault().unregister(this);
        // Drops the listener and context references once the activity is gone.
        permissionCallback = null;
        context = null;
    }

    /**
     * 不支持此设备的提示窗口
     */
    private void showUnsupportedDialog(String err) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so OK is its only way out; that button throws a
        // RuntimeException carrying the load error on the main thread.
        builder.setCancelable(false);
        builder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        builder.setMessage(CommonUtil.getStringRes(R.string.welcome_no_support));
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            throw new RuntimeException(err);
        });
        builder.create().show();
    }

    LifecycleListener permissionCallback = new LifecycleListener() {

        @Override
        public void onStart() {
            // showUpdateDialog saves the update time, so once an update has been offered the
            // version check is skipped until that time expires again.
            if (CommonUtil.isUpdateTimeExpired()) {
                checkVersion();
            } else {
                startWithIntentData();
            }
        }

        @Override
        public void onStop() {
            PermissionUtil.showDeniedTip(WelcomeActivity.this, CommonUtil.getStringRes(R.string.write_external_storage_fail_tip));
        }
    };

    @Override
    public void onLoginSuccess() {
        // Operation codes 1 and 2 record a phone login success and failure respectively.
        UserBehaviorRecorder.recordOperation(1, "Phone");
        // Marks the app as past first boot and logged in, so the next launch goes to automatic
        // login rather than the guide.
        preferenceStore.putBoolean("first_boot", false);
        preferenceStore.putBoolean("login_state", true);
        Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
        // Closes the loading dialog that autoLogin opened before leaving.
        DialogUtil.dismissLoading();
        startActivity(mainIntent);
        finish();

    }

    @Override
    public void onLoginFail(String errorCode, String errorMsg) {
        UserBehaviorRecorder.recordOperation(2, "Phone");
        Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
        DialogUtil.dismissLoading();
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void onWeChatLoginSuccess() {
    }

    @Override
    public void onWeChatLoginFail(String errorCode, String errorMsg) {
    }

    @Override
    public void showModifyPasswordDialog(String originPwd, String newPwd, String userName) {

    }

    /**
     * Without both stored credentials it goes straight to LoginActivity; otherwise the presenter
     * logs in and reports back through onLoginSuccess or onLoginFail.
     */
    private void autoLogin(String username, String password, boolean autoLogin) {
        if (CommonUtil.isEmpty(username) || CommonUtil.isEmpty(password)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        Logger.logInfo("自动登录用户：" + username);
        DialogUtil.showLoadingWithText(this, CommonUtil.getStringRes(R.string.on_login_str));
        presenter.loginByPhone(username, password, false, true, autoLogin);
    }

    /**
     * 检查是否发布新版本
     */
    private void checkVersion() {
        DialogUtil.showLoading(this);
        // The single-element array lets the timer, response and error lambdas share one mutable
        // flag, because captured locals must be effectively final.
        boolean[] needDialog = {true};
        final AlertDialog timeOutAlert = new AlertDialog.Builder(this)
                .setMessage("请求网络时间过长，可能是VPN未启动")
                .setPositiveButton("确定", (dialog, which) -> {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }).create();
        // The timeout check fires 8 seconds after the request starts.
        new Handler().postDelayed(() -> {
            // 仅当两地址相同时显示超时提示
            if (needDialog[0] && "http://172.16.100.129:9876/".equals("http://203.0.113.10:9876/")) {
                DialogUtil.dismissLoading();
                needDialog[0] = false;
                if (!isFinishing()) {
                    timeOutAlert.show();
                }
            }
        }, 8 * 1000L);
        // The app name is read through the LitePal library's R class and sent with the system type
        // as POST parameters.
        String appName = getResources().getString(org.litepal.R.string.app_name);
        HashMap<String, String> params = new HashMap<>();
        params.put("systemType", "Android");
        params.put("appName", appName);
        VolleyClient.getInstance().postMap("http://203.0.113.10:9876/v1/version/getInfo/", response -> {
            Logger.logInfo(AboutPresenter.class, response.toString());
            ResponseMessage<VersionUpdateBean> responseMessage = JsonBeanParser.parseResponseMessage(
                    response, new TypeToken<ResponseMessage<VersionUpdateBean>>() {
                    }.getType());
            // Only a code of OK together with the message success counts as a valid reply;
            // anything else logs and continues startup.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                VersionUpdateBean versionBean = responseMessage.getData();
                if (versionBean != null) {
                    //判断是否需要强制更新
                    if (versionBean.getIsImportant()) {
                        versionBean.setUpdate(true);
                    } else {
                        String mVersionCode = CommonUtil.getVersionCode(context);
                        if (CommonUtil.isVersionNewer(CommonUtil.getVersionName(context), versionBean.getVersionName(), versionBean.getVersionCode(), CommonUtil.toInt(mVersionCode))) {
                            versionBean.setUpdate(true);
                        }
                    }
                    // Any update mode other than FILE clears the flag, even for important
                    // releases, so showUpdateDialog then moves straight on.
                    if (versionBean.getUpdateMode() != VersionUpdateBean.UpDateMode.FILE) {
                        versionBean.setUpdate(false);
                    }
                    showUpdateDialog(context, versionBean);
                    Logger.logInfo(AboutPresenter.class, "versionBean =" + versionBean.toString());
                } else {
                    startWithIntentData();
                }
            } else {
                Logger.logInfo("获取App版本更新信息失败");
                startWithIntentData();
            }
            // Clearing the flag after a reply keeps the 8-second timer from showing its alert
            // later.
            needDialog[0] = false;
            DialogUtil.dismissLoading();
        }, error -> {
            // A network error logs the failure and closes the loading dialog before deciding how
            // to continue.
            Logger.handleVolleyError(AboutPresenter.class, error);
            DialogUtil.dismissLoading();
            if ("http://172.16.100.129:9876/".equals("http://203.0.113.10:9876/")) {
                if (needDialog[0] && !isFinishing()) {
                    needDialog[0] = false;
                    timeOutAlert.show();
                }
            } else {
                startWithIntentData();
            }
            needDialog[0] = false;
        }, params);
    }

    void showUpdateDialog(final Context context, VersionUpdateBean versionBean) {
        // The time is saved before the dialog appears, so declining with 放弃 still postpones the
        // next check.
        CommonUtil.saveUpdateTime();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (versionBean.getUpdate()) {
            String items = versionBean.getUpdateNotes();
            builder.setTitle("提示");
            builder.setMessage(items);
            builder.setPositiveButton("确定", (dialog, which) -> {
                if (versionBean.getUpdate()) {
                    downloadApk(context, versionBean);
                } else {
                    startWithIntentData();
                }
            });
            builder.setNegativeButton("放弃", (dialog, which) -> {
                Logger.logInfo("放弃更新");
                startWithIntentData();
            });
            builder.create().show();
        } else {
            startWithIntentData();
        }
    }


    /**
     * 下载并安装新版APP
     *
     * @param context 上下文
     * @param versionUpdateBean APP版本信息
     */
    private void downloadApk(Context context, VersionUpdateBean versionUpdateBean) {
        // Cancel, signature failure and download error can each continue startup; this flag makes
        // sure startWithIntentData runs at most once among them.
        final boolean[] movedOn = {false};
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        // Progress runs from 0 to 100 to match the scaling in inProgress.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            if (!movedOn[0]) {
                movedOn[0] = true;
                startWithIntentData();
            }
        });
        progressDialog.setTitle("正在下载最新版APP");
        progressDialog.show();
        // The APK is saved to StorageDirs.apkPath under the name the server gave.
        OkHttpUtils.get().url(versionUpdateBean.getAddress())
                .build().execute(new FileCallBack(StorageDirs.apkPath, versionUpdateBean.getApkName()) {

            @Override
            public void onResponse(File file) {
                installApk(file);
            }

           public void installApk(File file) {
                progressDialog.dismiss();
                // A package whose name or signatures differ from the installed app is deleted and
                // startup continues without installing.
                if (!hasSameSigner(context, file)) {
                    Logger.logInfo("安装包签名校验失败：" + file.getPath());
                    ToastUtil.show("安装包签名校验失败");
                    file.delete();
                    if (!movedOn[0]) {
                        movedOn[0] = true;
                        startWithIntentData();
                    }
                    return;
                }
                String filePath = file.getPath();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is added because startActivity may be called here with the context
                // passed in rather than this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

            @Override
            public void onError(Call call, Exception e) {
                progressDialog.dismiss();
                ToastUtil.show(e.getMessage());
                Logger.logInfo(e.toString());
                if (!movedOn[0]) {
                    movedOn[0] = true;
                    startWithIntentData();
                }
            }

            @Override
            public void inProgress(float progress) {
                // Scales the library's fraction to the 0 to 100 range; for example, 0.375 becomes
                // 37.5 and is cut to 37.
                progressDialog.setProgress((int) (100 * progress));
            }
        });
        progressDialog.setOnDismissListener(dialog -> {
        });
    }

    /**
     * Reads the downloaded archive's package info and signatures and returns true only if its
     * package name matches this app's and it has at least one signature. Its signature array must
     * also equal the installed app's element by element and in the same order. A null archive
     * info, an empty signature list or any exception gives false.
     */
    private boolean hasSameSigner(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            return archiveSignatures != null && archiveSignatures.length > 0
                    && Arrays.equals(archiveSignatures, installedSignatures);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * 获取App跳转数据
     */
    private void startWithIntentData() {
        // The DoctorData extra, if present, must parse and carry an account before registration
        // starts; a missing bundle, an empty string, a failed parse or an empty account each fall
        // back to decideNextScreen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String doctorDataString = bundle.getString("DoctorData");
            if (!CommonUtil.isEmpty(doctorDataString)) {
                DoctorData doctorData = JsonBeanParser.parseBean(doctorDataString, DoctorData.class);
                if (doctorData == null) {
                    Logger.logInfo("App跳转启动数据不能为空！");
                    ToastUtil.show("App跳转启动数据不能为空！");
                    decideNextScreen();
                    return;
                }
                Logger.logInfo(doctorData.toString());
                String account = doctorData.getDataAccount();
                if (CommonUtil.isEmpty(account)) {
                    Logger.logInfo("App跳转启动医生工号不能为空");
                    ToastUtil.show("App跳转启动医生工号不能为空");
                    decideNextScreen();
                    return;
                }
                DialogUtil.showLoadingWithText(this, "正在准备数据，请稍后...");
                // The callback gives back the user id as a String; an empty id, a non-String value
                // or an onMessage failure each close the loading dialog and fall back to
                // decideNextScreen.
                TencentImHelper.registerUser("wxsy", account, new ResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        if (data instanceof String) {
                            String userId = (String) data;
                            if (CommonUtil.isEmpty(userId)) {
                                Logger.logInfo("App跳转启动userId为空");
                                decideNextScreen();
                                DialogUtil.dismissLoading();
                                return;
                            }
                            // Completes the parsed data with the returned user id and a fixed org
                            // code, and caches it before preparing.
                            doctorData.setUserId(userId);
                            doctorData.setOrgCode("123202004662860124");
                            DoctorDataHelper.cache(doctorData);
                            // Both outcomes of prepare, a result or a message, close the loading
                            // dialog and open MainActivity.
                            DoctorDataHelper.prepare(doctorData, new ResultCallback() {
                                @Override
                                public void onResult(Object data) {
                                    DialogUtil.dismissLoading();
                                    Logger.logInfo((String) data);
                                    goToMain();
                                }

                                @Override
                                public void onMessage(String message) {
                                    DialogUtil.dismissLoading();
                                    Logger.logInfo(message);
                                    goToMain();
                                }
                            });
                        } else {
                            Logger.logInfo("App跳转启动userId类型出错");
                            DialogUtil.dismissLoading();
                            decideNextScreen();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        Logger.logInfo("获取App跳转启动userId失败：" + message);
                        DialogUtil.dismissLoading();
                        decideNextScreen();
                    }
                });
            } else {
                Logger.logInfo("获取其他App启动参数为空！");
                decideNextScreen();
            }
        } else {
            Logger.logInfo("获取其他App启动参数：bundle == null！");
            decideNextScreen();
        }
    }

    /**
     * 启动首页
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 根据登录情况确定下一步跳转页面
     */
    private void decideNextScreen() {
        // When the keys are missing, first_boot reads as true and login_state as false.
        firstBoot = preferenceStore.getBoolean("first_boot", true);
        loggedIn = preferenceStore.getBoolean("login_state", false);
        // A device id is generated once and kept in preferences on later launches.
        if (CommonUtil.isEmpty(preferenceStore.getString("strUniqueID", ""))) {
            String uniqueString = CommonUtil.randomUuid();
            preferenceStore.putString("strUniqueID", uniqueString);
        }
        // For example, on a fresh install first_boot is true and login_state false, so the guide
        // opens and first_boot is stored as false. On the next launch the same check fails, and
        // autoLogin runs with the stored credentials, or opens LoginActivity if they are empty.
        if (firstBoot && !loggedIn) {
            preferenceStore.putBoolean("first_boot", false);
            startActivity(new Intent(this, WelcomeGuideActivity.class));
            finish();
        } else {
            String username = preferenceStore.getString("userName", "");
            String password = preferenceStore.getString("password", "");
            autoLogin(username, password, true);
        }
    }

    /**
     * Must run before decideNextScreen or onLoginSuccess touch preferenceStore; onCreate calls it
     * before requesting permissions.
     */
    private void initPreferences() {
        preferenceStore = PreferenceHelper.getInstance();
        preferenceStore.init(this, "user_info");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, prohibit_capture is set to true in the screen_capture preferences; apply
        // writes the change asynchronously.
        SharedPreferences preferences = CCPApplication.getInstance().getSharedPreferences("screen_capture", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("prohibit_capture", true);
        editor.apply();
    }

}
