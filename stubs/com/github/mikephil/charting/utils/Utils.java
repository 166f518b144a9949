// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils), which is not served.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public final class Utils {
    /** The number with the given count of decimals, its thousands grouped when asked. */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(number);
    }
}
