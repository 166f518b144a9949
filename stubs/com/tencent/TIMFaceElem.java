// Stand-in for the Tencent IM SDK (no registry serves it): emoticon message part. The app never
// builds one, so none ever carries data here.
package com.tencent;

public class TIMFaceElem extends TIMElem {
    private TIMFaceElem() {
        super(TIMElemType.Face);
    }

    public byte[] getData() {
        return null;
    }
}
