/*
 * Holds one country's data as mutable fields behind getters and setters, and no method does more
 * than read or write its field. The city and embassy lists start as empty ArrayLists. getCities
 * and getEmbassies return those same list objects, so a caller that adds to a returned list
 * changes this country.
 */
package me.taltato.sputnik.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A country with its travel notes; cities and embassies are kept in tables of their own, so the
 * two lists are not stored with the country.
 */
public class Country {
    /**
     * Only a getter is declared for dbId in this class, so nothing here assigns it and it reads 0
     * unless set from outside these methods.
     */
    private long dbId;
    /**
     * An Integer rather than an int, so "no server id" is null, not 0.
     */
    private Integer serverId;
    private String name;
    private String image;
    private String about;
    private String vaccinationsText;
    private String currency;
    /**
     * Both currency figures are kept as strings and returned exactly as set, with no parsing or
     * rounding here.
     */
    private String currencyValue;
    private String currencyRate;
    /**
     * Starts empty rather than null, so getCities gives a usable list until setCities is handed
     * null.
     */
    private List<City> cities = new ArrayList<>();
    private List<Embassy> embassies = new ArrayList<>();

    public long getDbId() {
        return dbId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getVaccinationsText() {
        return vaccinationsText;
    }

    public void setVaccinationsText(String vaccinationsText) {
        this.vaccinationsText = vaccinationsText;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyValue() {
        return currencyValue;
    }

    public void setCurrencyValue(String currencyValue) {
        this.currencyValue = currencyValue;
    }

    public String getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(String currencyRate) {
        this.currencyRate = currencyRate;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * Replaces the list reference itself; passing null makes later getCities calls return null.
     */
    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    public List<Embassy> getEmbassies() {
        return embassies;
    }

    public void setEmbassies(List<Embassy> embassies) {
        this.embassies = embassies;
    }
}
