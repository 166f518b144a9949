/*
 * Keeps at most one running line selection task per task type and routes each task's result back
 * to the caller's callback. doLineSelectTask snapshots the current network, cancels any task
 * already registered for that type, starts a new LineSelectionTask with this manager as its
 * callback, and records it in a concurrent map; the success and failure hooks drop the map entry
 * before forwarding. The single process-wide instance also owns a background HandlerThread that
 * runs reconnect jobs one after another.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.concurrent.ConcurrentHashMap;

public class LineSelectManager implements LineSelectionTask.Callback {
    private static final String TAG = "LineSelectManager";

    private static final String RECONNECT_THREAD = "RECONNECT_THREAD";

    /**
     * Keyed by task type so a new request replaces the earlier one of the same type; concurrent
     * because the completion hooks run on a task's worker thread or its handler thread.
     */
    private ConcurrentHashMap<LineSelectionTask.TaskType, LineSelectionTask> mSelectTaskMap;

    private Handler mReconnectHandler = null;

    private boolean inited = false;

    private LineSelectManager() {
        if (!inited) {
            mSelectTaskMap = new ConcurrentHashMap<>();
            initReconnectThread();
            inited = true;
        }
    }

    /**
     * Lazy holder idiom: the instance, and with it the reconnect thread, is created on the first
     * call, and class initialization makes that happen once.
     */
    public final static LineSelectManager getInstance() {
        return LineSelectManager.SingletonHolder.INSTANCE;
    }

    @Override
    public void onSelectLineSuccess(LineResult lineResult, boolean lineChanged, UserTaskInfo userTaskInfo) {
        Log.debug(TAG, "select line success, and this line changed:" + lineChanged + "");
        // Removing before forwarding means a caller that starts a new task of the same type from
        // inside its callback keeps that new entry.
        removeSelectTask(userTaskInfo.type);
        userTaskInfo.callback.onSelectLineSuccess(lineResult, lineChanged);
    }

    @Override
    public void onSelectLineFailed(int failedCode, UserTaskInfo userTaskInfo) {
        Log.error(TAG, "select line failed, error:" + failedCode);
        removeSelectTask(userTaskInfo.type);
        userTaskInfo.callback.onSelectLineFailed(failedCode);
    }

    /**
     * 进行选路
     */
    public boolean doLineSelectTask(String inputUrl, LineSelectionTask.TaskType taskType, SelectLineCallback callback, Handler handler) {
        // The handler may be null; the task then calls back on its own worker thread instead of
        // posting.
        if (taskType == null || TextUtils.isEmpty(inputUrl) || callback == null) {
            throw new IllegalArgumentException("inputUrl/callback cannot be empty/null");
        }

        Log.info(TAG, "start line selection, task type:" + taskType);
        NetworkBean networkBean = NetworkMonitor.getInstance().buildNetworkInformation();
        // Without network information there is nothing to select against, so it returns false
        // without touching the map or calling the callback.
        if (networkBean == null) {
            return false;
        }
        switch (taskType) {
            // OTHER has no case body and falls through, so every task type is handled the same
            // way.
            case OTHER:

            default:
                LineSelectionTask selectionTask = mSelectTaskMap.get(taskType);
                if (selectionTask != null) {
                    Log.warn(TAG, "Reduplicate line selection task.");
                    // Cancelling the old task suppresses callbacks it has not yet delivered, so
                    // the earlier caller may hear nothing.
                    selectionTask.cancel();
                    removeSelectTask(taskType);
                }
                LineSelectManager.UserTaskInfo userTaskInfo = new LineSelectManager.UserTaskInfo(inputUrl, taskType, callback, handler);
                selectionTask = new LineSelectionTask(userTaskInfo, this, networkBean);
                selectionTask.start();
                putSelectTask(taskType, selectionTask);
                break;
        }
        return true;
    }

    public void doCancelLineTask(LineSelectionTask.TaskType taskType) {
        LineSelectionTask selectionTask = mSelectTaskMap.get(taskType);
        if (selectionTask != null) {
            selectionTask.cancel();
            removeSelectTask(taskType);
        }
    }

    private void putSelectTask(LineSelectionTask.TaskType taskType, LineSelectionTask selectionTask) {
        mSelectTaskMap.put(taskType, selectionTask);
    }

    private void removeSelectTask(LineSelectionTask.TaskType taskType) {
        mSelectTaskMap.remove(taskType);
    }

    /**
     * 初始化重连线程
     */
    private void initReconnectThread() {
        HandlerThread handlerThread = new HandlerThread(RECONNECT_THREAD);
        handlerThread.start();
        // The thread is only referenced through this looper and is not quit here, so posted
        // reconnect tasks run serially on it for the life of the process.
        mReconnectHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 将该task添加到重连线程队列中等待被调度。
     */
    public void postReconnectTask(Runnable task) {
        if (task != null) {
            mReconnectHandler.post(task);
        }
    }

    private static class SingletonHolder {
        private static final LineSelectManager INSTANCE = new LineSelectManager();
    }

    /**
     * 任务的相关信息
     */
    static class UserTaskInfo {
        String inputUrl;
        LineSelectionTask.TaskType type;
        SelectLineCallback callback;
        Handler handler;

        UserTaskInfo(String inputUrl, LineSelectionTask.TaskType type, SelectLineCallback callback, Handler handler) {
            this.inputUrl = inputUrl;
            this.type = type;
            this.callback = callback;
            this.handler = handler;
        }
    }
}
