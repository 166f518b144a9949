package com.garsadex.ssl.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.garsadex.ssl.service.utils.logger.Log;

import java.io.Closeable;
import java.util.List;

/**
 * This class is the helper class used to do all network requests set with
 * MultiHttpRequest
 */
public final class MultiHttpRequest implements Closeable {

    /**
     * Callback registrations pass mNativeWeakSelfPtr so native code can reach
     * dispatchResultCallback. Both handles are released in close().
     */
    private static final String TAG = "MultiHttpRequest";
    private static final boolean TRACE_CLOSE = true;
    /**
     * Type codes for this class's destroyObjectNative. They are separate from HttpRequest's codes,
     * even where the numbers match.
     */
    private static final int NATIVE_MULTI_HTTP_REQUEST = 1;
    private static final int NATIVE_WEAK_REF = 2;

    private final long mNativePtr;
    private final long mNativeWeakSelfPtr;
    private ResultCallback mResultCallback;
    private boolean mClosed = false;
    private Throwable mStackTrace;

    private MultiHttpRequest(long ptr) {
        // Capture the creation stack so finalize() can report where an unclosed instance came
        // from.
        if (TRACE_CLOSE) {
            mStackTrace = new Throwable();
        }
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
        mNativePtr = ptr;
    }

    /**
     * Create GET requests for a list of URL.
     *
     * @param urls
     *            url list to GET
     * @return instance of MultiHttpRequest, you can use it to set request
     *         options.
     *
     * @throws IllegalArgumentException
     *             if urls are empty or Null or contains null
     */
    public static MultiHttpRequest get(List<String> urls) {
        // The whole list is checked before anything native is created, so a bad list creates
        // nothing.
        if (urls == null || urls.isEmpty() || urls.contains(null)) {
            throw new IllegalArgumentException("urls cannot be empty or null or contains null");
        }
        // Native code receives one array, with one request per URL in list order.
        long ptr = getNative(urls.toArray(new String[urls.size()]));
        if (ptr == 0) {
            throw new IllegalStateException("getNative failed");
        }
        return new MultiHttpRequest(ptr);
    }

    /**
     * Create POST requests for a list of URL
     *
     * @param urls
     *            url list to POST
     *
     * @return instance of MultiHttpRequest, you can use it to set request
     *         options.
     *
     * @throws IllegalArgumentException
     *             if urls are empty or Null or contains null
     */
    public static MultiHttpRequest post(List<String> urls) {
        // Same checks as get(List): a null, empty or null-containing list throws before any native
        // call.
        if (urls == null || urls.isEmpty() || urls.contains(null)) {
            throw new IllegalArgumentException("urls cannot be null or empty or contains null");
        }
        long ptr = postNative(urls.toArray(new String[urls.size()]));
        if (ptr == 0) {
            throw new IllegalStateException("postNative failed");
        }
        return new MultiHttpRequest(ptr);
    }

    /**
     *
     * Create requests for a list of URL, with given methods
     *
     * @param urls
     *            url list to requests.
     * @param methods
     *            methods for requests, one per url
     *
     * @return instance of MultiHttpRequest, you can use it to set request
     *         options.
     *
     * @throws IllegalArgumentException
     *             if urls or methods are empty or null or contains null, or
     *             their sizes differ
     */
    public static MultiHttpRequest createRequests(List<String> urls, List<String> methods) {
        // Both lists must be non-empty and free of nulls, and they must have equal length.
        if (urls == null || methods == null || urls.isEmpty() || methods.isEmpty()
                || urls.contains(null) || methods.contains(null)) {
            throw new IllegalArgumentException(
                    "urls and methods cannot be null or empty or contains null");
        }

        // Requests pair by index: urls[i] is sent with methods[i].
        if (urls.size() != methods.size()) {
            throw new IllegalArgumentException("urls.size() MUST be same as methods.size()");
        }

        // Arrays are sized exactly, so toArray fills them in place and keeps both in list order.
        String[] urlArray = new String[urls.size()];
        String[] methodArray = new String[methods.size()];

        long ptr = createRequestsNative(urls.toArray(urlArray), methods.toArray(methodArray));
        if (ptr == 0) {
            throw new IllegalStateException("createRequestsNative failed");
        }
        return new MultiHttpRequest(ptr);
    }

    /**
     * Set timeout value in second for connect.
     *
     * @param time
     *            timeout value in second for connect.
     *
     * @return the MultiHttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public MultiHttpRequest setConnectTimeout(int time) {
        ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, time);
        return this;
    }

    /**
     * Set timeout value in second for request send and response receive.
     *
     * @param time
     *            readTime timeout value in second for read and write
     *
     * @return the MultiHttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public MultiHttpRequest setReadTimeout(int time) {
        ensureNotClosed();
        setReadTimeoutNative(mNativePtr, time);
        return this;
    }

    /**
     * Set the cipher for all ssl connection, e.g. "PSK-AES256-GCM-SHA384"
     *
     * @param cipher
     *            cipher string, can be null.
     *
     * @return the MultiHttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public MultiHttpRequest setCipher(String cipher) {
        ensureNotClosed();
        String tmpCipher = cipher;
        if (cipher == null) {
            tmpCipher = "";
        }
        setCipherNative(mNativePtr, tmpCipher);
        return this;
    }

    /**
     * Set SSL protocol version for all requests. @see GMVersion
     *
     * @param version
     *            SSL protocol version
     *
     * @return the MultiHttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public MultiHttpRequest setGMVersion(long version) {
        ensureNotClosed();
        setGMVersionNative(mNativePtr, version);
        return this;
    }

    /**
     * This function is called by native code
     */
    private int dispatchResultCallback(String url, int errCode, long httpResponsePtr) {
        // Called only from native code. A response is wrapped only when the native handle is
        // non-zero; otherwise the callback gets null together with errCode. Returns -1 when no
        // callback is set.
        int ret = -1;
        if (mResultCallback != null) {
            HttpResponse httpResponse = null;
            if (httpResponsePtr != 0) {
                httpResponse = new HttpResponse(httpResponsePtr);
            }
            ret = mResultCallback.onResultCallback(url, errCode, httpResponse);
        } else {
            Log.error(TAG, "mResultCallback not exist");
        }
        return ret;
    }

    /**
     * Set result callback to get result of the request.
     *
     * @param callback
     *            ResultCallback for result of the request, can be null
     *
     * @return the MultiHttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public MultiHttpRequest setResultCallback(ResultCallback callback) {
        ensureNotClosed();
        // The field is set before native registration, so results delivered once registration
        // completes see the new callback.
        mResultCallback = callback;
        setResultCallbackNative(mNativePtr, mNativeWeakSelfPtr, (callback == null));
        return this;
    }

    /**
     * Execute the requests
     *
     * @return error code of execution.
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public int execute() {
        ensureNotClosed();
        // Runs all requests through native code and returns its error code unchanged.
        return executeNative(mNativePtr);
    }

    /**
     * Close this object and release its native resources
     */
    @Override
    public void close() {
        // A second close() throws, so neither handle is destroyed twice.
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
        // Marked closed before release, so later calls fail in ensureNotClosed() instead of using
        // a released handle.
        mClosed = true;
        mStackTrace = null;

        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativePtr, NATIVE_MULTI_HTTP_REQUEST);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only an unclosed instance is closed here, because close() throws on a second call. The
        // creation stack points to the leak.
        if (!mClosed) {
            Log.warn(TAG, "MultiHttpRequest instance not closed, create by ", mStackTrace);
            close();
        }
        super.finalize();
    }

    private void ensureNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }

    private void ensureNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    private static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    private static native void setCipherNative(long mNativePtr, String cipher);

    private static native long getNative(String[] urls);

    private static native long createWeakGlobalRefNative(Object obj);

    private static native void setGMVersionNative(long mNativePtr, long value);

    private static native long createRequestsNative(String[] urls, String[] methods);

    private static native long postNative(String[] urls);

    private static native void setResultCallbackNative(long mNativePtr, long weakPtr,
            boolean isNull);

    private static native void setConnectTimeoutNative(long mNativePtr, int time);

    private static native void setReadTimeoutNative(long mNativePtr, int time);

    private static native int executeNative(long mNativePtr);

    private static native void destroyObjectNative(long objPtr, int type);

    public interface ResultCallback {
        public int onResultCallback(String url, int errCode, HttpResponse httpResponse);
    }
}
