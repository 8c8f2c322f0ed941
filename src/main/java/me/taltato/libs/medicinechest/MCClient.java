/*
 * Fetches medicine chest data from two server endpoints and turns the JSON into model objects.
 * listMedicineChests returns exactly two chests, server ids 0 and 1. It puts each JSON group into
 * one of them according to its "ta" value. listMedicaments returns the medicament catalog, with
 * HTML in names and descriptions turned into plain strings.
 */
package me.taltato.libs.medicinechest;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.taltato.app.MedClient;
import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChest;
import me.taltato.libs.medicinechest.models.MedicineChestGroup;
import me.taltato.libs.medicinechest.models.MedicineChestMedicament;

import ru.meltario.Utils;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

public class MCClient extends MedClient {

    public MCClient(Context ctx) {
        super(ctx);
    }

    public List<MedicineChest> listMedicineChests() throws Exception {
        String content = doGet("spdor/medikalkit.php", null);
        JSONArray array = new JSONArray(content);
        List<MedicineChest> items = new ArrayList<MedicineChest>();
        // Both chests are added before the loop, so the result holds two chests even when the
        // array is empty.
        MedicineChest individualChest = new MedicineChest(0);
        MedicineChest groupChest = new MedicineChest(1);
        individualChest.setItems(new ArrayList<MedicineChestGroup>());
        groupChest.setItems(new ArrayList<MedicineChestGroup>());
        items.add(individualChest);
        items.add(groupChest);
        while (array.hasMore()) {
            JSONObject itemJson = array.nextJSon();
            MedicineChestGroup group = new MedicineChestGroup();
            group.setName(itemJson.getString("g"));
            group.setExamples(itemJson.getString("kit"));
            // "mp" holds the medicament names separated by "/". For example "A/B" gives two
            // medicaments, A and B, each pointing back to this group. When "mp" is null, no
            // medicament list is set on the group.
            if (!itemJson.isNull("mp")) {
                List<String> names = Arrays.asList(itemJson.getString("mp").split("/"));
                List<MedicineChestMedicament> mdrs = new ArrayList<MedicineChestMedicament>();
                group.setMedicaments(mdrs);
                for (String name : names) {
                    mdrs.add(new MedicineChestMedicament(group, name));
                }
            }
            MedicineChest chest;
            // Only ta 0 selects the individual chest; any other value, for example 2, goes to the
            // group chest.
            int ta = itemJson.getInteger("ta");
            if (ta == 0) {
                chest = individualChest;
            } else {
                chest = groupChest;
            }
            group.setChest(chest);
            chest.getGroups().add(group);
        }
        return items;
    }

    public List<Medicament> listMedicaments() throws Exception {
        String content = doGet("spdor/get_medicament.php", null);
        List<Medicament> items = new ArrayList<Medicament>();
        JSONArray array = new JSONArray(content);
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.getJSon(i);
            Medicament item = new Medicament();
            item.setServerId(itemJson.getInteger("id"));
            item.setName(itemJson.getString("n"));
            // A description is set only when "ai" is a JSON object, and it is read from that
            // object's "TEXT" key. Otherwise the description stays null.
            if (itemJson.isJson("ai")) {
                JSONObject ai = itemJson.getJSon("ai");
                item.setDescription(ai.getString("TEXT"));
            }
            items.add(item);
        }
        // A second pass runs name and description through Utils.parseHtml and keeps the result's
        // toString(). A null description is skipped.
        for (Medicament item : items) {
            item.setName(Utils.parseHtml(item.getName()).toString());
            if (item.getDescription() != null) {
                item.setDescription(Utils.parseHtml(item.getDescription()).toString());
            }
        }
        return items;
    }
}
