/*
 * Keeps the base form's sendFeedback handling. It then also sends the email and message through
 * MedClient in a background action that shows no progress indicator.
 */
package me.taltato.app.fragments;

import me.taltato.app.MedAction;
import me.taltato.app.MedClient;

import ru.meltario.BackgroundAction;
import ru.meltario.fragments.FragmentFeedbackForm;

public class FragmentMedFeedbackForm extends FragmentFeedbackForm {

    @Override
    public void sendFeedback(final String email, final String message) {
        super.sendFeedback(email, message);
        new MedAction<Void>(this) {
            {
                // Instance initializer block, so the progress type is set before execute() runs.
                setProgressType(BackgroundAction.ProgressType.None);
            }

            @Override
            public Void doAction(MedClient client) throws Exception {
                client.sendFeedback(email, message);
                return null;
            }
        }.execute();
    }
}
