package com.garsadex.ssl;

public interface IConstants {

    enum VPNStatus {
        VPNONLINE,
        VPNOFFLINE
    }

    /**
     * EASYAPP proxies single apps, L3VPN opens a tunnel for the device.
     */
    enum VPNMode {
        EASYAPP,
        L3VPN
    }

    /**
     * BYPASS: the app runs without the VPN.
     */
    enum SdkMode {
        COMMON,
        BYPASS
    }

    enum DeviceLanguage {
        ENGLISH
    }

    enum LogLevel {
        INFO,
        WARN,
        ERROR,
        FATAL
    }
}
