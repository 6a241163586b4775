// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library.
package com.google.android.vending.licensing;

/**
 * What a licence check answers. The stand-in checker only ever calls dontAllow.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
