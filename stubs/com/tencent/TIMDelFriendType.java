// Stand-in for the Tencent IM SDK (no registry serves it).
package com.tencent;

public enum TIMDelFriendType {
    TIM_FRIEND_DEL_BOTH
}
