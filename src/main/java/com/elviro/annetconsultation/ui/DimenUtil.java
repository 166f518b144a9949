/*
 * Converts a dp value to pixels using the context's display metrics and returns the unrounded
 * float, so callers keep the fractional part.
 */
package com.elviro.annetconsultation.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp 换算为未取整的像素值
 */
public class DimenUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
