/*
 * Sets up Bugly hot-patching for the app. attachBaseContext installs MultiDex and Tinker first.
 * onCreate then registers a patch listener and only after that calls Bugly.init, so patch
 * callbacks have a handler from the start. Every listener callback only logs the event.
 */
package com.elviro.annetconsultation;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.elviro.annetconsultation.util.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;

import java.util.Locale;

public class AnnetBuglyApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The listener is assigned before Bugly.init so that no patch event reported during
		// initialization goes unhandled.
		initBetaPatchListener();
		// 第二个参数是APPID，第三个参数是app是否处于开发状态
		Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
	}

	private void initBetaPatchListener() {
		Beta.betaPatchListener = new BetaPatchListener() {
			@Override
			public void onPatchReceived(String patchFileUrl) {
				Logger.logInfo("补丁下载地址" + patchFileUrl);
			}

			/**
			 * 补丁下载进度
			 * @param downloaded    已下载的长度
			 * @param total    文件总长度
			 */
			@Override
			public void onDownloadReceived(long downloaded, long total) {
				// Percent is computed in long arithmetic and then cast to int, e.g. 512 of 2048
				// bytes gives 51200/2048 = 25; a total of 0 yields 0 instead of dividing by zero.
				Logger.logInfo(
						String.format(Locale.getDefault(),
								"%s %d%%",
								Beta.strNotificationDownloading,
								(int) (total == 0 ? 0 : downloaded * 100 / total)));
			}

			@Override
			public void onDownloadSuccess(String patchFilePath) {
				Logger.logInfo("补丁下载成功");
			}

			@Override
			public void onDownloadFailure(String msg) {
				Logger.logInfo("补丁下载失败");
			}

			@Override
			public void onApplySuccess(String msg) {
				Logger.logInfo("补丁应用成功");
			}

			@Override
			public void onApplyFailure(String msg) {
				Logger.logInfo("补丁应用失败");
			}

			@Override
			public void onPatchRollback() {
				Logger.logInfo("补丁回滚");
			}
		};
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(base);
		// Tinker is installed at attach time, before onCreate runs Bugly.init.
		Beta.installTinker();
	}
}
