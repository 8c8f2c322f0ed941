/*
 * Tests cover the offline version's purchase as it stands before and after payment, started with
 * no country chosen. The purchase flag is set on Billing before launch and cleared after each
 * test. Payment decides whether the local databases are filled at start and how the buy screen's
 * button looks.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.taltato.libs.firstaid.FADatabase;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.symptomschecker.SCDatabase;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;
import me.taltato.sputnik.billing.Billing;
import me.taltato.sputnik.fragments.FragmentSplash1;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineVersionTest {
    @Before
    public void startServer() throws Exception {
        HealthPortalServer.start();
    }

    @After
    public void unpay() {
        // The purchase flag outlives a test, so it is cleared to keep a bought state from reaching
        // the next one.
        Billing.setPurchased(SputnikActivity.SKU_OFFLINE_VERSION, false);
    }

    private static Button openBuyScreen(SputnikActivity activity) throws Exception {
        activity.getMenuFragment().getView().findViewById(R.id.buy_offline).performClick();
        Background.settle();
        // The buy screen is reached through its side-menu item; the button is looked up in the
        // screen that click opened.
        return activity.getCurrentScreenFragment().getView().findViewById(R.id.buy);
    }

    @Test
    public void unpaidTheStoreRefusesThePurchaseAndNothingIsPrefetched() throws Exception {
        SputnikActivity activity = Background.start(null).get();
        // Unpaid, nothing is stored locally at start: neither countries nor first-aid problems.
        assertFalse(new SputnikDatabase(activity).hasCountries());
        assertFalse(new FADatabase(activity).hasFirstAidProblems());

        Button buy = openBuyScreen(activity);
        assertEquals("Купить оффлайн версию", buy.getText().toString());
        buy.performClick();
        Background.settle();
        // The store refuses, which shows a toast and leaves the button's text, its enabled state
        // and the offline flag unchanged.
        assertEquals("Покупки недоступны", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertEquals("Купить оффлайн версию", buy.getText().toString());
        assertTrue(buy.isEnabled());
        assertFalse(activity.isOfflineVersion());
    }

    @Test
    public void boughtTheScreenSaysSoAndTheDataIsFetchedAtStart() throws Exception {
        // The purchase has to be in place before launch, since the data is fetched during start.
        Billing.setPurchased(SputnikActivity.SKU_OFFLINE_VERSION, true);
        SputnikActivity activity = Background.start(null).get();
        // Without a chosen country the splash still shows even though the data was fetched.
        assertTrue(activity.getOverlayFragment() instanceof FragmentSplash1);
        assertTrue(new SputnikDatabase(activity).hasCountries());
        assertTrue(new FADatabase(activity).hasFirstAidProblems());
        assertTrue(new MCDatabase(activity).hasMedicineChests());
        assertTrue(new MCDatabase(activity).hasMedicaments());
        SCDatabase symptoms = new SCDatabase(activity);
        // Every symptom in every group must have its questions tree stored.
        for (SymptomGroup group : symptoms.loadSymptoms()) {
            for (Symptom symptom : group.getSymptoms()) {
                assertTrue(symptoms.hasQuestionsTreeFor(symptom));
            }
        }
        // The loop above passes on an empty list, so the list is also checked to be non-empty.
        assertFalse(symptoms.loadSymptoms().isEmpty());

        Button buy = openBuyScreen(activity);
        assertEquals("Оффлайн версия активирована", buy.getText().toString());
        // Once bought, the button says the version is active and can no longer be pressed.
        assertFalse(buy.isEnabled());
    }
}
