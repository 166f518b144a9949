// Stand-in for the Tencent IM SDK (no registry serves it): one friend request of the signed-in user.
package com.tencent;

public class TIMFriendFutureItem {
    private final TIMFutureFriendType type;
    private final String identifier;
    private final String addWording;
    private final TIMUserProfile profile;

    TIMFriendFutureItem(TIMFutureFriendType type, String identifier, String addWording, TIMUserProfile profile) {
        this.type = type;
        this.identifier = identifier;
        this.addWording = addWording;
        this.profile = profile;
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }
}
