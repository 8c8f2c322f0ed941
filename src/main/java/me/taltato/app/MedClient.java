/*
 * HTTP client for the server API, built on ApacheClient: the constructor passes serverUrl() as the
 * base address and opens MedPrefs. Each request method sends one request: getNewVersionCode
 * returns a number taken from the JSON reply, searchArticles returns a list of articles, and
 * sendFeedback posts a message and returns nothing.
 */
package me.taltato.app;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.taltato.app.models.Article;

import ru.meltario.Utils;
import ru.meltario.client.ApacheClient;
import ru.meltario.client.Param;
import ru.meltario.json.JSONArray;
import ru.meltario.json.JSONObject;

public class MedClient extends ApacheClient {
    protected static SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    protected static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private MedPrefs medPrefs;

    public MedClient(Context context) {
        super(context, serverUrl());
        medPrefs = new MedPrefs(context);
    }

    /**
     * The server's address; the system property health_portal_url points the app at another one.
     */
    public static String serverUrl() {
        return System.getProperty("health_portal_url", "https://health-portal.example/");
    }

    /**
     * The version list is fetched with an absolute URL built from serverUrl(), filtered by OS and
     * by the med_app_id string resource.
     */
    public int getNewVersionCode() throws Exception {
        String json = doGetAbsolute(serverUrl() + "partners/api/json/public/version/list/", Param.make(
                "os", "android",
                "app", getContext().getString(R.string.med_app_id)));
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.miss("VERSION")) {
            throw new Exception("Нет атрибута VERSION");
        }
        String version = jsonObject.getString("VERSION");
        // VERSION must have exactly three dot-separated parts, and only the third is returned; for
        // example, "1.4.27" gives 27, while "1.4" throws. A third part that is not numeric makes
        // parseInt throw NumberFormatException.
        String[] versionParts = version.split("\\.");
        if (versionParts.length != 3) {
            throw new Exception("Неверный формат версии - " + version);
        }
        return Integer.parseInt(versionParts[2]);
    }
    
    public List<Article> searchArticles(String search) throws Exception {
        String requestUrl = "MobAPI/mob_pogoda5/xxx.php";
        String json = doGet(requestUrl, Param.make("STR", search));
        List<Article> result = new ArrayList<Article>();
        // A reply that is the literal text null means no results, and the method returns an empty
        // list.
        if (!json.equals("null")) {
            JSONArray jsonArray = new JSONArray(json);
            while (jsonArray.hasMore()) {
                JSONObject jsonObject = jsonArray.nextJSon();
                Article item = new Article();
                item.setName(jsonObject.getString("name"));
                // Both the detail link and the preview image are made absolute by prefixing
                // getBaseUrl().
                item.setUrl(getBaseUrl() + jsonObject.getString("detail_url"));
                item.setImage(getBaseUrl() + jsonObject.getString("preview_picture"));
                result.add(item);
            }
        }
        return result;
    }

    public void sendFeedback(String email, String message) throws Exception {
        // Builds a GMT timestamp as dd.MM.yyyy HH:mm:ss; Calendar.MONTH is zero-based, so 1 is
        // added, which turns MONTH 2 into 3 for March.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        String timeNow = Utils.fixZero(cal.get(Calendar.DAY_OF_MONTH)) + "." +
                Utils.fixZero(cal.get(Calendar.MONTH) + 1) + "." +
                cal.get(Calendar.YEAR) + " " +
                Utils.fixZero(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                Utils.fixZero(cal.get(Calendar.MINUTE)) + ":" +
                Utils.fixZero(cal.get(Calendar.SECOND));
        
        // Device details go into a separate text block that is sent as the other field next to the
        // email and the message.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("Time: " + timeNow);
        pw.println("PackageName: " + getContext().getPackageName());
        pw.println("OS Version: " + Build.VERSION.SDK_INT);
        pw.println("Device: " + Build.DEVICE);
        pw.println("Device Model: " + Build.MODEL);
        pw.println("Device Manufacturer: " + Build.MANUFACTURER);
        pw.println();
        
        doPost("partners/api/json/public/contact/send/", Param.make("email", email, "text", message, "other", sw.toString()), true);
    }
}
