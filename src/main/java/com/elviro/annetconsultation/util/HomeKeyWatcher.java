/*
 * Turns the system's close-dialogs broadcast into home-key and recent-apps callbacks. The
 * constructor builds one receiver and a filter for ACTION_CLOSE_SYSTEM_DIALOGS. register and
 * unregister attach and detach that receiver on the stored context. On each broadcast the receiver
 * reads the "reason" extra and calls whatever listener the watcher holds at that moment.
 */
package com.elviro.annetconsultation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 类描述： 监听home键
 */
public class HomeKeyWatcher {
    private Context context;
    private OnHomePressListener listener;
    private HomeReceiver homeReceiver;
    private IntentFilter filter;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        homeReceiver = new HomeReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * The listener is read when each broadcast arrives, so it can be set or replaced before or
     * after register. While it is null, broadcasts are only logged.
     */
    public void setListener(OnHomePressListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (homeReceiver != null) {
            context.registerReceiver(homeReceiver, filter);
        }
    }

    /**
     * Pair this with an earlier register on the same watcher, because Android rejects
     * unregistering a receiver that is not registered.
     */
    public void unregister() {
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsKey = "globalactions";
        final String recentAppsKey = "recentapps";
        final String homeKey = "homekey";// Home键

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    Log.i("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        // Only "homekey" and "recentapps" reach the listener; any other reason is
                        // logged and dropped.
                        if (reason.equals(homeKey)) {
                            listener.onHomeKey();
                        } else if (reason.equals(recentAppsKey)) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }

    //Home键监听回调
    public interface OnHomePressListener {
        void onHomeKey();

        void onRecentApps();
    }

}
