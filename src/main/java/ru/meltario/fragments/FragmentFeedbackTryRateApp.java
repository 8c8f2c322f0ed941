/*
 * Rating prompt shown as a popup, using the same layout as FragmentFeedbackRateApp but with close
 * hidden. The late button is shown only when the boolean argument is true. A rating below 5 opens
 * the feedback form and a rating of 5 opens the thanks screen. Either way, the rate-us counter is
 * then set to -1 and the popup is hidden.
 */
package ru.meltario.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import ru.meltario.BaseFragment;
import ru.meltario.RateUsPrefs;
import ru.meltario.baseapp.R;

public class FragmentFeedbackTryRateApp extends BaseFragment {

    private RatingBar rating;
    private Button late;
    private Button close;
    private boolean showLateButton;

    public FragmentFeedbackTryRateApp() {
        setContentLayout(R.layout.fragment_feedback_rate_app);
    }

    public FragmentFeedbackTryRateApp(boolean showLateButton) {
        setContentLayout(R.layout.fragment_feedback_rate_app);
        addNextArgument(showLateButton);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        // Reads the only queued argument, so it relies on the boolean constructor having queued
        // one.
        showLateButton = (boolean) getNextArgument();

        late.setVisibility(showLateButton ? View.VISIBLE : View.GONE);
        close.setVisibility(View.GONE);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getHostActivity().logEvent("Оценил приложение на " + rating);
                if (rating < 5) {
                    getHostActivity().showFeedbackForm();
                } else {
                    getHostActivity().showFeedbackThanks();
                }

                RateUsPrefs rateUsPrefs = new RateUsPrefs(getHostActivity());
                // Written on every rating change, whatever the score was.
                rateUsPrefs.setRateUsCounter(-1);

                // Hides the popup instead of going back, so the screen that was underneath stays
                // in place.
                getHostActivity().hidePopup();
            }
        });
    }

    private void late() {
        getHostActivity().back();
    }
}
