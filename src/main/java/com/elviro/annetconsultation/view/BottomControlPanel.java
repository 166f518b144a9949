/*
 * Runs a bottom tab bar whose buttons come from the inflated XML children. onFinishInflate looks
 * up the five buttons and puts four of them, all but home, into tabButtons, whose indexes
 * setSelected and setNewMessage use. updateTabs resets each button's icon and text and attaches
 * this panel as click listener, so it must run before clicks reach onClick. onClick then resets
 * the tabs, marks the clicked one and reports a tab id to the registered listener. On the first
 * layout the four list buttons get equal widths.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class BottomControlPanel extends RelativeLayout implements
        View.OnClickListener{
    /**
     * 接口
     */
    public interface OnTabSelectedListener {
        /**
         * 切换Tab
         */
        public void onTabSelected(int checkedId);
    }

    private Context context;

    private HomeTabRadioButton holomedicalButton = null;
    private HomeTabRadioButton homeButton = null;
    private HomeTabRadioButton messageButton = null;
    private HomeTabRadioButton contactsButton = null;
    private HomeTabRadioButton findingButton = null;
    private int backgroundColor = Color.rgb(243, 243, 243);
    private OnTabSelectedListener callback = null;
    /**
     * Holds holomedical, message, contacts and finding at indexes 0 to 3; the home button is not
     * in it.
     */
    private List<HomeTabRadioButton> tabButtons= new ArrayList<>();

    /**
     * Limits the width pass in onLayout to the first layout.
     */
    private boolean firstLayout = true;

    public BottomControlPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BottomControlPanel(Context context) {
        this(context, null);
        this.context=context;
    }

    public BottomControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 初始化控件
        homeButton = (HomeTabRadioButton) findViewById(R.id.btn_home);
        holomedicalButton = (HomeTabRadioButton) findViewById(R.id.btn_holomedical);
        messageButton = (HomeTabRadioButton) findViewById(R.id.btn_message);
        contactsButton = (HomeTabRadioButton) findViewById(R.id.btn_contacts);
        findingButton = (HomeTabRadioButton) findViewById(R.id.btn_finding);

        // The add order sets the indexes used by setSelected, setNewMessage and layoutTabs.
        this.tabButtons.add(holomedicalButton);
        this.tabButtons.add(messageButton);
        this.tabButtons.add(contactsButton);
        this.tabButtons.add(findingButton);
    }

    /**
     * 刷新tab
     */
    public void updateTabs(Boolean isAutoSelect) {
        if (homeButton != null) {
            homeButton.setImage(R.drawable.annet_tab_home_line);
            homeButton.setText(CommonUtil.getStringRes(R.string.main_holo_home));
        }
        if (holomedicalButton != null) {
            holomedicalButton.setImage(R.drawable.annet_tab_floder);
            holomedicalButton
                    .setText(CommonUtil.getStringRes(R.string.main_holo_medicals));
        }
        if (messageButton != null) {
            messageButton.setImage(R.drawable.annet_tab_msg);
            messageButton.setText(CommonUtil.getStringRes(R.string.main_news));
        }
        if (contactsButton != null) {
            contactsButton.setImage(R.drawable.annet_tab_contacts);
            contactsButton.setText(CommonUtil.getStringRes(R.string.main_contacts));
        }
        if (findingButton != null) {
            findingButton.setImage(R.drawable.annet_tab_found);
            findingButton.setText(CommonUtil.getStringRes(R.string.main_findings));
        }
        // Listeners are attached here rather than at inflation, so taps do nothing until
        // updateTabs has run once.
        setClickListeners();

        if (isAutoSelect){
            this.selectHolomedical();
        }
    }

    private void setClickListeners() {
        // Every direct child gets this listener, not only the tab buttons.
        int cnt = getChildCount();
        for (int index = 0; index < cnt; index++) {
            View child = getChildAt(index);
            if (child != null) {
                child.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int lastCheckId = -1;
        // Each button's icon and text are reset first, before the clicked button alone gets
        // setChecked.
        updateTabs(false);
        // The id sent to the listener is -1 for home and for unknown views, otherwise 0, 1, 2 or
        // 4; finding reports 4 although its list index is 3.
        switch (v.getId()) {
            case R.id.btn_home:
                homeButton.setChecked(-1);
                break;
            case R.id.btn_holomedical:
                holomedicalButton.setChecked(0);
                lastCheckId =0;
                break;
            case R.id.btn_message:
                messageButton.setChecked(1);
                lastCheckId =1;
                break;
            case R.id.btn_contacts:
                contactsButton.setChecked(2);
                lastCheckId =2;
                break;
            case R.id.btn_finding:
                findingButton.setChecked(4);
                lastCheckId =4;
                break;
            default:
                break;
        }

        if (callback != null) {
            callback.onTabSelected(lastCheckId);
        }
    }

    public void setBottomCallback(OnTabSelectedListener callback){
        this.callback = callback;
    }

    public void setSelected(int index){
        // index must be 0 to 3 or ArrayList.get throws; performClick reaches onClick only once
        // updateTabs has set the listeners.
        HomeTabRadioButton radioButton = this.tabButtons.get(index);
        radioButton.performClick();
    }

    public void setNewMessage(int index){
        // Uses the same 0 to 3 indexes as setSelected.
        HomeTabRadioButton homeTabRadioButton = this.tabButtons.get(index);
        homeTabRadioButton.setNewMessage(1);
    }


    public void selectHolomedical() {
        if (holomedicalButton != null) {
            holomedicalButton.setChecked(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // setLayoutParams in layoutTabs requests another layout, and the flag keeps that pass from
        // resizing again.
        if (firstLayout) {
            layoutTabs(getLeft(), getTop(), getRight(), getBottom());
            firstLayout = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void layoutTabs(int l, int t, int r, int b) {
        int cnt = this.tabButtons.size();
        // Returning on an empty list avoids dividing by zero.
        if (cnt == 0) {
            return;
        }

        int pLeft = getPaddingLeft();
        int pRight = getPaddingRight();
        int height = b - t;

        // Example: a 1080 px wide panel with 20 px padding on each side gives (1080 - 40) / 4 =
        // 260 px per button; home keeps its own width.
        int buttonWidth = (r - l - pLeft - pRight) / cnt;
        for (int index = 0; index < cnt; index++) {
            LayoutParams layoutParams = (LayoutParams)this.tabButtons.get(index).getLayoutParams();
            layoutParams.width = buttonWidth;
            this.tabButtons.get(index).setLayoutParams(layoutParams);
        }
    }
}
