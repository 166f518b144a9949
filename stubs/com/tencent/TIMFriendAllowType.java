// Stand-in for the Tencent IM SDK (no registry serves it).
package com.tencent;

public enum TIMFriendAllowType {
    TIM_FRIEND_NEED_CONFIRM
}
