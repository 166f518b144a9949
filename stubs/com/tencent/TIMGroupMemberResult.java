// Stand-in for the Tencent IM SDK (no registry serves it): outcome for one user of an invite or
// removal: 1 done, 2 already a member, 0 not a member.
package com.tencent;

public class TIMGroupMemberResult {
    private final String user;
    private final long result;

    TIMGroupMemberResult(String user, long result) {
        this.user = user;
        this.result = result;
    }

    public String getUser() {
        return user;
    }

    public long getResult() {
        return result;
    }
}
