package me.taltato.sputnik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import ru.meltario.BackgroundAction;
import ru.meltario.downloader.FileDownloader;

/**
 * Lets the app's background actions and picture downloads finish: their worker threads are waited
 * for and the results they post run on the main looper, until none is left running.
 */
public class Background {
    public static void settle() throws InterruptedException {
        boolean running;
        do {
            ShadowLooper.idleMainLooper();
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith(BackgroundAction.class.getName()) || isDownloading(thread)) {
                    thread.join(20000);
                    running = true;
                }
            }
            // A thread that ended after the looper idled may have posted its result.
        } while (running || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static boolean isDownloading(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith(FileDownloader.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
