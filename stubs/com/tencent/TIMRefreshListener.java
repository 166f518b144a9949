// Stand-in for the Tencent IM SDK (no registry serves it): told when the session's data is ready.
package com.tencent;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
