package ru.meltario;

import android.content.Context;

import ru.meltario.prefs.AndroidPrefs;

/**
 * How often the app was left, and at which of those counts the rate prompt shows. A counter of -1
 * means never ask again.
 */
public class RateUsPrefs extends AndroidPrefs {
    /**
     * Counts at which to ask, in ascending order; getLastTime is 20. getTimes hands out this array
     * itself, so changing it changes it for every caller.
     */
    private static final int[] TIMES = {3, 10, 20};

    public RateUsPrefs(Context context) {
        super(context);
    }

    public int getRateUsCounter() {
        Integer counter = getInteger("RATE_US_COUNTER");
        // An unset counter reads as 0.
        return counter == null ? 0 : counter;
    }

    public void setRateUsCounter(int counter) {
        setInteger("RATE_US_COUNTER", counter);
    }

    public int[] getTimes() {
        return TIMES;
    }

    public int getLastTime() {
        return TIMES[TIMES.length - 1];
    }
}
