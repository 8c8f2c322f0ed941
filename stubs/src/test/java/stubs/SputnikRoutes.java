/*
 * The travel app's part of the health portal stand-in (SputnikDataManager): the countries with
 * their cities, the embassies, the pictures, and the ask-a-doctor chat, whose conversations it
 * keeps per device id. A doctor's answer enters a conversation through answer(), as the portal's
 * doctors would post it. Data files: stubs/src/test/resources/server/sputnik/.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SputnikRoutes {
    private static final Map<String, List<JSONObject>> conversations = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();

    static void register(HealthPortalServer server) {
        server.route("spdor/countries.php", request -> HealthPortalServer.Response.text(HealthPortalServer.data("sputnik/countries.json")));
        server.route("spdor/embassies.php", request -> HealthPortalServer.Response.text(HealthPortalServer.data("sputnik/embassies.json")));
        server.route("spdor/messages.php", SputnikRoutes::messages);
        server.route("spdor/add_message.php", SputnikRoutes::addMessage);
        server.route("upload/sputnik/", SputnikRoutes::picture);
    }

    /** A doctor's answer to the conversation of this device id. */
    public static void answer(String uuid, String text, String name, String avatar) throws Exception {
        conversation(uuid).add(new JSONObject().put("type", "ANSWER").put("text", text).put("name", name).put("avatar", avatar));
    }

    /** The conversation of a device id: the stored one, else the one of the data file, else a new one. */
    private static List<JSONObject> conversation(String uuid) throws Exception {
        List<JSONObject> conversation = conversations.get(uuid);
        if (conversation == null) {
            conversation = new CopyOnWriteArrayList<>();
            JSONArray seeded = new JSONObject(HealthPortalServer.data("sputnik/messages.json")).optJSONArray(uuid);
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                conversation.add(seeded.getJSONObject(i));
            }
            List<JSONObject> earlier = conversations.putIfAbsent(uuid, conversation);
            if (earlier != null) {
                conversation = earlier;
            }
        }
        return conversation;
    }

    private static HealthPortalServer.Response messages(HealthPortalServer.Request request) throws Exception {
        String uuid = request.param("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        return HealthPortalServer.Response.json(new JSONArray(conversation(uuid)));
    }

    private static HealthPortalServer.Response addMessage(HealthPortalServer.Request request) throws Exception {
        String uuid = request.param("uuid");
        String text = request.param("text");
        if (!request.method.equals("POST") || uuid == null || uuid.isEmpty() || text == null || text.trim().isEmpty()) {
            return null;
        }
        String id = String.valueOf(lastId.incrementAndGet());
        conversation(uuid).add(new JSONObject().put("type", "QUESTION").put("id", id).put("text", text));
        return HealthPortalServer.Response.json(new JSONObject().put("id", id));
    }

    private static HealthPortalServer.Response picture(HealthPortalServer.Request request) throws Exception {
        byte[] png = HealthPortalServer.resource("sputnik/pictures/" + request.path.substring("upload/sputnik/".length()));
        return png == null ? null : new HealthPortalServer.Response(200, "image/png", png);
    }
}
