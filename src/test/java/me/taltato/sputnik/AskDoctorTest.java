/*
 * Drives the ask-a-doctor chat screen end to end. It opens the screen from the menu and checks the
 * empty-text error. It then sends a question, has the server answer for the stored uuid, and
 * reopens the screen to see the answer loaded. The rows are Message objects whose types give the
 * chat's order: FIRST, QUESTION, ANSWER, LAST.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.taltato.sputnik.models.Message;
import stubs.HealthPortalServer;
import stubs.SputnikRoutes;

@RunWith(RobolectricTestRunner.class)
public class AskDoctorTest {
    private SputnikActivity activity;

    @Before
    public void start() throws Exception {
        HealthPortalServer.start();
        activity = Background.start(3).get();
    }

    /**
     * Clicks the menu entry and waits for background loading before returning the chat list of the
     * screen now shown.
     */
    private ListView openAskDoctor() throws Exception {
        activity.getMenuFragment().getView().findViewById(R.id.ask_doctor).performClick();
        Background.settle();
        return activity.getCurrentScreenFragment().getList();
    }

    private static Message.Type type(ListView list, int position) {
        return ((Message) list.getAdapter().getItem(position)).getType();
    }

    @Test
    public void aQuestionGoesToTheServerAndTheDoctorsAnswerClosesTheForm() throws Exception {
        ListView list = openAskDoctor();
        // A fresh chat shows only the intro row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Message.Type.FIRST, type(list, 0));
        // Opening the screen has already stored a uuid; the server's answer is later keyed to this
        // value.
        String uuid = new SputnikDatabase(activity).getString(SputnikDatabase.Names.UUID);
        assertNotNull(uuid);

        EditText message = activity.findViewById(R.id.message);
        // Sending with an empty field sets an error on it and adds no row.
        activity.findViewById(R.id.send).performClick();
        Background.settle();
        assertNotNull(message.getError());
        assertEquals(1, list.getAdapter().getCount());

        message.setText("Болит горло и температура 38. Мне 30 лет, мужчина.");
        activity.findViewById(R.id.send).performClick();
        Background.settle();
        // A valid text adds a QUESTION row and clears the field.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Message.Type.QUESTION, type(list, 1));
        assertEquals("", message.getText().toString());

        // Registers the doctor's answer on the server for this uuid: text, name and a relative
        // avatar path.
        SputnikRoutes.answer(uuid, "Полощите горло и пейте тёплое.", "Иван Сидоров, терапевт", "upload/sputnik/doctor.png");
        // Leaving and reopening the screen makes it load the chat again, this time with the
        // answer.
        activity.back();
        list = openAskDoctor();
        // The uuid is the same after reopening, so the chat was loaded for the same user.
        assertEquals(uuid, new SputnikDatabase(activity).getString(SputnikDatabase.Names.UUID));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(Message.Type.QUESTION, type(list, 1));
        assertEquals("Болит горло и температура 38. Мне 30 лет, мужчина.", ((Message) list.getAdapter().getItem(1)).getMessageText());
        assertEquals(Message.Type.ANSWER, type(list, 2));
        assertEquals(Message.Type.LAST, type(list, 3));
        View answer = list.getAdapter().getView(2, null, list);
        assertEquals("Иван Сидоров, терапевт", Background.text(answer, R.id.name));
        assertEquals("Полощите горло и пейте тёплое.", Background.text(answer, R.id.text));
        // The relative avatar path comes back joined to the server's base url.
        assertEquals(HealthPortalServer.start().url() + "upload/sputnik/doctor.png", ((Message) list.getAdapter().getItem(2)).getAvatarUrl());
        // Once an answer exists the question form is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.form).getVisibility());

        TextView closing = list.getAdapter().getView(3, null, list).findViewById(R.id.text);
        Spanned text = (Spanned) closing.getText();
        assertTrue(text.toString().startsWith("Благодарим за обращение."));
        // Clicking the first clickable span in the closing text must start an activity for a web
        // address.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(closing);
        assertEquals("https://company.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
