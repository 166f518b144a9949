package com.garsadex.ssl.service.https;

/**
 * One response of a MultiHttpRequest, held by its native handle.
 */
public final class HttpResponse {
    private final long mNativePtr;

    HttpResponse(long nativePtr) {
        mNativePtr = nativePtr;
    }
}
