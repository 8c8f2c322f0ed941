/*
 * Base fragment for screens hosted by MedActivity: showing one brings up the header.
 */
package me.taltato.app;

import ru.meltario.BaseFragment;

public class MedFragment extends BaseFragment {
    public MedFragment() {
    }

    public MedFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onFragmentShown() {
        getHostActivity().showHeader();
    }

    @Override
    protected void onFragmentCreate() {
        super.onFragmentCreate();
    }

    @Override
    public MedActivity getHostActivity() {
        // Throws ClassCastException if the fragment is hosted by anything other than a
        // MedActivity.
        return (MedActivity) super.getHostActivity();
    }
}
