package com.garsadex.ssl.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garsadex.bugreport.logger.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnCommon {
    private static final String TAG = "VpnCommon";

    /**
     * Manifest meta-data set to true in an app that runs inside a container which brings its own
     * VPN; the client then stays out of the way (BYPASS mode).
     */
    private static final String META_ENCAPSULATION_APP = "garsadex.encapsulation.app";

    public static boolean isEncapsulationApp(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(META_ENCAPSULATION_APP, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The IPv4 address of host as a number, first octet highest: "10.0.0.1" gives 0x0A000001. A
     * name is resolved first; -1 if it cannot be.
     */
    public static long ipToLong(String host) {
        try {
            byte[] ip = InetAddress.getByName(host).getAddress();
            if (ip.length != 4) {
                return -1;
            }
            long value = 0;
            for (byte b : ip) {
                value = (value << 8) | (b & 0xff);
            }
            return value;
        } catch (UnknownHostException e) {
            Log.error(TAG, "resolve " + host + " failed", e);
            return -1;
        }
    }
}
