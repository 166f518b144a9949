/*
 * Callback for VPN online or offline changes; StatusChangeManager calls each registered one.
 */
package com.garsadex.ssl;

public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
