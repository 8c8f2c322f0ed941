/*
 * Pairs a medicament's name with its group, both given at construction, and a selected flag that
 * starts false; the stored row points to its group by chestGroupDbId.
 */
package me.taltato.libs.medicinechest.models;

import java.io.Serializable;

/**
 * A recommended medicament of a chest group; selected ones are in the user's own list.
 */
public class MedicineChestMedicament implements Serializable {
    private long dbId;
    private long chestGroupDbId;
    private String name;
    private boolean selected;
    private MedicineChestGroup group;

    /**
     * Private, so outside code must supply a group and a name; only this class or reflection can
     * make an empty one.
     */
    private MedicineChestMedicament() {
    }

    /**
     * Leaves chestGroupDbId at 0; it is set apart from group.
     */
    public MedicineChestMedicament(MedicineChestGroup group, String name) {
        this.group = group;
        this.name = name;
    }

    public long getDbId() {
        return dbId;
    }

    public long getChestGroupDbId() {
        return chestGroupDbId;
    }

    public void setChestGroupDbId(long chestGroupDbId) {
        this.chestGroupDbId = chestGroupDbId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MedicineChestGroup getGroup() {
        return group;
    }

    public void setGroup(MedicineChestGroup group) {
        this.group = group;
    }
}
