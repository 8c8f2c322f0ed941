/*
 * Formats a date as the day number, then the month name taken from R.array.months at the
 * zero-based month index.
 */
package me.taltato.sputnik;

import android.content.Context;

import java.util.Calendar;

public class SputnikUtils {
    public static String formatDayOfMonth(Context context, Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH) + " " + context.getResources().getStringArray(R.array.months)[calendar.get(Calendar.MONTH)];
    }
}
