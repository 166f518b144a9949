// Stand-in for the Tencent IM SDK (no registry serves it): file message part. There is no file
// store here and the app never builds one, so downloads fail.
package com.tencent;

public class TIMFileElem extends TIMElem {
    private TIMFileElem() {
        super(TIMElemType.File);
    }

    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> cb.onError(6004, "no file store"));
    }

    public void getToFile(String path, TIMCallBack cb) {
        TIMManager.post(() -> cb.onError(6004, "no file store"));
    }
}
