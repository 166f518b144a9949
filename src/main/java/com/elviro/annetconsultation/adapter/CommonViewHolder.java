/*
 * Row holder for BaseAdapter lists: obtain either inflates a new row and stores the holder in the
 * row's tag, or recovers the holder from a recycled convertView and updates its position. findView
 * caches child views by id in a SparseArray so repeated binds of the same row skip the tree
 * search. The setters wrap findView and return the holder for chaining.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;

public class CommonViewHolder {

    /**
     * Keyed by view id; filled lazily by findView.
     */
    private SparseArray<View> views=new SparseArray<>();

    private int position;

    private View itemView;

    public View getItemView() {
        return itemView;
    }

    public int getPosition() {
        return position;
    }

    public CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how obtain recovers this holder when the row comes back as a convertView.
        itemView.setTag(this);
    }

    public static CommonViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // Assumes convertView was inflated by this class; position is updated because the
            // recycled row now shows another item.
            holder = (CommonViewHolder) convertView.getTag();
            holder.position=position;
        }
        return holder;
    }

    public <T extends View> T findView(int viewId) {
        // Unchecked cast: the caller's target type must match the view's class, or a
        // ClassCastException occurs at the assignment.
        T view= (T) views.get(viewId);
        if (view==null){
            view= (T) itemView.findViewById(viewId);
            views.put(viewId,view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        // Null becomes an empty string so the previous text of a recycled row is cleared.
        if (text == null) {
            text = "";
        }
        UiHelper.setTextViewValue(findView(viewId), text);
        return this;
    }

    public CommonViewHolder setTextOrHide(int viewId, String text, Boolean isGone){
        TextView tv = findView(viewId);
        // Empty text with isGone true makes the view INVISIBLE, keeping its space in the layout;
        // isGone is unboxed only when text is empty.
        if( CommonUtil.isEmpty(text) && isGone){
            tv.setVisibility(View.INVISIBLE);
            return this;
        }
        if(text==null){
            text="";
        }
        // Set visible on each call so a view hidden by an earlier bind reappears.
        tv.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(tv, text);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, String color){
        ((TextView)findView(viewId)).setTextColor(Color.parseColor(color));
        return this;
    }

    public CommonViewHolder setTextColorRes(int viewId, int color){
        UiHelper.setTextColorRes(findView(viewId), color);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int res){
        ((TextView)findView(viewId)).setBackgroundResource(res);
        return this;
    }

    public CommonViewHolder setImageRes(int viewId, int res){
        ((ImageView)findView(viewId)).setImageResource(res);
        return this;
    }
}
