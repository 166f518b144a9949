/*
 * Wraps any tag view in a FrameLayout that implements Checkable, so the checked state lives in the
 * container and reaches the child's drawables. wrap builds the container around a view and unwrap
 * gets the view back. setChecked changes the flag and refreshes the drawable state, which
 * onCreateDrawableState extends with state_checked.
 */
package com.elviro.annetconsultation.view.tagview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.elviro.annetconsultation.ui.DialogUtil;

/**
 * 可选中的标签外层容器
 */
public class CheckableTagLayout extends FrameLayout implements Checkable {
    private boolean checked;
    private final static   int[] CHECKED_STATE_SET = { android.R.attr.state_checked } ;

    public CheckableTagLayout(Context context) {
        super(context);
    }

    /**
     * Returns the first child for a wrapped view and the view itself otherwise, so callers can
     * pass either form.
     */
    public static View unwrap(View view){
        if(view== null){
            throw  new IllegalArgumentException("view can not be null .");
        }
        if (view instanceof CheckableTagLayout) {
            return ((CheckableTagLayout)view).getChildAt(0);
        }
        return view;

    }

    /**
     * 将一个普通的子视图外面套上此可选容器
     *
     * @param context context
     * @param view    需要添加的子视图
     * @return 可选容器
     */
    public static CheckableTagLayout wrap(Context context, View view) {

        if(view== null){
            throw  new IllegalArgumentException("view can not be null .");
        }

        // The child copies this container's drawable state, so its state-list drawables react to
        // setChecked on the container.
        view.setDuplicateParentStateEnabled(true);
        CheckableTagLayout mCheckableTagLayout = new CheckableTagLayout(context);
        if (view.getLayoutParams() != null) {
            // The child's params are reused for the container, so size and margins set on the tag
            // apply to the wrapper. Without them the wrapper wraps content with 4dp margins on
            // every side.
            mCheckableTagLayout.setLayoutParams(view.getLayoutParams()) ;
        } else {
            MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int paddingLR=  DialogUtil.dpToPx(context , 4);
            marginLayoutParams.setMargins(paddingLR,paddingLR,paddingLR,paddingLR);

            mCheckableTagLayout.setLayoutParams(marginLayoutParams);
        }
        mCheckableTagLayout.addView(view);
        return mCheckableTagLayout;
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to append state_checked to
        // the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state, so repeated calls with the same value
        // do no work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);

    }
}
