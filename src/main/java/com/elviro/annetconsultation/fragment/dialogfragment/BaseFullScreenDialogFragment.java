/*
 * A base DialogFragment that drops the title and, once the dialog is showing, makes its window
 * fill the screen over a solid background.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 全屏显示的对话框碎片：无标题、透明背景、宽高铺满窗口
 */
public class BaseFullScreenDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created; theme 0 keeps the default theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so the window is
        // touched only when it exists.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // 0xFFFFFFFF is opaque white, with an alpha byte of FF.
            window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            // Done in onStart because the dialog's window is available by then.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
