package me.taltato.sputnik.models;

/**
 * An embassy in a country, linked to it by the country's server id. Phones are stored joined by
 * ";", so the arrays are never null, at most empty.
 */
public class Embassy {
    private long dbId;
    /**
     * Matches Country.getServerId, not Country.getDbId, unlike City.countryDbId.
     */
    private Integer countryId;
    private String name;
    private String address;
    private String fax;
    private String[] phones = new String[0];
    private String[] emergencyPhones = new String[0];

    public long getDbId() {
        return dbId;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String[] getPhones() {
        return phones;
    }

    /**
     * Keeps the array as passed. Callers keep the never-null rule by passing an empty array rather
     * than null.
     */
    public void setPhones(String[] phones) {
        this.phones = phones;
    }

    public String[] getEmergencyPhones() {
        return emergencyPhones;
    }

    public void setEmergencyPhones(String[] emergencyPhones) {
        this.emergencyPhones = emergencyPhones;
    }
}
