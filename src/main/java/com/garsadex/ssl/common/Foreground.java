/*
 * Tracks whether the application has a visible activity through activity lifecycle callbacks, and
 * notifies registered listeners on each change. The first init or get(Application) creates the
 * single instance and registers it with the Application; get() needs no argument after that.
 * Starting an activity marks foreground. Stopping the current activity, or a check posted two
 * seconds after a pause, marks background, and a new start cancels that pending check.
 * Configuration changes such as rotation are ignored on both sides.
 */
package com.garsadex.ssl.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.bugreport.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {
    public static final long CHECK_DELAY = 2000;
    public static final String TAG = "Foreground";

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application) {
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - "
                    + "first invocation must use parameterised init/get");
        }
        return instance;
    }

    private boolean foreground;
    private Activity current;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
     * delayed checks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted check; removeCallbacks cancels just that one.
     */
    private Runnable check;

    private ArrayList<Listener> listeners = new ArrayList<Listener>(4);

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }


    public void addListener(Listener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }


    public void removeListener(Listener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }


    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!activity.isChangingConfigurations()) {
            final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
            // The weak reference keeps the paused activity from being held alive for the delay. If
            // the activity is collected first, ref.get() is null and no change is made.
            handler.postDelayed(check = new Runnable() {
                @Override
                public void run() {
                    onActivityCeased(ref.get());
                }
            }, CHECK_DELAY);
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        current = activity;
        // Cancelling here means a pause followed by another start within CHECK_DELAY never reports
        // background.
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Only the false-to-true transition dispatches, so starts while already in the foreground
        // stay silent.
        if (!foreground
                && activity != null
                && !activity.isChangingConfigurations()) {
            foreground = true;
            Log.warn(TAG, "became foreground");
            dispatchBecameForeground();
        }
    }


    @Override
    public void onActivityStopped(Activity activity) {
        if (check != null) {
            handler.removeCallbacks(check);
        }
        onActivityCeased(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    private void onActivityCeased(Activity activity) {
        // The comparison with current ignores the stop of an older activity that arrives after a
        // newer one has started.
        if (foreground
                && activity == current
                && activity != null
                && !activity.isChangingConfigurations()) {
            foreground = false;
            Log.warn(TAG, "went background");
            dispatchBecameBackground();
        }
    }


    private void dispatchBecameForeground() {
        Listener[] listenersCopy;
        // Listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners without disturbing the loop.
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            listenersCopy = new Listener[listeners.size()];
            listeners.toArray(listenersCopy);
        }

        for (Listener l : listenersCopy) {
            l.onBecameForeground();
        }
    }


    private void dispatchBecameBackground() {
        Listener[] listenersCopy;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            listenersCopy = new Listener[listeners.size()];
            listeners.toArray(listenersCopy);
        }

        for (Listener l : listenersCopy) {
            l.onBecameBackground();
        }
    }
}
