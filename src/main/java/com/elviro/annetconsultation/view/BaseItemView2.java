/*
 * Inflates the view_base_item2 layout into this LinearLayout from every constructor and keeps no
 * references to its children, so the row is fixed content with no setters.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 基础项目item2
 */
public class BaseItemView2 extends LinearLayout {


    public BaseItemView2(Context context) {
        super(context);
        initView(context);
    }

    public BaseItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With this as root, the inflated views are added as children right away.
        mInflater.inflate(R.layout.view_base_item2, this);
    }

}
