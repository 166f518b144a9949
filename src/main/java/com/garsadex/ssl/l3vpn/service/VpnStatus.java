/*
 * Maps the VPN connection states to fixed integer codes and back, so a state can be passed or
 * stored as an int and rebuilt with ValueOf.
 */
package com.garsadex.ssl.l3vpn.service;

/**
 * vpn 启动状态
 */
public enum VpnStatus {

    VPN_STATUS_NONE(-1),
    /**
     * 初始状态
     */
    VPN_STATUS_INIT(0),
    /**
     * 已连接
     */
    VPN_STATUS_CONNECTED(1),
    /**
     * 重连中
     */
    VPN_STATUS_RECONNECTING(2),
    /**
     * 已断开
     */
    VPN_STATUS_DISCONNECTED(3),
    /**
     * 已退出
     */
    VPN_STATUS_EXIT(4);

    private int m_value;

    VpnStatus(int vpnStatus) {
        this.m_value = vpnStatus;
    }

    public int intValue() {
        return m_value;
    }

    /**
     * Only codes 0 to 4 are accepted; -1 reaches the default branch and throws, so VPN_STATUS_NONE
     * can be read through intValue but never rebuilt from an int.
     */
    public static VpnStatus ValueOf(int vpnStatus) {
        switch (vpnStatus) {
            case 0:
                return VPN_STATUS_INIT;
            case 1:
                return VPN_STATUS_CONNECTED;
            case 2:
                return VPN_STATUS_RECONNECTING;
            case 3:
                return VPN_STATUS_DISCONNECTED;
            case 4:
                return VPN_STATUS_EXIT;
            default:
                throw new IllegalArgumentException("VpnStatus invalid valueof ,int is " + vpnStatus);
        }
    }
}
