/*
 * Stand-in for the weather service of the health portal (WeatherClient): the forecast for the
 * asked coordinates is that of the nearest place in server/weather/places.json, dated from today
 * in the place's time zone; the illness levels are worked out from the weather sent for one day
 * by the rules in server/weather/illnesses.json. Units: °C, hPa, m/s, seconds since 1970.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

public class WeatherRoutes {

    static void register(HealthPortalServer server) {
        server.route("MobAPI/mob_pogoda5/forecast.php", WeatherRoutes::forecast);
        server.route("MobAPI/mob_pogoda5/recommendations.php", WeatherRoutes::recommendations);
    }

    /** lat, lon → {"temperature", "icon", "daily": [{"date", "sunrise", "sunset", "icon", "temperatureMax", "humidity", "pressure", "windSpeed", "windDirection", "magnetic"}]} */
    private static HealthPortalServer.Response forecast(HealthPortalServer.Request request) throws Exception {
        double lat = Double.parseDouble(request.param("lat"));
        double lon = Double.parseDouble(request.param("lon"));
        JSONArray places = new JSONArray(HealthPortalServer.data("weather/places.json"));
        JSONObject place = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (place == null || distance(p, lat, lon) < distance(place, lat, lon)) {
                place = p;
            }
        }
        ZoneId zone = ZoneId.of(place.getString("zone"));
        LocalDate today = LocalDate.now(zone);
        JSONArray daily = new JSONArray();
        JSONArray days = place.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = new JSONObject(days.getJSONObject(i).toString());
            LocalDate date = today.plusDays(i);
            day.put("date", date.atStartOfDay(zone).toEpochSecond());
            day.put("sunrise", date.atTime(LocalTime.parse(day.getString("sunrise"))).atZone(zone).toEpochSecond());
            day.put("sunset", date.atTime(LocalTime.parse(day.getString("sunset"))).atZone(zone).toEpochSecond());
            daily.put(day);
        }
        return HealthPortalServer.Response.json(new JSONObject()
                .put("temperature", place.getDouble("temperature"))
                .put("icon", place.getString("icon"))
                .put("daily", daily));
    }

    private static double distance(JSONObject place, double lat, double lon) throws Exception {
        return Math.hypot(place.getDouble("lat") - lat, (place.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat)));
    }

    /**
     * date, temperature, pressure, humidity, wind, magnetic (empty when unknown) → [{"index", "level"}]
     * for all 23 illnesses; level 0 red, 1 yellow, 2 green. The climate code is not used here.
     */
    private static HealthPortalServer.Response recommendations(HealthPortalServer.Request request) throws Exception {
        double temperature = Double.parseDouble(request.param("temperature"));
        int month = Instant.ofEpochSecond(Long.parseLong(request.param("date"))).atZone(ZoneOffset.UTC).getMonthValue();
        JSONArray rules = new JSONArray(HealthPortalServer.data("weather/illnesses.json"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            double value;
            switch (rule.getString("factor")) {
                case "magnetic": value = "false".equals(request.param("magnetic")) ? 1 : 0; break;
                case "cold": value = Math.max(0, 18 - temperature); break;
                case "heat": value = Math.max(0, temperature - 25); break;
                case "humidity": value = Math.abs(Double.parseDouble(request.param("humidity")) - 50); break;
                case "pressure": value = Math.abs(Double.parseDouble(request.param("pressure")) - 1013); break;
                case "wind": value = Double.parseDouble(request.param("wind")); break;
                default: value = month >= 4 && month <= 8 ? 1 : 0; // pollen season
            }
            int level = value >= rule.getDouble("red") ? 0 : value >= rule.getDouble("yellow") ? 1 : 2;
            result.put(new JSONObject().put("index", i).put("level", level));
        }
        return HealthPortalServer.Response.json(result);
    }
}
