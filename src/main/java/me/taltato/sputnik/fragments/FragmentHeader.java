/*
 * Adds three action buttons to the inherited header: country selection, an add button forwarded to
 * the current screen, and ask-a-doctor. Each show...Action method shows the actions bar, hides all
 * three, then reveals one, so at most one of them is visible after the call.
 */
package me.taltato.sputnik.fragments;

import android.view.View;

import me.taltato.app.fragments.FragmentMedHeader;
import me.taltato.sputnik.SputnikActivity;

import ru.meltario.BaseFragment;

public class FragmentHeader extends FragmentMedHeader {
    private View location;
    private View add;
    private View askDoctor;

    public FragmentHeader() {
        setFragmentType(BaseFragment.Type.Simple);
    }

    @Override
    public void onFragmentCreate() {
        super.onFragmentCreate();
    }

    @Override
    public SputnikActivity getHostActivity() {
        // Throws ClassCastException if the host activity is not a SputnikActivity.
        return (SputnikActivity)super.getHostActivity();
    }

    public void location() {
        getHostActivity().showSelectCountry();
    }

    private void add() {
        // The add button acts only on screens that implement AddSupport; elsewhere a tap does
        // nothing.
        BaseFragment f = getHostActivity().getCurrentScreenFragment();
        if (f instanceof AddSupport) {
            ((AddSupport) f).onAddClicked();
        }
    }

    private void askDoctor() {
        getHostActivity().showAskDoctor();
    }

    @Override
    public void hideBars() {
        super.hideBars();
        // Hiding the bars also hides every action, so none reappears until a show...Action call.
        hideAllActions();
    }

    public void hideAllActions() {
        location.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
        askDoctor.setVisibility(View.GONE);
    }

    public void showTitleOnly(String title) {
        showMenuWithTitle(title);
    }

    public void showAskDoctorAction() {
        showActionsBar();
        hideAllActions();
        askDoctor.setVisibility(View.VISIBLE);
    }

    public void showSelectCountryAction() {
        showActionsBar();
        hideAllActions();
        location.setVisibility(View.VISIBLE);
    }

    public interface AddSupport {
        void onAddClicked();
    }
}
