/*
 * Builds a full-width, focusable popup of record actions. The edit, discuss, delete and
 * start-consultation items all share one caller-supplied click listener, so the caller must tell
 * them apart by view id. Only the cancel item is handled here, and it just closes the popup.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 病历“更多”菜单：编辑、讨论、删除、发起会诊、取消。点击事件交给调用方
 */
public class RecordMenuPopup extends PopupWindow {

    public RecordMenuPopup(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the layout's own root layout params are not applied; the popup's size
        // comes from the setWidth and setHeight calls below instead.
        View contentView = inflater.inflate(R.layout.popup_window_record_menu, null);
        contentView.findViewById(R.id.tv_record_edit).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_record_discuss).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_record_delete).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_record_start_consultation).setOnClickListener(listener);
        // Cancel never reaches the caller's listener, so the caller sees only the four action ids.
        contentView.findViewById(R.id.tv_record_menu_cancel).setOnClickListener(v -> dismiss());

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // The ARGB value 0xb0000000 is black with alpha 0xb0 (176 of 255), so what lies behind the
        // popup shows through dimmed.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }
}
