/*
 * Mutable pair of reason code and description that travels with each status change.
 */
package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

public class StatusChangedReason {
    public ReasonCode reasonCode;
    public String reasonDes;
}
