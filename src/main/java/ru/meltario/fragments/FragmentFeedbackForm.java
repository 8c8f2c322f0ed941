/*
 * Collects a feedback message and an optional email and mails them through CrashReporter inside a
 * BackgroundAction that shows no progress indicator. When the action's result arrives, onResult
 * calls the sendFeedback hook, logs an event, shows a toast and goes back.
 */
package ru.meltario.fragments;

import android.view.View;
import android.widget.EditText;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.CrashReporter;
import ru.meltario.Utils;
import ru.meltario.baseapp.R;

public class FragmentFeedbackForm extends BaseFragment {

    private EditText message;
    private EditText email;

    public FragmentFeedbackForm() {
        super(R.layout.fragment_feedback_complaint);
    }

    private View send;

    public void send() {

        new BackgroundAction<Void>(this) {

            {
                setProgressType(ProgressType.None);
            }

            @Override
            public boolean prepare() {
                // Whatever checkRequired says about the message field is what prepare reports. The
                // email field is not passed to it.
                return checkRequired(message);
            }

            @Override
            public Void doAction() throws Exception {
                // The mail body joins both fields, email first, with a label in front of each.
                CrashReporter.getInstance(getHostActivity()).sendMail("USER FEEDBACK: ", "", "EMAIL: " + getText(email) + "\n MESSAGE: " + getText(message));
                return super.doAction();
            }

            @Override
            public void onResult() {
                sendFeedback(getText(email), getText(message));

                getHostActivity().logEvent("Экран обратной связи, жалоба - отправил сообщение ");
                Utils.showText(getContext(), "Сообщение отправленно");
                getHostActivity().back();
            }

        }.execute();
    }

    public void sendFeedback(String email, String message) {

    }
}
