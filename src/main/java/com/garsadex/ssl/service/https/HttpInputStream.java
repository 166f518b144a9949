/*
 * Reads bytes from a stream held in native memory, identified by an address fixed at construction;
 * every read is delegated to one native call.
 */
package com.garsadex.ssl.service.https;

import java.io.InputStream;

final class HttpInputStream extends InputStream {

    private static final String TAG = "HttpInputStream";

    // Address of netInputStream
    private final long mNativeInputStreamPtr;

    HttpInputStream(long netInputStreamPtr) {
        mNativeInputStreamPtr = netInputStreamPtr;
    }

    @Override
    public int read() {
        byte[] bytes = new byte[1];
        if (read(bytes, 0, 1) != -1) {
            // Masking with 0xff returns a byte of 0xFF as 255, which keeps -1 free to mean end of
            // stream.
            return bytes[0] & 0xff;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        return readInputStreamNative(mNativeInputStreamPtr, buffer, offset, count);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private static native int readInputStreamNative(long inputStreamNativePtr, byte[] buffer,
                                                    int offset, int count);
}
