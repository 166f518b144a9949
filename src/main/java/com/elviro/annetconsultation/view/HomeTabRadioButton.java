/*
 * Builds a vertical tab entirely in code: a 24dp icon with an 8dp red dot in its top-end corner,
 * above an 11sp label. setChecked tints the icon and label with the checked color and hides the
 * dot. Unchecking takes two calls: setImage clears the tint and the selected state, and setText
 * restores the grey label. setNewMessage shows the dot for a positive count.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页底部tab按钮：图标、文字和新消息红点；选中时图标和文字变为主题色
 */
public class HomeTabRadioButton extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#888888");
    private static final int COLOR_CHECKED = Color.parseColor("#00AAEE");

    private final ImageView imageView;
    private final TextView textView;
    private final ImageView newMessageView;

    public HomeTabRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts dp to px through density. For example, density 3 gives a 72px icon and a 24px
        // dot.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout iconLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        int iconSize = (int) (24 * density);
        iconLayout.addView(imageView, new FrameLayout.LayoutParams(iconSize, iconSize));
        newMessageView = new ImageView(context);
        // The dot is a red oval GradientDrawable, so no image resource is needed.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        newMessageView.setImageDrawable(dot);
        newMessageView.setVisibility(GONE);
        int dotSize = (int) (8 * density);
        iconLayout.addView(newMessageView, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        addView(iconLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // setTextSize(float) takes sp units.
        textView.setTextSize(11);
        textView.setTextColor(COLOR_NORMAL);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
        imageView.clearColorFilter();
        setSelected(false);
    }

    public void setText(String text) {
        textView.setText(text);
        textView.setTextColor(COLOR_NORMAL);
    }

    /**
     * @param index 被选中的tab序号（仅供调用方区分，-1为首页）
     */
    public void setChecked(int index) {
        // index is never read; the checked look is applied whatever its value.
        setSelected(true);
        imageView.setColorFilter(COLOR_CHECKED);
        textView.setTextColor(COLOR_CHECKED);
        // Checking the tab hides the dot even if messages are pending; setNewMessage has to be
        // called again to show it.
        newMessageView.setVisibility(GONE);
    }

    public void setNewMessage(int count) {
        // A zero or negative count hides the dot.
        newMessageView.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
