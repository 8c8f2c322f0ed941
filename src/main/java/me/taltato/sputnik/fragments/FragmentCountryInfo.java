/*
 * Shows the selected country: a header with vaccination text, an image and one row per city with
 * its current weather, then the country's about HTML, then its embassies with address and phone
 * buttons. loadData fetches the country and builds the list from these three parts; each city row
 * then starts its own weather request. Forecasts are kept in a static map by city name, so every
 * instance of this screen shares them and later visits fill city rows without a new fetch. Tapping
 * a city opens its detailed weather once that row's forecast has arrived.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taltato.libs.html.adapters.HtmlAdapter;
import me.taltato.libs.weather.WeatherClient;
import me.taltato.libs.weather.WeatherUtils;
import me.taltato.libs.weather.actions.GetWeatherAction;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikAction;
import me.taltato.sputnik.SputnikDataManager;
import me.taltato.sputnik.SputnikDatabase;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.models.City;
import me.taltato.sputnik.models.Country;
import me.taltato.sputnik.models.Embassy;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.ViewAdapter;
import ru.meltario.downloader.ImageListener;

public class FragmentCountryInfo extends SputnikFragment {
    private SputnikDatabase database;
    /**
     * Keyed by city name only and never cleared, so entries last as long as the class stays loaded
     * and two cities with the same name share one forecast.
     */
    private static Map<String,Forecast> cache = new HashMap<>();

    public FragmentCountryInfo() {
        setFragmentType(BaseFragment.Type.List);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        database = new SputnikDatabase(getHostActivity());

        getList().setDivider(null);

        // Until the country loads the header has an empty title with the select-country action;
        // loadData's result then sets the country name.
        getHostActivity().getHeader().showMenuWithTitle("");
        getHostActivity().getHeader().showSelectCountryAction();

        loadData();
    }

    /**
     * Left empty and does not call the inherited method; the header is set in onFragmentCreate and
     * again when the country loads.
     */
    @Override
    public void onFragmentShown() {

    }

    class CountryAdapter extends ViewAdapter {
        private LinearLayout cities;
        private TextView vaccination;
        private ImageView image;

        public CountryAdapter(Country country) {
            super(FragmentCountryInfo.this.getHostActivity(), R.layout.view_country_header);
            // The view fields are used right after super returns, so they must already be bound to
            // the layout by then.
            vaccination.setText(country.getVaccinationsText());

            // Each city becomes a row added straight into the cities layout, and each row starts
            // its own weather request as it is filled.
            new CitiesAdapter(country.getCities()).addTo(cities);

            // Without an image address neither the load nor the listener is set up, and the image
            // view stays as the layout leaves it.
            if (country.getImage() != null) {
                getHostActivity().getImageDownloader().loadImage(country.getImage(), image);

                getHostActivity().getImageDownloader().addImageListener(country.getImage(), new ImageListener() {
                    @Override
                    public void onProgress(String url, double percent) {

                    }

                    @Override
                    public void onDownloaded(String url) {
                        // When the download completes, the image is applied to the view again
                        // through processImageView.
                        getHostActivity().getImageDownloader().processImageView(url, image);
                    }

                    @Override
                    public void onDownloadingFailed(String s) {

                    }
                });
            }
        }
    }

    static class EmbassyTag {
        TextView name;
        Button address;
        View faxPanel;
        TextView fax;
        ViewGroup phones;
        ViewGroup emergencyPhones;
    }

    class EmbassyAdapter extends BaseAdapter<Embassy, EmbassyTag> {
        public EmbassyAdapter(List<Embassy> embassies) {
            super(FragmentCountryInfo.this.getHostActivity(), embassies, R.layout.item_country_embassy);
        }

        @Override
        public void fillView(EmbassyTag holder, final Embassy embassy) {
            holder.name.setText(embassy.getName());
            // A whitespace-only fax such as "  " counts as none and hides the whole fax panel.
            if (embassy.getFax() == null || embassy.getFax().trim().length() == 0) {
                holder.faxPanel.setVisibility(View.GONE);
            } else {
                holder.fax.setText(embassy.getFax());
                holder.faxPanel.setVisibility(View.VISIBLE);
            }
            holder.address.setText(embassy.getAddress());
            // The listener captures this embassy, so a tap opens and logs the address of the
            // embassy the row was last filled with.
            holder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendShowAddressIntent(getHostActivity(), embassy.getAddress());
                    getHostActivity().logEvent("О стране - Адресс посольства: " + embassy.getName());
                }
            });
            // Regular and emergency numbers fill separate groups, one button per number.
            new PhoneButtonAdapter(embassy.getPhones()).addTo(holder.phones);
            new PhoneButtonAdapter(embassy.getEmergencyPhones()).addTo(holder.emergencyPhones);
        }
    }

    static class PhoneButtonTag {
        Button button;
    }

    class PhoneButtonAdapter extends BaseAdapter<String, PhoneButtonTag> {
        public PhoneButtonAdapter(String[] phones) {
            // Arrays.asList wraps the array rather than copying it; a null array throws
            // NullPointerException and an empty one adds no buttons.
            super(FragmentCountryInfo.this.getHostActivity(), Arrays.asList(phones), R.layout.item_country_button_phone);
        }

        @Override
        public void fillView(PhoneButtonTag holder, final String data) {
            holder.button.setText(data);
            // A tap starts a dial intent with the number shown on the button and logs it.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.sendDialIntent(getHostActivity(), data);
                    getHostActivity().logEvent("О стране - Телефон посольства: " + data);
                }
            });
        }
    }

    static class CityTag {
        TextView city;
        View button;
        TextView temperature;
        ImageView weatherIcon;
        ProgressBar progress;
        /**
         * Set only when the weather result arrives; until then the row's click does nothing.
         */
        Forecast forecast;
    }

    class CitiesAdapter extends BaseAdapter<City, CityTag> {
        CitiesAdapter(List<City> cities) {
            super(FragmentCountryInfo.this.getHostActivity(), cities, R.layout.item_city_weather);
        }

        @Override
        public void fillView(final CityTag cityTag, final City city) {
            cityTag.city.setText(Utils.parseHtml(city.getName()));
            // The row starts in a loading state, spinner shown and temperature and icon hidden,
            // until loadWeather's result swaps them.
            cityTag.progress.setVisibility(View.VISIBLE);
            cityTag.temperature.setVisibility(View.GONE);
            cityTag.weatherIcon.setVisibility(View.GONE);
            cityTag.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cityTag.forecast != null) {
                        getHostActivity().showCityWeather(city, cityTag.forecast);
                    }
                }
            });
            loadWeather(cityTag, city);
        }
    }

    private void loadWeather(final CityTag cityTag, final City city) {
        new GetWeatherAction(this) {
            {
                setProgressType(BackgroundAction.ProgressType.None);
            }

            @Override
            public Forecast doAction(WeatherClient client) throws Exception {
                // Only a city name missing from the cache triggers the inherited fetch; a name
                // already present returns the stored forecast with no request.
                if (!cache.containsKey(city.getName())) {
                    cache.put(city.getName(), super.doAction(client));
                }
                return cache.get(city.getName());
            }

            @Override
            public void onResult(Forecast result) {
                super.onResult(result);

                cityTag.progress.setVisibility(View.GONE);
                cityTag.temperature.setVisibility(View.VISIBLE);
                cityTag.weatherIcon.setVisibility(View.VISIBLE);

                // Shows the current temperature rather than a daily maximum, passed through
                // kelvinToCelsius and rounded to whole degrees.
                cityTag.temperature.setText(String.valueOf(Math.round(WeatherUtils.kelvinToCelsius(result.getTemperature())) + "°"));
                cityTag.weatherIcon.setImageResource(WeatherUtils.getWeatherImage(result.getWeatherImage()));

                // Stored last, so the click handler opens detailed weather only after the row has
                // been filled.
                cityTag.forecast = result;
            }
        }.executeWithParams(city.getName(), city.getLat(), city.getLon());
    }

    private void loadData() {
        new SputnikAction<Country>(this) {
            @Override
            public boolean prepare() {
                // The progress indicator is used only when the client reports that the countries
                // need updating.
                if (!getClient().needUpdateCountries()) {
                    setProgressType(BackgroundAction.ProgressType.None);
                }
                return super.prepare();
            }

            @Override
            public Country doAction(SputnikDataManager client) throws Exception {
                return client.getSelectedCountry();
            }

            @Override
            public void onResult(Country result) {
                String html = result.getAbout();
                if (result.getCurrency() != null) {
                    // String.replace changes every occurrence of the currency code in the about
                    // text; with currency EUR, value 1 and rate 90, each EUR becomes "EUR, <b>1
                    // EUR = 90 RUB</b>".
                    html = html.replace(result.getCurrency(), result.getCurrency() + ", <b>" + result.getCurrencyValue() + " " + result.getCurrency() + " = " + result.getCurrencyRate() + " RUB</b>");
                }
                // On screen: the country header with its cities, then the about HTML, then the
                // embassy rows.
                showList(new ConcatAdapter(
                        new CountryAdapter(result),
                        new HtmlAdapter(getHostActivity(), html),
                        new EmbassyAdapter(result.getEmbassies())
                ));
                getHostActivity().getHeader().showMenuWithTitle(result.getName());
                getHostActivity().getHeader().showSelectCountryAction();
            }
        }.execute();
    }
}
