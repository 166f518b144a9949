/*
 * Watches for a USB drive that carries the app's marker file and opens UdiskPacsActivity on the
 * drive's data folder. Two sources feed it: a broadcast receiver for media mount and removal
 * events, installed by register, and a polling fallback started by start. For polling, timer
 * threads post message 100 or 200 to a shared Handler, which rereads the drive list each second.
 * Polling first parses vold.fstab and switches to the mount command's output when that read fails
 * or yields no marked folder. A longer list than the baseline means a drive was added and a
 * shorter one means it was removed; reset ends polling, closes dialogs and clears the started
 * flag, and each successful open calls it.
 */
package com.elviro.annetconsultation.udisk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.bean.DevInfo;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.elviro.annetconsultation.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UdiskMonitor {

    private static UdiskMonitor instance;

    /**
     * Used for receiver registration and activity launch; register sets it, and openPacsActivity
     * falls back to the application context while it is still null.
     */
    private Context context;

    private Timer sysfsTimer;
    private Timer mountTimer;
    /**
     * Baseline list for the active poll; null means the next read becomes the baseline, so the
     * first tick after starting or switching polls never reports a change.
     */
    private List<DevInfo> devices = null; // mounted devices
    /**
     * System root plus etc/vold.fstab, reread on every sysfs tick.
     */
    private final File voldFstab = new File(
            Environment.getRootDirectory().getAbsoluteFile() + File.separator
                    + "etc" + File.separator + "vold.fstab");
    public final String mountTag = "dev_mount";
    /**
     * Counts handler messages of any kind since the last reset; both polls share it, so together
     * they get about twenty one-second ticks before polling is stopped.
     */
    int mountCheckCount = 0;

    private boolean started = false;

    private CustomDialog progressDialog;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * calls getInstance; timer threads only post to it, and every list read and state change
     * happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The 21st message since reset stops both timers, but the switch below still processes
            // that message.
            mountCheckCount++;
            if (mountCheckCount > 20) {
                reset();
            }
            switch (msg.what) {
                // Sysfs poll: compares the vold.fstab entries against the baseline.
                case 100:
                    try {
                        List<DevInfo> _devices = readSysfsDevices();
                        if (devices == null)
                            devices = _devices;
                        // A longer list means a drive appeared, and the last entry is taken as the
                        // new one. Example: a baseline of 2 entries and a read of 3, so entry
                        // index 2 is checked for the marker.
                        if (_devices.size() > devices.size()) {
                            DevInfo devInfo = _devices.get(_devices.size() - 1);
                            // Dropping the baseline first means the next read starts a fresh
                            // comparison whatever happens below.
                            devices = null;
                            String filePath = resolveUdiskPath(devInfo.getSysfs_path());
                            if (!CommonUtil.isEmpty(filePath)) {
                                openPacsActivity(filePath);
                            } else {
                                // No marker under that entry's path, so polling moves to the mount
                                // output; stopping the sysfs timer also drops its queued ticks.
                                stopSysfsTimer();
                                startMountTimer();
                            }
                        } else if (_devices.size() < devices.size()) {
                            devices = null;
                            CCPApplication.getInstance().cleanUdiskData();
                            reset();
                        }
                    } catch (IOException e) {
                        // An unreadable vold.fstab also moves polling to the mount output.
                        e.printStackTrace();
                        stopSysfsTimer();
                        startMountTimer();
                    }
                    break;
                // Mount poll: the same comparison over the mount command's output, but a missing
                // marker or any exception ends polling through reset rather than falling back
                // further.
                case 200:
                    try {
                        List<DevInfo> _devices = readMountDevices();
                        if (devices == null) {
                            devices = _devices;
                        }
                        if (_devices.size() > devices.size()) {
                            DevInfo devInfo = _devices.get(_devices.size() - 1);
                            devices = null;
                            String filePath = resolveUdiskPath(devInfo.getSysfs_path());
                            if (!CommonUtil.isEmpty(filePath)) {
                                openPacsActivity(filePath);
                            } else {
                                reset();
                            }
                        } else if (_devices.size() < devices.size()) {
                            devices = null;
                            CCPApplication.getInstance().cleanUdiskData();
                            reset();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reset();
                    }
                    break;
                case 404:
                    ToastUtil.showToast("获取路径失败，不支持的设备");
                    break;
            }
        }
    };

    /**
     * Returns the DoctorSpecial folder that holds annet.ahr under the given root. It tries the
     * 系统文件 subfolder before the second path, or returns an empty string when neither has the
     * marker. Example: root /mnt/usb first checks /mnt/usb/系统文件/DoctorSpecial/annet.ahr.
     */
    private String resolveUdiskPath(String filePath) {
        String apkFilePath = filePath + "/系统文件/DoctorSpecial";
        if (FileUtils.isFileExist(apkFilePath + "/" + "annet.ahr")) {
            return apkFilePath;
        } else {
            apkFilePath = filePath + "/E2E2~1/DoctorSpecial";
            if (FileUtils.isFileExist(apkFilePath + "/" + "annet.ahr")) {
                return apkFilePath;
            }
        }
        return "";
    }

    private UdiskMonitor() {
    }

    /**
     * Lazily creates the singleton; the thread of the first caller also owns the handler's looper.
     */
    public static UdiskMonitor getInstance() {
        if (instance == null) {
            instance = new UdiskMonitor();
        }
        return instance;
    }


    /**
     * Stores the context and listens for media checking, mounted, eject and removed broadcasts.
     * The file data scheme is needed because these broadcasts carry a file URI for the volume, and
     * a filter without a scheme would not match them.
     */
    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("android.intent.action.MEDIA_CHECKING");
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addAction("android.intent.action.MEDIA_REMOVED");
        filter.addDataScheme("file");
        this.context.registerReceiver(mediaReceiver, filter);
    }

    /**
     * Launches the viewer for a resolved folder, then calls reset so that polling and dialogs end.
     */
    private void openPacsActivity(String filePath) {
        if (context == null) {
            context = CCPApplication.getInstance();
        }
        // Skips any path containing the text null, such as one built from a null root, since
        // string concatenation turns null into that text.
        if (!filePath.contains("null")) {
            Intent intent = new Intent(context, UdiskPacsActivity.class);
            intent.putExtra("UDISKPATH", filePath);
            // NEW_TASK is required because the context may be the application context rather than
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            CCPApplication.getInstance().cleanUdiskData();
            context.startActivity(intent);
            reset();
        }
    }

    /**
     * The started flag keeps repeated calls from stacking timers and dialogs until reset clears
     * it; the first sysfs tick arrives after one second.
     */
    public void start(Activity activity) {
        if (!started) {
            showProgressDialog(activity);
            startSysfsTimer();
            started = true;
        }
    }


    /**
     * 开始扫描设备
     */
    private void startSysfsTimer() {
        // A new Timer each time, since a cancelled Timer cannot be scheduled again; it fires after
        // one second and then every second.
        sysfsTimer = new Timer();
        sysfsTimer.schedule(new SysfsTimerTask(), 1000L, 1000L);
    }

    /**
     * 开始扫描设备
     */
    private void startMountTimer() {
        mountTimer = new Timer();
        mountTimer.schedule(new MountTimerTask(), 1000L, 1000L);
    }

    /**
     * 停止扫描设备
     */
    private void stopSysfsTimer() {
        if (sysfsTimer != null) {
            Logger.logInfo(UdiskMonitor.class, "removeTimerV");
            // Cancelling stops new ticks, and removing queued 100 messages keeps ticks already
            // posted from running after the stop.
            sysfsTimer.cancel();
            handler.removeMessages(100);
            // Dropping the baseline makes a following mount poll build its own from the mount
            // output.
            devices = null;
        }
    }

    /**
     * 停止扫描设备
     */
    private void stopMountTimer() {
        if (mountTimer != null) {
            Logger.logInfo(UdiskMonitor.class, "removeTimerM");
            mountTimer.cancel();
            handler.removeMessages(200);
        }
    }

    // timer task for sysfs
    class SysfsTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread and only posts, so the actual work happens on the
            // handler's thread.
            handler.sendEmptyMessage(100);
        }

    }

    class MountTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(200);
        }

    }

    /**
     * 重置
     */
    public void reset() {
        // Both stop methods check their timer for null, so reset can run before any polling has
        // started.
        DialogUtil.dismiss();
        stopSysfsTimer();
        stopMountTimer();
        started = false;
        mountCheckCount = 0;
        // The dialog reference is dropped only when that dialog was still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }





    /**
     * 通过文件读取的方式获取已插入的外接设备列表
     */
    private List<DevInfo> readSysfsDevices() throws IOException {
        String device_tag = "dev_mount";
        BufferedReader reader = new BufferedReader(new FileReader(voldFstab));
        String s;
        List<DevInfo> list = new LinkedList<>();
        while ((s = reader.readLine()) != null) {
            // Only dev_mount lines are used. Each is split on every single space or tab, and lines
            // with fewer than five fields are skipped; fields 1 to 4 become label, mount point,
            // part and sysfs path.
            if (s.startsWith(device_tag)) {
                String[] deviceInfo = s.split(" |\t");
                DevInfo devInfo = new DevInfo();
                if (deviceInfo.length >= 5) {
                    devInfo.setLabel(deviceInfo[1]);
                    devInfo.setMount_point(deviceInfo[2]);
                    devInfo.setPart(deviceInfo[3]);
                    devInfo.setSysfs_path(deviceInfo[4]);
                    list.add(devInfo);
                }
            }
        }
        reader.close();
        return list;
    }

    /**
     * 通过执行命令的方式获取已插入的外接设备列表
     */
    private List<DevInfo> readMountDevices() throws IOException {
        // Runs the mount command and parses its standard output line by line.
        Process process = Runtime.getRuntime().exec("mount");

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String s;
        List<DevInfo> list = new LinkedList<>();
        try {
            while ((s = reader.readLine()) != null) {
                String[] deviceInfo = s.split(" |\t");
                DevInfo devInfo = new DevInfo();
                // Lines with at least five fields map field 0 to mount point, 1 to sysfs path, 2
                // to part and 3 to label; the sysfs path is the root that resolveUdiskPath
                // searches under.
                if (deviceInfo.length >= 5) {
                    devInfo.setLabel(deviceInfo[3]);
                    devInfo.setMount_point(deviceInfo[0]);
                    devInfo.setPart(deviceInfo[2]);
                    devInfo.setSysfs_path(deviceInfo[1]);
                    list.add(devInfo);
                }
            }
        } finally {
            // The nested finally destroys the process even if closing a stream throws.
            try {
                reader.close();
                process.getErrorStream().close();
            } finally {
                process.destroy();
            }
        }
        return list;
    }


    /**
     * 动态注册广播接受者
     */
    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any media event first ends polling and dialogs, so broadcasts take over from the
            // timers.
            reset();
            if (intent.getAction().equals("android.intent.action.MEDIA_EJECT") || intent.getAction()
                    .equals("android.intent.action.MEDIA_REMOVED")) {
                ToastUtil.showToast("检测到U盘拔出");
                CCPApplication.getInstance().cleanUdiskData();
            } else if (intent.getAction().equals("android.intent.action.MEDIA_MOUNTED")
                    || intent.getAction().equals("android.intent.action.MEDIA_CHECKING")) {
                ToastUtil.showToast("检测到U盘插入");
                String[] pathinfo = intent.getDataString().split("file://");
                if (pathinfo.length > 1) {
                    String path = pathinfo[1];
                    String filePath = resolveUdiskPath(path);
                    // When the marker folder is missing, only the insert toast appears.
                    if (!CommonUtil.isEmpty(filePath)) {
                        openPacsActivity(filePath);
                    }
                } else {
                    ToastUtil.showToast("路径错误，请使用正确的U盘或联系客服");
                }
            }
        }
    };


    /**
     * 通知正在打开
     */
    private void showProgressDialog(Activity activity) {
        // A null activity skips the dialog, while start still begins polling.
        if (activity != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setLayoutId(R.layout.annet_dialog_progress);
            // The dialog's only button acts as cancel and also stops polling.
            builder.setConfirmButton("取消", (dialog, which) -> {
                dialog.dismiss();
                reset();
            });
            builder.setTitle(activity.getString(R.string.annet_dialog_progress));
            builder.setContent(activity.getString(R.string.annet_dialog_progress_usb));
            // An older dialog still on screen is dismissed before its reference is replaced.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = builder.createMessageDialog();

            // Not cancelable, so the back key cannot close it; only the button or reset does.
            progressDialog.setCancelable(false);
            // The dialog is not shown on a finishing activity, whose window is going away.
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }
    }
}
