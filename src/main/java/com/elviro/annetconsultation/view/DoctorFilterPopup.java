/*
 * Shows a full-width doctor filter popup whose eight clickable views all report to the one
 * listener the caller passes in. The listener tells them apart by view id and does all filter
 * handling, including closing after confirm. The popup itself only sets up size, focus, animation
 * and a dimmed background, and it dismisses when a touch is released above ll_pop_layout.
 * findChildView lets the caller reach any view in the inflated layout to read or change its state.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.FilterDoctorBean;
import com.elviro.annetconsultationszxyyl.R;

public class DoctorFilterPopup extends PopupWindow {
    private View contentView;
    private TextView directorView, secondDirectorView, indicationsDirectorView, okView, noLimitView;
    /**
     * Rows for region, department and professional choices. They are clickable containers that
     * share the same listener as the text options.
     */
    private LinearLayout regionLayout, departmentLayout, professionalLayout;

    public DoctorFilterPopup(Activity context, FilterDoctorBean doctorBean, View.OnClickListener listener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_doctor_filter, null);
        noLimitView = (TextView) contentView.findViewById(R.id.tv_filter_doctor_no_limit);
        directorView = (TextView) contentView.findViewById(R.id.tv_filter_doctor_director);
        secondDirectorView = (TextView) contentView.findViewById(R.id.tv_filter_doctor_second_director);
        indicationsDirectorView = (TextView) contentView.findViewById(R.id.tv_filter_doctor_indications_director);
        okView = (TextView) contentView.findViewById(R.id.tv_filter_doctor_ok);
        regionLayout = (LinearLayout) contentView.findViewById(R.id.ll_docotr_union_region);
        departmentLayout = (LinearLayout) contentView.findViewById(R.id.ll_docotr_union_department);
        professionalLayout = (LinearLayout) contentView.findViewById(R.id.ll_docotr_union_professional);

        // All eight views share this listener, so its onClick must switch on v.getId(). Nothing
        // here dismisses the popup after the ok action.
        okView.setOnClickListener(listener);
        noLimitView.setOnClickListener(listener);
        directorView.setOnClickListener(listener);
        secondDirectorView.setOnClickListener(listener);
        indicationsDirectorView.setOnClickListener(listener);
        regionLayout.setOnClickListener(listener);
        departmentLayout.setOnClickListener(listener);
        professionalLayout.setOnClickListener(listener);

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

                // Both positions are in contentView coordinates: a release above the top of
                // ll_pop_layout, such as y=300 with a top of 800, dismisses the popup.
                int height = contentView.findViewById(R.id.ll_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming from ACTION_DOWN on is what makes the later ACTION_UP arrive here.
                return true;
            }
        });
    }

    /**
     * Searches only the inflated popup content and returns null when the id is not in that layout.
     */
    public View findChildView(int viewId) {
        return contentView.findViewById(viewId);
    }


}
