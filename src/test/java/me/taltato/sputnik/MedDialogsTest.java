/*
 * Tests drive the app layer's own dialogs inside a launched SputnikActivity by clicking real
 * views, then read back what resulted. Three places show the result: the fragment now in the popup
 * container, the intents queued by the Robolectric shadow, and the mail and form posts received by
 * the local servers. Each test starts both servers in start and launches a fresh activity. The
 * helpers popup and click only work while some fragment occupies the popup container. The release
 * announced by the server is put back after every test because one test changes it.
 */
package me.taltato.sputnik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import me.taltato.app.fragments.FragmentAboutProject;
import me.taltato.app.fragments.FragmentMedFeedbackForm;
import me.taltato.app.fragments.FragmentNewVersion;
import me.taltato.app.fragments.FragmentOpenExternalLink;
import me.taltato.app.fragments.FragmentOpenOrInstallApp;

import ru.meltario.RateUsPrefs;
import ru.meltario.fragments.FragmentFeedbackRateApp;
import ru.meltario.fragments.FragmentFeedbackThanks;
import ru.meltario.fragments.FragmentFeedbackTryRateApp;
import stubs.AppRoutes;
import stubs.HealthPortalServer;

/**
 * The app layer's own screens and dialogs as SputnikActivity hosts them: "О проекте", the
 * feedback form, the rate prompts, the new-version popup, the open-or-install and the
 * external-link dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MedDialogsTest {
    /**
     * Mail server that receives the feedback form's message; a new one is started for each test
     * and stopped after it, so received-message counts start at zero.
     */
    private GreenMail mail;

    @Before
    public void start() throws Exception {
        HealthPortalServer.start();
        mail = Background.startMail();
    }

    @After
    public void stop() {
        mail.stop();
        AppRoutes.release("sputnik", "1.4.27");
    }

    private static SputnikActivity launch() throws Exception {
        // Launches with country 3 already chosen, so the first screen is that country's info
        // rather than the splash.
        return Background.start(3).get();
    }

    private static View popup(SputnikActivity activity, int id) {
        // Finds a view inside whatever fragment is currently in the popup container; if no
        // fragment is there, findFragment's result has no view to search and the call fails.
        return activity.findFragment(R.id.ipv_popup_content).getView().findViewById(id);
    }

    private static void click(SputnikActivity activity, int id) throws Exception {
        // Clicking and then settling lets the popup's reaction (closing, swapping fragments,
        // starting an intent) finish before the caller asserts.
        popup(activity, id).performClick();
        Background.settle();
    }

    private static SputnikActivity openAbout() throws Exception {
        SputnikActivity activity = launch();
        // The logo in the side menu is the way into the About screen.
        activity.getMenuFragment().getView().findViewById(R.id.logo).performClick();
        Background.settle();
        assertTrue(activity.getCurrentScreenFragment() instanceof FragmentAboutProject);
        return activity;
    }

    private static Intent started(SputnikActivity activity) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call sees the next one and returns null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutProjectOffersTheOtherAppsTheServicesTheSiteAndMail() throws Exception {
        SputnikActivity activity = openAbout();
        ViewGroup apps = activity.findViewById(R.id.apps_list);
        // Three other apps are listed; the first is the one whose download dialog is checked
        // below.
        assertEquals(3, apps.getChildCount());
        assertEquals("Метеодоктор", Background.text(apps.getChildAt(0), R.id.name));

        apps.getChildAt(0).findViewById(R.id.click).performClick();
        Background.settle();
        // The app is not installed in this test's package manager, so the dialog offers to
        // download it rather than open it.
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentOpenOrInstallApp);
        assertEquals("Скачать приложение?", ((TextView) popup(activity, R.id.message_action)).getText().toString());
        click(activity, R.id.yes);
        assertEquals("market://details?id=com.medpogoda", started(activity).getDataString());
        // Answering yes starts the store intent and also closes the popup.
        assertFalse(activity.isPopupVisible());

        ViewGroup services = activity.findViewById(R.id.services_list);
        // Child 1 of the services list leads to an external link, which goes through a
        // confirmation dialog before any browser intent is started.
        services.getChildAt(1).findViewById(R.id.click).performClick();
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentOpenExternalLink);
        click(activity, R.id.yes);
        Intent link = started(activity);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the prefix up to utm_source is checked, since the link carries tracking parameters
        // after it.
        assertTrue(link.getDataString().startsWith("https://healthportal.example/zdorove/servisy/proverka-simptomov/?utm_source="));

        TextView about = activity.findViewById(R.id.about);
        Spanned text = (Spanned) about.getText();
        // The About text holds a clickable span; invoking the first span's onClick directly stands
        // in for a tap on it, which opens the same external-link dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(about);
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentOpenExternalLink);
        click(activity, R.id.no);
        assertFalse(activity.isPopupVisible());
        // Because the queue was drained by the earlier calls, null here proves that answering no
        // started nothing.
        assertNull(started(activity));

        activity.findViewById(R.id.mail).performClick();
        Intent chooser = started(activity);
        // Mail goes through a chooser; the actual send intent is wrapped inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mailIntent.getAction());
        assertArrayEquals(new String[]{"info@healthportal.example"}, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.feedback_form).performClick();
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentMedFeedbackForm);
    }

    @Test
    public void feedbackNeedsAMessageAndGoesByMailAndToTheServer() throws Exception {
        SputnikActivity activity = openAbout();
        activity.findViewById(R.id.feedback_form).performClick();
        Background.settle();
        EditText message = (EditText) popup(activity, R.id.message);
        // Sending with an empty message must only mark the field with an error and send no mail.
        click(activity, R.id.send);
        assertNotNull(message.getError());
        assertEquals(0, mail.getReceivedMessages().length);

        ((EditText) popup(activity, R.id.email)).setText("traveller@test");
        message.setText("Добавьте, пожалуйста, Грузию");
        click(activity, R.id.send);
        MimeMessage[] messages = mail.getReceivedMessages();
        assertEquals(1, messages.length);
        // The subject carries the app's package name after a fixed prefix.
        assertEquals("USER FEEDBACK: me.taltato.sputnik", messages[0].getSubject());
        assertTrue(messages[0].getContent().toString().contains("Добавьте, пожалуйста, Грузию"));
        assertTrue(messages[0].getContent().toString().contains("traveller@test"));
        boolean posted = false;
        // The server may have received other forms, so the loop ORs over all of them and passes if
        // any one has the text, the email and the package name in its other field.
        for (Map<String, String> form : AppRoutes.messages()) {
            posted |= "Добавьте, пожалуйста, Грузию".equals(form.get("text")) && "traveller@test".equals(form.get("email"))
                    && form.get("other").contains("PackageName: me.taltato.sputnik");
        }
        assertTrue(posted);
        // A successful send closes the popup.
        assertFalse(activity.isPopupVisible());
    }

    @Test
    public void leavingTheAppForTheThirdTimeAsksForARatingAndFiveStarsLeadToTheStore() throws Exception {
        // With the counter at 2, this leave is the third, and it shows a rate prompt instead of
        // finishing the activity.
        new RateUsPrefs(RuntimeEnvironment.getApplication()).setRateUsCounter(2);
        SputnikActivity activity = launch();
        activity.back();
        Background.settle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentFeedbackTryRateApp);
        // This prompt still offers to ask later; the last prompt in the next test does not.
        assertEquals(View.VISIBLE, popup(activity, R.id.late).getVisibility());

        ((RatingBar) popup(activity, R.id.rating)).setRating(5);
        // Setting five stars alone swaps the prompt for the thanks popup, which stays open to
        // offer the store button.
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentFeedbackThanks);
        assertTrue(activity.isPopupVisible());
        click(activity, R.id.google_play);
        assertEquals("market://details?id=me.taltato.sputnik", started(activity).getDataString());

        // Rated once, the app is left without asking again.
        activity.back();
        activity.back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLastPromptHasNoLaterButtonAndBackCannotDismissIt() throws Exception {
        // With the counter at 19 the prompt shown on leaving is the last one, which cannot be put
        // off or dismissed.
        new RateUsPrefs(RuntimeEnvironment.getApplication()).setRateUsCounter(19);
        SputnikActivity activity = launch();
        activity.back();
        Background.settle();
        assertEquals(View.GONE, popup(activity, R.id.late).getVisibility());
        // A second back with the prompt open neither closes it nor finishes the activity.
        activity.back();
        Background.settle();
        assertTrue(activity.isPopupVisible());
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentFeedbackTryRateApp);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratingFromAboutUnderFiveStarsOpensTheFeedbackForm() throws Exception {
        SputnikActivity activity = openAbout();
        activity.findViewById(R.id.rate_app).performClick();
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentFeedbackRateApp);
        ((RatingBar) popup(activity, R.id.rating)).setRating(3);
        Background.settle();
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentMedFeedbackForm);
        assertTrue(activity.isPopupVisible());
    }

    @Test
    public void aNewerVersionOnTheServerIsAnnouncedAnOlderOneIsNot() throws Exception {
        // A server release older than the app's own is ignored, so the freshly launched activity
        // shows no popup.
        AppRoutes.release("sputnik", "1.4.26");
        assertFalse(launch().isPopupVisible());

        // A newer release makes the next launch open the new-version popup at once; the release is
        // reset in stop.
        AppRoutes.release("sputnik", "1.4.28");
        SputnikActivity activity = launch();
        assertTrue(activity.isPopupVisible());
        assertTrue(activity.findFragment(R.id.ipv_popup_content) instanceof FragmentNewVersion);
        click(activity, R.id.download);
        assertEquals("market://details?id=me.taltato.sputnik", started(activity).getDataString());
        click(activity, R.id.close);
        assertFalse(activity.isPopupVisible());
    }

    @Test
    public void anInstalledAppIsLaunchedWithItsParameters() throws Exception {
        // Registering the package makes the app count as installed; the ResolveInfo lets the
        // package manager resolve the launcher intent for it, so a component can be started.
        PackageInfo askDoctor = new PackageInfo();
        askDoctor.packageName = "me.taltato.askdoctor";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(askDoctor);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "me.taltato.askdoctor";
        launcher.activityInfo.name = "me.taltato.askdoctor.MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("me.taltato.askdoctor"), launcher);

        SputnikActivity activity = launch();
        activity.openAskDoctorApp();
        Background.settle();
        // Installed, the dialog asks to open the app rather than download it and shows an extra
        // info line.
        assertEquals("Открыть приложение?", ((TextView) popup(activity, R.id.message_action)).getText().toString());
        assertEquals(View.VISIBLE, popup(activity, R.id.message_info).getVisibility());
        click(activity, R.id.yes);
        Intent launch = started(activity);
        assertEquals("me.taltato.askdoctor", launch.getComponent().getPackageName());
        // The launch intent targets the installed package and carries ask_doctor as the string
        // "true".
        assertEquals("true", launch.getStringExtra("ask_doctor"));
        assertFalse(activity.isPopupVisible());
    }
}
