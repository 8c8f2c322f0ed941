/*
 * Builds the app's shell and routes its screens. It overrides MedActivity's hooks to supply the
 * header and menu, startApp picks the first screen, and each show method hands a fresh fragment to
 * showFragment. The library screens reach it through the FAActivity, MCActivity and SCActivity
 * interfaces, whose callbacks are implemented here. The Billing instance decides whether the
 * offline version is owned, which decides whether getCachingActions returns any actions and drives
 * the purchase screen.
 */
package me.taltato.sputnik;

import java.util.Arrays;
import java.util.List;

import me.taltato.app.MedActivity;
import me.taltato.libs.firstaid.FAAction;
import me.taltato.libs.firstaid.FAActivity;
import me.taltato.libs.firstaid.FADataManager;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemInfo;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemsList;
import me.taltato.libs.firstaid.models.FirstAidProblem;
import me.taltato.libs.medicinechest.MCAction;
import me.taltato.libs.medicinechest.MCActivity;
import me.taltato.libs.medicinechest.MCDataManager;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChest;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChestAdd;
import me.taltato.libs.symptomschecker.SCAction;
import me.taltato.libs.symptomschecker.SCActivity;
import me.taltato.libs.symptomschecker.SCClient;
import me.taltato.libs.symptomschecker.SCDataManager;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsBodyPart;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsCheck;
import me.taltato.libs.symptomschecker.models.Symptom;
import me.taltato.libs.weather.models.Forecast;
import me.taltato.sputnik.billing.Billing;
import me.taltato.sputnik.billing.IabResult;
import me.taltato.sputnik.fragments.FragmentAskDoctor;
import me.taltato.sputnik.fragments.FragmentBuyOfflineVersion;
import me.taltato.sputnik.fragments.FragmentCityWeather;
import me.taltato.sputnik.fragments.FragmentCountriesList;
import me.taltato.sputnik.fragments.FragmentCountryInfo;
import me.taltato.sputnik.fragments.FragmentHeader;
import me.taltato.sputnik.fragments.FragmentInsuranceAddCompany;
import me.taltato.sputnik.fragments.FragmentInsuranceListCompanies;
import me.taltato.sputnik.fragments.FragmentMenu;
import me.taltato.sputnik.fragments.FragmentSplash1;
import me.taltato.sputnik.models.City;
import me.taltato.sputnik.models.InsuranceCompany;

import ru.meltario.NetworkAction;
import ru.meltario.Utils;

/**
 * The app's only activity: the header, the side menu and every screen of the app, including the
 * first-aid, medicine-chest and symptoms-checker screens of the libraries.
 */
public class SputnikActivity extends MedActivity implements FAActivity, MCActivity, SCActivity {
    /**
     * The store's product of the offline version.
     */
    public static final String SKU_OFFLINE_VERSION = "offline_version";
    /**
     * Created with the activity and kept for its whole life; both the ownership check and the
     * purchase flow go through this one instance.
     */
    private Billing billing = new Billing();

    @Override
    public FragmentHeader onCreateHeaderFragment() {
        return new FragmentHeader();
    }

    @Override
    public FragmentMenu onCreateMenuFragment() {
        return new FragmentMenu();
    }

    /**
     * Narrows the base header to this app's type; the cast matches the FragmentHeader that
     * onCreateHeaderFragment returns.
     */
    @Override
    public FragmentHeader getHeader() {
        return (FragmentHeader) super.getHeader();
    }

    /**
     * Until a country is chosen the splash covers the screen; afterwards the app opens on the
     * chosen country. The stored country is read before the caching actions start, so that the
     * database exists before their worker opens it.
     */
    @Override
    public void startApp() {
        boolean countryChosen = new SputnikDatabase(this).getCountryId() != null;
        super.startApp();
        // A null country id selects the overlay; any stored id, whatever its value, opens the
        // country screen.
        if (!countryChosen) {
            showOverlayFragment(new FragmentSplash1());
        } else {
            showAboutCountry();
        }
    }

    /**
     * The offline version keeps the countries and the libraries' data on the device: they are
     * fetched at start once it is bought.
     */
    @Override
    public List<NetworkAction> getCachingActions() {
        // Returns null, not an empty list, when the offline version is not owned, so no caching
        // action is offered.
        if (!isOfflineVersion()) {
            return null;
        }
        // Four actions, one per data source, each bound to its own manager type: countries,
        // first-aid problems, medicine chest and symptoms checker.
        return Arrays.<NetworkAction>asList(new SputnikAction<Void>(this) {
            @Override
            public Void doAction(SputnikDataManager manager) throws Exception {
                // Refetches only when the countries are missing or older than a week, as
                // updateCountriesIfNeed decides; a failure with countries already stored is
                // logged, not thrown.
                manager.updateCountriesIfNeed();
                return null;
            }
        }, new FAAction<Void>(this) {
            @Override
            public Void doAction(FADataManager manager) throws Exception {
                manager.updateProblemsIfNeed();
                return null;
            }
        }, new MCAction<Void>(this) {
            @Override
            public Void doAction(MCDataManager manager) throws Exception {
                manager.updateMedicineChest();
                manager.updateMedicaments();
                return null;
            }
        }, new SCAction<Void>(this) {
            @Override
            public Void doAction(SCDataManager manager) throws Exception {
                // Unlike the others, this action has no if-need check in its name; fullUpdate is
                // called each time these actions run.
                manager.fullUpdate();
                return null;
            }
        });
    }

    public void showSelectCountry() {
        showFragment(new FragmentCountriesList());
    }

    public void showAboutCountry() {
        showFragment(new FragmentCountryInfo());
    }

    /**
     * Takes the city together with an already loaded forecast; the weather screen is built from
     * both.
     */
    public void showCityWeather(City city, Forecast forecast) {
        showFragment(new FragmentCityWeather(city, forecast));
    }

    @Override
    public void showAskDoctor() {
        showFragment(new FragmentAskDoctor());
    }

    /**
     * With no company stored yet the form opens directly; once the first one is saved the form
     * opens the list itself.
     */
    public void showInsuranceListCompanies() {
        // Opens a fresh database helper and loads all stored companies just to test emptiness; an
        // empty list sends the user to the add form with null.
        if (new SputnikDatabase(this).loadInsuranceCompanies().isEmpty()) {
            showInsuranceAddCompany(null);
        } else {
            showFragment(new FragmentInsuranceListCompanies());
        }
    }

    /**
     * A null company opens the form for a new one.
     */
    public void showInsuranceAddCompany(InsuranceCompany company) {
        showFragment(new FragmentInsuranceAddCompany(company));
    }

    public void showBuyOfflineVersion() {
        showFragment(new FragmentBuyOfflineVersion());
    }

    public boolean isOfflineVersion() {
        // Asks billing on every call; the result is not kept in this class.
        return billing.isPurchased(SKU_OFFLINE_VERSION);
    }

    /**
     * A finished purchase updates the offline screen if it is showing; a refused one tells the
     * user why.
     */
    public void buyOfflineVersion() {
        billing.purchase(this, SKU_OFFLINE_VERSION, new Billing.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(IabResult result) {
                // A failed purchase shows the store's message as text. A success only refreshes
                // the offline screen when it is the current one, and otherwise changes nothing
                // visible here.
                if (!result.isSuccess()) {
                    Utils.showText(SputnikActivity.this, result.getMessage());
                } else if (getCurrentScreenFragment() instanceof FragmentBuyOfflineVersion) {
                    ((FragmentBuyOfflineVersion) getCurrentScreenFragment()).refresh();
                }
            }
        });
    }

    @Override
    public void showFirstAidInfo(FirstAidProblem problem) {
        showFragment(new FragmentFirstAidProblemInfo(problem));
    }

    @Override
    public void showFirstAidProblems() {
        showFragment(new FragmentFirstAidProblemsList());
    }

    @Override
    public void showAddMedicament(Integer chestId) {
        // Passes chestId on unchanged; being boxed, it may be null, and the add screen gets it as
        // is.
        showFragment(new FragmentMedicineChestAdd(chestId));
    }

    @Override
    public void showMyMedicineChest() {
        showFragment(new FragmentMedicineChest());
    }

    /**
     * All three flags return true. Each turns on a feature whose callback is implemented here:
     * showDisease, signToDoctor and showAskDoctor.
     */
    @Override
    public boolean isSupportDiseases() {
        return true;
    }

    @Override
    public boolean isSupportSignToDoctor() {
        return true;
    }

    @Override
    public boolean isSupportAskDoctor() {
        return true;
    }

    @Override
    public void showDisease(String dId) {
        // Delegates to openDiseasesApp with the id unchanged; no check is done here.
        openDiseasesApp(dId);
    }

    @Override
    public void signToDoctor(String specialityId) {
        // Delegates the speciality id unchanged to openSignToDoctorApp.
        openSignToDoctorApp(specialityId);
    }

    @Override
    public void showSymptomsCheck(Symptom symptom) {
        showFragment(new FragmentSymptomsCheck(symptom));
    }

    @Override
    public void showSymptomsBodyPart() {
        showFragment(new FragmentSymptomsBodyPart());
    }

    @Override
    public SCClient createCheckerClient() {
        // Builds a new SCDataManager on each call to serve as the checker's client; nothing is
        // shared between calls.
        return new SCDataManager(this);
    }
}
