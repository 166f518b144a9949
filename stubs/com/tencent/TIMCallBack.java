// Stand-in for the Tencent IM SDK (no registry serves it): result callback without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
