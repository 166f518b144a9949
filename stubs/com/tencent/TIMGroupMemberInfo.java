// Stand-in for the Tencent IM SDK (no registry serves it): one member of a group.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;
    String nameCard = "";

    TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String getNameCard() {
        return nameCard;
    }
}
