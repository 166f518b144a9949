// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which is not served:
// the platform's date dialog, followed by its time dialog when the type shows hours and minutes.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type {
        YEAR_MONTH_DAY, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    private final Type type;
    private final Calendar time = Calendar.getInstance();
    private int startYear;
    private int endYear;
    private boolean cancelable;
    private String title;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        time.setTime(date);
    }

    /**
     * Ignored here, while in Android-PickerView a cyclic picker's wheels wrap from the last value
     * back to the first.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            time.set(year, month, day);
            if (type == Type.MONTH_DAY_HOUR_MIN) {
                TimePickerDialog timeDialog = new TimePickerDialog(context, (v, hour, minute) -> {
                    time.set(Calendar.HOUR_OF_DAY, hour);
                    time.set(Calendar.MINUTE, minute);
                    select();
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
                timeDialog.setCancelable(cancelable);
                timeDialog.show();
            } else {
                select();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        if (startYear != 0) {
            Calendar bound = Calendar.getInstance();
            bound.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
            dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
            bound.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
            dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        }
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void select() {
        if (listener != null) {
            listener.onTimeSelect(time.getTime());
        }
    }
}
