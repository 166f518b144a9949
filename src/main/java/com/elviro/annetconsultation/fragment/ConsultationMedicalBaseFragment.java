/*
 * Fragment base that forwards screen-sharing tasks to a single registered callback. sendScreenTask
 * logs the task and hands it to the callback, or logs a failure message when no callback has been
 * set yet.
 */
package com.elviro.annetconsultation.fragment;

import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.util.Logger;

public class ConsultationMedicalBaseFragment extends BaseFragment {

    private ScreenTaskCallback callback;

    /**
     * Static, so the count is shared by every instance of this fragment class.
     */
    public static int taskCount = 0;

    /**
     * 设置同屏回调
     *
     * @param callback 同屏回调
     */
    public void setCallback(ScreenTaskCallback callback) {
        // The callback must be non-null, since its class name is read for logging before it is
        // stored.
        Logger.logInfo(callback.getClass().getSimpleName());
        this.callback = callback;
    }


    /**
     * 发送同屏任务
     *
     * @param task 同屏任务
     */
    public void sendScreenTask(ScreenTask task) {
        Logger.logInfo(task.toString());
        // Without a prior setCallback call, the task is dropped and only a failure message is
        // logged.
        if (callback != null) {
            callback.onScreenTask(task);
        } else {
            Logger.logInfo("同屏任务发送失败，同屏回调对象不能为空！");
        }
    }

    public interface ScreenTaskCallback {
        void onScreenTask(ScreenTask task);
    }
}
