/*
 * Confirmation popup for an external URL. The URL given to the constructor is stored as a fragment
 * argument and read back in onFragmentCreate. yes() opens it through Utils and closes the popup,
 * while no() only closes it.
 */
package me.taltato.app.fragments;

import android.widget.Button;
import android.widget.TextView;

import me.taltato.app.MedFragment;
import me.taltato.app.R;

import ru.meltario.Utils;

public class FragmentOpenExternalLink extends MedFragment {
    private TextView message;
    private Button yes;
    private Button no;
    private String url;

    public FragmentOpenExternalLink() {
        super(R.layout.fragment_open_external_link);
    }

    public FragmentOpenExternalLink(String url) {
        this();

        /* Сохраняем аргументы */
        addNextArgument(url);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        /* Извлекаем аргументы */
        url = (String) getNextArgument();
    }

    private void yes() {
        Utils.sendOpenLinkIntent(getHostActivity(), url);
        getHostActivity().back();
    }

    private void no() {
        getHostActivity().back();
    }
}
