/*
 * Holds one catalogue entry: a local row id, a boxed server id and the name and description texts,
 * with only plain getters and setters and no logic.
 */
package me.taltato.libs.medicinechest.models;

/**
 * A medicament of the server's catalogue; a chest links it by serverId.
 */
public class Medicament {
    /**
     * Local row id; no setter exists, so within this class it stays 0 after construction.
     */
    private long dbId;
    private Integer serverId;
    private String name;
    private String description;

    public Medicament() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
