/*
 * Stand-in routes of the health portal for the first-aid, medicine-chest and symptom-checker
 * libraries (spdor/...). Answers are built from the data files in
 * stubs/src/test/resources/server/libs/: symptoms with their question trees, first-aid problems,
 * the groups of both medicine chests (ta 0 adults', 1 children's), the medicament catalogue, and
 * the pictures they name (pic/).
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibsRoutes {

    static void register(final HealthPortalServer server) {
        // Symptoms as [{c: group, i: id, n: name}], without their question trees.
        server.route("spdor/problems.php", request -> {
            JSONArray symptoms = new JSONArray(HealthPortalServer.data("libs/symptoms.json"));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < symptoms.length(); i++) {
                JSONObject symptom = symptoms.getJSONObject(i);
                answer.put(new JSONObject().put("c", symptom.get("c")).put("i", symptom.get("i")).put("n", symptom.get("n")));
            }
            return HealthPortalServer.Response.json(answer);
        });
        // Problems with the HTML of their sections; {base} in the HTML becomes this server's address.
        server.route("spdor/helpme.php", request -> HealthPortalServer.Response.text(
                HealthPortalServer.data("libs/first_aid.json").replace("{base}", server.url())));
        // The groups of both chests in one list, each marked with its chest in "ta".
        server.route("spdor/medikalkit.php", request -> {
            JSONArray chests = new JSONArray(HealthPortalServer.data("libs/medicine_chests.json"));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < chests.length(); i++) {
                JSONArray groups = chests.getJSONObject(i).getJSONArray("groups");
                for (int j = 0; j < groups.length(); j++) {
                    answer.put(groups.getJSONObject(j).put("ta", chests.getJSONObject(i).getInt("ta")));
                }
            }
            return HealthPortalServer.Response.json(answer);
        });
        server.route("spdor/get_medicament.php", request -> HealthPortalServer.Response.text(
                HealthPortalServer.data("libs/medicaments.json")));
        // spdor/?SHOW_PROBLEMS=<id>: that symptom's questions, addressed 1-based by "my"/"mn";
        // spdor/pic/<name>: a picture.
        server.route("spdor/", request -> {
            if (request.path.startsWith("spdor/pic/")) {
                byte[] picture = HealthPortalServer.resource("libs/pic/" + request.path.substring("spdor/pic/".length()));
                return picture == null ? null : new HealthPortalServer.Response(200, "image/png", picture);
            }
            if (!request.path.equals("spdor/") || request.param("SHOW_PROBLEMS") == null) {
                return null;
            }
            JSONArray symptoms = new JSONArray(HealthPortalServer.data("libs/symptoms.json"));
            for (int i = 0; i < symptoms.length(); i++) {
                if (String.valueOf(symptoms.getJSONObject(i).get("i")).equals(request.param("SHOW_PROBLEMS"))) {
                    return HealthPortalServer.Response.json(symptoms.getJSONObject(i).getJSONArray("questions"));
                }
            }
            return null;
        });
    }
}
