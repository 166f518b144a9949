/*
 * Process-wide singleton that relays same-screen signals to one registered callback. State changes
 * go straight to the callback. Task messages are wrapped in a ScreenTask and posted on the default
 * EventBus, and tasks of levels 1 to 5 are also passed to the callback. Registering replaces any
 * earlier callback, and null stops forwarding.
 */
package com.elviro.annetconsultation.samescreen;

import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.engine.event.EventBox;
import com.elviro.annetconsultation.util.Logger;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class RemoteController implements Serializable {
	/**
	 * Created eagerly; the private constructor keeps it the only instance, and its mCallback is
	 * the state both static entry points read.
	 */
	private static RemoteController msRemoteController = new RemoteController();
	private RemoteControllerCallback mCallback = null;
	public static final String ACTION_SAMESCREENCONTROL_MEDICAL_MAIN_ACTIVITY = "SAMESCREEN.SAMESCREENCONTROL.TASKFROMSERVICE";
	public static void setAdapterCallback(RemoteControllerCallback callback) {
		Logger.logInfo(callback == null ? "mCallback == null" : callback.getClass()
				.toString());
		msRemoteController.mCallback = callback;
	}

	private RemoteController() {

	}

	static void SetRomoteState(boolean isRomoteMode) {
		if (msRemoteController.mCallback != null) {
			msRemoteController.mCallback
					.onReceivedSameScreenState(isRomoteMode);
		}
	}

	static void SetRomoteMsg(int taskLevel, int taskActivityID,
							 int mnAction, int step, String[] params) {
		ScreenTask task = new ScreenTask(step, taskLevel, params,
				taskActivityID, mnAction);
		Logger.logInfo("最初收到同屏指令地方 DevTester："+task.toString());
		EventBus.getDefault().post(new EventBox(task));
		// A level 0 or level 6 task still goes to EventBus but is not forwarded to the callback.
		if (0 < taskLevel && 7 > taskLevel) {
			if (msRemoteController.mCallback != null) {
				msRemoteController.mCallback.onReceivedRemoteController(task);
			}
		}
	}

	public interface RemoteControllerCallback {
		/**
		 * @param isRomoteMode
		 *            true指同屏模式开启了，false指同屏模式关闭了
		 */
		void onReceivedSameScreenState(boolean isRomoteMode);

		void onReceivedRemoteController(ScreenTask task);
	}

}
