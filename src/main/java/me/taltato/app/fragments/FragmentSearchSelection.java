/*
 * Selection list filtered locally from a list passed to the constructor. The list is stored as a
 * fragment argument, read back in onFragmentCreate and copied into filtered, which backs the
 * adapter. Each query change rebuilds filtered from the full list. Tapping an item goes back and
 * hands it, with the request code, to the target fragment if that fragment implements
 * IOnItemSelectedListener.
 */
package me.taltato.app.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.app.R;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;

public class FragmentSearchSelection extends MedFragment implements FragmentMedHeader.Searchable {
    /**
     * Full, unfiltered list, which stays null until onFragmentCreate reads the argument.
     */
    private List<Object> objects;
    private List filtered;
    private BaseAdapter adapter;

    public FragmentSearchSelection() {
        setFragmentType(BaseFragment.Type.List);
        objects = null;
        filtered = new ArrayList();
    }

    public FragmentSearchSelection(Fragment fragment, int requestCode, List list) {
        setFragmentType(BaseFragment.Type.List);
        objects = null;
        filtered = new ArrayList();
        setTargetFragment(fragment, requestCode);
        addNextArgument(list);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();

        getHostActivity().getHeader().showSearch();
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        /* Получаем аргументы */
        objects = (List<Object>) getNextArgument();
        // Copying rather than sharing the list lets filtering clear filtered without touching
        // objects, and every item shows before any query.
        filtered.addAll(objects);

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
    public void onQueryChanged(String query) {
        // Ignores queries that arrive before onFragmentCreate has set objects.
        if (objects == null) return;

        /* Фильтруем данные по запросу */
        filtered.clear();
        for (Object item : objects) {
            // Only the item text is trimmed, and matching ignores case. The query "ab" matches "
            // XAB ", and an empty query keeps every item, but "ab " does not match "ab".
            if (item.toString().trim().toLowerCase().contains(query.toLowerCase()))
                filtered.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    static class SelectionTag {
        TextView text;
    }
}
