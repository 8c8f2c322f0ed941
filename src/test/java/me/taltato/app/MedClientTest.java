/*
 * Checks how MedClient calls behave when run the way the app runs them, inside a MedAction on a
 * MedActivity. Before each test the HTTP test server starts and the activity is built. run
 * executes the action, waits for background work with Background.settle, and returns the result or
 * the error. It also asserts that the call ran on a different thread from the test.
 */
package me.taltato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.taltato.app.models.Article;
import me.taltato.sputnik.Background;

import ru.meltario.client.HttpException;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class MedClientTest {
    private HealthPortalServer server;
    private MedActivity activity;

    @Before
    public void start() throws Exception {
        server = HealthPortalServer.start();
        activity = Robolectric.buildActivity(MedActivity.class).setup().get();
    }

    /**
     * Puts health_portal_url back to the server's address, undoing the broken url the not-found
     * test sets.
     */
    @After
    public void restoreServer() {
        System.setProperty("health_portal_url", server.url());
    }

    interface Call<T> {
        T on(MedClient client) throws Exception;
    }

    /** Runs the call in a MedAction on the activity as the app does; returns its result or error. */
    private <T> Object run(final Call<T> call) throws Exception {
        // One-element arrays let the anonymous action write values the enclosing method reads
        // after it settles.
        final Object[] outcome = new Object[1];
        final Thread[] worker = new Thread[1];
        new MedAction<T>(activity) {
            @Override
            public T doAction(MedClient client) throws Exception {
                worker[0] = Thread.currentThread();
                return call.on(client);
            }

            @Override
            public void onResult(T result) {
                outcome[0] = result;
            }

            @Override
            public void onError(Exception e) {
                outcome[0] = e;
            }
        }.execute();
        Background.settle();
        // A call that legitimately returned null would also fail here, since null is how "not
        // finished" is detected.
        assertTrue("the action ended", outcome[0] != null);
        // Compares the thread seen inside doAction with the test thread, which is the one running
        // the Robolectric main looper.
        assertTrue("the call ran off the main thread", worker[0] != Thread.currentThread());
        return outcome[0];
    }

    @Test
    public void noArticleFoundIsAnEmptyList() throws Exception {
        // The stand-in answers the text "null" when no name contains the search.
        assertEquals(0, ((List<Article>) run(client -> client.searchArticles("ангина"))).size());
    }

    @Test
    public void notFoundReachesTheErrorPathAsHttpException() throws Exception {
        // Adds a path segment the server does not serve, so the request gets a 404 that must reach
        // onError as an HttpException.
        System.setProperty("health_portal_url", server.url() + "missing/");
        Object error = run(client -> client.searchArticles("грипп"));
        assertTrue(error instanceof HttpException);
        assertEquals(404, ((HttpException) error).getResponseCode());
    }
}
