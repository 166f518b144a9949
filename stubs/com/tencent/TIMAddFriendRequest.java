// Stand-in for the Tencent IM SDK (no registry serves it): one friend to add or delete.
package com.tencent;

public class TIMAddFriendRequest {
    String identifier;
    String remark = "";
    String addWording = "";

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }
}
