/*
 * Turns epoch times into display strings in the device's default time zone, turns second counts
 * into clock-style durations, builds relative timestamps for chat messages, computes a next-day 4
 * a.m. expiry and picks random signed offsets. The year, month, day and yesterday words come from
 * string resources through the application singleton, so those formatters need the application to
 * be running. Each call builds its own SimpleDateFormat, so no formatter is shared across threads.
 */
package com.elviro.annetconsultation.util;

import android.annotation.SuppressLint;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultationszxyyl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    /**
     * Uses minute precision, giving yyyy-MM-dd HH:mm.
     */
    public static String formatDateTime(long time) {
        return formatDateMinute(time);
    }
    
    /**
     * yyyy-MM-dd
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * yyyy年MM月dd日 HH:mm:ss（年月日取自资源）
     */
    public static String formatChineseDateTime(long time) {
        // The resource words are inserted into the pattern unquoted. SimpleDateFormat would read
        // any ASCII letters in them as pattern symbols.
        StringBuilder format = new StringBuilder();
        format.append("yyyy");
        format.append(CCPApplication.getInstance().getResources().getString(R.string.date_year));
        format.append("MM");
        format.append(CCPApplication.getInstance().getResources().getString(R.string.date_month));
        format.append("dd");
        format.append(CCPApplication.getInstance().getResources().getString(R.string.date_day));
        format.append(" HH:mm:ss");
        return new SimpleDateFormat(format.toString()).format(new Date(time));
    }

    public static String formatAppointmentTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * 将时长格式化为时间
     * 时间格式 例如 00:00 或 00:00:00
     * @param duration 时长（秒）
     */
    public static String formatDuration(int duration) {
        String time;

        // Zero or negative durations give "00:00".
        if (duration <= 0) {
            time = "00:00";
        } else if (duration / 60 < 60) {
            // Below one hour (duration/60 < 60, so under 3600 s), the result is mm:ss. For
            // example, 125 gives m=2 and s=5, which becomes "02:05".
            int m = duration / 60;
            int s = duration % 60;
            time = DateUtil.padTwoDigits(m) + ":" + DateUtil.padTwoDigits(s);
        } else {
            // From one hour up, the result is hh:mm:ss. For example, 3725 gives h=1,
            // m=3725%3600/60=2 and s=3725-3600-120=5, which becomes "01:02:05". At 360000 s and
            // above, h exceeds 99 and the result is capped at "99:59:59".
            int h = duration / 3600;
            if (h > 99) {
                time = "99:59:59";
            } else {
                int m = duration % 3600 / 60;
                int s = duration - (h * 3600) - (m * 60);
                time = DateUtil.padTwoDigits(h) + ":"
                        + DateUtil.padTwoDigits(m) + ":"
                        + DateUtil.padTwoDigits(s);
            }
        }
        return time;
    }

    public static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero. Negatives and values of 10 or more are returned
        // unchanged, so -5 stays "-5".
        if (value >= 0 && value < 10) {
            // 补0
            return "0" + Integer.toString(value);
        } else {
            return value + "";
        }
    }

    /**
     * 将时间戳（毫秒）格式化为相对时间，聊天消息的时间以毫秒保存
     */
    public static String formatChatTime(long millis) {
        // Integer division drops the sub-second part, since formatRelativeTime works in whole
        // seconds.
        return formatRelativeTime(millis / 1000);
    }

    /**
     * 将时间戳（秒）格式化为相对时间
     */
    public static String formatRelativeTime(long millis) {
        // Despite its name, millis is a count of seconds: it is multiplied by 1000 below before it
        // is put into the calendar.
        String time;
        // A zero timestamp yields an empty string.
        if (millis == 0) {
            time = "";
        } else {
            // 将传入时间戳转换为Calender
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis * 1000);
            Date value = calendar.getTime();
            Calendar today = Calendar.getInstance();
            // Times later than now show the full date without a time.
            if (today.before(calendar)) {
                // 现在之后
                StringBuilder format = new StringBuilder();
                format.append("yyyy");
                format.append(CCPApplication.getInstance().getResources().getString(R.string.date_year));
                format.append("MM");
                format.append(CCPApplication.getInstance().getResources().getString(R.string.date_month));
                format.append("dd");
                format.append(CCPApplication.getInstance().getResources().getString(R.string.date_day));
                time = new SimpleDateFormat(format.toString()).format(value);
            } else {
                // 现在之前
                today.set(Calendar.HOUR_OF_DAY, 0);
                // today now holds today's 00:00:00.000. Because before() is strict, a value
                // exactly at midnight falls through to the yesterday branch.
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                if (today.before(calendar)) {
                    // 今天
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    time = format.format(value);

                } else {
                    // Moves to yesterday's midnight, so anything after it gets the yesterday word
                    // plus HH:mm.
                    today.add(Calendar.DAY_OF_MONTH, -1);
                    if (today.before(calendar)) {
                        // 昨天
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        time = CCPApplication.getInstance().getResources().getString(R.string.date_yesterday) + " " + format.format(value);
                    } else {
                        // Together with the month reset below, this moves to midnight on January 1
                        // of the current year. Later times show month and day without leading
                        // zeros plus HH:mm, and earlier ones show the full date plus HH:mm.
                        today.set(Calendar.DAY_OF_MONTH, 1);
                        today.set(Calendar.MONTH, 0);
                        if (today.before(calendar)) {
                            // 今年内，昨天之前
                            StringBuilder format = new StringBuilder();
                            format.append("M");
                            format.append(CCPApplication.getInstance().getResources().getString(R.string.date_month));
                            format.append("d");
                            format.append(CCPApplication.getInstance().getResources().getString(R.string.date_day));
                            format.append(" HH:mm");
                            time = new SimpleDateFormat(format.toString()).format(value);
                        } else {
                            // 今年之前
                            StringBuilder format = new StringBuilder();
                            format.append("yyyy");
                            format.append(CCPApplication.getInstance().getResources().getString(R.string.date_year));
                            format.append("MM");
                            format.append(CCPApplication.getInstance().getResources().getString(R.string.date_month));
                            format.append("dd");
                            format.append(CCPApplication.getInstance().getResources().getString(R.string.date_day));
                            format.append(" HH:mm");
                            time = new SimpleDateFormat(format.toString()).format(value);
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * 获取次日凌晨四点，cur 为 0 时返回 null
     */
    public static Long getExpireTime(Long cur) {
        Long time = null;
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting and re-parsing at second precision drops the milliseconds of cur.
            // DateFormat.format accepts the Long as a Number.
            Date curDate = sdf1.parse(sdf1.format(cur));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            // For a zero cur nothing is set, so null is returned. A ParseException also leaves
            // null.
            if (cur != 0L) {
                calendar.set(Calendar.HOUR_OF_DAY, 4);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                // The time is set to 04:00:00.000 and then moved one day ahead, so even a cur of
                // 03:00 yields 04:00 of the next day.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                time = calendar.getTime().getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static synchronized int randomSigned(int start, int range) {
        // nextInt(range) needs range > 0, and the modulus needs start != range + 1. With start=2
        // and range=10, nextInt gives 0..9, mod 9 gives 0..8, and adding start gives 2..10. The
        // sign is then flipped with probability about one half.
        int offset = new Random().nextInt(range) % (range - start + 1) + start;
        return Math.random() > .5f ? 1 * offset : -1 * offset;
    }

    public static synchronized int randomInRange(int offset, int start, int end) {
        // end is passed as randomSigned's range, so the result is offset plus or minus a value
        // from randomSigned(start, end).
        return offset + randomSigned(start, end);
    }
}
