// Stand-in for the Tencent IM SDK (no registry serves it): offline push listener.
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
