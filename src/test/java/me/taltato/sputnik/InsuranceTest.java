/*
 * Walks one insurance policy through its life for country 3: a rejected empty add, an add with a
 * date from the picker dialog, an edit, and a delete after confirmation. After each step it checks
 * both the screen and what SputnikDatabase has stored. Every click is followed by
 * Background.settle.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static me.taltato.sputnik.Background.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import me.taltato.sputnik.fragments.FragmentCountryInfo;
import me.taltato.sputnik.fragments.FragmentInsuranceAddCompany;
import me.taltato.sputnik.fragments.FragmentInsuranceListCompanies;
import me.taltato.sputnik.models.InsuranceCompany;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    private SputnikActivity activity;

    @Before
    public void start() throws Exception {
        HealthPortalServer.start();
        // Each test starts with country 3 chosen, so its info is the screen that back returns to.
        activity = Background.start(3).get();
    }

    /** A view of the current screen (the header holds views of the same ids). */
    private View screen(int id) {
        return activity.getCurrentScreenFragment().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) screen(id)).setText(text);
    }

    @Test
    public void aPolicyIsAddedWithThePickedDateEditedAndDeletedAfterConfirmation() throws Exception {
        // The button is looked up in the menu fragment's view only, which keeps it apart from
        // views with the same id elsewhere.
        activity.getMenuFragment().getView().findViewById(R.id.insurance).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentInsuranceAddCompany);
        // Save stays hidden while a new policy is being added; it appears only when editing.
        assertEquals(View.GONE, screen(R.id.save).getVisibility());

        screen(R.id.add).performClick();
        Background.settle();
        // Adding with empty fields puts an error on the date field and stores nothing.
        assertNotNull(((EditText) screen(R.id.date)).getError());
        assertTrue(new SputnikDatabase(activity).loadInsuranceCompanies().isEmpty());

        type(R.id.name, "Иванов Иван");
        type(R.id.company, "Надёжная страховая");
        type(R.id.number, "ВЗР-123");
        type(R.id.phone, "+7 495 000-00-00");
        screen(R.id.date).performClick();
        // Only posted tasks need to run for the dialog fragment to be added, so idling the main
        // looper is enough here and settle is not needed.
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is zero-based, so 5 is June, as the expected texts show. notifyOnDateListener
        // delivers the date to the app's listener; dismiss then closes the dialog.
        picker.onDayOfMonthSelected(2025, 5, 14);
        picker.notifyOnDateListener();
        picker.dismiss();
        assertEquals("14 июня 2025", ((EditText) screen(R.id.date)).getText().toString());
        screen(R.id.add).performClick();
        Background.settle();

        List<InsuranceCompany> stored = new SputnikDatabase(activity).loadInsuranceCompanies();
        assertEquals(1, stored.size());
        // Storing the policy gives it a uuid, and a successful add switches to the policy list.
        assertNotNull(stored.get(0).getUuid());
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentInsuranceListCompanies);
        ListView list = activity.getCurrentScreenFragment().getList();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("14.06.2025", text(row, R.id.date));
        assertEquals("№ВЗР-123", text(row, R.id.number));
        assertEquals(View.VISIBLE, screen(R.id.fab).getVisibility());

        row.findViewById(R.id.edit).performClick();
        Background.settle();
        assertEquals("Иванов Иван", ((EditText) screen(R.id.name)).getText().toString());
        type(R.id.phone, "+7 495 111-11-11");
        // Saving an edit updates the stored policy in place, so the count stays at one.
        screen(R.id.save).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentInsuranceListCompanies);
        list = activity.getCurrentScreenFragment().getList();
        row = list.getAdapter().getView(0, null, list);
        assertEquals("+7 495 111-11-11", text(row, R.id.phones));
        assertEquals(1, new SputnikDatabase(activity).loadInsuranceCompanies().size());

        row.findViewById(R.id.delete).performClick();
        Background.settle();
        // Delete first asks for confirmation in the popup; nothing is removed until the yes button
        // is clicked.
        assertTrue(activity.isPopupVisible());
        activity.findViewById(R.id.yes).performClick();
        Background.settle();
        assertTrue(new SputnikDatabase(activity).loadInsuranceCompanies().isEmpty());
        list = activity.getCurrentScreenFragment().getList();
        // With no policies left, the list shows a single text row as its placeholder.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().startsWith("Здесь будут ваши страховые полисы"));

        // Back from the list returns to the country info, not to the add screen that came before
        // it.
        activity.back();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentCountryInfo);
    }
}
