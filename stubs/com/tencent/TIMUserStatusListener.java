// Stand-in for the Tencent IM SDK (no registry serves it): session status listener.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
