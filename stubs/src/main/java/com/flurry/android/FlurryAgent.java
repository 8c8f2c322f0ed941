/*
 * Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent), whose SDK of this API is not
 * served here: sessions, events and locations go to the app's log when logging is enabled.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import ru.meltario.Log;

public class FlurryAgent {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey);
    }

    public static void onStartSession(Context context) {
        log("session started");
    }

    public static void onEndSession(Context context) {
        log("session ended");
    }

    public static void logEvent(String event, Map<String, String> params) {
        log(event + " " + params);
    }

    public static void setLocation(float latitude, float longitude) {
        log("location " + latitude + ", " + longitude);
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d("Flurry: " + message);
        }
    }
}
