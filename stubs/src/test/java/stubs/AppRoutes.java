/*
 * The app layer's part of the health portal stand-in (MedClient): the version list, the article
 * search with the articles' pictures, and the feedback form, whose messages it keeps. Data files:
 * stubs/src/test/resources/server/app/.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppRoutes {
    private static final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    private static final Map<String, String> released = new ConcurrentHashMap<>();

    static void register(HealthPortalServer server) {
        server.route("partners/api/json/public/version/list/", AppRoutes::version);
        server.route("MobAPI/mob_pogoda5/xxx.php", AppRoutes::articles);
        server.route("partners/api/json/public/contact/send/", AppRoutes::feedback);
        server.route("upload/articles/", AppRoutes::picture);
    }

    /** The feedback messages posted so far, each with its fields email, text and other. */
    public static List<Map<String, String>> messages() {
        return messages;
    }

    /** A release of an app: from now on the version list answers this version for it. */
    public static void release(String app, String version) {
        released.put(app, version);
    }

    private static HealthPortalServer.Response version(HealthPortalServer.Request request) throws Exception {
        JSONObject versions = new JSONObject(HealthPortalServer.data("app/versions.json"));
        String app = request.param("app");
        if (app == null || !versions.has(app)) {
            return null;
        }
        return HealthPortalServer.Response.json(new JSONObject().put("VERSION", released.getOrDefault(app, versions.getString(app))));
    }

    private static HealthPortalServer.Response articles(HealthPortalServer.Request request) throws Exception {
        JSONArray articles = new JSONArray(HealthPortalServer.data("app/articles.json"));
        String search = String.valueOf(request.param("STR")).toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (article.getString("name").toLowerCase(Locale.ROOT).contains(search)) {
                found.put(article);
            }
        }
        return HealthPortalServer.Response.text(found.length() == 0 ? "null" : found.toString());
    }

    private static HealthPortalServer.Response feedback(HealthPortalServer.Request request) {
        if (!request.method.equals("POST")) {
            return null;
        }
        messages.add(Map.copyOf(request.form));
        return HealthPortalServer.Response.text("");
    }

    private static HealthPortalServer.Response picture(HealthPortalServer.Request request) throws Exception {
        byte[] png = HealthPortalServer.resource("app/pictures/" + request.path.substring("upload/articles/".length()));
        return png == null ? null : new HealthPortalServer.Response(200, "image/png", png);
    }
}
