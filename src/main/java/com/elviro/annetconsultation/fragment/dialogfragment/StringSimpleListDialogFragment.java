/*
 * Shows a list of strings in the base list dialog and hands a tapped string, plus the position
 * value given to setData, to the host activity if it implements OnStringSelectedListener. setData
 * must run before the base class calls loadData, which turns off refresh and pushes the stored
 * title, span count and items into the views.
 */
package com.elviro.annetconsultation.fragment.dialogfragment;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.util.ArrayList;

public class StringSimpleListDialogFragment extends BaseSimpleListDialogFragment<String> {

    @Override
    protected void bindItem(TextView view, String item) {
        setItemText(view,item);
    }

    @Override
    protected void onItemClick(String bean) {
        notifySelected(bean);
    }

    public static StringSimpleListDialogFragment newInstance() {
        return new StringSimpleListDialogFragment();
    }


    @Override
    protected void loadData() {
        setRefreshEnabled(false);
        updateViews();
    }

    private String title = "";
    private ArrayList<String> items;
    private int spanCount = 1;
    /**
     * Defaults to -1 and is passed back unchanged in onSelected; it is not the index of the tapped
     * row.
     */
    private int position = -1;

    public void setData(String title, ArrayList<String> items, int spanCount, int position) {
        this.title = title;
        this.items = items;
        this.spanCount = spanCount;
        this.position = position;
    }

    private void updateViews() {
        setTitle(title);
        setSpanCount(spanCount);
        setItems(items);
    }

    protected void setItemText(TextView view, String name) {
        if (view == null) {
            return;
        }
        // A null item is shown as empty text.
        if (name == null){
            name = "";
        }
        view.setText(name);
    }

    protected void notifySelected(String name) {
        FragmentActivity activity = getActivity();
        // If the host does not implement the listener, the tap does nothing and the dialog stays
        // open.
        if (null != activity && activity instanceof OnStringSelectedListener) {
            OnStringSelectedListener selectedListener = (OnStringSelectedListener) activity;
            selectedListener.onSelected(name, position);
            dismiss();
        }
    }

    public interface OnStringSelectedListener {
        void onSelected(String name, int position);
    }

}
