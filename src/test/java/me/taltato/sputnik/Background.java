package me.taltato.sputnik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.meltario.BackgroundAction;
import ru.meltario.downloader.FileDownloader;

/**
 * Lets the app's background actions and picture downloads finish: their worker threads are waited
 * for and the results they post run on the main looper, until none is left running. Also the
 * steps the tests share: starting the app, the local mail receiver, a view's text.
 */
public class Background {
    /**
     * Repeats until no action or download thread is running and the main looper has nothing
     * queued. The looper idles first, so that queued starts have created their threads before the
     * threads are scanned.
     */
    public static void settle() throws InterruptedException {
        boolean running;
        do {
            ShadowLooper.idleMainLooper();
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // A class name starting with BackgroundAction's name also matches its nested and
                // anonymous classes.
                if (thread.getClass().getName().startsWith(BackgroundAction.class.getName()) || isDownloading(thread)) {
                    // Waits up to 20 s per thread. Any match forces another pass, since the
                    // thread's result is posted to the looper.
                    thread.join(20000);
                    running = true;
                }
            }
            // A thread that ended after the looper idled may have posted its result.
        } while (running || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * A download is recognised by a FileDownloader frame on the thread's stack, because the
     * thread's own class is not the downloader.
     */
    private static boolean isDownloading(Thread thread) {
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith(FileDownloader.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Starts SputnikActivity with the given country chosen (none when null) and lets it settle. */
    public static ActivityController<SputnikActivity> start(Integer countryId) throws InterruptedException {
        if (countryId != null) {
            // Stored before the activity is built, so it starts with the country already chosen.
            new SputnikDatabase(RuntimeEnvironment.getApplication()).setCountryId(countryId);
        }
        ActivityController<SputnikActivity> controller = Robolectric.buildActivity(SputnikActivity.class).setup();
        settle();
        return controller;
    }

    /** A local SMTP receiver, with CrashReporter's mail settings pointing at it. */
    public static GreenMail startMail() {
        // Port 0 lets the system choose a free port. The real port is only known after start, so
        // the properties are set afterwards.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        System.setProperty("crash_smtp_host", "127.0.0.1");
        System.setProperty("crash_smtp_port", "" + mail.getSmtp().getPort());
        System.setProperty("crash_mail_to", "reports@sputnik.test");
        return mail;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
