/*
 * Stores medicine chest data in a DBPrefs database. It holds the reference chests with their
 * groups and medicaments, the medicament catalog, and links from a chest id to catalog medicament
 * server ids the user added. Saving a fresh chest list wipes the three chest tables and inserts
 * rows again from parent to child. Loading rebuilds the object tree and splits each group's
 * medicaments: ticked ones go to the chest's selected list and unticked ones stay on the group.
 * Link rows are kept through every refresh. They change only through the add, remove and delete
 * methods.
 */
package me.taltato.libs.medicinechest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChest;
import me.taltato.libs.medicinechest.models.MedicineChestGroup;
import me.taltato.libs.medicinechest.models.MedicineChestMedicament;
import me.taltato.libs.medicinechest.models.MedicineChestMedicamentLink;

import ru.meltario.prefs.DBPrefs;

public class MCDatabase extends DBPrefs {

    public MCDatabase(Context context) {
        super(context, MCDatabase.class.getSimpleName() + "_8", 1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Five tables, created once when the database is first made.
        createTable(MedicineChest.class);
        createTable(MedicineChestGroup.class);
        createTable(MedicineChestMedicament.class);
        createTable(MedicineChestMedicamentLink.class);
        createTable(Medicament.class);
    }

    public void removeMedicineChests() {
        truncateTable(MedicineChest.class);
        truncateTable(MedicineChestGroup.class);
        truncateTable(MedicineChestMedicament.class);
        // The links to the user's medicaments stay: they hold server ids, which a refresh keeps.
    }

    public void removeMedicaments() {
        truncateTable(Medicament.class);
        // The links to the user's medicaments stay, as a refresh keeps the server ids they hold.
    }

    /**
     * Loads every link of the chest and deletes them together; links of other chests stay.
     */
    public void removeMyMedicaments(Integer chestId) {
        List<MedicineChestMedicamentLink> items = select(MedicineChestMedicamentLink.class,
                "select * from class where chestId = ?", chestId);
        deleteBulk(items);
    }

    // Remove old data first
    public void saveMedicineChests(List<MedicineChest> chests) {
        // Chests must be inserted before their groups, and groups before their medicaments, since
        // each child takes its parent's database id after insertBulk. The user's ticks carry
        // over by chest, group and name, since the refreshed rows come unticked.
        List<String> ticked = new ArrayList<String>();
        // The old rows must be read before removeMedicineChests wipes them. Each tick becomes a
        // key such as "0/Bandages/Gauze", made of chest server id, group name and medicament name.
        for (MedicineChest chest: loadMedicineChests()) {
            for (MedicineChestMedicament mdr: chest.getSelectedChestMyMedicaments()) {
                ticked.add(chest.getServerId() + "/" + mdr.getGroup().getName() + "/" + mdr.getName());
            }
        }
        removeMedicineChests();
        insertBulk(chests);
        for (MedicineChest chest: chests) {
            for (MedicineChestGroup g: chest.getGroups()) {
                g.setChestId(chest.getDbId());
            }
            insertBulk(chest.getGroups());
            for (MedicineChestGroup g: chest.getGroups()) {
                for (MedicineChestMedicament mdr: g.getMedicaments()) {
                    mdr.setChestGroupDbId(g.getDbId());
                    // A medicament keeps its tick only if its chest, group name and name all match
                    // an old key. So a renamed group loses its ticks, and medicaments with the
                    // same name in one group share one tick.
                    mdr.setSelected(ticked.contains(chest.getServerId() + "/" + g.getName() + "/" + mdr.getName()));
                }
                insertBulk(g.getMedicaments());
            }
        }

    }

    public List<MedicineChest> loadMedicineChests() {
        List<MedicineChest> chests = select(MedicineChest.class, "select * from class");
        for (MedicineChest chest: chests) {
            List<MedicineChestGroup> groups = select(MedicineChestGroup.class,
                    "select * from class where chestId == " + chest.getDbId());
            chest.setItems(new ArrayList<MedicineChestGroup>(groups));
            // Every medicament row is loaded again for each chest and then filtered by group
            // database id below.
            List<MedicineChestMedicament> mdrs = select(MedicineChestMedicament.class, "select * from class");
            for (MedicineChestGroup g: groups) {
                g.setChest(chest);
                g.setMedicaments(new ArrayList<MedicineChestMedicament>());
                for (MedicineChestMedicament mdr: mdrs) {
                    if (mdr.getChestGroupDbId() == g.getDbId()) {
                        mdr.setGroup(g);
                        // A ticked medicament goes into the chest's selected list and not into its
                        // group. So a group's list shows only unticked medicaments.
                        if (mdr.isSelected()) {
                            chest.getSelectedChestMyMedicaments().add(mdr);
                        } else {
                            g.getMedicaments().add(mdr);
                        }
                    }
                }

            }
        }
        return chests;
    }

    public boolean hasMedicineChests() {
        return !isEmptyTable(MedicineChest.class);
    }

    public boolean hasMedicaments() {
        return !isEmptyTable(Medicament.class);
    }

    public List<Medicament> searchMedicament(String query) {
        // Matches the query anywhere in the name, sorted by name, with at most 100 rows returned.
        // For example "asp" becomes "%asp%". A null query becomes "%null%" through string
        // concatenation.
        return select(Medicament.class, "select * from class where name like ? order by name limit 100", "%"+query+"%");
    }

    // Remove old data first
    public void saveMedicaments(List<Medicament> medicaments) {
        removeMedicaments();
        insertBulk(medicaments);
    }

    /**
     * Returns catalog rows whose serverId is linked to the chest. A link whose medicament is not
     * in the catalog returns nothing.
     */
    public List<Medicament> loadSelectedMedicaments(Integer chestId) {
        return select(Medicament.class, "select m.* from Medicament as m join " +
                "MedicineChestMedicamentLink as l on " +
                "m.serverId == l.medicamentId and l.chestId = ? ", chestId);
    }

    private List<MedicineChestMedicamentLink> loadLinks(Integer chestId, Integer medId) {
        return select(MedicineChestMedicamentLink.class, "select * from class " +
                        "where chestId = ? and medicamentId = ?", chestId, medId);
    }

    /**
     * A link is inserted only when none exists for this chest and medicament, so repeated adds
     * keep a single row.
     */
    public void addSelectedMedicamentId(Integer chestId, Integer medId) {
        List<MedicineChestMedicamentLink> links = loadLinks(chestId, medId);
        if (links.size() == 0) {
            insert(new MedicineChestMedicamentLink(chestId, medId));
        }
    }

    /**
     * True if the medicament is linked to any chest at all.
     */
    public boolean isAddedToChestMedicament(Integer id) {
        return select(MedicineChestMedicamentLink.class, "select * from class where medicamentId = ?",
                id).size() != 0;
    }

    /**
     * Removes the medicament's links from every chest.
     */
    public void removeMedicamentFromChests(Integer id) {
        delete(MedicineChestMedicamentLink.class, "medicamentId = ?", id);
    }

    public void removeSelectedMedicamentId(Integer chestId, Integer medId) {
        deleteBulk(loadLinks(chestId, medId));
    }

    /**
     * An unknown id does nothing. The saved flag moves the row into the chest's selected list on
     * the next loadMedicineChests.
     */
    public void selectMedicament(long dbId) {
        MedicineChestMedicament mdr = getById(MedicineChestMedicament.class, dbId);
        if (mdr != null) {
            mdr.setSelected(true);
            update(mdr);
        }
    }

    public void unselectMedicament(long dbId) {
        MedicineChestMedicament mdr = getById(MedicineChestMedicament.class, dbId);
        if (mdr != null) {
            mdr.setSelected(false);
            update(mdr);
        }
    }
}
