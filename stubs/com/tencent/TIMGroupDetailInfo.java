// Stand-in for the Tencent IM SDK (no registry serves it): a group as kept in the in-process store.
package com.tencent;

import java.util.LinkedHashMap;
import java.util.Map;

public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupType;
    private final String groupOwner;
    private final long createTime = System.currentTimeMillis() / 1000;
    String groupName;
    final Map<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();

    TIMGroupDetailInfo(String groupId, String groupType, String groupName, String groupOwner) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.groupOwner = groupOwner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** The app sets no introduction, so it stays empty. */
    public String getGroupIntroduction() {
        return "";
    }

    public long getMemberNum() {
        return members.size();
    }
}
