/*
 * Side menu of the app: each private method opens one section through the host activity, and
 * selectItemByScreen marks which item matches the screen now shown. getHostActivity is narrowed to
 * SputnikActivity so the section-opening calls are available.
 */
package me.taltato.sputnik.fragments;

import android.view.View;

import me.taltato.app.fragments.FragmentMedMenu;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemInfo;
import me.taltato.libs.firstaid.fragments.FragmentFirstAidProblemsList;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChest;
import me.taltato.libs.medicinechest.fragments.FragmentMedicineChestAdd;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsBodyPart;
import me.taltato.libs.symptomschecker.fragments.FragmentSymptomsCheck;
import me.taltato.sputnik.SputnikActivity;

public class FragmentMenu extends FragmentMedMenu {

    private View aboutCountry;
    private View myMedicineChest;
    private View symptoms;
    private View askDoctor;
    private View firstAid;
    private View insurance;
    private View buyOffline;
    private View logo;

    @Override
    public SputnikActivity getHostActivity() {
        // The cast assumes the menu is hosted by a SputnikActivity; any other host would throw
        // ClassCastException here.
        return (SputnikActivity) super.getHostActivity();
    }

    private void aboutCountry() {
        getHostActivity().showAboutCountry();
    }

    private void myMedicineChest() {
        getHostActivity().showMyMedicineChest();
    }

    private void symptoms() {
        getHostActivity().showSymptomsBodyPart();
    }

    private void askDoctor() {
        getHostActivity().showAskDoctor();
    }

    private void firstAid() {
        getHostActivity().showFirstAidProblems();
    }

    private void insurance() {
        getHostActivity().showInsuranceListCompanies();
    }
    
    private void buyOffline() {
        getHostActivity().showBuyOfflineVersion();
    }

    @Override
    public void onFragmentShown() {

    }

    @Override
    public void selectItemByScreen() {
        // Each call pairs a menu item with every screen class belonging to its section, so the
        // insurance item covers both the company list and the add or edit screen.
        super.selectItemByScreen();
        // Country info, city weather and the country list all count as the about-country section.
        selectMenuItemView(aboutCountry, FragmentCountryInfo.class, FragmentCityWeather.class, FragmentCountriesList.class);
        selectMenuItemView(myMedicineChest, FragmentMedicineChest.class, FragmentMedicineChestAdd.class);
        selectMenuItemView(symptoms, FragmentSymptomsBodyPart.class, FragmentSymptomsCheck.class);
        selectMenuItemView(askDoctor, FragmentAskDoctor.class);
        selectMenuItemView(firstAid, FragmentFirstAidProblemInfo.class,FragmentFirstAidProblemsList.class);
        selectMenuItemView(insurance, FragmentInsuranceAddCompany.class, FragmentInsuranceListCompanies.class);
        selectMenuItemView(buyOffline, FragmentBuyOfflineVersion.class);
    }

}
