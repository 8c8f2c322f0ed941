/*
 * Pairs a chest id with a medicament id, and also has a local database id; the two-argument
 * constructor fills the pair and leaves dbId at 0 until setDbId is called.
 */
package me.taltato.libs.medicinechest.models;

public class MedicineChestMedicamentLink {
    private long dbId;
    private Integer medicamentId;
    private Integer chestId;

    public MedicineChestMedicamentLink() {
    }

    /**
     * Note the argument order: chest id first, then medicament id.
     */
    public MedicineChestMedicamentLink(Integer chestId, Integer medicamentId) {
        this.chestId = chestId;
        this.medicamentId = medicamentId;
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public Integer getMedicamentId() {
        return medicamentId;
    }

    public void setMedicamentId(Integer medicamentId) {
        this.medicamentId = medicamentId;
    }

    public Integer getChestId() {
        return chestId;
    }

    public void setChestId(Integer chestId) {
        this.chestId = chestId;
    }
}
