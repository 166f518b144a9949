/*
 * Passes two system broadcasts on to listener lists. Connectivity changes go to the
 * NetworkListeners with the active network and whether it is connected. WiFi state changes go to
 * the WiFiStateListeners with the new state and the active network type. Registering a listener
 * that is already in its list (by equals) leaves the list unchanged.
 */
package com.garsadex.ssl.service.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands connectivity and WiFi state broadcasts on to the listeners registered with
 * NetworkMonitor.
 */
class NetworkMonitorReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write lists let the loops in onReceive run over a snapshot, so a listener that
     * registers or unregisters during a callback causes no ConcurrentModificationException.
     */
    private final List<NetworkMonitor.NetworkListener> mNetworkListeners = new CopyOnWriteArrayList<>();
    private final List<NetworkMonitor.WiFiStateListener> mWiFiStateListeners = new CopyOnWriteArrayList<>();

    void registerNetworkMonitorListener(NetworkMonitor.NetworkListener listener) {
        if (!mNetworkListeners.contains(listener)) {
            mNetworkListeners.add(listener);
        }
    }

    void unRegisterNetworkMonitorListener(NetworkMonitor.NetworkListener listener) {
        mNetworkListeners.remove(listener);
    }

    void registerWiFiStateListener(NetworkMonitor.WiFiStateListener listener) {
        if (!mWiFiStateListeners.contains(listener)) {
            mWiFiStateListeners.add(listener);
        }
    }

    void unRegisterWiFiStateListener(NetworkMonitor.WiFiStateListener listener) {
        mWiFiStateListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is read fresh from ConnectivityManager, not from the intent. When
            // there is no manager or no active network, listeners get null and false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean isConnected = info != null && info.isConnected();
            for (NetworkMonitor.NetworkListener listener : mNetworkListeners) {
                listener.onNetworkChanged(info, isConnected);
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as WIFI_STATE_UNKNOWN. The type is the one active at delivery,
            // not necessarily WiFi, and is -1 when no network is active.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            int networkType = NetworkHelper.getNetworkType(context);
            for (NetworkMonitor.WiFiStateListener listener : mWiFiStateListeners) {
                listener.onWiFiChanged(state, networkType);
            }
        }
    }
}
