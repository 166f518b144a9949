/*
 * Shows one form row that either accepts input in an EditText or displays text in a TextView, both
 * inflated from view_base_item1. Every constructor runs initView, and setModle then chooses which
 * of the two is visible.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 基础项目item1
 */
public class BaseItemView1 extends LinearLayout {

    private TextView textView;  //显示字
    private EditText editText;  //编辑内容

    public BaseItemView1(Context context) {
        super(context);
        initView(context);
    }

    public BaseItemView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseItemView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root attaches the row's views, so the field lookups must come
        // after this call.
        View view = mInflater.inflate(R.layout.view_base_item1, this);

        textView = (TextView) view.findViewById(R.id.tv_view_base_text);
        editText = (EditText) view.findViewById(R.id.et_view_base_text);

    }

    /**
     * 设置显示内容，只能显示一个
     * @param model 0：输入,1:显示
     */
    public void setModle(int model){
        // Any model other than 0 or 1 leaves both visibilities as they were.
        if (0 == model){
            editText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }else if (1 == model){
            editText.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes only to the TextView, so the value is seen in model 1; the EditText's content is not
     * changed.
     */
    public void setContext(String string){
        textView.setText(string);
    }

}
