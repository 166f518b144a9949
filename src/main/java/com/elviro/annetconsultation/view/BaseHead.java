/*
 * Builds a title bar by inflating the base_head layout into this LinearLayout and keeping its back
 * icon, title text and right icon views. Callers change the back icon and title through the two
 * setters, and the right icon starts hidden.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 基础头部
 */
public class BaseHead extends LinearLayout {

    private ImageView backIcon;
    private TextView titleView;
    private ImageView rightIcon;

    public BaseHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as root attaches the inflated views at once, so the returned view is this
        // layout and the lookups below search its children.
        View view = mInflater.inflate(R.layout.base_head, this);

        backIcon = (ImageView) view.findViewById(R.id.iv_basehead_back);
        titleView = (TextView) view.findViewById(R.id.tv_basehead_title);
        rightIcon = (ImageView) view.findViewById(R.id.iv_basehead_right);

        rightIcon.setVisibility(View.INVISIBLE);
    }

    public void setBackIcon(int resourceId) {
        backIcon.setImageResource(resourceId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
