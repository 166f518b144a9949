/*
 * Shows the main-page feature cards in a RecyclerView, each card an icon and a name taken from a
 * MedicalMainBean. Binding stores the bean's key in the card view's tag. The click listener set up
 * when the holder is created reads that tag back and passes it to the OnItemSelectListener.
 * refreshByKey uses the same keys to redraw a single card after its bean changes.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.MedicalMainBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class MedicalMainCardAdapter extends RecyclerView.Adapter {
    private List<MedicalMainBean> items;
    private OnItemSelectListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MedicalMainCardHolder.
        bindViewHolder((MedicalMainCardHolder)holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @NonNull
    public MedicalMainCardHolder createCardHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_medical_main_card, parent, false);
        return new MedicalMainCardHolder(view);
    }

    public void bindViewHolder(@NonNull MedicalMainCardHolder holder, int position) {
        // Out-of-range positions and null beans are skipped, which leaves the recycled view as it
        // was.
        if (items == null || items.size() <= position) {
            return;
        }
        MedicalMainBean item = items.get(position);
        if (item == null) {
            return;
        }
        // The tag must be set here, since the click handler has no other way to know which key the
        // card shows.
        holder.itemView.setTag(item.getKey());
        holder.iconView.setImageResource(item.getImageResId());
        holder.iconView.setImageAlpha(item.getImageAlpha());
        UiHelper.setTextViewValue(holder.nameView, item.getName());
        UiHelper.setTextColorRes(holder.nameView, item.getTextColor());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Stores the list without notifying; callers must trigger a refresh themselves.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws only the first card whose key matches, and an unknown key redraws nothing. With no
     * list yet, the whole adapter is notified, and empty keys are ignored.
     */
    public void refreshByKey(String key) {
        if (CommonUtil.isEmpty(key)) {
            return;
        }
        if (items != null) {
            int i;
            for (i = 0; i < items.size(); i++) {
                MedicalMainBean item = items.get(i);
                if (item != null && key.equals(item.getKey())) {
                    break;
                }
            }
            if (i < items.size()) {
                notifyItemChanged(i);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(String key);
    }

    public class MedicalMainCardHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public MedicalMainCardHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_medical_icon);
            nameView = view.findViewById(R.id.tv_medical_name);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // The listener is read at click time, so setListener can be called after the
                    // cards already exist.
                    listener.onItemSelected((String)v.getTag());
                }
            });
        }
    }
}
