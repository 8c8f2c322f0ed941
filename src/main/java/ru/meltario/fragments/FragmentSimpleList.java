/*
 * Generic list screen that shows its list through SimpleListAdapter. Item clicks go to a target
 * fragment that implements OnItemClickListener, together with the target request code. The list
 * and the layout id are queued as arguments and read back in that order in onFragmentCreate.
 */
package ru.meltario.fragments;

import java.util.List;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.SimpleListAdapter;

public class FragmentSimpleList<T> extends BaseFragment {

    private List<T> list;
    /**
     * -1 means no custom item layout, so the adapter's two-argument constructor is used.
     */
    private int layoutId = -1;

    public FragmentSimpleList() {
        setFragmentType(Type.List);
    }

    public FragmentSimpleList(List<T> list) {
        this(null, 0, list, -1);
    }

    public FragmentSimpleList(BaseFragment receiver, int requestCode, List<T> list) {
        this(receiver, requestCode, list, -1);
    }

    public FragmentSimpleList(BaseFragment receiver, int requestCode, List<T> list, int layoutId) {
        setFragmentType(Type.List);

        // With no receiver, no target is set and clicks reach no one. For example,
        // FragmentSimpleList(list) passes null, 0 and -1.
        if (receiver != null)
            setTargetFragment(receiver, requestCode);

        addNextArgument(list);
        addNextArgument(layoutId);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        list = (List<T>) getNextArgument();
        layoutId = (int) getNextArgument();

        SimpleListAdapter adapter;
        if (layoutId != -1) {
            adapter = new SimpleListAdapter(getHostActivity(), list, layoutId);
        } else {
            adapter = new SimpleListAdapter(getHostActivity(), list);
        }

        showList(adapter);
    }

    @Override
    public void onListItemClick(int position, Object item) throws Exception {
        if (getTargetFragment() != null && getTargetFragment() instanceof OnItemClickListener) {
            ((OnItemClickListener) getTargetFragment()).onListItemClick(getTargetRequestCode(), position, item);
        }
    }

    public interface OnItemClickListener {
        void onListItemClick(int requestCode, int position, Object item);
    }
}
