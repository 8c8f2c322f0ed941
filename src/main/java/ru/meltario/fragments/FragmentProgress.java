/*
 * Progress overlay built from its own layout. Visibility is switched on the fragment's root view,
 * and cancel just hides it.
 */
package ru.meltario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;

public class FragmentProgress extends BaseFragment {

    public FragmentProgress() {
        super(R.layout.fragment_progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setVisibility(boolean visible) {
        // Does nothing before the view exists or after it is gone.
        if (getView() == null) return;
        getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isActive() {
        // Needs the view to exist, because getView() is used without a null check.
        return getView().getVisibility() == View.VISIBLE;
    }

    public void cancel() {
        setVisibility(false);
    }
}
