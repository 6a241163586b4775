package com.fenvetra.android.alpha.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.SettingsFragment;

import permissions.PermissionHelper;

import java.util.Objects;

/** Checks location permission and provider availability before starting location updates.
 *
 */
public class WolframAlphaLocation {


    private WolframAlphaActivity mWolframAlphaActivity;
    private SettingsFragment mSettingsFragment;
    private WolframAlphaApplication mWolframAlphaApplication = WolframAlphaApplication.instance;


    public WolframAlphaLocation(WolframAlphaActivity wolframAlphaActivity, SettingsFragment settingsFragment)
    {
        mWolframAlphaActivity = wolframAlphaActivity;
        mSettingsFragment = settingsFragment;
    }


    /**
     * Without permission this only asks for it. Updates are not started here; the result goes to
     * the activity's onRequestPermissionsResult under request code 50. With permission it goes
     * straight on.
     */
    public void checkLocationPermissionOrSetLocationParametersAndStartLocationUpdates() {
        if (!PermissionHelper.hasLocationPermissions(mWolframAlphaActivity)) {
            // request location permission from the user
            ActivityCompat.requestPermissions(mWolframAlphaActivity, WolframAlphaApplication.locationPermissions, 50);
        } else {
            // have location permission, so proceed
            setLocationParametersAndStartLocationUpdates();
        }
    }


    /**
     * If a location provider is available, enable location and start location updates.
     * Else, prompt the user to enable location services.
     */
    public void setLocationParametersAndStartLocationUpdates() {

        // The enabled flag is set only once a usable provider exists, so declining the dialog
        // leaves it as it was.
        boolean locationProviderAvailable = isProviderAvailable(mWolframAlphaActivity);

        if (!locationProviderAvailable) {

            // show the user a dialog that asks the user to enable location services
            showLocationDialogFragment();
        } else {
            mWolframAlphaApplication.locationHelper.setLocationEnabled(true);
            mWolframAlphaApplication.locationHelper.startLocationUpdates();
        }
    }


    /**
     * Show the dialog asking the user to enable location based services.
     */
    private void showLocationDialogFragment()
    {
        WolframAlphaActivity.showCommonDialog(mWolframAlphaActivity.getSupportFragmentManager(),mWolframAlphaApplication.getString(R.string.location_based_services_dialog_message), "",
                mWolframAlphaApplication.getString(R.string.ok_label), mWolframAlphaApplication.getString(R.string.cancel_button_label), 4);
    }


    /**
     * Returns true only for an enabled provider other than the passive one. The passive provider
     * only relays fixes that other apps request, so it cannot produce a location by itself.
     */
    public boolean isProviderAvailable(WolframAlphaActivity activity)
    {
        String  locationProvider = "";
        LocationManager locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Every requirement is lifted so that any enabled provider qualifies. With enabledOnly set
        // to true, getBestProvider yields no usable name when nothing is enabled.
        criteria.setAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
        // Throws NullPointerException, rather than returning false, when no location service is
        // available.
        locationProvider = Objects.requireNonNull(locationManager).getBestProvider(criteria, true);

        return !(locationProvider == null || locationProvider.equals("") || locationProvider.equals(LocationManager.PASSIVE_PROVIDER));
    }
}
