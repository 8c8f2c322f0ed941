/*
 * Supplies an empty screen: its view is a bare View built from the inflater's context, with no
 * layout inflated and nothing inside.
 */
package ru.meltario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.meltario.BaseFragment;

public class FragmentClear extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
