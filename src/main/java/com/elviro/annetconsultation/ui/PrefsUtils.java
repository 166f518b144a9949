/*
 * Opens a named private SharedPreferences file, either as the preferences object or as a new
 * editor. Each call overwrites both static fields with the latest file opened. Changes made
 * through a returned editor take effect only after the caller commits or applies it.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharePreferences工具类
 */

public class PrefsUtils {
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefsEditor;

    /**
     * 获取sharePreferences的editor对象
     */
    public static SharedPreferences.Editor getEditor(Context context, String name) {
        // A fresh editor is created on every call, so edits from two calls are batched separately.
        sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefsEditor = sharedPrefs.edit();
        return prefsEditor;
    }

    /**
     * 获取sharePreferences
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        sharedPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPrefs;
    }

}
