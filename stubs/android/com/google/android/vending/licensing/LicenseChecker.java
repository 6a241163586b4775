// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library. No registry serves the library.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The licence checker as the project's code calls it. It reads no key, binds no service and keeps
 * no answer: every check is refused.
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Always refuses: the callback hears "don't allow" with the not-licensed reason, on the
     * caller's thread, before this returns.
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /**
     * Nothing was bound, so there is nothing to release.
     */
    public synchronized void onDestroy() {
    }
}
