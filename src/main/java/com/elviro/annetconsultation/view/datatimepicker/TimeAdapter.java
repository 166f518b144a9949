/*
 * Grid of time slots with at most one selection, held as an index into the list given at
 * construction. Binding draws the selected slot, bookable slots and unavailable slots in three
 * styles. A tap on a bookable slot moves the selection and redraws only the two affected cells.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends RecyclerView.Adapter {
    private List<TimeSlot> timeSlots;
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTimeViewHolder((TimeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTimeViewHolder(parent, viewType);
    }

    public TimeAdapter(ArrayList<TimeSlot> list){
        // Keeps a reference to the caller's list rather than a copy, so the caller's later changes
        // show up after the next notify or layout.
        timeSlots = list;
    }

    @NonNull
    public TimeViewHolder createTimeViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_time, parent, false);
        return new TimeViewHolder(view);
    }

    public void bindTimeViewHolder(@NonNull TimeViewHolder holder, int position) {
        // The click listener is set once per holder, so the position is stored on the view at each
        // bind and read back on tap.
        holder.itemView.setTag(position);
        TimeSlot slot = timeSlots.get(position);
        TextView tv = holder.timeText;
        tv.setText(slot.getText());
        if (position == selectedPosition) {
            tv.setBackgroundResource(R.drawable.shape_time_is_select);
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.white));
        } else {
            if (slot.getAvailable()) {
                tv.setBackgroundResource(R.drawable.shape_teme_is_appointment);
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.blue));
            } else {
                tv.setBackgroundResource(R.drawable.shape_teme_no_appointment);
                tv.setTextColor(0x33000000);
            }
        }
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        public TimeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                // Taps on the slot that is already selected, or on an unavailable one, do nothing,
                // so a selection can be moved but not cleared.
                if(position != selectedPosition && timeSlots.get(position).getAvailable()){
                    int selected = selectedPosition;
                    selectedPosition = position;
                    // Skipping -1 avoids notifying a nonexistent item on the first selection.
                    if(selected != -1)
                        notifyItemChanged(selected);
                    notifyItemChanged(selectedPosition);
                }
            });
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public int getItemCount() {
        return timeSlots == null ? 0 : timeSlots.size();
    }
}
