/*
 * A vertical LinearLayout, built in code, with a title above a wrapping FlexboxLayout of option
 * chips that behave as a single choice. setConditions adds one TextView per string, tags each one
 * with its index in optionViews, and selects the first option of each batch. onOptionClick reads
 * the tag, restyles the previous selection as unselected and the new one as selected, and stores
 * the index. getSelectViewIndex returns -1 until options exist.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择条件控件
 */
public class SelectionConditionView extends LinearLayout {

    private TextView titleView;
    private FlexboxLayout flexLayout;
    /**
     * The list order matches the tags, so a tag is a direct index into this list.
     */
    private List<TextView> optionViews = new ArrayList<>();
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedIndex = -1;

    public SelectionConditionView(Context context) {
        super(context);
        initView(context);
    }

    public SelectionConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectionConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The same 8 dp spacing pads the title's sides and the top of the option area.
        int space = DialogUtil.dpToPx(8);
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(space, 0, space, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.holomedical_tab_consultation));
        titleView.setTextSize(12);

        flexLayout = new FlexboxLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flexLayout.setLayoutParams(layoutParams);
        flexLayout.setPadding(0, space, 0, 0);
        flexLayout.setAlignContent(AlignContent.FLEX_START);
        flexLayout.setAlignItems(AlignItems.CENTER);
        flexLayout.setFlexDirection(FlexDirection.ROW);
        flexLayout.setFlexWrap(FlexWrap.WRAP);
        flexLayout.setJustifyContent(JustifyContent.FLEX_START);
        flexLayout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_BEGINNING | FlexboxLayout.SHOW_DIVIDER_MIDDLE);

        setOrientation(LinearLayout.VERTICAL);
        addView(titleView);
        addView(flexLayout);
    }

    private TextView createOptionView() {
        int paddingVertical = DialogUtil.dpToPx(8);
        int paddingHorizontal = DialogUtil.dpToPx(12);
        TextView view = new TextView(getContext());
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        view.setTextSize(14);
        // Every option starts unselected; setConditions or a click applies the selected style
        // later.
        updateOptionStyle(view, false);
        return view;
    }

    /**
     * A null view is ignored; a selected option gets the select drawable with white text, and any
     * other option gets the unselected drawable with gray text.
     */
    private void updateOptionStyle(TextView view, boolean isSelect) {
        if (view != null) {
            if (isSelect) {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_search_criteria_select));
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_search_criteria_unselect));
                view.setTextColor(ContextCompat.getColor(getContext(), R.color.common_font_gray));
            }
        }
    }

    /**
     * Appends options to any already present. Each option's tag is its position in optionViews, which
     * onOptionClick uses as an index into optionViews.
     */
    public void setConditions(List<String> conditions){
        if (conditions == null) {
            return;
        }
        int space = DialogUtil.dpToPx(8);
        for (int i = 0; i < conditions.size(); i++) {
            String item = conditions.get(i);
            TextView optionView = createOptionView();
            // The tag is the list size before the add, i.e. the position this view is about to
            // take: with two existing options, a new batch is tagged 2, 3, and so on.
            optionView.setTag(optionViews.size());
            optionView.setText(item);
            optionView.setOnClickListener(view -> onOptionClick(view));
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // Each chip gets an 8 dp margin on every side.
            params.setMargins(space, space, space, space);
            flexLayout.addView(optionView, params);

            optionViews.add(optionView);
            // 默认选中第一项
            if (i == 0) {
                onOptionClick(optionView);
            }
        }
        requestLayout();
        invalidate();
    }

    private void onOptionClick(View view) {
        // Clicking the option that is already selected does nothing, so an option cannot be
        // deselected.
        int index = (int) view.getTag();
        if (index != selectedIndex) {
            // Only an existing previous selection is restyled back to unselected.
            if (selectedIndex != -1) {
                View selectView = optionViews.get(selectedIndex);
                updateOptionStyle((TextView)selectView, false);
            }
            selectedIndex = index;
            updateOptionStyle(optionViews.get(selectedIndex), true);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    /**
     * The index counts across every option appended so far, not just the latest batch.
     */
    public int getSelectViewIndex(){
        return selectedIndex;
    }
}
