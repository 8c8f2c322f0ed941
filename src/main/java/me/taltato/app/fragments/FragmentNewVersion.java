/*
 * Popup about a new version: close() logs the dismissal and goes back, while download() logs the
 * choice and calls Utils.sendRateUsIntent without closing the popup.
 */
package me.taltato.app.fragments;

import android.view.View;

import me.taltato.app.MedFragment;
import me.taltato.app.R;

import ru.meltario.Utils;

public class FragmentNewVersion extends MedFragment {
    private View close;
    private View download;

    public FragmentNewVersion() {
        super(R.layout.fragment_new_version);
    }

    public void close() {
        getHostActivity().logEvent("Попап новой версии - закрыт");
        getHostActivity().back();
    }

    public void download() {
        getHostActivity().logEvent("Попап новой версии - перешел в стор");
        Utils.sendRateUsIntent(getHostActivity());
    }

    @Override
    public void onFragmentShown() {

    }
}
