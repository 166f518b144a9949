// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): the served one is
// built on AndroidX, which this app's support library can't run beside. A platform list of the
// document's pages, each drawn to the list's width by PDFBox (the served org.apache.pdfbox; the
// served pdfium-android's native library exists only for Android), off screen on the JVM's own
// graphics and copied into the page's bitmap; the outline comes back as pdfium's bookmarks.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends ListView {
    private PDDocument document;
    private PDFRenderer renderer;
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
        return document == null ? 0 : document.getNumberOfPages();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
        if (document != null && document.getDocumentCatalog().getDocumentOutline() != null) {
            addBookmarks(document.getDocumentCatalog().getDocumentOutline(), bookmarks);
        }
        return bookmarks;
    }

    /** pdfium's bookmarks are filled by its native code: their title and page are set here the same way. */
    private void addBookmarks(PDOutlineNode node, List<PdfDocument.Bookmark> bookmarks) {
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            try {
                Field title = PdfDocument.Bookmark.class.getDeclaredField("title");
                Field page = PdfDocument.Bookmark.class.getDeclaredField("pageIdx");
                title.setAccessible(true);
                page.setAccessible(true);
                title.set(bookmark, item.getTitle());
                page.setLong(bookmark, Math.max(0, document.getPages().indexOf(item.findDestinationPage(document))));
            } catch (IOException | ReflectiveOperationException e) {
                continue;
            }
            addBookmarks(item, bookmark.getChildren());
            bookmarks.add(bookmark);
        }
    }

    /** Called with each page's picture once drawn; page from 0. */
    protected void onPageRendered(Bitmap page, int index) {
    }

    private void open(File file, OnErrorListener onError) {
        try {
            if (document != null) {
                document.close();
            }
            System.setProperty("java.awt.headless", "true");
            document = Loader.loadPDF(file);
            renderer = new PDFRenderer(document);
            renderer.setAnnotationsFilter(annotation -> annotations);
        } catch (Exception e) {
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
                int width = Math.max(1, parent.getWidth());
                try {
                    BufferedImage image = renderer.renderImage(position,
                            width / Math.max(1f, document.getPage(position).getCropBox().getWidth()), ImageType.RGB);
                    int w = image.getWidth();
                    int h = image.getHeight();
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
                    onPageRendered(bitmap, position);
                    view.setImageBitmap(bitmap);
                } catch (IOException e) {
                    view.setImageBitmap(null);
                }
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
            // The flag is ignored, while the library's PDFView stops page swiping when given
            // false.
            return this;
        }

        /** Pages always run top to bottom. */
        public Configurator swipeHorizontal(boolean horizontal) {
            // The flag is ignored, while in the library true lays the pages out side by side and
            // scrolls them left to right.
            return this;
        }

        /** The list has no double-tap zoom. */
        public Configurator enableDoubletap(boolean enable) {
            // The flag is ignored, while the library zooms on a double tap unless given false.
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
            // The library adds the handle as a draggable view beside the pages, but here only the
            // list's fast-scroll thumb is switched on and the handle itself goes unused.
            setFastScrollEnabled(handle != null);
            return this;
        }

        public void load() {
            // The file is opened on the calling thread and each page is drawn in getView as it
            // scrolls in, whereas the library decodes in a background task and reports errors
            // afterwards.
            open(file, onError);
        }
    }
}
