package com.garsadex.ssl.service.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkHelper {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return the ConnectivityManager type of the active network, -1 if there is none
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * Tells one network from another of the same type: SSID and BSSID for WiFi, the operator for
     * mobile, "" for other types.
     */
    public static String getNetworkCheckInfo(Context context, int type) {
        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wm == null ? null : wm.getConnectionInfo();
            return wifi == null ? "" : wifi.getSSID() + ";" + wifi.getBSSID();
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperator();
        }
        return "";
    }
}
