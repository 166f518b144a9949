/*
 * Shows a local PDF named by the filePath and show_title intent extras, using PDFView. onCreate
 * binds views and then reads the intent. loadPdf sets vertical swiping, double-tap, annotation
 * rendering and a scroll handle, and 300 ms later shows or hides the menu button depending on
 * whether a table of contents exists. The first menu tap that finds contents builds a popup
 * listing top-level bookmarks with their direct children. Later taps toggle that popup, and
 * picking an entry jumps to its page.
 */
package com.elviro.annetconsultation.activity.pdf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 显示 Activity
 */

public class PdfActivity extends MVPBaseActivity<PdfActivityView, Object> implements PdfActivityView {
    private PDFView pdfView;
    private ImageView backButton;
    private TextView titleView;
    private View menuView;
    private View topView;
    /**
     * Created on the first menu tap that finds contents and reused afterwards, so its entries
     * reflect the contents at that time.
     */
    private ListPopupWindow tocPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        // Views must be bound before reading the intent, since readIntent writes titleView and
        // loadPdf uses pdfView and menuView.
        bindViews();
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.logInfo("intent == null");
        } else {
            String title = intent.getStringExtra("show_title");
            // An empty or missing title leaves the layout's own title text in place.
            if (!CommonUtil.isEmpty(title)) {
                titleView.setText(title);
            }
            String filePath = intent.getStringExtra("filePath");
            if (CommonUtil.isEmpty(filePath)) {
                Logger.logInfo("StringUtil.StringisEmpty(filePath)");
            } else {
                File file = new File(filePath);
                // A path to a file that does not exist loads nothing and logs nothing.
                if (file.exists()) {
                    loadPdf(file);
                }
            }
        }
    }

    private void loadPdf(File path) {
        if (path != null) {
            if (path.exists()) {
                // Load failures are only logged, and the screen stays open.
                pdfView.fromFile(path)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .onError(throwable -> Logger.logInfo(throwable.getMessage()))
                        .enableAnnotationRendering(true)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .load();
                // The contents are read 300 ms after load() is called, and what exists at that
                // moment decides whether the menu appears. INVISIBLE keeps the button's layout
                // space.
                pdfView.postDelayed(() -> {
                    List<PdfDocument.Bookmark> tableOfContents = pdfView.getTableOfContents();
                    if (tableOfContents != null && tableOfContents.size() > 0) {
                        menuView.setVisibility(View.VISIBLE);
                    } else {
                        menuView.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            } else {
                Logger.logInfo("该PDF不存在");

            }
        }
    }

    private void bindViews() {
        pdfView = findViewById(R.id.pdfView);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(v -> finish());
        titleView = findViewById(R.id.tv_title);
        menuView = findViewById(R.id.tv_menu);
        menuView.setOnClickListener(v -> showToc(v));
        topView = findViewById(R.id.top_view);
    }

    private void showToc(View view) {
        if (tocPopup == null) {
            // If no contents exist yet, the method returns before creating the popup, so a later
            // tap checks again.
            List<PdfDocument.Bookmark> tableOfContents = pdfView.getTableOfContents();
            if (tableOfContents == null || tableOfContents.size() <= 0) {
                ToastUtil.showToast("当前PDF没有目录");
                return;
            }
            List<PdfDocument.Bookmark> menus = new ArrayList<>();
            // Flattens only one level, so grandchildren are left out. For chapter A with children
            // A1 and A2 followed by chapter B, the list is A, A1, A2, B.
            for (PdfDocument.Bookmark table : tableOfContents) {
                menus.add(table);
                List<PdfDocument.Bookmark> childList = table.getChildren();
                if (childList != null && childList.size() > 0) {
                    menus.addAll(childList);
                }
            }
            // menuNames shares its indices with menus, so a clicked position maps straight to its
            // bookmark.
            String[] menuNames = new String[menus.size()];
            for (int i = 0; i < menus.size(); i++) {
                menuNames[i] = menus.get(i).getTitle();
            }
            tocPopup = new ListPopupWindow(this);

            tocPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.white)));
            tocPopup.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuNames));
            tocPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tocPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            tocPopup.setOnItemClickListener((parent, view1, position, id) -> {
                if (menus.size() > 0 && position <= menus.size()) {
                    PdfDocument.Bookmark tocItem = menus.get(position);
                    if (tocItem != null) {
                        // The bookmark's page index is narrowed to int for jumpTo.
                        pdfView.jumpTo((int) tocItem.getPageIdx());
                        tocPopup.dismiss();
                    }
                }

            });
            tocPopup.setAnchorView(topView);
            // Modal makes the popup take focus and outside touches while it is open.
            tocPopup.setModal(true);
        }
        // Each tap toggles the popup: it shows when hidden and dismisses when already showing.
        if (tocPopup != null && !tocPopup.isShowing()) {
            tocPopup.show();
        } else if (tocPopup != null && tocPopup.isShowing()) {
            tocPopup.dismiss();
        }
    }
}
