/*
 * Exercises the first-aid, medicine-chest and symptoms data managers directly against the test
 * server and their local cache. serverDown points clients made afterwards at a closed port, so any
 * network fetch fails and only cached data can answer. The tests depend on Robolectric starting
 * each one with no stored data. A first listing therefore needs the server, and the server-down
 * test sees an empty cache.
 */
package me.taltato.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import me.taltato.libs.firstaid.FADataManager;
import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.medicinechest.models.MedicineChest;
import me.taltato.libs.symptomschecker.SCDataManager;
import stubs.HealthPortalServer;

/**
 * The libraries' data managers' cache and server-down branches, called as their fragments call
 * them; LibraryScreensTest runs their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LibsDataManagersTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        HealthPortalServer.start();
    }

    @After
    public void tearDown() throws Exception {
        HealthPortalServer.start();
    }

    /** Points the clients made from now on at a port where nothing listens. */
    private static void serverDown() throws Exception {
        // Port 0 lets the OS pick a free port. The socket closes when the try block ends, so
        // nothing listens there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("health_portal_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    @Test
    public void firstAidProblemsAreListedThenReadFromTheCache() throws Exception {
        FADataManager manager = new FADataManager(context);
        // With no cache yet the manager reports that it must fetch, and the listing below comes
        // from the server.
        assertTrue(manager.needUpdateProblems());
        List<FirstAidProblem> problems = manager.listFirstAidProblems();
        assertEquals(3, problems.size());
        FirstAidProblem burn = problems.get(0);

        serverDown();
        // A new manager is made after serverDown so that its client uses the dead address.
        FADataManager offline = new FADataManager(context);
        // needUpdateProblems is false because the earlier fetch was cached, so the listing below
        // is served from that cache.
        assertFalse(offline.needUpdateProblems());
        List<FirstAidProblem> cached = offline.listFirstAidProblems();
        assertEquals(3, cached.size());
        // Compares causes and warnings of the first problem, which shows the cached rows keep
        // their nested content, not just their count.
        assertEquals(burn.getCauses(), cached.get(0).getCauses());
        assertEquals(burn.getWarnings(), cached.get(0).getWarnings());
    }

    @Test
    public void theWeeklyRefreshKeepsTheMedicamentsTheUserChoseForTheChests() throws Exception {
        MCDataManager manager = new MCDataManager(context);
        MCDatabase database = new MCDatabase(context);
        manager.updateMedicaments();
        // Records a choice for chest 0 by medicament id 11, then selects the first medicament of
        // group 1 in chest 1 by its database id.
        database.addSelectedMedicamentId(0, 11);
        database.selectMedicament(manager.listMedicineChests().get(1).getGroups().get(1).getMedicaments().get(0).getDbId());

        // Zeroing both stored update times is how this test makes the second updateMedicaments
        // call refresh again.
        database.setLong("medicine_chest_update_time", 0L);
        database.setLong("medicaments_update_time", 0L);
        manager.updateMedicaments();
        List<MedicineChest> chests = manager.listMedicineChests();
        // After the refresh the choice for chest 0 still resolves to a medicament by name.
        assertEquals("Парацетамол", database.loadSelectedMedicaments(0).get(0).getName());
        assertEquals("Регидрон", chests.get(1).getSelectedChestMyMedicaments().get(0).getName());
        // The selected medicament shows in chest 1's own list and no longer in group 1, which is
        // left empty.
        assertTrue(chests.get(1).getGroups().get(1).getMedicaments().isEmpty());
    }

    /**
     * With no server and no cache, each listing call must throw rather than return an empty list.
     */
    @Test
    public void withTheServerDownOnAFirstRunTheListsFail() throws Exception {
        serverDown();
        try {
            new FADataManager(context).listFirstAidProblems();
            fail("first aid without server and cache");
        } catch (Exception expected) {
        }
        try {
            new SCDataManager(context).listSymptoms();
            fail("symptoms without server and cache");
        } catch (Exception expected) {
        }
    }
}
