/*
 * Shows a medicine chest as one list built from concatenated adapters. The sections are a tab
 * header for the two chests, medicaments the user added from the catalogue (loaded from the local
 * database), recommended medicaments the user checked, an empty-list placeholder, and recommended
 * groups that expand into their unchecked medicaments. The chests are restored from saved state or
 * fetched through a background action, and refresh() rebuilds every section from selectedChest, so
 * it runs only after that field is set. Inner adapters share selectedChest, medicineChests and
 * database. Checking or unchecking a recommended item moves it between its group's list and the
 * chest's selected list, records the change in the database, and notifies the adapter of the whole
 * list.
 */
package me.taltato.libs.medicinechest.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.libs.medicinechest.MCAction;
import me.taltato.libs.medicinechest.MCActivity;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.medicinechest.R;
import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChest;
import me.taltato.libs.medicinechest.models.MedicineChestGroup;
import me.taltato.libs.medicinechest.models.MedicineChestMedicament;

import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.ExpandableAdapter;
import ru.meltario.adapters.SingleViewAdapter;
import ru.meltario.adapters.StaticViewAdapter;

public class FragmentMedicineChest extends MedFragment {
    /**
     * All chests from the data manager. The header tabs pick index 0 for adults and index 1 for
     * children.
     */
    private List<MedicineChest> medicineChests;
    /**
     * The chest whose sections are shown. Every inner adapter reads it at bind time.
     */
    private MedicineChest selectedChest;
    private FloatingActionButton fab;
    /**
     * Local store of the medicaments added or selected per chest, created anew on each fragment
     * creation before refresh() needs it.
     */
    private MCDatabase database;


    /* Public */
    public FragmentMedicineChest() {
        setFragmentType(BaseFragment.Type.List);
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Моя аптечка");
    }

    /* Init */
    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        database = new MCDatabase(getHostActivity());

        // Saved params come back in the order saveState stored them: the chest list first, then
        // the selected chest.
        if (isRestoring()) {
            medicineChests = (List<MedicineChest>) loadNextParam();
            selectedChest = (MedicineChest) loadNextParam();
        }

        // With both restored, the list is rebuilt from memory. Otherwise the chests are fetched
        // again and the selection is made in the action's result.
        if (medicineChests != null && selectedChest != null) {
            refresh();
        } else {
            loadChest();
        }

        fab.setVisibility(View.GONE);
        // The button stays hidden but is still attached, so the library ties it to this list's
        // scrolling.
        fab.attachToListView(getListView());

        // The attention layout is placed in the list header once per creation, above all the
        // concatenated sections.
        new StaticViewAdapter(getHostActivity(), R.layout.view_medical_chest_attention).fillTo(getListHeader());
    }

    private void fab() {
        if (getHostActivity() instanceof MCActivity) {
            ((MCActivity) getHostActivity()).showAddMedicament(selectedChest.getServerId());
        }
    }

    /* State */
    @Override
    public void saveState() {
        // This order must match the loadNextParam calls in onFragmentCreate.
        saveNextParam(medicineChests);
        saveNextParam(selectedChest);
    }

    /* Logic */
    private void loadChest() {
        // doAction fetches the chests through the data manager. The list and the selection are
        // only set in onResult, so refresh() runs after loading finishes.
        new MCAction<List<MedicineChest>>(FragmentMedicineChest.this) {
            @Override
            public List<MedicineChest> doAction(MCDataManager manager) throws Exception {
                return manager.listMedicineChests();
            }

            @Override
            public void onResult(List<MedicineChest> result) {
                medicineChests = result;

                // The chest with server id 0 is treated as the adult chest; if none has id 0,
                // selectedChest stays null and refresh fails.
                for (MedicineChest chest : medicineChests) {
                    if (chest.getServerId() == 0) {
                        selectedChest = chest;
                        break;
                    }
                }

                refresh();
            }
        }.execute();
    }

    public void refresh() {

        // Added medicaments are reloaded from the database by chest server id on each refresh, so
        // changes saved from the add screen show up on the next rebuild.
        List<Medicament> addedMedicaments = database.loadSelectedMedicaments(selectedChest.getServerId());

        // Sections appear in this order. The same selected-medicaments list from selectedChest
        // goes to both the checked section and EmptyListAdapter, so the placeholder's count
        // follows moves in and out of that list.
        showList(new ConcatAdapter(
                new HeaderAdapter(),
                new SeparatorAdapter("Мои препараты"),
                new AdapterMyMedicaments(selectedChest.getServerId(), addedMedicaments),
                new MedicineChestMedicamentAdapter(selectedChest.getSelectedChestMyMedicaments(), true),
                new EmptyListAdapter(addedMedicaments, selectedChest.getSelectedChestMyMedicaments()),
                new SeparatorAdapter("Рекомендованные красным крестом"),
                new MedicineChestExpandableAdapter(selectedChest.getGroups())
        ));
    }

    /* * * * * * * * * * * * * * * * < Header > * * * * * * * * * * * * * * * */
    class HeaderAdapter extends SingleViewAdapter<HeaderTabsTag> {
        public HeaderAdapter() {
            super(getHostActivity(), R.layout.view_medicine_cest_header);
        }

        @Override
        public void fillView(HeaderTabsTag holder) {
            // Both boxes are cleared before one is checked, so exactly one tab appears selected.
            // Server id 0 marks the adult tab.
            holder.adults.setChecked(false);
            holder.children.setChecked(false);

            if (selectedChest.getServerId() == 0) {
                holder.adults.setChecked(true);
            } else {
                holder.children.setChecked(true);
            }

            holder.children.setOnClickListener(children);
            holder.adults.setOnClickListener(adults);
        }

        private View.OnClickListener adults = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs replaces the selected chest and rebuilds all sections for it.
                selectedChest = medicineChests.get(0);
                refresh();
                getHostActivity().logEvent("Аптечка - Для взрослых");
            }
        };

        private View.OnClickListener children = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedChest = medicineChests.get(1);
                refresh();
                getHostActivity().logEvent("Аптечка - Для детей");
            }
        };
    }

    static class HeaderTabsTag {
        CheckBox adults;
        CheckBox children;
    }

    /* * * * * * * * * * * * * * * * < Separator > * * * * * * * * * * * * * * * */

    class SeparatorAdapter extends SingleViewAdapter<SeparatorTag> {
        private String text;

        public SeparatorAdapter(String text) {
            // A single title row placed between sections.
            super(getHostActivity(), R.layout.view_medicine_cest_my_medicament_header);
            this.text = text;
        }

        @Override
        public void fillView(SeparatorTag holder) {
            holder.text.setText(text);
        }
    }

    static class SeparatorTag {
        TextView text;
    }

    /* * * * * * * * * * * * * * * * < Empty List > * * * * * * * * * * * * * * * */

    class EmptyListAdapter extends StaticViewAdapter {
        List<Medicament> addedMedicaments;
        List<MedicineChestMedicament> medicineChestMedicaments;

        EmptyListAdapter(List<Medicament> addedMedicaments, List<MedicineChestMedicament> medicineChestMedicaments) {
            super(getHostActivity(), R.layout.item_medicine_cest_empty_list);
            this.addedMedicaments = addedMedicaments;
            this.medicineChestMedicaments = medicineChestMedicaments;
        }

        @Override
        public int getCount() {
            // The placeholder row shows only when both the database-added list and the checked
            // recommended list are empty. For example, sizes 0 and 0 give 1 row, while sizes 0 and
            // 2 give none.
            if (addedMedicaments.size() == 0 && medicineChestMedicaments.size() == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /* * * * * * * * * * * * * * * * < My Medicaments > * * * * * * * * * * * * * * * */

    class AdapterMyMedicaments extends BaseAdapter<Medicament, MyMedicamentTag> {
        /**
         * Chest server id used as the key when a medicament is removed from the database.
         */
        private Integer chestId;

        public AdapterMyMedicaments(Integer chestId, List<Medicament> items) {
            super(getHostActivity(), items, R.layout.item_medicine_cest_my_medicament);
            this.chestId = chestId;
        }

        @Override
        public void fillView(final MyMedicamentTag holder, final Medicament data) {
            holder.name.setText(Utils.parseHtml(data.getName()));
            // The reused row's listener belongs to its previous item, so it goes before the box is
            // checked again.
            holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(true);

            // A null, empty or whitespace-only description hides the description view.
            if (data.getDescription() != null && data.getDescription().trim().length() > 0) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(Utils.parseHtml(data.getDescription()));
            } else {
                holder.description.setVisibility(View.GONE);
            }

            // The position is captured at bind time. After that index is removed, the notify
            // rebinds all rows so later rows pick up their shifted positions.
            final int currentPosition = getCurrentPosition();
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any check change on this row, starting from the checked state, deletes the
                    // medicament for this chest in the database and drops the row.
                    database.removeSelectedMedicamentId(chestId, data.getServerId());
                    getItems().remove(currentPosition);
                    notifyDataSetChanged();
                    getHostActivity().logEvent("Аптечка - Удалил медикамент: " + data.getName());
                }
            });
        }
    }

    static class MyMedicamentTag {
        CheckBox check;
        TextView name, description;
    }

    /* * * * * * * * * * * * * * * * < MedicineChest > * * * * * * * * * * * * * * * */

    class MedicineChestExpandableAdapter extends ExpandableAdapter<MedicineChestGroup, MedicineChestMedicament> {
        private List<MedicineChestGroup> groups;

        public MedicineChestExpandableAdapter(List<MedicineChestGroup> groups) {
            super(getHostActivity());
            this.groups = groups;
            mix();
        }

        @Override
        public BaseAdapter<MedicineChestGroup, ?> getGroupAdapter() {
            // Group rows get an adapter that holds this expandable adapter, so their clicks can
            // open and close groups.
            return new MedicineChestGroupAdapter(MedicineChestExpandableAdapter.this);
        }

        @Override
        public BaseAdapter<MedicineChestMedicament, ?> getGroupElementAdapter() {
            // Group elements use an unchecked adapter, so tapping one runs addToMyChest.
            return new MedicineChestMedicamentAdapter(new ArrayList<MedicineChestMedicament>(), false);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public MedicineChestGroup getGroup(int index) {
            return groups.get(index);
        }

        @Override
        public int getGroupElementCount(int groupIndex) {
            // A group without a medicament list counts as having no elements.
            if (groups.get(groupIndex).getMedicaments() == null) {
                return 0;
            }

            return groups.get(groupIndex).getMedicaments().size();
        }

        @Override
        public MedicineChestMedicament getGroupElement(int groupIndex, int elementIndex) {
            return groups.get(groupIndex).getMedicaments().get(elementIndex);
        }
    }

    class MedicineChestGroupAdapter extends BaseAdapter<MedicineChestGroup, MedicineChestItemGroupTag> {

        private ExpandableAdapter expandableAdapter;

        public MedicineChestGroupAdapter(ExpandableAdapter expandableAdapter) {
            super(getHostActivity(), new ArrayList<MedicineChestGroup>(), R.layout.item_medicine_cest_group);
            this.expandableAdapter = expandableAdapter;
        }

        @Override
        public void fillView(final MedicineChestItemGroupTag holder, final MedicineChestGroup data) {
            holder.name.setText(data.getName());
            holder.description.setText(data.getExamples());

            // A group is expandable when it has medicaments or non-blank examples. Otherwise its
            // click area is disabled and the arrow hidden.
            if ((data.getMedicaments() != null && data.getMedicaments().size() > 0) ||
                    data.getExamples() != null && data.getExamples().trim().length() > 0) {
                holder.click.setEnabled(true);
                holder.indicator.setVisibility(View.VISIBLE);
                if (expandableAdapter.isGroupOpened(getCurrentPosition())) {
                    holder.indicator.setImageResource(R.drawable.icon_arrow_up);
                } else {
                    holder.indicator.setImageResource(R.drawable.icon_arrow_down);
                }
            } else {
                holder.click.setEnabled(false);
                holder.indicator.setVisibility(View.GONE);
            }

            // The examples text shows only while the group is open and not blank. It is then set
            // as parsed HTML, replacing the plain text set above.
            if (expandableAdapter.isGroupOpened(getCurrentPosition()) && data.getExamples() != null && data.getExamples().trim().length() > 0) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(Utils.parseHtml(data.getExamples()));
            } else {
                holder.description.setVisibility(View.GONE);
            }

            final int currentPosition = getCurrentPosition();
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the open state of the group at the position captured at bind time.
                    if (expandableAdapter.isGroupOpened(currentPosition)) {
                        expandableAdapter.closeGroup(currentPosition);
                    } else {
                        expandableAdapter.openGroup(currentPosition);
                    }
                }
            });
        }
    }

    static class MedicineChestItemGroupTag {
        View click;
        TextView name;
        TextView description;
        ImageView indicator;
    }

    class MedicineChestMedicamentAdapter extends BaseAdapter<MedicineChestMedicament, MedicineChestItemChildTag> {
        /**
         * True for the section of checked chest medicaments, false for rows inside recommended
         * groups. It sets the box state and decides which move a click makes.
         */
        private boolean checked;

        public MedicineChestMedicamentAdapter(List<MedicineChestMedicament> items, boolean checked) {
            super(getHostActivity(), items, R.layout.item_medicine_cest_child);
            this.checked = checked;
        }

        @Override
        public void fillView(MedicineChestItemChildTag holder, final MedicineChestMedicament data) {
            holder.name.setText(data.getName());
            holder.check.setChecked(checked);
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click moves the item between the two lists. The adapter of the whole list
                    // is then notified, since both the checked section and the group section
                    // change.
                    if (checked) {
                        removeFromMyChest(data);
                    } else {
                        addToMyChest(data);
                    }

                    ((android.widget.BaseAdapter) FragmentMedicineChest.this.getList().getAdapter()).notifyDataSetChanged();
                }
            });
        }

        private void removeFromMyChest(MedicineChestMedicament medicament) {
            // Unchecking returns the item to the end of its own group's list, so it reappears
            // among the recommendations. The database row is unselected by its db id.
            selectedChest.getSelectedChestMyMedicaments().remove(medicament);
            medicament.getGroup().getMedicaments().add(medicament);

            database.unselectMedicament(medicament.getDbId());
            getHostActivity().logEvent("Аптечка - Убрал препарат: " + medicament.getName());
        }

        private void addToMyChest(MedicineChestMedicament medicament) {
            // Checking moves the item out of its group into the chest's selected list, and that
            // list also drives EmptyListAdapter's count.
            selectedChest.getSelectedChestMyMedicaments().add(medicament);
            medicament.getGroup().getMedicaments().remove(medicament);

            database.selectMedicament(medicament.getDbId());
            getHostActivity().logEvent("Аптечка - Выбрал препарат: " + medicament.getName());
        }
    }

    static class MedicineChestItemChildTag {
        TextView name;
        CheckBox check;
    }
}
