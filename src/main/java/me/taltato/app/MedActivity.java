/*
 * Main screen host that wires analytics, the menu, the header and links to other apps onto
 * BaseActivity. onCreate starts crash and usage reporting except on developer machines, records
 * the first launch in MedPrefs and, when state is not being restored, calls startApp. startApp
 * runs background caching, clears the back stack and asks the server whether a newer build exists.
 * Event, location and exception logging go to the base class first and then to the analytics
 * libraries, except on developer machines. Menu clicks and the open-app helpers end in popup
 * fragments shown by this activity.
 */
package me.taltato.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taltato.app.fragments.FragmentAboutProject;
import me.taltato.app.fragments.FragmentAbstractMedHeader;
import me.taltato.app.fragments.FragmentMedFeedbackForm;
import me.taltato.app.fragments.FragmentMedHeader;
import me.taltato.app.fragments.FragmentMedMenu;
import me.taltato.app.fragments.FragmentNewVersion;
import me.taltato.app.fragments.FragmentOpenExternalLink;
import me.taltato.app.fragments.FragmentOpenOrInstallApp;
import me.taltato.app.models.MobileApp;

import ru.meltario.BackgroundAction;
import ru.meltario.BaseActivity;
import ru.meltario.BaseFragment;
import ru.meltario.Log;
import ru.meltario.NetworkAction;
import ru.meltario.Utils;

public class MedActivity extends BaseActivity {
    private MedPrefs medPrefs;
    /**
     * Single built-in menu entry with id 1002; getMenuItems adds it to the menu and
     * onMenuItemClicked matches clicks against its getId().
     */
    private FragmentMedMenu.MenuItem aboutAppMenuItem =
            new FragmentMedMenu.MenuItem(
                    1002, 100, "О проекте", R.drawable.icon_menu_about_app, FragmentAboutProject.class);

    public MedActivity() {
        super(R.layout.activity_main);
    }

    /**
     * Lets subclasses use their own layout in place of activity_main.
     */
    public MedActivity(int layoutRes) {
        super(layoutRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics, Answers and Flurry are started only off developer machines, so logEvent's
        // Fabric.isInitialized() check stays false on those machines.
        if (!Utils.isDevMachine(this)) {
            Fabric.with(this, new Crashlytics(), new Answers());
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.init(this, getString(R.string.flurry_key));
        }
        medPrefs = new MedPrefs(getHostActivity());
        // The flag defaults to true when it is absent, so the event is logged on the very first
        // run only and is then stored as false.
        if (medPrefs.getBoolean("FIRST_LAUNCH", true)) {
            logEvent("Первый запуск приложеиня");
            medPrefs.setBoolean("FIRST_LAUNCH", false);
        }
        // The start event and startApp run only on a fresh creation, so a recreated activity keeps
        // its back stack and does not recheck the version.
        if (!isRestoring()) {
            logEvent("Запуск приложения");
            startApp();
        }
        // Image cache entries live 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is seven days.
        getImageDownloader().setFileLiveTime(1000L * 60L * 60L * 24L * 7L);
    }

    @Override
    public FragmentAbstractMedHeader onCreateHeaderFragment() {
        return new FragmentMedHeader();
    }

    @Override
    public FragmentMedMenu onCreateMenuFragment() {
        // The menu is built from getMenuItems, so a subclass that overrides it gets its own
        // entries in the menu.
        return new FragmentMedMenu(getMenuItems());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!Utils.isDevMachine(this)) {
            // Paired with onEndSession in onStop, so a Flurry session spans the time the activity
            // is visible.
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    public void showFeedbackForm() {
        showPopupFragment(new FragmentMedFeedbackForm());
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!Utils.isDevMachine(this)) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    public void showFragment(int containerId, BaseFragment fragment, BackStackRecord record) {
        super.showFragment(containerId, fragment, record);
    }

    @Override
    public void logEvent(String event, Map<String, String> params) {
        // The base class always receives the event; the analytics libraries receive it only off
        // developer machines.
        super.logEvent(event, params);
        if (Utils.isDevMachine(this)) {
            return;
        }
        FlurryAgent.logEvent(event, params);
        if (Fabric.isInitialized()) {
            CustomEvent customEvent = new CustomEvent(event);
            // params must be non-null here, because its keys are read one by one and each one is
            // copied as a custom attribute of the Answers event.
            for (String key : params.keySet()) {
                customEvent.putCustomAttribute(key, params.get(key));
            }
            Answers.getInstance().logCustom(customEvent);
        }
    }

    @Override
    public void logUserLocation(double latitude, double longitude) {
        super.logUserLocation(latitude, longitude);
        if (Utils.isDevMachine(this)) {
            return;
        }
        // Flurry takes floats, so the coordinates lose precision in this cast.
        FlurryAgent.setLocation((float)latitude, (float)longitude);
    }

    @Override
    public void logException(Throwable e) {
        super.logException(e);
        if (Utils.isDevMachine(this)) {
            return;
        }
        Crashlytics.logException(e);
    }

    /**
     * Static, so the guard is shared by every instance of this activity in the process.
     */
    private static boolean cachingStarted;
    /**
     * Returns null here, so startBackgroundCaching runs nothing unless a subclass overrides this
     * method with a list of actions.
     */
    public List<NetworkAction> getCachingActions() {
        return null;
    }

    /**
     * Order matters: caching starts first, the back stack is cleared next, and the asynchronous
     * version check is started last.
     */
    public void startApp() {
        startBackgroundCaching();
        clearBackstack();
        checkNewVersion();
    }

    /**
     * Each caching action is started with no progress indicator, so caching does not block the
     * screen; the flag is set before the actions start and reset after they are started.
     */
    private void startBackgroundCaching() {
        if (cachingStarted) {
            return;
        }
        Log.d("Caching started");
        cachingStarted = true;
        List<NetworkAction> networkActions = getCachingActions();
        if (networkActions != null) {
            for (NetworkAction action : networkActions) {
                action.setProgressType(BackgroundAction.ProgressType.None);
                action.execute();
            }
        }
        cachingStarted = false;
        Log.d("Caching stopped");
    }

    private void checkNewVersion() {
        // Anonymous MedAction; its instance initializer turns off the progress indicator before
        // execute runs.
        new MedAction<Boolean>(MedActivity.this) {
            {
                setProgressType(ProgressType.None);
            }

            @Override
            public Boolean doAction(MedClient client) throws Exception {
                // Compares the server's code with the installed versionCode; for example, a server
                // VERSION of "2.0.15" yields 15, and against an installed 14 the result is true,
                // so the popup is shown.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                return client.getNewVersionCode() > pInfo.versionCode;
            }

            @Override
            public void onResult(Boolean isThereNewVersion) {
                if (isThereNewVersion) {
                    showNewVersionPopup();
                }
            }
        }.execute();
    }

    private void showNewVersionPopup() {
        logEvent("Показан попап новой версии");
        showPopupFragment(new FragmentNewVersion());
    }

    public List<FragmentMedMenu.MenuItem> getMenuItems() {
        List<FragmentMedMenu.MenuItem> list = new ArrayList<FragmentMedMenu.MenuItem>();
        list.add(aboutAppMenuItem);
        return list;
    }

    /**
     * Returns true only for the About entry; false tells the caller the click was not handled
     * here.
     */
    public boolean onMenuItemClicked(int itemId) {
        if (itemId == aboutAppMenuItem.getId()) {
            showAboutApp();
            return true;
        }
        return false;
    }

    @Override
    protected void onBackstackChanged() {
        super.onBackstackChanged();
        // The menu fragment may not exist yet, hence the null check before the menu selection is
        // updated to match the current screen.
        if (getMenu() != null) {
            getMenu().selectItemByScreen();
        }
    }

    public FragmentAbstractMedHeader getHeader() {
        // The cast assumes onCreateHeaderFragment produced a FragmentAbstractMedHeader; any other
        // header type throws ClassCastException.
        return (FragmentAbstractMedHeader) getHeaderFragment();
    }

    public FragmentMedMenu getMenu() {
        return (FragmentMedMenu) getMenuFragment();
    }

    public void showAboutApp() {
        showFragment(new FragmentAboutProject());
        logEvent("Экран О проекте");
    }

    public void showOpenOrInstallAppDialog(MobileApp app) {
        logEvent("Попытался перейти в приложение '" + getString(app.getName()) + "'");
        showPopupFragment(new FragmentOpenOrInstallApp(app));
    }
    /**
     * The link word and the params are passed on to FragmentOpenOrInstallApp together with the
     * app.
     */
    public void showOpenOrInstallAppDialog(MobileApp app, String linkWord, Map<String, String> params) {
        logEvent("Попытался перейти в приложение '" + getString(app.getName()) + "' с параметрами ");
        showPopupFragment(new FragmentOpenOrInstallApp(app, linkWord, params));
    }

    public void showOpenExternalLinkDialog(String link) {
        showPopupFragment(new FragmentOpenExternalLink(link));
    }

    /**
     * Each open-app helper builds its own parameter map and message, then routes through
     * showOpenOrInstallAppDialog on the host.
     */
    public void openDiseasesApp(String diseaseId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("disease_id", diseaseId);
        getHostActivity().showOpenOrInstallAppDialog(MobileApp.DISEASES, "Узнайте больше об этой проблеме в нашем приложение '" + getString(MobileApp.DISEASES.getName()) + "'", params);
    }

    public void openSignToDoctorApp() {
        // With no speciality given, the placeholder "UNDEFINED" is sent as speciality_id.
        openSignToDoctorApp("UNDEFINED");
    }

    public void openSignToDoctorApp(String specialityId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sign_to_doctor", "true");
        params.put("speciality_id", specialityId);
        getHostActivity().showOpenOrInstallAppDialog(MobileApp.DOC_SIGN_UP, "Запишитесь к врачу в нашем приложение '" + getString(MobileApp.DOC_SIGN_UP.getName()) + "'", params);
    }

    public void openAskDoctorAppWithAnalysisDecoding(String decodingResult) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ask_doctor", "true");
        params.put("decoding_result", decodingResult);
        getHostActivity().showOpenOrInstallAppDialog(MobileApp.ASK_DOCTOR, "Задайте вопрос врачу об этом анализе в нашем приложение '" + getString(MobileApp.ASK_DOCTOR.getName()) + "'", params);
    }

    public void openAskDoctorApp() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ask_doctor", "true");
        getHostActivity().showOpenOrInstallAppDialog(MobileApp.ASK_DOCTOR, "Задайте вопрос врачу в нашем приложение '" + getString(MobileApp.ASK_DOCTOR.getName()) + "'", params);
    }

    public void openMeteoDoctor() {
        // Unlike the other helpers, this one passes null in place of a parameter map.
        getHostActivity().showOpenOrInstallAppDialog(MobileApp.METEO_DOCTOR, "Узнайте больше об этом заболевании в приложение '" + getString(MobileApp.METEO_DOCTOR.getName()) + "'", null);
    }

    /**
     * Asks the system recognizer for free-form Russian speech; the result returns to the given
     * fragment's onActivityResult under requestCode.
     */
    public void startSpeechRecognizing(BaseFragment fragment, String prompt, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException a) {
            // Thrown when no activity handles ACTION_RECOGNIZE_SPEECH; the user sees a short
            // message in place of a crash.
            Utils.showText(getHostActivity(), "Не поддерживается");
        }
    }


    @Override
    public MedActivity getHostActivity() {
        return this;
    }

}
