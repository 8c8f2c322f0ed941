/*
 * Second splash screen that only inflates its layout and does nothing when shown.
 */
package me.taltato.sputnik.fragments;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikFragment;

public class FragmentSplash2 extends SputnikFragment {

    public FragmentSplash2() {
        super(R.layout.fragment_splash2);
    }

    @Override
    public void onFragmentShown() {
    }

}
