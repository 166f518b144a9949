/*
 * Shows a full-width popup with a delete and a cancel action over a semi-transparent dark
 * background. Cancel dismisses the popup itself, while delete only calls the caller's listener,
 * which decides whether to dismiss. Releasing a touch above the inner ll_pop_layout block also
 * dismisses the popup.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

public class DeleteImagePopup extends PopupWindow {
    private View contentView;
    private TextView deleteButton, cancelButton;

    public DeleteImagePopup(Activity context, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_record_delete_image, null);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_record_image_delete);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_record_delete_image_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Delete does not dismiss the popup here; the caller's listener must call dismiss if it
        // wants the popup closed.
        deleteButton.setOnClickListener(listener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Semi-transparent black background
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // Dismiss when a touch is released above the popup content
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // getTop and event.getY are both relative to contentView. If the block starts at
                // 900, a release at y=400 dismisses and a release at y=1000 does not.
                int height = contentView.findViewById(R.id.ll_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN on, which is what lets the
                // matching ACTION_UP reach this listener.
                return true;
            }
        });
    }

}
