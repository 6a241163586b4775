package com.fenvetra.android.alphalibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.s0_2;
import androidx.preference.Preference;

import com.fenvetra.android.alphalibrary.activity.DebugActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import permissions.PermissionHelper;
import prefs.PreferenceClickListener;
import results.ResultCallback;

/**
 * One object serves SettingsFragment in three roles: the location-settings launcher result, dialog
 * results sent under the request key, and the debug-info preference click.
 */
public final class SettingsCallback implements PreferenceClickListener, s0_2, ResultCallback {
    public final SettingsFragment fragment;

    public SettingsCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object results) {
        // After returning from location settings, updates start only if permission is now held.
        // Otherwise the location switch is set back to false so it does not stay on without
        // permission.
        WolframAlphaActivity activity = (WolframAlphaActivity) fragment.g();
        if (activity != null && activity.locationTracker != null) {
            if (PermissionHelper.hasLocationPermissions(activity)) {
                activity.locationTracker.startLocationUpdates();
            } else {
                if (activity.settingsFragment != null && activity.settingsFragment.locationPreference != null) {
                    activity.settingsFragment.locationPreference.A(false);
                }
            }
        }
    }

    @Override
    public void b(Bundle results, String requestKey) {
        int k = results.getInt("common dialog fragment position");
        // Only dialogs of type 4 are handled. Position -1 opens the system location settings and
        // -2 sets the location switch to false. Any other type or position is ignored.
        if (results.getInt("common dialog fragment type") == 4) {
            if (k == -1) {
                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    // A launch failure is swallowed, and the switch keeps whatever state it had.
                    fragment.locationSettingsLauncher.a(locationSettings);
                } catch (Exception e) {
                }
            } else if (k == -2) {
                // Relies on locationPreference having been looked up in H() before the dialog
                // result arrives.
                fragment.locationPreference.A(false);
            }
        }
    }

    @Override
    public void onPreferenceClick(Preference preference) {
        // Does nothing once the fragment has no activity, since the Intent needs one as its
        // context.
        if (fragment.g() != null) {
            fragment.Y(new Intent(fragment.g(), DebugActivity.class));
        }
    }
}
