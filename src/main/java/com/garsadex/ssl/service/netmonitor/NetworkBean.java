package com.garsadex.ssl.service.netmonitor;

/**
 * The network a line selection ran on: its ConnectivityManager type and the text that tells
 * this network from others of the type (see NetworkHelper.getNetworkCheckInfo).
 */
public class NetworkBean {
    public int networkType;
    public String networkInfo;

    public NetworkBean(int networkType, String networkInfo) {
        this.networkType = networkType;
        this.networkInfo = networkInfo;
    }
}
