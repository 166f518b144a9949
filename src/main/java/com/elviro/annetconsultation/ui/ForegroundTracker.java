/*
 * Detects whether the app as a whole has moved to the foreground or the background by counting
 * started activities through one set of application lifecycle callbacks. A single eager instance
 * holds the listener list, the registration flag and the running count. register installs the
 * callbacks only on its first call, and every call adds a listener. Each transition of the count
 * from 0 to 1 notifies all listeners of onForeground, and each transition from 1 to 0 notifies
 * them of onBackground. unregister drops all listeners and removes the callbacks, so register must
 * be called again to resume tracking.
 */
package com.elviro.annetconsultation.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity切换事件
 */
public class ForegroundTracker {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ForegroundTracker instance = new ForegroundTracker ();

    /**
     * Activity切换事件监听器
     */
    private List<ForegroundListener> listeners = new ArrayList<> ();

    /**
     * Keeps the lifecycle callbacks from being registered with the application more than once.
     */
    private boolean registered = false;
    /**
     * Number of activities between onActivityStarted and onActivityStopped; the foreground and
     * background events fire only when this crosses 1 and 0.
     */
    private int activityCount;

    public interface ForegroundListener {
        /**
         * 切换到前台
         */
        void onForeground();

        /**
         * 切换到后台
         */
        void onBackground();
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks () {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // Only the first started activity fires the event, so switching between two of the
            // app's own activities does not. When A stops after B has started, the count goes 1 to
            // 2 to 1.
            if (activityCount == 1) {
                Log.d (getClass ().getName (), "从后台切到前台");
                if (listeners != null && listeners.size () > 0) {
                    for (ForegroundListener listener : listeners) {
                        listener.onForeground ();
                    }
                }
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
            activityCount--;
            // Firing only at exactly zero means the background event comes when the last visible
            // activity stops.
            if (activityCount == 0) {
                Log.d (getClass ().getName (), "从前台切到后台");
                if (listeners != null && listeners.size () > 0) {
                    for (ForegroundListener listener : listeners) {
                        listener.onBackground ();
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ForegroundTracker(){
        activityCount = 0;
    }

    public static ForegroundTracker getInstance() {
        return instance;
    }

    /**
     * 注册Activity监听器
     * @param application            应用对象
     * @param foregroundListener     监听器
     */
    public void register(Application application, ForegroundListener foregroundListener) {
        // On the first call the listener is added before the callbacks are installed, so it cannot
        // miss the first start event.
        if (!registered) {
            registered = true;
            addListener (foregroundListener);
            application.registerActivityLifecycleCallbacks (lifecycleCallbacks);
        }else {
            addListener (foregroundListener);
        }
    }

    /**
     * 添加Activity切换监听器
     * @param listener   监听器
     */
    public void addListener(ForegroundListener listener){
        // No duplicate check is made, so a listener added twice is notified twice per transition.
        if (listeners != null) {
            listeners.add (listener);
        }
    }

    /**
     * 注销Activity监听事件
     * @param application 应用对象
     */
    public void unregister(Application application) {
        // The count is left as it is, so a later register resumes from the previous value unless
        // setActivityCount resets it.
        if (registered) {
            registered = false;
            listeners.clear ();
            application.unregisterActivityLifecycleCallbacks (lifecycleCallbacks);
        }
    }

    /**
     * 设置activity数量
     * @param activityCount    android中当前生命周期中的activity数量
     */
    public void setActivityCount(int activityCount) {
        // Overwrites the running count directly; the next start or stop compares the adjusted
        // value against 1 or 0.
        this.activityCount = activityCount;
    }
}
