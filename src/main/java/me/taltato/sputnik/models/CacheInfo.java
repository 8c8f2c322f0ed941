/*
 * A mutable, serializable holder for one database row id and five text fields. Each field is read
 * and written through a plain getter and setter, with no checks or conversion.
 */
package me.taltato.sputnik.models;

import java.io.Serializable;

public class CacheInfo implements Serializable {
    /**
     * Defaults to 0 until setDbId is called. The text fields start as null, so callers that read
     * them before any setter runs must handle null.
     */
    private long dbId;
    private String medicaments;
    private String counties;
    private String firstAid;
    private String symptoms;
    private String questions;

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(String medicaments) {
        this.medicaments = medicaments;
    }

    public String getCounties() {
        return counties;
    }

    public void setCounties(String counties) {
        this.counties = counties;
    }

    public String getFirstAid() {
        return firstAid;
    }

    public void setFirstAid(String firstAid) {
        this.firstAid = firstAid;
    }

    public String getSymptoms() {
        return symptoms;
    }

    public void setSymptoms(String symptoms) {
        this.symptoms = symptoms;
    }

    public String getQuestions() {
        return questions;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }
}
