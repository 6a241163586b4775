/*
 * Routes the app launch: when the application instance exists, it locks portrait orientation, runs
 * the app version check and, if sideload detection is on, decides from the installer package name
 * whether the install came from a recognized source. A sideloaded non-internal build shows a short
 * toast and closes. Otherwise it starts WolframAlphaActivity and closes itself, so the splash
 * screen does not stay on the back stack.
 */
package com.fenvetra.android.alphalibrary.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.util.Objects;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WolframAlphaApplication application = WolframAlphaApplication.instance;
        if (application != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            application.setCheckAppVersion(SplashScreenActivity.this, null);

            boolean isAppSideloaded = false;
            if(application.detectSideloading) {
                boolean appInstalledByPlayStore = false;
                try {
                    // A null or empty installer name leaves the flag false, so the install is
                    // treated as sideloaded.
                    String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());

                    if (!TextUtils.isEmpty(installerPackageName)) {
                        if (Objects.equals(installerPackageName, "com.android.vending") ||
                                Objects.equals(installerPackageName, "com.google.android.feedback") ||
                                installerPackageName.equals("com.amazon.venezia")) {
                            appInstalledByPlayStore = true;
                        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                            // Before M the stock package installer means a manual install
                            appInstalledByPlayStore = !installerPackageName.equals("com.android.packageinstaller");
                        } else {
                            // From M on, any installer other than the stock package installer
                            // counts as a store install.
                            appInstalledByPlayStore = !installerPackageName.equals("com.google.android.packageinstaller");
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while querying the package manager also counts as not installed
                    // from a store.
                    appInstalledByPlayStore = false;
                }

                // Internal builds are never flagged, so they launch even when installed by hand.
                if (!appInstalledByPlayStore && !application.getResources().getBoolean(R.bool.internal_build)) {
                    isAppSideloaded = true;
                }
            }

            if (isAppSideloaded) {
                Toast.makeText(this, getResources().getString(R.string.sideloading_message), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                startActivity(new Intent(this, WolframAlphaActivity.class));
                finish();
            }
        }
    }
}
