// Stand-in for the Tencent IM SDK (no registry serves it): friendship change notice.
package com.tencent;

import java.util.Collections;
import java.util.List;

public class TIMSNSSystemElem extends TIMElem {
    private final TIMSNSSystemType subType;
    private final List<TIMSNSChangeInfo> changes;

    TIMSNSSystemElem(TIMSNSSystemType subType, TIMSNSChangeInfo change) {
        super(TIMElemType.SNSTips);
        this.subType = subType;
        this.changes = Collections.singletonList(change);
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    public List<TIMSNSChangeInfo> getChangeInfoList() {
        return changes;
    }
}
