/*
 * Tests FileDownloader and ImageDownloader on file: URLs of small PNGs, where the width tells
 * which picture a view shows. To reach timing windows, holdAt swaps Robolectric's log stream for
 * one that blocks the first downloader thread logging a chosen line until the test counts released
 * down. After each test, restoreLog frees any such thread and restores the log. Background.settle
 * runs before the asserts. The tests cover queueing while the worker ends, rebinding a view, two
 * views of one URL, not keeping views, and file expiry.
 */
package ru.meltario.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.taltato.sputnik.Background;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrintStream log = ShadowLog.stream;
    /**
     * JUnit makes a new instance for each test, so every test gets fresh latches. held reaches
     * zero once a thread is blocked, and released lets that thread go.
     */
    private final CountDownLatch held = new CountDownLatch(1);
    private final CountDownLatch released = new CountDownLatch(1);

    /** A PNG file of the given width, as a file: url the downloaders fetch. */
    private static String picture(int width) throws Exception {
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A height of 1 keeps the file tiny, since only the width is checked later.
            Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    /** Holds the first downloader thread that logs a line ending with text, until released. */
    private void holdAt(String text) {
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // Only the first matching line blocks. After held counts down, later matches pass,
                // so other threads are never stopped.
                if (line.endsWith(text) && held.getCount() > 0) {
                    held.countDown();
                    try {
                        released.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
    }

    @After
    public void restoreLog() {
        released.countDown();
        ShadowLog.stream = log;
    }

    @Test
    public void urlQueuedWhileTheWorkerEndsIsDownloaded() throws Exception {
        // Blocks the worker once it logs this text, so the URL below is queued while that worker
        // is ending.
        holdAt("Dowloading ended");
        FileDownloader downloader = new FileDownloader(app);
        // held reaches zero before any URL is queued, so a thread started by the constructor logs
        // the line on its own.
        assertTrue(held.await(10, TimeUnit.SECONDS));
        String url = picture(1);
        downloader.addInQueue(url);
        released.countDown();
        Background.settle();
        // The file exists only if the queued URL was picked up even though the worker was ending.
        assertTrue(downloader.hasFileFor(url));
    }

    @Test
    public void viewReboundToAStoredPictureKeepsIt() throws Exception {
        ImageDownloader downloader = new ImageDownloader(app);
        String waited = picture(2);
        String stored = picture(3);
        // stored is saved before any view asks for it, while waited still has to be fetched.
        downloader.downloadFileNow(stored);
        ImageView view = new ImageView(app);
        downloader.loadImage(waited, view);
        // The later binding to the stored URL must win. waited finishing afterwards must not
        // replace it, so width 3 is shown.
        downloader.loadImage(stored, view);
        Background.settle();
        assertEquals(3, shownWidth(view));
    }

    @Test
    public void twoViewsOfOneUrlBothGetThePicture() throws Exception {
        ImageDownloader downloader = new ImageDownloader(app);
        String url = picture(2);
        ImageView first = new ImageView(app);
        ImageView second = new ImageView(app);
        // Blocks the first fetch of url right after it is logged, so the second view asks while
        // that download is still in progress.
        holdAt("Dowloading url: " + url);
        downloader.processImageView(url, first);
        assertTrue(held.await(10, TimeUnit.SECONDS));
        downloader.processImageView(url, second);
        released.countDown();
        Background.settle();
        assertEquals(2, shownWidth(first));
        // Both views must end up with the width-2 picture, so neither request is dropped.
        assertEquals(2, shownWidth(second));
    }

    @Test
    public void viewIsNotKeptAfterItsPictureLoaded() throws Exception {
        ImageDownloader downloader = new ImageDownloader(app);
        ImageView view = new ImageView(app);
        WeakReference<ImageView> kept = new WeakReference<>(view);
        downloader.processImageView(picture(2), view);
        Background.settle();
        // Clearing the local variable leaves the weak reference as the test's only link to the
        // view.
        view = null;
        // Up to 20 collections, 50 ms apart. The view must be freed, so the downloader may keep no
        // strong reference to it once loading is done.
        for (int i = 0; i < 20 && kept.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(kept.get());
    }

    @Test
    public void aLiveTimeSetLaterDeletesExpiredFiles() throws Exception {
        FileDownloader downloader = new FileDownloader(app);
        String url = picture(1);
        downloader.downloadFileNow(url);
        // Backdates the stored file by one minute, which is older than the 1000 ms live time set
        // next.
        new File(downloader.getFileName(url)).setLastModified(System.currentTimeMillis() - 60000);
        downloader.setFileLiveTime(1000L);
        // A live time set later must still apply to files already stored, so the expired file must
        // no longer be reported.
        assertFalse(downloader.hasFileFor(url));
    }
}
