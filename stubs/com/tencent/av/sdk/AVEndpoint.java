// Stand-in for the Tencent AV SDK (no registry serves it): a room member. There is no media, so
// video requests complete at once with nothing to show.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVEndpoint {
    final String identifier;

    AVEndpoint(String identifier) {
        this.identifier = identifier;
    }

    public interface RequestViewListCompleteCallback {
        void OnComplete(String[] identifierList, AVView[] viewList, int count, int result);
    }

    public abstract static class CancelAllViewCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    public static int requestViewList(String[] identifierList, AVView[] viewList, int count,
                                      RequestViewListCompleteCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.OnComplete(identifierList, viewList, count, 0));
        return 0;
    }

    public static int cancelAllView(CancelAllViewCompleteCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.OnComplete(0));
        return 0;
    }
}
