// Stand-in for android-pdf-viewer's OnErrorListener (com.github.barteksc.pdfviewer.listener): the
// served library is built on AndroidX, which this app's support library can't run beside.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
