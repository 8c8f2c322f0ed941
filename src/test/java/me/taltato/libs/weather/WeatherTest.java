/*
 * Tests the weather library against the test server in three ways. GetWeatherAction is run through
 * a live activity and its forecast is checked. WeatherClient is called directly for health
 * recommendations by day, gender and age. The icon lookup is checked for a known code and an
 * unknown one.
 */
package me.taltato.libs.weather;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import me.taltato.libs.weather.actions.GetWeatherAction;
import me.taltato.libs.weather.models.Age;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.libs.weather.models.ForecastDaily;
import me.taltato.libs.weather.models.Gender;
import me.taltato.libs.weather.models.Illness;
import me.taltato.sputnik.Background;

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
        // A one-element array lets the anonymous onResult hand the forecast back to the test.
        final Forecast[] result = new Forecast[1];
        // Near Moscow in the stand-in's data: 17.6 °C now and sunrise 04:45 today.
        new GetWeatherAction(activity) {
            @Override
            public void onResult(Forecast forecast) {
                result[0] = forecast;
            }
        }.executeWithParams("Москва", 55.7, 37.5);
        Background.settle();
        assertEquals(3, result[0].getDaily().size());
        // The forecast holds Kelvin. After conversion 17.6 °C rounds to 18.
        assertEquals("18°", Math.round(WeatherUtils.kelvinToCelsius(result[0].getTemperature())) + "°");
        ForecastDaily today = result[0].getDaily().get(0);
        // The shared formatter is cloned so that setting a time zone here does not change it for
        // the rest of the code.
        SimpleDateFormat sunFormat = (SimpleDateFormat) WeatherUtils.SUN_DATE_FORMATTER.clone();
        // A fixed zone makes the expected 04:45 independent of the machine's time zone.
        sunFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
        assertEquals("04:45", sunFormat.format(today.getSunrise()));
    }

    @Test
    public void recommendationsGiveTheLevelsOfTheAskedDay() throws Exception {
        WeatherClient client = new WeatherClient(RuntimeEnvironment.getApplication());
        // Called on the test thread with no action, so the client returns the forecast directly.
        Forecast forecast = client.getWeatherTaltato(55.7, 37.5);
        // Day 2 brings a magnetic storm, day 1 none. The app names no gender or age, for which
        // WeatherUtils keeps all 23 illnesses.
        List<Illness> stormy = client.getRecommendations("Москва", null, null, 5, 0, forecast, 1).getIllnesses();
        assertEquals(23, stormy.size());
        // On day index 1, the stormy day, the first illness gets level 0 and the red level-1 icon.
        assertEquals(0, stormy.get(0).getLevel());
        assertEquals(R.drawable.icon_illness_red_1, stormy.get(0).getStatusImage());
        // The same illness on day index 0 gets level 2.
        assertEquals(2, client.getRecommendations("Москва", null, null, 5, 0, forecast, 0).getIllnesses().get(0).getLevel());
        // For men under 35 WeatherUtils hides the illnesses that do not concern them.
        assertEquals(19, client.getRecommendations("Москва", Gender.Male, Age.less35, 5, 0, forecast, 1).getIllnesses().size());
    }

    @Test
    public void unknownIconCodeShowsTheCloudyIcon() {
        // A code with no mapping falls back to the cloudy icon, while "rain" maps to its own icon.
        assertEquals(R.drawable.icon_weather_cloudy, WeatherUtils.getWeatherImage("volcano"));
        assertEquals(R.drawable.icon_weather_rain, WeatherUtils.getWeatherImage("rain"));
    }
}
