/*
 * Callback that receives the rand code image as a Drawable to display.
 */
package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

public interface RandCodeListener {
    void onShowRandCode(Drawable drawable);
}
