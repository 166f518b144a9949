// Stand-in for the Tencent IM SDK (no registry serves it).
package com.tencent;

public enum TIMPageDirectionType {
    TIM_PAGE_DIRECTION_DOWN_TYPE
}
