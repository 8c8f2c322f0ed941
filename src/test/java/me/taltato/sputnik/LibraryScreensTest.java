/*
 * Opens the first-aid, medicine-chest and symptom-checker screens from the app's menu against the
 * local HealthPortalServer and checks what their lists show after each click. Country 3 is chosen
 * before each test, and the controller is kept so a test can recreate the activity. Every click
 * goes through click or open, which settle background work before anything is read. Assertions
 * compare rows(), which flattens each row into the visible texts of its views joined by " | ". The
 * medicine-chest tests also read MCDatabase directly to confirm that picks are stored, and check
 * ShadowLog for the events the app logs.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemInfo;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemsList;
import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.MCDatabase;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChest;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChestAdd;
import me.taltato.libs.medicinechest.models.Medicament;
import me.taltato.libs.medicinechest.models.MedicineChestMedicament;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsBodyPart;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsCheck;
import me.taltato.sputnik.fragments.FragmentAskDoctor;
import stubs.HealthPortalServer;

/**
 * The first-aid, medicine-chest and symptom-checker screens, opened from the app's menu and run
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    private ActivityController<SputnikActivity> controller;
    private SputnikActivity activity;

    @Before
    public void start() throws Exception {
        HealthPortalServer.start();
        // The controller is kept as well as the activity, because
        // theAddScreenSearchesAgainWhenRecreated recreates through it and must then take the new
        // activity.
        controller = Background.start(3);
        activity = controller.get();
    }

    private void open(int menuItem) throws Exception {
        // Menu item ids are looked up in the activity's whole view tree.
        activity.findViewById(menuItem).performClick();
        Background.settle();
    }

    private void click(View view) throws Exception {
        view.performClick();
        Background.settle();
    }

    private ListView list() {
        return activity.getCurrentScreenFragment().getList();
    }

    private View row(int position) {
        // Calls list() twice; both return the current screen's list, so the row is built for the
        // same list it belongs to.
        return list().getAdapter().getView(position, null, list());
    }

    /** The texts each row of the current screen's list shows, a row's texts joined by " | ". */
    private List<String> rows() {
        ListAdapter adapter = list().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(row(i)));
        }
        return rows;
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE, or a view group with no text
     * inside, yields an empty string and is skipped by its parent. For example, a row with a
     * visible title "A", a GONE label and a visible subtitle "B" yields "A | B". Text is trimmed,
     * so a row made only of spaces also counts as empty.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" | ", texts);
    }

    private String popupMessage() {
        // Reads the message of the fragment in the popup's content slot; this throws if no popup
        // fragment is shown.
        return ((TextView) activity.findFragment(R.id.ipv_popup_content).getView().findViewById(R.id.message_info))
                .getText().toString();
    }

    private boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The app logs each event as "LOG EVENT:" followed by its text, and only an exact
            // match counts.
            if (item.msg.equals("LOG EVENT:" + event)) {
                return true;
            }
        }
        return false;
    }

    private List<String> selectedInDatabase(int chest) {
        // The chest argument is a position in the list of chests loaded from the database. The
        // tests use 0 for adults and 1 for children, matching where the screen's ticks are stored.
        return new MCDatabase(activity).loadMedicineChests().get(chest).getSelectedChestMyMedicaments().stream()
                .map(MedicineChestMedicament::getName).collect(Collectors.toList());
    }

    private List<String> addedInDatabase(int chestId) {
        // Returns the medicaments added to the chest with this id, which is separate from the
        // ticked recommended ones that selectedInDatabase reads.
        return new MCDatabase(activity).loadSelectedMedicaments(chestId).stream()
                .map(Medicament::getName).collect(Collectors.toList());
    }

    @Test
    public void firstAidListsTheProblemsWithTheirPicturesAndShowsOneWithTheAskDoctorDialog() throws Exception {
        open(R.id.first_aid);
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentFirstAidProblemsList);
        assertEquals(Arrays.asList("Ожог", "Кровотечение из носа", "Обморок"), rows());
        FirstAidProblem burn = (FirstAidProblem) list().getAdapter().getItem(0);
        // The picture file is already downloaded once the list has settled.
        assertTrue(activity.getImageDownloader().hasFileFor(burn.getPic()));
        View burnRow = row(0);
        // Building the row starts the image loading into it, so a settle is needed before its
        // drawable is set.
        Background.settle();
        assertNotNull(((ImageView) burnRow.findViewById(R.id.image)).getDrawable());

        shadowOf(list()).performItemClick(0);
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentFirstAidProblemInfo);
        // Each part under its heading; HtmlAdapterTest checks how the HTML becomes rows.
        List<String> rows = rows();
        // Row 1, between the title and the first heading, holds the ask-doctor button that is
        // clicked below.
        assertEquals("Ожог", rows.get(0));
        assertEquals(Arrays.asList("Признаки и симптомы", "Покраснение, отёк и боль в месте ожога; при глубоком ожоге — пузыри.",
                "Оказание первой помощи"), rows.subList(2, 5));
        assertEquals("Внимание!", rows.get(8));
        assertEquals(11, rows.size());

        click(row(1).findViewById(R.id.ask_doctor));
        assertTrue(activity.isPopupVisible());
        assertTrue(popupMessage().startsWith("Задайте вопрос врачу"));
    }

    @Test
    public void aTickedMedicamentMovesIntoItsChestsListAndBackKeptInTheDatabase() throws Exception {
        open(R.id.my_medicine_chest);
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentMedicineChest);
        assertEquals(Arrays.asList("Для взрослых | Для детей", "Мои препараты",
                "В аптечке пока нет препаратов. Отметьте нужные в списке ниже.", "Рекомендованные красным крестом",
                "Обезболивающие и жаропонижающие", "Перевязочные средства", "Термометр"), rows());
        // The adults chest is ticked when the screen opens.
        assertTrue(((CheckBox) row(0).findViewById(R.id.adults)).isChecked());

        // Ticking children switches the recommended groups below to the children's list: rows 4
        // and 5 now show its groups.
        click(row(0).findViewById(R.id.children));
        assertTrue(((CheckBox) row(0).findViewById(R.id.children)).isChecked());
        assertEquals(Arrays.asList("Жаропонижающие для детей", "Средства от обезвоживания"), rows().subList(4, 6));
        // Clicking a group opens it in place, adding its medicament as row 6 right after it.
        click(row(5).findViewById(R.id.click));
        assertEquals("Регидрон", rows().get(6));
        // Ticking the medicament moves it under the chest's own list in row 2. The empty-chest
        // note and the open group's contents disappear, and the tick is stored for chest 1 only.
        click(row(6).findViewById(R.id.check));
        assertEquals(Arrays.asList("Для взрослых | Для детей", "Мои препараты", "Регидрон",
                "Рекомендованные красным крестом", "Жаропонижающие для детей", "Средства от обезвоживания"), rows());
        assertEquals(Arrays.asList("Регидрон"), selectedInDatabase(1));
        assertEquals(Arrays.asList(), selectedInDatabase(0));
        assertTrue(logged("Аптечка - Выбрал препарат: Регидрон"));

        // Switching back to adults shows that chest's empty note, so each chest keeps its own
        // ticks.
        click(row(0).findViewById(R.id.adults));
        assertEquals("В аптечке пока нет препаратов. Отметьте нужные в списке ниже.", rows().get(2));
        click(row(0).findViewById(R.id.children));
        assertEquals("Регидрон", rows().get(2));
        // Unticking in the chest's list removes it; the group is then opened again to show that
        // the medicament is back under it.
        click(row(2).findViewById(R.id.check));
        click(row(5).findViewById(R.id.click));
        assertEquals(Arrays.asList("В аптечке пока нет препаратов. Отметьте нужные в списке ниже.",
                "Рекомендованные красным крестом", "Жаропонижающие для детей", "Средства от обезвоживания", "Регидрон"),
                rows().subList(2, 7));
        assertEquals(Arrays.asList(), selectedInDatabase(1));
        assertTrue(logged("Аптечка - Убрал препарат: Регидрон"));
    }

    @Test
    public void aMedicamentFoundOnTheAddScreenShowsInTheChestAndUntickingRemovesIt() throws Exception {
        open(R.id.my_medicine_chest);
        // The chest keeps its add button hidden; its click is what opens the add screen.
        click(activity.findViewById(R.id.fab));
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentMedicineChestAdd);
        assertTrue(activity.getHeader().isSearchBarVisible());
        assertEquals(Arrays.asList("Активированный уголь", "Ибупрофен", "Лоратадин", "Парацетамол", "Регидрон"), rows());
        ((EditText) activity.findViewById(R.id.search_input)).setText("профен");
        Background.settle();
        assertEquals(Arrays.asList("Ибупрофен"), rows());

        // Picking a search result returns to the chest with the medicament added to chest 0 and
        // shown with its description in row 2.
        shadowOf(list()).performItemClick(0);
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentMedicineChest);
        assertEquals("Ибупрофен | Противовоспалительное и обезболивающее средство.", rows().get(2));
        assertEquals(Arrays.asList("Ибупрофен"), addedInDatabase(0));
        assertEquals(Arrays.asList(), addedInDatabase(1));

        // Unticking an added medicament deletes it from the database as well as from the list.
        click(row(2).findViewById(R.id.check));
        assertEquals("В аптечке пока нет препаратов. Отметьте нужные в списке ниже.", rows().get(2));
        assertEquals(Arrays.asList(), addedInDatabase(0));
    }

    @Test
    public void aSymptomsQuestionsAnsweredYesAndNoLeadToTwoDiagnosesWithTheirArticles() throws Exception {
        open(R.id.symptoms);
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentSymptomsBodyPart);
        assertEquals(Arrays.asList("Голова/шея", "Головная боль", "Тело", "Боль в животе", "Конечности", "Гениталии",
                "Общее", "Кашель"), rows());

        // Row 1 is the headache symptom under the first body-part heading.
        click(row(1).findViewById(R.id.click));
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentSymptomsCheck);
        // Row 0 shows no visible text. Each question row shows the question and its Yes/No buttons
        // until it is answered.
        assertEquals(Arrays.asList("", "Температура выше 38 °C? | Да | Нет"), rows());
        click(row(1).findViewById(R.id.yes));
        // Answering yes adds a second question as row 2. Answering it no produces a diagnosis card
        // and its articles below.
        click(row(2).findViewById(R.id.no));
        assertEquals(Arrays.asList("",
                "Температура выше 38 °C? | Да | Изменить",
                "Больно ли наклонить голову, прижав подбородок к груди? | Нет | Изменить",
                "Похоже на грипп или ОРВИ. | Рекомендации | Пейте больше жидкости, соблюдайте постельный режим. | "
                        + "Спросить врача | Записаться к врачу",
                "Статьй по теме", "Грипп: симптомы и лечение", "Как отличить простуду от гриппа"), rows());
        click(row(5).findViewById(R.id.click));
        // Clicking an article opens a view of its address on the server; start() here only
        // supplies the running server's URL.
        assertEquals(HealthPortalServer.start().url() + "zdorove/articles/gripp/", shadowOf(activity).getNextStartedActivity().getDataString());

        TextView diagnosis = row(3).findViewById(R.id.diagnosis);
        // The diagnosis text carries one clickable span per disease it names, two in this case.
        ClickableSpan[] diseases = ((Spanned) diagnosis.getText()).getSpans(0, diagnosis.length(), ClickableSpan.class);
        assertEquals(2, diseases.length);
        diseases[0].onClick(diagnosis);
        Background.settle();
        // The popup opened by a span is closed with back before the next button is tried.
        assertTrue(popupMessage().startsWith("Узнайте больше об этой проблеме"));
        activity.back();
        click(row(3).findViewById(R.id.sign_to_doctor));
        assertTrue(popupMessage().startsWith("Запишитесь к врачу"));
        activity.back();

        // Change resets the answer so the question shows Yes and No again, and the later questions
        // and the diagnosis are cleared.
        click(row(1).findViewById(R.id.change));
        assertEquals(Arrays.asList("", "Температура выше 38 °C? | Да | Нет"), rows());
        click(row(1).findViewById(R.id.no));
        click(row(2).findViewById(R.id.yes));
        assertEquals(Arrays.asList("",
                "Температура выше 38 °C? | Нет | Изменить",
                "Боль пульсирует в одной половине головы? | Да | Изменить",
                "Похоже на мигрень. | Рекомендации | Отдохните в тёмной тихой комнате. | "
                        + "Спросить врача | Записаться к врачу",
                "Статьй по теме", "Мигрень: что делать при головной боли"), rows());

        // Unlike the popups above, ask_doctor on the diagnosis card opens FragmentAskDoctor as a
        // screen.
        click(row(3).findViewById(R.id.ask_doctor));
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentAskDoctor);
    }

    @Test
    public void aReusedMyMedicamentRowKeepsTheNextMedicament() throws Exception {
        open(R.id.my_medicine_chest);
        // Medicaments are loaded before ids 11 and 13 are stored for chest 0. Opening the chest
        // again shows them in rows 2 and 3.
        new MCDataManager(activity).updateMedicaments();
        MCDatabase database = new MCDatabase(activity);
        database.addSelectedMedicamentId(0, 11);
        database.addSelectedMedicamentId(0, 13);
        open(R.id.my_medicine_chest);
        assertEquals(Arrays.asList("Парацетамол | Снижает температуру и снимает боль.", "Лоратадин | Средство от аллергии."),
                rows().subList(2, 4));

        View row = row(2);
        click(row.findViewById(R.id.check));
        // Passing the old row back as the view to reuse checks that a recycled row is bound to the
        // medicament now in that position, not the removed one.
        list().getAdapter().getView(2, row, list());
        assertEquals(Arrays.asList("Лоратадин | Средство от аллергии.", "Рекомендованные красным крестом"),
                rows().subList(2, 4));
        assertEquals(Arrays.asList("Лоратадин"), addedInDatabase(0));
    }

    @Test
    public void theAddScreenSearchesAgainWhenRecreated() throws Exception {
        open(R.id.my_medicine_chest);
        click(activity.findViewById(R.id.fab));
        // Recreation replaces the activity, so it is taken again from the controller, and the
        // settle lets the restored add screen run its search again.
        controller.recreate();
        activity = controller.get();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentMedicineChestAdd);
        assertEquals(5, rows().size());
    }

    @Test
    public void theDiagnosisCardLeavesOutWhatTheDiagnosisLacks() throws Exception {
        open(R.id.symptoms);
        // Row 3 is the stomach-pain symptom; one yes leads straight to a diagnosis.
        click(row(3).findViewById(R.id.click));
        click(row(1).findViewById(R.id.yes));
        assertEquals(Arrays.asList("", "Боль сосредоточена справа внизу живота? | Да | Изменить",
                "Возможен аппендицит. Срочно обратитесь к врачу. | Спросить врача | Записаться к врачу"), rows());

        activity.back();
        click(row(1).findViewById(R.id.click));
        click(row(1).findViewById(R.id.no));
        click(row(2).findViewById(R.id.no));
        // This diagnosis has recommendations but no sign-up button.
        assertEquals("Вероятно, это головная боль напряжения. | Рекомендации | Сделайте перерыв в работе, прогуляйтесь. | "
                + "Спросить врача", rows().get(3));
        TextView diagnosis = row(3).findViewById(R.id.diagnosis);
        assertEquals(0, ((Spanned) diagnosis.getText()).getSpans(0, diagnosis.length(), ClickableSpan.class).length);
        // With no clickable spans and no articles, the list ends after the diagnosis card.
        assertEquals(4, rows().size());
    }
}
