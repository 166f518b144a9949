/*
 * Day grid for one month inside a MonthAdapter row. setDate moves the calendar to the first of a
 * month. The item count and every cell's day number are derived from that day's weekday, with
 * leading blank cells so weeks start on Sunday. Selection, blocked dates and the click listener
 * live in the owning MonthAdapter, reached through a weak reference, so every month grid shows the
 * same selected day. Months here are 0-based as in Calendar, while SelectDate and the listener use
 * 1-based months.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter {
    private Calendar displayCalendar = Calendar.getInstance();
    /**
     * represents today
     */
    private Calendar today;
    /**
     * Filled from MonthAdapter by getAppointments on first need.
     */
    private List<SelectDate> appointments;
    private WeakReference<MonthAdapter> monthAdapterRef;

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindDayViewHolder(( DayViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    DayAdapter(Calendar today, MonthAdapter monthAdapter){
        this.today = today;
        monthAdapterRef = new WeakReference<>(monthAdapter);
    }

    /**
     * Callers pass day 1, which makes DAY_OF_WEEK below the weekday of the month's first day.
     */
    void setDate(int year, int month, int day) {
        displayCalendar.set(year, month, day);
        notifyDataSetChanged();
    }

    @NonNull
    public DayViewHolder createDayViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_data_time_picker_item_day, parent, false);
        return new DayViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    public void bindDayViewHolder(@NonNull DayViewHolder holder, int position) {
        // Sunday is 1 in Calendar, so DAY_OF_WEEK - 1 leading cells stay blank. If the 1st is a
        // Wednesday (4), positions 0 to 2 give -2, -1 and 0, and position 3 gives 1.
        int dayOfMonth = position - displayCalendar.get(Calendar.DAY_OF_WEEK) + 2;
        if (dayOfMonth <= 0) {
            holder.dayText.setText("");
        } else {
            holder.dayText.setText(dayOfMonth + "");
        }

        boolean isSelected = false;
        MonthAdapter monthAdapter = monthAdapterRef.get();
        if (monthAdapterRef != null) {
            SelectDate selectDate = monthAdapter.getSelectedDate();
            // A cell is highlighted only when the year, 1-based month and day all match the shared
            // selection; blank cells have no positive day to match.
            if (selectDate != null
                    && selectDate.getYear() == displayCalendar.get(Calendar.YEAR)
                    && selectDate.getMonth() == (displayCalendar.get(Calendar.MONTH) + 1)
                    && selectDate.getDay() == dayOfMonth) {
                isSelected = true;
                holder.dayText.setBackgroundResource(R.drawable.shape_select_time);
            }
        }

        // Recycled holders may carry the selected background from another cell, so it is cleared
        // explicitly.
        if(!isSelected){
            holder.dayText.setBackgroundColor(Color.WHITE);
        }

        int year = displayCalendar.get(Calendar.YEAR);
        int month = displayCalendar.get(Calendar.MONTH);
        boolean available = dayOfMonth > 0 && isAvailable(year, month, dayOfMonth);
        // Later steps override this color: today's date gets its own color, and the selected day
        // gets white text.
        int textColor = available ? 0xDE000000 : 0x33000000;
        holder.dayText.setTextColor(textColor);

        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        if (year == todayYear && month == todayMonth && dayOfMonth == todayDay) {
            holder.dayText.setTextColor(0xDE0099EE);
        }

        if(isSelected){
            holder.dayText.setTextColor(Color.WHITE);
        }

        final boolean availableFinal = available;
        final int finalDayOfMonth = dayOfMonth;
        // Every cell, blank or past, reports its tap to the listener along with its availability.
        // Only available days become the selection, and the whole MonthAdapter is notified so an
        // old highlight in another month is redrawn too.
        holder.itemView.setOnClickListener(view -> {
            if (monthAdapterRef != null) {
                MonthAdapter monthAdapter1 = monthAdapterRef.get();
                if (monthAdapter1 != null) {
                    OnDayClickListener onDayClickListener = monthAdapter1.getDayClickListener();
                    /**
                     * 点击某一天回调
                     */
                    if (onDayClickListener != null)
                        onDayClickListener.onDayClick(availableFinal, year, month + 1, finalDayOfMonth);
                    if(availableFinal){
                        monthAdapter1.setSelectedDate(new SelectDate(year, month + 1, finalDayOfMonth));
                        monthAdapter1.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * A date is unavailable when it falls before today, compared by year, then 0-based month, then
     * day. It is also unavailable when it matches a blocked date, whose 1-based month is shifted
     * down by one for the comparison.
     */
    private boolean isAvailable(int year, int month, int day) {
        boolean available;
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);
        if (year < todayYear) {
            available = false;
        } else if (year == todayYear && month < todayMonth) {
            available = false;
        } else if (year == todayYear && month == todayMonth && day < todayDay) {
            available = false;
        } else {
            available = true;
        }
        if (available) {
            List<SelectDate> dates = getAppointments();
            if (dates != null) {
                for (SelectDate date : dates) {
                    if (year == date.getYear()
                            && month == date.getMonth() - 1
                            && day == date.getDay()) {
                        available = false;
                        break;
                    }
                }
            }
        }
        return available;
    }

    /**
     * Keeps the first non-null list it gets from MonthAdapter and returns that from then on.
     * Returns null while MonthAdapter has no list or can no longer be reached.
     */
    private List<SelectDate> getAppointments() {
        if (appointments == null) {
            MonthAdapter monthAdapter = monthAdapterRef.get();
            if (monthAdapter != null) {
                List<SelectDate> list = monthAdapter.getAppointments();
                if (list != null) {
                    this.appointments = list;
                }
            }
        }
        return appointments;
    }

    @Override
    public int getItemCount() {
        // Blank leading cells plus the month's days: a 31-day month starting on a Wednesday (4)
        // gives 31 + 3 = 34 cells, and the last cell shows 31.
        return displayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) +
                displayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        DayViewHolder(View itemView){
            super(itemView);
            dayText = itemView.findViewById(R.id.tv_day);
        }
    }
}
