/*
 * Immutable year, month and day triple; the constructor sets the values once and the getters only
 * read them back, with no range checks.
 */
package com.elviro.annetconsultation.view.datatimepicker;

/**
 * 日期选择器中的一天，month 从1开始
 */
public class SelectDate {

    private final int year;
    private final int month;
    private final int day;

    public SelectDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
