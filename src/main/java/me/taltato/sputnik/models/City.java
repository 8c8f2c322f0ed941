package me.taltato.sputnik.models;

import java.io.Serializable;

/**
 * A city of a country, linked to it by the country's local DbId; its coordinates go to the weather
 * service.
 */
public class City implements Serializable {
    private long dbId;
    private long countryDbId;
    private String name;
    /**
     * Boxed, so an unknown coordinate can stay null instead of 0.0, which is a real point on the
     * map.
     */
    private Double lat;
    private Double lon;

    public long getDbId() {
        return dbId;
    }

    public long getCountryDbId() {
        return countryDbId;
    }

    public void setCountryDbId(long countryDbId) {
        this.countryDbId = countryDbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }
}
