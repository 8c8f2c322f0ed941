/*
 * Writes to Android's log with the simple name of the calling class as the tag. caller finds that
 * class by walking the current stack past Log's own frames. ignore adds a class name to a set that
 * d and log(String, Throwable) check before writing. i and both e methods write whatever the set
 * holds.
 */
package ru.meltario;

import java.util.HashSet;
import java.util.Set;

/**
 * Log with the calling class as its tag. Classes passed to ignore are silenced.
 */
public class Log {
    private static final Set<String> ignored = new HashSet<String>();

    public static void ignore(Class<?> cls) {
        ignored.add(cls.getName());
    }

    private static String caller() {
        // The first frames belong to Log itself (caller, then d or i or e), so the first frame
        // from another class is the one that called into Log.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (!e.getClassName().equals(Log.class.getName())) {
                String name = e.getClassName();
                // Inner and anonymous classes share their outer class's entry; "a.b.Foo$1" becomes
                // "a.b.Foo" for both the ignore check and the tag.
                int dollar = name.indexOf('$');
                return dollar == -1 ? name : name.substring(0, dollar);
            }
        }
        // Reached only when every frame belongs to Log.
        return Log.class.getName();
    }

    private static String tag(String cls) {
        // "a.b.Foo" gives "Foo". A name with no dot gives lastIndexOf -1, so the substring starts
        // at 0 and the whole name is kept.
        return cls.substring(cls.lastIndexOf('.') + 1);
    }

    /**
     * Going through d still yields the right tag, because caller skips both Log frames.
     */
    public static void log(String message) {
        d(message);
    }

    public static void log(String message, Throwable t) {
        String cls = caller();
        if (!ignored.contains(cls)) {
            android.util.Log.d(tag(cls), message, t);
        }
    }

    public static void d(String message) {
        String cls = caller();
        if (!ignored.contains(cls)) {
            // Concatenating with "" turns a null message into the text "null".
            android.util.Log.d(tag(cls), "" + message);
        }
    }

    public static void i(String message) {
        android.util.Log.i(tag(caller()), "" + message);
    }

    public static void e(String message) {
        android.util.Log.e(tag(caller()), "" + message);
    }

    public static void e(Throwable t) {
        android.util.Log.e(tag(caller()), "" + t.getMessage(), t);
    }
}
