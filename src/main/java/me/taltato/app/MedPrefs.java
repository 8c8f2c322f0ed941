/*
 * Preferences built on SerializablePrefs; the one-argument constructor fixes the version at 5.
 */
package me.taltato.app;

import android.content.Context;

import ru.meltario.prefs.SerializablePrefs;

public class MedPrefs extends SerializablePrefs {
    public MedPrefs(Context context) {
        super(context, 5);
    }

    public MedPrefs(Context context, int version) {
        super(context, version);
    }
}
