// Stand-in for the Tencent IM SDK (no registry serves it): receives messages for the signed-in user.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
