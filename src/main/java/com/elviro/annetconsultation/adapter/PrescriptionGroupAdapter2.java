/*
 * Shows prescription groups as RecyclerView rows made of a type icon and a title. setData supplies
 * the list and setOnItemActionListener the tap target. Each bind stores the row position in the
 * item view's tag, and the click listener installed when the holder is created reads that tag back
 * to report the tap.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PrescriptionGroup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PrescriptionGroupAdapter2 extends RecyclerView.Adapter {

    /**
     * Null until setData is called; getItemCount treats null as zero rows.
     */
    private List<PrescriptionGroup> groups;
    private OnItemActionListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored.
        return createGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((GroupViewHolder) holder, position);
    }

    @NonNull
    public GroupViewHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prescription_group, parent, false);
        return new GroupViewHolder(view);
    }

    public void bindItem(@NonNull GroupViewHolder holder, int position) {
        // The position saved here at bind time is what a later tap reports, so it reflects the
        // last bind rather than getAdapterPosition.
        holder.itemView.setTag(position);
        PrescriptionGroup group = groups.get(position);
        String type = group.getType();
        String name = group.getName();
        // Type "1" gets the folder icon, any other non-empty type gets the medicine-group icon,
        // and an empty type clears the icon so a recycled row shows none.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                holder.iconView.setImageResource(R.drawable.ic_floder_line_grey);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_medicine_group_grey);
            }
        } else {
            holder.iconView.setImageDrawable(null);
        }
        // An empty name is set to "" explicitly, so a recycled row does not keep its old title.
        if (!TextUtils.isEmpty(name)) {
            holder.titleView.setText(name);
        } else {
            holder.titleView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Read at tap time, so it can be set or replaced after holders exist.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the reference; the rows are not redrawn until the caller notifies the adapter.
     */
    public void setData(List<PrescriptionGroup> groups) {
        this.groups = groups;
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_type_icon);
            titleView = itemView.findViewById(R.id.tv_title);

            // One listener per holder, set at creation; the position it reports comes from the tag
            // written by bindItem.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction((Integer) v.getTag());
                    }
                }
            });
        }
    }
}
