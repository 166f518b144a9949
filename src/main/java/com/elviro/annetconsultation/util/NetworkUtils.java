/*
 * Reports whether the device has a usable active network and classifies that network into a small
 * integer code. Both answers come from ConnectivityManager's active NetworkInfo.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态获取
 */
public class NetworkUtils {

    /**
     * 网络是否正常
     * @return true 网络正常  false网络异常
     */
    public static boolean isNetworkAvailable(Context context){
           return hasActiveNetwork(context);//判断网络是否可以用
    }

    /**
     * 判断网络是否正常
     */
    public static boolean hasActiveNetwork(Context context) {
        // Any missing piece (null context, no ConnectivityManager, no active network) yields false
        // rather than an exception.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;

            NetworkInfo network = cm.getActiveNetworkInfo();
            return network != null?network.isAvailable():false;
        } else {
            return false;
        }
    }

    /**
     * @return 0 无网络，1 有线，2 WIFI，3 3G，4 2G，5 4G（与 CommonUtil.getNetworkTypeName 对应）
     */
    public static int getNetworkType(Context context) {
        // Unlike hasActiveNetwork, this uses context without a null check, so callers must pass a
        // non-null one.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isAvailable()) {
            return 0;
        }
        // Ethernet gives 1 and Wi-Fi gives 2. Mobile is split by subtype: GPRS, EDGE, CDMA, 1xRTT
        // and iDEN give 4, LTE gives 5, and any other subtype, such as UMTS or HSPA, gives 3.
        // Every other connection type returns 0, the same as no network.
        switch (network.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                switch (network.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    default:
                        return 3;
                }
            default:
                return 0;
        }
    }
}
