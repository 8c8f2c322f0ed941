/*
 * Base fragment that gets one location fix and passes it to subclasses through onLocationUpdate. A
 * request checks permissions and picks an enabled provider with resolveProviders. If no provider
 * is on, it shows the enable-location dialog; if the provider's permission is granted, it
 * registers a SingleUpdateListener. A non-null listener field marks a request in flight: saveState
 * stores that fact, and after a restore onFragmentShown registers again. Hiding the fragment
 * removes the listener, and a delivered fix removes it before the hook is called.
 */
package ru.meltario.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

import ru.meltario.BaseFragment;

@SuppressLint("MissingPermission")
public class FragmentLocationSupport extends BaseFragment {

    /**
     * Pending-request flag kept across saved state. onFragmentShown requests again while it is
     * true and no listener exists. A delivered fix clears it.
     */
    private boolean singleUpdateActive = false;
    private SingleUpdateListener singleUpdateListener = null;
    /**
     * Set in onFragmentCreate, so every method that uses it needs that to have run first.
     */
    private LocationManager locationManager;

    /**
     * Matches permission results in onRequestPermissionsResultFixed to the requests made here.
     */
    private int REQUEST_CODE_LOCATION_PERMISSIONS = 100;

    @Override
    protected void onFragmentCreate() {
        super.onFragmentCreate();

        // loadNextParam must read values in the order saveState wrote them with saveNextParam.
        if (isRestoring())
            singleUpdateActive = (Boolean) loadNextParam();

        locationManager = (LocationManager) getHostActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void saveState() {
        super.saveState();

        // Recomputed from the listener just before saving, so a request still in flight is picked
        // up again after recreation.
        singleUpdateActive = singleUpdateListener != null;
        saveNextParam(singleUpdateActive);
    }

    @Override
    protected void onFragmentShown() {
        super.onFragmentShown();

        if (singleUpdateActive && singleUpdateListener == null)
            requestSingleUpdateInternal();
    }

    @Override
    protected void onFragmentHidden() {
        super.onFragmentHidden();

        stopLocating();
    }

    /**
     * When checkPermission returns false, the request goes ahead only if a later permission result
     * with this request code reports a grant.
     */
    public void requestLocationSingleUpdate() {
        if (checkPermission(getLocationRationalMessage(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS)) {
            requestSingleUpdateInternal();
        }
    }

    public boolean isLocationPermissionsGranted() {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isProvidersEnabled() {
         // Only the network and GPS providers count; any other enabled provider leaves this false.
         return resolveProviders() != null;
    }

    @Override
    public void onRequestPermissionsResultFixed(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS && isPermissionGranted(grantResults)) {
            requestSingleUpdateInternal();
        }
    }

    /**
     * Prefers network over GPS and pairs each with the permission it needs. For example, enabled
     * [gps, network] gives network with coarse, [gps] gives GPS with fine, and neither gives null.
     */
    private ResolvedProvider resolveProviders() {
        List<String> providers = locationManager.getProviders(true);

        String providerName = null;
        String permission = null;

        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            providerName = LocationManager.NETWORK_PROVIDER;
            permission = Manifest.permission.ACCESS_COARSE_LOCATION;

        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        }

        if (providerName == null)
            return null;

        return new ResolvedProvider(providerName, permission);
    }

    private void requestSingleUpdateInternal() {
        ResolvedProvider provider = resolveProviders();
        if (provider == null) {
            getHostActivity().showEnableLocationDialog(getLocationRationalMessage());
            return;
        }

        // If a provider is found but its permission is missing, nothing is registered and the
        // listener field stays as it was.
        if (isPermissionGranted(provider.getTargetPermission())) {
            singleUpdateListener = new SingleUpdateListener();
            // A null Looper makes the callback run on the calling thread's looper.
            locationManager.requestSingleUpdate(provider.getTargetProvider(), singleUpdateListener, null);
        }
    }

    /**
     * Returns null in three cases: no provider is on (the dialog is shown first), the permission
     * is missing, or no fix is cached.
     */
    public Location lastKnownLocation() {
        ResolvedProvider provider = resolveProviders();
        if (provider == null) {
            getHostActivity().showEnableLocationDialog(getLocationRationalMessage());
            return null;
        }

        if (isPermissionGranted(provider.getTargetPermission())) {
            Location location = locationManager.getLastKnownLocation(provider.getTargetProvider());
            // No cached fix is available until a provider has reported one
            if (location != null)
                getHostActivity().logUserLocation(location.getLatitude(), location.getLongitude());
            return location;

        } else {
            return null;
        }
    }

    /**
     * Nothing is removed when the permission is gone, and the listener field then stays set. With
     * every provider off, either location permission is enough.
     */
    public void stopLocating() {
        if (singleUpdateListener == null)
            return;

        ResolvedProvider provider = resolveProviders();
        // With a provider enabled, only that provider's own permission allows removal; for
        // example, network needs coarse.
        if (provider == null ? isLocationPermissionsGranted() : isPermissionGranted(provider.getTargetPermission())) {
            SingleUpdateListener temp = singleUpdateListener;
            // The field is cleared before removeUpdates, so the listener no longer counts as
            // pending.
            singleUpdateListener = null;
            locationManager.removeUpdates(temp);
        }
    }

    private class SingleUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Runs first, so the listener is removed and the field cleared before the hook. This
            // lets onLocationUpdate start a new request that stays registered.
            stopLocating();
            // The pending update saved for a restore has now been delivered.
            singleUpdateActive = false;
            onLocationUpdateInternal(location);
        }

        /**
         * Required by LocationListener. Status changes are ignored here, and provider changes in
         * the two methods below.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    protected void onLocationUpdateInternal(Location location) {
        getHostActivity().logUserLocation(location.getLatitude(), location.getLongitude());
        onLocationUpdate(location);
    }

    /**
     * Overridable text used both as the permission rationale and in the enable-location dialog.
     */
    public String getLocationRationalMessage() {
        return "Требуется доступ к вашему местоположению";
    }

    protected void onLocationUpdate(Location location) {

    }

    /**
     * A provider name paired with the permission checked before that provider is used.
     */
    private static class ResolvedProvider {

        private String targetProvider = null;
        private String targetPermission = null;

        public ResolvedProvider(String targetProvider, String targetPermission) {
            this.targetProvider = targetProvider;
            this.targetPermission = targetPermission;
        }

        public String getTargetProvider() {
            return targetProvider;
        }

        public String getTargetPermission() {
            return targetPermission;
        }
    }
}
