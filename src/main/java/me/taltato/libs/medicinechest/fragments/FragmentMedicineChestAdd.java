/*
 * Lets the user search the medicament catalogue and add one to a chest. On creation it reads the
 * chest id passed as an argument and binds AdapterMedicaments to the searched list. It then
 * searches with an empty query, first fetching the catalogue through the data manager if the local
 * database has no medicaments yet. Each query change cancels any pending search and starts a new
 * one without a progress display; its result refills searched in place and sets the highlight
 * query. Tapping a row saves its server id as selected for the chest and goes back.
 */
package me.taltato.libs.medicinechest.fragments;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.app.fragments.FragmentMedHeader;
import me.taltato.libs.medicinechest.MCAction;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.medicinechest.adapters.AdapterMedicaments;
import me.taltato.libs.medicinechest.models.Medicament;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;

public class FragmentMedicineChestAdd extends MedFragment implements FragmentMedHeader.Searchable {
    /**
     * Passed to the adapter once at creation and afterwards only cleared and refilled, never
     * reassigned.
     */
    private List<Medicament> searched;
    private AdapterMedicaments adapterMedicaments;
    /**
     * The running search, or null when none is pending. onResult resets it, so a finished search
     * is never cancelled.
     */
    private MCAction<List<Medicament>> searchMedicamentsAction;
    private Integer chestId;
    private MCDatabase database;

    /* Public */
    public FragmentMedicineChestAdd() {
        setFragmentType(BaseFragment.Type.List);
        searched = new ArrayList<>();
        searchMedicamentsAction = null;
    }

    public FragmentMedicineChestAdd(Integer chestId) {
        setFragmentType(BaseFragment.Type.List);
        searched = new ArrayList<>();
        searchMedicamentsAction = null;

        // The chest id is queued as an argument and read back by getNextArgument in
        // onFragmentCreate.
        addNextArgument(chestId);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showSearch();
    }

    /* Init */
    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        chestId = (Integer)getNextArgument();

        database = new MCDatabase(getHostActivity());

        adapterMedicaments = new AdapterMedicaments(getHostActivity(), searched);
        showList(adapterMedicaments);

        loadData();
    }

    /* Logic */
    private void loadData() {
        if (database.hasMedicaments()) {
            onQueryChanged("");
        } else {
            new MCAction<Void>(FragmentMedicineChestAdd.this) {
                @Override
                public Void doAction(MCDataManager manager) throws Exception {
                    manager.updateMedicaments();
                    return null;
                }

                @Override
                public void onResult() {
                    onQueryChanged("");
                }
            }.execute();
        }
    }

    /* Callbacks */
    @Override
    public void onListItemClick(int position, Object o) throws Exception {
        Medicament data = (Medicament)o;

        // Saved under chestId, which FragmentMedicineChest reads back by chest server id on its
        // next refresh.
        database.addSelectedMedicamentId(chestId, data.getServerId());
        getHostActivity().back();
        getHostActivity().logEvent("Добавил медикамент: " + data.getName());
    }

    @Override
    public void onQueryChanged(final String query) {
        if (searchMedicamentsAction != null) {
            searchMedicamentsAction.cancel();
        }

        searchMedicamentsAction = new MCAction<List<Medicament>>(this) {{
            setProgressType(BackgroundAction.ProgressType.None);
        }

            @Override
            public List<Medicament> doAction( MCDataManager manager) throws Exception {
                return manager.searchMedicament(query);
            }

            @Override
            public void onResult(List<Medicament> result) {
                // The query is set before the notify, so rebound rows highlight matches of this
                // query.
                adapterMedicaments.setQuery(query);

                searched.clear();
                searched.addAll(result);

                notifyListViewDataSetChanged();

                searchMedicamentsAction = null;
            }
        };

        searchMedicamentsAction.execute();
    }
}
