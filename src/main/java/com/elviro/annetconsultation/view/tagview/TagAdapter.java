/*
 * Base class that supplies tag data and views by position, with overridable hooks for the enabled,
 * selectable, selected and unselected states. notifyDataChanged forwards to the single listener
 * set through the package-private setter.
 */
package com.elviro.annetconsultation.view.tagview;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * TagView适配器
 */

public abstract class TagAdapter<T> {

    private OnDataChangedListener listener;
    private List<T> data;

    public TagAdapter(List<T> data) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<T>(0):data;
    }
    // 选中效果

    protected boolean isEnabled(int position){return false;}

    protected void onSelected(ViewGroup parent, View view, int position){}

    protected void onUnselected(ViewGroup parent, View view, int position){}

    /**
     * Every position is selectable unless a subclass says otherwise, while isEnabled defaults to
     * false.
     */
    protected boolean isSelectable(int position){return true;}

    protected abstract View getView(ViewGroup parent, int position, T t);

    protected T getItem(int position) { return data.get(position); }

    protected int getCount(){return data.size();}

    /**
     * Does nothing until a listener has been registered.
     */
    public void notifyDataChanged(){ if (listener != null) listener.onChanged(); }

    void setOnDataChangedListener(OnDataChangedListener listener) { this.listener = listener; }

    interface OnDataChangedListener { void onChanged(); }
}
