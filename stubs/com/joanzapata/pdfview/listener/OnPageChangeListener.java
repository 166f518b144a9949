// Stand-in for android-pdfview's OnPageChangeListener (com.joanzapata.pdfview.listener), which is
// not served: page numbers from 1.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
