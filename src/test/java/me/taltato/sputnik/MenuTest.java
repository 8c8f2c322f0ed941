/*
 * Tests walk the side menu and the header of SputnikActivity started with country 2 chosen. The
 * menu test clicks every section in turn and checks the screen shown and which menu item is
 * activated, then leaves the sections for About and comes back. The header test opens and closes
 * the drawer, opens a city from the country screen and returns with the header's back button.
 * highlighted both finds the activated item and asserts there is never more than one.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import me.taltato.app.fragments.FragmentAboutProject;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemsList;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChest;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsBodyPart;
import me.taltato.sputnik.fragments.FragmentAskDoctor;
import me.taltato.sputnik.fragments.FragmentBuyOfflineVersion;
import me.taltato.sputnik.fragments.FragmentCityWeather;
import me.taltato.sputnik.fragments.FragmentCountryInfo;
import me.taltato.sputnik.fragments.FragmentInsuranceAddCompany;
import stubs.HealthPortalServer;

/**
 * The side menu in the drawer and the header, run from SputnikActivity with a country chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * SECTIONS and SCREENS are parallel: the menu item at index i must open the screen class at
     * the same index, and that index is what highlighted reports.
     */
    private static final int[] SECTIONS = {R.id.about_country, R.id.my_medicine_chest, R.id.symptoms,
            R.id.ask_doctor, R.id.first_aid, R.id.insurance, R.id.buy_offline};
    private static final Class<?>[] SCREENS = {FragmentCountryInfo.class, FragmentMedicineChest.class,
            FragmentSymptomsBodyPart.class, FragmentAskDoctor.class, FragmentFirstAidProblemsList.class,
            FragmentInsuranceAddCompany.class, FragmentBuyOfflineVersion.class};

    private SputnikActivity activity;

    @Before
    public void start() throws Exception {
        HealthPortalServer.start();
        // Country 2 is chosen before launch, so the first screen is that country's info with
        // section 0 highlighted.
        activity = Background.start(2).get();
    }

    private View menu(int id) {
        return activity.getMenuFragment().getView().findViewById(id);
    }

    /** The section highlighted, or -1 when none is. */
    private int highlighted() {
        int found = -1;
        for (int i = 0; i < SECTIONS.length; i++) {
            if (menu(SECTIONS[i]).isActivated()) {
                // A second activated item fails the test here, so at most one section is ever
                // highlighted.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    private View header(int id) {
        return activity.findViewById(R.id.ipv_header_container).findViewById(id);
    }

    @Test
    public void eachSectionOpensItsScreenAndIsHighlighted() throws Exception {
        assertEquals(0, highlighted());
        // Going from the last section down to 0 makes every click move to a different section, and
        // the loop ends back on the country info screen.
        for (int i = SECTIONS.length - 1; i >= 0; i--) {
            menu(SECTIONS[i]).performClick();
            Background.settle();
            assertEquals(SCREENS[i], activity.getCurrentScreenFragment().getClass());
            assertEquals(i, highlighted());
        }

        menu(R.id.logo).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentAboutProject);
        assertEquals("О проекте", ((TextView) header(R.id.title)).getText().toString());
        // About is not one of the sections, so no menu item stays highlighted while it is shown.
        assertEquals(-1, highlighted());

        activity.back();
        Background.settle();
        // Back returns to the last section visited, index 0, and its highlight comes back with it.
        assertEquals(0, highlighted());
    }

    @Test
    public void theHeaderOpensTheMenuAndGoesBackWithItsTitle() throws Exception {
        assertEquals(View.VISIBLE, header(R.id.menu_bar).getVisibility());
        // The menu bar shows the chosen country's name as its title, with the location view
        // visible.
        assertEquals("Таиланд", ((TextView) header(R.id.menu_title)).getText().toString());
        assertEquals(View.VISIBLE, header(R.id.location).getVisibility());
        header(R.id.menu).performClick();
        // The drawer animates, so its open state only holds after the clock and its scroller have
        // been advanced.
        slide();
        assertTrue(activity.isMenuOpened());
        header(R.id.menu).performClick();
        slide();
        assertFalse(activity.isMenuOpened());

        // Row 0 of the country screen's list is built fresh through its adapter; the second entry
        // of its cities group opens that city's weather.
        ViewGroup cities = activity.getCurrentScreenFragment().getList().getAdapter()
                .getView(0, null, activity.getCurrentScreenFragment().getList()).findViewById(R.id.cities);
        cities.getChildAt(1).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCityWeather);
        assertEquals(View.VISIBLE, header(R.id.title_bar).getVisibility());
        assertEquals("Пхукет", ((TextView) header(R.id.title)).getText().toString());
        // On the city screen the header switches to a title bar with the city's name and hides the
        // location view.
        assertEquals(View.GONE, header(R.id.location).getVisibility());

        // The header's back button restores the country screen together with its menu bar and
        // location view.
        header(R.id.back).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountryInfo);
        assertEquals(View.VISIBLE, header(R.id.menu_bar).getVisibility());
        assertEquals(View.VISIBLE, header(R.id.location).getVisibility());
    }

    /** The drawer slides as its frames are drawn: a second's worth of them. */
    private void slide() {
        for (int i = 0; i < 20; i++) {
            // Each step moves the main looper's clock 50 ms, 20 steps make 1000 ms, and
            // computeScroll then moves the drawer to where its scroller has got to.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            activity.getDrawer().computeScroll();
        }
    }
}
