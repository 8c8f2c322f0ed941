/*
 * Single-choice list: shows items through SimpleListAdapter and, on a click, leaves the screen. It
 * then reports the request code, position and item to a target that implements
 * SingleSelectionListener. The varargs constructor wraps its items with Arrays.asList and
 * delegates to the List constructor.
 */
package ru.meltario.fragments;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.SimpleListAdapter;

public class FragmentSingleSelection extends BaseFragment {

    private List<Object> list;

    public FragmentSingleSelection() {
        setFragmentType(Type.List);
    }

    public FragmentSingleSelection(Fragment receiver, int requestCode, List<?> list) {
        setFragmentType(Type.List);
        setTargetFragment(receiver, requestCode);
        addNextArgument(list);
    }

    public FragmentSingleSelection(Fragment receiver, int requestCode, Object... list) {
        this(receiver, requestCode, Arrays.asList(list));
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        list = (List<Object>) getNextArgument();

        showList(new SimpleListAdapter(getHostActivity(), list));
    }

    @Override
    public void onListItemClick(int position, Object item) {

        // The target is read before back() runs, and the callback comes after it. A null target,
        // or one that is not a listener, gets no callback.
        Fragment receiver = getTargetFragment();
        getHostActivity().back();

        if (receiver instanceof SingleSelectionListener) {
            ((SingleSelectionListener) receiver).onSelected(getTargetRequestCode(), position, item);
        }
    }

    public interface SingleSelectionListener {
        void onSelected(int requestCode, int position, Object item);
    }
}
