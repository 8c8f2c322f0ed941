package me.taltato.libs.weather.models;

import java.io.Serializable;

import me.taltato.libs.weather.WeatherUtils;

/**
 * One illness of the WeatherUtils tables (index 0..22) with its risk level: 0 red, 1 yellow,
 * 2 green, the outer index of WeatherUtils.STATUS.
 */
public class Illness implements Serializable {
    private int index;
    private int level;

    public Illness(int index, int level) {
        this.index = index;
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        // index must lie within 0..22 and level within 0..2, or these lookups throw
        // ArrayIndexOutOfBoundsException.
        return WeatherUtils.NAMES[index];
    }

    public String getShortName() {
        return WeatherUtils.SHORT_NAMES[index];
    }

    public int getStatusImage() {
        return WeatherUtils.STATUS[level][index];
    }
}
