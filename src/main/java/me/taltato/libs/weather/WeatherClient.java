package me.taltato.libs.weather;

import android.content.Context;

import java.util.Date;

import me.taltato.app.MedClient;
import me.taltato.libs.weather.models.Age;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.libs.weather.models.ForecastDaily;
import me.taltato.libs.weather.models.Gender;
import me.taltato.libs.weather.models.Illness;
import me.taltato.libs.weather.models.Recommendations;

import ru.meltario.Utils;
import ru.meltario.client.ApacheClient;
import ru.meltario.client.Param;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

/**
 * Forecasts and illness levels from the weather service of the health portal. The server speaks
 * °C, hPa, m/s and seconds since 1970; the models hold kelvin and mmHg.
 */
public class WeatherClient extends ApacheClient {

    public WeatherClient(Context context) {
        // The same server as MedClient.
        super(context, MedClient.serverUrl());
    }

    public Forecast getWeatherTaltato(Double lat, Double lon) throws Exception {
        JSONObject json = new JSONObject(doGet("MobAPI/mob_pogoda5/forecast.php", Param.make("lat", lat, "lon", lon)));
        Forecast forecast = new Forecast();
        forecast.setTemperature(WeatherUtils.celsiusToKelvin(json.getDouble("temperature")));
        forecast.setWeatherImage(json.getString("icon"));
        JSONArray days = json.getJSONArray("daily");
        while (days.hasMore()) {
            JSONObject day = days.nextJSon();
            ForecastDaily daily = new ForecastDaily();
            // Seconds times 1000 gives the milliseconds Date expects. The long product cannot
            // overflow: 1,000,000,000 s becomes 1,000,000,000,000 ms.
            daily.setDate(new Date(day.getLong("date") * 1000));
            // The server's own text of the sunset, which the city weather checks before showing it:
            // empty on a day the sun does not set.
            daily.setSunsetString(day.getString("sunset"));
            if (Utils.isNotEmptyString(daily.getSunsetString())) {
                daily.setSunrise(new Date(day.getLong("sunrise") * 1000));
                daily.setSunset(new Date(day.getLong("sunset") * 1000));
            }
            daily.setWeatherImage(day.getString("icon"));
            // Rounded to whole kelvin, so the temperature converted back in getRecommendations can
            // differ from the server's value by up to half a degree.
            daily.setTemperatureMax((int) Math.round(WeatherUtils.celsiusToKelvin(day.getDouble("temperatureMax"))));
            daily.setHumidity(day.getInteger("humidity"));
            // Rounded to whole mmHg; 1013.25 hPa, the standard atmosphere, is stored as 760.
            daily.setPressure((int) Math.round(WeatherUtils.hPaTommHg(day.getDouble("pressure"))));
            daily.setWindSpeed(day.getInteger("windSpeed"));
            daily.setWindDirection(day.getInteger("windDirection"));
            // Missing or null when the server has no geomagnetic data, which hides that row.
            daily.setMagnetic(day.getBoolean("magnetic"));
            forecast.getDaily().add(daily);
        }
        return forecast;
    }

    /**
     * Levels for the weather of forecast day dayIndex in the given climate zone (1..8, as
     * WeatherUtils.getClimateCode gives); the illnesses that do not concern the gender and age are
     * dropped. The argument after the climate code is not sent: the code fixes no meaning for it.
     */
    public Recommendations getRecommendations(String city, Gender gender, Age age, int climateCode, int unused, Forecast forecast, int dayIndex) throws Exception {
        // dayIndex must lie within the forecast's days, or get throws IndexOutOfBoundsException.
        ForecastDaily daily = forecast.getDaily().get(dayIndex);
        // Every value goes back in the server's units: seconds, °C and hPa, undoing the
        // conversions made when the forecast was read.
        JSONArray json = new JSONArray(doGet("MobAPI/mob_pogoda5/recommendations.php", Param.make(
                "climate", climateCode,
                "date", daily.getDate().getTime() / 1000,
                "temperature", Math.round(WeatherUtils.kelvinToCelsius(daily.getTemperatureMax())),
                "pressure", Math.round(WeatherUtils.mmHgToHPa(daily.getPressure())),
                "humidity", daily.getHumidity(),
                "wind", daily.getWindSpeed(),
                "magnetic", daily.getMagnetic())));
        Recommendations recommendations = new Recommendations();
        recommendations.setCity(city);
        while (json.hasMore()) {
            JSONObject item = json.nextJSon();
            // index and level are taken as the server sends them; Illness later uses them as array
            // indices.
            recommendations.getIllnesses().add(new Illness(item.getInteger("index"), item.getInteger("level")));
        }
        WeatherUtils.filterIllnesses(gender, age, recommendations.getIllnesses(), WeatherUtils.VisibilityState.Off);
        return recommendations;
    }
}
