/*
 * Lets the user pick a country from a loaded list and stores the pick. onFragmentCreate opens the
 * database and starts loading, while onFragmentShown sets the header and the tap listener, so
 * creation must run before showing. Whether a country was already stored decides both the header
 * style and where the user goes after picking.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikAction;
import me.taltato.sputnik.SputnikDataManager;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.Country;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.adapters.BaseAdapter;

public class FragmentCountriesList extends SputnikFragment {
    private View select;
    private SputnikDatabase database;

    public FragmentCountriesList() {
        setFragmentType(BaseFragment.Type.List);
    }

    @Override
    public void onFragmentShown() {
        // With no stored country there is nothing to go back to, so only a title is shown;
        // otherwise a back button appears.
        if (database.getCountryId() == null) {
            getHostActivity().getHeader().showTitleOnly("Выбрать страну");
        } else {
            getHostActivity().getHeader().showBackWithTitle("Выбрать страну");
        }

        getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Only Country rows can be picked; any other item is ignored.
                if (item instanceof Country) {
                    select((Country)item);
                }
            }
        });
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        database = new SputnikDatabase(getHostActivity());
        loadCountries();
    }

    private void loadCountries() {
        new SputnikAction<List<Country>>(this) {
            @Override
            public boolean prepare() {
                if (!getClient().needUpdateCountries()) {
                    // The progress indicator is used only when the client reports that the
                    // countries need updating.
                    setProgressType(BackgroundAction.ProgressType.None);
                }
                return super.prepare();
            }

            @Override
            public List<Country> doAction(SputnikDataManager client) throws Exception {
                return client.listCountries();
            }

            @Override
            public void onResult(List<Country> result) {
                showList(new AdapterCountries(result));
            }
        }.execute();
    }

    private void select(Country country) {
        getHostActivity().logEvent("Выбор страны - Выбрал страну: " + country.getName());
        // Checked before setCountryId, because after the write the id is no longer null and the
        // first choice could not be told apart.
        boolean isFirstSet = (database.getCountryId() == null);
        database.setCountryId(country.getServerId());
        if (isFirstSet) {
            // On the first choice the back stack is cleared and the country page opens with
            // nothing behind it; a later change just returns to the previous screen.
            getHostActivity().clearBackstack();
            getHostActivity().showAboutCountry();
        } else {
            getHostActivity().back();
        }
    }

    static class CountryTag {
        ImageView image;
        TextView name;
    }

    class AdapterCountries extends BaseAdapter<Country, CountryTag> {
        public AdapterCountries(List<Country> countries) {
            super(FragmentCountriesList.this.getHostActivity(), countries, R.layout.item_country);
        }

        @Override
        public void fillView(CountryTag holder, Country country) {
            holder.name.setText(country.getName());
            // The old bitmap is cleared first so a reused row does not show another country's
            // image while the new one loads.
            holder.image.setImageBitmap(null);
            FragmentCountriesList.this.getHostActivity().getImageDownloader().loadImage(country.getImage(), holder.image);
        }
    }
}
