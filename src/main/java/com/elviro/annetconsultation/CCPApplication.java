/*
 * Process-wide application object that extends the Bugly base and keeps a static instance for
 * global access. On creation it initializes URL config, the X5 web core, LitePal, storage folders,
 * the AV session, a foreground monitor, IM, speech and a screenshot observer. Process flags for
 * video call, USB disk, notifications and network state are static fields that the instance
 * getters and setters share. The remaining helpers close activities through ActivityStack, leave
 * the video room, clear USB disk data, play the ring sound, or kill the process.
 */
package com.elviro.annetconsultation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.elviro.annetconsultation.activity.UdiskDisclaimerActivity;
import com.elviro.annetconsultation.activity.UdiskPacsActivity;
import com.elviro.annetconsultation.av.audio.QavsdkControl;
import com.elviro.annetconsultation.av.activity.AvActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.UrlConfig;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.DoctorDataHelper;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.ForegroundMonitor;
import com.elviro.annetconsultation.tencent.IMSdkHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.iflytek.cloud.SpeechUtility;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.GarsadexAuthManager;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

public class CCPApplication extends AnnetBuglyApp {
	/**
	 * Assigned only in onCreate, so getInstance returns null before then, and getAppContext would
	 * dereference null.
	 */
	private static CCPApplication instance;

	public static CCPApplication getInstance() {
		return instance;
	}

	public static CCPApplication initBetaPatchListener() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Finishes every activity tracked by ActivityStack before killing the current process by its
	 * own pid.
	 */
	public void exitApp() {
		ActivityStack.getInstance().finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setInVideoCall(Boolean inVideoCall) {
		this.inVideoCall = inVideoCall;
	}

	/**
	 * Static, so the instance setter and getter read and write one value shared across the
	 * process.
	 */
	public static Boolean inVideoCall = false;

	public Boolean isInVideoCall() {
		return inVideoCall;
	}

	private QavsdkControl avSession = null;

	private MediaPlayer mediaPlayer;

	public static Boolean udiskInserted = false;
	public static Boolean notifyEnabled = true;
	public static int networkState= 0;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so the URL config is ready before the Bugly base
		// initializes.
		UrlConfig.init();
		super.onCreate();
		initX5Environment();// 初始化X5内核
		// Set only after super.onCreate and the X5 setup have started, so neither of them can rely
		// on getInstance.
		instance = this;

		LitePal.initialize(getApplicationContext());// 初始化数据库

		StorageDirs.createDirs(); // 初始化文件夹

        avSession = IMSdkHelper.createAvSession(this);
		ForegroundMonitor.register(this);// 切换前台后台监听

		DoctorDataHelper.initImSdk();

		initSpeechEngine();//初始化语音引擎

		//截屏或录屏监听
		ScreenshotGuard.registerScreenshotObserver(getContentResolver());
	}

	private void initX5Environment() {
		// x5內核初始化接口
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean b) {
				// x5內核初始化完成的回调
				Logger.logInfo( " onViewInitFinished is " + b);
			}

			@Override
			public void onCoreInitFinished() {
			}
		};
		QbSdk.initX5Environment(getApplicationContext(), cb);
	}
	
	public void startAvActivity(String sessionId) {
		Intent intent = new Intent();
		intent.setClass(this, AvActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sessionId", sessionId);
		startActivity(intent);
    }

	/**
	 * 初始化语音引擎
	 */
	private void initSpeechEngine(){
		// Speech init runs on a new thread so it does not block onCreate; a null utility is only
		// logged, not retried.
		new Thread(() -> {
			SpeechUtility speechUtility = SpeechUtility.createUtility(CCPApplication.getInstance(), "appid=YOUR_IFLYTEK_APP_ID,force_login=true");
			if (null == speechUtility) {
				Logger.logInfo("讯飞语音引擎初始化失败。。。");
			} else {
				Logger.logInfo("讯飞语音引擎初始化成功。。。");
			}
		}).start();
	}

	/**
	 *  清除U盘老数据
	 */
	public void cleanUdiskData(){
		// A failure while clearing the temp image folder or the native data is logged, and the USB
		// disk pages are still closed afterwards.
		try {
			FileUtils.clearDirectory(StorageDirs.imageTempPath + File.separator);
			DcmtkJni dcmtkJni = new DcmtkJni();
			dcmtkJni.CleanUDiskData();
		} catch (Exception e){
			Logger.logException(e);
		}
		// 关闭U盘页面
		ActivityStack.getInstance().finishActivity(UdiskPacsActivity.class.getSimpleName());
		ActivityStack.getInstance().finishActivity(UdiskDisclaimerActivity.class.getSimpleName());

	}
	
	/**
	 * 退出房间
	 */
	public void exitVideoRoom() {
		//退出视频房间
		ActivityStack.getInstance().finishActivity(AvActivity.class.getSimpleName());
		// Takes oneself out of the room; the AV context and the IM sign-in stay (exitRoom ends both at sign-out).
		if (avSession != null) avSession.removeMember(SessionCache.getUserId());
		Logger.logInfo("退出房间" + (avSession == null ? "失败！" : "成功！"));
	}

	/**
	 * 判断视频Activity是否正在显示
	 */
	public Boolean isAvActivityShowing() {
		// True if either the video activity or the incoming-call window is tracked and not
		// finishing; a null or empty map gives false.
		Map<String, Activity> map = ActivityStack.getInstance().getActivityMap();
		if (map == null || map.size() < 1)
			return false;
		Activity activity = map.get(AvActivity.class.getSimpleName());
		Activity callInWindow = map.get(CallInVedioLodingWindows.class.getSimpleName());
		if (activity != null && !activity.isFinishing()) {
			return true;
		} else if (callInWindow != null && !callInWindow.isFinishing()) {
			return true;
		}
		return false;		
	}	

	/**
	 * 监听vpn状态，状态改变时退出App。
	 */
	public void listenVpnStatus() {
		// Closes all activities and logs out of the VPN, then registers a listener that kills the
		// process on the next status change, whether online or offline. Any exception during this
		// setup kills the process at once.
		try {
			//关闭所有的activity，退出登录vpn
			ActivityStack.getInstance().finishAll();

			VpnLoginManager.getInstance().logout();//退出VPN

			//监听vpn是否在线
			GarsadexAuthManager.getInstance().addStatusChangedListener((vpnStatus, statusChangedReason) -> {
				if (vpnStatus == IConstants.VPNStatus.VPNONLINE)
					Logger.logInfo("vpn在线");
				else
					Logger.logInfo("vpn离线");

				//退出App
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			});
		} catch (Exception e) {
			Logger.logException(e);
			//退出App
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	public synchronized MediaPlayer getMediaPlayer() {
		// Creates one MediaPlayer for the raw office sound on first use and then reuses it;
		// synchronized so concurrent callers share the same player. MediaPlayer.create returns
		// null on failure, so a later call tries again.
		if (mediaPlayer != null) {
			return mediaPlayer;
		}

		mediaPlayer = MediaPlayer.create(this, R.raw.office);
		return mediaPlayer;
	}
	public synchronized Vibrator getVibrator() {
		return (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
	}

	public QavsdkControl getAvSession(){
		return avSession;
	}

	public boolean isTopActivity(String name) {
		ActivityManager am = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
		if (am != null) {
			// Only the first running task is checked, with a substring match on its top component
			// string, e.g. name "AvActivity" matches any component whose string contains it.
			List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
			if (taskInfos != null) {
				String topActivity = taskInfos.get(0).topActivity.toString();
				return !CommonUtil.isEmpty(topActivity) && topActivity.contains(name);
			}
		}

		return false;
	}

	/**
	 * Return U盘插入状态
	 */
	public Boolean getUdiskInserted() {
		return udiskInserted;
	}

	/**
	 * Set U盘插入状态
	 */
	public void setUdiskInserted(Boolean udiskInserted) {
		// Writes the static field through the instance, so every reader of udiskInserted sees the
		// change.
		this.udiskInserted = udiskInserted;
	}

	/**
	 * Return 通知开关状态
	 */
	public Boolean getNotifyEnabled() {
		return notifyEnabled;
	}

	/**
	 * Set 通知开关状态
	 */
	public void setNotifyEnabled(Boolean value) {
		this.notifyEnabled = value;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivityByClass(Class<?> clz) {

		// Matches by simple class name, the same key isAvActivityShowing uses to look activities
		// up in the ActivityStack map.
		ActivityStack.getInstance().finishActivity(clz.getSimpleName());

	}

}
