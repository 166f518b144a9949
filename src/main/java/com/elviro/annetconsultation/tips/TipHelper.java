/*
 * Shows a system alert with the given text and an OK button that only closes it.
 */
package com.elviro.annetconsultation.tips;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 提示框：显示一条提示，点确定关闭
 */
public class TipHelper {

    public static void showTip(Activity activity, String tip) {
        new AlertDialog.Builder(activity).setMessage(tip).setPositiveButton(android.R.string.ok, null).show();
    }
}
