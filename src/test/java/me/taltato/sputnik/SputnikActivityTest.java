/*
 * Tests cover how SputnikActivity starts, with and without a country already stored. A first start
 * goes from the splash overlay through the countries list, stores the picked country and opens its
 * info. A start with a country chosen skips both and opens the info directly. title reads the name
 * shown in the menu bar.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.taltato.sputnik.fragments.FragmentCountriesList;
import me.taltato.sputnik.fragments.FragmentCountryInfo;
import me.taltato.sputnik.fragments.FragmentSplash1;
import me.taltato.sputnik.models.Country;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class SputnikActivityTest {
    @Before
    public void startServer() throws Exception {
        HealthPortalServer.start();
    }

    private static String title(SputnikActivity activity) {
        return ((TextView) activity.findViewById(R.id.menu_title)).getText().toString();
    }

    @Test
    public void firstStartShowsTheSplashThenTheCountriesAndThePickedCountry() throws Exception {
        SputnikActivity activity = Background.start(null).get();
        // With no country stored, the splash is shown as an overlay above the screens.
        assertTrue(activity.isOverlayVisible());
        assertTrue(activity.getOverlayFragment() instanceof FragmentSplash1);

        activity.findViewById(R.id.select_country).performClick();
        Background.settle();
        // The splash's button hides the overlay and opens the countries list.
        assertFalse(activity.isOverlayVisible());
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountriesList);
        ListView list = activity.getCurrentScreenFragment().getList();
        assertEquals(3, list.getAdapter().getCount());

        assertEquals("Таиланд", ((Country) list.getAdapter().getItem(1)).getName());
        // The list is zero-based while ids are not: row 1 holds the country whose stored id is 2.
        shadowOf(list).performItemClick(1);
        Background.settle();
        assertEquals(Integer.valueOf(2), new SputnikDatabase(activity).getCountryId());
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountryInfo);
        assertEquals("Таиланд", title(activity));
    }

    @Test
    public void startWithACountryChosenOpensItsInfo() throws Exception {
        // Country 3 is passed in as already chosen, so neither the overlay nor the list appears.
        SputnikActivity activity = Background.start(3).get();
        assertFalse(activity.isOverlayVisible());
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountryInfo);
        assertEquals("Испания", title(activity));
    }
}
