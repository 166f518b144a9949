/*
 * Endless vertical list of months, each row showing a month title and its own DayAdapter grid.
 * Position Integer.MAX_VALUE / 2 maps to the month of the date captured when the adapter was
 * built, and each step away adds or subtracts one month. The adapter also holds the state that
 * every day grid reads back: the selected date, the blocked dates and the day-click listener.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter {

    /**
     * represents today
     */
    private final Date today = new Date();

    private OnDayClickListener dayClickListener;
    /**
     * 选中日期
     */
    private SelectDate selectedDate;
    private List<SelectDate> appointments;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMonthViewHolder((MonthViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMonthViewHolder(parent, viewType);
    }

    @NonNull
    public MonthViewHolder createMonthViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_data, parent, false);
        return new MonthViewHolder(view);
    }

    public void bindMonthViewHolder(@NonNull MonthViewHolder holder, int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Offsets from the middle: position MAX_VALUE/2 + 1 is next month and MAX_VALUE/2 - 1 is
        // last month. Calendar.add rolls the year, so 12 steps forward reaches the same month a
        // year later.
        calendar.add(Calendar.MONTH, position - Integer.MAX_VALUE/2);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        holder.monthText.setText(year + "年" + (month+1) + "月");
        // A recycled holder keeps its DayAdapter; setDate repoints it to the first of this row's
        // month and redraws it.
        holder.dayAdapter.setDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), 1);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    public class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        RecyclerView daysRecycler;
        DayAdapter dayAdapter;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.tv_month);
            daysRecycler = itemView.findViewById(R.id.rv_days);
            // Seven columns, matching the Sunday-first layout that DayAdapter computes.
            daysRecycler.setLayoutManager(new GridLayoutManager(daysRecycler.getContext(), 7));
            daysRecycler.setHasFixedSize(true);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            // Each holder gets a fresh Calendar set to today, so no two grids share a calendar
            // object.
            dayAdapter = new DayAdapter(calendar, MonthAdapter.this);
            daysRecycler.setAdapter(dayAdapter);
        }
    }

    /**
     * set appointment date that not allow set appointment
     *
     * @param appointments dates
     */
    public void setAppointments(List<SelectDate> appointments) {
        // Dates use 1-based months. DayAdapter caches this list on first use, and nothing here
        // asks the grids to redraw.
        this.appointments = appointments;
    }

    public List<SelectDate> getAppointments() {
        return appointments;
    }

    public OnDayClickListener getDayClickListener() {
        return this.dayClickListener;
    }

    /**
     * set day click listener
     *
     * @param listener listener
     */
    public void setDayClickListener(OnDayClickListener listener) {
        this.dayClickListener = listener;
    }

    public SelectDate getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(SelectDate selectedDate) {
        this.selectedDate = selectedDate;
    }
}
