/*
 * Handles three callbacks for a SettingsFragment: the result of the system location settings
 * screen, the answer from a common dialog, and clicks on the debugging row. When the settings
 * screen returns, location updates start only if permission is now held; otherwise the location
 * switch is unticked. A dialog answer of type 4 either opens those location settings or unticks
 * the switch, and a row click opens DebugActivity.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;

import com.fenvetra.android.alphalibrary.activity.DebugActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import permissions.PermissionHelper;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;

public final class SettingsCallback implements Preference.OnPreferenceClickListener, FragmentResultListener, ActivityResultCallback<ActivityResult> {
    public final SettingsFragment fragment;

    public SettingsCallback(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult results) {
        WolframAlphaActivity activity = (WolframAlphaActivity) fragment.getActivity();
        // If the fragment is detached or the activity has no tracker, nothing happens and the
        // switch keeps its state.
        if (activity != null && activity.locationTracker != null) {
            if (PermissionHelper.hasLocationPermissions(activity)) {
                activity.locationTracker.setLocationParametersAndStartLocationUpdates();
            } else {
                if (activity.settingsFragment != null && activity.settingsFragment.locationPreference != null) {
                    activity.settingsFragment.locationPreference.setChecked(false);
                }
            }
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle results) {
        int k = results.getInt("common dialog fragment position");
        // Only dialog type 4 is handled. Position -1 opens the location settings and position -2
        // unticks the switch; any other position or type does nothing.
        if (results.getInt("common dialog fragment type") == 4) {
            if (k == -1) {
                Intent locationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    // The launcher is registered in SettingsFragment with this same callback
                    // class, so the returning screen lands in onActivityResult above.
                    fragment.locationSettingsLauncher.launch(locationSettings);
                } catch (Exception e) {
                }
            } else if (k == -2) {
                // Relies on locationPreference having been looked up in onResume before the dialog
                // result arrives.
                fragment.locationPreference.setChecked(false);
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (fragment.getActivity() != null) {
            fragment.startActivity(new Intent(fragment.getActivity(), DebugActivity.class));
        }
        // Returns true so the click counts as handled, even when the fragment is detached and no
        // activity is started.
        return true;
    }
}
