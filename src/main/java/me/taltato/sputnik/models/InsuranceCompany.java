package me.taltato.sputnik.models;

import java.io.Serializable;

/**
 * An insurance policy the user keeps on the device: the insured person's name, the company, the
 * policy number, its phone and the policy date in epoch milliseconds.
 */
public class InsuranceCompany implements Serializable {
    private long dbId;
    private String uuid;
    private String name;
    private String company;
    /**
     * A String, so leading zeros and letters in a policy number survive.
     */
    private String number;
    private String phone;
    /**
     * Epoch milliseconds. It stays 0 if never set, and 0 reads as the epoch itself rather than as
     * "no date".
     */
    private long date;

    public long getDbId() {
        return dbId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
