/*
 * Runs one line selection for a URL on a dedicated thread by driving a native selector, and
 * delivers the outcome to a Callback either directly on that thread or by posting to the caller's
 * Handler. start spawns the thread, run creates, drives and finally destroys the native handle,
 * and the native side reports success through dispatchSelectLineSuccess. The object's lock guards
 * the cancel flag and the native handle so cancel can interrupt a live selector without touching a
 * destroyed one; once cancelled, no further result is delivered.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.Arrays;

public class LineSelectionTask {
    public enum TaskType {
        CONNECT,        // 首次连接
        LOGIN_FAILED,   // 登陆失败
        NETWORK_CHANGE, // 网络切换
        CONNECT_FAILED, // 连接中断
        OTHER           // 其它
    }

    public static class ErrorCode {
        /**
         * Success is the only zero code and every failure is negative; mCallbackRunnable compares
         * against NONE to choose which hook to call.
         */
        public static final int NONE = 0;  // 执行成功并获取到了推荐地址
        public static final int URL_EMPTY = -1;           // Input url is empty
        public static final int NOT_CONN = -2;            // Gateway cannot be connected
        public static final int NOT_ADDR = -3;            // Addresses cannot be gotten
        public static final int ADDR_FORMAT_ERROR = -4;   //L_ADDR_FORMAT_ERROR
        public static final int OUT_OF_MEMORY = -5;  // Cause: memory allocation error..
        public static final int NAME_RESOLVING_FAILED = -6;    //Domain name resolving failed
    }

    interface Callback {
        void onSelectLineSuccess(LineResult lineResult, boolean lineChanged, LineSelectManager.UserTaskInfo userTaskInfo);

        void onSelectLineFailed(int failedCode, LineSelectManager.UserTaskInfo userTaskInfo);
    }

    private static final String TAG = "LineSelectionTask";

    private final String mInputUrl;
    private final Handler mHandler;
    private final Callback mCallback;
    private LineSelectManager.UserTaskInfo mUserTaskInfo;

    private final NetworkBean mNetworkBean;

    private LineResult mLineResult;
    private boolean mLineChanged;
    private int mErrorCode = ErrorCode.NONE;

    //同步访问
    private long mNativeSelector;
    private boolean mCanceled;
    private Thread mThread;

    /**
     * Reads the result fields stored just before posting, so one runnable instance serves both
     * outcomes and cancel can remove it by identity.
     */
    private final Runnable mCallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (mErrorCode != ErrorCode.NONE) {
                mCallback.onSelectLineFailed(mErrorCode, mUserTaskInfo);
            } else {
                mCallback.onSelectLineSuccess(mLineResult, mLineChanged, mUserTaskInfo);
            }
        }
    };

    public LineSelectionTask(LineSelectManager.UserTaskInfo userTaskInfo, Callback callback, NetworkBean networkBean) {
        if (userTaskInfo == null || callback == null || networkBean == null) {
            throw new IllegalArgumentException("callback cannot be empty/null");
        }
        mUserTaskInfo = userTaskInfo;
        mInputUrl = userTaskInfo.inputUrl;
        mHandler = userTaskInfo.handler;
        mCallback = callback;
        mNetworkBean = networkBean;
    }

    public synchronized void start() {
        // A task is single-use: a second start throws even after the first run has finished.
        if (mThread != null) {
            // LineSelectionTask started twice
            throw new IllegalStateException("cannot start LineSelectionTask twice");
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LineSelectionTask.this.run();
            }
        });
        mThread.start();
    }

    public synchronized void cancel() {
        mCanceled = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCallbackRunnable);
        }
        // The handle is nonzero only between its creation and destruction in run, both done under
        // this lock, so cancel never passes a freed selector.
        if (mNativeSelector != 0) {
            cancelSelectorNative(mNativeSelector);
        }
    }

    private void run() {
        synchronized (this) {
            // Checking the flag and creating the handle under one lock means a cancel before this
            // point stops the run, and a cancel after it can reach the new handle.
            if (mCanceled) {
                return;
            }
            mNativeSelector = createSelectorNative(mInputUrl);
            if (mNativeSelector == 0) {
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
                return;
            }
        }

        try {
            // Called outside the lock so cancel can enter and stop the selector while it works; a
            // false return is reported as OUT_OF_MEMORY.
            if (!performLineSelectionNative(mNativeSelector)) {
                Log.error(TAG, "native callback failed");
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
            }
        } finally {
            synchronized (this) {
                // Destroyed in finally so the native selector is released even if selection
                // throws; zeroing tells cancel the handle is gone.
                destroySelectorNative(mNativeSelector);
                mNativeSelector = 0;
            }
        }
    }

    private void dispatchSelectLineFailed(int code) {
        Log.error(TAG, "dispatchSelectLineFailed() called with: code = [" + code + "]");
        synchronized (this) {
            if (mCanceled) {
                return;
            }
        }
        if (mHandler == null) {
            mCallback.onSelectLineFailed(code, mUserTaskInfo);
        } else {
            // Stored before posting so the handler thread reads this code when the runnable runs.
            mErrorCode = code;
            mHandler.post(mCallbackRunnable);
        }
    }

    // native callback
    private void dispatchSelectLineSuccess(String selectedUrl, String ipUrl, int type, String[] candidates) {
        Log.debug(TAG, "dispatchSelectLineSuccess() called with: selectedUrl = [" + selectedUrl + "], ipUrl = [" + ipUrl + "], type = [" + type + "], candidates = [" + Arrays.toString(candidates) + "]");
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        boolean hasChanged;
        synchronized (networkMonitor) {
            String oldLine = networkMonitor.getCacheSelectLine(mNetworkBean.networkType);
            // Compares against the line cached for this network type, under the monitor's lock, to
            // tell the caller whether the chosen line differs from the previous one.
            hasChanged = !TextUtils.equals(selectedUrl, oldLine);
        }
        LineResult lineResult = new LineResult(selectedUrl, type, ipUrl, candidates);

        // Only results of type 2 are written to the network cache, and this happens before the
        // cancel check, so a cancelled task can still update it.
        if (type == 2) {
            NetworkMonitor.getInstance().updateCacheNetworkInfo(mInputUrl, lineResult, mNetworkBean);
        }
        synchronized (this) {
            if (mCanceled) {
                return;
            }
        }
        if (mHandler == null) {
            mCallback.onSelectLineSuccess(lineResult, hasChanged, mUserTaskInfo);
        } else {
            mErrorCode = ErrorCode.NONE;
            mLineResult = lineResult;
            mLineChanged = hasChanged;
            mHandler.post(mCallbackRunnable);
        }
    }

    private native long createSelectorNative(String url);

    private native void destroySelectorNative(long selector);

    private native void cancelSelectorNative(long selector);

    private native boolean performLineSelectionNative(long selector);
}
