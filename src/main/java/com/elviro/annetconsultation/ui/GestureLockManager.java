/*
 * Stores the current user's gesture-lock state and gesture string in a private preferences file.
 * Each key is prefixed with the user id, so accounts on one device keep separate settings.
 * setLockType and setGesture fill pending fields that save writes in a single edit, while
 * setLockState writes at once. An in-memory verifyEnabled flag also gates isGestureEnabled without
 * touching storage.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.session.SessionCache;

/**
 * 当前用户的手势密码设置。状态：0 未设置，1 已设置未启用，2 已启用。
 * 手势以数字串保存（如 "0147"）。setLockType/setGesture 在 save() 时才写入。
 */
public class GestureLockManager {

    private static GestureLockManager instance;

    private final SharedPreferences preferences;
    /**
     * Pending values live only in memory and are lost if save is not called.
     */
    private int pendingState;
    private String pendingGesture = "";
    /** 手势验证页显示期间关闭，避免重复打开 */
    private boolean verifyEnabled = true;

    private GestureLockManager(Context context) {
        // The application context keeps this singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
    }

    public static synchronized GestureLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new GestureLockManager(context);
        }
        return instance;
    }

    private String key(String name) {
        // The user id is read on every call, so changing SessionCache's user changes which entries
        // are used; user 7's state is stored under "7_state".
        return SessionCache.getUserId() + "_" + name;
    }

    public int getLockState() {
        return preferences.getInt(key("state"), 0);
    }

    public void setLockState(int state) {
        preferences.edit().putInt(key("state"), state).apply();
    }

    public String getPassword() {
        return preferences.getString(key("gesture"), "");
    }

    public boolean hasGesturePassword() {
        return !getPassword().isEmpty();
    }

    public boolean isGestureEnabled() {
        // Both must hold: the stored state is 2 and verification is not suspended.
        return verifyEnabled && getLockState() == 2;
    }

    public void setVerifyEnabled(boolean enabled) {
        verifyEnabled = enabled;
    }

    public void markBackground() {
        // Turns verification back on whatever its previous value was.
        verifyEnabled = true;
    }

    public void setLockType(int state) {
        pendingState = state;
    }

    public void setGesture(String gesture) {
        pendingGesture = gesture;
    }

    public void save() {
        // Writes both pending values even if only one was set; a gesture that was never set is
        // saved as an empty string.
        preferences.edit().putInt(key("state"), pendingState).putString(key("gesture"), pendingGesture).apply();
    }

    /**
     * 放弃未保存的设置
     */
    public void clear() {
        pendingState = 0;
        pendingGesture = "";
    }

    /**
     * 删除已保存的手势，状态回到未设置
     */
    public void clearGesture() {
        clear();
        preferences.edit().remove(key("state")).remove(key("gesture")).apply();
    }
}
