/*
 * Abstract selection list whose items come from a search that subclasses implement in
 * searchObjects. Each query change starts a MedAction, and its result replaces the contents of the
 * filtered list behind the adapter. Tapping an item goes back and reports the item to the target
 * fragment if that fragment implements IOnItemSelectedListener. The header's search box is shown
 * each time the fragment appears.
 */
package me.taltato.app.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedAction;
import me.taltato.app.MedClient;
import me.taltato.app.MedFragment;
import me.taltato.app.R;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;

public abstract class FragmentRemoteSearchSelection extends MedFragment implements FragmentMedHeader.Searchable {
    /**
     * Shared with the adapter and only changed in place, never reassigned, so notifyDataSetChanged
     * is enough to refresh the list.
     */
    private List filtered;
    private BaseAdapter adapter;
    /**
     * The most recently started search, kept so that the next query can cancel it.
     */
    private MedAction currentAction;

    public FragmentRemoteSearchSelection() {
        setFragmentType(BaseFragment.Type.List);
        filtered = new ArrayList();
    }

    public FragmentRemoteSearchSelection(Fragment fragment, int requestCode) {
        setFragmentType(BaseFragment.Type.List);
        filtered = new ArrayList();
        setTargetFragment(fragment, requestCode);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();

        getHostActivity().getHeader().showSearch();
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        /* Адаптер */
        adapter = new BaseAdapter<Object, SelectionTag>(getHostActivity(),
                filtered, R.layout.item_search_selection) {
            @Override
            public void fillView(SelectionTag viewHolder, Object item) {
                viewHolder.text.setText(item.toString());
            }
        };

        /* Спиок */
        getList().setDivider(getResources().getDrawable(R.drawable.bg_list_separator));
        getList().setDividerHeight(1);
        showList(adapter);

        /* Обработчик на клики в списке */
        getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read before back(), and the target is notified after the list is
                // closed. A target that does not implement IOnItemSelectedListener gets nothing.
                Object item = adapterView.getItemAtPosition(i);
                getHostActivity().back();

                Fragment targetFragment = getTargetFragment();
                if (targetFragment instanceof IOnItemSelectedListener) {
                    ((IOnItemSelectedListener) targetFragment)
                            .onSelected(item, getTargetRequestCode());
                }
            }
        });
    }

    @Override
    public void onQueryChanged(final String query) {
        // Cancels the previous search before starting one for the new text, so currentAction
        // always holds the latest query's action.
        if (currentAction != null) currentAction.cancel();
        currentAction = new MedAction<List>(this) {
            @Override
            public List doAction(MedClient medClient) throws Exception {
                // Leading and trailing spaces are dropped, so " abc " is searched as "abc".
                return searchObjects(query.trim());
            }

            @Override
            public void onResult(List foundItems) {
                filtered.clear();
                filtered.addAll(foundItems);
                adapter.notifyDataSetChanged();
            }
        };
        currentAction.execute();
    }

    public abstract List searchObjects(String query) throws Exception;

    static class SelectionTag {
        TextView text;
    }
}
