/*
 * Vertical, month-by-month calendar view. It inflates its layout into itself, then fills the inner
 * RecyclerView with a MonthAdapter whose rows each hold a grid of days. Callers register a
 * day-click listener, pass dates that cannot be booked and read back the selected date. All of
 * that is kept in the single MonthAdapter and shared with every month's day grid.
 */
package com.elviro.annetconsultation.view.datatimepicker;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AnnetDatePicker extends LinearLayout {

    private RecyclerView recyclerView;
    private MonthAdapter monthAdapter;

    public AnnetDatePicker(Context context) {
        super(context);
        initView(context);
    }

    public AnnetDatePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnnetDatePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null){
            View view = inflater.inflate(R.layout.view_data_time_picker, this);
            if(view != null){
                recyclerView = view.findViewById(R.id.rv_data);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setNestedScrollingEnabled(false);
                monthAdapter = new MonthAdapter();
                // Requested before the adapter is attached, so the first layout opens at the
                // middle position, which MonthAdapter maps to the current month; earlier and later
                // months are reached by scrolling either way.
                recyclerView.scrollToPosition(Integer.MAX_VALUE/2);
                recyclerView.setAdapter(monthAdapter);
                recyclerView.addOnScrollListener(new SnapScrollListener());
            }
        }
    }

    /**
     * set day click listener
     *
     * @param listener listener
     */
    public void setOnDayClickListener(OnDayClickListener listener) {
        if (monthAdapter != null)
            monthAdapter.setDayClickListener(listener);
    }

    /**
     * Dates use 1-based months. No refresh is triggered here, so the list affects day cells only
     * as they are next bound.
     */
    public void setNoAppointmentAllowed(List<SelectDate> dates) {
        monthAdapter.setAppointments(dates);
    }

    /**
     * Null until an available day has been tapped.
     */
    public SelectDate getSelectDate() {
        return monthAdapter.getSelectedDate();
    }
}
