package com.garsadex.shadows;

import com.garsadex.ssl.service.line.LineSelectionTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Stand-in for the native line selector of LineSelectionTask (its native library can't be had).
 * The gateway offers one line, the address itself: it is resolved and reached by TCP, and the
 * result goes back through the task's own dispatch methods, as the native selector does.
 * Registered in robolectric.properties: shadows=com.garsadex.shadows.ShadowLineSelectionTask
 */
@Implements(LineSelectionTask.class)
public class ShadowLineSelectionTask {
    private static final int DEFAULT_PORT = 443;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    // a line chosen among the gateway's candidates; such results are cached
    private static final int TYPE_SELECTED = 2;

    @RealObject
    private LineSelectionTask realTask;
    private String url;

    @Implementation
    protected long createSelectorNative(String url) {
        this.url = url;
        return 1;
    }

    @Implementation
    protected boolean performLineSelectionNative(long selector) {
        String fullUrl = url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
        URL parsed;
        try {
            parsed = new URL(fullUrl);
        } catch (MalformedURLException e) {
            fail(LineSelectionTask.ErrorCode.ADDR_FORMAT_ERROR);
            return true;
        }
        int port = parsed.getPort() < 0 ? DEFAULT_PORT : parsed.getPort();
        InetAddress ip;
        try {
            ip = InetAddress.getByName(parsed.getHost());
        } catch (UnknownHostException e) {
            fail(LineSelectionTask.ErrorCode.NAME_RESOLVING_FAILED);
            return true;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            fail(LineSelectionTask.ErrorCode.NOT_CONN);
            return true;
        }
        ReflectionHelpers.callInstanceMethod(realTask, "dispatchSelectLineSuccess",
                ClassParameter.from(String.class, fullUrl),
                ClassParameter.from(String.class, ip.getHostAddress() + ":" + port),
                ClassParameter.from(int.class, TYPE_SELECTED),
                ClassParameter.from(String[].class, new String[]{fullUrl}));
        return true;
    }

    @Implementation
    protected void destroySelectorNative(long selector) {
    }

    @Implementation
    protected void cancelSelectorNative(long selector) {
    }

    private void fail(int code) {
        ReflectionHelpers.callInstanceMethod(realTask, "dispatchSelectLineFailed",
                ClassParameter.from(int.class, code));
    }
}
