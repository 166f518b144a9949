/*
 * Keeps one registry of open activities, keyed by each activity's simple class name, so only one
 * instance per class is tracked and a later add of the same class replaces the earlier one. A
 * lazily created singleton owns the map. Activities register through addActivity. One activity is
 * closed by name through finishActivity, or by instance through removeActivity, and both also drop
 * its entry. finishAll and finishAllExceptMain call finish() on tracked activities but leave their
 * entries in the map.
 */
package com.elviro.annetconsultation.util;

import android.app.Activity;

import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.av.activity.AvActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * activity 堆栈管理
 */
public class ActivityStack {
    /**
     * Created on first getInstance call with no locking, and never reset.
     */
    private static ActivityStack instance = null;
    /**
     * Two instances of the same activity class share one key, so registering the second overwrites
     * the first.
     */
    private Map<String, Activity> activities = new HashMap<>();

    /**
     * Hands out the registry map itself, so a caller's changes alter what this class tracks.
     */
    public Map<String, Activity> getActivityMap() {
        return activities;
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            String name = activity.getClass().getSimpleName();
            Logger.logInfo("addActivity ---- " + name);
            putActivity(name, activity);
        }
    }

    private void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /**
     * The entry is removed in both branches, and finish() is called only when the activity is not
     * already finishing. An unknown name does nothing.
     */
    public void finishActivity(String name) {
        Activity activity = activities.get(name);
        if (activity != null) {
            Logger.logInfo("delActivity ---- " + name);
            if (activity.isFinishing()) {
                activities.remove(name);
            } else {
                activity.finish();
                activities.remove(name);
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            String name = activity.getClass().getSimpleName();
            // The identity check matters when a newer instance of the same class has replaced this
            // one under its name: removing the old instance then leaves the newer one running and
            // registered.
            if (activities.get(name) == activity) {
                finishActivity(name);
            }
        }
    }

    /**
     * Entries stay in the map after finishing. They leave only through finishActivity or
     * removeActivity.
     */
    public void finishAll() {
        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 除了主界面，其它页面全部移除
     */
    public void finishAllExceptMain() {
        for (Map.Entry<String, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (activity != null && !activity.isFinishing()) {
                // MainActivity and AvActivity instances are skipped, and every other activity not
                // already finishing is finished. As in finishAll, no entry is removed.
                if (activity instanceof MainActivity) {
                    Logger.logInfo("MainActivity 不移除");
                    //主界面不做处理
                } else if (activity instanceof AvActivity) {
                    Logger.logInfo("AvActivity 不移除");
                } else {
                    activity.finish();
                }
            }
        }
    }

    public Activity getActivity(String activityName) {
        // An empty name is logged and yields null without a lookup.
        if (CommonUtil.isEmpty(activityName)) {
            Logger.logInfo("查找的ActivityName不能为空！");
            return null;
        }
        return activities.get(activityName);
    }
}
