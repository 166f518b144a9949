// Stand-in for android-pdf-viewer's DefaultScrollHandle (com.github.barteksc.pdfviewer.scroll):
// the served library is built on AndroidX. Asking for it turns on the page list's fast-scroll thumb.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
