/*
 * Runs SputnikActivity under Robolectric against the local HealthPortalServer and checks what the
 * country list, country info and city weather screens show and where their clicks lead. Each test
 * starts the activity through Background.start, sometimes with a country already stored. After
 * every click or screen change it calls Background.settle, so background loads and the results
 * they post have finished before assertions read views. Rows are read by asking the current
 * screen's list adapter for a row, and helpers turn a view id into its visibility or the drawable
 * resource its image came from.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static me.taltato.sputnik.Background.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import me.taltato.app.fragments.FragmentOpenOrInstallApp;
import me.taltato.libs.weather.WeatherClient;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.libs.weather.models.ForecastDaily;
import me.taltato.libs.weather.models.Illness;
import me.taltato.sputnik.fragments.FragmentCityWeather;
import me.taltato.sputnik.fragments.FragmentCountriesList;
import me.taltato.sputnik.fragments.FragmentCountryInfo;
import me.taltato.sputnik.models.City;
import me.taltato.sputnik.models.Country;
import stubs.HealthPortalServer;

/**
 * The country list, the country info and the city weather, run from SputnikActivity against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryScreensTest {
    /**
     * Runs before every test, so the loads that Background.start triggers in each test reach a
     * running server.
     */
    @Before
    public void startServer() throws Exception {
        HealthPortalServer.start();
    }

    private static SputnikActivity start(Integer countryId) throws Exception {
        // Background.start has already settled. get() keeps only the activity, because these tests
        // never recreate it through the controller.
        return Background.start(countryId).get();
    }

    private static ListView list(SputnikActivity activity) {
        // Returns the list of whichever fragment is on screen now, so after any navigation it has
        // to be fetched again rather than kept.
        return activity.getCurrentScreenFragment().getList();
    }

    private static View row(SputnikActivity activity, int position) {
        ListView list = list(activity);
        // Passing null as the view to reuse makes the adapter build the row from its current data,
        // so a call made after a settle reflects the latest state.
        return list.getAdapter().getView(position, null, list);
    }

    private static int shown(View view, int id) {
        return view.findViewById(id).getVisibility();
    }

    private static int icon(View view, int id) {
        // The drawable's shadow records which resource id it was created from, so a test can
        // compare it with R.drawable constants instead of comparing bitmaps.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theListShowsPicturesAndOnlyAFirstPickClearsTheScreensBefore() throws Exception {
        // SputnikActivityTest goes from the splash's button to the list; here the list opens directly.
        SputnikActivity activity = start(null);
        // The overlay is hidden by hand and the list is opened directly, so no splash button is
        // involved.
        activity.hideOverlay();
        activity.showSelectCountry();
        // Settling lets the country fetch and the row picture downloads finish; before it, the
        // drawables checked below can still be null.
        Background.settle();
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) row(activity, i).findViewById(R.id.image)).getDrawable());
        }

        // The first pick leaves the country info as the only screen.
        shadowOf(list(activity)).performItemClick(0);
        Background.settle();
        // A back stack of one entry means the pick replaced the earlier screens instead of
        // stacking on top of them.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A later pick, from the header's location action, goes back to the info of the new one.
        activity.findViewById(R.id.location).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountriesList);
        assertEquals("Выбрать страну", text(activity.getWindow().getDecorView(), R.id.title));
        // Position 2 is the third row; the stored id checked at the end expects server id 3 for
        // it.
        shadowOf(list(activity)).performItemClick(2);
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountryInfo);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Испания", text(activity.getWindow().getDecorView(), R.id.menu_title));
        // The database keeps the picked country's server id, which Background.start also writes
        // when a test starts with a country.
        assertEquals(Integer.valueOf(3), new SputnikDatabase(activity).getCountryId());
    }

    @Test
    public void theInfoShowsTheCountryItsCitiesWeatherAboutAndEmbassies() throws Exception {
        // Starting with country 1 opens its info at once. Row 0 is the header with the picture,
        // the vaccination note and one card per city.
        SputnikActivity activity = start(1);
        View header = row(activity, 0);
        assertNotNull(((ImageView) header.findViewById(R.id.image)).getDrawable());
        assertTrue(text(header, R.id.vaccination).startsWith("Обязательных прививок нет."));
        ViewGroup cities = header.findViewById(R.id.cities);
        assertEquals(2, cities.getChildCount());
        View antalya = cities.getChildAt(0);
        assertEquals("Анталья", text(antalya, R.id.city));
        // Antalya gets the stand-in's nearest place, Sochi: 24.3 °C, clear.
        assertEquals("24°", text(antalya, R.id.temperature));
        assertEquals(R.drawable.icon_weather_clear_day, icon(antalya, R.id.weather_icon));
        // The city card's progress view is GONE once its weather has arrived, which the settle
        // inside start waited for.
        assertEquals(View.GONE, shown(antalya, R.id.progress));

        // The about HTML, with the currency rate put in after the code.
        assertEquals("Валюта: TRY, 10 TRY = 27 RUB. Расплачиваться картой можно почти везде.", text(row(activity, 3), R.id.text));

        // The embassies are the last two rows: count − 2 is the embassy and count − 1 the
        // consulate. Because both are counted from the end, rows added above them do not move
        // these positions.
        int embassies = list(activity).getAdapter().getCount() - 2;
        View embassy = row(activity, embassies);
        assertEquals("Посольство России в Анкаре", text(embassy, R.id.name));
        assertEquals("+90 312 000-00-01", text(embassy, R.id.fax));
        // Clicking the address starts an ACTION_VIEW intent whose geo:0,0 URI carries the encoded
        // address as its q query.
        embassy.findViewById(R.id.address).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=" + Uri.encode("Анкара, Чанкая, улица Карьягды, 5"), map.getData().toString());
        ViewGroup phones = embassy.findViewById(R.id.phones);
        assertEquals(2, phones.getChildCount());
        // The second of the two phone views is clicked, so the dial intent must carry the second
        // number.
        phones.getChildAt(1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+90 312 000-00-03", dial.getData().toString());
        ((ViewGroup) embassy.findViewById(R.id.emergency_phones)).getChildAt(0).performClick();
        assertEquals("tel:+90 532 000-00-04", shadowOf(activity).getNextStartedActivity().getData().toString());

        // The consulate has no fax and no emergency phone.
        View consulate = row(activity, embassies + 1);
        // The fax panel as a whole is GONE, not just its text, when the consulate has no fax.
        assertEquals(View.GONE, shown(consulate, R.id.fax_panel));
        assertEquals(0, ((ViewGroup) consulate.findViewById(R.id.emergency_phones)).getChildCount());
    }

    @Test
    public void theCityWeatherShowsThreeDaysAndTheIllnessesOfTheChosenOne() throws Exception {
        // Country 2's first city card opens its weather screen. The screen is on top only after
        // the settle below.
        SputnikActivity activity = start(2);
        ((ViewGroup) row(activity, 0).findViewById(R.id.cities)).getChildAt(0).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCityWeather);
        assertEquals("Бангкок", text(activity.getWindow().getDecorView(), R.id.title));

        // Row 0 holds the day tabs and row 1 the chosen day's details. The first day starts out
        // checked.
        View tabs = row(activity, 0);
        assertTrue(((Checkable) tabs.findViewById(R.id.day1)).isChecked());
        View day = row(activity, 1);
        assertEquals(R.drawable.icon_weather_thunderstorm, icon(day, R.id.weather_image));
        assertEquals("34°", text(day, R.id.temperature));
        assertEquals("755 мм рт. ст.", text(day, R.id.pressure));
        assertEquals("78 %", text(day, R.id.humidity));
        assertEquals("3 м/с", text(day, R.id.wind));
        // The arrow view is rotated by the wind's bearing in degrees, with no tolerance allowed.
        assertEquals(230f, day.findViewById(R.id.wind_direction).getRotation(), 0);
        assertEquals("спокойное", text(day, R.id.magnetic));
        assertEquals(View.VISIBLE, shown(day, R.id.sun_info));
        // The screen's arguments carry the Forecast under ARG_1. Reading it lets the expected
        // sunrise and sunset follow the forecast's own dates instead of a fixed one.
        Forecast forecast = (Forecast) activity.getCurrentScreenFragment().getArguments().getSerializable("ARG_1");
        assertEquals(bangkokTime(forecast.getDaily().get(0), 5, 51), text(day, R.id.sunrise));
        assertEquals(bangkokTime(forecast.getDaily().get(0), 18, 45), text(day, R.id.sunset));

        // Clicking the third tab moves the check away from day1 and rebuilds row 1 for that day,
        // so row 1 is fetched again below.
        tabs.findViewById(R.id.day3).performClick();
        Background.settle();
        assertFalse(((Checkable) tabs.findViewById(R.id.day1)).isChecked());
        assertTrue(((Checkable) tabs.findViewById(R.id.day3)).isChecked());
        day = row(activity, 1);
        assertEquals(R.drawable.icon_weather_partly_cloudy_day, icon(day, R.id.weather_image));
        assertEquals("35°", text(day, R.id.temperature));
        assertEquals(bangkokTime(forecast.getDaily().get(2), 18, 46), text(day, R.id.sunset));

        // The illnesses of the third day, by level then name.
        ListView list = list(activity);
        // Two fixed rows (the tabs and the day details) come first, followed by the 23 illnesses
        // of the chosen day.
        assertEquals(2 + 23, list.getAdapter().getCount());
        Illness previous = null;
        // Starting at 2 skips the fixed rows. Each illness must have a higher level than the one
        // before it, or the same level and a name that sorts after.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            Illness illness = (Illness) list.getAdapter().getItem(i);
            assertEquals(illness.getShortName(), text(row(activity, i), R.id.text));
            assertTrue(previous == null || previous.getLevel() < illness.getLevel()
                    || previous.getLevel() == illness.getLevel() && previous.getName().compareTo(illness.getName()) <= 0);
            previous = illness;
        }
        // The first level is strictly below the last one, so the list spans more than one level
        // and the ordering by level really was exercised.
        assertTrue(((Illness) list.getAdapter().getItem(2)).getLevel() < previous.getLevel());

        // Clicking an illness shows the popup, and the popup's content slot holds
        // FragmentOpenOrInstallApp.
        shadowOf(list).performItemClick(2);
        Background.settle();
        assertTrue(activity.isPopupVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ipv_popup_content) instanceof FragmentOpenOrInstallApp);
    }

    /** A time of day in Bangkok on the forecast's day, as the device's clock shows it. */
    private static String bangkokTime(ForecastDaily day, int hour, int minute) {
        // Takes the forecast's date, finds its calendar date in Bangkok, sets the given wall time
        // there, then converts it to the device zone. For example, 05:51 in Bangkok (UTC+7) on a
        // UTC device comes out as 22:51 of the previous day.
        ZoneId bangkok = ZoneId.of("Asia/Bangkok");
        return day.getDate().toInstant().atZone(bangkok).toLocalDate().atTime(hour, minute).atZone(bangkok)
                .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    @Test
    public void countriesAreFetchedAgainOnlyWhenAWeekOld() throws Exception {
        // The country is saved before start, so the first opening of the list can be served from
        // the database.
        SputnikDatabase database = new SputnikDatabase(RuntimeEnvironment.getApplication());
        Country cached = new Country();
        cached.setServerId(9);
        cached.setName("Сохранённая");
        database.saveCountries(Collections.singletonList(cached));
        SputnikActivity activity = start(null);

        activity.showSelectCountry();
        Background.settle();
        // Only the saved country shows, so this opening read the stored list instead of fetching
        // from the server.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("Сохранённая", text(row(activity, 0), R.id.name));

        // The key is spelled as the app reads it. A time eight days back is past a week, so the
        // next opening fetches, and the server's three countries replace the saved one.
        database.setLong("counties_update_time", System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L);
        activity.showSelectCountry();
        Background.settle();
        assertEquals(3, list(activity).getAdapter().getCount());
    }

    @Test
    public void aDayWithoutSunsetHidesTheSunBlock() throws Exception {
        SputnikActivity activity = start(2);
        // The forecast is fetched straight from the server. The first day's sunset is then removed
        // in both its forms before the screen is opened with showCityWeather.
        Forecast forecast = new WeatherClient(activity).getWeatherTaltato(13.75, 100.5);
        forecast.getDaily().get(0).setSunset(null);
        forecast.getDaily().get(0).setSunsetString(null);
        City city = new City();
        city.setName("Бангкок");
        activity.showCityWeather(city, forecast);
        Background.settle();
        // The sun block is hidden for a day without a sunset.
        assertEquals(View.GONE, shown(row(activity, 1), R.id.sun_info));

        row(activity, 0).findViewById(R.id.day2).performClick();
        Background.settle();
        // Switching to day 2, which still has its sunset, makes the block visible again, so the
        // visibility is reset for each day.
        assertEquals(View.VISIBLE, shown(row(activity, 1), R.id.sun_info));
    }
}
