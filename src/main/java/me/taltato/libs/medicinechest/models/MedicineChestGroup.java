/*
 * Models one group of a chest. It keeps the stored row with its chest's local id, name and
 * examples text, plus an in-memory list of its medicaments and a reference to its chest object.
 */
package me.taltato.libs.medicinechest.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of recommended medicaments in a chest; chestId is the chest's dbId. The medicaments
 * and the chest are kept in memory only.
 */
public class MedicineChestGroup implements Serializable {
    private long dbId;
    private long chestId;
    private String name;
    private String examples;
    /**
     * Starts empty. getMedicaments hands out this live list, and setMedicaments swaps in the
     * passed list as is, null included.
     */
    private List<MedicineChestMedicament> medicaments = new ArrayList<>();
    private MedicineChest chest;

    public MedicineChestGroup() {
    }

    public long getDbId() {
        return dbId;
    }

    public long getChestId() {
        return chestId;
    }

    public void setChestId(long chestId) {
        this.chestId = chestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExamples() {
        return examples;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }

    public List<MedicineChestMedicament> getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(List<MedicineChestMedicament> medicaments) {
        this.medicaments = medicaments;
    }

    /**
     * Sets only the object; chestId keeps its value, so the two are set separately.
     */
    public void setChest(MedicineChest chest) {
        this.chest = chest;
    }
}
