// Stand-in for the Tencent IM SDK's core profile record (no registry serves it).
package com.tencent.imcore;

public class FriendProfile {
    private String sIdentifier;

    public void setSIdentifier(String identifier) {
        sIdentifier = identifier;
    }

    public String getSIdentifier() {
        return sIdentifier;
    }
}
