// Stand-in for the Tencent IM SDK (no registry serves it): a group the signed-in user is in.
package com.tencent;

public class TIMGroupBaseInfo {
    private final String groupId;

    TIMGroupBaseInfo(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
