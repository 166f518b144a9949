/*
 * Detects screenshots and controls whether an activity's windows may be captured. A MediaStore
 * ContentObserver checks each image change. When the newest image looks like a screenshot added
 * within the last ten seconds and the user is logged in, it shows a privacy warning dialog on the
 * main activity. Separately, applyCaptureProtection sets or clears FLAG_SECURE on an activity's
 * window, based on the selected hospital's configuration, a stored preference and the caller's
 * request. Both entry points are static and share no mutable state.
 */
package com.elviro.annetconsultation.engine;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.tencent.TencentManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PrefsUtils;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.Logger;

public class ScreenshotGuard {

    /**
     * String form used to test each changed URI by prefix, so only images in external storage are
     * handled.
     */
    private static final String EXTERNAL_IMAGE_URI =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_ADDED,
    };

    /**
     * Lowercases the path before matching, so Screenshot_1.png matches; the two Chinese words
     * cover localized file names. A null path throws here, and the catch in onChange logs it.
     */
    private static boolean isScreenshotName(String s) {
        s = s.toLowerCase();
        return s.contains("screenshot") || s.contains("截屏") || s.contains("截图");
    }

    /**
     * The order of the two times does not matter. With now at 1008 and added at 1000, the
     * difference of 8 passes, while a difference of 11 would not. Both times must be in seconds.
     */
    private static boolean isWithinSeconds(long t1, long t2) {
        long diff = Math.abs(t1 - t2);
        return diff <= 10;
    }
    /**
     * 注册ContentObserver监听截屏事件
     */
    public static void registerScreenshotObserver(final ContentResolver resolver) {
        resolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // 监听Android系统内容变化,如果是媒体库的修改
                        if (uri.toString().startsWith(EXTERNAL_IMAGE_URI)) {
                            Cursor cursor = null;
                            try {
                                // Sorted newest first, so the first row is the most recently added
                                // image.
                                cursor = resolver.query(uri,
                                        IMAGE_PROJECTION,
                                        null, null,
                                        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

                                if (cursor != null && cursor.moveToFirst()) {
                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                                    // DATE_ADDED is stored in seconds, so milliseconds are divided
                                    // by 1000 before the comparison.
                                    long currentTime = System.currentTimeMillis() / 1000;
                                    Logger.logInfo("path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);

                                    if (isScreenshotName(path) && isWithinSeconds(currentTime, dateAdded) && TencentManager.getInstance().isLoggedIn()) {
                                        // The dialog appears only if an activity registered as
                                        // MainActivity is on the stack; otherwise the screenshot
                                        // is ignored.
                                        Activity current = ActivityStack.getInstance().getActivity("MainActivity");
                                        if (current != null) {
                                            current.runOnUiThread(() -> DialogUtil.showMessageDialog(current, "申明",
                                                    "您使用了截屏功能。患者信息属隐私范围，使用者有责任保护好信息，绝不泄露，严禁转载。凡违规者，医院有权按奖惩条例予以处理。情节严重者按党纪党规、法律法规严肃处理。"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            } finally {
                                // The cursor is closed even when reading it throws.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        super.onChange(selfChange, uri);
                    }
                });
    }

    /**
     * 根据医院配置信息及本地设置，决定是否为窗口设置WindowManager.LayoutParams.FLAG_SECURE禁止截屏（prohibit必须传true）
     * @param activity 目标页面
     * @param prohibit 是否要求禁止截屏
     */
    public static void applyCaptureProtection(Activity activity, boolean prohibit) {
        // 获取当前医院对象
        NewHospitalBean newHospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
        // Returning early leaves the window's current FLAG_SECURE state untouched. The two checks
        // below do the same.
        if (newHospitalBean == null) {
            Logger.logInfo("当前医院对象为空，不做禁止截屏处理！");
            return;
        }

        if (newHospitalBean.getOrganizationConfig() == null) {
            Logger.logInfo("当前医院配置信息为空，不做禁止截屏处理！");
            return;
        }

        // Watermark mode "1" takes priority, so this method adds no flag for such hospitals.
        if ("1".equals(newHospitalBean.getOrganizationConfig().getIsWatermark())) {
            // 开启了水印功能（即使配置信息了开启禁止截屏功能）
            return;
        }

        // The preference defaults to true when it was never set, so blocking is on unless the user
        // turned it off.
        boolean doNotAllowScreenshots = PrefsUtils.getPreferences(CCPApplication.getInstance(), "screen_capture").getBoolean("prohibit_capture", true);
        // The flag is added only when both the preference and prohibit are true. Any other
        // combination clears it, so passing false lifts earlier protection.
        if (doNotAllowScreenshots && prohibit) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
