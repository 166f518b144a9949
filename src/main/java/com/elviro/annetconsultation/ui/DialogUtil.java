/*
 * Central place for dialogs: one loading dialog held in a static field, message and confirmation
 * dialogs built with CustomDialog's builder, plus size and app-label helpers. Every loading
 * variant funnels into the three-argument showLoading, which dismisses any current loading dialog
 * before creating a new one, and every dismiss variant funnels into dismissLoading, so callers may
 * mix names. Message dialogs are not tracked and close through their own buttons. prepareView uses
 * one height cap set through setPopupHeight and shared by all callers.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DensityUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 加载框、提示框的统一入口。同一时间只有一个加载框。
 */
public class DialogUtil {

    /**
     * The only reference to the current loading dialog; replaced on each show and cleared on
     * dismiss, so a dialog shown from one screen can be dismissed from another.
     */
    private static CustomDialog loadingDialog;

    /**
     * Height cap in pixels for prepareView; 0 or less means no cap, and the last setPopupHeight
     * applies to all later calls.
     */
    private static int popupHeight;

    // ---------------------- 加载框 ----------------------

    public static void showLoading(Context context) {
        // Default text comes from the on_loading_data string, and the dialog is not cancelable.
        showLoading(context, CommonUtil.getStringRes(R.string.on_loading_data), false);
    }

    public static void showLoading(Context context, String text) {
        showLoading(context, text, false);
    }

    public static void showLoading(Context context, String text, boolean cancelable) {
        // Dismissing first keeps a single loading dialog; otherwise the old one would stay on
        // screen with no reference left to close it.
        dismissLoading();
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.annet_dialog_progress);
        loadingDialog = builder.createLoadingDialog(text);
        // cancelable lets the back key close it; touches outside never do, whatever the flag.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        // A failed show, such as on an activity that is no longer running, is only logged;
        // loadingDialog still refers to the dialog and a later dismissLoading clears it.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The methods from here through showProgressDialog are aliases that pass straight to
     * showLoading with the same defaults.
     */
    public static void showDefaultLoading(Context context) {
        showLoading(context);
    }

    public static void showProgressLoading(Context context) {
        showLoading(context);
    }

    public static void showLoadingDialog(Context context) {
        showLoading(context);
    }

    public static void showLoadingDialog(Context context, String text) {
        showLoading(context, text);
    }

    public static void showLoadingWithText(Context context, String text) {
        showLoading(context, text);
    }

    public static void showLoadingMessage(Context context, String text) {
        showLoading(context, text);
    }

    public static void showLoadingMessage(Context context, String text, boolean cancelable) {
        showLoading(context, text, cancelable);
    }

    public static void showProgress(Context context) {
        showLoading(context);
    }

    public static void showProgress(Context context, String text) {
        showLoading(context, text);
    }

    public static void showProgress(Context context, String text, boolean cancelable) {
        showLoading(context, text, cancelable);
    }

    public static void showProgressDialog(Context context) {
        showLoading(context);
    }

    public static void showProgressDialog(Context context, String text) {
        showLoading(context, text);
    }

    /**
     * 在加载框上显示进度百分比
     *
     * @return 加载框是否仍在显示
     */
    public static boolean updateLoading(int progress) {
        // Returns false when no loading dialog exists or it has been closed, for example by the
        // back key, so callers can stop sending progress.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return false;
        }
        // Writes into the layout's tv_dialog text, for example 42 shows "42%"; the value is not
        // clamped.
        UiHelper.setTextViewValue((TextView) loadingDialog.findViewById(R.id.tv_dialog), progress + "%");
        return true;
    }

    public static void dismissLoading() {
        // Does nothing when no loading dialog exists, so it can be called repeatedly.
        if (loadingDialog != null) {
            try {
                // The isShowing check skips a dialog never shown or already closed; a dismiss that
                // still throws, as when its window is gone, is logged.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Cleared even if dismiss threw, so the next show starts fresh.
            loadingDialog = null;
        }
    }

    /**
     * This and the methods through hideLoading all call dismissLoading.
     */
    public static void dismiss() {
        dismissLoading();
    }

    public static void dismissDialog() {
        dismissLoading();
    }

    public static void dismissLoadingDialog() {
        dismissLoading();
    }

    public static void dismissProgress() {
        dismissLoading();
    }

    public static void dismissProgressDialog() {
        dismissLoading();
    }

    public static void dismissWaiting() {
        dismissLoading();
    }

    public static void hideLoading() {
        dismissLoading();
    }

    // ---------------------- 提示框 ----------------------

    public static void showMessageDialog(Context context, String title, String content) {
        // Cancelable by default.
        showMessageDialog(context, title, content, true);
    }

    public static void showMessageDialog(Context context, String title, String content, boolean cancelable) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setTitle(title);
        builder.setContent(content);
        // The single OK button only closes the dialog; nothing is reported back.
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> dialog.dismiss());
        CustomDialog dialog = builder.createMessageDialog();
        // false makes OK the only way to close it.
        dialog.setCancelable(cancelable);
        // Not stored, unlike the loading dialog, so dismissLoading never closes it.
        dialog.show();
    }

    /**
     * showMessage, showAlert and showPrompt are aliases with cancelable true.
     */
    public static void showMessage(Context context, String title, String content) {
        showMessageDialog(context, title, content);
    }

    public static void showAlert(Context context, String title, String content) {
        showMessageDialog(context, title, content);
    }

    public static void showPrompt(Context context, String title, String content) {
        showMessageDialog(context, title, content);
    }

    /**
     * Title and text both come from fixed string resources.
     */
    public static void showNetworkDialog(Context context) {
        showMessageDialog(context, CommonUtil.getStringRes(R.string.annet_prompt),
                CommonUtil.getStringRes(R.string.notify_no_network));
    }

    public static void showNoNetworkDialog(Context context) {
        showNetworkDialog(context);
    }

    /**
     * 确认回调onResult，取消回调onMessage
     */
    public static void showConfirmDialog(Context context, String title, String content, ResultCallback callback) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setTitle(title);
        builder.setContent(content);
        // Each button dismisses first, then calls back; onResult always gets null and onMessage
        // gets the dialog title.
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), (dialog, which) -> {
            dialog.dismiss();
            callback.onResult(null);
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> {
            dialog.dismiss();
            callback.onMessage(title);
        });
        // If the dialog closes other than by its buttons, neither callback method runs.
        builder.createMessageDialog().show();
    }

    /**
     * 数据账号验证失败时提示，确认后进入修改医院密码页面
     */
    public static void showMessageDialog(Context context, String title, String content, NewHospitalBean hospital, boolean isBindModify) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setTitle(title);
        builder.setContent(content);
        // Dismisses before starting ModifyHospitalPasswordActivity with hospital and isBindModify
        // as extras; cancel only dismisses.
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.modify_password), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(context, ModifyHospitalPasswordActivity.class);
            intent.putExtra("hospital", hospital);
            intent.putExtra("isBindModify", isBindModify);
            context.startActivity(intent);
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), (dialog, which) -> dialog.dismiss());
        builder.createMessageDialog().show();
    }

    /**
     * showLoginDialog, showOutlineDialog and showRetryDialog all show the same change-password
     * dialog.
     */
    public static void showLoginDialog(Context context, String title, String content, NewHospitalBean hospital, boolean isBindModify) {
        showMessageDialog(context, title, content, hospital, isBindModify);
    }

    public static void showOutlineDialog(Context context, String title, String content, NewHospitalBean hospital, boolean isBindModify) {
        showMessageDialog(context, title, content, hospital, isBindModify);
    }

    public static void showRetryDialog(Context context, String title, String content, NewHospitalBean hospital, boolean isBindModify) {
        showMessageDialog(context, title, content, hospital, isBindModify);
    }

    // ---------------------- 尺寸 / 视图 ----------------------

    public static int dpToPx(float dp) {
        // Uses DensityUtil's conversion without a context; the context overloads use dip2px.
        return DensityUtil.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }

    /**
     * 预先测量视图，使弹窗显示前即可取得其宽高；setPopupHeight 设置过时高度不超过该值
     */
    public static void prepareView(View view) {
        // Example: after setPopupHeight(600) the view measures at most 600 px tall; with 0 the
        // height is unconstrained.
        int heightSpec = popupHeight > 0
                ? View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Width is always unconstrained, so the measured width is the content's own width;
        // afterwards the measured sizes can be read without a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec);
    }

    /**
     * Only measures the view; no style is applied.
     */
    public static void applyDialogStyle(View contentView) {
        prepareView(contentView);
    }

    public static void setPopupHeight(int height) {
        popupHeight = height;
    }

    // ---------------------- 应用信息 ----------------------

    public static String getAppName(Context context) {
        // loadLabel returns the application label text, falling back to the package name when none
        // is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * getAppChannel and getAppFlavor both return the same app label.
     */
    public static String getAppChannel(Context context) {
        return getAppName(context);
    }

    public static String getAppFlavor(Context context) {
        return getAppName(context);
    }
}
