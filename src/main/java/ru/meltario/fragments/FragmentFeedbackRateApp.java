/*
 * Asks the user to rate the app with a RatingBar. Each rating change logs the value and opens the
 * feedback form for ratings below 5, or the thanks screen for 5, and then calls back(). It shares
 * its layout with the popup variant, but here close is shown and late is hidden.
 */
package ru.meltario.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentFeedbackRateApp extends BaseFragment {

    private RatingBar rating;
    private Button late;
    private Button close;

    public FragmentFeedbackRateApp() {
        super(R.layout.fragment_feedback_rate_app);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        late.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                getHostActivity().logEvent("Оценил приложение на " + rating);
                // For example, 4.5 is below 5 and opens the form. Only a full 5 opens the thanks
                // screen. This runs whatever fromUser is.
                if (rating < 5) {
                    getHostActivity().showFeedbackForm();
                } else {
                    getHostActivity().showFeedbackThanks();
                }

                getHostActivity().back();
            }
        });

    }

    private void close() {
        getHostActivity().back();
    }
}
