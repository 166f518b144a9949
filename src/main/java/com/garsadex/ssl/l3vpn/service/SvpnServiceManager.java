package com.garsadex.ssl.l3vpn.service;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime facts of the L3VPN tunnel, e.g. "Vpn.orignal.host", the host the user connected to.
 */
public class SvpnServiceManager {
    private static final SvpnServiceManager INSTANCE = new SvpnServiceManager();

    private final ConcurrentHashMap<String, String> mRunTimeInfo = new ConcurrentHashMap<String, String>();

    public static SvpnServiceManager getInstance() {
        return INSTANCE;
    }

    public void setRunTimeInfo(String key, String value) {
        mRunTimeInfo.put(key, value);
    }
}
