// Stand-in for the Tencent IM SDK (no registry serves it): the account to sign in.
package com.tencent;

public class TIMUser {
    private String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    String getIdentifier() {
        return identifier;
    }

    /** There is one in-process account space here, so the app's account type is not needed. */
    public void setAccountType(String accountType) {
    }

    /** There is one in-process account space here, so the app id is not needed. */
    public void setAppIdAt3rd(String appId) {
    }
}
