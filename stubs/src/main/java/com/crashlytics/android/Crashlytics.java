/*
 * Stand-in for Crashlytics (com.crashlytics.android), Fabric's crash-report kit, which is not
 * served here: a logged exception goes to the app's log instead of a crash-report service.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import ru.meltario.Log;

public class Crashlytics extends Kit {
    public static void logException(Throwable e) {
        Log.e(e);
    }
}
