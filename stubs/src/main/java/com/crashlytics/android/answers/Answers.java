/*
 * Stand-in for Answers (com.crashlytics.android.answers), Fabric's analytics kit, which is not
 * served here: a custom event goes to the app's log instead of an analytics service.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

import ru.meltario.Log;

public class Answers extends Kit {
    private static Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers: " + event);
    }
}
