package com.fenvetra.android.alphalibrary.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.j0_2;
import androidx.fragment.app.q_2;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import location.LocationConfig;
import prefs.BasePreferenceFragment;
import prefs.PreferencesManager;

import java.nio.charset.StandardCharsets;

/**
 * Settings screen. It fills each preference from the current values held by the application and,
 * when showDeveloperOptions is set, adds the developer preferences.
 */
public class SettingsFragment extends BasePreferenceFragment {

    public final WolframAlphaApplication app = WolframAlphaApplication.instance;
    public WolframAlphaActivity activity;
    public boolean showDeveloperOptions;
    public boolean showDeveloperOptionsFromFavorites;
    public boolean isLanguageIntegerChanged;
    public boolean isDarkModeChanged;
    public SwitchPreferenceCompat locationPreference;
    /**
     * Created during construction, before any lifecycle callback. SettingsCallback launches the
     * location-settings intent through it.
     */
    public final q_2 locationSettingsLauncher = (q_2) O(new SettingsCallback(this), new j0_2(2));

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        activity = (WolframAlphaActivity) g();
        // Restores the flags written in I(). Each key is read only if present, so a bundle without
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

        PreferencesManager prefStorage = this.preferenceManager;
        // The preference manager exists only after super.onCreate, so an earlier call fails here.
        if (prefStorage == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        PreferenceScreen screen = prefStorage.inflateFromResource(this.R(), R.xml.preferences, null);
        Preference pref;
        // With a rootKey, only that nested screen is shown, and a key naming anything other than a
        // PreferenceScreen is rejected. Without one, the whole inflated screen is used.
        if (rootKey != null) {
            pref = screen.A(rootKey);
            if (!(pref instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key "
                        + rootKey + " is not a PreferenceScreen");
            }
        } else {
            pref = screen;
        }
        setPreferenceScreen((PreferenceScreen) pref);

        // The developer preferences are inflated with the current screen as root, and the result
        // replaces the displayed screen. This must run after the setPreferenceScreen above.
        if (showDeveloperOptions) {
            PreferencesManager sharedStorage = this.preferenceManager;
            if (sharedStorage == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceScreen devScreen = sharedStorage.inflateFromResource(this.R(), R.xml.developer_preferences, this.preferenceManager.preferenceScreen);
            setPreferenceScreen(devScreen);
        }
        // The build type alone decides these calls. The language entry gets false outside internal
        // builds, and the four entries below get true only in internal builds. Any lookup may
        // return null, hence each check.
        if (findPreference(app.getString(R.string.prefs_language_key)) != null) {
            if (!app.isInternalBuild()) {
                findPreference(app.getString(R.string.prefs_language_key)).x(false);
            }
        }

        if (app.isInternalBuild()) {
            if (findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key)) != null) {
                findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key)).x(true);
            }
            if (findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key)) != null) {
                findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key)).x(true);
            }
            if (findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key)) != null) {
                findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key)).x(true);
            }
            if (findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key)) != null) {
                findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key)).x(true);
            }
        }
    }

    // Decodes the given value with a key derived from the icon resource; the result is discarded.
    public final void decodeToken(String tempscrktos) {
        byte[] keyBytes = WolframAlphaApplication.md5Hex(app.readResource(R.drawable.future_splat_icon)).getBytes();
        byte[] bytesInput = WolframAlphaApplication.parseByteList(tempscrktos);
        bytesInput = WolframAlphaApplication.xorBytes(bytesInput, keyBytes);
        String strTokens = new String(bytesInput, StandardCharsets.UTF_8);
    }

    /**
     * Sets the "current value" summary. For a ListPreference, a value found among its entry values
     * shows the element of Z at that index. If A returns a negative index, the raw value is shown.
     * With setValue, the value is stored first. For lists the value must be a String, or the cast
     * throws.
     */
    public final void updateSummary(Preference preference, Object value, boolean setValue) {
        Object summaryValue;
        if (preference instanceof ListPreference) {
            ListPreference cur_listPreference = (ListPreference) preference;
            if (setValue) {
                cur_listPreference.B((String) value);
            }
            int index = cur_listPreference.A((String) value);
            if (index >= 0) {
                summaryValue = cur_listPreference.Z[index];
                preference.w(l().getString(R.string.prefs_current_value_summary, summaryValue));
            } else {
                summaryValue = value;
                preference.w(l().getString(R.string.prefs_current_value_summary, summaryValue));
            }
        } else {
            summaryValue = value;
            preference.w(l().getString(R.string.prefs_current_value_summary, summaryValue));
        }
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        k().X("common dialog fragment request key", this, new SettingsCallback(this));
        W();
    }

    @Override
    public final void I(Bundle savedState) {
        savedState.putBoolean("show_developer_options", showDeveloperOptions);
        savedState.putBoolean("show_developer_options_coming_from_favorites", showDeveloperOptionsFromFavorites);
        savedState.putBoolean("isLanguageIntegerChanged", isLanguageIntegerChanged);
        savedState.putBoolean("isShowDarkModeChanged", isDarkModeChanged);
        super.I(savedState);
    }

    @Override
    public final void L(View view, Bundle savedInstanceState) {
        super.L(view, savedInstanceState);
        if (activity != null) {
            WolframAlphaActivity.setActionBarTitle(app.getStringRes(g(), R.string.settings), activity);
        }
        S().setBackgroundResource(R.color.app_backgroundColor); // Set the background
    }

    @Override
    public final void H() {
        super.H();
        final LocationConfig config = app.locationConfig;
        locationPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_location_key));
        if (locationPreference != null) {
            locationPreference.A(config.enabled);
            locationPreference.k = this;
            locationPreference.v();
        }

        ListPreference locationIntervalPreference = (ListPreference) findPreference(app.getString(R.string.prefs_location_interval_key));
        if (locationIntervalPreference != null) {
            // List entry values are strings, so numeric settings are converted before matching.
            // For example, an interval of 60 is stored as "60".
            locationIntervalPreference.B(String.valueOf(config.interval));
            locationIntervalPreference.k = this;
            locationIntervalPreference.v();
        }

        SwitchPreferenceCompat useCustomKeyboardPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_use_custom_keyboard_key));
        if (useCustomKeyboardPreference != null) {
            useCustomKeyboardPreference.A(app.isCustomKeyboardEnabled());
            useCustomKeyboardPreference.k = this;
            useCustomKeyboardPreference.v();
        }

        final ListPreference languagePreference = (ListPreference) findPreference(app.getString(R.string.prefs_language_key));
        if (languagePreference != null) {
            languagePreference.B(String.valueOf(app.language));
            languagePreference.k = this;
            languagePreference.v();
        }

        ListPreference unitsPreference = (ListPreference) findPreference(app.getString(R.string.prefs_units_key));
        if (unitsPreference != null) {
            unitsPreference.B(String.valueOf(app.units));
            unitsPreference.k = this;
            unitsPreference.v();
        }

        ListPreference fontSizePreference = (ListPreference) findPreference(app.getString(R.string.prefs_font_size_key));
        if (fontSizePreference != null) {
            fontSizePreference.B(String.valueOf(app.fontSize));
            fontSizePreference.k = this;
            fontSizePreference.v();
        }

        ListPreference themePreference = (ListPreference) findPreference(app.getString(R.string.prefs_theme_key));
        if (themePreference != null) {
            // Goes through updateSummary so the summary shows the entry text for the theme, not
            // only its number.
            updateSummary(themePreference, Integer.toString(app.theme), true);
            themePreference.k = this;
            themePreference.v();
        }

        // Developer entries. They are expected only when the developer preferences were inflated,
        // and each lookup is still null-checked.
        if (showDeveloperOptions) {
            final Preference versionPreference = findPreference(app.getString(R.string.prefs_app_version_key));
            PackageInfo pInfo = null;
            try {
                // If the app's own package cannot be found, the version summary is simply left
                // unset.
                pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (pInfo != null && versionPreference != null) {
                versionPreference.w(pInfo.versionName);
            }
            if (versionPreference != null) {
                versionPreference.v();
            }

            ListPreference developerPreference = (ListPreference) findPreference(app.getString(R.string.prefs_apiserver_key));
            if (developerPreference != null) {
                updateSummary(developerPreference, app.apiServer, true);
                developerPreference.k = this;
                developerPreference.v();
            }
            decodeToken("");
            ListPreference imageformatPreference = (ListPreference) findPreference(app.getString(R.string.prefs_imageformat_key));
            if (imageformatPreference != null) {
                updateSummary(imageformatPreference, app.imageFormat, true);
                imageformatPreference.k = this;
                imageformatPreference.v();
            }
            decodeToken("Example Search Classic Android App");
            SwitchPreferenceCompat recalcPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_recalc_key));
            if (recalcPreference != null) {
                recalcPreference.A(app.recalculate);
                recalcPreference.k = this;
                recalcPreference.v();
            }
            decodeToken("");
            SwitchPreferenceCompat drawrectforimagemapPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_drawrectforimagemap_key));
            if (drawrectforimagemapPreference != null) {
                drawrectforimagemapPreference.A(app.drawRectForImageMap);
                drawrectforimagemapPreference.k = this;
                drawrectforimagemapPreference.v();
            }
            decodeToken(app.encodedKey);
            EditTextPreference ScanTimeoutPreference = (EditTextPreference) findPreference(app.getString(R.string.prefs_scan_timeout_key));
            if (ScanTimeoutPreference != null) {
                // Timeouts are shown as float text; for example, 2.5f becomes "2.5".
                ScanTimeoutPreference.A(Float.toString(app.scanTimeout));
                ScanTimeoutPreference.k = this;
                ScanTimeoutPreference.v();
            }
            decodeToken("");
            EditTextPreference AsyncTimeoutPreference = (EditTextPreference) findPreference(app.getString(R.string.prefs_async_timeout_key));
            if (AsyncTimeoutPreference != null) {
                AsyncTimeoutPreference.A(Float.toString(app.asyncTimeout));
                AsyncTimeoutPreference.k = this;
                AsyncTimeoutPreference.v();
            }
            decodeToken("");
            SwitchPreferenceCompat show_time_since_play_sub_pur_beside_pro_subscription_plan = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key));
            if (show_time_since_play_sub_pur_beside_pro_subscription_plan != null) {
                show_time_since_play_sub_pur_beside_pro_subscription_plan.A(app.showTimeSinceSubscriptionPurchase);
                show_time_since_play_sub_pur_beside_pro_subscription_plan.k = this;
                show_time_since_play_sub_pur_beside_pro_subscription_plan.v();
            }
            decodeToken(app.encodedSecret);
            EditTextPreference number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key = (EditTextPreference) findPreference(app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key));
            if (number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key != null) {
                // The duration is kept in whole minutes and shown as integer text, for example
                // "30".
                number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key.A(Integer.toString(app.subscriptionRetentionMinutes));
                number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key.k = this;
                number_of_duration_for_unexpired_active_subscription_without_release_on_subepoch_immediate_after_gplay_subpurchase_inmins_key.v();
            }
            decodeToken("");

            ListPreference updateExamplesAndCategirysettingPreference = (ListPreference) findPreference(app.getString(R.string.prefs_examples_update_duration_key));
            if (updateExamplesAndCategirysettingPreference != null) {
                updateExamplesAndCategirysettingPreference.B(String.valueOf(app.examplesUpdateDuration));
                updateExamplesAndCategirysettingPreference.k = this;
                updateExamplesAndCategirysettingPreference.v();
            }

            ListPreference apiServerCategoryPreference = (ListPreference) findPreference(app.getString(R.string.prefs_apiserver_category_key));
            if (apiServerCategoryPreference != null) {
                updateSummary(apiServerCategoryPreference, app.apiServerCategory, true);
                apiServerCategoryPreference.k = this;
                apiServerCategoryPreference.v();
            }

            EditTextPreference maxNoOfHistoryQueries = (EditTextPreference) findPreference(app.getString(R.string.prefs_max_number_of_history_queries_key));
            if (maxNoOfHistoryQueries != null) {
                maxNoOfHistoryQueries.A(String.valueOf(app.maxHistoryQueries));
                maxNoOfHistoryQueries.k = this;
                maxNoOfHistoryQueries.v();
            }

            EditTextPreference maxDurationOfHistoryQueries = (EditTextPreference) findPreference(app.getString(R.string.prefs_max_duration_of_history_queries_key));
            if (maxDurationOfHistoryQueries != null) {
                maxDurationOfHistoryQueries.A(String.valueOf(app.maxHistoryDuration));
                maxDurationOfHistoryQueries.k = this;
                maxDurationOfHistoryQueries.v();
            }

            SwitchPreferenceCompat showSubscriptionPlanAlertMessagePreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_show_subscription_activated_dialog_key));
            if (showSubscriptionPlanAlertMessagePreference != null) {
                showSubscriptionPlanAlertMessagePreference.A(app.showSubscriptionActivatedDialog);
                showSubscriptionPlanAlertMessagePreference.k = this;
                showSubscriptionPlanAlertMessagePreference.v();
            }

            SwitchPreferenceCompat mathDetectionModelPreference = (SwitchPreferenceCompat) findPreference(app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key));
            if (mathDetectionModelPreference != null) {
                mathDetectionModelPreference.A(app.showSubscriptionActivatedDialog);
                mathDetectionModelPreference.k = this;
                mathDetectionModelPreference.v();
            }

            Preference displayDebugDialog = findPreference(app.getString(R.string.prefs_debugging_info_key));
            if (displayDebugDialog != null) {
                // On click, SettingsCallback.onPreferenceClick starts DebugActivity, but only
                // while an activity is attached.
                displayDebugDialog.l = new SettingsCallback(this);
                displayDebugDialog.v();
            }
        }
    }

    @Override
    public final void x(Menu menu) {
        // With no activity attached, the menu is left untouched.
        if (g() != null) {
            WolframAlphaActivity activity = (WolframAlphaActivity) g();
            if (activity.shouldHideOptionsMenu()) {
                WolframAlphaActivity.hideOptionsMenu(menu);
            }
        }
    }
}
