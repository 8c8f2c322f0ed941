/*
 * Thanks the user for a rating and offers a button that logs an event and sends the rate-us intent
 * through Utils.
 */
package ru.meltario.fragments;

import android.view.View;

import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.baseapp.R;

public class FragmentFeedbackThanks extends BaseFragment {

    private View googlePlay;

    public FragmentFeedbackThanks() {
        super(R.layout.fragment_feedback_thanks);
    }

    public void googlePlay() {
        getHostActivity().logEvent("Экран обратной связи, благодарность - перешел в Google Play");
        Utils.sendRateUsIntent(getHostActivity());
    }

    /**
     * Empty body with no super call, so the base class's on-show behaviour is skipped for this
     * screen.
     */
    @Override
    public void onFragmentShown() {
    }

}
