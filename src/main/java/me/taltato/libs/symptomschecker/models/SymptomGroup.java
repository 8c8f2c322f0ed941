package me.taltato.libs.symptomschecker.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A part of the body with its symptoms; the symptoms are kept in memory only, linked by
 * Symptom.groupDbId in the database.
 */
public class SymptomGroup implements Serializable {
    private long dbId;
    private Integer serverId;
    private String name;
    /**
     * Never null: the initializer and setSymptoms both give an empty list in place of null.
     */
    private List<Symptom> symptoms = new ArrayList<>();

    public SymptomGroup() {
    }

    /**
     * Sets only serverId and name; dbId stays 0 and the symptoms start as an empty list.
     */
    public SymptomGroup(Integer serverId, String name) {
        this.serverId = serverId;
        this.name = name;
    }

    public long getDbId() {
        return dbId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public List<Symptom> getSymptoms() {
        return symptoms;
    }

    /**
     * A group the server sent no symptoms for gets null here and keeps an empty list.
     */
    public void setSymptoms(List<Symptom> symptoms) {
        this.symptoms = symptoms != null ? symptoms : new ArrayList<Symptom>();
    }
}
