// Stand-in for the Tencent IM SDK (no registry serves it): answer to a friend request.
package com.tencent;

public class TIMFriendAddResponse {
    String identifier;
    String remark = "";

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** Agree-and-add is the only answer there is. */
    public void setType(TIMFriendResponseType type) {
    }
}
