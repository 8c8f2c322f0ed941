package me.taltato.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.util.ArrayList;
import java.util.List;

import me.taltato.libs.firstaid.FADataManager;
import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChest;
import me.taltato.libs.medicinechest.models.MedicineChestGroup;
import me.taltato.libs.medicinechest.models.MedicineChestMedicament;
import me.taltato.libs.symptomschecker.SCDataManager;
import me.taltato.libs.symptomschecker.models.Diagnosis;
import me.taltato.libs.symptomschecker.models.DiseaseLink;
import me.taltato.libs.symptomschecker.models.Question;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.symptomschecker.models.SymptomGroup;
import stubs.HealthPortalServer;

/**
 * The three libraries' data managers, called as their fragments call them, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibsDataManagersTest {
    private Context context;
    private String serverUrl;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        serverUrl = HealthPortalServer.start().url();
    }

    @After
    public void tearDown() throws Exception {
        HealthPortalServer.start();
    }

    /** Points the clients made from now on at a port where nothing listens. */
    private static void serverDown() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("health_portal_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
    }

    @Test
    public void firstAidProblemsAreListedThenReadFromTheCache() throws Exception {
        FADataManager manager = new FADataManager(context);
        assertTrue(manager.needUpdateProblems());
        List<FirstAidProblem> problems = manager.listFirstAidProblems();
        assertEquals(3, problems.size());
        FirstAidProblem burn = problems.get(0);
        assertEquals("Ожог", burn.getName());
        assertEquals(serverUrl + "spdor/pic/burn.png", burn.getPic());
        assertFalse(burn.getInstructionsObjects().isEmpty());
        assertFalse(burn.getWarningsObjects().isEmpty());

        serverDown();
        FADataManager offline = new FADataManager(context);
        assertFalse(offline.needUpdateProblems());
        List<FirstAidProblem> cached = offline.listFirstAidProblems();
        assertEquals(3, cached.size());
        assertEquals(burn.getCauses(), cached.get(0).getCauses());
        assertEquals(burn.getWarnings(), cached.get(0).getWarnings());
    }

    @Test
    public void bothMedicineChestsComeWithTheirGroupsAndMedicaments() throws Exception {
        List<MedicineChest> chests = new MCDataManager(context).listMedicineChests();
        assertEquals(2, chests.size());
        MedicineChest adults = chests.get(0);
        assertEquals(Integer.valueOf(0), adults.getServerId());
        assertEquals(Integer.valueOf(1), chests.get(1).getServerId());
        assertEquals(names(adults.getGroups()), List.of("Обезболивающие и жаропонижающие", "Перевязочные средства", "Термометр"));
        assertEquals(names(chests.get(1).getGroups()), List.of("Жаропонижающие для детей", "Средства от обезвоживания"));
        MedicineChestGroup painkillers = adults.getGroups().get(0);
        assertEquals(List.of("Парацетамол", "Ибупрофен"), names(painkillers.getMedicaments()));
        assertTrue(adults.getGroups().get(2).getMedicaments().isEmpty());
        assertTrue(adults.getSelectedChestMyMedicaments().isEmpty());

        // Ticking a recommended medicament moves it to the chest's own list.
        new MCDatabase(context).selectMedicament(painkillers.getMedicaments().get(1).getDbId());
        adults = new MCDataManager(context).listMedicineChests().get(0);
        assertEquals(List.of("Ибупрофен"), names(adults.getSelectedChestMyMedicaments()));
        assertEquals(List.of("Парацетамол"), names(adults.getGroups().get(0).getMedicaments()));
    }

    @Test
    public void medicamentsAreFetchedSearchedAndAddedToAChest() throws Exception {
        MCDataManager manager = new MCDataManager(context);
        manager.updateMedicaments();
        List<Medicament> all = manager.searchMedicament("");
        assertEquals(5, all.size());
        assertEquals("Активированный уголь", all.get(0).getName());
        assertNull(all.get(0).getDescription());
        List<Medicament> found = manager.searchMedicament("профен");
        assertEquals(1, found.size());
        assertEquals("Противовоспалительное и обезболивающее средство.", found.get(0).getDescription());

        MCDatabase database = new MCDatabase(context);
        database.addSelectedMedicamentId(1, found.get(0).getServerId());
        assertTrue(database.loadSelectedMedicaments(0).isEmpty());
        assertEquals(List.of("Ибупрофен"), names(database.loadSelectedMedicaments(1)));
    }

    @Test
    public void symptomsAreGroupedAndAQuestionTreeLeadsToADiagnosisOnYesAndOnNo() throws Exception {
        List<SymptomGroup> groups = new SCDataManager(context).listSymptoms();
        assertEquals(List.of("Голова/шея", "Тело", "Конечности", "Гениталии", "Общее"), names(groups));
        assertEquals(List.of("Головная боль"), names(groups.get(0).getSymptoms()));
        assertTrue(groups.get(2).getSymptoms().isEmpty());
        assertEquals(List.of("Кашель"), names(groups.get(4).getSymptoms()));

        Symptom headache = groups.get(0).getSymptoms().get(0);
        Question root = new SCDataManager(context).getQuestionsTree(headache);
        assertEquals("Температура выше 38 °C?", root.getQuestionText());

        Diagnosis yes = root.getYesNextQuestion().getYesDiagnosis();
        assertNull(root.getYesNextQuestion().getYesNextQuestion());
        assertEquals("12", yes.getSpecialityId());
        assertEquals(List.of("менингит"), yes.getDiseasesNames());
        DiseaseLink meningitis = (DiseaseLink) yes.getDiagnosisList().get(1);
        assertEquals("501", meningitis.getId());
        assertEquals("Возможен менингит. Немедленно вызовите скорую помощь.", text(yes.getDiagnosisList()));

        Diagnosis no = root.getNoNextQuestion().getNoDiagnosis();
        assertNull(root.getNoNextQuestion().getNoNextQuestion());
        assertEquals(List.of("головная боль напряжения"), no.getDiseasesNames());
        assertNull(((DiseaseLink) no.getDiagnosisList().get(1)).getId());
        assertNull(no.getSpecialityId());
        assertEquals("<p>Сделайте перерыв в работе, прогуляйтесь.</p>", no.getRecommendations());
    }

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

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof MedicineChestGroup) {
                names.add(((MedicineChestGroup) item).getName());
            } else if (item instanceof MedicineChestMedicament) {
                names.add(((MedicineChestMedicament) item).getName());
            } else if (item instanceof Medicament) {
                names.add(((Medicament) item).getName());
            } else if (item instanceof SymptomGroup) {
                names.add(((SymptomGroup) item).getName());
            } else {
                names.add(((Symptom) item).getName());
            }
        }
        return names;
    }

    private static String text(List<Object> diagnosisList) {
        StringBuilder text = new StringBuilder();
        for (Object piece : diagnosisList) {
            text.append(piece instanceof DiseaseLink ? ((DiseaseLink) piece).getName() : piece);
        }
        return text.toString();
    }
}
