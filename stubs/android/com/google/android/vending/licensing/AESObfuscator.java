// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library.
package com.google.android.vending.licensing;

/**
 * The obfuscator LicensePresenter builds. It keeps none of its arguments and derives no key.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
