/*
 * Lets the user change chat sound and vibration alerts, view the gesture-lock state, clear cached
 * files, upload log files and log out. Both alert flags are kept in the "chatMsgOption"
 * preferences and shown as on/off switch images. The login state is kept in the "user_info" store.
 * onCreate builds the views first and then loads stored values into them, and onResume reloads the
 * gesture-lock text. Log uploads run asynchronously: a shared counter holds the number of pending
 * uploads, and UpdateLogHandler lowers it once per completion until the loading dialog can close.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.gesturelocksetting.GestureLockSettingActivity;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.pacsorder.PacsOrderActivity;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.IMSessionManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.DiskCache;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultation.ui.PreferenceHelper;
import com.elviro.annetconsultation.ui.PrefsUtils;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StorageDirs;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class SettingSystemActivity extends BaseActivity implements View.OnClickListener {

	private View layoutImageSequence;
	private View layoutImageClear;
	private View layoutUpdateLog;
	private ImageView voiceSwitchImage;
	private ImageView shakeSwitchImage;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		initContentViews();
		initData();
	}

	/**
	 * Shared by initData and onClick. The flags start as true, so a missing preference key counts
	 * as "on".
	 */
	private SharedPreferences.Editor prefsEditor;
	private boolean soundState = true;
	private boolean shakeState = true;

	/**
	 * Must run after initContentViews, because it sets images on switch views that are only looked
	 * up there.
	 */
	private void initData() {
		userInfoStore = PreferenceHelper.getInstance();
		userInfoStore.init(this, "user_info");
		prefsEditor = PrefsUtils.getEditor(this, "chatMsgOption");
		SharedPreferences preferences = PrefsUtils.getPreferences(CCPApplication.getInstance(), "chatMsgOption");
		soundState = preferences.getBoolean("sound", true);
		shakeState = preferences.getBoolean("shake", true);
		if (soundState) {
			voiceSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
		} else {
			voiceSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
		}
		if (shakeState) {
			shakeSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
		} else {
			shakeSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
		}
		// Writes the values just read back to the store, so both keys exist after the first visit
		// even if they were never set before.
		prefsEditor.putBoolean("sound", soundState);
		prefsEditor.putBoolean("shake", shakeState);
		prefsEditor.commit();
		mGestureLockHelper = GestureLockManager.getInstance(this);
		refreshGestureLockStatus();
	}

	private View layoutGestureLock;
	private TextView gestureLockStatusText;
	private GestureLockManager mGestureLockHelper;

	private int onState = 0;
	/**
	 * Lock state 0 means not set, 1 means set but not in use, and 2 means in use. Any other value
	 * leaves the text as it was.
	 */
	private void refreshGestureLockStatus() {

		onState = mGestureLockHelper.getLockState();
		if (onState == 0) {
			UiHelper.setTextViewValue(gestureLockStatusText, getString(R.string.gesture_lock_not_set));
		} else if (onState == 1) {
			UiHelper.setTextViewValue(gestureLockStatusText, getString(R.string.gesture_lock_not_use));
		} else if (onState == 2) {
			UiHelper.setTextViewValue(gestureLockStatusText, getString(R.string.gesture_lock_use));
		}
	}

	private void initContentViews() {
		initViews();
		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.config_str));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backIcon.setOnClickListener(this);
		layoutImageSequence = findViewById(R.id.ll_system_setting_image_sequence);
		layoutImageClear = findViewById(R.id.ll_system_setting_image_clear);
		layoutUpdateLog = findViewById(R.id.ll_system_setting_updata_log);
		voiceSwitchImage = (ImageView) findViewById(R.id.iv_system_setting_voice_option);
		shakeSwitchImage = (ImageView) findViewById(R.id.iv_system_setting_shock_option);

		layoutImageSequence.setOnClickListener(this);
		layoutImageClear.setOnClickListener(this);
		layoutUpdateLog.setOnClickListener(this);
		voiceSwitchImage.setOnClickListener(this);
		shakeSwitchImage.setOnClickListener(this);

		layoutGestureLock = findViewById(R.id.ll_system_setting_gesture_lock);
		layoutGestureLock.setOnClickListener(this);
		gestureLockStatusText = (TextView) findViewById(R.id.tv_gesture_lock_is_use);

		// The flags still hold their field default (true) here because preferences are read later;
		// initData sets these images again from stored values.
		if (soundState) {
			voiceSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
		} else {
			voiceSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
		}
		if (shakeState) {
			shakeSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
		} else {
			shakeSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
		}
		logoutButton = (Button) findViewById(R.id.btn_account_logout);
		logoutButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Runs again on return from GestureLockSettingActivity, so the label shows any change made
		// there.
		super.onResume();
		refreshGestureLockStatus();
	}

	/**
	 * Set in initData to the "user_info" store. The logout branch of onClick writes the cleared
	 * login fields to it.
	 */
	private PreferenceHelper userInfoStore;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_basehead_back:
				this.finish();
				break;
			case R.id.ll_system_setting_image_sequence:
				UserBehaviorRecorder.recordOperation(59);
				Intent intent = new Intent(this, PacsOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_system_setting_image_clear:
				UserBehaviorRecorder.recordOperation(60);
				showClearCacheDialog();
				break;
			case R.id.ll_system_setting_updata_log:
				UserBehaviorRecorder.recordOperation(64);
				uploadLogs();
				break;
			case R.id.iv_system_setting_voice_option:
				// Each tap flips the in-memory flag, commits the new value at once with commit(),
				// and swaps the image to match. The shake switch below works the same way under
				// the "shake" key.
				if (soundState) {
					UserBehaviorRecorder.recordOperation(61, "声音关");
					soundState = false;
					prefsEditor.putBoolean("sound", false);
					prefsEditor.commit();
					voiceSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
				} else {
					UserBehaviorRecorder.recordOperation(61, "声音开");
					soundState = true;
					prefsEditor.putBoolean("sound", true);
					prefsEditor.commit();
					voiceSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
				}
				break;
			case R.id.iv_system_setting_shock_option:
				if (shakeState) {
					UserBehaviorRecorder.recordOperation(62, "震动关");
					shakeState = false;
					prefsEditor.putBoolean("shake", false);
					prefsEditor.commit();
					shakeSwitchImage.setImageResource(R.drawable.annet_setting_off_switch_android);
				} else {
					UserBehaviorRecorder.recordOperation(62, "震动开");
					shakeState = true;
					prefsEditor.putBoolean("shake", true);
					prefsEditor.commit();
					shakeSwitchImage.setImageResource(R.drawable.annet_setting_on_switch_android);
				}
				break;
			case R.id.ll_system_setting_gesture_lock:
				UserBehaviorRecorder.recordOperation(63);
				Intent mIntent = new Intent(SettingSystemActivity.this, GestureLockSettingActivity.class);
				startActivity(mIntent);
				break;
			// Clears the login flag and stored password first, then IM data, user cache, the IM
			// session and VPN, and then opens the login screen. A failure in logout is only
			// printed, so the later steps still run. This activity is not finished here.
			case R.id.btn_account_logout:
				UserBehaviorRecorder.recordOperation(65);
				userInfoStore.put("login_state", false);
				userInfoStore.put("password", "");

				//clear the tencent im data
				TencentImHelper.clearAllData();


				CacheDaoManager.getInstance().release();

				final IMSessionManager imSessionManager = IMSessionManager.getInstance();
				if (imSessionManager != null) {
					try {
						imSessionManager.logout();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				VpnLoginManager.getInstance().logout();
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				break;
		}
	}

	/**
	 * Builds a two-button dialog. The cleanup runs only on confirm, inside the click callback on
	 * the main thread.
	 */
	private void showClearCacheDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setLayoutId(R.layout.view_base_dialog);
		builder.setTitle(CommonUtil.getStringRes(R.string.clear_cache));
		builder.setContent(CommonUtil.getStringRes(R.string.confirm_to_clear_cache));
		builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					DialogUtil.showLoading(SettingSystemActivity.this, "正在清理缓存，请稍后！");
					
					DiskCache.clearCache();
					
					try {
						// When the image directory is null, the method shows a failure toast and
						// returns before the pdf and apk paths are touched. The finally block
						// still runs on that return and closes the loading dialog.
						File imageStoreDir = StorageDirs.getImageStoreDir();
						if (imageStoreDir != null) {
							FileUtils.deleteFile(imageStoreDir.getPath());
						} else {
							ToastUtil.showToast("缓存清理失败！");
							return;
						}
						FileUtils.deleteFile(StorageDirs.pdfPath);
						FileUtils.deleteFile(StorageDirs.apkPath);
						ToastUtil.showToast(CommonUtil.getStringRes(R.string.clear_success_str));
					} catch (Exception e) {
						Logger.logException(e);
					} finally {
						DialogUtil.dismissLoading();
					}
			}
		});
		builder.createMessageDialog().show();
	}

	/**
	 * The counter holds the number of uploads still pending. uploadLogs sets it, and the handler
	 * lowers it as each upload finishes.
	 */
	private Handler updateLogHandler = new UpdateLogHandler(this);
	private int updateLogNum = 0;

	private void uploadLogs() {
		// The log folder under external storage is created if it does not exist. In that case
		// nothing is uploaded and no loading dialog is shown.
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnnetConsultation/log/";
		File fileDir = new File(filepath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		} else {
			File[] files = fileDir.listFiles();
			if (files == null) {
				return;
			}
			// Starts as the total file count. It is then lowered for each deleted file, so only
			// real uploads remain counted.
			updateLogNum = files.length;
			DialogUtil.showLoading(this, getString(R.string.annet_updata_log_info));
			for (File item : files) {
				String objectKey = item.getName();
				try {
					// Names shorter than ten characters throw here. The exception is logged and
					// the full name is used as the key instead.
					objectKey = objectKey.substring(0, 10);
				} catch (Exception e) {
					Logger.logException(e);
				}
				// logs older than 7 days are deleted instead of uploaded
				if (CommonUtil.toInt(CommonUtil.daysSinceDate(objectKey)) > 7) {
					item.delete();
					updateLogNum--;
				} else {
					// Builds the upload key: the user id, a slash, the first ten characters of the
					// file name, the device model in full-width parentheses, and ".txt". The file
					// is sent to the "logs-annet" bucket.
					objectKey = SessionCache.getUserId() + "/" + objectKey + "（" + Build.MODEL + "）.txt";
					AvatarManager.uploadObject("logs-annet", objectKey, item.toString(), (request, currentSize, totalSize) -> {
					}, new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {
						@Override
						public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
							Logger.logInfo("onFailure" + (clientException != null ? clientException.getMessage() : null) + "-----" + (serviceException != null ? serviceException.getErrorCode() : null));
							updateLogHandler.sendEmptyMessage(2);
						}

						@Override
						public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
							updateLogHandler.sendEmptyMessage(1);
						}
					});
				}
			}
			// Covers the case where every file was deleted as too old. No callback will arrive, so
			// the dialog is closed here, without the success toast.
			if (updateLogNum <= 0) {
				DialogUtil.dismissLoading();
			}
		}
	}

	/**
	 * Receives message 1 for each upload that succeeds and message 2 for each that fails. The
	 * activity is reached through a weak reference.
	 */
	class UpdateLogHandler extends Handler {

		private WeakReference<Context> ctx;

		UpdateLogHandler(Context context) {
			ctx = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingSystemActivity activity = (SettingSystemActivity) ctx.get();
			// Lowers the counter once per completed upload. Example: 5 files with 2 too old gives
			// 3 uploads, and the third callback brings the count to 0. Because success and failure
			// share one case, the success toast is shown once all callbacks arrive, whatever their
			// outcome.
			activity.updateLogNum--;
			switch (msg.what) {
				case 1:
				case 2:
					if (activity.updateLogNum <= 0) {
						DialogUtil.dismissLoading();
						ToastUtil.showToast(getString(R.string.annet_updata_log_success));
					}
					break;
			}
		}
	}
}
