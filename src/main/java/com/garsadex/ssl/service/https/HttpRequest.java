package com.garsadex.ssl.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.garsadex.ssl.SFException;
import com.garsadex.ssl.service.utils.logger.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is an ordinary HTTP request.
 */
public final class HttpRequest implements Closeable {

    private static final String TAG = "HttpRequest";

    /**
     * When true, every instance records a Throwable at construction, so an instance that is never
     * closed can be traced to where it was created. This costs one stack capture per request.
     */
    private static final boolean TRACE_CLOSE = true;
    /**
     * Type codes passed to destroyObjectNative along with a handle, telling it which kind of
     * native object to release. They apply only to this class's destroyObjectNative;
     * MultiHttpRequest uses its own codes with the same numbers.
     */
    private static final int NATIVE_HTTP_REQUEST = 1;
    private static final int NATIVE_DATA_SOURCE = 2;
    private static final int NATIVE_DATA_TARGET = 3;
    private static final int NATIVE_WEAK_REF = 4;
    private static final int NATIVE_CERT_VERIFY = 5;

    /**
     * Default connect timeout, in seconds.
     */
    public static final int DEFAULT_CONNECT_TIME = 10;
    /**
     * Default read/write timeout, in seconds.
     */
    public static final int DEFAULT_READ_WRITE_TIME = 15;

    /**
     * Handle to the native request, owned by this instance and released in close(). Every public
     * call passes it to native code only after ensureNotClosed().
     */
    private final long mNativePtr;
    private final long mNativeWeakSelfPtr;
    /**
     * Handles to the native objects that back the data source, data target and certificate
     * verifier. Each is 0 until the matching setter succeeds, and goes back to 0 when the setter
     * is called with null.
     */
    private long mNativeDataSourcePtr;
    private long mNativeDataTargetPtr;
    private long mNativeCertVerifyPtr;
    private DataSource mDataSource;
    private CertificateVerifier mVerifier;
    private DataTarget mDataTarget;
    private HttpInputStream mInputStream;
    private DownloadProgressListener mDownloadProgressListener;
    private boolean mClosed = false;
    private Throwable mStackTrace;

    private HttpRequest(long ptr) {
        // Capture the creation stack so finalize() can report where an unclosed instance came
        // from.
        if (TRACE_CLOSE) {
            mStackTrace = new Throwable();
        }
        // This handle is passed to every native setter that registers a Java callback, so native
        // code can reach the dispatch methods below. It is released in close().
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
        mNativePtr = ptr;
    }

    /**
     * Only one of get and post can be used on an object instance. That is to
     * say, user can call only one of HttpRequest.get and HttpRequest.post
     * <p>
     * Do a GET request to a specified URL
     *
     * @param url
     *            url string, including scheme, authority, path, params, and
     *            fragment.
     * @return a HttpRequest instance
     * @throws IllegalArgumentException
     *             if url is empty or null
     * @see #get(String, Map)
     */
    public static HttpRequest get(String url) {
        return get(url, null);
    }

    /**
     * Only one of get and post can be used on an object instance. That is to
     * say, user can call only one of HttpRequest.get and HttpRequest.post
     * <p>
     * Do a GET request to a specified URL
     *
     * @param url
     *            url string, including scheme, authority, path, params, and
     *            fragment.
     * @param headers
     *            Additional HTTP headers to send, can be null.
     * @return a HttpRequest instance
     * @throws IllegalArgumentException
     *             if url is empty or null
     */
    public static HttpRequest get(String url, Map<String, String> headers) {
        long ptr = 0;

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be empty");
        }

        // Null and empty header maps are treated the same: native code gets null arrays, not
        // zero-length ones.
        if ((headers == null) || (headers.isEmpty())) {
            ptr = getNative(url, null, null);
        } else {
            String[] headerNames = new String[headers.size()];
            String[] headerValues = new String[headerNames.length];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerNames[i] = entry.getKey();
                headerValues[i] = entry.getValue();
                if (headerValues[i] == null) {
                    headerValues[i] = "";
                }
                ++i;
            }
            ptr = getNative(url, headerNames, headerValues);
        }

        if (ptr == 0) {
            throw new IllegalStateException("getNative failed");
        }
        return new HttpRequest(ptr);
    }

    /**
     * Only one of get and post can be used on an object instance. That is to
     * say, user can call only one of HttpRequest.get and HttpRequest.post
     * <p>
     * Do a POST request to a specified URL
     *
     * @param url
     *            url string, including scheme, authority, path, params, and
     *            fragment.
     * @return a HttpRequest instance
     * @throws IllegalArgumentException
     *             if url is empty or null
     */
    public static HttpRequest post(String url) {
        return post(url, null);
    }

    /**
     * Only one of get and post can be used on an object instance. That is to
     * say, user can call only one of HttpRequest.get and HttpRequest.post
     * <p>
     * Do a POST request to a specified URL
     *
     * @param url
     *            url string, including scheme, authority, path, params, and
     *            fragment.
     * @param headers
     *            Additional HTTP headers to send, can be null.
     * @return a HttpRequest instance
     * @throws IllegalArgumentException
     *             if url is empty or null
     */
    public static HttpRequest post(String url, Map<String, String> headers) {
        // Same as get(String, Map), but the native request is created as a POST.
        long ptr = 0;

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be empty");
        }

        if ((headers == null) || headers.isEmpty()) {
            ptr = postNative(url, null, null);
        } else {
            // Parallel name/value arrays as in get(String, Map); null values become "".
            String[] headerNames = new String[headers.size()];
            String[] headerValues = new String[headerNames.length];
            int i = 0;
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerNames[i] = entry.getKey();
                headerValues[i] = entry.getValue();
                if (headerValues[i] == null) {
                    headerValues[i] = "";
                }
                ++i;
            }
            ptr = postNative(url, headerNames, headerValues);
        }

        if (ptr == 0) {
            throw new IllegalStateException("postNative failed");
        }
        return new HttpRequest(ptr);
    }

    /**
     * Set the string content of the POST body.
     *
     * @param body
     *            the string content of the POST body, can be null.
     *
     * @return the HttpRequest instance
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public HttpRequest setPostBody(String body) {
        // Check the state before the native call, so a closed instance throws instead of using a
        // released handle.
        String tmpBody = body;
        ensureNotClosed();

        // A null body is sent as an empty body.
        if (tmpBody == null) {
            tmpBody = "";
        }
        setPostBodyNative(mNativePtr, tmpBody);

        return this;
    }

    /**
     * Set the filename list of the POST body
     *
     * @param fileInfo
     *            the filename list of the POST body, cannot be null.
     *
     * @return the HttpRequest instance
     * @throws NullPointerException
     *             if fileInfo is null
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public HttpRequest setPostFile(FileInfo fileInfo) {
        checkNotNull(fileInfo, "fileInfo cannot be null");
        ensureNotClosed();
        // toArrays() yields two parallel arrays. Index 0 is passed as names and index 1 as data.
        String[][] tmpFileInfo = fileInfo.toArrays();
        setPostFileNative(mNativePtr, tmpFileInfo[0], tmpFileInfo[1]);
        return this;
    }

    /**
     * Set the binary content of the POST body
     *
     * @param data
     *            the binary content of the POST body, cannot be null.
     *
     * @return the HttpRequest instance
     * @throws NullPointerException
     *             if data is null
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public HttpRequest setPostData(byte[] data) {
        checkNotNull(data, "data cannot be null");
        ensureNotClosed();
        setPostDataNative(mNativePtr, data);
        return this;
    }

    /**
     * This function is called by native code
     */
    private void dispatchDataTargetSetSize(int size) {
        // Called only from native code. With no target set, the size is dropped and an error is
        // logged.
        if (mDataTarget != null) {
            mDataTarget.setSize(size);
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    /**
     * This function is called by native code
     */
    private void dispatchDataTargetReset() {
        if (mDataTarget != null) {
            mDataTarget.reset();
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    /**
     * This function is called by native code
     */
    private int dispatchDataTargetOnWrite(ByteBuffer buf) {
        // Returns -1 when no target is set, the same value DataTarget.onWrite uses to report a
        // failed write.
        int ret = -1;
        if (mDataTarget != null) {
            ret = mDataTarget.onWrite(buf);
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
        return ret;
    }

    /**
     * Set the data target of the HTTP request
     *
     * @param target
     *            the data target, can be null
     *
     * @return the HttpRequest instance
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setDataTarget(DataTarget target) {
        long ptr = 0;
        ensureNotClosed();

        // The native side is told whether the target is being removed. With a non-null target, a 0
        // handle means failure; the old target and its native object are then kept as they were.
        // With a null target, the returned handle is stored as is.
        ptr = setDataTargetNative(mNativePtr, mNativeWeakSelfPtr, (target == null));
        if ((target != null) && (ptr == 0)) {
            Log.error(TAG, "setDataTargetNative failed");
        } else {
            mDataTarget = target;
            // The previous native object is released only after the replacement was created, so a
            // failed call leaves the prior target working.
            if (mNativeDataTargetPtr != 0) {
                destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
            }
            mNativeDataTargetPtr = ptr;
        }
        return this;
    }

    /**
     * Get response headers.
     *
     * @return the response headers
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public String getHeaders() {
        ensureNotClosed();
        return getHeadersNative(mNativePtr);
    }

    /**
     * Get response header list, mapping each header name to its values
     *
     * @return the response header list, or null if there is none
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public Map<String, List<String>> getHeaderList() {
        ensureNotClosed();

        Map<String, List<String>> result = null;
        // Each inner array holds a header name followed by its values. For example,
        // {"Set-Cookie","a=1","b=2"} maps Set-Cookie to [a=1, b=2], and a name with no values maps
        // to an empty list. A repeated name keeps only its last array.
        String[][] headers = getHeaderListNative(mNativePtr);
        if (headers != null) {
            result = new HashMap<String, List<String>>(headers.length);
            for (String[] header : headers) {
                // The value lists are fixed-size views over the native array, so add() and
                // remove() on them throw.
                result.put(header[0], Arrays.asList(header).subList(1, header.length));
            }
        }

        return result;
    }

    /**
     * Get response of GET or POST request
     *
     * @return response of GET or POST request
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public String getResponse() {
        ensureNotClosed();
        return getResponseNative(mNativePtr);
    }

    /**
     * Get the status code from an HTTP response message. For example, in the
     * case of the response status line "HTTP/1.1 200 OK", this method returns
     * 200
     *
     * @return The HTTP-Status-Code value.
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public long getResponseCode() {
        ensureNotClosed();
        return getResponseCodeNative(mNativePtr);
    }

    /**
     * Get a input stream for reading response of GET or POST request. The
     * stream is created once and returned again on later calls.
     *
     * @return input stream for reading response of GET or POST request
     * @throws SFException
     *             if the native input stream cannot be created.
     * @throws IllegalStateException
     *             if the HttpRequest instance is invoked on after it closed.
     */
    public InputStream getInputStream() throws SFException {
        ensureNotClosed();

        // The stream is created once and cached. Every later call returns the same object, even if
        // it was read or closed.
        if (mInputStream != null) {
            return mInputStream;
        }

        long ptr = getInputStreamNative(mNativePtr);
        // On failure nothing is cached, so a later call tries the native side again.
        if (ptr == 0) {
            throw new SFException("getInputStreamNative failed");
        } else {
            mInputStream = new HttpInputStream(ptr);
            return mInputStream;
        }
    }

    /**
     * This function is called by native code
     */
    private int dispatchDataSourceGetSize() {
        // Returns -1 when no data source is set. The same value is returned on a failed read.
        int ret = -1;
        if (mDataSource != null) {
            ret = mDataSource.getSize();
        } else {
            Log.error(TAG, "DataSource not exist");
        }
        return ret;
    }

    /**
     * This function is called by native code
     */
    private int dispatchDataSourceOnRead(ByteBuffer buf) {
        int ret = -1;
        if (mDataSource != null) {
            ret = mDataSource.onRead(buf);
        } else {
            Log.error(TAG, "DataSource not exist");
        }
        return ret;
    }

    /**
     * set the data source of the HTTP request
     *
     * @param source
     *            the data source, can be null
     *
     * @return the HttpRequest instance
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setDataSource(DataSource source) {
        long ptr = 0;
        ensureNotClosed();

        // Same swap rule as setDataTarget: a non-null source with a 0 handle is a failure and
        // changes nothing, and the old native object is released only after a successful
        // replacement.
        ptr = setDataSourceNative(mNativePtr, mNativeWeakSelfPtr, (source == null));
        if ((source != null) && (ptr == 0)) {
            Log.error(TAG, "setDataSourceNative failed");
        } else {
            mDataSource = source;
            if (mNativeDataSourcePtr != 0) {
                destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
            }
            mNativeDataSourcePtr = ptr;
        }
        return this;
    }

    /**
     * Set client certificate for the request.
     *
     * @param cert
     *            client certificate data
     * @param password
     *            the client certificate password, can be null
     * @param certType
     *            the cert type, CertType.CERT_TYPE_BUS is used if null
     *
     * @return the HttpRequest instance
     * @throws NullPointerException
     *             if cert is null
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setCert(String cert, String password, CertType certType) {
        checkNotNull(cert, "cert cannot be null");

        ensureNotClosed();

        String p = password;
        CertType type = certType;

        // A null password is sent as "" and a null type as CERT_TYPE_BUS. Native code receives the
        // type as its int code.
        if (p == null) {
            p = "";
        }

        if (type == null) {
            type = CertType.CERT_TYPE_BUS;
        }

        setCertNative(mNativePtr, cert, p, type.intValue());

        return this;
    }

    /**
     * Get cookies string for all requests
     *
     * @return the current cookies string
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public String getCookies() {
        ensureNotClosed();
        return getCookiesNative(mNativePtr);
    }

    /**
     * Set the cookies for the request
     *
     * @param cookies
     *            HTTP cookies string for all requests, cookies are separated by
     *            ";", such as "cookie1=xx; cookie2=xx", can be null or empty
     *            to clear cookies.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setCookies(String cookies) {
        ensureNotClosed();

        String tmpCookies = cookies;
        // A null string is sent as "", which clears the cookies.
        if (tmpCookies == null) {
            tmpCookies = "";
        }

        setCookiesNative(mNativePtr, tmpCookies);
        return this;
    }

    /**
     *
     * Set the cookies for the request
     *
     * @param cookies
     *            HTTP cookies, can be null or empty to clear cookies
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setCookies(Map<String, String> cookies) {
        ensureNotClosed();
        StringBuilder cookiesStr = new StringBuilder("");

        // Pairs are joined as "k1=v1;k2=v2", with no space after ';'. The trailing ';' added by
        // the loop is removed. A null or empty map sends "", which clears the cookies.
        if ((cookies != null) && (!cookies.isEmpty())) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                cookiesStr.append(entry.getKey()).append('=');
                cookiesStr.append(entry.getValue());
                cookiesStr.append(';');
            }
            cookiesStr.deleteCharAt(cookiesStr.length() - 1);
        }

        setCookiesNative(mNativePtr, cookiesStr.toString());
        return this;
    }

    /**
     * Enable or disable HTTP keep alive
     *
     * @param enable
     *            true for enabling HTTP keep alive, false for disabling.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setKeepAlive(boolean enable) {
        ensureNotClosed();
        setKeepAliveNative(mNativePtr, enable);
        return this;
    }

    /**
     * Set the cipher for ssl connection, e.g. "PSK-AES256-GCM-SHA384".
     *
     * @param cipher
     *            cipher string, can be null.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setCipher(String cipher) {
        ensureNotClosed();
        String tmpCipher = cipher;
        // A null cipher is sent as "".
        if (cipher == null) {
            tmpCipher = "";
        }
        setCipherNative(mNativePtr, tmpCipher);
        return this;
    }

    /**
     * Set SSL protocol version for the request. @see GMVersion
     *
     * @param version
     *            SSL protocol version for the request
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setGMVersion(long version) {
        ensureNotClosed();
        setGMVersionNative(mNativePtr, version);
        return this;
    }

    /**
     * Enable or disable redirection for GET or POST request
     *
     * @param follow
     *            true for auto follow for redirection, false for no redirect.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setFollowRedirects(boolean follow) {
        ensureNotClosed();
        setFollowRedirectsNative(mNativePtr, follow);
        return this;
    }

    /**
     * Set timeout value in second for connect. See DEFAULT_CONNECT_TIME.
     *
     * @param time
     *            timeout value in second for connect
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setConnectTimeout(int time) {
        ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, time);
        return this;
    }

    /**
     * Set timeout value in second for request read and response write. See
     * DEFAULT_READ_WRITE_TIME.
     *
     * @param time
     *            readTime timeout value in second for read and write.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setReadTimeout(int time) {
        ensureNotClosed();
        setReadTimeoutNative(mNativePtr, time);
        return this;
    }

    /**
     * Set user defined certificate verifier.
     *
     * @param verifier
     *            user defined certificate verifier, can be null to remove it.
     *
     * @return the HttpRequest instance
     *
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setCertificateVerifier(CertificateVerifier verifier) {
        ensureNotClosed();
        long ptr = 0;

        // Same swap rule as setDataTarget: a non-null verifier with a 0 handle is a failure and
        // leaves the previous verifier and its native object in place.
        ptr = setCertificateVerifierNative(mNativePtr, mNativeWeakSelfPtr, (verifier == null));
        if ((verifier != null) && (ptr == 0)) {
            Log.error(TAG, "setCertificateVerifierNative failed");
        } else {
            mVerifier = verifier;
            if (mNativeCertVerifyPtr != 0) {
                destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
            }
            mNativeCertVerifyPtr = ptr;
        }

        return this;
    }

    /**
     * This function is called by native code
     */
    private boolean dispatchCertificateVerifier(SSLSession session) {
        // Native code may pass no session. The verifier then gets an empty SSLSession, whose
        // getters return null.
        if (session == null) {
            return mVerifier.verify(new SSLSession());
        }

        return mVerifier.verify(session);
    }

    /**
     * Set request header.
     *
     * @param name
     *            HTTP header name
     * @param value
     *            HTTP header value, can be null
     *
     * @return the HttpRequest instance
     * @throws NullPointerException
     *             if name is null
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setRequestHeader(String name, String value) {
        checkNotNull(name, "name cannot be null");

        ensureNotClosed();

        String v = value;
        // A null value is sent as "", so the header is still set, with an empty value.
        if (v == null) {
            v = "";
        }

        setRequestHeaderNative(mNativePtr, name, v);
        return this;
    }

    /**
     * Set download progress listener for the request.
     *
     * @param listener
     *            download progress listener, can be null for disabling the
     *            listener.
     *
     * @return the HttpRequest instance
     * @throws IllegalStateException
     *             if this instance is invoked on after it closed.
     */
    public HttpRequest setDownloadProgressListener(DownloadProgressListener listener) {
        ensureNotClosed();
        // The field is set before native registration, so a callback that fires once registration
        // completes sees the new listener. No native handle is returned here, so there is nothing
        // to release on replacement.
        mDownloadProgressListener = listener;
        setDownloadProgressListenerNative(mNativePtr, mNativeWeakSelfPtr, (listener == null));
        return this;
    }

    /**
     * This function is called by native code
     */
    private int dispatchProgressUpdated(long done, long total) {
        // The listener's result is handed back to native code. It is -1 when no listener is set.
        int ret = -1;
        if (mDownloadProgressListener != null) {
            ret = mDownloadProgressListener.onProgressUpdated(done, total);
        } else {
            Log.error(TAG, "mDownloadProgressListener not exist");
        }
        return ret;
    }

    /**
     * Close this object and release its native resources
     */
    @Override
    public void close() {
        // A second close() throws, so no handle is destroyed twice.
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
        // Marked closed before any release, so every later public call fails in ensureNotClosed()
        // instead of reaching a released handle.
        mClosed = true;
        mStackTrace = null;

        // The weak self reference is released first, then the source, target, request and verifier
        // handles. destroyObjectNative is called for each one, including handles that were never
        // set and are still 0.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
        destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
        destroyObjectNative(mNativePtr, NATIVE_HTTP_REQUEST);
        destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only an unclosed instance is closed here, because close() throws on a second call. The
        // creation stack is logged to show who leaked it.
        if (!mClosed) {
            Log.warn(TAG, "HttpRequest instance not closed, create by ", mStackTrace);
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

    /**
     * Returns the value unchanged, so it can be used inline.
     */
    private static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    private static native void setCertNative(long mNativePtr, String cert, String password,
            int certType);

    private static native String getCookiesNative(long mNativePtr);

    private static native void setCookiesNative(long mNativePtr, String cookies);

    private static native void setKeepAliveNative(long mNativePtr, boolean enable);

    private static native void setCipherNative(long mNativePtr, String cipher);

    private static native void setGMVersionNative(long mNativePtr, long version);

    private static native void setFollowRedirectsNative(long mNativePtr, boolean follow);

    private static native long setDataTargetNative(long mNativePtr, long weakSelfPtr,
            boolean remove);

    private static native long getNative(String url, String[] headerNames, String[] headerValues);

    private static native void destroyObjectNative(long objPtr, int type);

    private static native long postNative(String url, String[] headerNames, String[] headerValues);

    private static native String getHeadersNative(long mNativePtr);

    private static native String[][] getHeaderListNative(long mNativePtr);

    private static native String getResponseNative(long mNativePtr);

    private static native long getResponseCodeNative(long mNativePtr);

    private static native long getInputStreamNative(long mNativePtr);

    private static native void setPostBodyNative(long mNativePtr, String body);

    private static native void setPostFileNative(long mNativePtr, String[] names, String[] data);

    private static native void setPostDataNative(long mNativePtr, byte[] data);

    private static native long setDataSourceNative(long mNativePtr, long weakSelfPtr,
            boolean remove);

    private static native void setRequestHeaderNative(long mNativePtr, String param, String value);

    private static native long createWeakGlobalRefNative(Object obj);

    private static native void setConnectTimeoutNative(long mNativePtr, int time);

    private static native void setReadTimeoutNative(long mNativePtr, int time);

    private static native long setCertificateVerifierNative(long mNativePtr, long weakSelfPtr,
            boolean remove);

    private static native void setDownloadProgressListenerNative(long mNativePtr, long weakSelfPtr,
            boolean remove);

    /**
     * This interface defines a callback to read data from a upload data source,
     * used by HttpRequest.setDataSource
     */
    public interface DataSource {
        /**
         * Returns the size of uploading data, the size is in bytes.
         *
         * @return the size of uploading data, the size is in bytes.
         */
        public int getSize();

        /*
         * Try to read some data from the data source, the size of the data you
         * can read depends on the capacity of the byteBuffer.
         *
         * @param byteBuffer The data buffer you can write in. You must NOT
         * escape the byteBuffer
         *
         * @return Count of data read from this data source, -1 means read
         * failed.
         */
        public int onRead(ByteBuffer byteBuffer);
    }

    /**
     * This interface defines a callback to write data to a download data
     * target, used by HttpRequest.setDataTarget
     */
    public interface DataTarget {
        /**
         * Set the expected size of input data from the http response stream
         *
         * @param size
         *            Expected size of response data, size is in bytes.
         */
        public void setSize(int size);

        /**
         * Reset current data target, the following data which is written will
         * start at the beginning of the data.
         */
        public void reset();

        /**
         * Try to write some data to the data target, the size of the data you
         * can write the data target depends on the capacity of the byteBuffer.
         *
         * @param byteBuffer
         *            The data buffer you can read from. You must NOT escape the
         *            byteBuffer.
         * @return Count of data written to the data target, -1 means write
         *         failed.
         */
        public int onWrite(ByteBuffer byteBuffer);
    }

    /**
     * This interface defines a callback to update download progress, used by
     * HttpRequest.setDownloadProgressListener
     *
     */
    public static interface DownloadProgressListener {
        /**
         * Called to update the progress of download
         *
         * @param done
         *            total number of bytes downloaded so far
         * @param total
         *            total number of bytes to be downloaded
         * @return the result passed back to the native request
         */
        public int onProgressUpdated(long done, long total);
    }

}
