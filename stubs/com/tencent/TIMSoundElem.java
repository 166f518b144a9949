// Stand-in for the Tencent IM SDK (no registry serves it): voice message part, kept in memory.
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private byte[] data;
    private long duration;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void getSound(TIMValueCallBack<byte[]> cb) {
        TIMManager.post(() -> cb.onSuccess(data));
    }
}
