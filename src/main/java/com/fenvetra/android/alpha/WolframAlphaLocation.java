/*
 * Decides whether location updates can start. Without location permission it asks the system for
 * it; with permission it checks for an enabled non-passive provider. If one exists it enables
 * location in the application and starts updates, otherwise it shows a dialog tied to the settings
 * fragment.
 */
package com.fenvetra.android.alpha;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.fenvetra.android.alpha.activity.WolframAlphaActivity;
import com.fenvetra.android.alpha.fragment.SettingsFragment;

/**
 * Manages location services within the app.
 */
public class WolframAlphaLocation {

    private WolframAlphaActivity mWolframAlphaActivity;
    private WolframAlphaApplication mWolframAlphaApplication  = WolframAlphaApplication.getWolframAlphaApplication();
    private SettingsFragment mSettingsFragment;

    public WolframAlphaLocation(WolframAlphaActivity wolframAlphaActivity, SettingsFragment settingsFragment) {
        mWolframAlphaActivity = wolframAlphaActivity;
        mSettingsFragment = settingsFragment;
    }

    public void checkLocationPermissionOrSetLocationParametersAndStartLocationUpdates() {
        if (!mWolframAlphaApplication.canAccessLocation()) {
            // Updates do not start here; request code 50 tags this request in the activity's
            // permission-result callback.
            ActivityCompat.requestPermissions(mWolframAlphaActivity,
                    WolframAlphaApplication.LOCATION_PERMISSION, 50);
        } else {
            setLocationParametersAndStartLocationUpdates();
        }
    }

    public void setLocationParametersAndStartLocationUpdates() {
        // With no usable provider, the application's location flag is left untouched and only the
        // dialog appears.
        if (!isProviderAvailable(mWolframAlphaActivity)) {
            showLocationDialogFragment();
        } else {
            mWolframAlphaApplication.setLocationEnabled(true);
            mWolframAlphaApplication.startLocationUpdates();
        }
    }

    private void showLocationDialogFragment() {
        WolframAlphaActivity.showCommonDialog(mWolframAlphaActivity.getFragmentManager(),
                mWolframAlphaApplication.getString(R.string.location_based_services_dialog_message),
                "",
                mWolframAlphaApplication.getString(R.string.ok_label),
                mWolframAlphaApplication.getString(R.string.cancel_button_label),
                4,
                mSettingsFragment);
    }

    /**
     * Determine if any non-passive provider is enabled on this device.
     *
     * @return True if providers are available.
     */
    public boolean isProviderAvailable(WolframAlphaActivity context) {
        boolean result = true;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Every criterion is set to no requirement, so any provider can be returned as best.
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);

        // Passing true restricts the answer to enabled providers, so null means none is enabled.
        String provider = locationManager.getBestProvider(criteria, true);
        // The passive provider only relays fixes that other providers produce, so it alone does
        // not count. For example, if only the passive provider is enabled, getBestProvider returns
        // it and the method returns false.
        if (provider == null || provider.equals("") || provider.equals(LocationManager.PASSIVE_PROVIDER)) {
            result = false;
        }
        return result;
    }
}
