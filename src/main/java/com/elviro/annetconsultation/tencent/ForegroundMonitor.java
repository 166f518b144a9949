/*
 * Tracks whether any activity of the app is visible by counting lifecycle start and stop callbacks
 * on one eagerly created instance. register must be called with the Application before the count
 * means anything. When the count goes from 0 to 1 it marks the app foreground and posts an
 * "OnForeground" EventWrapper on the default EventBus; when it drops back to 0 it posts
 * "OnBackground".
 */
package com.elviro.annetconsultation.tencent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elviro.annetconsultation.engine.event.EventWrapper;
import com.elviro.annetconsultation.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听app前后台
 *
 */

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities; during a switch the new activity starts before the old one
     * stops, so the count goes 1, 2, 1 and no background event fires.
     */
    private int startedActivityCount = 0;
    private boolean foreground = false;
    private String currentActivityName;

    private ForegroundMonitor() {
    }

    private static ForegroundMonitor instance = new ForegroundMonitor();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        // Records the simple class name of the most recently started activity; a null activity
        // still counts.
        if (activity != null)
            currentActivityName = activity.getClass().getSimpleName();
        if (startedActivityCount == 1) {
            foreground = true;
            Logger.logInfo("程序待在前台");
            EventBus.getDefault().post(new EventWrapper("OnForeground"));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            foreground = false;
            Logger.logInfo("程序前往后台");
            EventBus.getDefault().post(new EventWrapper("OnBackground"));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
