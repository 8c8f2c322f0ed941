/*
 * Splash screen whose select-country action hides the overlay and clears the back stack before
 * opening country selection, so back doesn't return here.
 */
package me.taltato.sputnik.fragments;

import android.view.View;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikFragment;

public class FragmentSplash1 extends SputnikFragment {

    private View selectCountry;

    public FragmentSplash1() {
        super(R.layout.fragment_splash);
    }

    private void selectCountry() {
        getHostActivity().hideOverlay();
        getHostActivity().clearBackstack();
        getHostActivity().showSelectCountry();
    }

    @Override
    public void onFragmentShown() {

    }

}
