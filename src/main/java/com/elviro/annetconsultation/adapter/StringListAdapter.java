/*
 * Shows a list of strings as TextViews built in code, with no layout file, and reports taps by
 * position. Each created view gets its click listener once. Binding stores the current position in
 * the view's tag, and the listener reads it back when the view is tapped. setItems only swaps the
 * list reference, so the RecyclerView sees new data only after a notify call.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.DensityUtil;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {

    private OnItemActionListener itemActionListener;
    private List<String> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder creates only TextHolder instances.
        bindTextHolder((TextHolder) viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTextHolder(parent, viewType);
    }

    @NonNull
    public TextHolder createTextHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tvItemView = new TextView(parent.getContext());
        tvItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16 dp is converted to pixels with the application context and applied on all four sides.
        int padding = DensityUtil.dip2px(CCPApplication.getAppContext(), 16.0F);
        tvItemView.setPadding(padding, padding, padding, padding);
        tvItemView.setOnClickListener(v -> {
            if (itemActionListener != null) {
                // The tag read here is the Integer position stored by the most recent bind of this
                // view.
                itemActionListener.onItemAction((Integer) v.getTag());
            }
        });
        return new TextHolder(tvItemView);

    }

    public void bindTextHolder(@NonNull TextHolder textHolder, int position) {
        // The tag is set before the type check, so a click reads the position from the latest
        // bind.
        textHolder.itemView.setTag(position);
        if (!(textHolder.itemView instanceof TextView)) {
            return;
        }
        TextView itemView = (TextView) textHolder.itemView;
        // A position past the end of the list leaves the text unchanged.
        if (items != null && items.size() > position) {
            UiHelper.setTextViewValue(itemView, items.get(position));
        }
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }


    static class TextHolder extends RecyclerView.ViewHolder {
        public TextHolder(TextView view) {
            super(view);
        }
    }
}
