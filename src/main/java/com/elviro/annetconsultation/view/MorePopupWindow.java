/*
 * Inflates a bottom menu layout and shows it as a full-width, focusable popup over a translucent
 * dark background. The remark button and the action button share the caller's listener, which must
 * tell them apart by view id; cancel only dismisses the popup. getActionLayout and getActionButton
 * let the caller change the action row or button after construction.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 底部“更多”菜单：修改备注、删除/确认操作、取消。点击事件交给调用方
 */
public class MorePopupWindow extends PopupWindow {

    private final LinearLayout actionLayout;
    private final Button actionButton;

    public MorePopupWindow(Activity context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the root's layout params, so the popup's width and
        // height are set explicitly below.
        View contentView = inflater.inflate(R.layout.popup_window_more, null);
        actionLayout = (LinearLayout) contentView.findViewById(R.id.ll_more_action);
        actionButton = (Button) contentView.findViewById(R.id.btn_delete_friend);
        contentView.findViewById(R.id.btn_modify_friend_remark).setOnClickListener(listener);
        actionButton.setOnClickListener(listener);
        contentView.findViewById(R.id.btn_more_cancel).setOnClickListener(v -> dismiss());

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with the background drawable, lets the back key and touches
        // outside the content dismiss the popup.
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    public LinearLayout getActionLayout() {
        return actionLayout;
    }

    public Button getActionButton() {
        return actionButton;
    }
}
