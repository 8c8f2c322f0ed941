/*
 * Shows one city's forecast for three days: a row of day tabs, a weather block for the chosen day
 * and a list of illness entries fetched for that day. The city and forecast given to the
 * constructor are queued as arguments and read back in the same order in onFragmentCreate, which
 * builds the list from three adapters. The selectedForecast index is the shared state: the tabs
 * mark it, the weather block reads that day's entry and the recommendations request sends it.
 * Changing it redraws the list and requests recommendations again, whose result replaces the
 * illness rows.
 */
package me.taltato.sputnik.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.taltato.libs.weather.WeatherAction;
import me.taltato.libs.weather.WeatherClient;
import me.taltato.libs.weather.WeatherUtils;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.libs.weather.models.ForecastDaily;
import me.taltato.libs.weather.models.Illness;
import me.taltato.libs.weather.models.Recommendations;
import me.taltato.sputnik.R;
import me.taltato.sputnik.SputnikFragment;
import me.taltato.sputnik.SputnikUtils;
import me.taltato.sputnik.models.City;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseFragment;
import ru.meltario.Utils;
import ru.meltario.adapters.BaseAdapter;
import ru.meltario.adapters.ConcatAdapter;
import ru.meltario.adapters.ViewAdapter;

public class FragmentCityWeather extends SputnikFragment {
    private City cityObject;
    private Forecast forecast;
    /**
     * Index of the chosen day, 0 to 2; it indexes both the three tab boxes and
     * forecast.getDaily(), so the forecast must carry at least three daily entries for every tab
     * to work.
     */
    private int selectedForecast;
    /**
     * This one list object is handed to IllnessesAdapter and afterwards only cleared and refilled,
     * never replaced.
     */
    private List<Illness> illnesses;

    public FragmentCityWeather() {
        setFragmentType(BaseFragment.Type.List);
        setShowListShadows(true);
        // The first day stays selected until a tab changes it, and the illness list starts empty
        // so its section has no rows until recommendations arrive.
        this.selectedForecast = 0;
        illnesses = new ArrayList<Illness>();
    }

    public FragmentCityWeather(City cityObject, Forecast forecast) {
        this();
        // onFragmentCreate reads the arguments back in this same order, so the city must be added
        // before the forecast.
        addNextArgument(cityObject);
        addNextArgument(forecast);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        getHostActivity().getHeader().showBackWithTitle(cityObject.getName());
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
        cityObject = (City)getNextArgument();
        forecast = (Forecast)getNextArgument();
        // Sections appear as day tabs, then the weather block, then the illness rows;
        // recommendations are requested only once the list is in place.
        showList(new ConcatAdapter(new WeatherTabsAdapter(), new WeatherAdapter(), new IllnessesAdapter()));
        showRecommendations();
    }

    @Override
    public void onListItemClick(int index, Object object) throws Exception {
        if (object instanceof Illness) {
            getHostActivity().openMeteoDoctor();
        }
    }

    /**
     * Requests recommendations for the city name, the forecast and the chosen day index, with no
     * progress indicator shown.
     */
    private void showRecommendations() {
        new WeatherAction<Recommendations>(this) {
            {
                setProgressType(BackgroundAction.ProgressType.None);
            }

            @Override
            public Recommendations doAction(WeatherClient client) throws Exception {
                return client.getRecommendations(cityObject.getName(), null, null, 5, 0, forecast, selectedForecast);
            }

            @Override
            public void onResult(Recommendations result) {
                // Refilling in place keeps the list object that IllnessesAdapter holds, so the
                // refresh below shows the new rows.
                illnesses.clear();
                illnesses.addAll(result.getIllnesses());
                // Orders rows by level, lowest first, then by name; for example (B,2), (C,1),
                // (A,1) come out as A(1), C(1), B(2).
                Collections.sort(illnesses, new Comparator<Illness>() {
                    @Override
                    public int compare(Illness lhs, Illness rhs) {
                        int r = new Integer(lhs.getLevel()).compareTo(rhs.getLevel());
                        if (r != 0) return r;
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
                notifyListViewDataSetChanged();
            }
        }.execute();
    }

    class IllnessesAdapter extends BaseAdapter<Illness, IllnessTag> {
        IllnessesAdapter() {
            super(FragmentCityWeather.this.getHostActivity(), FragmentCityWeather.this.illnesses, R.layout.item_illness);
        }

        @Override
        public void fillView(IllnessTag holder, Illness object) {
            holder.image.setImageResource(object.getStatusImage());
            holder.text.setText(object.getShortName());
        }
    }

    class WeatherAdapter extends ViewAdapter {
        private ImageView weatherImage;
        private TextView temperature;
        private TextView pressure;
        private TextView humidity;
        private TextView wind;
        private ImageView windDirection;
        private TextView magnetic;
        private TextView sunset;
        private TextView sunrise;
        private TextView city;
        private View magneticInfo;
        private View sunInfo;

        WeatherAdapter() {
            super(FragmentCityWeather.this.getHostActivity(), R.layout.view_city_weather_header);
        }

        @Override
        public void fillView() {
            // Reads the chosen day's entry; an index past the end of the daily list throws
            // IndexOutOfBoundsException.
            ForecastDaily daily = forecast.getDaily().get(selectedForecast);

            // An empty or missing sunset string hides the sun block; the times are formatted only
            // when it shows.
            if (Utils.isNotEmptyString(daily.getSunsetString())) {
                sunInfo.setVisibility(View.VISIBLE);
                sunrise.setText(WeatherUtils.SUN_DATE_FORMATTER.format(daily.getSunrise()));
                sunset.setText(WeatherUtils.SUN_DATE_FORMATTER.format(daily.getSunset()));
            } else {
                sunInfo.setVisibility(View.GONE);
            }

            city.setText(cityObject.getName());
            weatherImage.setImageResource(WeatherUtils.getWeatherImage(daily.getWeatherImage()));
            // Humidity is rounded to a whole number, so 63.6 shows as "64 %".
            humidity.setText(String.valueOf(Math.round(daily.getHumidity())) + " %");
            windDirection.setRotation(daily.getWindDirection());

            // getMagnetic is a Boolean with three states: null hides the magnetic block, true
            // shows the calm text and false the wavy text.
            if (daily.getMagnetic() == null) {
                magneticInfo.setVisibility(View.GONE);
            } else {
                magneticInfo.setVisibility(View.VISIBLE);
                if (daily.getMagnetic()) {
                    magnetic.setText(R.string.magnetic_field_calm);
                } else {
                    magnetic.setText(R.string.magnetic_field_wavy);
                }
            }

            temperature.setText(String.valueOf(Math.round(WeatherUtils.kelvinToCelsius(daily.getTemperatureMax()))) + "°");
            pressure.setText(String.valueOf(Math.round(daily.getPressure())) + " " + getActivity().getString(R.string.pressure_mm_hg));
            wind.setText(String.valueOf(Math.round(daily.getWindSpeed())) + " " + getActivity().getString(R.string.speed_m_per_s));
        }
    }

    class WeatherTabsAdapter extends ViewAdapter {
        private CheckBox day1;
        private CheckBox day2;
        private CheckBox day3;

        WeatherTabsAdapter() {
            super(FragmentCityWeather.this.getHostActivity(), R.layout.view_city_weather_tabs_header);
        }

        @Override
        public void fillView() {
            // Tab labels are today, tomorrow and the day after, in the locale of the current
            // configuration.
            Calendar day = Calendar.getInstance(getActivity().getResources().getConfiguration().locale);
            day.setTimeInMillis(System.currentTimeMillis());
            day1.setText(SputnikUtils.formatDayOfMonth(FragmentCityWeather.this.getContext(), day));
            // Calendar.add carries into the next month, so starting from 31 January the second tab
            // reads 1 February and the third 2 February.
            day.add(Calendar.DAY_OF_MONTH, 1);
            day2.setText(SputnikUtils.formatDayOfMonth(FragmentCityWeather.this.getContext(), day));
            day.add(Calendar.DAY_OF_MONTH, 1);
            day3.setText(SputnikUtils.formatDayOfMonth(FragmentCityWeather.this.getContext(), day));

            CheckBox[] tabs = {
                    day1, day2, day3
            };
            // Every box is unchecked before the chosen one is checked, so exactly one tab appears
            // selected; a selectedForecast outside 0 to 2 throws ArrayIndexOutOfBoundsException
            // here.
            for (CheckBox tab : tabs) {
                tab.setChecked(false);
            }
            tabs[selectedForecast].setChecked(true);
        }

        /**
         * Each dayN method picks its day, redraws the tabs and weather block for it, and fetches
         * that day's recommendations.
         */
        private void day1() {
            selectedForecast = 0;
            notifyListViewDataSetChanged();
            showRecommendations();
        }

        private void day2() {
            selectedForecast = 1;
            notifyListViewDataSetChanged();
            showRecommendations();
        }

        private void day3() {
            selectedForecast = 2;
            notifyListViewDataSetChanged();
            showRecommendations();
        }
    }

    static class IllnessTag {
        ImageView image;
        TextView text;
    }
}
