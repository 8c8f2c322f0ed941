package me.taltato.libs.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import me.taltato.libs.weather.actions.GetWeatherAction;
import me.taltato.libs.weather.models.Age;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.libs.weather.models.ForecastDaily;
import me.taltato.libs.weather.models.Gender;
import me.taltato.libs.weather.models.Illness;

import ru.meltario.BaseActivity;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /** A live host, so that the action's onResult runs. */
    public static class HostActivity extends BaseActivity {
    }

    @Before
    public void startServer() throws Exception {
        HealthPortalServer.start();
    }

    @Test
    public void cityForecastHasThreeDaysAndCelsiusTemperature() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final Forecast[] result = new Forecast[1];
        // Near Moscow in the stand-in's data: 17.6 °C now, 1014 hPa and sunrise 04:45 today.
        new GetWeatherAction(activity) {
            @Override
            public void onResult(Forecast forecast) {
                result[0] = forecast;
            }
        }.executeWithParams("Москва", 55.7, 37.5);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, result[0].getDaily().size());
        assertEquals("18°", Math.round(WeatherUtils.kelvinToCelsius(result[0].getTemperature())) + "°");
        ForecastDaily today = result[0].getDaily().get(0);
        assertEquals(761, (int) today.getPressure());
        SimpleDateFormat sunFormat = (SimpleDateFormat) WeatherUtils.SUN_DATE_FORMATTER.clone();
        sunFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        assertEquals("04:45", sunFormat.format(today.getSunrise()));
    }

    @Test
    public void recommendationsGiveLevelsOfTheDayForTheGenderAndAge() throws Exception {
        WeatherClient client = new WeatherClient(RuntimeEnvironment.getApplication());
        Forecast forecast = client.getWeatherTaltato(55.7, 37.5);
        // Day 2 brings a magnetic storm, day 1 none; men under 35 do not see illnesses 6, 7, 9, 19.
        Map<Integer, Illness> stormy = byIndex(client.getRecommendations("Москва", Gender.Male, Age.less35, 5, 0, forecast, 1).getIllnesses());
        assertEquals(19, stormy.size());
        assertFalse(stormy.containsKey(6) || stormy.containsKey(7) || stormy.containsKey(9) || stormy.containsKey(19));
        assertEquals(0, stormy.get(0).getLevel());
        assertEquals(R.drawable.icon_illness_red_1, stormy.get(0).getStatusImage());
        Map<Integer, Illness> calm = byIndex(client.getRecommendations("Москва", null, null, 5, 0, forecast, 0).getIllnesses());
        assertEquals(23, calm.size());
        assertEquals(2, calm.get(0).getLevel());
    }

    @Test
    public void unknownIconCodeShowsTheCloudyIcon() {
        assertEquals(R.drawable.icon_weather_cloudy, WeatherUtils.getWeatherImage("volcano"));
        assertEquals(R.drawable.icon_weather_rain, WeatherUtils.getWeatherImage("rain"));
    }

    private static Map<Integer, Illness> byIndex(Iterable<Illness> illnesses) {
        Map<Integer, Illness> map = new HashMap<>();
        for (Illness illness : illnesses) {
            map.put(illness.getIndex(), illness);
        }
        return map;
    }
}
