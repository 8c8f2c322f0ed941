package me.taltato.sputnik;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.taltato.app.MedClient;
import me.taltato.sputnik.models.City;
import me.taltato.sputnik.models.Country;
import me.taltato.sputnik.models.Embassy;
import me.taltato.sputnik.models.Message;

import ru.meltario.Log;
import ru.meltario.client.Param;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

/**
 * The app's client and cache: countries with their cities and embassies are fetched from the
 * server and kept in the local database, refreshed when missing or older than a week; the doctor's
 * chat goes to the server each time.
 */
public class SputnikDataManager extends MedClient {
    private SputnikDatabase database;

    public SputnikDataManager(Context context) {
        super(context);
        database = new SputnikDatabase(context);
    }

    public boolean needUpdateCountries() {
        if (!database.hasCountries()) {
            return true;
        }
        // Any code that saves the update time must use exactly this key, or the cache always looks
        // stale.
        Long lastUpdateTime = database.getLong("counties_update_time");
        // A week is 604,800,000 ms, which still fits in an int. A period of 25 days or more would
        // overflow this int product before it is widened to long.
        return lastUpdateTime == null || lastUpdateTime < System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7;
    }

    public void updateCountriesIfNeed() throws Exception {
        // Called before every country read, so the network is reached only when the cache is
        // missing or stale.
        if (needUpdateCountries()) {
            try {
                // Both lists are fetched before anything is saved, so a failure keeps the old set.
                List<Country> countries = downloadCountries();
                List<Embassy> embassies = downloadEmbassies();
                // Countries are saved before embassies. If saving the embassies fails, the new
                // countries stay next to the old embassies.
                database.saveCountries(countries);
                database.saveEmbassies(embassies);
            } catch (Exception e) {
                // With nothing cached there is nothing to show, so the failure reaches the caller.
                if (!database.hasCountries()) {
                    throw e;
                }
                // A stale set is still served; the failure is only logged.
                Log.e(e);
            }
        }
    }

    public List<Country> listCountries() throws Exception {
        updateCountriesIfNeed();
        return database.loadCountries();
    }

    /**
     * The country picked by the user, with its cities and embassies.
     */
    public Country getSelectedCountry() throws Exception {
        updateCountriesIfNeed();
        // Before a country is chosen getCountryId gives null, which startApp treats as no choice,
        // and that null is passed on as it is.
        return database.getCountryById(database.getCountryId());
    }

    private List<Country> downloadCountries() throws Exception {
        // Cities arrive inside each country, so one request gives all countries with their cities;
        // embassies need a second.
        JSONArray json = new JSONArray(doGet("spdor/countries.php", null));
        List<Country> countries = new ArrayList<>();
        while (json.hasMore()) {
            JSONObject item = json.nextJSon();
            Country country = new Country();
            country.setServerId(item.getInteger("id"));
            country.setName(item.getString("name"));
            // The server sends a relative picture path, so the base URL is prefixed here.
            country.setImage(getBaseUrl() + item.getString("image"));
            country.setAbout(item.getString("about"));
            country.setVaccinationsText(item.getString("vaccinations"));
            country.setCurrency(item.getString("currency"));
            country.setCurrencyValue(item.getString("currency_value"));
            country.setCurrencyRate(item.getString("currency_rate"));
            JSONArray cities = item.getJSONArray("cities");
            while (cities.hasMore()) {
                JSONObject cityJson = cities.nextJSon();
                City city = new City();
                city.setName(cityJson.getString("name"));
                city.setLat(cityJson.getDouble("lat"));
                city.setLon(cityJson.getDouble("lon"));
                country.getCities().add(city);
            }
            countries.add(country);
        }
        return countries;
    }

    private List<Embassy> downloadEmbassies() throws Exception {
        JSONArray json = new JSONArray(doGet("spdor/embassies.php", null));
        List<Embassy> embassies = new ArrayList<>();
        while (json.hasMore()) {
            JSONObject item = json.nextJSon();
            Embassy embassy = new Embassy();
            // Embassies are linked to countries by the server's country id, not by local database
            // ids.
            embassy.setCountryId(item.getInteger("country_id"));
            embassy.setName(item.getString("name"));
            embassy.setAddress(item.getString("address"));
            embassy.setFax(item.getString("fax"));
            embassy.setPhones(strings(item.getJSONArray("phones")));
            embassy.setEmergencyPhones(strings(item.getJSONArray("emergency_phones")));
            embassies.add(embassy);
        }
        return embassies;
    }

    private static String[] strings(JSONArray json) throws Exception {
        // Keeps the server's order; an empty array gives an empty String[].
        String[] strings = new String[json.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = json.getString(i);
        }
        return strings;
    }

    /**
     * The user's questions and the doctors' answers of the conversation with this device's id.
     */
    public List<Message> listMessages(String uuid) throws Exception {
        JSONArray json = new JSONArray(doGet("spdor/messages.php", Param.make("uuid", uuid)));
        List<Message> messages = new ArrayList<>();
        while (json.hasMore()) {
            JSONObject item = json.nextJSon();
            // valueOf throws IllegalArgumentException for a type name Message.Type does not have,
            // which fails the whole list.
            Message message = new Message(Message.Type.valueOf(item.getString("type")));
            message.setMessageText(item.getString("text"));
            message.setName(item.getString("name"));
            // The avatar path is relative, like the other pictures of the server.
            if (!item.isNull("avatar")) {
                message.setAvatarUrl(getBaseUrl() + item.getString("avatar"));
            }
            messages.add(message);
        }
        return messages;
    }

    /**
     * Sends a question of the user and gives the id the server assigned to it.
     */
    public String addMessage(String uuid, String text) throws Exception {
        return new JSONObject(doPost("spdor/add_message.php", Param.make("uuid", uuid, "text", text))).getString("id");
    }
}
