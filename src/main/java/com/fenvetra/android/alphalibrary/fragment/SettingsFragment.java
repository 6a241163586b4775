/*
 * Builds the settings screen from preference XML, fills each row from values held on the
 * application object, and writes user changes back to that object. onCreatePreferences restores
 * four flags from saved state and inflates the screen, adding the developer rows when
 * showDeveloperOptions is set. It also shows or hides rows that depend on the build. onResume then
 * loads current values into the rows and registers this fragment as their change listener.
 * onPreferenceChange parses each new value, stores it on the application and rebuilds the engine,
 * while SettingsCallback instances handle the location settings result, the dialog result and the
 * debugging row click.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import com.fenvetra.android.alpha.location.WolframAlphaLocationManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /**
     * Shared application object that every row is read from and written to; it is read once when
     * the fragment is constructed.
     */
    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    /**
     * Set in onCreatePreferences and not refreshed afterwards; onViewCreated and the location
     * branch of onPreferenceChange use it.
     */
    public WolframAlphaActivity activity;
    /**
     * Decides whether the developer rows are inflated and filled; it is saved in
     * onSaveInstanceState and restored in onCreatePreferences.
     */
    public boolean showDeveloperOptions;
    /**
     * In this class this flag is only saved and restored with the instance state.
     */
    public boolean showDeveloperOptionsFromFavorites;
    /**
     * Set when the language row changes and kept across recreation through onSaveInstanceState.
     */
    public boolean isLanguageIntegerChanged;
    /**
     * Set when the theme row changes and kept across recreation in the same way as the language
     * flag.
     */
    public boolean isDarkModeChanged;
    /**
     * Looked up again on every onResume, so it stays null until the first resume. SettingsCallback
     * and the activity untick it when location cannot be turned on.
     */
    public SwitchPreferenceCompat locationPreference;
    /**
     * Registering in a field initializer happens during construction, before the fragment is
     * created, which the activity result API requires. The result goes to a SettingsCallback.
     */
    public final ActivityResultLauncher<Intent> locationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsCallback(this));

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The cast assumes the host is a WolframAlphaActivity; if the fragment is detached, this
        // field is null.
        activity = (WolframAlphaActivity) getActivity();
        // Restores the flags written in onSaveInstanceState. Each key is read only if present, so a bundle without
        // it leaves that flag at false.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("show_developer_options")) {
                showDeveloperOptions = savedInstanceState.getBoolean("show_developer_options");
            }
            if (savedInstanceState.containsKey("show_developer_options_coming_from_favorites")) {
                showDeveloperOptionsFromFavorites = savedInstanceState.getBoolean("show_developer_options_coming_from_favorites");
            }
            if (savedInstanceState.containsKey("isLanguageIntegerChanged")) {
                isLanguageIntegerChanged = savedInstanceState.getBoolean("isLanguageIntegerChanged");
            }
            if (savedInstanceState.containsKey("isShowDarkModeChanged")) {
                isDarkModeChanged = savedInstanceState.getBoolean("isShowDarkModeChanged");
            }
        }

        PreferenceManager prefStorage = getPreferenceManager();
        // PreferenceFragmentCompat.onCreate sets up the manager before it calls
        // onCreatePreferences, so null here means the method ran out of that order.
        if (prefStorage == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        PreferenceScreen screen = prefStorage.inflateFromResource(requireContext(), R.xml.preferences, null);
        Preference pref;
        if (rootKey != null) {
            pref = screen.findPreference(rootKey);
            // instanceof is also false for null, so a rootKey that matches no row throws here as
            // well.
            if (!(pref instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key "
                        + rootKey + " is not a PreferenceScreen");
            }
        } else {
            pref = screen;
        }
        // Later findPreference lookups search this screen, so a row outside the chosen rootKey
        // sub-screen is not found and its null checks skip it.
        setPreferenceScreen((PreferenceScreen) pref);

        // Passing the current screen as the root merges the developer XML into it, so the screen
        // then set holds both the normal and the developer rows.
        if (showDeveloperOptions) {
            PreferenceManager sharedStorage = getPreferenceManager();
            if (sharedStorage == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceScreen devScreen = sharedStorage.inflateFromResource(requireContext(), R.xml.developer_preferences, getPreferenceManager().getPreferenceScreen());
            setPreferenceScreen(devScreen);
        }
        // The language row stays visible only in internal builds; other builds hide it, but it
        // remains on the screen.
        if (findPreference(app.getString(R.string.prefs_language_key)) != null) {
            if (!app.isGooglePlayInternalBuild) {
                findPreference(app.getString(R.string.prefs_language_key)).setVisible(false);
            }
        }

        // In internal builds these four rows are made visible. Each lookup is null-checked, so a
        // row missing from the current screen is skipped.
        if (app.isGooglePlayInternalBuild) {
            if (findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key)) != null) {
                findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key)).setVisible(true);
            }
            if (findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key)) != null) {
                findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key)).setVisible(true);
            }
            if (findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key)) != null) {
                findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key)).setVisible(true);
            }
            if (findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key)) != null) {
                findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key)).setVisible(true);
            }
        }
    }

    // Decodes the given value with a key derived from the icon resource; the result is discarded.
    public final void decodeToken(String tempscrktos) {
        byte[] keyBytes = WolframAlphaApplication.md5Hex(app.getResourcePngBytes(R.drawable.future_splat_icon)).getBytes();
        byte[] bytesInput = WolframAlphaApplication.parseByteList(tempscrktos);
        bytesInput = WolframAlphaApplication.xorBytes(bytesInput, keyBytes);
        String strTokens = new String(bytesInput, StandardCharsets.UTF_8);
    }

    /**
     * Sets a row's summary from the current-value format string. For a list row, the stored value
     * is mapped to its display entry: if the entry values were "0","1" with entries
     * "Light","Dark", a value of "1" shows "Dark". setValue is true when loading from the app;
     * onPreferenceChange passes false because the preference stores its own value after the change
     * is accepted.
     */
    public final void updateSummary(Preference preference, Object value, boolean setValue) {
        Object summaryValue;
        if (preference instanceof ListPreference) {
            ListPreference cur_listPreference = (ListPreference) preference;
            if (setValue) {
                cur_listPreference.setValue((String) value);
            }
            // findIndexOfValue returns -1 when the value is not among the entry values, and that
            // case shows the raw value instead.
            int index = cur_listPreference.findIndexOfValue((String) value);
            if (index >= 0) {
                summaryValue = cur_listPreference.getEntries()[index];
                preference.setSummary(getResources().getString(R.string.prefs_current_value_summary, summaryValue));
            } else {
                summaryValue = value;
                preference.setSummary(getResources().getString(R.string.prefs_current_value_summary, summaryValue));
            }
        } else {
            summaryValue = value;
            preference.setSummary(getResources().getString(R.string.prefs_current_value_summary, summaryValue));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment's lifecycle, so dialog results are delivered only while the
        // fragment is at least started. The callback reads the type and position keys from the
        // result bundle.
        getParentFragmentManager().setFragmentResultListener("common dialog fragment request key", this, new SettingsCallback(this));
        // Without this call onPrepareOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedState) {
        // These keys must match those read in onCreatePreferences; a renamed key would restore the
        // flag as false.
        savedState.putBoolean("show_developer_options", showDeveloperOptions);
        savedState.putBoolean("show_developer_options_coming_from_favorites", showDeveloperOptionsFromFavorites);
        savedState.putBoolean("isLanguageIntegerChanged", isLanguageIntegerChanged);
        savedState.putBoolean("isShowDarkModeChanged", isDarkModeChanged);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activity != null) {
            WolframAlphaActivity.setActionBarTitle(app.getStringRes(getActivity(), R.string.settings), activity);
        }
        requireView().setBackgroundResource(R.color.app_backgroundColor); // Set the background
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume reloads each row from the app, so values changed elsewhere appear when the
        // screen returns. Setting a listener again replaces the previous one, because a preference
        // holds a single change listener.
        final WolframAlphaLocationManager config = app.locationHelper;
        // Stored in the field so SettingsCallback can untick it after permission is refused or the
        // dialog is declined.
        locationPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_location_key));
        if (locationPreference != null) {
            // The switch mirrors the location helper's enabled state rather than only the stored
            // preference value.
            locationPreference.setChecked(config.isLocationEnabled());
            locationPreference.setOnPreferenceChangeListener(this);
        }

        ListPreference locationIntervalPreference = (ListPreference) findPreference(app.getString(R.string.prefs_location_interval_key));
        if (locationIntervalPreference != null) {
            // List values are strings, so the int is written as text, for example update type 2
            // becomes "2"; onPreferenceChange parses it back.
            locationIntervalPreference.setValue(String.valueOf(config.getUpdateType()));
            locationIntervalPreference.setOnPreferenceChangeListener(this);
        }

        SwitchPreferenceCompat useCustomKeyboardPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_use_custom_keyboard_key));
        if (useCustomKeyboardPreference != null) {
            useCustomKeyboardPreference.setChecked(app.useCustomKeyboard);
            useCustomKeyboardPreference.setOnPreferenceChangeListener(this);
        }

        final ListPreference languagePreference = (ListPreference) findPreference(app.getString(R.string.prefs_language_key));
        if (languagePreference != null) {
            // Filled even when hidden outside internal builds, because setVisible(false) leaves
            // the row on the screen.
            languagePreference.setValue(String.valueOf(app.languageIndex));
            languagePreference.setOnPreferenceChangeListener(this);
        }

        ListPreference unitsPreference = (ListPreference) findPreference(app.getString(R.string.prefs_units_key));
        if (unitsPreference != null) {
            unitsPreference.setValue(String.valueOf(app.unitsIndex));
            unitsPreference.setOnPreferenceChangeListener(this);
        }

        ListPreference fontSizePreference = (ListPreference) findPreference(app.getString(R.string.prefs_font_size_key));
        if (fontSizePreference != null) {
            fontSizePreference.setValue(String.valueOf(app.fontSizeIndex));
            fontSizePreference.setOnPreferenceChangeListener(this);
        }

        ListPreference themePreference = (ListPreference) findPreference(app.getString(R.string.prefs_theme_key));
        if (themePreference != null) {
            // The theme row also gets a summary naming its current entry, which updateSummary
            // looks up from the mode number as a string.
            updateSummary(themePreference, Integer.toString(app.themeMode), true);
            themePreference.setOnPreferenceChangeListener(this);
        }

        // Developer rows are filled only when they were inflated; each lookup is still
        // null-checked.
        if (showDeveloperOptions) {
            final Preference versionPreference = findPreference(app.getString(R.string.prefs_app_version_key));
            PackageInfo pInfo = null;
            try {
                // If the package is not found, pInfo stays null and the version summary is left
                // unset.
                pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pInfo != null && versionPreference != null) {
                versionPreference.setSummary(pInfo.versionName);
            }

            ListPreference developerPreference = (ListPreference) findPreference(app.getString(R.string.prefs_apiserver_key));
            if (developerPreference != null) {
                // The server, image format and server category rows show their value as a summary:
                // the matching entry if the value is in the list, the raw string otherwise.
                updateSummary(developerPreference, app.apiServer, true);
                developerPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken("");
            ListPreference imageformatPreference = (ListPreference) findPreference(app.getString(R.string.prefs_imageformat_key));
            if (imageformatPreference != null) {
                updateSummary(imageformatPreference, app.imageFormat, true);
                imageformatPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken("Example Search Classic Android App");
            SwitchPreferenceCompat recalcPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_recalc_key));
            if (recalcPreference != null) {
                recalcPreference.setChecked(app.recalcEnabled);
                recalcPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken("");
            SwitchPreferenceCompat drawrectforimagemapPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_drawrectforimagemap_key));
            if (drawrectforimagemapPreference != null) {
                drawrectforimagemapPreference.setChecked(app.drawRectForImageMap);
                drawrectforimagemapPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken(app.encodedKey);
            EditTextPreference ScanTimeoutPreference = (EditTextPreference) findPreference(app.getString(R.string.prefs_scan_timeout_key));
            if (ScanTimeoutPreference != null) {
                // Timeouts are shown through Float.toString, so 8.0f appears as "8.0";
                // onPreferenceChange reads them back with Float.parseFloat.
                ScanTimeoutPreference.setText(Float.toString(app.scanTimeout));
                ScanTimeoutPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken("");
            EditTextPreference AsyncTimeoutPreference = (EditTextPreference) findPreference(app.getString(R.string.prefs_async_timeout_key));
            if (AsyncTimeoutPreference != null) {
                AsyncTimeoutPreference.setText(Float.toString(app.asyncTimeout));
                AsyncTimeoutPreference.setOnPreferenceChangeListener(this);
            }
            decodeToken("");
            SwitchPreferenceCompat show_time_since_play_sub_pur_beside_pro_subscription_plan = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key));
            if (show_time_since_play_sub_pur_beside_pro_subscription_plan != null) {
                show_time_since_play_sub_pur_beside_pro_subscription_plan.setChecked(app.showTimeSincePurchase);
                show_time_since_play_sub_pur_beside_pro_subscription_plan.setOnPreferenceChangeListener(this);
            }
            decodeToken(app.encodedSecret);
            EditTextPreference number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key = (EditTextPreference) findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key));
            if (number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key != null) {
                number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key.setText(Integer.toString(app.subscriptionRetryMinutes));
                number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key.setOnPreferenceChangeListener(this);
            }
            decodeToken("");

            ListPreference updateExamplesAndCategirysettingPreference = (ListPreference) findPreference(app.getString(R.string.prefs_examples_update_duration_key));
            if (updateExamplesAndCategirysettingPreference != null) {
                updateExamplesAndCategirysettingPreference.setValue(String.valueOf(app.examplesUpdateDuration));
                updateExamplesAndCategirysettingPreference.setOnPreferenceChangeListener(this);
            }

            ListPreference apiServerCategoryPreference = (ListPreference) findPreference(app.getString(R.string.prefs_apiserver_category_key));
            if (apiServerCategoryPreference != null) {
                updateSummary(apiServerCategoryPreference, app.apiServerCategory, true);
                apiServerCategoryPreference.setOnPreferenceChangeListener(this);
            }

            // Numeric text rows hold strings; onPreferenceChange parses them back to ints and
            // rejects text that does not parse.
            EditTextPreference maxNoOfHistoryQueries = (EditTextPreference) findPreference(app.getString(R.string.prefs_max_number_of_history_queries_key));
            if (maxNoOfHistoryQueries != null) {
                maxNoOfHistoryQueries.setText(String.valueOf(app.maxHistoryQueries));
                maxNoOfHistoryQueries.setOnPreferenceChangeListener(this);
            }

            EditTextPreference maxDurationOfHistoryQueries = (EditTextPreference) findPreference(app.getString(R.string.prefs_max_duration_of_history_queries_key));
            if (maxDurationOfHistoryQueries != null) {
                maxDurationOfHistoryQueries.setText(String.valueOf(app.maxHistoryDays));
                maxDurationOfHistoryQueries.setOnPreferenceChangeListener(this);
            }

            SwitchPreferenceCompat showSubscriptionPlanAlertMessagePreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key));
            if (showSubscriptionPlanAlertMessagePreference != null) {
                showSubscriptionPlanAlertMessagePreference.setChecked(app.showSubscriptionActivatedDialog);
                showSubscriptionPlanAlertMessagePreference.setOnPreferenceChangeListener(this);
            }

            SwitchPreferenceCompat mathDetectionModelPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key));
            if (mathDetectionModelPreference != null) {
                mathDetectionModelPreference.setChecked(app.showSubscriptionActivatedDialog);
                mathDetectionModelPreference.setOnPreferenceChangeListener(this);
            }

            Preference displayDebugDialog = findPreference(app.getString(R.string.prefs_debugging_info_key));
            if (displayDebugDialog != null) {
                // Clicking the debugging row opens DebugActivity through a new SettingsCallback,
                // whose only state is a reference to this fragment.
                displayDebugDialog.setOnPreferenceClickListener(new SettingsCallback(this));
            }
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The host activity decides through shouldHideMenu whether this screen hides its menu
        // items.
        if (getActivity() != null) {
            WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
            if (activity.shouldHideMenu()) {
                WolframAlphaActivity.hideMenuItems(menu);
            }
        }
    }

    /**
     * Applies a changed preference to the application and lets the preference save its new value.
     * The engine is built again, so its next query carries the changed settings.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The key is compared against each key resource in turn. A key that matches none still
        // rebuilds the engine and returns true.
        String key = preference.getKey();
        // String.valueOf gives "true" or "false" for switches and the entered text for list and
        // text rows; the numeric branches parse this string.
        String value = String.valueOf(newValue);
        try {
        if (key.equals(app.getString(R.string.prefs_location_key))) {
            // Turning location on checks the permission and the providers first (dialog type 4
            // when none is on); turning it off stops the helper.
            if ((Boolean) newValue) {
                activity.locationTracker.checkLocationPermissionOrSetLocationParametersAndStartLocationUpdates();
            } else {
                app.locationHelper.setLocationEnabled(false);
            }
        } else if (key.equals(app.getString(R.string.prefs_location_interval_key))) {
            // For example, a value of "2" calls setUpdateType(2), and "abc" throws
            // NumberFormatException, which is caught below.
            app.locationHelper.setUpdateType(Integer.parseInt(value));
        } else if (key.equals(app.getString(R.string.prefs_use_custom_keyboard_key))) {
            app.useCustomKeyboard = (Boolean) newValue;
        } else if (key.equals(app.getString(R.string.prefs_language_key))) {
            app.languageIndex = Integer.parseInt(value);
            // The flag is kept across recreation through onSaveInstanceState.
            isLanguageIntegerChanged = true;
        } else if (key.equals(app.getString(R.string.prefs_theme_key))) {
            app.themeMode = Integer.parseInt(value);
            isDarkModeChanged = true;
            // setValue is false here because the preference stores the new value itself once this
            // method returns true, so only the summary changes now.
            updateSummary(preference, value, false);
            // applyTheme runs after themeMode is assigned, so it works with the new mode.
            app.applyTheme();
        } else if (key.equals(app.getString(R.string.prefs_units_key))) {
            app.unitsIndex = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_font_size_key))) {
            app.fontSizeIndex = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_apiserver_key))) {
            app.apiServer = value;
            updateSummary(preference, value, false);
        } else if (key.equals(app.getString(R.string.prefs_imageformat_key))) {
            app.imageFormat = value;
            updateSummary(preference, value, false);
        } else if (key.equals(app.getString(R.string.prefs_recalc_key))) {
            app.recalcEnabled = (Boolean) newValue;
        } else if (key.equals(app.getString(R.string.prefs_drawrectforimagemap_key))) {
            app.drawRectForImageMap = (Boolean) newValue;
        } else if (key.equals(app.getString(R.string.prefs_scan_timeout_key))) {
            // Text like "12.5" parses to 12.5f, while empty or non-numeric text throws and the
            // change is rejected.
            app.scanTimeout = Float.parseFloat(value);
        } else if (key.equals(app.getString(R.string.prefs_async_timeout_key))) {
            app.asyncTimeout = Float.parseFloat(value);
        } else if (key.equals(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key))) {
            app.showTimeSincePurchase = (Boolean) newValue;
        } else if (key.equals(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key))) {
            app.subscriptionRetryMinutes = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_examples_update_duration_key))) {
            app.examplesUpdateDuration = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_apiserver_category_key))) {
            app.apiServerCategory = value;
            updateSummary(preference, value, false);
        } else if (key.equals(app.getString(R.string.prefs_max_number_of_history_queries_key))) {
            app.maxHistoryQueries = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_max_duration_of_history_queries_key))) {
            app.maxHistoryDays = Integer.parseInt(value);
        } else if (key.equals(app.getString(R.string.prefs_show_subscription_activated_dialog_key))) {
            app.showSubscriptionActivatedDialog = (Boolean) newValue;
        }
        } catch (NumberFormatException e) {
            // Each branch parses before it assigns, so a rejected value leaves the app field
            // unchanged. Returning false also makes the preference keep its old stored value and
            // skips the engine rebuild.
            return false;
        }
        // The engine is rebuilt once for every accepted change, after the app field has been
        // updated.
        app.initEngine();
        return true;
    }

    /** The switch that WolframAlphaCallback (kind 1) unticks once both asked permissions are granted; no row of this screen sets it yet. */
    public androidx.preference.TwoStatePreference togglePreference;
}
