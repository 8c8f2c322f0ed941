package me.taltato.sputnik;

import org.robolectric.shadows.ShadowLooper;

import ru.meltario.BackgroundAction;

/**
 * Lets the app's background actions finish: their worker threads are waited for and the results
 * they post run on the main looper, until no action is left running.
 */
public class Background {
    public static void settle() throws InterruptedException {
        boolean running = true;
        while (running) {
            ShadowLooper.idleMainLooper();
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(BackgroundAction.class.getName())) {
                    thread.join(20000);
                    running = true;
                }
            }
            // A thread that ended before it was looked for has already posted its result.
            running |= !ShadowLooper.getShadowMainLooper().isIdle();
        }
    }
}
