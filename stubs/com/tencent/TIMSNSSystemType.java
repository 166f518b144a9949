// Stand-in for the Tencent IM SDK (no registry serves it): kinds of friendship change notices.
package com.tencent;

public enum TIMSNSSystemType {
    TIM_SNS_SYSTEM_ADD_FRIEND, TIM_SNS_SYSTEM_ADD_FRIEND_REQ, TIM_SNS_SYSTEM_DEL_FRIEND
}
