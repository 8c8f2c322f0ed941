/*
 * Local storage for the app, built on the DBPrefs base: it keeps key-value settings keyed by the
 * Names enum and model tables for reference data and symptom-checker data. onCreate creates one
 * table per model class. Countries and their cities are saved and loaded together. Cities link to
 * their country through the country's local dbId, while embassies link through the country's
 * server id. The save methods for countries, embassies and cache info empty the matching tables
 * before inserting, so each save replaces the previous contents instead of merging with them.
 */
package me.taltato.sputnik;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.taltato.libs.symptomschecker.models.Diagnosis;
import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;
import me.taltato.sputnik.models.CacheInfo;
import me.taltato.sputnik.models.City;
import me.taltato.sputnik.models.Country;
import me.taltato.sputnik.models.Embassy;
import me.taltato.sputnik.models.InsuranceCompany;

import ru.meltario.prefs.DBPrefs;

public class SputnikDatabase extends DBPrefs {
    public SputnikDatabase(Context context) {
        // The store is named from the simple class name plus "_9" and opened with version 1.
        super(context, SputnikDatabase.class.getSimpleName() + "_9", 1);
    }

    /**
     * Keys for the key-value settings. The ask-doctor screen uses UUID and QUESTION_ID through
     * getString and setString.
     */
    public enum Names {
        COUNTRY_ID, UUID, QUESTION_ID
    }

    public Integer getCountryId() {
        return getInteger(Names.COUNTRY_ID);
    }

    public void setCountryId(Integer value) {
        setInteger(Names.COUNTRY_ID, value);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        createTable(CacheInfo.class);
        createTable(City.class);
        createTable(Country.class);
        createTable(Embassy.class);
        createTable(InsuranceCompany.class);
        createTable(Diagnosis.class);
        createTable(Question.class);
        createTable(Symptom.class);
        createTable(SymptomGroup.class);
    }

    public boolean hasCountries() {
        return !isEmptyTable(Country.class);
    }

    /**
     * The update timestamp is written under the key "counties_update_time" before the tables are
     * replaced. removeCountries clears City as well as Country, so no city from an older save
     * survives.
     */
    public void saveCountries(List<Country> countries) {
        setLong("counties_update_time", System.currentTimeMillis());
        removeCountries();
        insertBulk(countries);

        // Save all cities
        List<City> cities = new ArrayList<>();
        // Each city's countryDbId is filled from country.getDbId() read after
        // insertBulk(countries), so the link uses whatever id each country object carries at that
        // point. Cities are inserted only after this loop.
        for (Country country : countries) {
            for (City city : country.getCities()) {
                city.setCountryDbId(country.getDbId());
            }
            cities.addAll(country.getCities());
        }
        insertBulk(cities);
    }

    public List<Country> loadCountries() {
        List<City> cities = select(City.class, "select * from class order by countryDbId");
        List<Country> countries = select(Country.class, "select * from class");
        // A city is appended to every country whose dbId equals its countryDbId. Because the query
        // sorts cities by countryDbId, each country's list fills in one group.
        for (City city : cities) {
            for (Country country : countries) {
                if (country.getDbId() == city.getCountryDbId()) {
                    country.getCities().add(city);
                }
            }
        }
        return countries;
    }

    /**
     * The lookup matches serverId, and null is returned before any child query when no country
     * matches. Cities are then fetched by the local dbId, and embassies by the same server id
     * passed in.
     */
    public Country getCountryById(Integer id) {
        Country country = selectOne(Country.class, "select * from class where serverId = ?", id);
        if (country == null) {
            return null;
        }
        country.setCities(select(City.class, "select * from class where countryDbId = ? ", country.getDbId()));
        country.setEmbassies(select(Embassy.class, "select * from class where countryId = ?", id));
        return country;
    }

    public void removeCountries() {
        truncateTable(City.class);
        truncateTable(Country.class);
    }

    public void saveEmbassies(List<Embassy> embassies) {
        removeEmbassies();
        insertBulk(embassies);
    }

    public List<Embassy> loadEmbassies() {
        return select(Embassy.class, "select * from class");
    }

    public boolean hasEmbassies() {
        return !isEmptyTable(Embassy.class);
    }

    public void removeEmbassies() {
        truncateTable(Embassy.class);
    }

    public List<InsuranceCompany> loadInsuranceCompanies() {
        return select(InsuranceCompany.class, "select * from class order by _id");
    }

    /**
     * A dbId of 0 marks a company that is not stored yet, so it is inserted. Any other value, such
     * as 5, updates the existing row.
     */
    public void addOrUpdateInsuranceCompany(InsuranceCompany insuranceCompany) {
        if (insuranceCompany.getDbId() == 0) {
            insert(insuranceCompany);
        } else {
            update(insuranceCompany);
        }
    }

    public void removeInsuranceCompany(InsuranceCompany insuranceCompany) {
        delete(insuranceCompany);
    }

    /**
     * Truncating first leaves this cacheInfo as the only row in the table.
     */
    public void saveCacheInfo(CacheInfo cacheInfo) {
        truncateTable(CacheInfo.class);
        insert(cacheInfo);
    }
}
