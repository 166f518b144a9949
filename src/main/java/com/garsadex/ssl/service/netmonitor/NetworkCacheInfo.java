package com.garsadex.ssl.service.netmonitor;

/**
 * The cached line selection: the VPN host it was made for and one block per network type.
 */
class NetworkCacheInfo {
    private String mHost;
    private InfoBlock mWifiInfo;
    private InfoBlock mMobileInfo;

    String getHost() {
        return mHost;
    }

    NetworkCacheInfo setHost(String host) {
        mHost = host;
        return this;
    }

    InfoBlock getWifiInfo() {
        return mWifiInfo;
    }

    NetworkCacheInfo setWifiInfo(InfoBlock wifiInfo) {
        mWifiInfo = wifiInfo;
        return this;
    }

    InfoBlock getMobileInfo() {
        return mMobileInfo;
    }

    NetworkCacheInfo setMobileInfo(InfoBlock mobileInfo) {
        mMobileInfo = mobileInfo;
        return this;
    }

    /**
     * line is "selectUrl;vpnAddress", candidate the candidates joined by ";", time the save time
     * in milliseconds.
     */
    static class InfoBlock {
        String line = "";
        String networkInfo = "";
        String candidate = "";
        String time = "";

        InfoBlock() {
        }

        InfoBlock(String line, String networkInfo, String candidate, String time) {
            this.line = line;
            this.networkInfo = networkInfo;
            this.candidate = candidate;
            this.time = time;
        }
    }
}
