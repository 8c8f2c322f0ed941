/*
 * Puts a week-long local cache in front of MCClient. listMedicineChests is overridden so the
 * chests are refreshed from the server when needed and then always read back from MCDatabase. A
 * refresh is needed when the table is empty, the stored time is missing, or the time is older than
 * seven days. Medicaments refresh by the same rule, but only when updateMedicaments is called.
 * Searches read only the database. Update times are stored in milliseconds under two separate
 * keys.
 */
package me.taltato.libs.medicinechest;

import android.content.Context;

import java.util.List;

import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChest;

import ru.meltario.Log;

public class MCDataManager extends MCClient {
    private MCDatabase database;

    public MCDataManager(Context ctx) {
        super(ctx);
        database = new MCDatabase(ctx);
    }

    public boolean needUpdateMedicineChest() {
        if (!database.hasMedicineChests()) {
            return true;
        }
        Long lastUpdate = database.getLong("medicine_chest_update_time", null);
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int. A missing
        // timestamp counts as stale.
        if (lastUpdate == null || lastUpdate < System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public void updateMedicineChest() throws Exception {
        if (needUpdateMedicineChest()) {
            try {
                // MCDataManager.super reaches the server version; the overridden
                // listMedicineChests would call updateMedicineChest again. The time is stored only
                // after the save succeeds, so a failed refresh is tried again on the next call.
                database.saveMedicineChests(MCDataManager.super.listMedicineChests());
                database.setLong("medicine_chest_update_time", System.currentTimeMillis());
            } catch (Exception e) {
                // With cached data the error is logged and the cache serves; on first run it is
                // thrown, as there are no chests to show.
                if (!database.hasMedicineChests()) {
                    throw e;
                }
                Log.e(e);
            }
        }
    }

    @Override
    public List<MedicineChest> listMedicineChests() throws Exception {
        updateMedicineChest();
        // Chests are always read back from the database, so they carry database ids and the user's
        // ticks.
        return database.loadMedicineChests();
    }

    public boolean needUpdateMedicaments() {
        if (!database.hasMedicaments()) {
            return true;
        }
        Long lastUpdate = database.getLong("medicaments_update_time", null);
        if (lastUpdate == null || lastUpdate < System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    public void updateMedicaments() throws Exception {
        if (needUpdateMedicaments()) {
            try {
                database.saveMedicaments(MCDataManager.super.listMedicaments());
                database.setLong("medicaments_update_time", System.currentTimeMillis());
            } catch (Exception e) {
                // Medicament errors are only logged, even when the table is empty, in which case
                // searches return nothing.
                Log.e(e);
            }
        }
    }

    public List<Medicament> searchMedicament(String query) {
        return database.searchMedicament(query);
    }
}
