// Stand-in for the Tencent IM SDK (no registry serves it): group change notice sent to members.
package com.tencent;

import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String groupName;
    private final TIMUserProfile opUser;
    private final List<TIMUserProfile> changedUsers;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String groupName, TIMUserProfile opUser,
                     List<TIMUserProfile> changedUsers) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.groupName = groupName;
        this.opUser = opUser;
        this.changedUsers = changedUsers;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public TIMUserProfile getOpUserInfo() {
        return opUser;
    }

    public List<TIMUserProfile> getChangedUserInfo() {
        return changedUsers;
    }
}
