// Stand-in for the Tencent IM SDK (no registry serves it): a user's profile as the signed-in
// user sees it (the remark is the viewer's own note on a friend).
package com.tencent;

import com.tencent.imcore.FriendProfile;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
    private final String identifier;
    String nickName = "";
    final Map<String, byte[]> customInfo = new HashMap<>();
    private String remark = "";

    public TIMUserProfile(FriendProfile profile) {
        identifier = profile.getSIdentifier();
    }

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    TIMUserProfile(TIMUserProfile base, String remark) {
        this(base.identifier);
        nickName = base.nickName;
        customInfo.putAll(base.customInfo);
        this.remark = remark == null ? "" : remark;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    /** The app sets no face or signature, so both stay empty. */
    public String getFaceUrl() {
        return "";
    }

    public String getRemark() {
        return remark;
    }

    public String getSelfSignature() {
        return "";
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
