// Stand-in for the Tencent IM SDK (no registry serves it): outcome of a friendship request.
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC, TIM_ADD_FRIEND_STATUS_PENDING
}
