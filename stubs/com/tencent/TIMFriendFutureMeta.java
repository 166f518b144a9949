// Stand-in for the Tencent IM SDK (no registry serves it): which page of friend requests to fetch.
package com.tencent;

public class TIMFriendFutureMeta {
    int reqNum;
    long pendencySeq;

    public void setReqNum(int reqNum) {
        this.reqNum = reqNum;
    }

    /** Index of the first request to return. */
    public void setPendencySeq(long pendencySeq) {
        this.pendencySeq = pendencySeq;
    }

    /** Paging down is the only direction there is. */
    public void setDirectionType(TIMPageDirectionType type) {
    }
}
