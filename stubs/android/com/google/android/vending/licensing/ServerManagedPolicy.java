// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The policy LicensePresenter builds. It stores nothing and caches no answer.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
