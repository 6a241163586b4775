package app.signin;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import java.util.Objects;

import licensing.LicenseCheckCallback;

/**
 * Runs the licensing check for the query screen. Its sign-in half (Play services internals) is
 * SignInPresenter.
 */
public final class LicensePresenter {

    public final Object app;
    public final Object licenseChecker;
    public final Object licenseCallback;
    public boolean checking = false;
    public final Object view;
    public final Object activity;

    /**
     * Requires the view to be attached to a WolframAlphaActivity; the cast of view.getActivity()
     * throws otherwise.
     */
    public LicensePresenter(QueryFragment2 view) {
        byte[] SALT = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        this.app = WolframAlphaApplication.instance;
        this.view = view;
        this.activity = (WolframAlphaActivity) view.getActivity();

        String base64EncodedPublicKey = WolframAlphaActivity.decode(((WolframAlphaApplication) this.app).publicKey);
        // Fails fast if view.getActivity() returned null, before the context is used below.
        Objects.requireNonNull(this.activity);
        String androidId = Settings.Secure.getString(
                ((Context) this.activity).getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Any package name other than this one replaces the key with an empty string before the
        // checker is built.
        if (!((Context) this.activity).getPackageName().equals("com.fenvetra.android.alpha")) {
            base64EncodedPublicKey = "";
        }
        this.licenseCallback = new LicenseCheckCallback(this);

        AESObfuscator obfuscator = new AESObfuscator(
                SALT, ((Context) this.activity).getPackageName(), androidId);
        this.licenseChecker = new LicenseChecker(
                (WolframAlphaActivity) this.activity,
                new ServerManagedPolicy(
                        (WolframAlphaActivity) this.activity,
                        obfuscator),
                base64EncodedPublicKey
        );
        String str = WolframAlphaActivity.decode(((WolframAlphaApplication) this.app).serviceIntentParts);

        // When no check is needed, the pending flag is cleared and the view is shown at once;
        // otherwise the result arrives through the callback.
        if (((WolframAlphaApplication) this.app).requiresLicenseCheck()) {
            checkLicense(str);
        } else {
            ((WolframAlphaApplication) this.app).licensePending = false;
            view.showDelayedFocus();
        }
    }

    public void checkLicense(String str) {
        LicenseChecker checker = (LicenseChecker) licenseChecker;
        LicenseCheckCallback callback = (LicenseCheckCallback) licenseCallback;
        // checkAccess is the library's own form of the steps inlined here before, all under the
        // checker's lock: a cached allow answers at once, else it binds to the licensing service
        // of com.android.vending and queues the check; a refused bind is reported through
        // callback.applicationError. The library names its service itself, so str is not read.
        checker.checkAccess(callback);
    }
}
