package com.garsadex.ssl;

/**
 * Events of the VPN library. result is the kind of event, authType the auth step it concerns.
 */
public interface IVpnDelegate {
    void vpnCallback(int result, int authType);

    void vpnRndCodeCallback(byte[] data);
}
