/*
 * Drives the library's fragments inside a started activity under Robolectric. Before each test, a
 * stub server and the activity start, the first-start overlay is hidden, and the shadow location
 * manager is kept for simulating providers and fixes. show puts a fragment on screen and runs
 * pending main-looper work, and click does the same after a list item click. The tests cover the
 * web view screen, the two lists reporting back to a receiver, and the location screen's
 * rationale, its single fix and its fallback to the location settings when no provider is on.
 */
package ru.meltario.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.taltato.sputnik.Background;
import me.taltato.sputnik.SputnikActivity;
import ru.meltario.BaseActivity;
import ru.meltario.BaseFragment;
import ru.meltario.baseapp.R;
import stubs.HealthPortalServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Both location permissions, coarse first. The rationale test flags the coarse one, and the
     * permission request must list both in this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** A screen that opens the lists and records what they report. */
    public static class Receiver extends BaseFragment implements FragmentSingleSelection.SingleSelectionListener,
            FragmentSimpleList.OnItemClickListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSelected(int requestCode, int position, Object item) {
            calls.add("selected " + requestCode + " " + position + " " + item);
        }

        @Override
        public void onListItemClick(int requestCode, int position, Object item) {
            calls.add("clicked " + requestCode + " " + position + " " + item);
        }
    }

    /** A screen that wants the user's location, as callers subclass FragmentLocationSupport. */
    public static class LocationScreen extends FragmentLocationSupport {
        /**
         * Records each delivered update, which lets the test count how many fixes one
         * single-update request produced.
         */
        final List<Location> locations = new ArrayList<>();

        @Override
        protected void onLocationUpdate(Location location) {
            locations.add(location);
        }
    }

    private ActivityController<SputnikActivity> controller;
    private BaseActivity activity;
    private ShadowLocationManager locationManager;

    @Before
    public void startActivity() throws Exception {
        HealthPortalServer.start();
        controller = Background.start(null);
        activity = controller.get();
        // The first-start splash steps aside, as it does once the user goes on.
        activity.hideOverlay();
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private <T extends BaseFragment> T show(T fragment) {
        activity.showFragment(fragment);
        // Idling the main looper runs pending work, so the fragment is on screen before the test
        // reads its views.
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static void click(BaseFragment fragment, int position) {
        ListView list = fragment.getListView();
        // Passes the position as the id too. No row view is needed for the listener to fire.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void webViewLoadsItsUrlAndFollowsLinksInPlace() {
        FragmentWebView screen = show(new FragmentWebView("file:///android_asset/help.html"));
        WebView webView = screen.getWebview();
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/help.html", shadow.getLastLoadedUrl());

        WebViewClient client = shadow.getWebViewClient();
        // Returning true means the client handles the link itself by loading it in this same view,
        // which the last loaded URL confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/next.html"));
        assertEquals("file:///android_asset/next.html", shadow.getLastLoadedUrl());
        // Progress must stay active from the start of the load until onPageFinished.
        assertTrue(activity.getProgress().isActive());
        client.onPageFinished(webView, "file:///android_asset/next.html");
        assertFalse(activity.getProgress().isActive());
    }

    @Test
    public void selectionListsReportTheChosenItem() {
        Receiver receiver = show(new Receiver());
        FragmentSimpleList<String> cities = show(new FragmentSimpleList<>(receiver, 3, Arrays.asList("Москва", "Сочи")));
        click(cities, 1);
        // Clicking a simple list item must not close that list, so it stays the current screen.
        assertSame(cities, activity.getCurrentScreenFragment());

        FragmentSingleSelection medicines = show(new FragmentSingleSelection(receiver, 5, "Аспирин", "Бинт"));
        // getView is called without a convertView, to check that the row's text view shows the
        // first item.
        TextView row = medicines.getListView().getAdapter().getView(0, null, medicines.getListView()).findViewById(R.id.text);
        assertEquals("Аспирин", row.getText().toString());
        click(medicines, 1);
        // Picking an item closes the single-selection screen, which returns to the cities list
        // beneath it.
        assertSame(cities, activity.getCurrentScreenFragment());
        // Each callback carries its own request code, so one receiver can tell the two lists
        // apart.
        assertEquals(Arrays.asList("clicked 3 1 Сочи", "selected 5 1 Бинт"), receiver.calls);
    }

    @Test
    public void locationScreenAsksWithARationaleThenGetsOneFix() {
        // Robolectric reports that a rationale should be shown for coarse location, so the screen
        // must first show its own explanation popup.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationScreen screen = show(new LocationScreen());
        screen.requestLocationSingleUpdate();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isPopupVisible());
        // The popup's content fragment is looked up by the popup container id.
        FragmentRequestPermissions rationale = (FragmentRequestPermissions) activity.findFragment(R.id.ipv_popup_content);
        TextView message = rationale.getView().findViewById(R.id.message);
        assertEquals(screen.getLocationRationalMessage(), message.getText().toString());
        // Confirming closes the popup and leads to the system permission request, which is read
        // just below.
        rationale.getView().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isPopupVisible());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(LOCATION, request.requestedPermissions);
        // The grant and its result are delivered between pause and resume, as around a real system
        // permission dialog.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ShadowLooper.idleMainLooper();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(43.6);
        fix.setLongitude(39.7);
        locationManager.simulateLocation(fix);
        // A second fix must not reach onLocationUpdate, because a single update delivers exactly
        // one location.
        locationManager.simulateLocation(new Location(fix));
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.locations.size());
        assertEquals(43.6, screen.locations.get(0).getLatitude(), 0);
        // lastKnownLocation must return the fix that was delivered.
        assertEquals(39.7, screen.lastKnownLocation().getLongitude(), 0);
    }

    @Test
    public void locationScreenWithNoProviderOnSendsTheUserToTheSettings() {
        // Permissions are granted up front, so the only thing stopping the update is that no
        // provider is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationScreen screen = show(new LocationScreen());
        screen.requestLocationSingleUpdate();
        ShadowLooper.idleMainLooper();

        // With both network and GPS off, the popup shows the enable-location screen instead of the
        // rationale.
        FragmentEnableLocation enable = (FragmentEnableLocation) activity.findFragment(R.id.ipv_popup_content);
        TextView message = enable.getView().findViewById(R.id.message);
        // The same rationale text is reused as the message of the enable-location popup.
        assertEquals(screen.getLocationRationalMessage(), message.getText().toString());
        enable.getView().findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isPopupVisible());
        // Confirming must close the popup and start the system location-settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No location may be delivered while every provider stays off.
        assertTrue(screen.locations.isEmpty());
    }
}
