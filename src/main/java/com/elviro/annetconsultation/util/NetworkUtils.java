package com.elviro.annetconsultation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
        // Returns false for a null context, a missing ConnectivityManager or no active network.
        // isAvailable() says a connection is possible, not that a server is reachable.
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

}
