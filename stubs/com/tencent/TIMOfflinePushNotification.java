// Stand-in for the Tencent IM SDK (no registry serves it): an offline push. There is no push
// service here, so none is ever built or delivered; the getters exist for the app's handler.
package com.tencent;

public class TIMOfflinePushNotification {
    public String getConversationId() {
        return null;
    }

    public TIMConversationType getConversationType() {
        return null;
    }

    public String getSenderIdentifier() {
        return null;
    }

    public String getSenderNickName() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getContent() {
        return null;
    }
}
