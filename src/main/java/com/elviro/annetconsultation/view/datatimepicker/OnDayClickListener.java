package com.elviro.annetconsultation.view.datatimepicker;

/**
 * month is 1-based. This is called for unavailable days as well as available ones.
 */
public interface OnDayClickListener {
    /**
     *
     * @param available 状态 available unavailable
     */
    void onDayClick(boolean available, int year, int month, int dayOfMonth);
}
