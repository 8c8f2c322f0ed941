/*
 * Serializable model of a user's medicine chest: a local database id, a nullable server id, the
 * medicaments selected in it and its contents grouped by category, with toString output built by
 * ToStringBuilder.
 */
package me.taltato.libs.medicinechest.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.meltario.ToStringBuilder;

/**
 * Аптечка пользователя
 */
public class MedicineChest implements Serializable {
    /**
     * Local database id; stays 0 until setDbId is called.
     */
    private long dbId;

    //Список медикаментов, выбранных в аптечке
    private List<MedicineChestMedicament> selectedChestMyMedicaments = new ArrayList<>();

    //Список медикаментов в аптечке, сгруппированный по категориям
    private List<MedicineChestGroup> items;

    /**
     * Server-side id; null when the no-argument constructor was used and setServerId was never
     * called.
     */
    private Integer serverId;

    public MedicineChest() {
    }

    /**
     * Sets only the server id; dbId stays 0 and items stays null.
     */
    public MedicineChest(Integer id){
        this.serverId = id;
    }

    public List<MedicineChestMedicament> getSelectedChestMyMedicaments() {
        return selectedChestMyMedicaments;
    }

    /**
     * Accepts an ArrayList even though the field and getter use List, so callers must pass an
     * ArrayList.
     */
    public void setSelectedChestMyMedicaments(ArrayList<MedicineChestMedicament> selectedChestMyMedicaments) {
        this.selectedChestMyMedicaments = selectedChestMyMedicaments;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns the items field as it is, which is null until setItems has been called.
     */
    public List<MedicineChestGroup> getGroups() {
        return items;
    }

    public void setItems(List<MedicineChestGroup> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return ToStringBuilder.build(this);
    }
}
