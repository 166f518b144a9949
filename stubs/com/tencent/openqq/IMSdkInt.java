// Stand-in for the Tencent IM SDK's internal session access (no registry serves it).
package com.tencent.openqq;

import com.tencent.TIMManager;

public class IMSdkInt {
    private static final IMSdkInt instance = new IMSdkInt();

    public static IMSdkInt get() {
        return instance;
    }

    /** The numeric id of the signed-in user (0 when signed out). */
    public long getTinyId() {
        return TIMManager.getInstance().getTinyId();
    }
}
