/*
 * Shows the saved insurance companies as a list with edit and delete buttons, plus a placeholder
 * row when there are none. The companies list is shared by both adapters and is reloaded from the
 * database on every onFragmentCreate. Deletion takes two steps: deleteCompany remembers the record
 * and asks for confirmation, and onYesClicked removes it.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.InsuranceCompany;

import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.ViewAdapter;
import ru.meltario.fragments.FragmentConfirmation;

public class FragmentInsuranceListCompanies extends SputnikFragment implements FragmentConfirmation.Confirmable {
    private FloatingActionButton fab;
    private SputnikDatabase database;
    private List<InsuranceCompany> companies;
    private InsuranceCompany removingCompany;
    /**
     * Shared by all instances; renders dates as two-digit day and month and a four-digit year
     * separated by dots.
     */
    static SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

    public FragmentInsuranceListCompanies() {
        setFragmentType(BaseFragment.Type.List);
        companies = new ArrayList<>();
    }

    @Override
    public void onFragmentShown() {
        getHostActivity().getHeader().showMenuWithTitle("Моя страховка");
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();

        database = new SputnikDatabase(getHostActivity());
        // Cleared first so a repeated create doesn't append duplicates to the list the adapters
        // already hold.
        companies.clear();
        companies.addAll(database.loadInsuranceCompanies());
        // The placeholder is concatenated after the company rows, and it only has a row when the
        // company list is empty.
        showList(new ConcatAdapter(new CompaniesAdapter(), new EmptyListAdapter()));
        fab.setVisibility(View.VISIBLE);
    }

    class EmptyListAdapter extends ViewAdapter {

        EmptyListAdapter() {
            super(getHostActivity(), R.layout.item_insurance_companies_empty_list);
        }

        @Override
        public int getCount() {
            // With 3 companies this returns 0, hiding the placeholder; with an empty list it
            // returns 1, showing a single placeholder row.
            return companies.size() > 0 ? 0 : 1;
        }
    }

    static class CompanyTag {
        TextView name;
        TextView company;
        TextView date;
        TextView number;
        TextView phones;
        Button edit;
        Button delete;
    }

    class CompaniesAdapter extends BaseAdapter<InsuranceCompany, CompanyTag> {

        public CompaniesAdapter() {
            super(getHostActivity(), companies, R.layout.item_insurance_company);
        }

        @Override
        public void fillView(CompanyTag holder, final InsuranceCompany company) {
            holder.company.setText(company.getCompany());
            holder.name.setText(company.getName());
            holder.number.setText("№" + company.getNumber());
            holder.phones.setText(company.getPhone());
            holder.date.setText(format.format(new Date(company.getDate())));
            // Listeners are set on every fill and capture this row's company, so a reused row view
            // acts on the record it currently shows.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().showInsuranceAddCompany(company);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCompany(company);
                }
            });
        }
    }

    public void fab() {
        // Passing null opens the add screen in new-record mode.
        getHostActivity().showInsuranceAddCompany(null);
    }

    public void deleteCompany(InsuranceCompany company) {
        // Kept until the user answers, because onYesClicked receives only the request code 1, not
        // the record.
        removingCompany = company;
        getHostActivity().showConfirmation(this,
                "Подтверждение",
                "Вы уверены что хотите удалить эту страховую компанию?",
                1);
    }

    @Override
    public void onYesClicked(int which) {
        // Removed from the database and from the in-memory list, then the list view is refreshed
        // so the row disappears and, after the last one, the placeholder appears.
        database.removeInsuranceCompany(removingCompany);
        companies.remove(removingCompany);
        notifyListViewDataSetChanged();
        getHostActivity().logEvent("Моя страховка - Удалил компанию");
    }

    @Override
    public void onNoClicked(int which) {

    }
}
