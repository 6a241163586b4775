/*
 * Activity-result callback whose kind selects one of two handlers. Kind 0 takes a
 * speech-recognizer result and inserts the first recognized string at the cursor of the query
 * input. Any other kind treats the result as a map from permission name to granted flag and adds
 * the grants to a counter on the activity. When the running total reaches exactly two, it notifies
 * the permissions callback and unchecks the settings toggle.
 */
package app.search;

import android.content.Intent;

import androidx.preference.TwoStatePreference;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.fragment.SettingsFragment;
import com.fenvetra.android.alphalibrary.view.QueryInputView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import helpers.PermissionsCallback;

import keyboard.KeyboardView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class WolframAlphaCallback implements ActivityResultCallback {

    public final int kind;
    public final WolframAlphaActivity activity;

    public WolframAlphaCallback(WolframAlphaActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        WolframAlphaActivity activity = this.activity;
        switch (kind) {
            case 0:
                ActivityResult result2 = (ActivityResult) result;
                // Any other result code is ignored.
                if (result2.getResultCode() == -1) {
                    QueryFragment2 fragment = activity.queryFragment;
                    if (fragment != null) {
                        Intent data = result2.getData();
                        // A success result that lacks data, or lacks the results list, throws
                        // NullPointerException here instead of being skipped.
                        Objects.requireNonNull(data);
                        ArrayList<String> recognized = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                        Objects.requireNonNull(recognized);
                        // An empty list does nothing; only the first recognized string is used.
                        if (recognized.size() > 0) {
                            String text = recognized.get(0);
                            QueryInputView usr_input = fragment.getQueryInputView();
                            int keyboardState = KeyboardView.keyboardState;
                            if (usr_input != null && text != null) {
                                try {
                                    // Inserts at the selection start, so existing text on both
                                    // sides is kept. Any failure is swallowed, for example an
                                    // IndexOutOfBoundsException when there is no cursor and the
                                    // selection start is -1.
                                    usr_input.getText().insert(usr_input.getSelectionStart(), text);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                break;
            default:
            // Because default sits just above case 1, every kind other than 0 falls into the
            // permission handler.
            case 1:
                Map<String, Boolean> permissions = (Map<String, Boolean>) result;
                int[] permissionsRequestCounters = activity.grantedPermissionCounter;

                int count = 0;
                Collection values = permissions.values();
                // Counts only the true values. A null value in the map would throw when unboxed.
                for (Object value : values) {
                    boolean granted = (Boolean) value;
                    if (granted) {
                        count++;
                    }
                }
                // The counter lives in a one-element array on the activity, so it accumulates
                // across separate requests. Example: one grant now and one grant later make 2.
                permissionsRequestCounters[0] += count;
                count = permissionsRequestCounters[0];
                // Only a total of exactly 2 triggers the action. A total that jumps past it, such
                // as 1 then 3, never triggers.
                if (count == 2) {
                    PermissionsCallback uxPrefs = activity.permissionsCallback;
                    if (uxPrefs != null) {
                        // After onAllGranted runs, the settings toggle is unchecked, but only if
                        // the settings fragment and its preference exist.
                        uxPrefs.onAllGranted();
                        SettingsFragment settings = activity.settingsFragment;
                        if (settings != null) {
                            TwoStatePreference notificationPref = settings.togglePreference;
                            if (notificationPref != null) {
                                notificationPref.setChecked(false);
                            }
                        }
                    }
                }
                break;
        }
    }
}
