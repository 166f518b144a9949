// Stand-in for the Tencent IM SDK (no registry serves it): file message part, kept in memory
// (an outside sender such as the push account sets its bytes).
package com.tencent;

import java.io.FileOutputStream;

public class TIMFileElem extends TIMElem {
    private byte[] data;

    public TIMFileElem() {
        super(TIMElemType.File);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void getFile(TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> cb.onSuccess(data));
    }

    public void getToFile(String path, TIMCallBack cb) {
        TIMManager.post(() -> {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(data);
                cb.onSuccess();
            } catch (Exception e) {
                cb.onError(6004, e.toString());
            }
        });
    }
}
