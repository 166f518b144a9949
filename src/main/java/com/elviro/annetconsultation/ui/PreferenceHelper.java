/*
 * Holds one SharedPreferences handle behind a lazily created singleton. init must run before any
 * read or write, because every method uses the handle, and a later init call points all following
 * calls at another file. Writes use apply, so they return before the data reaches disk.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 单例的 SharedPreferences 读写，init 指定文件名。
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    private SharedPreferences preferences;

    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    public void init(Context context, String name) {
        // The last init call wins; nothing stops a second call from replacing the handle.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, including Double and null, is stored as text: 2.5 as a Double
            // becomes "2.5", and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
