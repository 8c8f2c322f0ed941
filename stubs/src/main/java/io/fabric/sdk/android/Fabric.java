/*
 * Stand-in for Fabric (io.fabric.sdk.android), the discontinued SDK that started the Crashlytics
 * and Answers kits; it is not served here. It only remembers that it was started and which kits.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = kits;
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
