/*
 * Drives the About screen's version logic. It posts the app name and system type to the version
 * service, decides whether the returned version counts as an update, and asks the view to show it.
 * The update dialog it builds either downloads the APK behind a progress dialog and launches the
 * installer, or just closes. The checking flag spans this whole flow, from request to dialog
 * choice or download result, so only one check runs at a time. It also pairs taps on the app icon
 * to toggle the version code in the label.
 */
package com.elviro.annetconsultation.activity.about;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.litepal.R;

public class AboutPresenter extends BasePresenter<AboutContract.AboutView> {

    /**
     * Set when a check starts and cleared on every exit: request error, non-OK reply, null data,
     * dialog dismissal, or download success or failure. While it is true, checkUpdate does
     * nothing.
     */
    private boolean checking = false;   //是否开始版本更新检测
    private long firstTapTime = 0;  //第一次点击时间
    private long secondTapTime = 0;  //第二次点击时间
    /**
     * Tracks whether the label currently includes the version code.
     */
    private boolean secretUnlocked = false;
    private ProgressDialog downloadDialog; //下载提示框


    //检测版本是否需要更新
    public void checkUpdate(final Context context) {
        if (!checking) {
            checking = true;
            final String appName = context.getString(R.string.app_name);
            Map<String, String> checkParams = new HashMap<>();
            checkParams.put("systemType", "Android");
            checkParams.put("appName", appName);
            String url = "http://203.0.113.10:9876/v1/version/getInfo/";
            VolleyClient.getInstance().postMap(url, response -> {
                Logger.logInfo(AboutPresenter.class, response.toString());
                ResponseMessage<VersionUpdateBean> responseMessage = JsonBeanParser.parseResponseMessage(response, new TypeToken<ResponseMessage<VersionUpdateBean>>() {
                }.getType());
                // Both the code OK and the message success are required; any other reply clears
                // the flag and passes the code and message to the view.
                if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                    final VersionUpdateBean versionBean = responseMessage.getData();
                    if (versionBean != null) {
                        // An important release always counts as an update; otherwise
                        // CommonUtil.isVersionNewer compares the server's version name and code
                        // with the local ones.
                        if (versionBean.getIsImportant()) {   //需要更新
                            versionBean.setUpdate(true);
                        } else {
                            String localVersionCode = getVersionCode(context);
                            if (CommonUtil.isVersionNewer(getVersionName(context), versionBean.getVersionName(), versionBean.getVersionCode(), CommonUtil.toInt(localVersionCode))) {
                                versionBean.setUpdate(true);
                            }
                        }
                        // Any update mode other than FILE cancels the update, so the dialog then
                        // says the app is already current.
                        if (versionBean.getUpdateMode() != VersionUpdateBean.UpDateMode.FILE) {
                            versionBean.setUpdate(false);
                        }
                        if (view != null) {
                            view.showUpdateInfo(versionBean);
                        }
                        Logger.logInfo(AboutPresenter.class, "versionBean =" + versionBean.toString());
                    } else {
                        // No data means there is nothing to show, so the flag is freed for the
                        // next check.
                        checking = false;
                    }
                } else {
                    checking = false;
                    Logger.logInfo(AboutPresenter.class, "获取App版本更新信息失败");
                    if (view != null) {
                        view.showError(responseMessage.getCode(), responseMessage.getMessage());
                    }
                }
            }, error -> {
                checking = false;
                Logger.handleVolleyError(error);
            }, checkParams);
        }
    }


    String getVersionName(final Context context) {
        return CommonUtil.getVersionName(context);
    }

    String getVersionCode(final Context context) {
        return CommonUtil.getVersionCode(context);
    }

    /**
     * Pairs taps by timestamp. With both times at 0, or after a reset, the first tap only records
     * firstTapTime. A second tap 600 ms later gives t2 = 600 and toggles the label; a second tap
     * 1500 ms later toggles nothing. Either way both times reset, so the next tap starts a new
     * pair.
     */
    public void onVersionTapped() {
        Long t = secondTapTime - firstTapTime;
        if (t == 0 || t > 1000) {
            firstTapTime = System.currentTimeMillis();
            secondTapTime = 0;
            return;
        }
        secondTapTime = System.currentTimeMillis();
        Long t2 = secondTapTime - firstTapTime;
        if (t2 < 1000) {
            if (secretUnlocked) {
                secretUnlocked = false;
                view.showVersionName();
            } else {
                secretUnlocked = true;
                view.showVersionWithCode();
            }
        }
        firstTapTime = 0;
        secondTapTime = 0;
    }

    void showUpdateDialog(final AboutActivity activity, final VersionUpdateBean bean) {
        CommonUtil.saveUpdateTime();
        // The message is the release notes when an update is pending, otherwise a fixed
        // already-latest text.
        String message = bean.getUpdate() ? bean.getUpdateNotes() : "当前已经是最新版本";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Confirming starts the download only for a real update; the checking flag then stays set
        // until the download ends.
        builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
            if (bean.getUpdate()) {
                downloadApk(activity, bean);
            } else {
                checking = false;
            }
        });
        // Both the negative button and a cancel (Back or an outside tap) free the checking flag.
        builder.setNegativeButton("放弃", (DialogInterface dialog, int which) -> checking = false);
        builder.setOnCancelListener((DialogInterface dialog) -> checking = false);
        builder.create().show();
    }

    private void downloadApk(AboutActivity activity, VersionUpdateBean bean) {
        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        downloadDialog.setTitle("正在下载最新版APP");
        downloadDialog.show();
        // The APK is saved under StorageDirs.apkPath with the file name the server gave, then
        // handed to the installer.
        OkHttpUtils.get().url(bean.getAddress()).build().execute(new FileCallBack(StorageDirs.apkPath, bean.getApkName()) {
            @Override
            public void onResponse(File response) {
                installApk(response);
            }

            public void installApk(File response) {
                checking = false;
                downloadDialog.dismiss();
                String absPath = response.getPath();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The installer intent uses a plain file URI with the APK MIME type;
                // FLAG_ACTIVITY_NEW_TASK lets it start as its own task.
                intent.setDataAndType(Uri.parse("file://" + absPath), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }

            @Override
            public void onError(Call call, Exception e) {
                checking = false;
                downloadDialog.dismiss();
                Logger.logException(e);
            }

            @Override
            public void inProgress(float progress) {
                // The bar's maximum is 100, so the progress fraction is scaled onto it; for
                // example, 0.42 becomes 42.
                downloadDialog.setProgress((int) (progress * 100));
            }
        });
        downloadDialog.setOnDismissListener((DialogInterface dialog) -> {

        });
    }
}
