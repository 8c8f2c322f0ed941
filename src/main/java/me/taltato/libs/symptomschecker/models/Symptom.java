/*
 * Holds a symptom's local row id, boxed server id, name and the local id of its group, with only
 * getters and setters.
 */
package me.taltato.libs.symptomschecker.models;

import java.io.Serializable;

/**
 * A symptom the user can check; groupDbId is the local id of its SymptomGroup.
 */
public class Symptom implements Serializable {
    private long dbId;
    private Integer serverId;
    private String name;
    /**
     * Local id, not a server id: it should equal some SymptomGroup's dbId, and it is 0 until set.
     */
    private long groupDbId;

    public Symptom() {
    }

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

    public long getGroupDbId() {
        return groupDbId;
    }

    public void setGroupDbId(long groupDbId) {
        this.groupDbId = groupDbId;
    }
}
