// Stand-in for the Tencent IM SDK (no registry serves it): pending (out / in) and decided requests.
package com.tencent;

public enum TIMFutureFriendType {
    TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE, TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE, TIM_FUTURE_FRIEND_DECIDE_TYPE
}
