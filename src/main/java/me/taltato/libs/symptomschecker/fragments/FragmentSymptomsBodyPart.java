/*
 * Shows symptom groups as one flat list, each group row followed by its symptom rows; tapping a
 * symptom asks the host SCActivity to open the check for that symptom. The groups list is either
 * restored from saved state or fetched once through an SCAction, whose result replaces its
 * contents in place. SymptomsExpandableAdapter builds the mixed item list from groups and
 * delegates group and symptom rows to their own adapters.
 */
package me.taltato.libs.symptomschecker.fragments;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedFragment;
import me.taltato.libs.symptomschecker.R;
import me.taltato.libs.symptomschecker.SCAction;
import me.taltato.libs.symptomschecker.SCActivity;
import me.taltato.libs.symptomschecker.SCDataManager;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.MixedTypesAdapter;

public class FragmentSymptomsBodyPart extends MedFragment {

    private List<SymptomGroup> groups;

    public FragmentSymptomsBodyPart() {
        // The list starts empty so onFragmentCreate can tell whether a fetch is still needed.
        setFragmentType(BaseFragment.Type.List);
        groups = new ArrayList<>();
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Проверка симптомов");
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        if (isRestoring()) {
            // Reads back the single value written by saveState; the read order must match the
            // write order.
            groups = (List<SymptomGroup>) loadNextParam();
        }

        showList(new SymptomsExpandableAdapter());
        // A restored non-empty list skips the fetch, while an empty one, whether fresh or
        // restored, triggers it.
        if (groups.size() == 0) {
            loadSymptoms();
        }
    }

    @Override
    public void saveState() {
        super.saveState();
        saveNextParam(groups);
    }

    private void loadSymptoms() {
        new SCAction<List<SymptomGroup>>(this) {
            @Override
            public List<SymptomGroup> doAction(SCDataManager datamanager) throws Exception {
                return datamanager.listSymptoms();
            }

            @Override
            public void onResult(List<SymptomGroup> result) {
                // The contents are replaced rather than the field reassigned, so mix keeps
                // iterating the same list object.
                groups.clear();
                groups.addAll(result);
                notifyListViewDataSetChanged();
            }
        }.execute();
    }

    class SymptomsExpandableAdapter extends MixedTypesAdapter {

        public SymptomsExpandableAdapter() {
            super(getHostActivity());
            getAdapters().add(new SymptomsAdapter());
            getAdapters().add(new SymptomGroupAdapter());
            mix();
        }

        @Override
        public void mix() {
            getItems().clear();
            // Each group is followed directly by its symptoms, so two groups with 2 and 3 symptoms
            // give 7 items in the order group, symptom, symptom, group, symptom, symptom, symptom.
            for (SymptomGroup group : groups) {
                getItems().add(group);
                getItems().addAll(group.getSymptoms());
            }
            super.mix();
        }
    }

    class SymptomsAdapter extends BaseAdapter<Symptom, SymptomTag> {


        public SymptomsAdapter() {
            super(getHostActivity(), new ArrayList<Symptom>(), R.layout.item_symptom);
        }

        @Override
        public void fillView(SymptomTag holder, final Symptom data) {
            holder.name.setText(data.getName());
            // The host activity is cast to SCActivity on click, so a different host would throw
            // ClassCastException here.
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SCActivity) getHostActivity()).showSymptomsCheck(data);
                }
            });
        }
    }

    /**
     * View holder for a symptom row, with the name label and the view that receives taps.
     */
    static class SymptomTag {
        TextView name;
        View click;
    }

    class SymptomGroupAdapter extends BaseAdapter<SymptomGroup, SymptomGroupTag> {

        public SymptomGroupAdapter() {
            super(getHostActivity(), new ArrayList<SymptomGroup>(), R.layout.item_symptoms_group);
        }

        @Override
        public void fillView(SymptomGroupTag holder, SymptomGroup data) {
            holder.name.setText(data.getName());
        }
    }

    /**
     * View holder for a group header row, which shows only the group name.
     */
    static class SymptomGroupTag {
        TextView name;
    }
}
