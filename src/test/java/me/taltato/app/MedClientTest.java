package me.taltato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.taltato.app.models.Article;

import ru.meltario.client.HttpException;
import stubs.AppRoutes;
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

    @After
    public void restoreServer() {
        System.setProperty("health_portal_url", server.url());
    }

    interface Call<T> {
        T on(MedClient client) throws Exception;
    }

    /** Runs the call in a MedAction on the activity as the app does; returns its result or error. */
    private <T> Object run(final Call<T> call) throws Exception {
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
                outcome[0] = result == null ? "done" : result;
            }

            @Override
            public void onError(Exception e) {
                outcome[0] = e;
            }
        }.execute();
        long end = System.currentTimeMillis() + 10000;
        while (outcome[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the action ended", outcome[0] != null);
        assertTrue("the call ran off the main thread", worker[0] != Thread.currentThread());
        return outcome[0];
    }

    @Test
    public void versionCodeIsTheLastPartOfVersion() throws Exception {
        assertEquals(27, run(MedClient::getNewVersionCode));
    }

    @Test
    public void articlesAreFoundByName() throws Exception {
        List<Article> found = (List<Article>) run(client -> client.searchArticles("грипп"));
        assertEquals(2, found.size());
        assertEquals("Грипп: симптомы и лечение", found.get(0).getName());
        assertEquals(server.url() + "zdorove/articles/gripp/", found.get(0).getUrl());
        assertEquals(server.url() + "upload/articles/gripp.png", found.get(0).getImage());
        assertEquals("Как отличить простуду от гриппа", found.get(1).getName());

        assertEquals(0, ((List<Article>) run(client -> client.searchArticles("ангина"))).size());
    }

    @Test
    public void feedbackArrivesWithItsThreeFields() throws Exception {
        AppRoutes.messages().clear();
        run(client -> {
            client.sendFeedback("user@test.ru", "Не работает поиск");
            return null;
        });
        assertEquals(1, AppRoutes.messages().size());
        Map<String, String> message = AppRoutes.messages().get(0);
        assertEquals("user@test.ru", message.get("email"));
        assertEquals("Не работает поиск", message.get("text"));
        assertTrue(message.get("other").contains("PackageName: me.taltato.sputnik"));
    }

    @Test
    public void notFoundReachesTheErrorPathAsHttpException() throws Exception {
        System.setProperty("health_portal_url", server.url() + "missing/");
        Object error = run(client -> client.searchArticles("грипп"));
        assertTrue(error instanceof HttpException);
        assertEquals(404, ((HttpException) error).getResponseCode());
    }
}
