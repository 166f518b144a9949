/*
 * Lists a patient's inspection items in SlidingMenuLayout rows. Each row shows its title and
 * either the booked time in dark gray or the unbooked text in red. Only booked items can be swiped
 * open. Every row registers with one shared OpenMenuManager. Taps on the row content go to
 * OnItemSelectListener, and taps on the menu go to AppointmentListener. Both receive the position
 * stored in the item view's tag during bind.
 */
package com.elviro.annetconsultation.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.InspectionItem;
import com.elviro.annetconsultation.view.SlidingMenuLayout;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 患者 检查项列表adapter
 */
public class InspectionItemAdapter extends RecyclerView.Adapter {

    /**
     * One instance shared by every row's SlidingMenuLayout, handed to each at holder creation.
     */
    private SlidingMenuLayout.OpenMenuManager menuManager = new SlidingMenuLayout.OpenMenuManager();

    private List<InspectionItem> items;
    private OnItemSelectListener listener;
    private AppointmentListener appointmentListener;

    public InspectionItemAdapter(List<InspectionItem> viewDataList) {
        // Held by reference; getItemCount tolerates null, but bindViewHolder indexes it directly.
        this.items = viewDataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createInspectionViewHolder(parent, viewType);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((InspectionViewHolder) holder, position);
    }

    @NonNull
    public InspectionViewHolder createInspectionViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inspection_item, parent, false);
        return new InspectionViewHolder(rootView);
    }

    @SuppressLint("SetTextI18n")
    public void bindViewHolder(@NonNull InspectionViewHolder holder, int position) {
        // Both click lambdas in the holder read this tag to learn the row's position.
        holder.itemView.setTag(position);

        InspectionItem item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // 未预约的项禁止左滑
        holder.slidingMenu.setEnabled(item.isAppointment());
        // A recycled holder may still have its menu open from the previous item. Closing it here
        // shows the newly bound item collapsed.
        if (holder.slidingMenu.isMenuOpen()) {
            holder.slidingMenu.closeMenu();
        }


        // 预约时间设置颜色
        if (item.isAppointment()) {
            // A null appointment time would appear as the text "null" after the prefix.
            holder.timeView.setText("已预约: " + item.getAppointmentTime());
            holder.timeView.setTextColor(ContextCompat.getColor(holder.timeView.getContext(),
                                                                R.color.common_font_dark_gray));
        } else {
            holder.timeView.setText("未预约");
            holder.timeView.setTextColor(ContextCompat.getColor(holder.timeView.getContext(),
                                                                R.color.red_dark));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class InspectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, timeView;

        SlidingMenuLayout slidingMenu;

        public InspectionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_appointment_time);
            slidingMenu = itemView.findViewById(R.id.sliding_menu_layout);
            // Registered once per holder, so all rows share the same manager.
            slidingMenu.setMenuGroupOpenMenuManage(menuManager);

            // The lambda reads appointmentListener from the adapter at tap time. A listener set
            // after holders exist still takes effect without rebinding.
            slidingMenu.setMenuOnItemOnClickListener(() -> {
                int position = (int) itemView.getTag();
                if (appointmentListener != null) {
                    appointmentListener.onAppointmentClick(position);
                }
            });


            // Like the menu handler, this reads listener at tap time and passes the position from
            // the tag.
            slidingMenu.setOnContentClickListener(() -> {
                int tag = (int) itemView.getTag();
                if (listener != null) {
                    listener.onItemSelected(tag);
                }
            });
        }
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setAppointmentListener(AppointmentListener appointmentListener) {
        this.appointmentListener = appointmentListener;
    }

    /**
     * Receives the position of the row whose sliding menu was tapped.
     */
    public interface AppointmentListener {
        void onAppointmentClick(int position);
    }


}
