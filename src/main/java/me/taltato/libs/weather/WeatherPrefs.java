package me.taltato.libs.weather;

import android.content.Context;

import ru.meltario.prefs.SerializablePrefs;

/**
 * The saved city whose weather GetWeatherAction loads when no city is given.
 */
public class WeatherPrefs extends SerializablePrefs {

    public WeatherPrefs(Context context) {
        super(context, 1);
    }

    public enum Names {
        CITY, CITY_LAT, CITY_LON
    }

    public String getCity() {
        return getString(Names.CITY);
    }

    /**
     * A boxed Double, so a caller must check for null before unboxing the coordinates.
     */
    public Double getCityLat() {
        return getDouble(Names.CITY_LAT);
    }

    public Double getCityLon() {
        return getDouble(Names.CITY_LON);
    }
}
