/*
 * Shows a list of AiFlagItem rows in a RecyclerView, each filled with a "Ser:" label for the
 * serial number and the flag text. The framework callbacks delegate to inflateViewHolder and
 * bindItem, and the constructor's list is kept by reference, so callers change rows by editing
 * that list and calling a notify method.
 */
package com.elviro.annetconsultation.view.ai;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AiAnalyzeAdapter extends RecyclerView.Adapter {

    /**
     * Not copied, so edits made by the owner show up after a notify call; null is treated as an
     * empty list by getItemCount.
     */
    private List<AiFlagItem> items;

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // The int received here is the view type; inflateViewHolder ignores it, so all rows use
        // one layout.
        return inflateViewHolder(viewGroup, position);
    }

    public AiAnalyzeAdapter(List<AiFlagItem> items) {
        this.items = items;
    }

    @NonNull
    public ItemViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets the parent's layout params without being added;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ai_analyze, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(@NonNull ItemViewHolder holder, int position) {
        final AiFlagItem item = items.get(position);
        holder.serialNumberView.setText("Ser:" + item.getSerialNumber());
        holder.flagView.setText(item.getFlag() + "");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView serialNumberView;
        private TextView flagView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            serialNumberView = itemView.findViewById(R.id.tv_ai_serial_number);
            flagView = itemView.findViewById(R.id.tv_ai_serial_flag);
        }
    }
}
