// Stand-in for android-pdfview's OnDrawListener (com.joanzapata.pdfview.listener), which is not
// served: draws over a page once it is rendered; page numbers from 1.
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
