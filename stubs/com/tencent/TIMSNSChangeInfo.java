// Stand-in for the Tencent IM SDK (no registry serves it): who a friendship notice is about.
package com.tencent;

public class TIMSNSChangeInfo {
    private final String identifier;
    private final String nickName;
    private final String wording;

    TIMSNSChangeInfo(String identifier, String nickName, String wording) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.wording = wording;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getWording() {
        return wording;
    }
}
