/*
 * Base activity that builds a shared screen frame: a phone content slot, a tablet pair of left and
 * right panes, a header, a drawer menu, an overlay and two popups. onCreate inflates the layout,
 * looks up each area, restores their visibility from saved state and adds the header and menu
 * fragments only on a fresh start. Screen changes go through showFragment, which tags each back
 * stack entry with a BackStackRecord name; the top name decides which content area is visible and
 * which fragments get hidden and shown callbacks. back() walks a fixed chain of handlers and, at
 * the bottom of the stack, may show a rating prompt instead of finishing. Subclasses save extra
 * values with saveNextParam inside saveState and read them back with loadNextParam in the same
 * order.
 */
package ru.meltario;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.meltario.baseapp.R;
import ru.meltario.downloader.ImageDownloader;
import ru.meltario.fragments.FragmentClear;
import ru.meltario.fragments.FragmentConfirmation;
import ru.meltario.fragments.FragmentEnableLocation;
import ru.meltario.fragments.FragmentFeedbackForm;
import ru.meltario.fragments.FragmentFeedbackRateApp;
import ru.meltario.fragments.FragmentFeedbackThanks;
import ru.meltario.fragments.FragmentFeedbackTryRateApp;
import ru.meltario.fragments.FragmentProgress;
import ru.meltario.fragments.FragmentRequestPermissions;

public abstract class BaseActivity extends FragmentActivity {

    static String T = BaseActivity.class.getSimpleName();

    private View contentView;

    private BaseFragment headerFragment;

    private BaseFragment menuFragment;

    private FragmentProgress progress;

    private ViewGroup headerContainer;

    private ViewGroup menuPanel;

    private View headerShadow;

    private ViewGroup overlay;

    private View phoneContent;

    private View tabletContentContainer;

    private View popup;

    private View popupFull;

    private ViewGroup popupContent;

    private ViewGroup popupFullContent;

    private DrawerLayout drawer;

    private ViewGroup menuContainer;

    /**
     * A value of -1 means onCreate inflates nothing, so contentView stays null and no view lookups
     * find anything.
     */
    private int layoutId = -1;

    /**
     * Parsed from the device_type string resource; enum valueOf throws IllegalArgumentException
     * unless the text is exactly "Phone" or "Tablet".
     */
    private DeviceType deviceType;

    private ImageDownloader imageDownloader;

    /**
     * The bundle passed to onCreate: null on a fresh start, which is what isRestoring tests, and
     * the source for loadNextParam.
     */
    private Bundle inState;

    /**
     * Replaced on every onSaveInstanceState, so saveNextParam is only meaningful while saveState
     * runs.
     */
    private Bundle outState;

    /**
     * Counters that build the keys "param_0", "param_1" and so on; the save counter is reset
     * before each save, the load counter starts at 0 for each new instance.
     */
    private int outParamIndex = 0;

    private int inParamIndex = 0;

    /**
     * Set once onDestroy has run, so asynchronous callbacks can check it before touching views.
     */
    private boolean activityDestroyed = false;

    public BaseActivity() {
        layoutId = R.layout.activity_main;
    }

    public BaseActivity(int layoutId) {
        this.layoutId = layoutId;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Inflated with no parent; subclasses may override to build the root view another way.
     */
    public View createContentView() {
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceType = DeviceType.valueOf(getString(R.string.device_type));

        inState = savedInstanceState;

        CrashReporter.getInstance(this);

        // Each back stack change re-runs onBackstackChanged, which swaps the phone content for the
        // tablet container according to the new top entry.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                BaseActivity.this.onBackstackChanged();
            }
        });

        imageDownloader = new ImageDownloader(this);

        // Only when a layout id is set; otherwise every lookup below returns null and the
        // null-checked methods do nothing.
        if (layoutId != -1) {
            contentView = createContentView();
            setContentView(contentView);
        }

        // Each lookup returns null when the layout lacks that id, which is why most methods below
        // check these fields before use.
        overlay = (ViewGroup) findViewById(R.id.ipv_overlay_content);
        progress = (FragmentProgress) findFragment(R.id.ipv_progress);
        phoneContent = findViewById(R.id.ipv_phone_content);
        tabletContentContainer = findViewById(R.id.ipv_tablet_content);
        popup = findViewById(R.id.ipv_popup);
        popupContent = (ViewGroup) findViewById(R.id.ipv_popup_content);
        popupFull = findViewById(R.id.ipv_popup_full);
        popupFullContent = (ViewGroup) findViewById(R.id.ipv_popup_full_content);
        menuPanel = (ViewGroup) findViewById(R.id.ipv_menu_panel);
        menuContainer = (ViewGroup) findViewById(R.id.ipv_menu_container);
        headerContainer = (ViewGroup) findViewById(R.id.ipv_header_container);
        headerShadow = findViewById(R.id.ipv_header_shadow);
        drawer = (DrawerLayout) findViewById(R.id.ipv_drawer);

        // The progress fragment starts hidden on every start.
        if (progress != null) {
            progress.setVisibility(false);
        }

        // Must run after the lookups above, because it sets visibility on those views.
        restoreState(savedInstanceState);

        // On recreation the fragment manager has already restored the header and menu fragments in
        // their containers, so they are looked up rather than created again.
        if (isRestoring()) {
            headerFragment = findFragment(R.id.ipv_header_container);
            menuFragment = findFragment(R.id.ipv_menu_container);
        } else {
            headerFragment = onCreateHeaderFragment();
            menuFragment = onCreateMenuFragment();
            // A null record keeps header and menu off the back stack, so back never pops them.
            if (headerFragment != null) {
                showFragment(R.id.ipv_header_container, headerFragment, null);
            }
            if (menuFragment != null) {
                showFragment(R.id.ipv_menu_container, menuFragment, null);
            }
        }

        // The header area follows whether a header fragment exists, and without a menu fragment
        // the drawer is locked closed so it cannot be swiped open.
        if (headerFragment != null) {
            showHeader();
        } else {
            hideHeader();
        }

        if (menuFragment != null) {
            unlockDrawer();
        } else {
            lockDrawerClosed();
        }
    }

    /**
     * Hook for subclasses; returning null leaves the header hidden.
     */
    public BaseFragment onCreateHeaderFragment() {
        return null;
    }

    /**
     * Hook for subclasses; returning null locks the drawer closed.
     */
    public BaseFragment onCreateMenuFragment() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        imageDownloader.stop();
        activityDestroyed = true;
    }

    public boolean isActivityDestroyed() {
        return activityDestroyed;
    }


    /**
     * Does nothing when no layout was inflated, since there is no view to take the keyboard focus
     * from.
     */
    private void hideKeyboard() {
        if (contentView != null) {
            Utils.hideSoftKeyboard(contentView);
        }
    }

    /**
     * Any device type other than Tablet counts as a phone.
     */
    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isTablet() {
        return deviceType == DeviceType.Tablet;
    }

    public void hideHeader() {
        if (headerContainer != null) {
            headerContainer.setVisibility(View.GONE);
        }
        if (headerShadow != null) {
            headerShadow.setVisibility(View.GONE);
        }
    }

    public void showHeader() {
        if (headerContainer != null) {
            headerContainer.setVisibility(View.VISIBLE);
        }
        if (headerShadow != null) {
            headerShadow.setVisibility(View.VISIBLE);
        }
    }

    public BaseFragment getHeaderFragment() {
        return headerFragment;
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Closing also hides the overlay; nothing happens when the drawer is absent or already closed.
     */
    public void closeMenu() {
        if (drawer != null && isMenuOpened()) {
            drawer.closeDrawer(findViewById(R.id.ipv_menu_panel));
            hideOverlay();
        }
    }

    public void openMenu() {
        if (drawer != null && !isMenuOpened()) {
            drawer.openDrawer(findViewById(R.id.ipv_menu_panel));
        }
    }

    public boolean isMenuOpened() {
        return drawer == null ? false : drawer.isDrawerOpen(findViewById(R.id.ipv_menu_panel));
    }

    public void toggleMenu() {
        if (isMenuOpened()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public void lockDrawerClosed() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void lockDrawerOpened() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }

    public void unlockDrawer() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public BaseFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * Each view first gets its fresh-start visibility (phone content VISIBLE, the rest GONE), then
     * the saved value if a bundle exists. A key missing from the bundle reads as 0, which equals
     * View.VISIBLE. The keys must match those written in onSaveInstanceState.
     */
    private void restoreState(Bundle inState) {
        if (popup != null) {
            popup.setVisibility(View.GONE);
            if (inState != null) {
                popup.setVisibility(inState.getInt("popup-visibility"));
            }
            // The listener sits on the popup root, so a tap on the area around the content
            // dismisses it.
            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopup();
                }
            });
        }

        if (popupFull != null) {
            popupFull.setVisibility(View.GONE);
            if (inState != null) {
                popupFull.setVisibility(inState.getInt("popup-full-visibility"));
            }
            popupFull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopupFull();
                }
            });
        }

        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            if (inState != null) {
                overlay.setVisibility(inState.getInt("overlay-visibility"));
            }
        }

        if (phoneContent != null) {
            phoneContent.setVisibility(View.VISIBLE);
            if (inState != null) {
                phoneContent.setVisibility(inState.getInt("phone-content"));
            }
        }

        if (tabletContentContainer != null) {
            tabletContentContainer.setVisibility(View.GONE);
            if (inState != null) {
                tabletContentContainer.setVisibility(inState.getInt("tablet-content-container"));
            }
        }
    }

    /**
     * Writes each area's visibility under the keys restoreState reads, then exposes the bundle to
     * saveState through the outState field.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (overlay != null) {
            outState.putInt("overlay-visibility", overlay.getVisibility());
        }
        if (popup != null) {
            outState.putInt("popup-visibility", popup.getVisibility());
        }
        if (popupFull != null) {
            outState.putInt("popup-full-visibility", popupFull.getVisibility());
        }
        if (phoneContent != null) {
            outState.putInt("phone-content", phoneContent.getVisibility());
        }
        if (tabletContentContainer != null) {
            outState.putInt("tablet-content-container", tabletContentContainer.getVisibility());
        }

        this.outState = outState;

        // Reset so every save starts again at "param_0", matching a fresh load counter on restore.
        outParamIndex = 0;
        saveState();
    }

    /**
     * Hook for subclasses: call saveNextParam here in a fixed order. For example, saving an id
     * then a title stores param_0 and param_1, and the restored activity must call loadNextParam
     * for the id first.
     */
    public void saveState() {
    }

    public void saveNextParam(Serializable param) {
        outState.putSerializable("param_" + (outParamIndex++), param);
    }

    /**
     * Only valid when isRestoring() is true, since inState is null otherwise. The cast is
     * unchecked, so a wrong order surfaces as a ClassCastException where the caller assigns the
     * result.
     */
    public <T> T loadNextParam() {
        return (T) inState.getSerializable("param_" + (inParamIndex++));
    }

    public boolean isRestoring() {
        return inState != null;
    }

    public FragmentProgress getProgress() {
        return progress;
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    /**
     * Shows the rating prompt when the incremented counter matches one of the configured times; a
     * stored counter of -1 turns this off. Example: times {3, 10}, last time 10, stored counter 2
     * gives counter 3, so the prompt is shown with repeat true; at 10 it is shown with repeat
     * false. The counter is saved whether or not a prompt appeared.
     */
    public boolean tryRateUs() {
        boolean shown = false;

        RateUsPrefs rateUsPrefs = new RateUsPrefs(this);
        if (rateUsPrefs.getRateUsCounter() != -1) {
            int counter = rateUsPrefs.getRateUsCounter() + 1;
            for (int c : rateUsPrefs.getTimes()) {
                if (c == counter) {
                    if (rateUsPrefs.getLastTime() == counter) {
                        showTryRateAppDialog(false);
                    } else {
                        showTryRateAppDialog(true);
                    }
                    shown = true;
                }
            }

            rateUsPrefs.setRateUsCounter(counter);
        }
        return shown;
    }

    /**
     * Returns null for an empty container and throws ClassCastException if the fragment there is
     * not a BaseFragment.
     */
    public BaseFragment findFragment(int containerId) {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(containerId);
    }

    /**
     * Phone-style screens go to the single content slot with a Center record.
     */
    public void showFragment(BaseFragment fragment) {
        showFragment(R.id.ipv_phone_content, fragment);
    }

    public void showFragment(int containerId, BaseFragment fragment) {
        showFragment(containerId, fragment, BackStackRecord.Center);
    }

    /**
     * On a tablet the left screen is pushed together with a blank right placeholder, which makes
     * two back stack entries; back() pops both.
     */
    public void showLeftFragment(BaseFragment fragment) {
        if (isPhone()) {
            showFragment(fragment);
        } else {
            showFragment(R.id.ipv_left_content_container, fragment, BackStackRecord.Left);
            showRightClearFragment();
        }
    }

    public void showRightFragment(BaseFragment fragment) {
        showRightFragment(fragment, false);
    }

    /**
     * Unless prevLeft is set, entries above the most recent Left entry are popped first (flag 0
     * keeps the Left entry itself). Example: [Left, RightClear] becomes [Left] and then [Left,
     * Right]; with prevLeft the result is [Left, RightClear, Right].
     */
    public void showRightFragment(BaseFragment fragment, boolean prevLeft) {
        if (isPhone()) {
            showFragment(fragment);
        } else {
            if (!prevLeft) {
                getSupportFragmentManager().popBackStackImmediate(BackStackRecord.Left.toString(), 0);
            }
            showFragment(R.id.ipv_right_content_container, fragment, BackStackRecord.Right);
        }
    }

    public void showRightClearFragment() {
        if (isPhone()) {
            return;
        }
        showFragment(R.id.ipv_right_content_container, new FragmentClear(), BackStackRecord.RightClear);
    }

    /**
     * The menu and keyboard are closed even when the container is missing; the call then returns
     * silently, as when a tablet pane is requested on a layout without it. Current fragments get
     * their hidden callback before the replace, and a null record keeps the transaction off the
     * back stack. commit is asynchronous, so the back stack listener runs later.
     */
    public void showFragment(int containerId, BaseFragment fragment, BackStackRecord record) {
        closeMenu();
        hideKeyboard();

        if (findViewById(containerId) == null) {
            return;
        }

        onCurrentFragmentHidden();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (record != null) {
            transaction.addToBackStack(record.toString());
        }
        transaction.commit();
    }

    public void showOverlayFragment(BaseFragment fragment) {
        showOverlayFragment(overlay, R.id.ipv_overlay_content, fragment);
    }

    public void showPopupFragment(BaseFragment fragment) {
        showOverlayFragment(popup, R.id.ipv_popup_content, fragment);
    }

    public void showPopupFullFragment(BaseFragment fragment) {
        showOverlayFragment(popupFull, R.id.ipv_popup_full_content, fragment);
    }

    /**
     * The root view becomes visible only once the fragment reports onCreate, so the overlay never
     * shows empty; the listener removes itself so it fires once. No back stack record is added, so
     * back() closes these areas by their visibility rather than by popping.
     */
    private void showOverlayFragment(final View rootView, final int containerId, final BaseFragment fragment) {
        fragment.setClearTargetOnSaveState(true);
        fragment.addFragmentListener(new BaseFragment.FragmentListener() {
            @Override
            public void onCreate() {
                rootView.setVisibility(View.VISIBLE);
                fragment.removeFragmentListener(this);
            }
        });
        showFragment(containerId, fragment, null);
    }

    public void hideOverlay() {
        // The plain overlay is its own content container, so the same view is both hidden and
        // emptied.
        hideOverlay(overlay, overlay, R.id.ipv_overlay_content);
    }

    public void hidePopup() {
        hideOverlay(popup, popupContent, R.id.ipv_popup_content);
    }

    public void hidePopupFull() {
        hideOverlay(popupFull, popupFullContent, R.id.ipv_popup_full_content);
    }

    /**
     * Views are removed directly rather than through a transaction, so the fragment stays attached
     * and findFragment still returns it; it gets the hidden callback and the screen below gets the
     * shown callback. With no fragment in the container neither callback runs.
     */
    private void hideOverlay(View rootView, ViewGroup container, int containerId) {
        rootView.setVisibility(View.GONE);
        container.removeAllViews();

        BaseFragment fragment = findFragment(containerId);
        if (fragment != null) {
            fragment.onFragmentHiddenInternal();
            onCurrentFragmentShown();
        }

    }

    /**
     * A Center or unnamed top entry means the phone slot is current; any other record means both
     * tablet panes are, and each present one is notified.
     */
    private void onCurrentFragmentShown() {
        BackStackRecord record = getTopBackStackRecord();
        if (record == null || record == BackStackRecord.Center) {
            BaseFragment fragment = findFragment(R.id.ipv_phone_content);
            if (fragment != null) {
                fragment.onFragmentShownInternal();
            }
        } else {
            BaseFragment fragment = findFragment(R.id.ipv_left_content_container);
            if (fragment != null) {
                fragment.onFragmentShownInternal();
            }
            fragment = findFragment(R.id.ipv_right_content_container);
            if (fragment != null) {
                fragment.onFragmentShownInternal();
            }
        }
    }

    /**
     * Mirrors onCurrentFragmentShown with the hidden callback, choosing fragments by the same
     * rule.
     */
    private void onCurrentFragmentHidden() {
        BackStackRecord record = getTopBackStackRecord();
        if (record == null || record == BackStackRecord.Center) {
            BaseFragment fragment = findFragment(R.id.ipv_phone_content);
            if (fragment != null) {
                fragment.onFragmentHiddenInternal();
            }
        } else {
            BaseFragment fragment = findFragment(R.id.ipv_left_content_container);
            if (fragment != null) {
                fragment.onFragmentHiddenInternal();
            }
            fragment = findFragment(R.id.ipv_right_content_container);
            if (fragment != null) {
                fragment.onFragmentHiddenInternal();
            }
        }
    }

    public boolean isOverlayVisible() {
        return (overlay == null ? false : overlay.getVisibility() == View.VISIBLE);
    }

    public boolean isPopupVisible() {
        return (popup == null ? false : popup.getVisibility() == View.VISIBLE);
    }

    public boolean isPopupFullVisible() {
        return (popupFull == null ? false : popupFull.getVisibility() == View.VISIBLE);
    }


    /**
     * A null name with the inclusive flag pops every entry; the pop is scheduled, not immediate.
     */
    public void clearBackstack() {
        Log.log("clearBackstack");
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Unnamed entries give null; named ones map back through valueOf because showFragment names
     * entries with record.toString().
     */
    private BackStackRecord getTopBackStackRecord() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        FragmentManager.BackStackEntry top = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
        if (top.getName() == null) {
            return null;
        }
        return BackStackRecord.valueOf(top.getName());
    }

    /**
     * Center or no record shows the phone slot; any tablet record hides it and shows the tablet
     * container.
     */
    protected void onBackstackChanged() {
        BackStackRecord top = getTopBackStackRecord();
        Log.log("onBackstackChanged top = " + top);
        if (top == null || top == BackStackRecord.Center) {
            phoneContent.setVisibility(View.VISIBLE);
            tabletContentContainer.setVisibility(View.GONE);
        } else {
            phoneContent.setVisibility(View.GONE);
            tabletContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back key is consumed here, so the default back handling of the framework never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Header, menu and current screen fragments each get the first chance to consume back; after
     * that come the rating prompt, menu, progress, overlay, popup and full popup, and only then
     * the back stack.
     */
    public void back() {
        if (getHeaderFragment() != null) {
            if (getHeaderFragment().onBackPressed()) {
                return;
            }
        }

        if (getMenuFragment() != null) {
            if (getMenuFragment().onBackPressed()) {
                return;
            }
        }

        if (getCurrentScreenFragment() != null) {
            if (getCurrentScreenFragment().onBackPressed()) {
                return;
            }
        }

        Log.log("back pressed");

        if (contentView != null) {
            Utils.hideSoftKeyboard(contentView);
        }

        // While the rate prompt is in the popup, back does nothing once the counter has reached
        // the last time. Before that, back dismisses the prompt.
        if (isPopupVisible() && findFragment(R.id.ipv_popup_content) != null && findFragment(R.id.ipv_popup_content) instanceof FragmentFeedbackTryRateApp) {
            Log.log("back: Rate us dialog shown");

            RateUsPrefs rateUsPrefs = new RateUsPrefs(this);
            if (rateUsPrefs.getRateUsCounter() >= rateUsPrefs.getLastTime()) {
                Log.log("back: Rate us dialog - back frizen");
                return;
            }

            hidePopup();
            Log.log("back: Rate us dialog - hidden");
            return;
        }

        if (isMenuOpened()) {
            closeMenu();
            Log.log("back: Menu closed");
            return;
        }

        // Back cancels a running progress before closing any overlay or popup.
        if (progress != null && progress.isActive()) {
            progress.cancel();
            Log.log("back: Exteral progress closed");
            return;
        }

        if (overlay != null && isOverlayVisible()) {
            hideOverlay();
            Log.log("back: Overlay hidden");
            return;
        }

        if (popup != null && isPopupVisible()) {
            hidePopup();
            Log.log("back: Popup hidden");
            return;
        }

        if (popupFull != null && isPopupFullVisible()) {
            hidePopupFull();
            Log.log("back: Popup full hidden");
            return;
        }

        // Notified before popping, while the outgoing fragments are still in their containers.
        onCurrentFragmentHidden();
        Log.log("back: current fragments hidden");

        // A true result means the activity is finishing or a rating prompt appeared, so nothing
        // more is popped.
        if (popOrFinish()) {
            return;
        }

        // A tablet left screen is paired with a right placeholder, so pop once more
        BackStackRecord prev = getTopBackStackRecord();
        if (prev == BackStackRecord.RightClear || prev == BackStackRecord.Left) {
            if (popOrFinish()) {
                return;
            }
        }

        Log.log("back: backstack popped");

        // The pops above use popBackStackImmediate, so the containers already hold the previous
        // fragments when they are notified.
        onCurrentFragmentShown();
        Log.log("back: current fragments showed");

    }

    /**
     * With one entry or none, popping would leave an empty screen, so the activity finishes
     * instead unless a rating prompt is shown. Example: [Center, Left, RightClear] pops to
     * [Center, Left], back() sees Left on top and pops again to [Center]; [Left, RightClear] pops
     * to [Left], and the second call finishes.
     */
    private boolean popOrFinish() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            if (tryRateUs()) {
                Log.log("back: Rate us dialog - tired");
                return true;
            }

            finish();
            Log.log("back: Activity finished");
            return true;
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }

        return false;
    }

    /**
     * On a tablet the left pane counts as the current screen; the right pane is not asked about
     * back presses.
     */
    public BaseFragment getCurrentScreenFragment() {
        BackStackRecord record = getTopBackStackRecord();
        if (record == null || record == BackStackRecord.Center) {
            return findFragment(R.id.ipv_phone_content);
        } else {
            return findFragment(R.id.ipv_left_content_container);
        }
    }

    public BaseFragment getOverlayFragment() {
        return findFragment(R.id.ipv_overlay_content);
    }

    public void showTryRateAppDialog(boolean repeat) {
        // The event text is logged before the popup is shown; repeat is passed through to the
        // prompt fragment.
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043e\u0446\u0435\u043d\u043a\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f");
        showPopupFragment(new FragmentFeedbackTryRateApp(repeat));
    }

    public void showRateAppDialog() {
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0441\u0430\u043c\u043e\u0441\u0442\u043e\u044f\u0442\u0435\u043b\u044c\u043d\u044b\u0439 \u0434\u0438\u0430\u043b\u043e\u0433 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043e\u0446\u0435\u043d\u043a\u0438 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f");
        showPopupFragment(new FragmentFeedbackRateApp());
    }

    public void showFeedbackThanks() {
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u0431\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u043d\u043e\u0441\u0442\u0438 \u0437\u0430 \u0432\u044b\u0441\u043e\u043a\u0443\u044e \u043e\u0446\u0435\u043d\u043a\u0443");
        showPopupFragment(new FragmentFeedbackThanks());
    }

    public void showFeedbackForm() {
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u043e\u0431\u0440\u0430\u0442\u043d\u043e\u0439 \u0441\u0432\u044f\u0437\u0438");
        showPopupFragment(new FragmentFeedbackForm());
    }

    /**
     * Delegates with an empty parameter map so subclasses override only the two-argument form.
     */
    public void logEvent(String event) {
        logEvent(event, new HashMap<String, String>());
    }

    /**
     * Prints the stack trace and hands the throwable to the crash reporter.
     */
    public void logException(Throwable e) {
        e.printStackTrace();
        CrashReporter.report(this, e);
    }

    /**
     * The base version writes only the event name to the log; subclasses can override it to send
     * events elsewhere.
     */
    public void logEvent(String event, Map<String, String> params) {
        Log.i("LOG EVENT:" + event);
    }

    public void logUserId(String userId) {
    }

    public void logUserLocation(double lat, double lon) {
    }

    /**
     * The permission request is hosted in the popup, so back and outside taps dismiss it like any
     * popup.
     */
    public void showPermissionDialog(BaseFragment fragment, String message, String[] necessaryPermissions, int requestCode) {
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u0437\u0430\u043f\u0440\u043e\u0441\u0430 \u043f\u0440\u0430\u0432");
        showPopupFragment(new FragmentRequestPermissions(fragment, message, necessaryPermissions, requestCode));
    }

    public void showEnableLocationDialog(String message) {
        logEvent("\u041f\u043e\u043a\u0430\u0437\u0430\u043d \u0434\u0438\u0430\u043b\u043e\u0433 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f GPS");
        showPopupFragment(new FragmentEnableLocation(message));
    }

    /**
     * The confirmation also opens in the popup and is given the receiver fragment and request
     * code.
     */
    public void showConfirmation(Fragment receiver, String title, String message, int requestCode) {
        showPopupFragment(new FragmentConfirmation(receiver, requestCode, title, message));
    }

    public BaseActivity getHostActivity() {
        return this;
    }

    /**
     * Names double as back stack entry names, which survive recreation; renaming a constant makes
     * valueOf throw on entries saved under the old name.
     */
    public enum BackStackRecord {
        Center,
        Left,
        Right,
        RightClear
    }

    /**
     * Constants must match the device_type string resource exactly, since onCreate parses it with
     * valueOf.
     */
    enum DeviceType {
        Phone,
        Tablet
    }

}
