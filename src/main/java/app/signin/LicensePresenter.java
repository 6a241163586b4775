package app.signin;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.util.Base64DecoderException;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import java.util.Objects;

import licensing.LicenseCheckCallback;

/**
 * Runs the licensing check for the query screen, or holds sign-in state when built by the first
 * constructor. Which fields are set depends on the constructor used.
 */
public final class LicensePresenter {

    public final Object app;
    public final Object licenseChecker;
    public final Object licenseCallback;
    public boolean checking = false;
    public final Object view;
    public final Object activity;

    /**
     * In this form the licensing fields stay null, so checkLicense must not be called on such an
     * instance; it would fail when locking on a null checker.
     */
    public LicensePresenter(c_2 manager, com.google.android.gms.common.api.a_2 client, a_2 apiKey) {
        this.app = manager;
        this.licenseChecker = null;
        this.licenseCallback = null;
        this.activity = client;
        this.view = apiKey;
    }

    /**
     * Requires the view to be attached to a WolframAlphaActivity; the cast of view.g() throws
     * otherwise.
     */
    public LicensePresenter(QueryFragment2 view) {
        byte[] SALT = new byte[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
        this.app = WolframAlphaApplication.instance;
        this.view = view;
        this.activity = (WolframAlphaActivity) view.g();

        String base64EncodedPublicKey = WolframAlphaActivity.decode(((WolframAlphaApplication) this.app).encodedPublicKey);
        // Fails fast if view.g() returned null, before the context is used below.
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

        x4.a_2 obfuscator = new x4.a_2(
                ((Context) this.activity).getPackageName(), androidId, SALT);
        this.licenseChecker = new x4.c_2(
                (WolframAlphaActivity) this.activity,
                new x4.f_2(
                        (WolframAlphaActivity) this.activity,
                        obfuscator),
                base64EncodedPublicKey
        );
        String str = WolframAlphaActivity.decode(((WolframAlphaApplication) this.app).encodedServiceAction);

        // When no check is needed, the pending flag is cleared and the view is shown at once;
        // otherwise the result arrives through the callback.
        if (((WolframAlphaApplication) this.app).isLicenseCheckRequired()) {
            checkLicense(str);
        } else {
            ((WolframAlphaApplication) this.app).licensePending = false;
            view.showDelayedFocus();
        }
    }

    public void checkLicense(String str) {
        x4.c_2 checker = (x4.c_2) licenseChecker;
        LicenseCheckCallback callback = (LicenseCheckCallback) licenseCallback;
        // The whole check holds the checker's lock, so the cache test, binding and queueing cannot
        // interleave with another call.
        synchronized (checker) {
            if (checker.b.a()) {
                Log.i("LicenseChecker", "Using cached license response");
                callback.s(256);
            } else {

                a.a_2 validator = new a.a_2(
                        checker.b, new r4.f_2(), callback, x4.c_2.j.nextInt(),
                        checker.c, checker.d);
                // With no connection yet, bind first and queue the validator for later. With a
                // connection, queue it and process at once.
                if (checker.i == null) {
                    Log.i("LicenseChecker", "Binding to licensing service.");
                    try {
                        // str must be Base64. On a decoding error the stack trace is printed and
                        // the callback gets no result.
                        final Intent intent = new Intent(new String(y4.a_2.b(str)));
                        intent.setPackage("com.android.vending");
                        if (checker.a.bindService(intent, checker, 1)) {
                            checker.f.offer(validator);
                        } else {
                            Log.e("LicenseChecker", "Could not bind to service.");
                            checker.b(validator);
                        }
                    } catch (SecurityException unused) {
                        // A refused bind is reported through callback.r instead of propagating.
                        callback.r(6);
                    } catch (Base64DecoderException e) {
                        e.printStackTrace();
                    }
                } else {
                    checker.f.offer(validator);
                    checker.a();
                }
            }
        }
    }

    /**
     * Runs k_2 on the looper of handler m, not on the caller's thread.
     */
    public void postResult(a3.a_2 result) {
        ((c_2) this.app).m.post(new k_2(this, 0, result));
    }

    /**
     * Acts only when a connection is registered for this view; otherwise the failure is dropped.
     */
    public void handleSignInFailure(a3.a_2 result) {
        i_2 connection = (i_2) ((c_2) this.app).j.get((a_2) this.view);
        if (connection != null) {
            c3.p_2.a(connection.k.m);
            com.google.android.gms.common.api.a_2 client = connection.b;
            client.e("onSignInFailed for " + client.getClass().getName() + " with " + result);
            connection.o(result, null);
        }
    }
}
