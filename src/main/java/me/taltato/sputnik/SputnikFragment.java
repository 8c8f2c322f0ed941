/*
 * Base for the app's fragments. It casts the host activity to SputnikActivity, so subclasses reach
 * its methods directly.
 */
package me.taltato.sputnik;

import me.taltato.app.MedFragment;

public class SputnikFragment extends MedFragment {
    public SputnikFragment() {
        super();
    }

    public SputnikFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public SputnikActivity getHostActivity() {
        return (SputnikActivity) super.getHostActivity();
    }
}
