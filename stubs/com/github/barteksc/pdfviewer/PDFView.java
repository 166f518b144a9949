// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): the served one is
// built on AndroidX, which this app's support library can't run beside. A platform list of the
// document's pages, each drawn to the list's width by pdfium (the served pdfium-android).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PDFView extends ListView {
    private PdfiumCore core;
    private PdfDocument document;
    private boolean annotations;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Page index from 0. */
    public void jumpTo(int page) {
        setSelection(page);
    }

    public int getPageCount() {
        return document == null ? 0 : core.getPageCount(document);
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return document == null ? Collections.<PdfDocument.Bookmark>emptyList() : core.getTableOfContents(document);
    }

    /** Called with each page's picture once drawn; page from 0. */
    protected void onPageRendered(Bitmap page, int index) {
    }

    private void open(File file, OnErrorListener onError) {
        try {
            if (core == null) {
                core = new PdfiumCore(getContext());
            }
            if (document != null) {
                core.closeDocument(document);
            }
            document = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception | LinkageError e) { // LinkageError: pdfium's native library is missing
            document = null;
            if (onError != null) {
                onError.onError(e);
            }
        }
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return getPageCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                view.setAdjustViewBounds(true);
                core.openPage(document, position);
                int width = Math.max(1, parent.getWidth());
                int height = Math.max(1, width * core.getPageHeightPoint(document, position)
                        / Math.max(1, core.getPageWidthPoint(document, position)));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                core.renderPageBitmap(document, bitmap, position, 0, 0, width, height, annotations);
                onPageRendered(bitmap, position);
                view.setImageBitmap(bitmap);
                return view;
            }
        });
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onError;

        protected Configurator(File file) {
            this.file = file;
        }

        /** A list of pages always scrolls; nothing to set. */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /** Pages always run top to bottom. */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /** The list has no double-tap zoom. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotations = enable;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            setFastScrollEnabled(handle != null);
            return this;
        }

        public void load() {
            open(file, onError);
        }
    }
}
