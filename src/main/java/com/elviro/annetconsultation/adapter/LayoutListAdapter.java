/*
 * Abstract BaseAdapter that takes context, items and layout id in its constructor, unlike
 * BaseListAdapter; getView recycles rows through CommonViewHolder and hands each row and its item
 * to the subclass's bindViewHolder.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LayoutListAdapter<T> extends BaseAdapter {
    
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected int layoutId;
    
    public LayoutListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Replaces the list reference, not its contents, and refreshes the list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    
    @Override public int getCount() {
        // A null list shows as empty, so items may be null until setItems.
        return items == null ? 0 : items.size();
    }
    
    @Override public T getItem(int position) {
        return items.get(position);
    }
    
    @Override public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }
    
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // obtain inflates layoutId only when there is no convertView to reuse.
        CommonViewHolder holder = CommonViewHolder.obtain(context, convertView, parent, layoutId, position);
        bindViewHolder(holder, getItem(position));
        return holder.getItemView();
    }
    
    public abstract void bindViewHolder(CommonViewHolder holder, T item);
}
