/*
 * Abstract BaseAdapter that recycles rows through CommonViewHolder and leaves filling each row to
 * bindViewHolder. Its only constructor sets nothing, so a subclass must assign context, items and
 * layoutId (or call setItems) before the list asks for counts or views.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected int layoutId;
    
    protected BaseListAdapter() {}
    
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    @Override public int getCount() {
        // No null guard here, so items must be set before the list is attached.
        return items.size();
    }
    
    @Override public T getItem(int position) {
        return items.get(position);
    }
    
    @Override public long getItemId(int position) {
        return position;
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is null, obtain inflates layoutId using the context field, which
        // therefore must already be set.
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindViewHolder(holder, getItem(position));
        return holder.getItemView();
    }
    
    public abstract void bindViewHolder(CommonViewHolder holder, T item);
}
