/*
 * Formats dates, times and counts for display. Each Date overload copies the time into a
 * default-zone Calendar and delegates to the matching Calendar overload. The count helpers choose
 * the Russian noun form from the last digits of the number.
 */
package me.taltato.app;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import ru.meltario.Utils;

public class MedUtils {
    public static String formatTime(Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time.getTime());
        return formatTime(cal);
    }
    public static String formatTime(Calendar cal) {
        // Hours use the 24-hour field, so 3 PM renders from HOUR_OF_DAY 15.
        return Utils.fixZero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.fixZero(cal.get(Calendar.MINUTE));
    }
    public static String formatDateAndTime(Context context, Date time) {
        return formatDate(context, time) + " " + formatTime(time);
    }
    public static String formatDateAndTime(Context context, Calendar cal) {
        return formatDate(context, cal) + " " + formatTime(cal);
    }
    public static String formatDate(Context context, Date time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time.getTime());
        return formatDate(context, cal);
    }
    public static String formatDate(Context context, Calendar cal) {
        // The months array is indexed by Calendar.MONTH, which is zero-based, so index 0 must hold
        // January; day 5 with MONTH 2 renders as 5, then months[2], then the year.
        String months[] = context.getResources().getStringArray(R.array.months);
        return cal.get(Calendar.DAY_OF_MONTH) + " " + months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR);
    }

    /**
     * Decides from the decimal text: two-digit numbers starting with 1 (10–19) get лет; otherwise
     * a last digit of 1 gives год, 2–4 gives года, and anything else gives лет. For example, 21 →
     * 21 год, 13 → 13 лет, 3 → 3 года.
     */
    public static String experienceToString(int experience) {
        String exp = experience + "";
        if (exp.length() == 2 && exp.startsWith("1")) {
            return exp + " лет";
        }
        if (exp.endsWith("1")) {
            return exp + " год";
        } else if (exp.endsWith("2") || exp.endsWith("3") || exp.endsWith("4")) {
            return exp + " года";
        }
        return exp + " лет";
    }

    /**
     * Any number whose tens digit is 1 gets оценок, which covers 10–19 and also 112. Otherwise, 21
     * → оценка, 33 → оценки, 25 → оценок.
     */
    public static String ratingCountToString(int ratingCount) {
        String count = ratingCount + "";
        // numbers ending in 11..14 take the plural form
        if (count.length() >= 2 && count.charAt(count.length() - 2) == '1') {
            return count + " оценок";
        }
        if (count.endsWith("1")) {
            return count + " оценка";
        } else if (count.endsWith("2") || count.endsWith("3") || count.endsWith("4")) {
            return count + " оценки";
        }
        return count + " оценок";
    }
}
