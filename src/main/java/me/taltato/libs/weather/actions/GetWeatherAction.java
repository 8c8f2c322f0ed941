/*
 * Fetches a Forecast from a WeatherClient for a location passed in as action parameters, or for
 * the location saved in WeatherPrefs when no city is given. Both constructors set a retry count of
 * 3 for the base WeatherAction.
 */
package me.taltato.libs.weather.actions;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

import me.taltato.libs.weather.WeatherAction;
import me.taltato.libs.weather.WeatherClient;
import me.taltato.libs.weather.WeatherPrefs;
import me.taltato.libs.weather.models.Forecast;

import ru.meltario.BaseFragment;

public class GetWeatherAction extends WeatherAction<Forecast> {


    public GetWeatherAction(Context context) {
        super(context);
        setRetryCount(3);
    }

    public GetWeatherAction(BaseFragment fragment) {
        super(fragment);
        setRetryCount(3);
    }
    @Override
    public Forecast doAction(WeatherClient client) throws Exception {
        Geocoder gcd = new Geocoder(getContext(), new Locale("ru", "RU"));
        // Parameters are consumed by position, so callers must supply city, latitude and longitude
        // in exactly this order; a value of another type throws ClassCastException at the cast.
        String city = (String) getNextParam();
        Double lat = (Double) getNextParam();
        Double lon = (Double) getNextParam();
        // A null city replaces all three values, so coordinates passed alongside a null city are
        // dropped in favour of the stored ones.
        if (city==null){
            WeatherPrefs prefs = new WeatherPrefs(getContext());
            city = prefs.getCity();
            lat = prefs.getCityLat();
            lon = prefs.getCityLon();
        }
        // Only the coordinates reach the client; the city string is not passed on.
        return  client.getWeatherTaltato(lat, lon);
    }
}
