// Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), which is not served: the same
// page list as the android-pdf-viewer stand-in, with this library's page-from-1 options.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.joanzapata.pdfview.listener.OnDrawListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

public class PDFView extends com.github.barteksc.pdfviewer.PDFView {
    private OnDrawListener drawListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onPageRendered(Bitmap page, int index) {
        if (drawListener != null) {
            // android-pdfview calls onLayerDrawn while the view draws the page on screen; this
            // stub calls it once for each page it renders, and the listener draws into that page's
            // bitmap.
            drawListener.onLayerDrawn(new Canvas(page), page.getWidth(), page.getHeight(), index + 1);
        }
    }

    public class Configurator extends com.github.barteksc.pdfviewer.PDFView.Configurator {
        private int defaultPage = 1;
        private OnPageChangeListener pageChangeListener;
        private OnDrawListener onDraw;

        Configurator(File file) {
            super(file);
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        @Override
        public Configurator enableSwipe(boolean enable) {
            super.enableSwipe(enable);
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDraw = listener;
            return this;
        }

        @Override
        public void load() {
            drawListener = onDraw;
            super.load();
            final OnPageChangeListener listener = pageChangeListener;
            setOnScrollListener(new OnScrollListener() {
                private int page = -1;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (listener != null && total > 0 && first != page) {
                        page = first;
                        listener.onPageChanged(first + 1, total);
                    }
                }
            });
            jumpTo(defaultPage - 1);
        }
    }
}
