package permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

/**
 * Permission checks of the location setting (SettingsCallback, WolframAlphaLocation).
 */
public final class PermissionHelper {

	/** Whether the coarse and the fine location permissions are both granted. */
	public static boolean hasLocationPermissions(Context context) {
		for (String permission : WolframAlphaApplication.locationPermissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
